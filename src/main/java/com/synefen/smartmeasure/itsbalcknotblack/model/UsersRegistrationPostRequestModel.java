/*
 * A Gson body for registration: seven string fields, each sent under its @SerializedName key and
 * filled one by one through setters, with no getters. No field is checked or trimmed here, and a
 * field left unset stays null, which Gson's default settings drop from the JSON rather than
 * sending as null.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for userPost (registration).
 */
public class UsersRegistrationPostRequestModel   {
  @SerializedName(value="username")
  private String username = null;

  @SerializedName(value="password")
  private String password = null;

  @SerializedName(value="firstName")
  private String firstName = null;

  @SerializedName(value="lastName")
  private String lastName = null;

  @SerializedName(value="phone")
  private String phone = null;

  @SerializedName(value="zip")
  private String zip = null;

  /**
   * country is sent exactly as given; no format is imposed here.
   */
  @SerializedName(value="country")
  private String country = null;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
