/*
 * JSON body for the email language change request. Gson writes emailLang and email under the keys
 * given in @SerializedName, and it leaves out a field that is still null, since Gson omits nulls
 * unless configured otherwise.
 */
package com.synefen.smartmeasure.itsbalcknotblack.model;

import com.google.gson.annotations.SerializedName;

public class UsersLanguageUpdatePostRequestModel   {
  @SerializedName(value="emailLang")
  private String emailLang = null;

  @SerializedName(value="email")
  private String email = null;

 /**
   * @return emailLang
  **/
	public String getEmailLang() {
		return emailLang;
	}

	public void setEmailLang(String emailLang) {
		this.emailLang = emailLang;
	}

 /**
   * @return email
  **/
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


}
