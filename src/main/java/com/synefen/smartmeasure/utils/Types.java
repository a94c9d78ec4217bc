package com.synefen.smartmeasure.utils;

/*
*<h1>Types</h1> 
*<p>Maintains generic types</p>
*/

public final class Types {
	/**
	 *  <h3>AppMode</h3>
	 *  <p>Identifies DEV/STAGE/PROD modes</p>
	 */
	public enum AppMode { 
		/**
		 * configByMode keys on these constants, so a new mode needs its own region maps there
		 * before getConfigValue runs in that mode.
		 */
		DEV, 
		STAGE,
		PROD
	};
	
	/** 
	 *  <h3>HttpRequestType</h3>
	 *  <p>Request types for mobile to backend comms (HTTP methods)</p>
	 */
	public enum HttpRequestType { 
		POST, 
		GET, 
		PUT, 
		PATCH, 
		DELETE, 
	};
	
    /** 
     *  <h3>NetworkType</h3>
     *  <p>Device network types</p>
     */
	public enum NetworkType { 
		WIFI, 
		MOBILE, 
		/**
		 * NULL is an ordinary constant, distinct from a null reference.
		 */
		NULL, 
	};
	
    /** 
     *  <h3>DBRequestType</h3>
     *  <p>DBRequestType request source</p>
     */
	public enum DBRequestType { 
		DML, 
	};

	/** 
     *  <h3>NetworkResponseType</h3>
     *  <p>Network response types</p>
     */
	public enum NetworkResponseType { 
		SUCCESS, 
		FAILURE, 
		SESSION_EXPIRED, 
		AUTH_ERROR, 
		SERVER_MAINTAINCE, 
		SERVICE_ERROR, 
		TOO_MANY_REQUESTS, 
		NETWORK_ERROR, 
	};
	
	/** 
     *  <h3>RequestType</h3>
     *  <p>Mobile to backend service/API request sources</p>
     */
	public enum RequestType { 
		NO_OPERATION("dummy"),
		POST_REGISTRATION("registration"),
		POST_LOGIN("login"),
		POST_PWD_CHANGE("pwd_change"),
		GET_USER("get_user"),
		APP_INFO("app_info");
		
		/**
		 * Package-private and set only by the constructor; for example, APP_INFO.value is
		 * "app_info".
		 */
		String value;
		RequestType(final String value) {
			this.value = value;
		}
	}

	
}
