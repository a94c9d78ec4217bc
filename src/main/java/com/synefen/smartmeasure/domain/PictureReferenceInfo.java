/*
 * Holds one photo markup record as plain get/set pairs, with no validation or derived values: each
 * setter overwrites its field and each getter returns it unchanged. Unset ints read as 0 and unset
 * references as null, so _id, width and height are only meaningful once they have been set.
 */
package com.synefen.smartmeasure.domain;

import java.util.Date;

/**
 * Description : Model class for a photo markup (picture_reference).
 */
public class PictureReferenceInfo extends BaseModel {

    private int _id;
    private String name;
    /**
     * height and width are not range-checked; any int, including 0 or a negative, is accepted.
     */
    private int height;
    private int width;
    /**
     * json and metaJson are opaque strings here; this class never parses them, so any format rule
     * lives with whoever writes and reads them.
     */
    private String json;
    /**
     * The Date objects are stored by reference, so the caller and this model share the same
     * instance.
     */
    private Date dateCreated;
    private Date dateModified;
    /**
     * Full path of the photo.
     */
    private String imagePath;
    private String canvasImagePath;
    private String groupId;
    private String metaJson;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCanvasImagePath() {
        return canvasImagePath;
    }

    public void setCanvasImagePath(String canvasImagePath) {
        this.canvasImagePath = canvasImagePath;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMetaJson() {
        return metaJson;
    }

    public void setMetaJson(String metaJson) {
        this.metaJson = metaJson;
    }
}
