/*
 * Callbacks a sign-up page sends to its host: step changes, each field's new value with its
 * validity flag, accept, opening the terms or privacy page, completion and back.
 */
package unnamed;

public interface SignupListener {
    void navigateToStep(int step);

    void onAccountChanged(String firstname, String email, boolean isValid, boolean isOfLegalAge);

    void onNameChanged(String name, boolean isNameValid);

    void onEmailChanged(String email, boolean isEmailValid);

    void onPasswordChanged(String password, boolean isPasswordValid);

    void onZipChanged(String zip, boolean isZipValid);

    void onAccept();

    void onOpenTerms();

    void onOpenPrivacy();

    void onComplete();

    void onBack();
}
