// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;

public interface AuthenticationHandler {
    void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice);

    void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId);

    void onFailure(Exception exception);
}
