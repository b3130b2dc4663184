/*
 * Shows the user's profile header: a login button when no credentials exist, or the name and
 * avatar loaded by ProfileAvatarTask when they do. Tapping the header asks for logout
 * confirmation; a confirmed logout disables the header, shows progress, then opens the splash
 * screen. A login result of 54 reloads the profile.
 */
package com.velbevik.view.fragment.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.account.AccountCallback;
import com.velbevik.view.component.CircleImageView;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.velbevik.view.fragment.login.LoginFragment;

public class UserProfileFragment extends BaseMtripFragment
        implements LoginFragment.OnLoginListener {

    /**
     * Package-visible so ProfileAvatarTask can fill them; nulled in onDestroy.
     */
    CircleImageView avatarView;
    TextView nameText;
    private View rootView, loginButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginButton = view.findViewById(R.id.loginBtn);

        // Hidden until loadProfile learns the credential state, so it does not appear before that
        // is known.
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(new UserProfileLoginClickListener(this));
        nameText = view.findViewById(R.id.nameTV);
        avatarView = view.findViewById(R.id.iconContactTV);
        avatarView.setPaddingHack(1.0F);
        rootView = view;
        rootView.setOnClickListener(new UserProfileClickListener(this));
        loadProfile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        avatarView = null;
        nameText = null;
        rootView = null;
        loginButton = null;
    }

    /**
     * Checks credentials in a background task; on the result, if still active, it shows the login
     * button and hides the name, or hides the button, shows the name and starts ProfileAvatarTask.
     * A null result counts as logged out.
     */
    private void loadProfile() {
        TaskRunner.execute(new BackgroundTask<Boolean>() {
            @Override
            public final Boolean doInBackground() throws Exception {
                return AppSettings.hasCredentials(getContext());
            }

            @Override
            public final void onPostExecute(final Boolean isLogin) {
                if (isInactive()) return;
                if (isLogin != null && isLogin) {
                    if (loginButton != null) {
                        loginButton.setVisibility(View.GONE);
                    }
                    nameText.setVisibility(View.VISIBLE);
                    TaskRunner.execute(new ProfileAvatarTask(UserProfileFragment.this));
                } else {
                    if (loginButton != null) {
                        loginButton.setVisibility(View.VISIBLE);
                    }
                    // INVISIBLE rather than GONE keeps the name's space in the layout.
                    nameText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public final void onDialogPositiveClick(int dialogActionId, String tag, Object userData) {
        if (dialogActionId == R.string.Log_out_from_account) {
            AppSettings.logoutWithCallback(new AccountCallback() {
                @Override
                public final void onLogoutStarted() {
                    // Disabling the header blocks another logout confirmation while logout runs;
                    // progress id 145 matches the hideProgress call below.
                    rootView.setEnabled(false);
                    showProgress(145);
                }

                @Override
                public final void onLogoutFinished() {
                    // If the fragment became inactive during logout, progress is not hidden and no
                    // navigation happens.
                    if (isInactive()) {
                        return;
                    }
                    hideProgress(145);
                    NavigationHelper.openSplashScreen((Activity) getActivity());
                    if (avatarView != null) {
                        avatarView.setImageBitmap(null);
                    }
                }
            }, getActivity());
        } else {
            // Other action ids go to the base fragment's handling.
            super.onDialogPositiveClick(dialogActionId, tag, userData);
        }
    }

    @Override
    public final void onLoginResult(int requestCode, int resultCode) {
        // 54 is the request and result code UserProfileLoginClickListener and
        // UserProfileStatsShareListener pass to LoginDialogFragment; any other result is ignored.
        if (resultCode == 54) {
            loadProfile();
        }
    }
}
