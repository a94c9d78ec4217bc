package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of userLoginPost: the backend's user id and token, the federated credentials and the user's settings.
 */
public class UserLoginPostResponseModel   {
  @SerializedName(value="id")
  private String id = null;

  @SerializedName(value="token")
  private String token = null;

  @SerializedName(value="credentials")
  private FederatedCredentialsModel credentials = null;

  @SerializedName(value="settings")
  private UserSettingModel settings = null;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public FederatedCredentialsModel getCredentials() {
		return credentials;
	}

	public UserSettingModel getSettings() {
		return settings;
	}

}
