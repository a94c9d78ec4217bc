// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import java.util.Map;

public class AuthenticationDetails {
    final String userId;
    final String password;

    public AuthenticationDetails(String userId, String password, Map<String, String> validationData) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
