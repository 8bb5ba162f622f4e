/*
 * Screen that lists the organization's category types, with each row showing which of the member's
 * categories fall under it. On creation it sets up the list and the action bar title, then calls
 * loadCategories. loadCategories fetches the organization, then the member, flags each
 * organization category as belonging to the member or not, and shows the sorted types. Tapping a
 * type pushes a SettingsFragment for that type. When that fragment reports a save, this screen
 * passes the event to its own callback and reloads.
 */
package com.veltedor.MyAppUI.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CategoryTypesFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback {

    /**
     * A callback type of its own, separate from SettingsFragment's, that lets whoever opened this
     * screen learn that settings were saved.
     */
    public interface SettingsFragmentCallback {
        void settingsSaved();
    }

    private ListView listView;
    private CategoryItemTypesAdapter adapter;
    private Member member;

    /**
     * Optional; settingsSaved calls it only when it is set.
     */
    public SettingsFragmentCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_types, container, false);

        listView = view.findViewById(R.id.listView);

        adapter = new CategoryItemTypesAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The host must be an AppCompatActivity with a support action bar, because the cast and
        // the calls below rely on both.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.category_types);
        actionBar.show();

        // The list stays empty until loadCategories' callbacks deliver data.
        loadCategories();

        return view;
    }

    private void loadCategories() {
        // The two lookups are chained, so the member is requested only after the organization
        // comes back with no error. Flagging each category needs both results.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization organization, ApiServiceErrorInfo error) {
                if (error == null && organization != null) {
                    MembersManager.getMember(new ApiServiceCallback<Member>() {
                        @Override
                        public void result(final Member member, ApiServiceErrorInfo error) {
                            // Besides having no error, the member, its info and its category list
                            // must all be present. Otherwise the same error dialog as in the
                            // organization step is shown.
                            if (error == null && member != null && member.memberInfo != null && member.memberInfo.categories != null) {
                                // Each organization category is copied rather than flagged in
                                // place. A copy is flagged when the member's category list
                                // contains it, so the flag follows CategoryItem's equality.
                                // Example: organization categories A, B and C, with a member list
                                // holding B, give copies A(false), B(true) and C(false).
                                List<CategoryItem> memberCategories = CollectionUtilities.clone(organization.categories,
                                        new CollectionUtilities.CopyPredicate<CategoryItem>() {
                                            @Override
                                            public CategoryItem copy(CategoryItem elementToCopy) {
                                                CategoryItem copy = new CategoryItem(elementToCopy);
                                                copy.isMemberCategory = member.memberInfo.categories.contains(copy);
                                                return copy;
                                            }
                                        });

                                // Set before updateData so that every row bound afterwards reads
                                // the new flags.
                                CategoryTypesFragment.this.adapter.memberCategories = memberCategories;

                                Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoryMap = organization.getCategoriesByType();
                                // Only types that occur among the organization's categories become
                                // rows, ordered by the types' own isSortedBefore comparison.
                                List<CategoryItem.CategoryItemType> data = new ArrayList<>(categoryMap.keySet());
                                Collections.sort(data, new Comparator<CategoryItem.CategoryItemType>() {
                                    @Override
                                    public int compare(CategoryItem.CategoryItemType lhs, CategoryItem.CategoryItemType rhs) {
                                        return lhs.isSortedBefore(rhs);
                                    }
                                });

                                adapter.updateData(data);
                            } else {
                                // Falls back to a generic update-error string when no error info
                                // came back, for example when the member is null with no error.
                                String message = error != null ? error.errorMessage : getString(R.string.update_error);
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, null).show();
                            }
                        }
                    }, null);
                } else {
                    String message = error != null ? error.errorMessage : getString(R.string.update_error);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        }, null);
    }

    /**
     * Opens the category settings for the tapped type on top of this screen, in its placeholder
     * frame with slide animations. The fragment goes on the back stack, so Back returns here. This
     * screen is set as its callback, so a save reaches settingsSaved below.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CategoryItem.CategoryItemType categoryItemType = adapter.getItem(position);

            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.callback = CategoryTypesFragment.this;
            settingsFragment.showCategories = true;
            settingsFragment.categoryItemType = categoryItemType;

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.category_types_frame_placeholder, settingsFragment, "categoriesFragment")
                    .addToBackStack(settingsFragment.toString())
                    .commit();

        }
    };

    @Override
    public void settingsSaved() {
        if (callback != null) {
            callback.settingsSaved();
        }
        // Reloads so the row summaries show the categories that were just saved.
        loadCategories();
    }
}
