/*
 * ApplicationTheme holds the app's colour palette and font sizes. The constructor runs three steps
 * in a fixed order: fixed font sizes, then the built-in colour defaults, then overrides read from
 * the ThemeJson string resource and applied by ThemeManager. loadFromSettings must run last, or
 * the defaults would overwrite the configured values. Any failure while loading leaves the
 * defaults in place.
 */
package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.R;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.HashMap;
import java.util.Map;

public class ApplicationTheme {

    // Constants
	private static int overlayHex = Color.parseColor("#B5004E54");

	/**
	 * These static colours are the source of the defaults that setupDefaults copies into the
	 * instance fields.
	 */
	private static int accentHex = Color.parseColor("#00A99D");
	private static int darkMainHex = Color.parseColor("#00877D");

    private static int viewBackgroundHex = Color.parseColor("#E9E9E9");

    // Main theme colors
    public int navBarColor = Color.parseColor("#000000");
    /**
     * Field initialisers run before the constructor body, so any colour that setupDefaults assigns
     * replaces the value declared here. For example, mediumTextColor starts as #AAAAAA and ends as
     * #D3D3D3 unless the theme JSON overrides it.
     */
    public int darkTextColor = Color.parseColor("#000000");
    public int mediumTextColor = Color.parseColor("#AAAAAA");
    public int lightTextColor = Color.parseColor("#FFFFFF");
    public int twitterColor = Color.parseColor("#FF28AAE1");
    public int facebookColor = Color.parseColor("#FF3460A1");
    public int instagramColor = Color.parseColor("#FFBC2A8D");
    public int iconColor = Color.parseColor("#AAAAAA");
    public int accentColor = Color.parseColor("#000000");
    public int mainThemeLightColor = Color.parseColor("#AAAAAA");
    public int mainThemeDarkColor = Color.parseColor("#000000");
    public int attentionColor = Color.parseColor("#FF6978");
    public int mutedButtonColor = Color.parseColor("#000000");
    public int overlayColor = Color.parseColor("#B5004E54");
    public int lightBGColor = Color.parseColor("#FFFFFF");
    public int mediumBGColor = Color.parseColor("#FFFFFF");
    public int darkBGColor = Color.parseColor("#E9E9E9");

    // Fonts
    public int myAppFont = 17;
    /**
     * Each of these 17s is replaced by setupFonts during construction; only the values assigned
     * there remain.
     */
    public int giantTitleFont = 17;
    public int majorTitleFont = 17;
    public int largeTitleFont = 17;
    public int mediumTitleFont = 17;
    public int regularTitleFont = 17;
    public int smallTitleFont = 17;
    public int tinyTitleFont = 17;

	public ApplicationTheme() {
		this.setupFonts();
		this.setupDefaults();
        this.loadFromSettings();
	}

	private void setupFonts() {
        myAppFont = 17;
        giantTitleFont = 65;
        majorTitleFont = 18;
        largeTitleFont = 16;
        mediumTitleFont = 15;
        regularTitleFont = 15;
        smallTitleFont = 13;
        tinyTitleFont = 10;
	}
	
	private void setupDefaults() {
		navBarColor = accentHex;
		mainThemeLightColor = accentHex;
		mainThemeDarkColor = darkMainHex;
        iconColor = accentHex;
		accentColor = accentHex;
		mutedButtonColor = accentHex;
        overlayColor = overlayHex;
        mediumTextColor = Color.parseColor("#D3D3D3");
        lightBGColor = Color.parseColor("#FFFFFF");
        mediumBGColor = viewBackgroundHex;
        darkBGColor = Color.parseColor("#404040");
	}

    /**
     * This needs AppContext.context to be set before an ApplicationTheme is built. Each JSON value
     * is read with getAsString, so a nested object or array makes the call throw. Because
     * ThemeManager is called only after the whole loop, that exception skips every override, not
     * just the bad entry, and the empty catch keeps the defaults.
     */
    private void loadFromSettings() {
        try {
            String themeJson = AppContext.context.getResources().getString(R.string.ThemeJson);
            JsonParser parser = new JsonParser();
            JsonObject themeObject = parser.parse(themeJson).getAsJsonObject();
            Map<String, String> theme = new HashMap<>();
            for(Map.Entry<String, JsonElement> entry : themeObject.entrySet()) {
                theme.put(entry.getKey(), entry.getValue().getAsString());
            }
            ThemeManager.updateThemeFromDictionary(this, theme);
        }
        catch (Exception ex) {
        }
    }
}
