/*
 * Shows one member's profile: a photo or initials, the name, contact rows and professional
 * details. Any row whose data is empty is hidden. onCreateView inflates the layout, caches its
 * views in fields, sets the icon fonts, applies the theme colours, then fills the rows from the
 * public member field. member must be assigned before the view is created, because updateUI reads
 * it only once, during onCreateView. Tapping a visible phone, email, company phone or website row
 * logs a communication event and passes the value to a launcher helper.
 */
package com.veltedor.MyAppUI.Contacts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class MemberDetailFragment extends Fragment {
    /**
     * Read when the view is built and again by the phone and email listeners when they are
     * touched, so those listeners use whatever member holds at that moment.
     */
    public Member member;

    private ImageView profileImageView;
    private TextView initialsTextView, nameTextView, phoneNumberTextView, emailTextView;
    private TextView titleTextView, companyTextView, industriesTextView, companyPhoneTextView, websiteTextView;
    private TextView industriesIcon, websiteIcon;
    /**
     * Row containers whose visibility is switched, so a row's icon and text disappear together.
     */
    private View photoLayout, phoneLayout, emailLayout, companyPhoneLayout, websiteLayout;

    /**
     * Fragment recreation by the framework goes through this public no-argument constructor, which
     * leaves member null.
     */
    public MemberDetailFragment()
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_member_detail, container, false);
        photoLayout = fragmentView.findViewById(R.id.photoLayout);
        profileImageView = (ImageView)fragmentView.findViewById(R.id.profileImageView);
        initialsTextView = (TextView)fragmentView.findViewById(R.id.initialsTextView);
        nameTextView = (TextView)fragmentView.findViewById(R.id.nameTextView);
        phoneLayout = fragmentView.findViewById(R.id.phoneLayout);
        phoneNumberTextView = (TextView)fragmentView.findViewById(R.id.phoneNumberTextView);
        emailLayout = fragmentView.findViewById(R.id.emailLayout);
        emailTextView = (TextView)fragmentView.findViewById(R.id.emailTextView);
        titleTextView = (TextView)fragmentView.findViewById(R.id.titleTextView);
        companyTextView = (TextView)fragmentView.findViewById(R.id.companyTextView);
        industriesIcon = (TextView)fragmentView.findViewById(R.id.industriesIcon);
        industriesTextView = (TextView)fragmentView.findViewById(R.id.industriesTextView);
        companyPhoneLayout = fragmentView.findViewById(R.id.companyPhoneLayout);
        companyPhoneTextView = (TextView)fragmentView.findViewById(R.id.companyPhoneTextView);
        websiteLayout = fragmentView.findViewById(R.id.websiteLayout);
        websiteIcon = (TextView)fragmentView.findViewById(R.id.websiteIcon);
        websiteTextView = (TextView)fragmentView.findViewById(R.id.websiteTextView);

        Typeface iconTypeface = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        // Gives the whole inflated tree the fontello icon font.
        FontManager.markAsIconContainer(fragmentView, iconTypeface);
        // The website and industries icons take the solid icon font instead of the one given to
        // the whole tree above.
        Typeface solidIcons = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        FontManager.markAsIconContainer(websiteIcon, solidIcons);
        FontManager.markAsIconContainer(industriesIcon, solidIcons);

        // Must run after the lookups above, since it colours the cached fields. It also gets the
        // root view to find three icons that are not kept in fields.
        applyTheme(fragmentView);

        // Runs once per view creation, so later changes to member are not shown until the view is
        // rebuilt.
        updateUI();

        return fragmentView;
    }

    private void applyTheme(View view)
    {
        // The theme is read once here, so a later theme change does not recolour a view that
        // already exists.
        ApplicationTheme theme = ThemeManager.currentTheme;
        ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);
        ((TextView)view.findViewById(R.id.phoneIcon)).setTextColor(theme.iconColor);
        phoneNumberTextView.setTextColor(theme.darkTextColor);
        ((TextView)view.findViewById(R.id.emailIcon)).setTextColor(theme.iconColor);
        emailTextView.setTextColor(theme.darkTextColor);
        titleTextView.setTextColor(theme.darkTextColor);
        companyTextView.setTextColor(theme.darkTextColor);
        industriesIcon.setTextColor(theme.iconColor);
        industriesTextView.setTextColor(theme.darkTextColor);
        ((TextView)view.findViewById(R.id.companyPhoneIcon)).setTextColor(theme.iconColor);
        companyPhoneTextView.setTextColor(theme.darkTextColor);
        websiteIcon.setTextColor(theme.iconColor);
        websiteTextView.setTextColor(theme.darkTextColor);
    }

    private void updateUI()
    {
        // With no member the layout stays as inflated: themed, but with no data filled in and no
        // listeners attached.
        if(member == null)
        {
            return;
        }

        updateProfileImage();
        updateMainInfo();
        updateContactInfo();
        updateProfessionalInfo();
    }

    private void updateProfileImage()
    {
        // Takes the first letter of each non-empty name. For example, "Ana" and "Lee" give "AL",
        // "Ana" and null give "A", and two empty names give "".
        String initials = (ApiUtilities.isStringNullOrEmpty(member.firstName) ? "" : String.valueOf(member.firstName.charAt(0))) +
                          (ApiUtilities.isStringNullOrEmpty(member.lastName) ? "" : String.valueOf(member.lastName.charAt(0)));
        ImageAssetImageView.loadAssetIntoCircularView(profileImageView, member.photo, initialsTextView, initials);
    }

    private void updateMainInfo()
    {
        nameTextView.setText(member.fullName());
    }

    private void updateContactInfo()
    {
        // Rows are only ever set to GONE, never back to VISIBLE. That works because each call runs
        // on a freshly inflated layout.
        if(ApiUtilities.isStringNullOrEmpty(member.phoneNumber))
        {
            phoneLayout.setVisibility(View.GONE);
        }
        else
        {
            phoneNumberTextView.setText(member.phoneNumber);
            // Acts only on ACTION_UP and returns true to consume it. Every other action returns
            // false and is left to the view's own handling.
            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if(event.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }
                    // The contact type is logged as the string form of the enum's numeric value,
                    // keyed by member.id.
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));
                    LauncherUtilities.callNumber(getActivity(), member.phoneNumber);
                    return true;
                }
            });
        }

        // Same pattern as the phone row: hide the row when empty, otherwise show the address and
        // open the mail launcher on release.
        if(ApiUtilities.isStringNullOrEmpty(member.emailAddress))
        {
            emailLayout.setVisibility(View.GONE);
        }
        else
        {
            emailTextView.setText(member.emailAddress);
            emailLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if(event.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Email.getValue()));
                    LauncherUtilities.email(getActivity(), member.emailAddress);
                    return true;
                }
            });
        }
    }

    private void updateProfessionalInfo()
    {
        // final so the anonymous listeners below can capture it. They keep this object even if
        // member is reassigned later.
        final ProfessionalInfo professionalInfo = member.professionalInfo;

        // Each field check repeats the null test on professionalInfo, so a member without
        // professional info hides every row in this section.
        if(professionalInfo == null || ApiUtilities.isStringNullOrEmpty(professionalInfo.title))
        {
            // Title and company are single text views, so they are hidden directly rather than
            // through a layout.
            titleTextView.setVisibility(View.GONE);
        }
        else
        {
            titleTextView.setText(professionalInfo.title);
        }

        if(professionalInfo == null || ApiUtilities.isStringNullOrEmpty(professionalInfo.companyName))
        {
            companyTextView.setVisibility(View.GONE);
        }
        else
        {
            companyTextView.setText(professionalInfo.companyName);
        }

        // Empty when there is no professional info or no industry id list. It is also empty when
        // Industry.getStringFromList returns an empty or null string for the ids.
        String industriesString = (professionalInfo == null || professionalInfo.industryIds == null) ? "" : Industry.getStringFromList(professionalInfo.industryIds);
        if(ApiUtilities.isStringNullOrEmpty(industriesString))
        {
            // The industries icon is a separate view here, so it must be hidden alongside the
            // text.
            industriesTextView.setVisibility(View.GONE);
            industriesIcon.setVisibility(View.GONE);
        }
        else
        {
            industriesTextView.setText(industriesString);
        }

        if(professionalInfo == null || ApiUtilities.isStringNullOrEmpty(professionalInfo.companyPhone))
        {
            companyPhoneLayout.setVisibility(View.GONE);
        }
        else
        {
            companyPhoneTextView.setText(professionalInfo.companyPhone);
            companyPhoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if(event.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    // Logs the same Phone contact type as the personal phone row, so statistics do
                    // not tell the two numbers apart.
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));
                    // Dials the company number from the captured professionalInfo, not from
                    // member.
                    LauncherUtilities.callNumber(getActivity(), professionalInfo.companyPhone);

                    return true;
                }
            });
        }

        if(professionalInfo == null || ApiUtilities.isStringNullOrEmpty(professionalInfo.companyWebSiteUrl))
        {
            websiteLayout.setVisibility(View.GONE);
        }
        else
        {
            websiteTextView.setText(professionalInfo.companyWebSiteUrl);
            websiteLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if(event.getAction() != MotionEvent.ACTION_UP)
                    {
                        return false;
                    }

                    // Logged with the Website contact type before the captured URL is opened.
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Website.getValue()));
                    LauncherUtilities.openUrl(getActivity(), professionalInfo.companyWebSiteUrl);

                    return true;
                }
            });
        }
    }
}
