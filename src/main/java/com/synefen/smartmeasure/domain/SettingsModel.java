/*
 * Model holding a measure type, mapped to the JSON key measure_type, and a user name.
 */
package com.synefen.smartmeasure.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SettingsModel extends BaseModel {

	@JsonProperty("measure_type")
	public String measureType;

	public SettingsModel(String measureType) {
		super();
		this.measureType = measureType;
	}
	
	public SettingsModel() {
		super();
	}
	
	public String userName;
}
