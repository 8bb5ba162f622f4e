/*
 * Starts the app the way a launcher would, from the package's launch intent, and checks the first
 * screen and the theme colour the app applied. It changes the version policy in ApiServer's data
 * and launches again, so the second start shows the newer-version notice.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the app's start: the manifest's launcher activity on the local API environment (README: how the app runs here)
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void theLauncherComesUpWithTheServersThemeAndChecksTheVersion() throws Exception {
        // The intent comes from the package manager, so the test follows whichever activity the
        // manifest marks as launcher instead of naming one.
        Intent start = AppContext.context.getPackageManager().getLaunchIntentForPackage(AppContext.context.getPackageName());
        Activity screen = launch(start);
        // Prints the screen's class name and text to the test output for reading; nothing asserts
        // on it.
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + screenText(screen));
        assertTrue(screen instanceof LoggedOutActivity);
        assertEquals(Color.parseColor("#0A2342"), ThemeManager.currentTheme.navBarColor);

        // the version the app sends is checked against the stand-in's policy
        ApiServer.data().getAsJsonObject("VersionPolicy").addProperty("RecommendedVersionCode", 57);
        // A fresh launch is needed because the first screen was built before the policy changed.
        assertTrue(screenText(launch(start)).contains("A newer version of MyApp is available"));
    }
}
