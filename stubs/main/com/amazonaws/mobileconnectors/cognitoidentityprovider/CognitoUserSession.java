// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;

public class CognitoUserSession {
    private final CognitoIdToken idToken;

    public CognitoUserSession(CognitoIdToken idToken) {
        this.idToken = idToken;
    }

    public CognitoIdToken getIdToken() {
        return idToken;
    }
}
