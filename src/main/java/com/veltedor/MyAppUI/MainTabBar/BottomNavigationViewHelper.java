/*
 * Adjusts a Material BottomNavigationView beyond its usual public styling. One routine turns off
 * the shifting animation by writing a private field through reflection and then refreshing each
 * item. The other colours the bar from an ApplicationTheme. Both expect an inflated view whose
 * first child is the menu view.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.content.res.ColorStateList;
import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.lang.reflect.Field;

class BottomNavigationViewHelper {
    static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // If the field is absent, the NoSuchFieldException also skips the item loop, so the
            // items keep shifting and the failure is only logged.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    static void setNavigationViewColorsForTheme(BottomNavigationView bottomNavigationView, ApplicationTheme theme) {
        bottomNavigationView.setBackgroundColor(theme.darkBGColor);
        // ColorStateList uses the first spec that matches. An unchecked item therefore takes
        // lightTextColor and the checked item takes iconColor, and the same list tints both the
        // label and the icon.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };
        int[] colors = new int[] {
                theme.lightTextColor,
                theme.iconColor
        };
        ColorStateList stateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(stateList);
        bottomNavigationView.setItemIconTintList(stateList);
    }
}
