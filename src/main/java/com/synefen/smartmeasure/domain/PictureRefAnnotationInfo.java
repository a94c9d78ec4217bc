package com.synefen.smartmeasure.domain;

/**
 * One annotation of a photo markup: its name and its text.
 */
public class PictureRefAnnotationInfo {
    private final String name;
    private final String desc;

    public PictureRefAnnotationInfo(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
