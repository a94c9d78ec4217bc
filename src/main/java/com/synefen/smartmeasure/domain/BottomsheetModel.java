package com.synefen.smartmeasure.domain;

/**
 * BottomsheetModel
 * This model represents a bottom sheet items
 * <p/>
 */
public class BottomsheetModel {
	public String type;
	public int resourceId;
	public String title;

	/**
	 * The image resource id is stored as resourceId and the name as title.
	 */
	public BottomsheetModel(String type, int imageResourceId, String name) {
		this.type = type;
		this.resourceId = imageResourceId;
		this.title = name;
	}

}
