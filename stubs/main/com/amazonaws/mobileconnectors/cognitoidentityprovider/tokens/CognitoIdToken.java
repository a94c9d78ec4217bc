// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoIdToken {
    private final String jwt;

    public CognitoIdToken(String jwt) {
        this.jwt = jwt;
    }

    public String getJWTToken() {
        return jwt;
    }
}
