package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;

// the More tab's way in for the More-tab job tests: its list, the action bar's Edit/Save item, touches
final class MoreTabs {
    private MoreTabs() {}

    // signs in to the club and opens the More tab
    static MainTabBarActivity more(String email, String password) throws ClassNotFoundException {
        MainTabBarActivity tabs = openTabs(email, password, CLUB);
        tabs.findViewById(R.id.navigation_more).performClick();
        // Lets the tab switch and its loading finish before the caller looks.
        drain();
        return tabs;
    }

    // the screen shows each of the texts
    static void shows(Activity activity, String... texts) {
        String screen = screenText(activity);
        for (String text : texts) assertTrue(text + " in " + screen, screen.contains(text));
    }

    // taps the row of the list on top whose text contains the given text: on its own clickable part, else on the row
    static void tap(MainTabBarActivity tabs, String text) {
        ListView list = visibleList(tabs.getWindow().getDecorView());
        int position = position(list, text);
        // Off screen, the row is a detached view built by the adapter, yet its listeners still
        // fire.
        View row = row(list, position), clickable = clickable(row);
        if (clickable != null) clickable.performClick();
        else list.performItemClick(row, position, list.getAdapter().getItemId(position));
        drain();
    }

    // taps the More list's row whose text contains the given text, and goes back before its screen has what it asked for
    static void tapAndLeave(MainTabBarActivity tabs, String text) {
        ListView list = tabs.findViewById(R.id.listView);
        int position = position(list, text);
        list.performItemClick(row(list, position), position, 0);
        // The opened screen must be added before back is pressed, or back would act on the screen
        // below.
        tabs.getSupportFragmentManager().executePendingTransactions();
        tabs.onBackPressed();
        // Runs the pending answers only after the screen has gone.
        drain();
    }

    // ticks or unticks the check box of the row on top whose text contains the given text
    static void tick(MainTabBarActivity tabs, String text) {
        ListView list = visibleList(tabs.getWindow().getDecorView());
        row(list, position(list, text)).findViewById(R.id.checkbox).performClick();
        drain();
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by containment. The first row wins, and rows off screen are built to be
            // read.
            if (textOf(row(list, i)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text + " in " + textOf(list));
    }

    // the row as shown, or as the list would show it when scrolled to
    private static View row(ListView list, int position) {
        // A child index is the position minus the first visible position.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        // No view is recycled, so a new unattached row is built.
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static View clickable(View view) {
        // The row itself is checked first, then its children depth first.
        if (view.hasOnClickListeners()) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = clickable(((ViewGroup) view).getChildAt(i));
            if (inner != null) return inner;
        }
        return null;
    }

    // the visible list added last (the screen on top)
    private static ListView visibleList(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        ListView found = view instanceof ListView ? (ListView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView inner = visibleList(((ViewGroup) view).getChildAt(i));
                // A later match overwrites an earlier one, so the last list in drawing order, the
                // one on top, wins.
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    static String textOf(View view) {
        // Every TextView, buttons included, ends with a newline, so "X\n" matches one whole text.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    // the action bar's Edit/Save item, or null when the screen offers none
    static MenuItem editItem(MainTabBarActivity tabs) {
        // Null until an options menu has been created.
        return shadowOf(tabs).getOptionsMenu() == null ? null : shadowOf(tabs).getOptionsMenu().findItem(R.id.actionEdit);
    }

    // taps the action bar's Edit/Save item, whose title says which
    static void pressEdit(MainTabBarActivity tabs, String title) {
        MenuItem item = editItem(tabs);
        // The title is checked first, so pressing Save where Edit was expected fails.
        assertEquals(title, item.getTitle().toString());
        tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        drain();
    }

    // a finger down and up on the view
    static void touch(View view) {
        // Down at 0 ms and up at 10 ms on the same point (1,1), so it counts as a tap rather than
        // a move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        drain();
    }
}
