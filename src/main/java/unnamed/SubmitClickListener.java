/*
 * Forwards a submit-button click to SignInDialogFragment.signIn; in reset mode the dialog replaces
 * it with a listener that calls resetPassword.
 */
package unnamed;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

    private final SignInDialogFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.signIn();
    }

    SubmitClickListener(SignInDialogFragment fragment) {
        this.fragment = fragment;
    }
}
