package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.PushNotifications.MyAppNotificationsHandler;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.List;

/**
 * Utility methods used for logging in the user
 */
public class LoginUtilities {

    /**
     * Navigates the user to next step in the login process. This could be to the organization select page,
     * the welcome screen, or on to the main tab bar activity depending on membership with
     * organizations and if the current organization already shows the welcome screen
     *
     * @param member The logged in member object
     * @param sourceActivity The source activity that initiated the naviagation. This is used to set up the push notifications handler
     * @param context The current context
     * @param pushIntent If set, this is passed to further activities if the login procedure was
     *                   initiated from a push notification
     */
    public static void checkOrganizationAndContinueLogin(final Member member, final AppCompatActivity sourceActivity, final Context context, final Intent pushIntent) {
        // First, check to see if we have a selected organization id
        if (LocalCacheManager.getOrganizationId() == 0) {
            // User isn't currently associated with any organization, get the organization list
            LoginUtilities.getOrganizationsAndNavigate(member, sourceActivity, context, pushIntent);
        } else {
            // We have a current organization, validate this by getting the organization details
            OrganizationManager.getOrganization(false, null, new ApiServiceCallback<Organization>() {
                @Override
                public void result(Organization organization, ApiServiceErrorInfo error) {
                    // A stored organization id is used only once the service confirms it. Any
                    // error falls back to the full organization list instead of ending the login.
                    if(error == null) {
                        // This applies the organization theme before moving on to the next screen.
                        finalizeLoginWithSelectedOrg(organization, context, pushIntent);
                    } else {
                        // User has an organization selected, but the call failed, so refresh org list
                        LoginUtilities.getOrganizationsAndNavigate(member, sourceActivity, context, pushIntent);
                    }
                }
            });
        }
    }

    /**
     * Completes the login process after all of the checks have succeeded.  This applies the
     * organization theme and then moves on to the welcome or main screen.
     *
     * @param organization The validated organization
     * @param context The current context
     * @param pushIntent If set, this is passed to further activities if the login procedure was
     *                   initiated from a push notification
     */
    private static void finalizeLoginWithSelectedOrg(Organization organization, final Context context, final Intent pushIntent) {
        // Set the theme prior to showing any following screens
        ThemeManager.setCurrentThemeFromDictionary(organization.theme == null ? null : organization.theme.colors);
        // Just call the movement function to WelcomeScreen and start
        // On to the main tab bar activity
        showWelcomeOrContentScreen(context, organization, pushIntent);
    }

    /**
     * Get the user's organizations.  If multiple are found, then send the user to the Select
     * Organization page.  If only one is found, log in to it and continue
     * @param member The Member object for the logged in user
     * @param sourceActivity The source activity that initiated the naviagation. This is used to set up the push notifications handler
     * @param context The current context
     * @param pushIntent If set, this is passed to further activities if the login procedure was
     *                   initiated from a push notification
     */
    public static void getOrganizationsAndNavigate(final Member member, final AppCompatActivity sourceActivity, final Context context, final Intent pushIntent) {
        // The context must be able to show dialogs. Every branch below dismisses this dialog
        // before it shows anything else or navigates; in the single-organization branch that
        // happens only after the tenant login returns.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Please Wait", "Finishing login...", true);

        // Call to register the devices with the general notification hub
        NotificationsManager.handleNotifications(sourceActivity, AppContext.getResourceString(R.string.notification_settings_sender_id), MyAppNotificationsHandler.class);

        // Get organizations from service
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            // Notification registration above happens on every call, before the organizations are
            // fetched, and whatever they return.
            @Override
            public void result(List<Organization> organizations, ApiServiceErrorInfo error) {
                // Show the progress dialog until the organization is set
                if(error != null) {
                    progressDialog.dismiss();
                    progressDialog.hide();

                    // A null or empty server message is replaced with a fixed fallback text.
                    new AlertDialog.Builder(context)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? "Error getting organization" : error.errorMessage)
                            .show();

                    return;
                }

                // Branch on the number of organizations found
                if (organizations == null || organizations.size() == 0) {
                    // A null list is treated the same as an empty one. The stored login is cleared
                    // so it is not reused for an account with no organizations.
                    progressDialog.dismiss();
                    progressDialog.hide();

                    // Clear out the stored login credentials
                    LoginManager.logOut();

                    // Looks like this login doesn't map to any organizations
                    new AlertDialog.Builder(context)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(String.format(AppContext.getResourceString(R.string.no_organizations), AppContext.getResourceString(R.string.organization_type)))
                            .show();
                } else if (organizations.size() > 1) {
                    progressDialog.dismiss();
                    progressDialog.hide();

                    // The user has multiple organizations that they can select from, send them to the Select Org page
                    Intent intent;

                    // Copying the push intent keeps its action and extras so the notification data
                    // reaches the next screen. setClass only changes the destination.
                    if (pushIntent == null) {
                        intent = new Intent(sourceActivity, WelcomeSelectActivity.class);
                    } else {
                        intent = new Intent(pushIntent).setClass(sourceActivity, WelcomeSelectActivity.class);
                    }
                    // The whole list is sent as a JSON string under the key from resources. The
                    // receiving activity must read it back as a list of organizations.
                    intent.putExtra(context.getString(R.string.intent_select_organization), new Gson().toJson(organizations));
                    sourceActivity.startActivity(intent);
                } else {
                    // With exactly one organization there is no selection screen. Its theme is set
                    // before the tenant login, so any following screen already uses its colors.
                    final Organization organization = organizations.get(0);

                    // Set the theme prior to showing any following screens
                    ThemeManager.setCurrentThemeFromDictionary(organization.theme == null ? null : organization.theme.colors);

                    // Since it is only one organization, then log in to its tenant
                    LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                        // The refresh token is exchanged for a login scoped to this organization's
                        // id.
                        @Override
                        public void result(Member object, ApiServiceErrorInfo error) {
                            // Clear out the progress dialog box
                            progressDialog.dismiss();
                            progressDialog.hide();

                            // The login to the tenant failed: tell the user and go no further
                            if (error != null) {
                                // A failed tenant login stops the flow, and the user stays on the
                                // current screen.
                                new AlertDialog.Builder(context)
                                        .setTitle(AppContext.appName)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .setMessage(ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? "Error logging in to the organization" : error.errorMessage)
                                        .show();
                                return;
                            }

                            // Calls the movement function to start the welcome screen or on to the main
                            // Tabbar based on if the welcome screen has been shown or not in the
                            // past
                            showWelcomeOrContentScreen(context, organization, pushIntent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the welcome screen activity if it hasn't been seen in the past.  Otherwise, launches
     * the main content activity for the current user, passing along the push notification intent
     * if one was given.
     *
     * @param context Context source activity
     * @param selectedOrgnization Organization object passed to the welcome screen
     * @param pushIntent Intent for a push notification call that initiated this screen, or null if
     *                   this isn't initiated from a push notification handler
     */
    public static void showWelcomeOrContentScreen(Context context, final Organization selectedOrgnization, Intent pushIntent) {
        // Set the organization into the manager for use from here forward
        OrganizationManager.setOrganization(selectedOrgnization);

        // Get the product for the selected organization
        OrganizationService.getProduct(new ApiServiceCallback<Product>() {
            // Navigation below does not wait for this call, so OrganizationManager.product may
            // still be unset when the next screen starts. On an error it is set to whatever the
            // callback received.
            @Override
            public void result(Product product, ApiServiceErrorInfo apiServiceErrorInfo) {
                // Store the product, then load the member without waiting for the result
                OrganizationManager.product = product;
                // This call loads the member in the background. Its result is ignored here.
                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member object, ApiServiceErrorInfo error) {
                        // The result is not used here
                    }
                }, null);
            }
        });

        // Check to see if welcome screen needs to be shown, if so, show it.  Otherwise, show the main activity
        if (LocalCacheManager.getWelcomeScreenShown(String.valueOf(selectedOrgnization.id))) {
            // User has already viewed the welcome screen, go straight to the main content activity
            context.startActivity(pushIntent == null ? new Intent(context, MainTabBarActivity.class) : new Intent(pushIntent).setClass(context, MainTabBarActivity.class));
        } else {
            // The welcome-shown flag is looked up by the organization id as a string, so each
            // organization is tracked on its own. On this branch the organization goes along as
            // JSON and pushIntent is not forwarded.
            Intent intent = new Intent(context, WelcomeOrganizationActivity.class);
            intent.putExtra(context.getString(R.string.intent_welcome_organization), new Gson().toJson(selectedOrgnization));
            context.startActivity(intent);
        }
    }

}
