/*
 * Serializable model of one measurement: name, value string, group id, dates, sync flag, image
 * name, comments, unit, a timestamp string and meta JSON, each with a getter and setter. The sync
 * flag can also be read and written as a string.
 */
package com.synefen.smartmeasure.domain;

import java.util.Date;

/**
 * Description : Model class for MeasurementInfo
 */

public class MeasurementInfo extends BaseModel {

    private int _id;
    private String name;
    private String measure;
    private String groupId;
    private Date timeLine;
    private Date updateDate;
    private boolean sync;
    private String imageName;
    /**
     * Comments default to "NA" and unit to "m", so a new instance has non-null values for both.
     */
    private String comments = "NA";
    private String unit = "m";
    private String awsDDTimestamp;
    private String metaJson;
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public Date getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(Date timeLine) {
        this.timeLine = timeLine;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getAwsDDTimestamp() {
        return awsDDTimestamp;
    }

    public void setAwsDDTimestamp(String awsDDTimestamp) {
        this.awsDDTimestamp = awsDDTimestamp;
    }

    /**
     * Turns the flag into "true" or "false", the same form that setStrSync reads back.
     */
    public String getStrSync() {
        if(sync){
            return "true";
        }else{
            return "false";
        }
    }

    public void setStrSync(String strSync) {
        // Only the exact lowercase "true" sets sync. Null, "TRUE", "True" or any other string
        // clears it.
        if(strSync!=null && strSync.equals("true")){
        this.sync =true;
        }else{
            this.sync =false;
        }
    }

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getMetaJson() {
        return metaJson;
    }

    public void setMetaJson(String metaJson) {
        this.metaJson = metaJson;
    }
}
