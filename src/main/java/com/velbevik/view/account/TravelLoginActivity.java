package com.velbevik.view.account;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.api.UserAccountApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.generated.BranchIntentParser;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.BaseMtripActivity;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * The login screen: e-mail and password, with log in, register, resend the confirmation e-mail
 * and reset the password. A good login goes on to loading the voyage.
 */
public class TravelLoginActivity extends BaseMtripActivity {

    private EditText emailET;
    private EditText passwordET;
    private TextView messageTV;
    private JSONObject branchData;

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.travel_login_activity);
        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        messageTV = findViewById(R.id.messageTV);
        findViewById(R.id.loginBtn).setOnClickListener(v -> run(0));
        findViewById(R.id.registerBtn).setOnClickListener(v -> run(1));
        findViewById(R.id.resendConfirmationBtn).setOnClickListener(v -> run(2));
        findViewById(R.id.resetPasswordBtn).setOnClickListener(v -> run(3));
        // A link that carries the user's id and token (Branch data) logs that user in at once.
        branchData = BranchIntentParser.parseBranchIntent(getIntent());
        if (BranchIntentParser.hasUserCredentials(branchData)) run(4);
    }

    /** Runs action 0 log in, 1 register, 2 resend confirmation, 3 reset password, 4 log in with the link's token. */
    private void run(final int action) {
        if (!checkInternetConnection(R.string.You_are_not_connected_to_the_Internet)) return;
        final String email = emailET.getText().toString().trim();
        final String password = passwordET.getText().toString();
        final Context context = getApplicationContext();
        messageTV.setText("");
        TaskRunner.execute(new BackgroundTask<Object>() {
            @Override
            public void onPreExecute() {
                showProgress(145);
            }

            @Override
            public Object doInBackground() {
                switch (action) {
                    case 0:
                        String mode = loginMode(UserAccountApi.getUserLoginMode(email, context));
                        if (mode != null && !"email_password".equals(mode)) return mode;
                        return UserAccountApi.loginWithEmailPassword(email, password, DatabaseHelper.getInstance(context), context);
                    case 1:
                        return UserAccountApi.registerUser(0, email, email, password, context);
                    case 2:
                        return UserAccountApi.resendConfirmation(email, context);
                    case 4:
                        return UserAccountApi.loginUser("", "", "", "", "", "", "", branchData.optString("user_token"), "branch_link",
                                null, null, "", -1, DatabaseHelper.getInstance(context), context);
                    default:
                        return UserAccountApi.sendResetPassword(email, context);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                hideProgress(145);
                if (isFinishing()) return;
                if (result instanceof String) {
                    messageTV.setText(getString(R.string.This_account_signs_in_with__STRING_, result));
                    return;
                }
                int status = (Integer) result;
                switch (action) {
                    case 0:
                        // UserAccountApi reports a refused login as 201.
                        if (status == HttpURLConnection.HTTP_OK) NavigationHelper.openLoadVoyage(false, TravelLoginActivity.this);
                        else messageTV.setText(R.string.Wrong_email_or_password);
                        break;
                    case 4:
                        // the link's voyage is then opened as at the start
                        if (status == HttpURLConnection.HTTP_OK) NavigationHelper.loginAndOpenVoyage(false, branchData, TravelLoginActivity.this);
                        else messageTV.setText(R.string.Wrong_email_or_password);
                        break;
                    case 1:
                        messageTV.setText(status >= 200 && status < 300
                                ? R.string.Your_account_has_been_created__please_confirm_it_from_the_email_sent
                                : R.string.An_error_occurred_during__registration);
                        break;
                    default:
                        messageTV.setText(status == HttpURLConnection.HTTP_OK ? R.string.An_email_has_been_sent : R.string.An_error_has_occured__please_try_later);
                }
            }

            @Override
            public void onError() {
                hideProgress(145);
                messageTV.setText(R.string.An_error_has_occured__please_try_later);
            }
        });
    }

    /** The login mode the server names for the e-mail ("login_mode"), or null if it names none. */
    static String loginMode(ApiResponse<String> response) {
        if (response == null || !response.isSuccessful() || response.body == null) return null;
        try {
            String mode = new JSONObject(response.body).optString("login_mode");
            return mode.isEmpty() ? null : mode;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return null;
        }
    }
}
