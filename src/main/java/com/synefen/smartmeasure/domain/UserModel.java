/*
 * Jackson-mapped user record whose fields take their JSON names from the KEY_ constants and are
 * left out of the output when null. It can be built empty or from a login response, which copies
 * the id, token, credentials and settings.
 */
package com.synefen.smartmeasure.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synefen.smartmeasure.itsbalcknotblack.model.FederatedCredentialsModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UserLoginPostResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UserSettingModel;

/**
 * NON_NULL leaves unset fields, such as the passwords, out of the serialized JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserModel extends BaseModel {
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_OLD_PASSWORD = "old_password";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_LAST_NAME = "lastName";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_ZIP = "zip";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_EXISTS = "exists";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_ID = "id";
	public static final String KEY_SETTINGS = "settings";

	@JsonProperty(KEY_PASSWORD)
	public String password;

	@JsonProperty(KEY_OLD_PASSWORD)
	public String oldPassword;

	@JsonProperty(KEY_USERNAME)
	public String userName;

	@JsonProperty(KEY_FIRST_NAME)
	public String firstName;

	@JsonProperty(KEY_LAST_NAME)
	public String lastName;

	@JsonProperty(KEY_LANGUAGE)
	public String language;

	@JsonProperty(KEY_COUNTRY)
	public String country;

	@JsonProperty(KEY_ZIP)
	public String zip;

	@JsonProperty(KEY_PHONE)
	public String phone;

	@JsonProperty(KEY_ID)
	public String userId;

	@JsonProperty(KEY_TOKEN)
	public String token;

	/**
	 * Boxed so it can be null and therefore omitted; a primitive boolean would always be written.
	 */
	@JsonProperty(KEY_EXISTS)
	public Boolean exists;

	@JsonProperty(KEY_SETTINGS)
	public UserSettingModel settings;

	/**
	 * Has no JsonProperty, so Jackson uses the field name temporaryCredentials as its key.
	 */
	public FederatedCredentialsModel temporaryCredentials;

	public UserModel() {
		super();
	}


	/**
	 * Copies four fields from the response, and every other field stays null. A null response
	 * throws NullPointerException at the first getter call.
	 */
	public UserModel(UserLoginPostResponseModel pLoginPostResponse) {
		userId = pLoginPostResponse.getId();
		token = pLoginPostResponse.getToken();
		temporaryCredentials = pLoginPostResponse.getCredentials();
		settings = pLoginPostResponse.getSettings();
	}

}
