/*
 * Sign-up screen that checks the entered details, sends a registration request and then sends the
 * user back to login. onCreate binds the views, fills the email from an "Email" extra, applies the
 * current theme and asks OrganizationService whether authorization codes are allowed. The answer
 * shows or hides the member section. That visibility later decides which fields onClickSignUp
 * checks and whether it calls LoginManager.registerAndAddUser or registerUser; both calls finish
 * in handleRegistrationResponse. The other click handlers open an email chooser or show bundled
 * HTML pages in a WebFragment.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.R;

public class SignUpActivity extends AppCompatActivityExtension {

    private EditText registrationCodeEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private LinearLayout authorizedMemberLayout;

    private Button requestGuestLoginButton;
    private Button buttonPrivacyPolicy;
    private TextView mustBeMemberTextView;
    private Button buttonTermsOfService;
    private Button signUpButton;
    private TextView requestGuestLoginTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate and before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        this.authorizedMemberLayout = (LinearLayout) findViewById(R.id.authorizedMemberLayout);
        // The section stays hidden until the authorization-code check calls back. Until then,
        // onClickSignUp treats the screen as email-and-password only.
        this.authorizedMemberLayout.setVisibility( View.GONE);
        this.registrationCodeEditText = (EditText) findViewById(R.id.registrationCodeEditText);
        this.firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        this.lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        this.phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        this.emailEditText = (EditText) findViewById(R.id.editTextEmail);
        this.passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        this.confirmPasswordEditText = (EditText) findViewById(R.id.editTextConfirmPassword);

        this.mustBeMemberTextView = (TextView) findViewById(R.id.mustBeMemberTextView);
        this.requestGuestLoginTextView = (TextView) findViewById(R.id.requestGuestLoginTextView);
        this.signUpButton = (Button)findViewById(R.id.buttonSignUp);
        this.requestGuestLoginButton = (Button)findViewById(R.id.requestGuestLoginButton);
        this.buttonPrivacyPolicy = (Button) findViewById(R.id.buttonPrivacyPolicy);
        this.buttonTermsOfService = (Button) findViewById(R.id.buttonTermsOfService);

        Bundle extras = getIntent().getExtras();
        // The key is case-sensitive. Missing extras, or a missing key, leave the email field
        // empty.
        if (extras != null && extras.getString("Email") != null) {
            this.emailEditText.setText(extras.getString("Email"));
        }

        String guestLoginString = AppContext.getResourceString(R.string.request_guest_login_email);
        // An empty request_guest_login_email resource shows the explanatory text and hides the
        // button; any non-empty value does the reverse. Exactly one of the two is visible after
        // these lines.
        this.requestGuestLoginTextView.setVisibility(guestLoginString.isEmpty() ? View.VISIBLE: View.GONE);
        this.requestGuestLoginButton.setVisibility(guestLoginString.isEmpty() ? View.GONE: View.VISIBLE);

        applyTheme();
        checkForAuthorizationCodeTenant();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.firstNameEditText.setTextColor(theme.darkTextColor);
        this.lastNameEditText.setTextColor(theme.darkTextColor);
        this.phoneNumberEditText.setTextColor(theme.darkTextColor);
        this.emailEditText.setTextColor(theme.darkTextColor);
        this.passwordEditText.setTextColor(theme.darkTextColor);
        this.confirmPasswordEditText.setTextColor(theme.darkTextColor);

        this.signUpButton.setBackgroundColor(theme.accentColor);
        this.requestGuestLoginButton.setTextColor(theme.accentColor);
        this.buttonPrivacyPolicy.setTextColor(theme.accentColor);
        this.buttonTermsOfService.setTextColor(theme.accentColor);

        setBarColorsForTheme(theme);
    }

    private void checkForAuthorizationCodeTenant() {
        OrganizationService.allowsAuthorizationCode(new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean response, ApiServiceErrorInfo error) {

                // When the answer is true, the member section is shown and focused, and the guest
                // text is hidden. The guest button keeps the visibility onCreate gave it; only its
                // label changes to the contact text.
                SignUpActivity.this.authorizedMemberLayout.setVisibility(response ? View.VISIBLE: View.GONE);
                if (response) {
                    SignUpActivity.this.registrationCodeEditText.requestFocus();
                    SignUpActivity.this.mustBeMemberTextView.setText(String.format(getString(R.string.membership_by_invitation_only), AppContext.appName));

                    SignUpActivity.this.requestGuestLoginTextView.setVisibility(View.GONE);
                    SignUpActivity.this.requestGuestLoginButton.setText(String.format(getString(R.string.contact_email), AppContext.appName));
                } else {

                    // Values of organization_type other than "camp" and "organization" leave
                    // mustBeMemberTextView with its layout text.
                    final String orgType = AppContext.getResourceString(R.string.organization_type);
                    if (orgType.equals("camp")) {
                        SignUpActivity.this.mustBeMemberTextView.setText(getString(R.string.must_be_member_camp));
                    } else if (orgType.equals("organization")) {
                        SignUpActivity.this.mustBeMemberTextView.setText(getString(R.string.must_be_member_org));
                    }
                }
            }
        });
    }

    /**
     * Checks run in this order: member fields (only while the section is visible), email format,
     * password match, then a non-empty password. The first failure shows an alert and returns
     * before any request. Because matching comes first, two empty password fields pass the match
     * and then fail the emptiness check.
     */
    public void onClickSignUp(View view) {

        // This one builder is reused by every alert in this method and is passed to
        // handleRegistrationResponse. Each use sets its title, button and message again.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        if (this.authorizedMemberLayout.getVisibility() == View.VISIBLE) {

            if (this.registrationCodeEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name)).setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_registration_code).show();
                return;
            }

            // Names are required only in member mode. The phone number is never checked and is
            // sent exactly as typed, even when empty.
            if (firstNameEditText.getText().toString().isEmpty() || lastNameEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name)).setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_first_and_last_name).show();
                return;
            }
        }

        final String email = this.emailEditText.getText().toString();


        // Validity is decided by ApiUtilities.isValidEmail. The alert message formats the field
        // text read again from the view.
        if (!ApiUtilities.isValidEmail(email)) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(getString(R.string.invalid_email), this.emailEditText.getText().toString()))
                    .show();

            return;
        }

        if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(R.string.passwords_do_not_match)
                    .show();
            return;
        }

        if (this.passwordEditText.getText().toString().isEmpty()) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(R.string.invalid_password)
                    .show();
            return;
        }

        // The indeterminate dialog stays up until handleRegistrationResponse dismisses it, which
        // happens on both success and error.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), true);

        // This reads the same visibility the checks above used, so the fields that were validated
        // match the request that is sent.
        if (this.authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            LoginManager.registerAndAddUser(email, firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), phoneNumberEditText.getText().toString(), passwordEditText.getText().toString(), this.registrationCodeEditText.getText().toString(), new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                    handleRegistrationResponse(alert, progressDialog, email, error);
                }
            });
        } else {
            LoginManager.registerUser(email, this.passwordEditText.getText().toString(), new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                    handleRegistrationResponse(alert, progressDialog, email, error);
                }
            });
        }
    }

    /**
     * Only error decides the outcome; the response body is not passed in. A non-null error shows
     * its errorMessage. Otherwise the confirmation message names the email, and OK starts
     * LoginActivity. This method does not finish the sign-up screen.
     */
    private void handleRegistrationResponse(AlertDialog.Builder alert, ProgressDialog progressDialog, String email, ApiServiceErrorInfo error) {
        progressDialog.dismiss();

        if (error != null) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(error.errorMessage)
                    .show();

            return;
        }

        alert.setTitle(AppContext.appName)
                .setMessage(String.format(getString(R.string.confirmation_email_sent), email))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loginActivityIntent = new Intent(SignUpActivity.this, LoginActivity.class);
                        startActivity(loginActivityIntent);
                    }
                })
                .show();
    }

    public void onClickRequestGuestLogin(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. The recipient is
        // the request_guest_login_email resource, which onCreate checked to be non-empty before
        // showing this button.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                AppContext.getResourceString(R.string.request_guest_login_email)
        });
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_app_login));
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // If no app can take the intent, startActivity throws ActivityNotFoundException. The
            // catch turns that into a short toast instead of a crash.
            startActivity(Intent.createChooser(i, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the bundled privacy page in more_frame_placeholder, replacing whatever fragment is
     * there. The transaction goes on the back stack, tagged with fragment.toString(), so Back
     * removes the page.
     */
    public void onClickPrivacyPolicy(View view) {
        final WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/PrivacyPolicy.html";

        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.more_frame_placeholder, fragment, fragment.toString());
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }

    /**
     * Shows the bundled terms page the same way as the privacy page, but it uses add instead of
     * replace.
     */
    public void onClickTerms(View view) {
        final WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/TermsOfService.html";

        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        // add keeps any fragment already in more_frame_placeholder underneath the new page instead
        // of removing it.
        transaction.add(R.id.more_frame_placeholder, fragment, fragment.toString());
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }
}
