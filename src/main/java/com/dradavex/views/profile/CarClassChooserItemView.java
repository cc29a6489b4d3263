/*
 * One selectable car class row: an image loaded by Picasso or from a drawable resource, a label
 * and a check mark. setSelected and setAsAvailable both drive the check mark's visibility, so
 * whichever is called last decides it. setAsAvailable also dims the image and label to half
 * opacity for unavailable classes.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;
import com.squareup.picasso.Picasso;

public class CarClassChooserItemView extends BaseCompoundView {

	private ImageView imageView;
    private TextView textView;
    private ImageView checkmarkView;
    
	public CarClassChooserItemView(Context context) {
		super(context);
	}

	public CarClassChooserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarClassChooserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setIconDrawableId(int resId) {
		imageView.setImageResource(resId);
	}
	
	public void setLabel(String label) {
		textView.setText(label);
	}

	/**
	 * Anything URLUtil does not accept as a URL, including null, loads the bundled car drawable
	 * instead of asking Picasso to fetch it.
	 */
	public void setImage(final String url) {
		if (url == "" || url == null || !URLUtil.isValidUrl(url)) {
			Picasso.with(getContext()).load(R.drawable.alc_car).into(imageView);
		}
		else {
			Picasso.with(getContext()).load(url).into(imageView);
		}
	}

	/**
	 * Overrides View.setSelected without calling super. INVISIBLE keeps the check mark's space, so
	 * the label does not shift.
	 */
	public void setSelected(boolean isSelected) {
		checkmarkView.setVisibility(isSelected ? VISIBLE : INVISIBLE);
	}
	
	public void setAsAvailable(boolean isAvailable) {
		checkmarkView.setVisibility(isAvailable ? VISIBLE : INVISIBLE);
		checkmarkView.setColorFilter(ContextCompat.getColor(getContext(), R.color.header_gray), PorterDuff.Mode.SRC_IN);
		imageView .setAlpha(isAvailable ? 1.0f : 0.5f);
		textView .setAlpha(isAvailable ? 1.0f : 0.5f);
	}
	
	protected void bindViews(final View view) {
    	super.bindViews(view);
    	imageView = (ImageView)view.findViewById(R.id.image);
    	textView = (TextView)view.findViewById(R.id.text);
    	checkmarkView = (ImageView)view.findViewById(R.id.checkmark);
    }

    protected int getLayoutId() {
        return R.layout.view_profile_car_class_chooser_item;
    }
}
