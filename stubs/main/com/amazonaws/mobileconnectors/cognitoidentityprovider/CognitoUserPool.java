// Stand-in for the Cognito user-pool SDK's CognitoUserPool (sign-in service, not rebuilt here): a local
// in-process user pool. Each pool id keeps its users (password and attributes) for the life of the process;
// sign-up confirms at once. Calls named *InBackground answer on the main thread, as the SDK does.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class CognitoUserPool {
    static final class Account {
        String password;
        String resetCode;
        final CognitoUserAttributes attributes = new CognitoUserAttributes();
    }

    private static final Map<String, Map<String, Account>> POOLS = new HashMap<>();
    final Map<String, Account> users;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
                           ClientConfiguration clientConfiguration, Regions region) {
        synchronized (POOLS) {
            Map<String, Account> pool = POOLS.get(userPoolId);
            if (pool == null) POOLS.put(userPoolId, pool = new HashMap<>());
            users = pool;
        }
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    public void signUpInBackground(final String userId, final String password, final CognitoUserAttributes attributes,
                                   Map<String, String> validationData, final SignUpHandler handler) {
        onMain(new Runnable() {
            public void run() {
                synchronized (users) {
                    if (users.containsKey(userId)) {
                        handler.onFailure(new AmazonServiceException("User already exists"));
                        return;
                    }
                    Account account = new Account();
                    account.password = password;
                    account.attributes.getAttributes().putAll(attributes.getAttributes());
                    users.put(userId, account);
                }
                handler.onSuccess(getUser(userId), true, null);
            }
        });
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
