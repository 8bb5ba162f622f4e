/*
 * Looks up drawables by their resource name through the application context, and recolors a view's
 * shape background in place.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.veltedor.MyAppAPI.Utilities.AppContext;

public class ResourceHelper {
    public static Drawable getDrawable(String drawableName) {
        Resources resources = AppContext.context.getResources();
        // getIdentifier returns 0 when no drawable has this name, and getDrawable then throws
        // Resources.NotFoundException.
        int id = resources.getIdentifier(drawableName, "drawable", AppContext.context.getPackageName());
        return resources.getDrawable(id, AppContext.context.getTheme());
    }

    public static void setBackgroundColorForDrawable(View view, int color) {
        // Assume view has a GradientDrawable as the background
        GradientDrawable drawable = (GradientDrawable)view.getBackground();
        if (drawable == null) {
            return;
        }
        drawable.setColor(color);
    }
}
