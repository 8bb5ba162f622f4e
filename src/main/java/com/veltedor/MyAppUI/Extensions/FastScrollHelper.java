package com.veltedor.MyAppUI.Extensions;

import android.graphics.PorterDuff;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * Reads private framework fields by name, so this depends on the internal layout of AbsListView.
 */
public class FastScrollHelper {
    /**
     * Set the tint color for the scroll bar thumb. This color will be used in both
     * light and dark themes.
     *
     * Effectively, the tint will be applied to the ImageView at the scroll bar.
     *
     * @return Whether the method was able to set the color. Will return false if
     * the value could not be set, for example if the underlying API changes in the future.
     */
    public static boolean setFastScrollThumbColor(AbsListView view, int color) {
        try {
            Field f = AbsListView.class.getDeclaredField("mFastScroll");
            f.setAccessible(true);
            // This is null when fast scrolling is not enabled. The later dereference then throws,
            // and the method returns false.
            Object fastScroll = f.get(view);

            Field f2 = f.getType().getDeclaredField("mThumbImage");
            f2.setAccessible(true);
            ImageView thumbImage = (ImageView) f2.get(fastScroll);

            // SRC_ATOP keeps the thumb's own alpha shape and replaces only its color.
            thumbImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return true;
        } catch (Exception e) {
            // Ignore this, we'll fail to set the color silently.
        }
        return false;
    }
}
