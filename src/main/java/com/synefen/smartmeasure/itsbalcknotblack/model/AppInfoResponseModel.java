/*
 * Holds the reply of the app info request. Gson fills each field from the snake_case JSON key
 * named in its @SerializedName, such as minimum_version, and the plain getters and setters read
 * and replace the fields.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

public class AppInfoResponseModel {
	/**
	 * Fields start as null, so a key missing from the JSON leaves its getter returning null.
	 */
	@SerializedName(value = "minimum_version")
	private String minimumVersion = null;

	@SerializedName(value = "app_name")
	private String appName = null;

	@SerializedName(value = "current_version")
	private String currentVersion = null;

	@SerializedName(value = "app_id")
	private String appId = null;

	/**
	 * @return minimumVersion
	 **/
	public String getMinimumVersion() {
		return minimumVersion;
	}

	public void setMinimumVersion(String minimumVersion) {
		this.minimumVersion = minimumVersion;
	}

	/**
	 * @return appName
	 **/
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return currentVersion
	 **/
	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * @return appId
	 **/
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
