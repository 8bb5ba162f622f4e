package com.veltedor.MyAppUI.MainTabBar;

/**
 * Callbacks the tab activity makes on its current tab fragment.
 */
interface ITabBarFragment {
    // Called when this tab becomes visible (i.e. switched to foreground)
    void tabBecameVisible();
    // Called right before the current tab is switched (switching to another tab)
    void tabWillBeHidden();
    // Called when the back button is pressed
    boolean onBackPressed();
    // Called to check if controller allows back to be pressed , when currentViewController is pushed
    boolean allowBackPressed();
}
