/*
 * Lets a signed-in user change their password. Three password fields are checked as the user types
 * and again on save, and only a save that passes all checks builds a request and sends it through
 * the app's request service. A text watcher on each field re-runs that field's check and enables
 * the save button only while all three cached validity flags hold and the new and confirm texts
 * match. The save path picks the domestic or international request from a stored session flag. One
 * response listener closes the progress indicator, then shows a success dialog or marks an
 * authorization failure on the new-password field.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.utils.Types;
import com.synefen.smartmeasure.utils.customviews.FloatLabelLayout;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

public class AccountEditFragment extends BlueBaseFragment implements View.OnClickListener {
    /**
     * Validity flags cached per field; the watcher enables save only when all three are true, and
     * all start false.
     */
    private boolean oldPasswordValid = false;
    private boolean newPasswordValid = false;
    private boolean confirmPasswordValid = false;
    private FloatLabelLayout oldPasswordLayout;
    private FloatLabelLayout newPasswordLayout;
    private FloatLabelLayout confirmPasswordLayout;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button saveButton;

    public AccountEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Views are looked up after the activity is created, so getView() is non-null here. Each
        // field gets its own watcher instance, which records the field it watches.
        Button buttonCancel = (Button) getView().findViewById(R.id.cancel_edit_account_id);
        buttonCancel.setOnClickListener(this);
        buttonCancel.setTypeface(FontCache.getOpenSansBold());
        saveButton = (Button) getView().findViewById(R.id.save_edit_account_btn_Id);
        saveButton.setOnClickListener(this);
        saveButton.setTypeface(FontCache.getOpenSansBold());
        oldPasswordEdit = (EditText) getView().findViewById(R.id.old_password_account_edit_id);
        oldPasswordEdit.addTextChangedListener(new PasswordTextWatcher(oldPasswordEdit));
        confirmPasswordEdit = (EditText) getView().findViewById(R.id.confirm_Password_account_Id);
        confirmPasswordEdit.addTextChangedListener(new PasswordTextWatcher(confirmPasswordEdit));
        newPasswordEdit = (EditText) getView().findViewById(R.id.new_password_account_Id);
        newPasswordEdit.addTextChangedListener(new PasswordTextWatcher(newPasswordEdit));
        newPasswordLayout = (FloatLabelLayout) getView().findViewById(R.id.new_password_account_edit_Lyt);
        oldPasswordLayout = (FloatLabelLayout) getView().findViewById(R.id.old_password_account_edit_lyt_id);
        confirmPasswordLayout = (FloatLabelLayout) getView().findViewById(R.id.conf_password_account_IdLyt);
    }

    @Override
    public void onResume() {
        SMApp.setSessionToken(AccountEditFragment.class.getName());
        super.onResume();
    }


    /**
     * Checks the untrimmed new password with isStrongPassword. On failure it sets the error on the
     * floating-label layout and moves focus there, so running it from the watcher can pull focus
     * on each edit of this field.
     */
    private boolean validateNewPassword() {
        String password = newPasswordEdit.getText().toString();
        if (!MeasurementUtil.isStrongPassword(password)) {
            newPasswordLayout.setError(getString(R.string.err_msg_password));
            newPasswordLayout.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Applies the same strength rule to the old password as to the new one, so an old password
     * that fails isStrongPassword cannot be submitted.
     */
    private boolean validateOldPassword() {
        String oldpassword = oldPasswordEdit.getText().toString();
        if (!MeasurementUtil.isStrongPassword(oldpassword)) {
            oldPasswordLayout.setError(getString(R.string.err_msg_password));
            oldPasswordLayout.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Equality is tested first on trimmed text, so "abc " and "abc" match; only then is the
     * untrimmed confirm text tested for strength. A mismatch sets an error without moving focus,
     * unlike the strength failure.
     */
    private boolean validateConfirmPassword() {
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (!newPassword.equals(confirmPassword)) {
            confirmPasswordLayout.setError(getString(R.string.validate_conf_password));
            return false;
        }else if (!MeasurementUtil.isStrongPassword(confirmPasswordEdit.getText().toString())) {
            confirmPasswordLayout.setError(getString(R.string.err_msg_password));
            confirmPasswordLayout.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_edit_account_id:
                // Cancel only pops the back stack and sends nothing.
                getFragmentManager().popBackStack();
                break;
            case R.id.save_edit_account_btn_Id:
                // Save re-runs the checks in order (new, then old, then confirm) and stops at the
                // first failure, so only that field shows a fresh error. No progress indicator or
                // request starts until all three pass.
                oldPasswordValid = validateNewPassword();
                if(!oldPasswordValid){
                    return;
                }
                newPasswordValid = validateOldPassword();
                if(!newPasswordValid){
                    return;
                }
                confirmPasswordValid = validateConfirmPassword();
                if(!confirmPasswordValid){
                    return;
                }
                // The host activity is cast to BaseActivity, and the cast throws if it is anything
                // else.
                final BaseActivity activity = (BaseActivity) getActivity();
                activity.showProgress();
                final UserModel requestModel = new UserModel();
                // The user id goes as userId, the signed-in e-mail as userName.
                UserSession prefs = new UserSession(SMApp.getAppContext());
                requestModel.oldPassword = oldPasswordEdit.getText().toString();
                requestModel.password = newPasswordEdit.getText().toString();
                requestModel.userId = prefs.getUserId();
                requestModel.userName = prefs.getUserEmail();
                activity.showProgress();
                // Both callbacks close the progress indicator, which was already shown before this
                // listener can run.
                final ServiceResponseListener<Void> listener = new ServiceResponseListener<Void>() {

                    @Override
                    public void onSuccess(Void response) {
                        activity.dismissProgress();
                        // The success dialog appears only while the app is in the foreground;
                        // otherwise the fragment simply stays on screen. Either dialog button pops
                        // the back stack.
                        if(!AnalyticsInitializer.getInstance().isInBackground()){
                            DualButtonDialogFragment.newInstance(getString(R.string.error_info_label), getString(R.string.password_change_success_confirmation), new DialogButtonListener() {
                                @Override
                                public void onPositive() {
                                    getFragmentManager().popBackStack();
                                }

                                @Override
                                public void onNegative() {
                                    getFragmentManager().popBackStack();
                                }
                            }, getString(R.string.ok_dialog_button)).show(getFragmentManager(), "dialog");
                        }
                    }

                    @Override
                    public void onFailure(ServiceError e) {
                        // Every branch of this test needs a non-null status code, so a
                        // NotAuthorizedException cause with no status code goes to the superclass
                        // handler. Code 412 or 401 instead marks the new-password field with the
                        // password error.
                        if (e.getStatusCode() != null &&
                                (e.getStatusCode() == 412 || e.getStatusCode() == 401 ||
                                (e.getDiagnosticCause() != null && e.getDiagnosticCause() instanceof NotAuthorizedException))) {
                            newPasswordLayout.setErrorWithUnderline(getString(R.string.err_msg_password));
                        } else {
                            // Other failures are passed to the enclosing base fragment's
                            // onFailure.
                            AccountEditFragment.super.onFailure(e);
                        }
                        activity.dismissProgress();
                    }
                };
                // The session's domestic flag chooses the call. Null reports a failure through the
                // same listener with no network call, true sends the domestic request, and false
                // sends the international one.
                final Boolean locale = prefs.isDomestic();
                if(locale == null){
                    listener.onFailure(new ServiceError(null, Types.NetworkResponseType.FAILURE, "Changing password for user, but locale is not set!?", new RuntimeException()));
                } else if (locale) {
                    SMApp.getRequests().submitPwdChangeRequest(requestModel, listener);              //Domestic
                } else{
                    SMApp.getRequests().submitPwdChangeRequestInternational(requestModel, listener); //Other
                }
        }
    }

    /**
     * Each watcher belongs to one field, and the watched view's id selects which check runs; for
     * any other view id it only recomputes the button state.
     */
    final class PasswordTextWatcher implements TextWatcher {
        private View watchedView;

        private PasswordTextWatcher(final View watchedView) {
            this.watchedView = watchedView;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            switch (watchedView.getId()) {
                case R.id.old_password_account_edit_id:
                    oldPasswordValid = validateOldPassword();
                    break;
                case R.id.new_password_account_Id:
                    newPasswordValid = validateNewPassword();
                    break;
                case R.id.confirm_Password_account_Id:
                    confirmPasswordValid = validateConfirmPassword();
                    break;
            }

            // The button state compares untrimmed text. If only one field has a trailing space,
            // save stays disabled even though the confirm check, which trims, passes.
            String newPassword = newPasswordLayout.getEditText().getText().toString();
            String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();

            if (oldPasswordValid && newPasswordValid && confirmPasswordValid && newPassword.equals(confirmPassword)) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }

        }
    }
}
