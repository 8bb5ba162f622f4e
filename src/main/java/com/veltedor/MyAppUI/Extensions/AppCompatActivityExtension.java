package com.veltedor.MyAppUI.Extensions;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

/**
 * Parent of UI components.
 */

public class AppCompatActivityExtension extends AppCompatActivity {

    /**
     * Set the nav bar and status bar colors based on the current theme.
     */
    public void setBarColorsForTheme(ApplicationTheme theme) {
        // Set the background color of the action bar.
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar; only the status bar
        // is recolored then.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.navBarColor));
        }

        // On Android, we also set the status bar color.
        Window window = getWindow();
        // Without this flag, the window does not draw the system bar backgrounds and
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float[] hsv = new float[3];
        // Only the value (brightness) channel is scaled; hue and saturation stay the same. For
        // example, a value of 1.0 becomes 0.8.
        Color.colorToHSV(theme.navBarColor, hsv);
        hsv[2] *= 0.8f; // Darken the color for the status bar
        int statusBarColor = Color.HSVToColor(hsv);
        window.setStatusBarColor(statusBarColor);
    }
}
