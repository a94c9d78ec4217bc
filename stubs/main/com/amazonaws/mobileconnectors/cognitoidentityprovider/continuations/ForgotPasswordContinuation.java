// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
// The code the pool sent; the app never continues the reset.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class ForgotPasswordContinuation {
}
