/*
 * Runs SMRequestTask subclasses synchronously through run() with a request that throws a chosen
 * exception, or makes a real backend call when given none. The listener checks that the failure
 * arrives on the main looper and stores it in errors, which failure() drains after idling the
 * looper. The tests map HTTP statuses, other exceptions and an unreachable backend to
 * NetworkResponseType values.
 */
package com.synefen.smartmeasure.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.synefen.smartmeasure.itsbalcknotblack.DevsbdsmartconnectbackendClient;
import stubs.backend.BackendServer;
import com.synefen.smartmeasure.utils.Types.NetworkResponseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMRequestTaskTest {
    /**
     * Filled by the listener, emptied by failure(); if no failure arrives, remove(0) throws and
     * the test fails.
     */
    private final List<ServiceError> errors = new ArrayList<>();

    /** Runs a task whose request fails as given; the error must arrive on the main thread. */
    private ServiceError failure(final Exception thrown) {
        new SMRequestTask(null, false, false, null, new ServiceResponseListener<Object>() {
            public void onSuccess(Object response) {
            }

            public void onFailure(ServiceError error) {
                // An assertion error here is thrown while the looper idles, so a callback from
                // another thread fails the test.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                errors.add(error);
            }
        }) {
            public void doRequest(DevsbdsmartconnectbackendClient client) throws Exception {
                // With no exception given, the task makes a real client call and fails only if the
                // backend does not answer.
                if (thrown == null) client.appInfoGet("android", "phone");
                else throw thrown;
            }
        }.run();
        // The failure is posted to the main looper, so nothing reaches errors until this idle
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        return errors.remove(0);
    }

    @Test
    public void httpStatusesMapToErrorTypes() {
        assertEquals(NetworkResponseType.AUTH_ERROR, failure(new ApiClientException("", 401)).getErrorType());
        assertEquals(NetworkResponseType.SESSION_EXPIRED, failure(new ApiClientException("", 403)).getErrorType());
        assertEquals(NetworkResponseType.TOO_MANY_REQUESTS, failure(new ApiClientException("", 429)).getErrorType());
        // A 400 status carries its code and the original exception on the ServiceError, beside the
        // SERVICE_ERROR type.
        ServiceError invalid = failure(new ApiClientException("bad", 400));
        assertEquals(NetworkResponseType.SERVICE_ERROR, invalid.getErrorType());
        assertEquals(Integer.valueOf(400), invalid.getStatusCode());
        assertTrue(invalid.getDiagnosticCause() instanceof ApiClientException);
        // An exception that is not an API error maps to FAILURE.
        assertEquals(NetworkResponseType.FAILURE, failure(new IllegalStateException()).getErrorType());
    }

    @Test
    public void unreachableBackendIsNetworkError() throws Exception {
        // The server is installed and stopped straight away, and the real request is then expected
        // to fail as a network error.
        BackendServer.install().stop();
        assertEquals(NetworkResponseType.NETWORK_ERROR, failure(null).getErrorType());
        // An AmazonClientException that is not an ApiClientException counts as a network error
        // too.
        assertEquals(NetworkResponseType.NETWORK_ERROR, failure(new AmazonClientException("no reply")).getErrorType());
    }
}
