/*
 * Callback receiving either a typed result or a ServiceError.
 */
package com.synefen.smartmeasure.utils.network;

public interface ServiceResponseListener<T> {
    void onSuccess(T response);

    void onFailure(ServiceError error);
}
