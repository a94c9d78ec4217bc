/*
 * Mutable holder for one measurement row, exposed through getters and setters that check nothing.
 * Each caller fills only the fields it needs: the option screens set the ids, value and name, plus
 * the two formats when they are known, while the markup renderer sets only the value before
 * formatting it. Every field starts null except measureId at -1 and status at 1.
 */
package com.synefen.smartmeasure.domain;

import java.util.Date;

/**
 * Description : Model class for one measurement of a measurement file (smart_measure_dtl).
 */
public class MeasurementDetail extends BaseModel {

    /**
     * A string id kept apart from the int measureId; the option screens fill it from projectId.
     */
    private String _id;
    /**
     * -1 marks a detail whose file is not saved yet.
     */
    private int measureId = -1;
    private String measure;
    private String unit;
    private String name;
    private String comments;
    private Date timeLine;
    private Date updateDate;
    /**
     * Starts at 1; nothing here limits which values it can take.
     */
    private int status = 1;
    private String measureDeviceType;
    /**
     * Both formats stay null unless set; the rename send leaves them unset.
     */
    private String imperialFormat;
    private String metricFormat;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getMeasureId() {
        return measureId;
    }

    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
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

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Date getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(Date timeLine) {
        this.timeLine = timeLine;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMeasureDeviceType() {
        return measureDeviceType;
    }

    public void setMeasureDeviceType(String measureDeviceType) {
        this.measureDeviceType = measureDeviceType;
    }

    public String getImperialFormat() {
        return imperialFormat;
    }

    public void setImperialFormat(String imperialFormat) {
        this.imperialFormat = imperialFormat;
    }

    public String getMetricFormat() {
        return metricFormat;
    }

    public void setMetricFormat(String metricFormat) {
        this.metricFormat = metricFormat;
    }
}
