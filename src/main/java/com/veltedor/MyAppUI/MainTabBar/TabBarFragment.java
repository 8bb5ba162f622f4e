/*
 * Default ITabBarFragment behaviour: the visibility hooks do nothing, back presses go unhandled,
 * and going back is always allowed.
 */
package com.veltedor.MyAppUI.MainTabBar;

import androidx.fragment.app.Fragment;

public class TabBarFragment extends Fragment implements ITabBarFragment {
    public void tabBecameVisible() {

    }
    public void tabWillBeHidden() {

    }
    public boolean onBackPressed() {
        // Override in subclass
        return false;
    }

    public boolean allowBackPressed() { return true; }
}
