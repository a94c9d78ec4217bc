// Stand-in for the API-Gateway client library's error (not served here): a non-2xx reply, its body as message and its status code.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.AmazonServiceException;

public class ApiClientException extends AmazonServiceException {
    public ApiClientException(String message, int statusCode) {
        super(message);
        setStatusCode(statusCode);
    }
}
