/*
 * Serializable record of one project item, with its measurement details written by hand after the
 * default fields.
 */
package com.synefen.smartmeasure.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AllProjectModel implements Serializable {

	private static final long serialVersionUID = 5435863290957032851L;
	public String projectId = null;
	public String projectName = null;
	public String itemName = null;
	public String itemId = null;
	public String measure = null;
	public String measureMeta = null;
	public int itemType = 0;
	public Date createDate = null;
	public Date updateDate = null;
	public String imageName = null;
	public String imageAttachmentName = null;
	public boolean isSelected = false;
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as a count
	 * followed by each element.
	 */
	public transient ArrayList<MeasurementDetail> measurementDetails = new ArrayList<MeasurementDetail>();
	
	/**
	 * Writes the size first so readObject knows how many objects to read back. A null list throws
	 * here.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		int size = measurementDetails.size();
		out.writeInt(size);
		for(int i = 0 ; i < size ; i++) {
		    out.writeObject(measurementDetails.get(i));
		}
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    in.defaultReadObject();
	    int size = in.readInt();
	    // Rebuilt here because a transient field is null after deserialization; its field
	    // initializer does not run again.
	    measurementDetails = new ArrayList<MeasurementDetail>();
	    for(int i = 0 ; i < size ; i++) {
	        MeasurementDetail detail = (MeasurementDetail) in.readObject();
	        measurementDetails.add(detail);
	    }
	}
}
