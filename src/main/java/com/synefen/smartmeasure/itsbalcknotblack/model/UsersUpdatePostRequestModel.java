/*
 * A Gson body for a password change that carries email, oldPassword and the new password under
 * those JSON keys. It has only setters and does not check the two passwords against each other,
 * and unset fields stay null, which default Gson omits.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for userPatch (password change).
 */
public class UsersUpdatePostRequestModel   {
  @SerializedName(value="email")
  private String email = null;

  @SerializedName(value="oldPassword")
  private String oldPassword = null;

  @SerializedName(value="password")
  private String password = null;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
