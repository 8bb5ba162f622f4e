/*
 * Screen that decodes an organization from the intent's JSON extra, shows its name, description
 * and welcome image, and records in LocalCacheManager that its welcome has been shown. Whether the
 * welcome had already been recorded decides what the continue button does.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;

/**
 * Shows an organization's welcome. The first time (during sign-in) it goes on to the main
 * screen; opened again from the organization info it just closes.
 */
public class WelcomeOrganizationActivity extends AppCompatActivityExtension {

    /**
     * True when this is the organization's first welcome, as read from the cache before the cache
     * was updated.
     */
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_organization);

        Organization organization = new Gson().fromJson(getIntent().getStringExtra(getString(R.string.intent_welcome_organization)), Organization.class);

        ((TextView) findViewById(R.id.nameTextView)).setText(organization.name);
        ((TextView) findViewById(R.id.descriptionTextView)).setText(organization.longDescription);
        ((ImageAssetImageView) findViewById(R.id.welcomeImageView)).setAsset(organization.welcomeImage, View.GONE);

        // Mark the welcome as shown for this organization
        String organizationId = String.valueOf(organization.id);
        // This read must come before the write below. If the two were swapped, the flag would
        // always be false and the continue button would never open the main screen.
        fromLogin = !LocalCacheManager.getWelcomeScreenShown(organizationId);
        LocalCacheManager.setWelcomeScreenShown(organizationId);

        setBarColorsForTheme(ThemeManager.currentTheme);
    }

    public void onClickContinue(View view) {
        if (fromLogin) {
            startActivity(new Intent(this, MainTabBarActivity.class));
        }
        // finish runs in both cases, so a repeat visit returns to the screen that opened this one.
        finish();
    }
}
