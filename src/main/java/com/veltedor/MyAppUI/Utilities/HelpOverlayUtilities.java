package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.view.View;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

// builds the help overlays that point at a view; callers show them, alone or in a sequence
public class HelpOverlayUtilities {

    public static boolean areHelpOverlaysDisabled() {
        // reads through AppContext.context, so the application's onCreate must have run
        return AppContext.context.getResources().getBoolean(R.bool.help_overlays_disabled);
    }

    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String text) {
        return builder(activity, target, text).withCircleShape().build();
    }

    // an overlay that is shown only once, under the given id
    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String text, String singleUseId) {
        return builder(activity, target, text).withCircleShape().singleUse(singleUseId).build();
    }

    public static MaterialShowcaseView createRectangleHelpOverlay(Activity activity, View target, String text) {
        return builder(activity, target, text).withRectangleShape().build();
    }

    private static MaterialShowcaseView.Builder builder(Activity activity, View target, String text) {
        // every overlay shares the target, dismiss on touch and the text; only the shape and
        // single use differ
        return new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setDismissOnTouch(true)
                .setContentText(text);
    }
}
