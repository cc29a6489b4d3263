/*
 * A collapsible menu row that shows a caption, an arrow image and an optional background, all set
 * from XML attributes. Once a listener is attached, tapping the row flips an open flag, rotates
 * the arrow and reports expand or collapse to that listener. The row holds no child items itself;
 * the listener decides what expanding shows. setListener uses the arrow image and the first child,
 * both set up while the view is built, so it must be called after construction.
 */
package com.dradavex.views.sidemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrono.android_animations_actions.actions.Actions;
import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class SideMenuItemView extends BaseCompoundView {

    /**
     * Open state as last set by expand or collapse; the click handler reads it to choose which one
     * to call, so each tap toggles.
     */
    private boolean isOpen;
    private TextView captionTextView;
    private ImageView nextImageView;
    private Listener listener;

    /**
     * A null listener hides the arrow and removes the click handler, making the row inert;
     * INVISIBLE keeps the arrow's space so the caption doesn't shift. Any other listener shows the
     * arrow and makes taps toggle.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener == null) {
            nextImageView.setVisibility(INVISIBLE);
            getContentView().setOnClickListener(null);
        } else {
            nextImageView.setVisibility(VISIBLE);
            getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpen) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            });
        }
    }

    public TextView getCaptionTextView() {
        return captionTextView;
    }

    public SideMenuItemView(Context context) {
        super(context);
    }

    public SideMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the flag before notifying, so a listener that checks state sees the row as open. It can
     * also be called directly, and then it notifies even if the row is already open.
     */
    public void expand() {
        isOpen = true;
        Actions.play(Actions.rotateTo(90.0F, 0.3F), nextImageView);
        if (listener != null) {
            this.listener.onExpand(this);
        }
    }

    public void collapse() {
        isOpen = false;
        Actions.play(Actions.rotateTo(0.0F, 0.3F), nextImageView);
        if (listener != null) {
            this.listener.onCollapse(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_side_menu_item;
    }

    @Override
    protected int[] getStyleableId() {
        return R.styleable.SideMenuItemView;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The caption and arrow are looked up in the inflated layout here; getParams and
        // setListener both depend on these fields being set.
        this.captionTextView = view.findViewById(R.id.caption);
        this.nextImageView = view.findViewById(R.id.next);
    }

    @Override
    protected void getParams(TypedArray sa) {
        super.getParams(sa);
        // Styleable indices: 0 bold, 1 depth, 2 drawable, 3 caption, 4 caption color
        String caption = sa.getString(3);
        int color = sa.getColor(4,
                ContextCompat.getColor(getContext(), R.color.white));
        int typeFace = sa.getBoolean(0, false) ?
                Typeface.BOLD : Typeface.NORMAL;
        int depth = sa.getInteger(1, 0);
        Drawable drawable = sa.getDrawable(2);
        // The indent is 12dp per nesting level, converted to pixels: depth 2 at density 2.0 gives
        // 2 × 24 = 48 px.
        float depthOffset = depth * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.captionTextView.getLayoutParams();
        // Only a side that already has a margin is widened. The compound assignment truncates the
        // float offset to int, so 16 + 48.0 becomes 64.
        if (params.leftMargin > 0) {
            params.leftMargin += depthOffset;
        }
        if (params.rightMargin > 0) {
            params.rightMargin += depthOffset;
        }
        this.captionTextView.setLayoutParams(params);

        this.captionTextView.setText(caption);
        this.captionTextView.setTextColor(color);
        // Keeps the current font family and only swaps between bold and normal style.
        this.captionTextView.setTypeface(this.captionTextView.getTypeface(), typeFace);
        if (drawable != null) {
            getContentView().setBackground(drawable);
        }
    }

    /**
     * The inflated layout is taken to be the first child, so clicks and the background apply to it
     * rather than to this view.
     */
    private View getContentView(){
        return getChildAt(0);
    }

    public interface Listener {
        void onExpand(SideMenuItemView itemView);

        void onCollapse(SideMenuItemView itemView);
    }
}
