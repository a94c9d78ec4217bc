/*
 * Carries a failed request's outcome to a ServiceResponseListener: a required error type, an
 * optional user-facing message that can be replaced later, and a diagnostic text and exception for
 * logging.
 */
package com.synefen.smartmeasure.utils.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.synefen.smartmeasure.utils.Types;

public class ServiceError {
    @Nullable
    private String message;

    @NonNull
    private final Types.NetworkResponseType errorType;
    private final String diagnosticMessage;
    private final Exception diagnosticCause;
    /**
     * Stays null unless set; the setter is package-private, so only classes in this package assign
     * it, as SMRequests does with 401.
     */
    private Integer statusCode = null;

    public ServiceError(@Nullable String message, @NonNull Types.NetworkResponseType errorType, String diagnosticMessage, Exception diagnosticCause) {
        this.message = message;
        this.errorType = errorType;
        this.diagnosticMessage = diagnosticMessage;
        this.diagnosticCause = diagnosticCause;
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }

    @NonNull
    public Types.NetworkResponseType getErrorType() {
        return this.errorType;
    }

    public String getDiagnosticMessage() {
        return this.diagnosticMessage;
    }

    public Exception getDiagnosticCause() {
        return this.diagnosticCause;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    /**
     * Always false here, so callers reading it never repeat the request.
     */
    public boolean rerunRequest() {
        return false;
    }
}
