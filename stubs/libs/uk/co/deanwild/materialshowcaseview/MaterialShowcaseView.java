// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no registry here serves.
// A showcase covers the activity, outlines its target (circle or rectangle) and shows its text below it until it is
// tapped. A single-use showcase is remembered in SharedPreferences once shown, and is not shown again until resetAll.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {
    static final String PREFERENCES = "material_showcaseview_prefs";

    private final TextView textView;
    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean dismissOnTouch = true;
    private boolean rectangleShape;
    private String singleUseId;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xDD000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(6);
        outlinePaint.setColor(Color.WHITE);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void resetAll(Context context) {
        preferences(context).edit().clear().apply();
    }

    public boolean hasFired() {
        return singleUseId != null && preferences(getContext()).getBoolean(singleUseId, false);
    }

    public void addShowcaseListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    // shows the showcase over the activity, unless a single-use one was shown before
    public boolean show(Activity activity) {
        if (hasFired()) return false;
        if (singleUseId != null) preferences(getContext()).edit().putBoolean(singleUseId, true).apply();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (IShowcaseListener listener : new ArrayList<>(listeners)) listener.onShowcaseDisplayed(this);
        return true;
    }

    /**
     * Here the view is removed at once and the listeners are told straight away, while the library
     * fades the showcase out first and tells them when the fade ends.
     */
    public void hide() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
        for (IShowcaseListener listener : new ArrayList<>(listeners)) listener.onShowcaseDismissed(this);
    }

    @Override
    public void onClick(View view) {
        if (dismissOnTouch) hide();
    }

    // the target's bounds, in this view's coordinates
    private Rect targetBounds() {
        int[] targetLocation = new int[2], location = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(location);
        int left = targetLocation[0] - location[0], top = targetLocation[1] - location[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target != null) textView.offsetTopAndBottom(targetBounds().bottom - textView.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null) return;
        Rect bounds = targetBounds();
        // Only a white outline is stroked round the target over the translucent background, while
        // the library clears the target's shape out of its mask so the target itself shows
        // through.
        if (rectangleShape) canvas.drawRect(bounds, outlinePaint);
        else canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.max(bounds.width(), bounds.height()) / 2f, outlinePaint);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.textView.setText(text);
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public Builder withCircleShape() {
            showcaseView.rectangleShape = false;
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangleShape = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
