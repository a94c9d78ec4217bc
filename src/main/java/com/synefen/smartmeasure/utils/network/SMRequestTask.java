package com.synefen.smartmeasure.utils.network;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.synefen.smartmeasure.itsbalcknotblack.DevsbdsmartconnectbackendClient;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.Types;

import java.io.IOException;
import java.util.Arrays;

import unnamed.MeasurementUtil;
import unnamed.UserSession;

/**
 * One backend call on its own thread: doRequest runs against a client for the region's
 * API_ENDPOINT (US, or for international calls AM or EU as SMRequests.getUserPool picks), and a
 * failure becomes a ServiceError whose status code is the HTTP status.
 */
public abstract class SMRequestTask extends Thread {

    /**
     * Hands every result to the main thread, where callers touch views. Inside the doRequest of a
     * subclass this field hides a captured variable of the same name, so "listener" there means
     * this one.
     */
    protected final ServiceResponseListener listener;
    private final boolean international;

    public SMRequestTask(CognitoUser cognitoUser, boolean refresh, boolean international, UserSession session, final ServiceResponseListener<?> target) {
        this.international = international;
        final ServiceResponseListener callee = target;
        final Handler main = new Handler(Looper.getMainLooper());
        this.listener = new ServiceResponseListener() {
            @Override
            public void onSuccess(final Object response) {
                main.post(() -> callee.onSuccess(response));
            }

            @Override
            public void onFailure(final ServiceError error) {
                main.post(() -> callee.onFailure(error));
            }
        };
    }

    public abstract void doRequest(DevsbdsmartconnectbackendClient client) throws Exception;

    @Override
    public void run() {
        String country = MeasurementUtil.detectCountryCode().toLowerCase();
        Constants.REGION region = !international ? Constants.REGION.US
                : Arrays.asList("mx", "ca", "br").contains(country) ? Constants.REGION.AM : Constants.REGION.EU;
        try {
            doRequest(new ApiClientFactory().endpoint(Constants.getConfigValue(region, Constants.KEY_NAME.API_ENDPOINT))
                    .build(DevsbdsmartconnectbackendClient.class));
        } catch (Exception e) {
            listener.onFailure(toServiceError(e));
        }
    }

    /**
     * 401 is a refused login, 403 an expired session, 429 throttling, any other 4xx/5xx a service
     * error; no reply at all is a network error.
     */
    static ServiceError toServiceError(Exception e) {
        Types.NetworkResponseType type = Types.NetworkResponseType.FAILURE;
        Integer status = null;
        if (e instanceof AmazonServiceException) {
            status = ((AmazonServiceException) e).getStatusCode();
            type = status == 401 ? Types.NetworkResponseType.AUTH_ERROR
                    : status == 403 ? Types.NetworkResponseType.SESSION_EXPIRED
                    : status == 429 ? Types.NetworkResponseType.TOO_MANY_REQUESTS
                    : status >= 400 ? Types.NetworkResponseType.SERVICE_ERROR
                    : status == 0 ? Types.NetworkResponseType.NETWORK_ERROR : Types.NetworkResponseType.FAILURE;
        } else if (e instanceof AmazonClientException || e instanceof IOException) {
            type = Types.NetworkResponseType.NETWORK_ERROR;
        }
        ServiceError error = new ServiceError(null, type, e.getMessage(), e);
        error.setStatusCode(status);
        return error;
    }
}
