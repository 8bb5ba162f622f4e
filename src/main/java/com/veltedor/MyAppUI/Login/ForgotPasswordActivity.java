package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.R;

/**
 * Asks for an email address and calls the forgot password API. The screen closes itself only after
 * a successful request and the user's OK.
 */
public class ForgotPasswordActivity extends AppCompatActivityExtension {

    private EditText emailEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the layout is set, so the screen never lays out in another
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Get a reference to the controls on the screen
        emailEditText = (EditText) findViewById(R.id.editTextEmail);
        sendButton = (Button) findViewById(R.id.sendButton);

        // This must come after the findViewById calls, because applyTheme uses those fields.
        applyTheme();
    }

    /**
     * Apply the current theme's color scheme to the view
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Apply colors to all of the controls
        emailEditText.setTextColor(theme.darkTextColor);
        sendButton.setBackgroundColor(theme.accentColor);

        // Set the bar colors
        setBarColorsForTheme(theme);
    }

    /**
     * Handle the click of the send button.  Calls the forgot password API and alerts the user of
     * success or failure
     * @param view View of the clicked control
     */
    public void onClickSend(View view) {
        // One builder is made up front and used by both the validation alert and the API result
        // alerts. It is final so the anonymous callback can capture it.
        final AlertDialog.Builder alert = new AlertDialog.Builder(ForgotPasswordActivity.this);

        // The email read here is the one sent and shown in the success message, so later edits to
        // the field do not change them.
        String email = emailEditText.getText().toString();

        // Validate the email format
        if (!ApiUtilities.isValidEmail(email)) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(AppContext.getResourceString(R.string.invalid_email), email))
                    .show();
            return;
        }

        // This indeterminate dialog is dismissed at the start of the callback, on both the error
        // and the success path.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Please Wait", "Loading...", true);
        LoginManager.forgotPassword(email, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo error) {
                progressDialog.dismiss();

                if (error != null) {
                    // If there's an error, show it to the user
                    alert.setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(error.errorMessage)
                            .show();
                } else {
                    // If the call was successful, then close out of this screen when the user presses OK
                    alert.setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishing this screen returns the user to the activity that
                                    // opened it.
                                    ForgotPasswordActivity.this.finish();
                                }
                            })
                            .setMessage(String.format(AppContext.getResourceString(R.string.forgot_password_success), email))
                            .show();
                }
            }
        });
    }
}
