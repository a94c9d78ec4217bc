// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
// The pool remembers no devices, so none is handed out.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {
}
