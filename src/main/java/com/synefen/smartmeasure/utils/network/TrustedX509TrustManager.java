/*
 * Wraps the platform's default X509 trust manager. The constructor takes the first
 * X509TrustManager from a TrustManagerFactory built on the system trust store, and each check
 * method delegates to it with added logging. Server checks keep the default verdict: a rejected
 * chain is logged and its CertificateException rethrown, so the handshake fails as the platform
 * decided.
 */
package com.synefen.smartmeasure.utils.network;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import unnamed.AppLogger;

/**
 * This class implements a X509TrustManager.
 */
public class TrustedX509TrustManager implements X509TrustManager {

    public static final String TAG = "TrustedX509TrustManager";

    private X509TrustManager defaultTrustMgr;
    private boolean accepted = false;

    public TrustedX509TrustManager() {
        TrustManagerFactory tmf = null;
        // Starts as a one-element null array so that, if the factory throws, the loop below still
        // runs without error and defaultTrustMgr stays unset.
        TrustManager[] tms = {null};
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            tms = tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logError(TAG, "no such algorithm exception");
        } catch (KeyStoreException e) {
            AppLogger.logError(TAG, "keystore exception");
        }
        // Use the first X509 trust manager of the default factory
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                defaultTrustMgr = (X509TrustManager) tms[i];
                return;
            }
        }
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public X509Certificate[] getAcceptedIssuers() {
        // Returns the default manager's accepted issuers unchanged.
        return this.defaultTrustMgr.getAcceptedIssuers();
    }

    public void checkClientTrusted(X509Certificate[] cert, String authType)
            throws CertificateException {
        AppLogger.logDebug(TAG, "EasyX509TrustManager checkClientTrusted " + authType);
        defaultTrustMgr.checkClientTrusted(cert, authType);
    }

    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {

        AppLogger.logDebug(TAG, "TrustedX509TrustManager " + authType + ", " + cert.length);
        try {
            defaultTrustMgr.checkServerTrusted(cert, authType);
        } catch (CertificateException e) {
            Log.e(TAG, "Checking for custom certificate.");
            throw e;
        }
        // Reached only when the default manager accepted the chain.
        Log.e(TAG, "Good certificate.");

    }
}
