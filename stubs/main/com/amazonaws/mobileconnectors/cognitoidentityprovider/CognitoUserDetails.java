// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserDetails {
    private final CognitoUserAttributes attributes;

    public CognitoUserDetails(CognitoUserAttributes attributes) {
        this.attributes = attributes;
    }

    public CognitoUserAttributes getAttributes() {
        return attributes;
    }
}
