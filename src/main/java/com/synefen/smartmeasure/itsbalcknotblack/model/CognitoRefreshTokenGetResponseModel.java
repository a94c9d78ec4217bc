/*
 * Reply of the credential refresh request: Gson reads the JSON credentials object into a
 * FederatedCredentialsModel, which stays null if the key is absent.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

public class CognitoRefreshTokenGetResponseModel   {
  @SerializedName(value="credentials")
  private FederatedCredentialsModel credentials = null;

 /**
   * @return credentials
  **/
	public FederatedCredentialsModel getCredentials() {
		return credentials;
	}

	public void setCredentials(FederatedCredentialsModel credentials) {
		this.credentials = credentials;
	}
	

}
