package com.velbevik.view.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.api.UserAccountApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import java.net.HttpURLConnection;

/**
 * Log in from inside a screen (e-mail and password). A good login closes the dialog and tells
 * the LoginFragment.OnLoginListener that opened it (parent fragment, else activity) the codes it
 * was given.
 */
public class LoginDialogFragment extends BaseDialogFragment {

    public static void show(int requestCode, int resultCode, FragmentManager fm) {
        if (fm == null) return;
        LoginDialogFragment f = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putInt("request", requestCode);
        args.putInt("result", resultCode);
        f.setArguments(args);
        fm.beginTransaction().add(f, LoginDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.travel_login_activity, container, false);
        view.findViewById(R.id.registerBtn).setVisibility(View.GONE);
        view.findViewById(R.id.resendConfirmationBtn).setVisibility(View.GONE);
        view.findViewById(R.id.resetPasswordBtn).setVisibility(View.GONE);
        final EditText emailET = view.findViewById(R.id.emailET);
        final EditText passwordET = view.findViewById(R.id.passwordET);
        final TextView messageTV = view.findViewById(R.id.messageTV);
        view.findViewById(R.id.loginBtn).setOnClickListener(v -> {
            final String email = emailET.getText().toString().trim();
            final String password = passwordET.getText().toString();
            final Context context = requireContext().getApplicationContext();
            TaskRunner.execute(new BackgroundTask<Integer>() {
                @Override
                public Integer doInBackground() {
                    return UserAccountApi.loginWithEmailPassword(email, password, DatabaseHelper.getInstance(context), context);
                }

                @Override
                public void onPostExecute(Integer status) {
                    if (isClosing()) return;
                    if (status == HttpURLConnection.HTTP_OK) loggedIn();
                    else messageTV.setText(R.string.Wrong_email_or_password);
                }
            });
        });
        return view;
    }

    private void loggedIn() {
        Bundle a = requireArguments();
        LoginFragment.OnLoginListener l = getParentFragment() instanceof LoginFragment.OnLoginListener
                ? (LoginFragment.OnLoginListener) getParentFragment()
                : getActivity() instanceof LoginFragment.OnLoginListener ? (LoginFragment.OnLoginListener) getActivity() : null;
        dismissAllowingStateLoss();
        if (l != null) l.onLoginResult(a.getInt("request"), a.getInt("result"));
    }
}
