/*
 * A Gson request body whose three fields are sent under their @SerializedName keys. It has setters
 * but no getters, and a field left unset stays null, which Gson's default settings leave out of
 * the JSON.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for userLoginPost and userSettingsPatch.
 */
public class UsersLoginPostRequestModel   {
  @SerializedName(value="username")
  private String username = null;

  @SerializedName(value="password")
  private String password = null;

  @SerializedName(value="country")
  private String country = null;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
