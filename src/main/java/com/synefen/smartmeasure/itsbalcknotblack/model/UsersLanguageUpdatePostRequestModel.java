package com.synefen.smartmeasure.itsbalcknotblack.model;

import unnamed.JsonName;

/**
 * Request body for changeEmailLangPost. Both fields start null until the caller sets them.
 */
public class UsersLanguageUpdatePostRequestModel   {
  @JsonName(value="emailLang")
  private String emailLang = null;

  @JsonName(value="email")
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
