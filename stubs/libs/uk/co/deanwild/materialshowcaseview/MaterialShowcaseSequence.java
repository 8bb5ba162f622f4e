// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no registry here serves.
// A sequence shows its showcases one after another, each when the one before is dismissed. How far it got is kept
// in SharedPreferences under the sequence id, so a finished sequence does not show again until resetAll.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence implements IShowcaseListener {
    private static final int FINISHED = -1;

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private OnSequenceItemDismissedListener onItemDismissedListener;
    private int position;

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView view) {
        items.add(view);
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        onItemDismissedListener = listener;
    }

    public boolean hasFired() {
        return MaterialShowcaseView.preferences(activity).getInt(sequenceId, 0) == FINISHED;
    }

    public void start() {
        if (hasFired()) return;
        position = MaterialShowcaseView.preferences(activity).getInt(sequenceId, 0);
        showNext();
    }

    private void showNext() {
        if (position >= items.size()) {
            MaterialShowcaseView.preferences(activity).edit().putInt(sequenceId, FINISHED).apply();
            return;
        }
        MaterialShowcaseView view = items.get(position);
        view.addShowcaseListener(this);
        view.show(activity);
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        if (onItemDismissedListener != null) onItemDismissedListener.onDismiss(showcaseView, position);
        position++;
        MaterialShowcaseView.preferences(activity).edit().putInt(sequenceId, position).apply();
        showNext();
    }
}
