/*
 * Identity id and credentials object read by Gson from a credential refresh reply, exposed through
 * plain getters and setters.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

public class FederatedCredentialsModel   {
  /**
   * These JSON keys are capitalized, IdentityId and Credentials, unlike the camelCase field names,
   * so the annotations are needed for Gson to match them.
   */
  @SerializedName(value="IdentityId")
  private String identityId = null;

  @SerializedName(value="Credentials")
  private FederatedCredentialsModelCredentials credentials = null;

 /**
   * @return identityId
  **/
	public String getIdentityId() {
		return identityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

 /**
   * @return credentials
  **/
	public FederatedCredentialsModelCredentials getCredentials() {
		return credentials;
	}

	public void setCredentials(FederatedCredentialsModelCredentials credentials) {
		this.credentials = credentials;
	}


}
