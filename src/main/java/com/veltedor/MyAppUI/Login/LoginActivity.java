package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.R;

/**
 * Activity for processing the user log in page.  This prompts the user for their username and
 * password, then goes through the sequence or checking the organization that should be logged on
 * to.
 */
public class LoginActivity extends AppCompatActivityExtension {

    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox rememberMeCheckbox;
    private Button loginButton;
    private Button forgotPasswordButton;
    private Button signUpButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the layout is set.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Get references to the controls on the screen
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        rememberMeCheckbox = (CheckBox) findViewById(R.id.rememberMeCheckbox);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordButton = (Button) findViewById(R.id.buttonForgotPassword);
        signUpButton = (Button) findViewById(R.id.signUpButton);

        // Set the "Remember Me" checkbox
        rememberMeCheckbox.setChecked(true);
        // Remember Me starts checked every time this screen opens, and the cached value is reset
        // to match. The listener is attached after setChecked, so the initial check does not fire
        // it.
        LocalCacheManager.setRememberMe(true);
        rememberMeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cache value that the Remember Me checkbox was changed to.
                LocalCacheManager.setRememberMe(isChecked);
            }
        });

        // Pre-fill the remember me email
        emailEditText.setText(LocalCacheManager.getEmail());

        // Automatically proceed to log in
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_GO comes from the soft keyboard. IME_NULL with ACTION_DOWN is the
                // hardware Enter key, and only the down event counts, so one press submits once.
                // actionId is tested first, so the event is only read in the IME_NULL case.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onClickLogin(loginButton);
                    return true;
                }

                // Other editor actions fall through to default handling.
                return false;
            }
        });

        applyTheme();
    }

    /**
     * Apply the current theme to all of the controls on the screen
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Apply colors to all of the controls
        emailEditText.setTextColor(theme.darkTextColor);
        passwordEditText.setTextColor(theme.darkTextColor);
        rememberMeCheckbox.setTextColor(theme.darkTextColor);
        rememberMeCheckbox.setHighlightColor(theme.accentColor);
        loginButton.setBackgroundColor(theme.accentColor);
        forgotPasswordButton.setTextColor(theme.accentColor);
        signUpButton.setTextColor(theme.accentColor);

        // Set the bar colors
        setBarColorsForTheme(theme);
    }

    /**
     * Handler for when the user presses the Log In button
     * This performances some basic data validation, then progresses to loging in the user
     * @param view
     */
    public void onClickLogin(View view) {
        // One builder serves the validation alert. The error path builds its own later.
        final AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

        // Email Validation
        if (!ApiUtilities.isValidEmail(emailEditText.getText().toString())) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(AppContext.getResourceString(R.string.invalid_email), emailEditText.getText().toString()))
                    .show();
            return;
        }

        // Try to login
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Please Wait", "Logging in...", true);
        // Organization id 0 is used for the first login; a specific organization is chosen
        // afterwards by LoginUtilities.
        LoginManager.login(emailEditText.getText().toString(), passwordEditText.getText().toString(), 0, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, final ApiServiceErrorInfo error) {
                progressDialog.dismiss();
                // The dialog is closed before any alert below is shown.
                progressDialog.hide();

                // Check for errors in getting access token
                if (error != null) {

                    // Check for an updated version
                    LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
                        @Override
                        public void result(final CheckVersionModel checkVersionModel, ApiServiceErrorInfo apiServiceErrorInfo) {
                            // force update
                            if (checkVersionModel != null && checkVersionModel.isUpdateRequired) {
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setTitle(AppContext.appName)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A required update ends the process when the user
                                                // taps OK.
                                                System.exit(0);
                                            }
                                        })
                                        .setMessage(checkVersionModel.message)
                                        .show();
                            } else {

                                // Show the login error
                                final AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                alert.setTitle(AppContext.appName);
                                alert.setMessage(error.errorMessage);

                                // Setup the button; unregistered users are sent to sign up
                                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Only this error code leads to sign up, with the typed
                                        // email passed as the "Email" extra. Any other error
                                        // simply closes the alert.
                                        if (error.errorCode.equals("invalid_not_registered")) {
                                            Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                            intent.putExtra("Email", emailEditText.getText().toString());
                                            startActivity(intent);
                                        }
                                    }
                                });

                                // Show the alert dialog
                                alert.show();
                            }
                        }
                    });

                    // The code below runs only when the login returned no error.
                    return;
                }

                ///////
                // Log In Successful, Handle Organization and Welcome Screen
                ///////
                if (member == null)
                    return;

                // Ensure the member has a current organizationID before moving into the main activity
                LoginUtilities.checkOrganizationAndContinueLogin(member, LoginActivity.this, LoginActivity.this, null);
            }
        });
    }

    /**
     * Link to forgot password page button handler
     * @param view
     */
    public void onClickForgetPassword(View view) {
        this.startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * Sign Up button handler.  Routes to the Sign Up activity
     * @param view View of the clicked control
     */
    public void onClickSignUp(View view) {
        this.startActivity(new Intent(this, SignUpActivity.class));
    }
}
