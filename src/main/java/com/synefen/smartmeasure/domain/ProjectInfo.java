/*
 * Holds one project folder as plain get/set pairs with no validation: each setter overwrites its
 * field and each getter returns it as stored. Unset strings and dates read as null.
 */
package com.synefen.smartmeasure.domain;

import java.util.Date;

/**
 * Description : Model class for a project folder (a row of the groups table).
 */
public class ProjectInfo extends BaseModel {

    private String groupId;
    private String groupName;
    private String groupType;
    /**
     * The Date objects are stored by reference, so later changes to the caller's Date show through
     * here.
     */
    private Date dateCreated;
    private Date dateModified;
    /**
     * selected defaults to false, and nothing in this class ties it to the other fields.
     */
    private boolean selected;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
