/*
 * View helpers: dp conversion, RecyclerView change notifications from item counts, link
 * retargeting in a TextView, a typed ViewHolder and a link span without an underline.
 */
package com.dradavex.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public class ViewUtil {

    /**
     * Scales by display density, so at density 2.0, 16 dp gives 32 px.
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shrinking reports a removal at the tail and growing reports an insertion at the tail. The
     * shared prefix is then reported as changed. Going from 5 to 3 removes 2 items starting at 3,
     * then marks positions 0 to 2 as changed.
     */
    public static void notifyDataSetModified(RecyclerView.Adapter adapter, int oldCount, int newCount) {
        if (oldCount > newCount) {
            adapter.notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
        if (newCount > oldCount) {
            adapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
        }
        adapter.notifyItemRangeChanged(0, Math.min(oldCount, newCount));
    }

    public static void setUrlLinks(TextView tv, String... links) {
        Spannable s = new SpannableString(tv.getText());
        URLSpan[] spangroup = s.getSpans(0, s.length(), URLSpan.class);
        // Does nothing unless the text holds exactly one URLSpan per link.
        if (spangroup.length != links.length) {
            return;
        }

        for (URLSpan us : spangroup) {
            int start = s.getSpanStart(us);
            int end = s.getSpanEnd(us);
            s.removeSpan(us);
            // Each span gets the link at its own index in the getSpans order and keeps its
            // original range.
            s.setSpan(new URLSpanNoUnderline(links[Arrays.asList(spangroup).indexOf(us)]), start, end, 0);
        }

        // Setting the new Spannable applies the replaced spans.
        tv.setText(s);
    }

    public static class TypedViewHolder<T extends View> extends RecyclerView.ViewHolder {

        public TypedViewHolder(T itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public T getTypedItemView() {
            // The cast holds because the constructor accepts only a T.
            return (T)itemView;
        }
    }

    private static class URLSpanNoUnderline extends URLSpan {
        private URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link colour from URLSpan and drops only the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
