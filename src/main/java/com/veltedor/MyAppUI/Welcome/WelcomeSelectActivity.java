/*
 * Screen that decodes a list of organizations from the intent's JSON extra and shows their names.
 * A tap sets that organization's theme, logs in to it with the refresh token and, on success,
 * hands over to LoginUtilities to show the welcome or main screen. A failed login leaves the list
 * showing so another choice can be made.
 */
package com.veltedor.MyAppUI.Welcome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a member of several organizations choose the one to sign in to.
 */
public class WelcomeSelectActivity extends AppCompatActivityExtension {

    private List<Organization> organizations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_select);

        // A TypeToken carries the generic element type, which a plain List.class could not give
        // Gson.
        organizations = new Gson().fromJson(getIntent().getStringExtra(getString(R.string.intent_select_organization)),
                new TypeToken<List<Organization>>() {}.getType());

        // names follows the order of organizations, so a row's position indexes both lists.
        List<String> names = new ArrayList<>();
        for (Organization organization : organizations) {
            names.add(organization.name);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectOrganization(organizations.get(position));
            }
        });

        setBarColorsForTheme(ThemeManager.currentTheme);
    }

    /**
     * Signs in to the chosen organization, as LoginUtilities does for a member of a single one
     */
    private void selectOrganization(final Organization organization) {
        // Indeterminate spinner that stays up until the login callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Please Wait", "Finishing login...", true);

        // Set the theme prior to showing any following screens
        ThemeManager.setCurrentThemeFromDictionary(organization.theme == null ? null : organization.theme.colors);

        // Log in to the organization's tenant, then go on to the welcome or main screen
        final Intent pushIntent = "push_notification_click_action".equals(getIntent().getAction()) ? getIntent() : null;
        LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member object, ApiServiceErrorInfo error) {
                // The spinner is dismissed before either branch, so it never outlives the request.
                progressDialog.dismiss();

                // The login to the organization failed: tell the user and stay
                if (error != null) {
                    // A null or empty server message falls back to a fixed text; the title is the
                    // app name that AppContext read from resources at start-up.
                    new AlertDialog.Builder(WelcomeSelectActivity.this)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? "Error logging in to the organization" : error.errorMessage)
                            .show();
                    return;
                }
                // pushIntent is this screen's own intent only when it was opened by a push
                // notification click, so the next screen can act on that click; otherwise it is
                // null.
                LoginUtilities.showWelcomeOrContentScreen(WelcomeSelectActivity.this, organization, pushIntent);
            }
        });
    }
}
