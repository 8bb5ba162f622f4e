/*
 * Shows a member's category memberships and communication settings in a list, lets them be edited
 * and sends the edits to the server. When the view is created, the organization is fetched first
 * and then the member. Their results fill one SettingsAdapter with marked copies of the
 * organization's categories and the member's settings rows. While the single options menu item
 * reads Edit, a tap puts the adapter in edit mode and retitles the item; a tap with any other
 * title runs saveInfo. A successful save re-registers the push token, notifies callback and pops
 * this fragment off the back stack, while a failure only shows a dialog.
 */
package com.veltedor.MyAppUI.Settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class SettingsFragment extends Fragment {

    /**
     * Told only after the server accepts the settings, just before the fragment leaves the back
     * stack; it may stay null, which is checked before the call.
     */
    public SettingsFragmentCallback callback;

    /**
     * Set before the view is created: true picks the categories view and false the communication
     * settings. It decides the action bar title and which help overlay is shown, and it is passed
     * on to the adapter.
     */
    public boolean showCategories;
    /**
     * Passed through to SettingsAdapter.updateData unchanged.
     */
    public CategoryItem.CategoryItemType categoryItemType;

    /**
     * Created on the first successful load and reused afterwards. The options menu is only turned
     * on after it exists, so menu handling can use it without a null check.
     */
    private SettingsAdapter adapter;

    private ListView listView;

    /**
     * Set from the member fetch in loadCategories.
     */
    private Member member;

    /**
     * Lets whoever sets callback learn that a save went through.
     */
    public interface SettingsFragmentCallback {
        void settingsSaved();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout must contain a ListView with id listView.
        View view = inflater.inflate(R.layout.fragment_settings,container,false);

        this.listView = view.findViewById(R.id.listView);

        // Loading starts at once; the list stays empty until both network calls return.
        this.loadCategories();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Removes items added earlier, so only the edit menu shows while this fragment is in
        // front.
        menu.clear();
        inflater.inflate(R.menu.edit,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The item is told apart by its current title. Edit enters edit mode, and any other title,
        // such as Save after the first tap, saves.
        if (item.getTitle().equals(this.getString(R.string.edit))) {
            this.adapter.enterEditMode();
            item.setTitle(this.getString(R.string.save));

            // show help overlay for edit button
            this.showHelpOverlayForEditButton();

            return true;
        }

        // Save mode: the response arrives later, and the fragment pops only if it succeeds.
        this.saveInfo();

        super.onOptionsItemSelected(item);
        // The result of super is ignored; the tap is reported as handled either way.
        return true;
    }

    /**
     * Reads the settings rows by position, takes the category list as it is, and sends both in one
     * update.
     */
    private void saveInfo() {

        List<CategoryItem> settings = this.adapter.getSettings();
        List<CategoryItem> categories = this.adapter.getCategories();

        boolean shouldDisplayInDirectory = false;
        boolean shouldReceivePushNotifications = false;
        boolean shouldReceiveEmailNotifications = false;
        boolean shouldReceiveSmsNotifications = false;
        boolean shouldViewSocialMedia = false;

        // Settings rows are read by position: an optional directory row first, then push, email,
        // SMS and social media. With the DisplayMemberList flag on and five rows, indexes 0 to 4
        // map in that order; with it off, push is at 0 and social media at 3.
        int nextIndex = 0;

        if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0) {
            // The size check turns a missing row into false instead of an
            // IndexOutOfBoundsException.
            shouldDisplayInDirectory = (settings.size() > nextIndex && settings.get(nextIndex).isMemberCategory);
            ++nextIndex;
        }
        if (settings.size() > nextIndex && settings.get(nextIndex).isMemberCategory) {
            shouldReceivePushNotifications = true;
        }
        // The index moves on even when a row is absent, so later settings keep their slots. With
        // three rows and no directory flag, social media stays false.
        ++nextIndex;
        if (settings.size() > nextIndex && settings.get(nextIndex).isMemberCategory) {
            shouldReceiveEmailNotifications = true;
        }
        ++nextIndex;
        if (settings.size() > nextIndex && settings.get(nextIndex).isMemberCategory) {
            shouldReceiveSmsNotifications = true;
        }
        ++nextIndex;
        if (settings.size() > nextIndex && settings.get(nextIndex).isMemberCategory) {
            shouldViewSocialMedia = true;
        }

        // All five flags and the category list go in one call. isMemberCategory here is the flag
        // that the row checkboxes write.
        MembersManager.updateSettings(shouldDisplayInDirectory, shouldReceivePushNotifications, shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia, categories, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject object, ApiServiceErrorInfo errorInfo) {

                if (SettingsFragment.this.getActivity() == null) {
                    // shouldn't happen but just in case
                    return;
                }

                // On failure the screen stays open with the item still titled Save, so another tap
                // retries.
                if (errorInfo != null) {
                    new AlertDialog.Builder(SettingsFragment.this.getActivity())
                            .setMessage(errorInfo.errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    // Runs only once the server has accepted the new settings.
                    PushNotificationManager.reRegisterCurrentPnsToken();
                    if (callback != null) {
                        callback.settingsSaved();
                    }

                    // Leaves the screen after callback has been told.
                    SettingsFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Chains two requests: the member is fetched only after the organization arrives, because
     * marking memberships needs both.
     */
    private void loadCategories() {

        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization organization, ApiServiceErrorInfo errorInfo) {
                if (SettingsFragment.this.getActivity() == null) {
                    // the screen was left before the settings came
                    return;
                }

                // A null organization with no error still shows the generic update_error text.
                if (errorInfo != null || organization == null) {
                    new AlertDialog.Builder(SettingsFragment.this.getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : SettingsFragment.this.getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                        @Override
                        public void result(final Member member, ApiServiceErrorInfo errorInfo) {
                            if (SettingsFragment.this.getActivity() == null) {
                                // the screen was left before the settings came
                                return;
                            }

                            // Memberships can't be marked without the member's category list, so a
                            // member missing memberInfo or categories is handled as an error.
                            if (errorInfo != null || member == null || member.memberInfo == null || member.memberInfo.categories == null) {
                                new AlertDialog.Builder(SettingsFragment.this.getActivity())
                                        .setMessage(errorInfo != null ? errorInfo.errorMessage : SettingsFragment.this.getString(R.string.update_error))
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            } else {
                                SettingsFragment.this.member = member;
                                // Each organization category becomes a new CategoryItem whose
                                // isMemberCategory is true when the member's list contains it, by
                                // CategoryItem's equality. For example, organization categories A,
                                // B and C, with the member holding B, give false, true and false.
                                List<CategoryItem> categories = CollectionUtilities.clone(organization.categories, new CollectionUtilities.CopyPredicate<CategoryItem>() {
                                    @Override
                                    public CategoryItem copy(CategoryItem elementToCopy) {
                                        CategoryItem copy = new CategoryItem(elementToCopy);
                                        copy.isMemberCategory = member.memberInfo.categories.contains(copy);
                                        return copy;
                                    }
                                });
                                // Created only once; a later load just replaces the adapter's
                                // data.
                                if (SettingsFragment.this.adapter == null) {
                                    SettingsFragment.this.adapter = new SettingsAdapter(SettingsFragment.this.getContext());
                                    listView.setAdapter(SettingsFragment.this.adapter);
                                }
                                // The settings rows come from the member, and saveInfo reads them
                                // back by position in the order it expects.
                                SettingsFragment.this.adapter.updateData(categories, member.getSettingsInfoAsPseudoEventCategories(), showCategories, categoryItemType);

                                // Guests get no title change and no options menu, so they can't
                                // reach edit mode or save; their row checkboxes are also disabled.
                                if (!LocalCacheManager.isGuest) {
                                    ActionBar actionBar = ((AppCompatActivity) SettingsFragment.this.getActivity()).getSupportActionBar();

                                    actionBar.setTitle(SettingsFragment.this.getString(showCategories ? R.string.categories : R.string.settings));
                                    actionBar.show();
                                    SettingsFragment.this.setHasOptionsMenu(true);
                                }

                                // show help overlay
                                SettingsFragment.this.showHelpOverlay();
                            }
                        }
                    });
                }
            }
        });
    }

     // MARK: - Help Overlay
    private void showHelpOverlay() {

        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // wait for the views to finish laying out
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = SettingsFragment.this.getActivity();

                if (activity == null) {
                    // shouldn't ever get hit but just in case
                    return;
                }

                // Nothing to point at when the adapter is empty.
                if (adapter.getCount() == 0) {
                    return;
                }

                if (SettingsFragment.this.showCategories) { // categories

                    // getChildAt counts only the rows on screen, so index 1 is the second visible
                    // row. If that row isn't laid out yet, the overlay is skipped.
                    View child = listView.getChildAt(1);
                    if (child == null) {
                        return;
                    }

                    View view = child.findViewById(R.id.checkbox);

                    if (view == null) {
                        return;
                    }

                    // The string is the showcase id the library tracks this sequence by, and it
                    // differs from the other two ids used here.
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCategories");

                    sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, view.findViewById(R.id.checkbox), SettingsFragment.this.getString(R.string.overlay_text_settings_category_item)));
                    sequence.start();

                } else { // communication settings

                    // indexOfSmsSetting gives an adapter position, used here as a visible-child
                    // index. The two line up while the list shows its first row at the top.
                    View child = listView.getChildAt(adapter.indexOfSmsSetting());
                    if (child == null) {
                        return;
                    }

                    View view = child.findViewById(R.id.checkbox);

                    if (view == null) {
                        return;
                    }

                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCommunicationSettings");

                    sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, view.findViewById(R.id.checkbox), SettingsFragment.this.getString(R.string.overlay_text_settings_sms_item)));
                    sequence.start();
                }
            }
        });
    }

    /**
     * Called right after entering edit mode. It looks up actionEdit in the activity, so the edit
     * menu must already be inflated.
     */
    private void showHelpOverlayForEditButton() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this.getActivity(), "SettingsFragmentEditButton");

        sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(this.getActivity(), this.getActivity().findViewById(R.id.actionEdit), this.getString(R.string.overlay_text_settings_edit_button)));
        sequence.start();
    }
}
