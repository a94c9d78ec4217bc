/*
 * Mutable Serializable model of a floor plan. It holds a name, an id, drawing data and meta data
 * as JSON strings, scale factors kept as strings, a drawing type, canvas and gallery image names,
 * a group id, and creation and update dates. Plain getters and setters expose each field, and
 * toString joins a subset of them with newlines.
 */
package com.synefen.smartmeasure.domain;

import java.util.Date;

/**
 * Description : Model class for FloorPlanInfo.
 */

public class FloorPlanInfo extends BaseModel {

    private static final String TAG = FloorPlanInfo.class.getSimpleName();
    private int _id;
    private String floorPlanName;
    private String fpJson;
    /**
     * Both scale factors are stored as strings, and this class neither parses nor checks them.
     */
    private String scaleFactorHeight;
    private String scaleFactorWidth;
    private String drawingType;
    private Date timeLine;
    private Date updateTimeLine;
    private String canvasImageName;
    private String fpGroupId;
    private String fpMetaJson;
    private String galleryImageName;

    public String getGalleryImageName() {
        return galleryImageName;
    }

    public void setGalleryImageName(String galleryImageName) {
        this.galleryImageName = galleryImageName;
    }

    /**
     * Leaves every field null or zero for callers that fill it through the setters.
     */
    public FloorPlanInfo() {

    }

    /**
     * Sets seven fields. Both dates, the group id, the meta JSON and the gallery image name stay
     * null until their setters are called.
     */
    public FloorPlanInfo(String floorPlanName, int _id, String fpJson, String scaleFactorHeight, String scaleFactorWidth, String drawingType, String canvasImageName) {
        this.floorPlanName = floorPlanName;
        this._id = _id;
        this.fpJson = fpJson;
        this.scaleFactorHeight = scaleFactorHeight;
        this.scaleFactorWidth = scaleFactorWidth;
        this.drawingType = drawingType;
        this.canvasImageName = canvasImageName;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getFloorPlanName() {
        return floorPlanName;
    }

    public void setFloorPlanName(String floorPlanName) {
        this.floorPlanName = floorPlanName;
    }

    public String getFpJson() {
        return fpJson;
    }

    public void setFpJson(String fpJson) {
        this.fpJson = fpJson;
    }

    public String getScaleFactorHeight() {
        return scaleFactorHeight;
    }

    public void setScaleFactorHeight(String scaleFactorHeight) {
        this.scaleFactorHeight = scaleFactorHeight;
    }

    public String getScaleFactorWidth() {
        return scaleFactorWidth;
    }

    public void setScaleFactorWidth(String scaleFactorWidth) {
        this.scaleFactorWidth = scaleFactorWidth;
    }

    public Date getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(Date timeLine) {
        this.timeLine = timeLine;
    }

    public Date getUpdateTimeLine() {
        return updateTimeLine;
    }

    public void setUpdateTimeLine(Date updateTimeLine) {
        this.updateTimeLine = updateTimeLine;
    }

    public String getDrawingType() {
        return drawingType;
    }

    public void setDrawingType(String drawingType) {
        this.drawingType = drawingType;
    }

    public String getCanvasImageName() {
        return canvasImageName;
    }

    public void setCanvasImageName(String canvasImageName) {
        this.canvasImageName = canvasImageName;
    }

    public String getFpGroupId() {
        return fpGroupId;
    }

    public void setFpGroupId(String fpGroupId) {
        this.fpGroupId = fpGroupId;
    }

    public String getFpMetaJson() {
        return fpMetaJson;
    }

    public void setFpMetaJson(String fpMetaJson) {
        this.fpMetaJson = fpMetaJson;
    }

    /**
     * Prints name, creation date, width scale, height scale and the JSON on separate lines, with
     * null fields printed as "null". The id, group id, meta JSON and image names are left out.
     */
    @Override public String toString() {
        return floorPlanName + "\n" + timeLine + "\n" + scaleFactorWidth + "\n" + scaleFactorHeight + "\n" + fpJson;
    }
}
