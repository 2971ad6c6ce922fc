/*
 * Shows a sign-up form and hands its five text fields to LoginHelper.register, which reports back
 * through a listener. onCreate sets the layout, builds the toolbar, then binds the fields and the
 * optional library spinner. Both the keyboard's send action on the last field and the toolbar's
 * sign-up item lead to submitSignUp. The listener shows a progress dialog, maps numeric error
 * codes from register onto the matching EditText, and logs analytics events for failure and
 * success. The fields must be bound by initViews before submitSignUp runs, because it reads every
 * one of them.
 */
package com.bramelia.android.login.Activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import session.UserSession;
import app.login.LoginHelper;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.DialogHelper;

public class NewUserActivity extends AppCompatActivity {

    /**
     * The five form fields are bound in initViews and stay null until then; submitSignUp reads
     * them all.
     */
    protected EditText fullNameField;
    protected EditText usernameField;
    protected EditText emailField;
    protected EditText passwordField;
    protected EditText confirmPasswordField;
    private Spinner librarySpinner;
    /**
     * Holds the text of the spinner's current item, so picking position 0 stores the prompt string
     * rather than a library name.
     */
    private String selectedLibrary;
    /**
     * Set in onCreate; the sign-up listener logs both failure and success events through it.
     */
    FirebaseAnalytics analytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before setupToolbar and initViews, since both look up views
        // by id.
        setContentView(Layouts.activityNewUser);

        // This sets the app-wide default to light mode, not just this screen's.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        analytics = FirebaseAnalytics.getInstance(this);

        setupToolbar();

        // Runs after setContentView so every findViewById inside it finds a view.
        initViews();
    }

    protected void initViews() {
        fullNameField = findViewById(ViewIds.fullName);
        usernameField = findViewById(ViewIds.username);
        emailField = findViewById(ViewIds.email);

        passwordField = findViewById(ViewIds.password);
        confirmPasswordField = findViewById(ViewIds.confirmPassword);
        // Relabels the keyboard's action button with the sign-up text and gives it the
        // IME_ACTION_SEND id that the listener below checks for.
        confirmPasswordField.setImeActionLabel(getString(Strings.signUp), EditorInfo.IME_ACTION_SEND);
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any other action id returns false, so the editor's default handling still runs
                // for it.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitSignUp();
                    return true;
                }
                return false;
            }
        });

        setupLibrarySpinner();
    }

    protected void setupLibrarySpinner() {
        librarySpinner = findViewById(ViewIds.librarySpinner);
        // The first entry is a prompt rather than a library, which is why the dropdown greys it
        // out.
        String[] elibs = new String[]{"Choose ELibrary(Optional)", "Perpustakaan Negara Malaysia"};
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList the adapter can
        // change.
        List<String> elibList = new ArrayList<>(Arrays.asList(elibs));



        // The subclass only recolours dropdown rows; the closed spinner uses the normal item view.
        ArrayAdapter<String> elibAdapter = new ArrayAdapter<String>(this, Layouts.spinnerItem,elibList){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent){
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Both branches set a colour because rows are recycled through convertView, so a
                // row reused from position 0 would otherwise keep its grey text.
                if(position == 0){
                    // Set the disable item text color
                    tv.setTextColor(Color.LTGRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        elibAdapter.setDropDownViewResource(Layouts.spinnerItem);
        librarySpinner.setAdapter(elibAdapter);

        librarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires for every selection, the prompt at position 0 included.
                selectedLibrary = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the toolbar: activity title, a back arrow that calls onBackPressed, and the sign-up
     * menu whose item submits the form.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getTitle());

        toolbar.setNavigationIcon(Drawables.backArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.inflateMenu(MenuRes.newUser);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true only for the sign-up item, which consumes the click; other items
                // fall through with false.
                if (item.getItemId() == ViewIds.actionSignUp) {
                    submitSignUp();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears every earlier error first, so only the errors from this attempt show. The raw text is
     * sent untrimmed, and field checks come back through showError.
     */
    protected void submitSignUp() {
        fullNameField.setError(null);
        usernameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);
        confirmPasswordField.setError(null);

        String fullname = fullNameField.getText().toString();
        String username = usernameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        // Argument order is register's: password, confirmation, email, name, contact number (the
        // form's username field).
        LoginHelper.register(NewUserActivity.this, new LoginHelper.LoginListener() {
            // One dialog per sign-up attempt, created in showProgress; hideProgress relies on
            // showProgress having run first.
            private Dialog progressDialog;

            @Override
            public void showProgress() {
                progressDialog = DialogHelper.createProgressDialog(NewUserActivity.this,
                    NewUserActivity.this.getString(Strings.signingUp));
                progressDialog.show();
            }

            @Override
            public void hideProgress() {
                // A screen rotated meanwhile is destroyed, and so are its dialogs' windows.
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void showError(int field, String msg) {
                // Assigned in each field branch; the fallback branch returns before this is read.
                EditText editText;

                // Field error codes (LoginHelper.register): 2 password, 4 email, 5 name, 6 the
                // username field (sent as contact_no), 7 password confirmation
                if (field == 5) {
                    fullNameField.setError(msg);
                    editText = fullNameField;
                } else if (field == 2) {
                    passwordField.setError(msg);
                    editText = passwordField;
                } else if (field == 4) {
                    emailField.setError(msg);
                    editText = emailField;
                } else if (field == 6) {
                    usernameField.setError(msg);
                    editText = usernameField;
                } else if (field == 7) {
                    confirmPasswordField.setError(msg);
                    editText = confirmPasswordField;
                } else {
                    // Failed
                    Bundle params = new Bundle();
                    // Any code other than 2, 4, 5, 6 or 7 lands here. It is logged as failed_sign_up
                    // and shown in a dialog, and no field gets focus.
                    params.putString("msg", msg);
                    // Logged before the isDestroyed check, so the failure is recorded even when no
                    // dialog can be shown.
                    analytics.logEvent("failed_sign_up", params);

                    if (isDestroyed()) {
                        return;
                    }
                    DialogHelper.showMessage(NewUserActivity.this,
                        NewUserActivity.this.getString(Strings.signUpFailed), msg);
                    return;
                }
                // Moving focus brings the field that holds the error into view.
                editText.requestFocus();
            }

            @Override
            public void onLoginSuccess(UserSession session, String msg) {
                Bundle params = new Bundle();
                // The method is always reported as "username", whatever was entered.
                params.putString("method", "username");
                // As on failure, the event is logged before the destroyed check.
                analytics.logEvent("sign_up", params);
                // Success
                if (isDestroyed()) {
                    return;
                }
                // Shows register's message under the success title; nothing is shown if the screen
                // is already gone.
                DialogHelper.showMessageAndFinish(NewUserActivity.this,
                    NewUserActivity.this.getString(Strings.signUpSuccess), msg);
            }
        }, password, confirmPassword, email, fullname, username);
    }
}
