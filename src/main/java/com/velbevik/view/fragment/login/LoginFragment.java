package com.velbevik.view.fragment.login;

/**
 * Login form shown by LoginDialogFragment. Screens that open the login implement its
 * OnLoginListener to hear the result under the codes they passed.
 */
public final class LoginFragment {

    private LoginFragment() {
    }

    public interface OnLoginListener {
        void onLoginResult(int requestCode, int resultCode);
    }
}
