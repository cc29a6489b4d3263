/*
 * Shows a list of tappable option rows built from OptionInfo entries inside one container. Each
 * tap runs the option's own callback and then notifies the view-wide listener. itemHolder is
 * assigned in bindViews and must exist before setOptions is called.
 */
package com.dradavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class RideOptionsView extends BaseCompoundView {
  private ViewGroup itemHolder;

  private OptionSelectedListener optionSelectedListener;

  public RideOptionsView(Context context) {
    super(context);
  }

  public RideOptionsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RideOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setOptionSelectedListener(OptionSelectedListener optionSelectedListener) {
    this.optionSelectedListener = optionSelectedListener;
  }

  /**
   * Removes earlier rows first, so each call replaces the list; a null list leaves the container
   * empty.
   */
  public void setOptions(ArrayList<OptionInfo> options) {
    itemHolder.removeAllViews();

    if (options != null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());

      for (int index = 0; index < options.size(); index++) {
        View view = inflater.inflate(R.layout.item_ride_options, itemHolder, false);
        TextView textView = (TextView) view.findViewById(R.id.text_view);

        final OptionInfo info = options.get(index);

        // stringId is passed to setText(int), so it must be a string resource id.
        textView.setText(info.stringId);

        // A null color keeps the text color from the row layout.
        if (info.color != null) textView.setTextColor(info.color);

        // The option's own callback runs before the listener. The listener field is read at tap
        // time, so setting it later still affects rows that already exist.
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (info.callback != null) {
              info.callback.run();
            }

            if (optionSelectedListener != null) {
              optionSelectedListener.onOptionSelected(info);
            }
          }
        });

        itemHolder.addView(view);
      }
    }
  }

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);

    itemHolder = (ViewGroup) view.findViewById(R.id.item_holder);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.view_ride_options;
  }

  /**
   * The shorter constructors delegate to the full one with a null color and a null callback.
   */
  public static class OptionInfo {
    public int stringId;
    public Integer color;
    public Runnable callback;

    public OptionInfo(int stringId) {
      this(stringId, null, null);
    }

    public OptionInfo(int stringId, Runnable callback) {
      this(stringId, null, callback);
    }

    public OptionInfo(int stringId, Integer color, Runnable callback) {
      this.stringId = stringId;
      this.color = color;
      this.callback = callback;
    }
  }

  /**
   * Receives the tapped option after its callback has run.
   */
  public interface OptionSelectedListener {
    void onOptionSelected(OptionInfo option);
  }
}
