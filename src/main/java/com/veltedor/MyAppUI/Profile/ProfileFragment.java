/*
 * Shows the signed-in member's profile (photo or initials, name, membership details, contact
 * details and professional details) and lets the member edit and save some of it. onCreateView
 * binds and themes the views, then starts loadProfileInfo, whose member callbacks all end in
 * updateUI, which stores the member and fills each section. Editing state lives in inEditMode and
 * in the input types of the fields: the single options item alternates between enterEditMode and
 * saveInfo, and saveInfo sends basic data first and professional data only after that succeeds.
 * Industries are edited as a separate working list through EditIndustriesFragment and
 * industryChangedCallback; onBackPressed restores that list from the member, and it is saved on
 * its own while the editor is on screen. A tap on the photo opens CameraOrImagePickerActivity with
 * request code 1, and onActivityResult decodes the chosen image and uploads it.
 */
package com.veltedor.MyAppUI.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.MemberInfo;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class ProfileFragment extends Fragment {

    //region Data Members ----
    private View photoLayout;
    /**
     * This view and initialsTextView are always passed together to ImageAssetImageView with the
     * computed initials.
     */
    private ImageView profileImageView;
    private TextView initialsTextView;
    private TextView nameTextView;

    private View sinceLayout;
    private TextView sinceTextView;
    private View idLayout;
    private TextView idTextView;
    private View expirationLayout;
    private TextView expirationTextView;

    private TextView phoneIcon;
    /**
     * Serves both as a label and as an editor: its input type switches between TYPE_NULL and
     * TYPE_CLASS_PHONE with edit mode, and saveInfo copies its text into member.phoneNumber.
     */
    private EditText phoneNumberEditText;
    private TextView emailIcon;
    private TextView emailTextView;

    private View professionalInfoLayout;
    private EditText titleEditText;
    private EditText companyEditText;
    private TextView industriesIcon;
    private TextView industriesTextView;
    /**
     * Visible only in edit mode, where it takes the place of industriesTextView.
     */
    private Button industriesButton;
    private EditText companyPhoneEditText;
    private TextView websiteIcon;
    private EditText websiteEditText;

    /**
     * Created anew for each accepted image result and hidden on upload success, on upload error
     * (via showError), on a null bitmap, or on an IOException.
     */
    private ProgressDialog uploadProgressDialog;
    /**
     * Null until onCreateOptionsMenu runs, which is why exitEditMode checks it; enterEditMode and
     * saveInfo are only reached from the menu, after it is set.
     */
    private MenuItem editMenuItem;

    /**
     * Assigned only in updateUI, and only from an error-free, non-null result; the click listeners
     * and both save paths read it later.
     */
    private Member member;
    /**
     * Read from OrganizationManager when loading starts; its featureFlags and organizationTypeName
     * decide which sections and whether the options menu appear.
     */
    private Product product;
    /**
     * Working copy of the member's industries, edited by the industries screen and rebuilt from
     * the member by copyIndustriesFromMember; it stays null until that copy first runs.
     */
    private List<Industry> industries;

    /**
     * Read by the phone, company phone and website listeners so that taps while editing place the
     * cursor instead of dialing or opening a link.
     */
    private boolean inEditMode = false;
    //endregion

    //region IFragment Overrides ----
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        //region Associate data members with views
        photoLayout = view.findViewById(R.id.photoLayout);
        profileImageView = view.findViewById(R.id.profileImageView);
        initialsTextView = view.findViewById(R.id.initialsTextView);
        nameTextView = view.findViewById(R.id.nameTextView);

        sinceLayout = view.findViewById(R.id.sinceLayout);
        sinceTextView = view.findViewById(R.id.sinceTextView);
        idLayout = view.findViewById(R.id.idLayout);
        idTextView = view.findViewById(R.id.idTextView);
        expirationLayout = view.findViewById(R.id.expirationLayout);
        expirationTextView = view.findViewById(R.id.expirationTextView);

        phoneIcon = view.findViewById(R.id.phoneIcon);
        phoneNumberEditText = view.findViewById(R.id.phoneNumberEditText);
        emailIcon = view.findViewById(R.id.emailIcon);
        emailTextView = view.findViewById(R.id.emailTextView);

        professionalInfoLayout = view.findViewById(R.id.professionalInfoLayout);
        titleEditText = view.findViewById(R.id.titleEditText);
        companyEditText = view.findViewById(R.id.companyEditText);
        industriesIcon = view.findViewById(R.id.industriesIcon);
        industriesTextView = view.findViewById(R.id.industriesTextView);
        industriesButton = view.findViewById(R.id.industriesButton);
        companyPhoneEditText = view.findViewById(R.id.companyPhoneEditText);
        websiteIcon = view.findViewById(R.id.websiteIcon);
        websiteEditText = view.findViewById(R.id.websiteEditText);
        //endregion

        industriesButton.setOnClickListener(onIndustriesButtonListener);

        //region Set the correct typefaces to the icons
        FontManager.markAsIconContainer(view, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));

        Typeface solidIconsTypeface = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        FontManager.markAsIconContainer(websiteIcon, solidIconsTypeface);
        FontManager.markAsIconContainer(industriesIcon, solidIconsTypeface);

        // Must run after the findViewById block, because applyTheme colors the bound fields
        // directly.
        applyTheme(view);
        //endregion

        loadProfileInfo();

        //region Listeners
        if(!LocalCacheManager.isGuest) {
            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CameraOrImagePickerActivity.class);
                    // Request code 1 is the only code onActivityResult handles.
                    startActivityForResult(intent, 1);
                }
            });
        }
        //endregion

        showHelpOverlay();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the edit menu's items, whatever was in the menu before.
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
        // Cached so the title can switch between edit and save and so saveInfo can disable it
        // while a request runs.
        editMenuItem = menu.findItem(R.id.actionEdit);

        // Every rebuild of the menu starts in view mode with the edit title and locked fields.
        exitEditMode();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item's current title picks the action: with the edit title, the tap enters edit mode
        // and returns at once; any other title, which after enterEditMode is the save title, runs
        // saveInfo.
        if(item.getTitle().equals(getString(R.string.edit))) {
            enterEditMode();
            return true;
        }
        else {
            saveInfo();
        }

        // Only the save path reaches the superclass call; both paths return true.
        super.onOptionsItemSelected(item);

        return true;
    }
    //endregion

    //region Action Handlers ----
    public final View.OnClickListener onIndustriesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh editor is made on each tap and given industryChangedCallback, so its changes
            // go to the working list here and not to the member.
            EditIndustriesFragment editIndustriesFragment = new EditIndustriesFragment();
            editIndustriesFragment.callback = industryChangedCallback;

            // Added over the profile, not replacing it, and put on the back stack, so a back press
            // or the popBackStack in saveInfo returns here; onBackPressed and saveInfo detect the
            // editor by looking up this same container.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.more_frame_placeholder, editIndustriesFragment, editIndustriesFragment.toString())
                    .addToBackStack(editIndustriesFragment.toString())
                    .commit();
        }
    };

    /**
     * onChange keeps the working list and its label in step with each toggle, and isMemberIndustry
     * lets the editor's rows show whether an industry is in the working list.
     */
    public final EditIndustryItemView.IndustryChangedCallback industryChangedCallback = new EditIndustryItemView.IndustryChangedCallback() {
        @Override
        public void onChange(final Industry industry, boolean isSelected) {
            if(isSelected) {
                industries.add(industry);
            }
            else {
                // Matched by id rather than by reference, because the working list holds copies
                // made with the Industry copy constructor.
                CollectionUtilities.remove(industries, new CollectionUtilities.Predicate<Industry>() {
                    @Override
                    public boolean evaluate(Industry element) {
                        return element.id == industry.id;
                    }
                });
            }

            // An empty or null list clears the label instead of showing a joined empty string.
            industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries)
                    ? null
                    : Industry.getStringFromIndustryList(industries)
            );
        }

        @Override
        public boolean isMemberIndustry(final int industryId) {
            // first returns null when nothing matches, so the comparison turns the lookup into a
            // membership test.
            return CollectionUtilities.first(industries, new CollectionUtilities.Predicate<Industry>() {
                @Override
                public boolean evaluate(Industry element) {
                    return element.id == industryId;
                }
            }) != null;
        }
    };
    //endregion

    //region Misc Methods ----
    public boolean onBackPressed() {
        // If edit industries fragment, reset industries
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder) instanceof EditIndustriesFragment) {
            // Throws away unsaved toggles by copying the industries back from the member, then
            // refreshes the label.
            copyIndustriesFromMember();
            industriesTextView.setText(Industry.getStringFromIndustryList(industries));
        }

        // Returns false in every case; this method only resets state and does not claim the back
        // press.
        return false;
    }

    /**
     * Looks up Industry objects for the member's ids, builds a new Industry from each with the
     * copy constructor, and places them in a new ArrayList, so toggling edits neither the member
     * nor the looked-up objects; it needs member.professionalInfo to be non-null.
     */
    private void copyIndustriesFromMember() {
        // Copy the member's industries
        industries = new ArrayList<>(
                CollectionUtilities.clone(
                        IndustriesManager.getIndustriesForIds(member.professionalInfo.industryIds),
                        new CollectionUtilities.CopyPredicate<Industry>() {
                            @Override
                            public Industry copy(Industry elementToCopy) {
                                return new Industry(elementToCopy);
                            }
                        }
                ));
    }

    /**
     * Colors come from ThemeManager.currentTheme; this runs only from onCreateView, so the colors
     * are fixed when the view is created.
     */
    private void applyTheme(View view) {
        ApplicationTheme theme = ThemeManager.currentTheme;

        // The photo area's background drawable is tinted with the accent color.
        ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);
        ((TextView)view.findViewById(R.id.phoneIcon)).setTextColor(theme.iconColor);
        phoneNumberEditText.setTextColor(theme.darkTextColor);
        ((TextView)view.findViewById(R.id.emailIcon)).setTextColor(theme.iconColor);
        emailTextView.setTextColor(theme.mediumTextColor);
        titleEditText.setTextColor(theme.darkTextColor);
        companyEditText.setTextColor(theme.darkTextColor);
        industriesIcon.setTextColor(theme.iconColor);
        industriesTextView.setTextColor(theme.darkTextColor);
        ((TextView)view.findViewById(R.id.companyPhoneIcon)).setTextColor(theme.iconColor);
        companyPhoneEditText.setTextColor(theme.darkTextColor);
        websiteIcon.setTextColor(theme.iconColor);
        websiteEditText.setTextColor(theme.darkTextColor);
    }
    //endregion

    //region Profile Info Methods ----
    private void loadProfileInfo() {
        // Captured once per load, so updateUI and the section methods all test the same product.
        product = OrganizationManager.product;

        // getMember takes two callbacks and both end in updateUI, so the UI may be filled more
        // than once and each pass redraws every section.
        MembersManager.getMember(
                // Member
                new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member result, ApiServiceErrorInfo errorInfo) {
                        updateUI(result, errorInfo);
                    }
                },

                // Industries
                new ApiServiceCallback<Member>() {
                    @Override
                    public void result(final Member memberResult, ApiServiceErrorInfo errorInfo) {
                        // The industry list passed to this callback is not read; updateUI gets the
                        // member from the outer callback and the error from the industries
                        // request.
                        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
                            @Override
                            public void result(List<Industry> result, ApiServiceErrorInfo errorInfo) {
                                updateUI(memberResult, errorInfo);
                            }
                        });
                    }
                }
        );
    }

    private void updateUI(Member result, ApiServiceErrorInfo errorInfo) {
        if(getActivity() == null) {
            // the screen was left before the profile came
            return;
        }

        // Set the action bar title and the options menu
        if(LocalCacheManager.isGuest || product == null || (product.featureFlags & Product.ProfessionalInfo) == 0) {
            // Guests, an unknown product, or a product whose featureFlags lack the
            // ProfessionalInfo bit (the AND gives 0) stay in view mode and get no options menu
            // from here.
            exitEditMode();
        }
        else {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(getString(R.string.my_profile));
            actionBar.show();

            // Causes onCreateOptionsMenu to run, which caches editMenuItem and resets to view
            // mode.
            setHasOptionsMenu(true);
        }

        // The action bar and menu are set even on error; the data views keep whatever text they
        // had.
        if(errorInfo != null) {
            return;
        }

        member = result;
        if(member == null) {
            return;
        }

        // The sections are filled in order: photo, main info, contact info, professional info.
        updateProfileImage();

        updateMainInfo();

        updateContactInfo();

        updateProfessionalInfo();
    }

    private void updateProfileImage() {
        // Takes the first letter of each name part that is present: first name Ana and last name
        // Lee give AL, a missing first name with Lee gives L, and two missing names give an empty
        // string.
        String initials = (ApiUtilities.isStringNullOrEmpty(member.firstName) ? "" : String.valueOf(member.firstName.charAt(0)))
                + (ApiUtilities.isStringNullOrEmpty(member.lastName) ? "" : String.valueOf(member.lastName.charAt(0)));

        ImageAssetImageView.loadAssetIntoCircularView(profileImageView,
                member.photo,
                initialsTextView,
                initials
        );
    }

    private void updateMainInfo() {
        nameTextView.setText(member.fullName());

        // Membership info is hidden for camps or when no product is known
        if(product == null || product.organizationTypeName.equals("Camps")) {
            sinceLayout.setVisibility(View.GONE);
            idLayout.setVisibility(View.GONE);
            expirationLayout.setVisibility(View.GONE);
            return;
        }

        MemberInfo memberInfo = member.memberInfo;
        // Without memberInfo, the since, ID and expiration rows keep their layout text.
        if(memberInfo == null) {
            return;
        }

        // Two-digit month, two-digit day and four-digit year separated by slashes, in the US
        // locale whatever the device locale is.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        sinceTextView.setText((member.memberInfo.startDate == null)
                ? getString(R.string.n_a)
                : dateFormat.format(member.memberInfo.startDate));

        idTextView.setText((memberInfo.membershipNumber == null)
                ? getString(R.string.n_a)
                : memberInfo.membershipNumber);

        // A missing renewal date shows the not specified string, while missing start dates and
        // numbers show the n/a string.
        expirationTextView.setText((memberInfo.renewalDate == null)
                ? getString(R.string.not_specified)
                : dateFormat.format(memberInfo.renewalDate));
    }

    private void updateContactInfo() {
        // Add on click listeners for phone number
        if(member.phoneNumber != null) {
            phoneNumberEditText.setText(member.phoneNumber);

            View.OnClickListener phoneOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(inEditMode) {
                        return;
                    }

                    // Logs a phone contact event with the member id and contact type before
                    // dialing the number.
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));
                    LauncherUtilities.callNumber(getActivity(), member.phoneNumber);
                }
            };

            // The same listener serves the number and its icon, so either one dials.
            phoneNumberEditText.setOnClickListener(phoneOnClickListener);
            phoneIcon.setOnClickListener(phoneOnClickListener);
        }

        // Add on click listeners for email address
        if(member.emailAddress != null) {
            emailTextView.setText(member.emailAddress);

            View.OnClickListener emailOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No edit-mode check is needed here because the email field is never made
                    // editable.
                    LauncherUtilities.email(getActivity(), member.emailAddress);
                }
            };

            emailTextView.setOnClickListener(emailOnClickListener);
            emailIcon.setOnClickListener(emailOnClickListener);
        }
    }

    private void updateProfessionalInfo() {
        final ProfessionalInfo professionalInfo = member.professionalInfo;
        // Hides the whole section and returns before the working industry list is copied, so in
        // this case industries keeps its previous value.
        if(product == null || (product.featureFlags & Product.ProfessionalInfo) == 0 || professionalInfo == null) {
            professionalInfoLayout.setVisibility(View.GONE);
            return;
        }

        if(professionalInfo.title != null) {
            titleEditText.setText(professionalInfo.title);
        }

        if(professionalInfo.companyName != null) {
            companyEditText.setText(professionalInfo.companyName);
        }

        // Provisional label built from the ids; it is replaced below once the working list has
        // been copied.
        industriesTextView.setText(Industry.getStringFromList(professionalInfo.industryIds));

        if(professionalInfo.companyPhone != null) {
            companyPhoneEditText.setText(professionalInfo.companyPhone);
            // The listener reads the captured professionalInfo object; saveInfo writes new values
            // into that same object, so after a save a tap dials the saved company number.
            companyPhoneEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(inEditMode) {
                        return;
                    }

                    LauncherUtilities.callNumber(getActivity(), professionalInfo.companyPhone);
                }
            });
        }

        if(professionalInfo.companyWebSiteUrl != null) {
            websiteEditText.setText(professionalInfo.companyWebSiteUrl);
            websiteEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(inEditMode) {
                        return;
                    }

                    LauncherUtilities.openUrl(getActivity(), professionalInfo.companyWebSiteUrl);
                }
            });
        }

        // Builds the working list from the member now that professional info is known to exist.
        copyIndustriesFromMember();

        industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries)
                ? null
                : Industry.getStringFromIndustryList(industries)
        );
    }

    private void saveInfo() {
        // Disabled so repeat taps can't send overlapping saves; success or the error dialog's OK
        // button enables it again.
        editMenuItem.setEnabled(false);

        // If edit industries fragment, only save the industries
        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder) instanceof EditIndustriesFragment) {
            // Every field except the industries is copied from the member's saved values, not from
            // the edit fields, so unsaved text edits are not sent with the industries.
            final ProfessionalInfo info = new ProfessionalInfo();
            info.title = member.professionalInfo.title;
            info.companyName = member.professionalInfo.companyName;
            info.companyPhone = member.professionalInfo.companyPhone;
            info.companyWebSiteUrl = member.professionalInfo.companyWebSiteUrl;
            // Maps the working list to ids, for example industries with ids 4 and 9 become [4, 9].
            info.industryIds = CollectionUtilities.transform(industries, new CollectionUtilities.TransformPredicate<Industry, Integer>() {
                @Override
                public Integer transform(Industry industry) {
                    return industry.id;
                }
            });

            MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
                    // Handle errors
                    if(errorInfo != null) {
                        displayUpdateError(errorInfo);
                        return;
                    }

                    // Set new industry ids
                    member.professionalInfo.industryIds = info.industryIds;

                    // Go back to profile
                    getActivity().getSupportFragmentManager().popBackStack();

                    // Re-enable the save button
                    editMenuItem.setEnabled(true);
                }
            });

            return;
        }

        // Just general profile
        member.phoneNumber = phoneNumberEditText.getText().toString();
        // The two requests run one after the other: professional info is sent only after the basic
        // member update reports no error.
        MembersManager.updateBasicMember(member, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
                // Handle errors
                if(errorInfo != null) {
                    displayUpdateError(errorInfo);
                    return;
                }

                // Save professional info
                ProfessionalInfo professionalInfo = new ProfessionalInfo();
                professionalInfo.title = titleEditText.getText().toString();
                professionalInfo.companyName = companyEditText.getText().toString();
                professionalInfo.companyPhone = companyPhoneEditText.getText().toString();
                professionalInfo.companyWebSiteUrl = websiteEditText.getText().toString();
                professionalInfo.industryIds = CollectionUtilities.transform(industries, new CollectionUtilities.TransformPredicate<Industry, Integer>() {
                    @Override
                    public Integer transform(Industry industry) {
                        return industry.id;
                    }
                });

                // Final alias so the inner callback can read the sent values.
                final ProfessionalInfo info = professionalInfo;
                MembersManager.updateProfessionalInfo(professionalInfo, new ApiServiceCallback<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
                        // Handle errors
                        if(errorInfo != null) {
                            displayUpdateError(errorInfo);
                            return;
                        }

                        // Save professional info to member model
                        member.professionalInfo.title = info.title;
                        member.professionalInfo.companyName = info.companyName;
                        member.professionalInfo.companyPhone = info.companyPhone;
                        member.professionalInfo.companyWebSiteUrl = info.companyWebSiteUrl;
                        member.professionalInfo.industryIds = info.industryIds;

                        // Re-enable the save button
                        editMenuItem.setEnabled(true);

                        // Stop editing
                        exitEditMode();
                    }
                });
            }
        });
    }
    //endregion

    //region Profile Image Methods ----
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 with non-null data is handled; anything else is
        // ignored, and the superclass is not called.
        if(resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            Uri photoUri = null;

            // For choosing multiple images from gallery
            ClipData multipleImageClipData = data.getClipData();
            // When the picker returns several images, only the first is used.
            if(multipleImageClipData != null && multipleImageClipData.getItemCount() > 0) {
                photoUri = multipleImageClipData.getItemAt(0).getUri();
            }
            // For taking a picture, choosing single image from gallery
            else if(data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                photoUri = data.getData();
            }

            if(photoUri == null) {
                return;
            }

            // Create progress dialog
            uploadProgressDialog = new ProgressDialog(getActivity());
            uploadProgressDialog.setTitle(getString(R.string.please_wait));
            uploadProgressDialog.setMessage(getString(R.string.uploading));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.show();

            try {
                // Decodes the full image from the content resolver; a null result closes the
                // dialog and nothing is uploaded.
                Bitmap unrotatedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                if (unrotatedBitmap == null) {
                    uploadProgressDialog.hide();
                    return;
                }

                // The decoded bitmap is passed with its URI to UrlUtilities.getRotatedBitmap, and
                // the bitmap it returns is what gets uploaded.
                Bitmap bitmap = UrlUtilities.getRotatedBitmap(getActivity(), photoUri, unrotatedBitmap);
                MembersManager.updateProfilePhoto(bitmap, new ApiServiceCallback<ImageAsset>() {
                    @Override
                    public void result(ImageAsset result, ApiServiceErrorInfo errorInfo) {
                        // Show any errors
                        if (errorInfo != null) {
                            showError(errorInfo);
                            return;
                        }

                        // Set new photo in our model
                        member.photo = result;

                        // Show the new photo
                        updateProfileImage();

                        uploadProgressDialog.hide();
                    }
                });
            }
            catch(IOException ignored) {
                uploadProgressDialog.hide();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Used for photo uploads: it closes the progress dialog and shows the platform alert dialog,
     * titled with the app name.
     */
    private void showError(ApiServiceErrorInfo errorInfo) {
        uploadProgressDialog.hide();

        new AlertDialog.Builder(getActivity())
                .setTitle(AppContext.appName)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(errorInfo.errorMessage)
                .show();
    }

    /**
     * Used for profile saves: its OK button enables the save item again and returns to view mode,
     * dropping the unsaved state of the fields.
     */
    private void displayUpdateError(ApiServiceErrorInfo errorInfo) {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(errorInfo.errorMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        editMenuItem.setEnabled(true);
                        exitEditMode();
                    }
                })
                .show();
    }
    //endregion

    //region Editing Methods ----
    private void exitEditMode() {
        // TYPE_NULL stops the keyboard from opening, so a tap reaches the click listeners, which
        // then act as links.
        inEditMode = false;

        // updateUI can call this before the menu exists, so the item may still be null.
        if(editMenuItem != null) {
            editMenuItem.setTitle(getString(R.string.edit));
        }

        phoneNumberEditText.setInputType(InputType.TYPE_NULL);
        titleEditText.setInputType(InputType.TYPE_NULL);
        // Read-only title and company are centered; enterEditMode switches them to vertical
        // centering for typing.
        titleEditText.setGravity(Gravity.CENTER);
        companyEditText.setInputType(InputType.TYPE_NULL);
        companyEditText.setGravity(Gravity.CENTER);
        companyPhoneEditText.setInputType(InputType.TYPE_NULL);
        websiteEditText.setInputType(InputType.TYPE_NULL);
        industriesButton.setVisibility(View.GONE);
        industriesTextView.setVisibility(View.VISIBLE);

        // The keyboard is hidden only when some view has focus, because a window token is needed.
        View currentFocusedView = getActivity().getCurrentFocus();
        if(currentFocusedView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void enterEditMode() {
        inEditMode = true;

        // From now on the next tap on the item goes to saveInfo, because onOptionsItemSelected
        // checks the title.
        editMenuItem.setTitle(getString(R.string.save));

        // Phone fields get a phone keypad and the website gets URI input; the title and company
        // fields capitalize words.
        phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        titleEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        titleEditText.setGravity(Gravity.CENTER_VERTICAL);
        companyEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        companyEditText.setGravity(Gravity.CENTER_VERTICAL);
        companyPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        websiteEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // In edit mode the industries label is replaced by the button that opens the editor.
        industriesButton.setVisibility(View.VISIBLE);
        industriesTextView.setVisibility(View.GONE);
    }
    //endregion

    //region Help Overlay Methods ----
    private void showHelpOverlay() {
        FragmentActivity activity = getActivity();
        // There is nowhere to attach the overlay when the fragment is detached.
        if (activity == null) {
            return;
        }

        // The sequence is created under the id "ProfileFragment".
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "ProfileFragment");

        // Add profile image and name
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, photoLayout, getString(R.string.overlay_text_profile_image)));

        sequence.start();
    }
    //endregion
}
