/*
 * Plain data holder for one add-on, with getters and setters over its id, name, category,
 * description and two long timestamps. Its identity rests on add_on_id alone.
 */
package com.synefen.smartmeasure.domain;

/**
 * Description : Model class for an add-on (add_on table and assets/addons/addons_LANG.json).
 * Two add-ons are equal when their ids are.
 */
public class AddOnInfo extends BaseModel {

    /**
     * This is the only input to equals and hashCode. Changing it while the object is in a HashSet,
     * or is a HashMap key, leaves it in the wrong bucket.
     */
    private int add_on_id;
    private String name;
    private String category;
    private int category_id;
    private String description;
    private long update_date;
    private long create_date;

    public AddOnInfo() {
    }

    public int getAdd_on_id() {
        return add_on_id;
    }

    public void setAdd_on_id(int add_on_id) {
        this.add_on_id = add_on_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(long update_date) {
        this.update_date = update_date;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses, and it returns false for null.
        return o instanceof AddOnInfo && ((AddOnInfo) o).add_on_id == add_on_id;
    }

    @Override
    public int hashCode() {
        // The id serves as its own hash, so equal ids give equal hashes, as equals requires.
        return add_on_id;
    }
}
