/*
 * Groups a layout, its image view, its text view and a selection flag so they can be handled as
 * one item.
 */
package com.synefen.smartmeasure.domain;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CfObject {

	public ImageView imageView;
	public RelativeLayout layout;
	public TextView textView;
	public boolean isSelected = false;
	public CfObject(RelativeLayout layout, ImageView imageView, TextView textView, boolean isSelected) {
		this.imageView = imageView;
		this.layout = layout;
		this.textView = textView;
		this.isSelected = isSelected;
	}
}
