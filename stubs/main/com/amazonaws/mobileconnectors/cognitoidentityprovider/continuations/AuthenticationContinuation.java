// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/** Holds the details the app hands in; continueTask runs the check the user asked for. */
public class AuthenticationContinuation {
    private final Runnable task;
    private AuthenticationDetails details;

    public AuthenticationContinuation(Runnable task) {
        this.task = task;
    }

    public void setAuthenticationDetails(AuthenticationDetails details) {
        this.details = details;
    }

    public AuthenticationDetails getAuthenticationDetails() {
        return details;
    }

    public void continueTask() {
        task.run();
    }
}
