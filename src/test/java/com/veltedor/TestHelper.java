package com.veltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.NewsEventsManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.News.ClickableSpan;
import com.veltedor.MyAppUI.R;
import com.veltedor.apistandin.ApiServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

// what the tests share: the API stand-in, the local API environment, sign-in, and running the app's async work
public final class TestHelper {
    public static final String ANN = "ann.archer@mail.example", ANN_PASSWORD = "Oarlock-22"; // org 1, can upload
    public static final String BEN = "ben.brook@mail.example", BEN_PASSWORD = "Regatta-57"; // orgs 1 and 2
    public static final String GUEST = "guest@riverside-rowing.example", GUEST_PASSWORD = "Visitor-2024"; // org 1 guest
    public static final String NORA = "nora.north@mail.example", NORA_PASSWORD = "Nowhere-99"; // in no organisation
    public static final int CLUB = 1, CHOIR = 2;

    // for each test class: @Rule public final TestRule api = TestHelper.api(); runs setUp() before each test and
    // clearCaches() after it, so that no test leaves cached data to the next (Robolectric keeps classes' statics)
    public static TestRule api() {
        // ExternalResource runs after() even when the test fails, so a failed test still leaves no
        // cached data behind.
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                setUp();
            }

            @Override
            protected void after() {
                clearCaches();
            }
        };
    }

    // the stand-in running with its seed data, the app on the local API environment, signed out, with no
    // cached data, AsyncTasks' background work run inline, and the public folders (Download/, Pictures/) under the
    // external storage root as on a phone (Robolectric keeps them apart), at one place for the whole run, since
    // the share file provider keeps its roots for the process
    public static void setUp() {
        // The path is relative to the working directory, so tests must run from the project root.
        Path sdcard = Paths.get("target/sdcard").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // start() only resets on its first call. reset() restores the seed data for every later
        // test.
        ApiServer.start();
        ApiServer.reset();
        // Background work runs on the calling thread, so drain() alone finishes a request and its
        // callback.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ApiConstants.Services.setApiEnvironment("MacDebug"); // as the hidden API environment selector does
        clearCaches();
    }

    // signs out (LoginManager.logOut clears the member and organisation caches) and clears the other managers' caches
    public static void clearCaches() {
        LoginManager.logOut();
        try {
            for (Class<?> manager : new Class<?>[] {AlbumManager.class, NewsEventsManager.class, EventsManager.class, IndustriesManager.class,
                    Class.forName("com.veltedor.MyAppAPI.Services.ApiService")}) {
                for (Field field : manager.getDeclaredFields()) {
                    // Only non-final statics are touched. Setting a static final field by
                    // reflection throws even after setAccessible.
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                    field.setAccessible(true);
                    // Cleared in place, so the field keeps its list. Apart from int, primitive
                    // statics such as boolean or long keep their values.
                    if (field.getName().equals("retryInfos")) ((List<?>) field.get(null)).clear(); // ApiService's refresh queue
                    else if (field.getType() == int.class) field.setInt(null, 0);
                    else if (!field.getType().isPrimitive()) field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed class or field makes every test fail here.
            throw new IllegalStateException(e);
        }
    }

    // runs the app's pending work: requests (inline) and their callbacks, and whatever those start
    public static void drain() {
        // Runs only main-looper tasks that are due now; delayed tasks wait until the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // drains until the condition holds, for work the app does on other threads (Glide, share tasks); false after 10 s
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 tries, 50 ms apart, give about 10 s, plus the time each drain takes.
        for (int i = 0; i < 200; i++) {
            drain();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    // the activity the app starts next, after work it does on other threads; null if none within 10 s
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept the moment it appears; the
        // array lets the lambda store it.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    // the stand-in's organisation 1, the club
    public static JsonObject club() {
        return ApiServer.data().getAsJsonArray("Organizations").get(0).getAsJsonObject();
    }

    // pulls the list down as a finger does; Robolectric draws nothing, so the end of the spinner's animation is handed on by hand
    public static void pullToRefresh(ViewGroup layout) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 40 and then 600, and up at 600, with events 10 ms apart from t.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}, ys = {10, 40, 600, 600};
        for (int i = 0; i < actions.length; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        // View.onAnimationEnd is protected, hence reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) // the spinner, beside the list
            if (!(layout.getChildAt(i) instanceof AbsListView)) animationEnd.invoke(layout.getChildAt(i));
        drain();
    }

    // starts an activity as the system would, and runs what it starts
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // Unchecked: a caller expecting the wrong activity type gets a ClassCastException where it
        // uses the result.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        drain();
        return activity;
    }

    // starts the activity that the given one started last
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // The started intent is consumed. If nothing was started, launch fails with a
        // NullPointerException.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    // taps the text's link to the url as a finger does: through the span the screen made of it
    public static void tapLink(TextView text, String url) {
        // Only the app's ClickableSpan is found, not Android's; the first span with that URL is
        // tapped.
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            if (span.getURL().equals(url)) {
                span.onClick(text);
                return;
            }
        }
        fail("no link to " + url + " in " + text.getText());
    }

    // the text the user sees: the activity's visible text, then the showing dialogs'
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        // The shown dialogs include ones already dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // An invisible or gone view hides its whole subtree. Every TextView with text adds one
        // line, and typed EditText text counts too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    // signs in on the sign-in screen to an organisation whose welcome was seen before, and opens the tabs
    public static MainTabBarActivity openTabs(String email, String password, int organizationId) throws ClassNotFoundException {
        // With the welcome marked as seen, sign-in leads straight to the tabs.
        LocalCacheManager.setWelcomeScreenShown(String.valueOf(organizationId));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        drain();
        // If sign-in failed and nothing was started, this throws NullPointerException.
        return next(login);
    }

    // signs in as the app does: LoginManager.login with no organisation, then a token for the organisation
    // through LoginManager.loginWithRefreshToken (skipped for organisationId 0); returns the member
    public static Member signIn(String email, String password, int organizationId) {
        Got<Member> login = new Got<>();
        // Organisation 0 asks for a token with no organisation chosen.
        LoginManager.login(email, password, 0, login);
        Member member = login.value();
        // A failed sign-in returns null without asking for an organisation.
        if (organizationId == 0 || member == null) return member;
        Got<Member> tenant = new Got<>();
        LoginManager.loginWithRefreshToken(organizationId, tenant);
        return tenant.value();
    }

    // records what a callback got; value() and list() drain first and expect exactly one call
    public static class Got<T> implements ApiServiceCallbackWithProgress<T>, ApiServiceCollectionCallback<T> {
        public T value;
        public List<T> list;
        public ApiServiceErrorInfo error;
        public int calls, progress;

        @Override
        public void result(T value, ApiServiceErrorInfo error) {
            this.value = value;
            this.error = error;
            // Calls through either result method count together, so one single and one list result
            // make two.
            calls++;
        }

        @Override
        public void result(List<T> list, ApiServiceErrorInfo error) {
            this.list = list;
            this.error = error;
            calls++;
        }

        @Override
        public void progress(int percentComplete) {
            progress = percentComplete;
        }

        public T value() {
            drain();
            // Zero calls means the request did not finish within the drain; two means the callback
            // fired twice.
            assertEquals("callback calls", 1, calls);
            return value;
        }

        public List<T> list() {
            drain();
            assertEquals("callback calls", 1, calls);
            return list;
        }

        public ApiServiceErrorInfo error() {
            drain();
            assertEquals("callback calls", 1, calls);
            return error;
        }
    }

    // for callbacks the app hands straight to ApiService, which reads the model class off the callback's interface
    public static class GotJson extends Got<GenericJsonSerializableObject> implements ApiServiceCallback<GenericJsonSerializableObject> {}
    public static class GotAlbum extends Got<Album> implements ApiServiceCallback<Album> {}
    public static class GotVersion extends Got<CheckVersionModel> implements ApiServiceCallback<CheckVersionModel> {}
    public static class GotTheme extends Got<OrganizationTheme> implements ApiServiceCallback<OrganizationTheme> {}
    public static class GotOrganizations extends Got<Organization> implements ApiServiceCollectionCallback<Organization> {}
    public static class GotDepartments extends Got<Department> implements ApiServiceCollectionCallback<Department> {}
    public static class GotNotifications extends Got<Notification> implements ApiServiceCollectionCallback<Notification> {}
}
