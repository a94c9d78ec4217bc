/*
 * Base screen behaviour shared by the app's activities: a single full-screen progress dialog, a
 * lazily built handler wrapper, and default handling of failed network requests through bottom
 * alert dialogs. Requests report back through the ServiceResponseListener callbacks. onSuccess
 * does nothing here. onFailure logs the error, stays silent while the app is in the background,
 * and otherwise picks a dialog from connectivity and error type. The progress dialog lives in a
 * static field, so showProgress, dismissProgress and onPause all act on the same reference across
 * every subclass.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.utils.Types;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import unnamed.AnalyticsInitializer;
import unnamed.BottomAlertDialogFragment;
import unnamed.FullScreenProgressDialog;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.NavigationHelper;
import unnamed.SuccessDialogFragment;
import unnamed.UserSession;
import unnamed.ValueWrapper;

public class BaseActivity extends AppCompatActivity implements ServiceResponseListener {

    /**
     * Static, so one reference is shared by all activities extending this class; showProgress
     * replaces it and dismissProgress sets it back to null.
     */
    protected   static FullScreenProgressDialog progressDialog;
    /**
     * Assigned only inside setupHandler; a handler set earlier by a subclass is kept as it is.
     */
    protected   Handler                         uiHandler;
    public      ValueWrapper                    requestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Autofill APIs exist from Android O onward, so the version check avoids calling a missing
        // method on older releases. Excluding the decor view and its descendants stops autofill
        // suggestions for every field on the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    /** Life Cycle Methods -->  **/

    @Override
    public void onPause() {
        super.onPause();
        // Closing the progress dialog on pause keeps it from staying up once the screen leaves the
        // foreground; dismissProgress accepts a null dialog, so this is harmless when nothing is
        // showing.
        dismissProgress();
    }

    /**
     * Acts only on the first call: once requestHelper is set, later calls return without using
     * their callback. If uiHandler already exists, the passed callback is never attached to it.
     */
    protected final void setupHandler(final Handler.Callback callback) {
        if(null == this.requestHelper) {
            this.requestHelper = new ValueWrapper(null);
            if(null == this.uiHandler)
                this.uiHandler = new Handler(callback);
            this.requestHelper.setHandler(this.uiHandler);
        }
    }

    public final synchronized void showProgress() {
        // Any earlier dialog, including one shown from another activity since the field is static,
        // is dismissed first, so only the newest instance is tracked.
        if (progressDialog != null) {
            dismissProgress();
        }
        // If show throws, such as after the activity's state is saved, the error is only logged
        // and progressDialog still holds the new instance until the next dismissProgress.
        try {
            AppLogger.logDebug("BaseActivity", "show progress");
            progressDialog = FullScreenProgressDialog.newInstance();
            progressDialog.show(getSupportFragmentManager(), "progressDialog");
        } catch (Exception e) {
            Log.d("BaseActivity", "progress dialog error", e);
        }
    }

    public final synchronized void dismissProgress() {
        try {
            AppLogger.logDebug("BaseActivity", "dismissFullScreenProgressBar");
            if (progressDialog != null) {
                // Dismissal is skipped for a destroyed activity, but the field is cleared either
                // way so the next showProgress starts fresh; dismissAllowingStateLoss lets
                // dismissal proceed after state has been saved.
                if (!isDestroyed()) {
                    progressDialog.dismissAllowingStateLoss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logError("BaseActivity", "dismissFullScreenProgressBar exception", e);
            // The reference is also dropped when dismissal throws, so a broken dialog is never
            // reused.
            progressDialog = null;
        }
    }

    /**  Network Response Methods —->
     */

    @Override
    public void onSuccess(Object result) {}

    /**
     * Decision order: log first, then bail out in the background. When the network is up and the
     * type is not NETWORK_ERROR, session or auth errors prompt logout, SERVICE_ERROR or FAILURE
     * show the server message, and any other type offers retry. Everything else gets the
     * network-settings dialog.
     */
    @Override
    public void onFailure(final ServiceError error) {

        AppLogger.logError("BaseActivity", "Request failed: " + error.getDiagnosticMessage(), error.getDiagnosticCause());

        // Returning here shows no dialog while the app is backgrounded; the log line above has
        // already been written.
        if(AnalyticsInitializer.getInstance().isInBackground())   return;

        // NETWORK_ERROR falls to the final else even when connectivity is reported, and with no
        // connectivity every error type falls there too.
        if (MeasurementUtil.isNetworkAvailable(this) && error.getErrorType() != Types.NetworkResponseType.NETWORK_ERROR) {

            if (error.getErrorType() == Types.NetworkResponseType.SESSION_EXPIRED || error.getErrorType() == Types.NetworkResponseType.AUTH_ERROR) {
                // Created before the dialog but cleared only after show is attempted, so the
                // session ends whichever button the user taps and even if showing fails.
                UserSession session = new UserSession(getApplicationContext());
                if (getSupportFragmentManager() != null) {
                    // Argument 1 is used in each dialog here that also sets a negative button, and
                    // 0 in those with only a positive button.
                    final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
                    // Texts are assigned inside onReady rather than right away, so the dialog's
                    // views are filled only once the dialog signals it is ready.
                    dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                        @Override
                        public void onReady() {
                            dialog.titleView.setText(getString(R.string.error_error_label));
                            dialog.descView.setText(getString(R.string.error_session_expired));

                            dialog.positiveButton.setText(getString(R.string.ok_dialog_button));
                            dialog.negativeButton.setText(getString(R.string.cancel_dialog_button));
                        }
                    };
                    dialog.positiveClickListener        = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logging out goes through NavigationHelper; Cancel only closes the
                            // dialog, and the session is cleared either way.
                            NavigationHelper.logout(BaseActivity.this);
                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    dialog.negativeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    try {
                        dialog.show(getSupportFragmentManager(), "dialogSessionExpiredMode");
                    } catch (Exception e) {
                        AppLogger.logDebug("BlueBaseActivity", "session expire dialog exception");
                    }
                }
                session.clearSession();
                return;
            }

            if (error.getErrorType() == Types.NetworkResponseType.SERVICE_ERROR || error.getErrorType() == Types.NetworkResponseType.FAILURE) {
                // A null message selects a generic text. Otherwise the server text is substituted
                // into error_base_param_service: a message of "Invalid token" is inserted where
                // the template's placeholder is.
                final String message = error.getMessage();
                try {
                    // Returning inside the try leaves the dialog unbuilt; nothing else runs for
                    // this error.
                    if (getSupportFragmentManager() == null)    return;
                    final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(0);
                    if (message == null) {
                        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                            @Override
                            public void onReady() {
                                dialog.titleView.setText(getString(R.string.error_error_label));
                                dialog.descView.setText(getString(R.string.error_base_service));

                                dialog.positiveButton.setText(getString(R.string.ok_dialog_button));
                            }
                        };

                        dialog.positiveClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In both service-error variants the only button logs the user
                                // out, unlike showFailureDialog, which just closes.
                                NavigationHelper.logout(BaseActivity.this);
                                dialog.dismissAllowingStateLoss();
                            }
                        };
                        try {
                            dialog.show(getSupportFragmentManager(), "dialogServiceError");
                        } catch (Exception e) {
                            AppLogger.logDebug("BlueBaseActivity", "service error dialog exception");
                        }
                        // Returning keeps the message-bearing dialog below from also being built.
                        return;
                    }
                    dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                        @Override
                        public void onReady() {
                            dialog.titleView.setText(getString(R.string.error_error_label));
                            dialog.descView.setText(String.format(getString(R.string.error_base_param_service), message));

                            dialog.positiveButton.setText(getString(R.string.ok_dialog_button));
                        }
                    };
                    dialog.positiveClickListener        = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationHelper.logout(BaseActivity.this);
                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    try {
                        dialog.show(getSupportFragmentManager(), "dialogServiceError");
                    } catch (Exception e) {
                        AppLogger.logDebug("BlueBaseActivity", "service error dialog exception");
                    }
                 } catch (Exception e) {
                     // The outer catch covers building either service-error dialog and only logs.
                     Log.d("base", "service error");
                 }
            } else {
                // The positive button here shows a toast and closes the dialog; it does not repeat
                // the failed request itself.
                if(null != getSupportFragmentManager())
                {
                    final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
                    dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                        @Override
                        public void onReady() {
                            dialog.titleView.setText(getString(R.string.error_error_label));
                            dialog.descView.setText(getString(R.string.error_retry));

                            dialog.positiveButton.setText(getString(R.string.retry_dialog_button));
                            dialog.negativeButton.setText(getString(R.string.cancel_dialog_button));
                        }
                    };
                    dialog.positiveClickListener        = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_retry_dialog_msg), Toast.LENGTH_LONG).show();
                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    dialog.negativeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    try {
                        dialog.show(getSupportFragmentManager(), "dialogRetryModel");
                    } catch (Exception e) {
                        AppLogger.logDebug("BlueBaseActivity", "retry dialog exception");
                    }
                }
            }
        }else{
            if(null != getSupportFragmentManager())
            {
                // Reached on NETWORK_ERROR or when MeasurementUtil reports no connectivity.
                final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
                dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                    @Override
                    public void onReady() {
                        dialog.titleView.setText(getString(R.string.error_alert_label));
                        dialog.descView.setText(getString(R.string.error_network_error));

                        dialog.positiveButton.setText(getString(R.string.ntwk_settings_dialog_button));
                        dialog.negativeButton.setText(getString(R.string.cancel_dialog_button));
                    }
                };
                dialog.positiveClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system Wi-Fi settings screen so the user can reconnect; the
                        // dialog is dismissed right after starting it.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismissAllowingStateLoss();
                    }
                };
                dialog.negativeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissAllowingStateLoss();
                    }
                };
                try {
                    dialog.show(getSupportFragmentManager(), "dialogNetworkErrorModel");
                } catch (Exception e) {
                    AppLogger.logDebug("BlueBaseActivity", "network dialog exception");
                }
            }
        }
    }

    /**
     * Utility Methods -->
     **/

    protected boolean hasFragment(final String tag) {
        // Any exception while looking up the fragment is logged and treated as absent, so callers
        // then go on to show a new one.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            return (fragment != null);
        }catch (Exception e){
            AppLogger.logDebug("BlueBaseActivity","check fragment error");
        }
        return false;
    }

    protected final void  showSuccessDialog() {
        // The tag checked here must match the tag passed to show below, or repeated calls would
        // stack several success dialogs.
        if(hasFragment("SUCCESS_DIALOG")) {
            return;
        }
        SuccessDialogFragment dialog = new SuccessDialogFragment();
        try {
            dialog.show(getSupportFragmentManager(), "SUCCESS_DIALOG");
        }catch (Exception e){
            AppLogger.logDebug("BlueBaseActivity","Error while showing success dialog");
        }
    }

    /**
     * The message is shown verbatim and OK only closes the dialog. There is no hasFragment guard,
     * so each call adds another dialog.
     */
    protected final void showFailureDialog(final String message) {
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(0);
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                dialog.titleView.setText(getString(R.string.error_alert_label));
                dialog.descView.setText(message);
                dialog.positiveButton.setText(getString(R.string.ok_dialog_button));
            }
        };
        dialog.positiveClickListener        = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            // A failing show, such as after state has been saved, is logged and otherwise ignored.
            dialog.show(getSupportFragmentManager(), "FailureDialog");
        }catch (Exception e){
            AppLogger.logDebug("BlueBaseActivity","failure dialog exception");
        }
    }
}
