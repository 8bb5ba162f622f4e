/*
 * Holds the app-wide ApplicationTheme in a static field and fills themes from a map of color
 * strings parsed with Color.parseColor. A key that is absent leaves the theme's existing value,
 * except mainLight, mainDark and mutedButton, which copy another color. Those fallbacks read
 * colors set earlier in the method, so navbar must come before mainLight, mainLight before
 * mainDark, and accent before mutedButton.
 */
package com.veltedor.MyAppAPI.Managers;

import android.graphics.Color;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.util.Map;

// manager class that provides access to the user interface theme
public class ThemeManager {

    /**
     * Starts as a default theme, so it is non-null before any set call.
     */
    public static ApplicationTheme currentTheme = new ApplicationTheme();

    /**
     * Stores the given object itself, so later changes to it show in currentTheme.
     */
    public static void setTheme(ApplicationTheme applicationTheme) {
        currentTheme = applicationTheme;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and colors
     * assigned before that key keep their new values.
     */
    public static void updateThemeFromDictionary(ApplicationTheme theme, Map<String, String> dictionary) {
        // update theme with stored dictionary values
        if (dictionary == null || dictionary.size() == 0) {
            return;
        }

        if (dictionary.containsKey("darkText")) {
            theme.darkTextColor = Color.parseColor(dictionary.get("darkText"));
        }
        if (dictionary.containsKey("mediumText")) {
            theme.mediumTextColor = Color.parseColor(dictionary.get("mediumText"));
        }
        if (dictionary.containsKey("lightText")) {
            theme.lightTextColor = Color.parseColor(dictionary.get("lightText"));
        }
        if (dictionary.containsKey("icon")) {
            theme.iconColor = Color.parseColor(dictionary.get("icon"));
        }
        if (dictionary.containsKey("navbar")) {
            theme.navBarColor = Color.parseColor(dictionary.get("navbar"));
        }
        if (dictionary.containsKey("accent")) {
            theme.accentColor = Color.parseColor(dictionary.get("accent"));
        }
        if (dictionary.containsKey("mainLight")) {
            theme.mainThemeLightColor = Color.parseColor(dictionary.get("mainLight"));
        } else {
            // This builds a chain: with only "navbar" = "#112233", navBar, mainLight and mainDark
            // all end up as that color.
            theme.mainThemeLightColor = theme.navBarColor;
        }
        if (dictionary.containsKey("mainDark")) {
            theme.mainThemeDarkColor = Color.parseColor(dictionary.get("mainDark"));
        } else {
            theme.mainThemeDarkColor = theme.mainThemeLightColor;
        }
        if (dictionary.containsKey("attention")) {
            theme.attentionColor = Color.parseColor(dictionary.get("attention"));
        }
        if (dictionary.containsKey("mutedButton")) {
            theme.mutedButtonColor = Color.parseColor(dictionary.get("mutedButton"));
        } else {
            // Without mutedButton, the accent color as already set (default or parsed) is used.
            theme.mutedButtonColor = theme.accentColor;
        }

        if(dictionary.containsKey("overlay")) {
            theme.overlayColor = Color.parseColor(dictionary.get("overlay"));
            // add a 70% alpha if the overlay color is fully opaque
            if (Color.alpha(theme.overlayColor) == 255) {
                // 181 of 255 is about 71 percent opacity; "#FF0000" becomes alpha 181 red, while
                // "#80FF0000" keeps its alpha of 128.
                theme.overlayColor = Color.argb(181, Color.red(theme.overlayColor), Color.green(theme.overlayColor),
                        Color.blue(theme.overlayColor));
            }
        }

        if (dictionary.containsKey("lightBG")) {
            theme.lightBGColor = Color.parseColor(dictionary.get("lightBG"));
        }
        if (dictionary.containsKey("mediumBG")) {
            theme.mediumBGColor = Color.parseColor(dictionary.get("mediumBG"));
        }
        if (dictionary.containsKey("darkBG")) {
            theme.darkBGColor = Color.parseColor(dictionary.get("darkBG"));
        }
    }

    // sets the theme from a valid theme color dictionary
    public static void setCurrentThemeFromDictionary(Map<String, String> dictionary) {
        // A fresh theme, so colors missing from the map go back to defaults instead of keeping
        // earlier values; a null or empty map leaves the default theme.
        currentTheme = new ApplicationTheme();
        updateThemeFromDictionary(currentTheme, dictionary);
    }
}
