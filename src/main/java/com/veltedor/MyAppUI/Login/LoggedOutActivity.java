package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Helper activity that is shown whenever the user is logged out.
 */
public class LoggedOutActivity extends AppCompatActivity {

    private FrameLayout backgroundFrameLayout;
    private ImageView backgroundImageView;
    private ImageView logoImageView;
    private Button signUpButton;

    // Variables for selecting a new endpoint
    private int clickCount = 0;
    /**
     * A value of 0 means no tap sequence has started yet. See onClickView.
     */
    private long startMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The theme is set before super.onCreate so the window is created with the no-action-bar
        // style.
        setTheme(R.style.MyAppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_out);

        backgroundFrameLayout = (FrameLayout) findViewById(R.id.frameLayoutLoginBackground);
        backgroundImageView = (ImageView) findViewById(R.id.imageViewLoginBackground);
        logoImageView = (ImageView) findViewById(R.id.logoImageView);
        signUpButton = (Button) findViewById(R.id.signUpButton);

        // Load the background image from resources
        Drawable backgroundDrawable = ResourceHelper.getDrawable("main_background_image");
        backgroundImageView.setImageDrawable(backgroundDrawable);

        // Load the logo image from resources
        Drawable logo = ResourceHelper.getDrawable("org_logo_white");
        logoImageView.setImageDrawable(logo);

        // Get the current theme and check the version
        getThemeAndCheckVersion();

        // Detect if this is from a push notification
        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action")) {
            // A push intent is kept so it can be passed along once auto-login finishes. The
            // notification is then handled after login, not here.
            pushIntent = getIntent();
        }
    }

    /**
     * Show the help overlay
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible. The singleUse ID in showHelpOverlay
        // is what keeps the overlay from showing again.
        showHelpOverlay();

    }

    /**
     * When resuming the activity, make sure Play Services are available
     */
    @Override
    protected void onResume() {
        super.onResume();

        // This may show the system's prompt to install or update Play Services before push
        // registration is needed.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // Register the broadcast handler for getting push notifications
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(pushReceiver, new IntentFilter("PushNotificationReceived"));
    }

    /**
     * When pausing the activity, unregister the broadcast handler
     */
    @Override
    protected void onPause() {
        // This pairs with the registration in onResume, so pushes update pushIntent only while
        // this screen is in the foreground.
        super.onPause();

        // Unregister the receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    /**
     * Apply the current theme to the controls on the screen
     */
    private void applyTheme() {
        // Only the overlay color depends on the theme here. It is called after ThemeManager has
        // been updated in the tenant theme callback.
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Load the overlay color
        backgroundFrameLayout.setBackgroundColor(theme.overlayColor);
    }

    /**
     * Get the current theme and check the currently installed app version.  If an update is
     * required or recommended, the user is shown a message; a required update closes the app
     */
    private void getThemeAndCheckVersion() {
        // Get the current theme from the service
        OrganizationService.getTenantTheme(new ApiServiceCallback<OrganizationTheme>() {
            // The steps run in a strict order: theme, then version check, then login status. A
            // failed theme fetch passes null to ThemeManager, and the flow still goes on to the
            // version check.
            @Override
            public void result(OrganizationTheme organizationTheme, ApiServiceErrorInfo error) {
                // Set the theme
                ThemeManager.setCurrentThemeFromDictionary(organizationTheme == null ? null : organizationTheme.colors);

                // Refresh the theme on the view
                applyTheme();

                // Hit the API to make sure this is a supported version
                LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
                    @Override
                    public void result(final CheckVersionModel version, ApiServiceErrorInfo error) {
                        // With no version result, the flow stops here, so no auto-login is tried
                        // and the user must log in by hand.
                        if (version == null) return;

                        // Check to see if it is required or recommended to upgrade to a new version
                        if(version.isUpdateRequired || version.isUpdateRecommended) {
                            // Create the alert dialog
                            new AlertDialog.Builder(LoggedOutActivity.this)
                                    .setTitle(AppContext.appName)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // If required, quit the app.  If not required, then
                                            // go to the next step of checking login status

                                            if (version.isUpdateRequired) {
                                                // A required update ends the process as soon as the
                                                // user taps OK. Login status is never checked.
                                                System.exit(0);
                                            } else {
                                                // A recommended update lets the user continue, but
                                                // only after the message is acknowledged.
                                                checkLoginStatus();
                                            }
                                        }
                                    })
                                    .setMessage(version.message)
                                    .show();
                        } else {
                            // The current app is up to date, check login status
                            checkLoginStatus();
                        }
                    }
                });
            }
        });
    }

    /**
     * Check to see if the app has a refresh token stored or not. This validates whether the user
     * has a valid auto-log in, or not
     */
    private void checkLoginStatus() {
        // Check to see if the refresh token is stored
        if(!LocalCacheManager.getRefreshToken().isEmpty() && LocalCacheManager.getRememberMe()) {

            // If it is, use that to acquire a new token
            final ProgressDialog progressDialog = ProgressDialog.show(this, "Please Wait", "Attempting to auto-login...", true);
            // Auto-login is tried only when a refresh token is stored and Remember Me is set;
            // otherwise nothing happens and the buttons stay available. Organization id 0 is
            // passed here, as in the email login; a specific organization is logged into later by
            // LoginUtilities.
            LoginManager.loginWithRefreshToken(0, new ApiServiceCallback<Member>() {
                @Override
                public void result(Member member, ApiServiceErrorInfo error) {
                    progressDialog.dismiss();
                    // On failure the user stays on this screen, and the dialog asks them to log in
                    // with email and password.
                    if (member == null) {
                        // The auto-log in failed, ask the user to log in again
                        new AlertDialog.Builder(LoggedOutActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage("Oops! It’s been too long - the auto-login validation has expired. Please login again using your email and password.")
                                .show();
                        return;
                    }

                    // Now that we have a valid token and member info, we need to get organizations
                    LoginUtilities.getOrganizationsAndNavigate(member, LoggedOutActivity.this, LoggedOutActivity.this, pushIntent);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Handle the Login button's click event.  Opens the email login activity
     * @param view View of the clicked control
     */
    public void onClickLoginWithEmail(View view) {
        this.startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Handle the Sign Up button's click event.  Opens the Sign Up activity
     * @param view View of the clicked control
     */
    public void onClickSignUp(View view) {
        this.startActivity(new Intent(this, SignUpActivity.class));
    }

    /**
     * On 5 taps in 3 seconds, show settings
     * Records the system time (in milliseconds) on the first click
     * Tracks the number of clicks
     * On the fifth click, if it has been less than 3 seconds, then the menu opens
     * Otherwise, the counters restart
     * @param view
     */
    public void onClickView(View view) {
        // This detects five taps within 3000 ms of the first one. For example, taps at 0, 0.5,
        // 1.0, 1.5 and 2.0 s open the prompt on the fifth. A tap more than 3000 ms after the first
        // starts a new sequence with a count of 1.
        long currentMillis = System.currentTimeMillis();
        // Check if the counter needs reset
        if ((startMillis == 0) || (currentMillis - startMillis > 3000)) {
            startMillis = currentMillis;
            clickCount = 1;
        } else { // Increment the clicks
            clickCount++;
            // fifth quick click
            if (clickCount >= 5) {
                // The count is not reset here, so each further tap inside the same 3 second window
                // prompts again.
                SelectApiEnvironment.promptUser(this);
            }
        }
    }

    /**
     * Show the help overlay if it hasn't been seen yet for this page
     */
    private void showHelpOverlay() {
        // The singleUse ID marks the overlay as seen. Changing the string shows it again to users
        // who already dismissed it.
        new MaterialShowcaseView.Builder(this)
                .setTarget(signUpButton)
                .setDismissOnTouch(true)
                .setContentText(AppContext.getResourceString(R.string.sign_up_help_overlay))
                .singleUse("LoggedOutActivity.SignUpButton2") // provide a unique ID used to ensure it is only shown once
                .show();
    }

    // Push Notifications
    private Intent pushIntent;
    /**
     * The receiver only records the latest push intent and never navigates. checkLoginStatus
     * passes it on after a successful auto-login.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushIntent = intent;
        }
    };
}
