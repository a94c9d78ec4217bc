/*
 * Finishes a successful sign-in on the UI thread: hides progress, reports the e-mail field's text
 * to the dialog's LoginCallback, then closes the dialog.
 */
package unnamed;

final class LoginSuccessRunnable implements Runnable {

    final LoginResponseListener listener;

    LoginSuccessRunnable(LoginResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.dismissProgress();
        listener.fragment.callback.onLoginSucceeded(listener.fragment.emailInput.getText().toString());
        listener.fragment.dismiss();
    }
}
