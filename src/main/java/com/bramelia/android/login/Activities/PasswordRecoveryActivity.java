/*
 * Lets a user request a password reset by submitting the text of one input field. The submit
 * button passes that text to sendResetRequest, which URL-encodes it as a single "login" parameter,
 * shows a progress dialog and posts it on the shared thread pool through HttpPostTask. The
 * callback dismisses the progress dialog and then picks one of three outcomes: a generic failure
 * message when there is no result, a plain dialog when the body contains "errors", or otherwise a
 * dialog that finishes the activity once dismissed. progressDialog is shared with onDestroy, which
 * dismisses it if it is still up.
 */
package com.bramelia.android.login.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.AppTheme;
import app.resources.BoolRes;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.DialogHelper;
import app.util.HttpPostTask;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PasswordRecoveryActivity extends AppCompatActivity {


    private EditText emailInput;
    private Button submitButton;
    private TextView messageText;
    private ProgressDialog progressDialog;

    private void sendResetRequest(String email, Context context) {
        Uri.Builder builder = new Uri.Builder()
            .appendQueryParameter("login", email);
        String encodedQuery = builder.build().getEncodedQuery();

        // Assigned before the task starts, so onResult and onDestroy both reach this dialog; each
        // submit replaces the previous one.
        progressDialog =
            DialogHelper.createProgressDialog(context, context.getString(Strings.sendingRequest));
        HttpPostTask.Callback callback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String result, String error) {
                // Dismissed before the destroyed check, so the progress dialog is closed on every
                // result.
                progressDialog.dismiss(); //dismiss progress dialog.
                Log.d("PasswordRecoveryActivit", "result : " + encodedQuery);
                // The screen may have been left or rotated meanwhile; a gone screen shows nothing.
                if (isDestroyed()) {
                    return;
                }

                // Only result is checked here; a null result shows the generic request-failed
                // dialog.
                if (result == null) {
                    DialogHelper.showMessage(context,
                        context.getString(Strings.requestFailedTitle),
                        context.getString(Strings.requestFailedMessage));
                } else {

                    AlertDialog.Builder builder = null;

                    // A plain substring test on the raw body, so any response containing the text
                    // "errors" anywhere takes this branch.
                    if (result.contains("errors")) {
                        String status = "";
                        String message = "";
                        // If parsing fails or a key is missing, the fields keep what was read
                        // before the throw; for example, a body with status but no message gives a
                        // titled dialog with an empty message.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The OK button only closes this dialog, so the screen stays open for
                        // another try.
                        builder = new MaterialAlertDialogBuilder(context, AppTheme.dialogTheme)
                            .setTitle(status)
                            .setMessage(message)
                            .setPositiveButton(context.getString(Strings.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else {
                        String status = "";
                        String message = "";

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            status = jsonObject.getString("status");
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // On this branch the screen closes whenever the dialog goes away, by
                        // button or otherwise.
                        builder = DialogHelper.createDialogBuilderWithButton(context, status, message);

                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }

                    builder.show();
                } //end else
            }
        };

        progressDialog.show(); //show progress dialog.

        // THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of queueing on
        // AsyncTask's serial executor.
        new HttpPostTask(encodedQuery, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "https://api.bookstore.example/index.php/auth/api_forgot_password");
    }


    private void initViews() {

        emailInput = findViewById(ViewIds.recoveryEmail);
        submitButton = findViewById(ViewIds.recoverySubmit);
        messageText = findViewById(ViewIds.recoveryMessage);
        // Either flag switches the hint and prompt to email wording; otherwise the layout's own
        // text stays.
        if (getResources().getBoolean(BoolRes.useEmailLogin) ||
            getResources().getBoolean(BoolRes.useEmailLoginAlt)) {

            emailInput.setHint("Email");
            messageText.setText("Please enter your email below:");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw, untrimmed text is sent, and an empty field is sent as well.
                String email = emailInput.getText().toString();
                sendResetRequest(email, PasswordRecoveryActivity.this);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getTitle());

        toolbar.setNavigationIcon(Drawables.backArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activityPasswordRecovery);

        // Sets light mode as the default for the whole app, not just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //region init
        setupToolbar();  //setup toolbar
        initViews();
        //endregion
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until a request has been sent; dismissing here stops a showing dialog outliving the
        // destroyed screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
