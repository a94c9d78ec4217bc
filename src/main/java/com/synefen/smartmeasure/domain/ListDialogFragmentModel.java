/*
 * Mutable row model for a dialog list that carries a title, subtitle, id, selection state and
 * display flags. The two filled constructors differ only in setting a subtitle or an image id.
 */
package com.synefen.smartmeasure.domain;

import android.graphics.Typeface;
import android.support.annotation.DrawableRes;

import unnamed.FontCache;

/**
 * ListDialogFragmentModel
 * This model represents a Dialog list fragment items
 * <p/>
 */
public class ListDialogFragmentModel {
	public static int ANNOTATION_TYPE = 1729;

	public int type = 0;
	public String title;
	public String subTitle;
	public String listId;
	public boolean isEnabled = true;
	public boolean selected = false;
	/**
	 * Each instance takes the regular font from FontCache when it is constructed, so FontCache
	 * must be ready before any model is created.
	 */
	public Typeface titleTypeface = FontCache.getOpenSansRegular();
	public boolean isSubTitleVisible = false;
	public int imageId = 0;
	public boolean isRightImgVisible = false;
	@DrawableRes
    public int rightImgId;

	public ListDialogFragmentModel() {
		super();
	}

	public ListDialogFragmentModel(String id, String title, String subTitle,
			boolean selected) {
		super();
		this.listId = id;
		this.title = title;
		this.subTitle = subTitle;
		this.selected = selected;
	}

	public ListDialogFragmentModel(String id, String title, int imageId,
			boolean selected) {
		super();
		this.listId = id;
		this.title = title;
		this.imageId = imageId;
		this.selected = selected;
	}

}
