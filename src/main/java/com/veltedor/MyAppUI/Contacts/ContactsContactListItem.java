/*
 * Renders one row of the contacts list for either a Contact or a Member, showing a photo or
 * initials, the name, an optional title, company and industries, and call and email buttons.
 * onFinishInflate binds the child views and applies theme colors, so either public configCell
 * overload may only run after inflation. Both overloads feed a shared private configCell and then
 * adjust the professional-info fields. The public `member` field records which kind of row is
 * shown: SendStatisticsUpdate reads it to choose the logged action type, and ContactsFragment
 * reads it to decide whether a tap opens member details.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class ContactsContactListItem extends FrameLayout {
   private View listItemLayout;
    private View photoLayout;
    private ImageView profileImageView;
    private TextView initialsTextView;
    private TextView nameTextView;
    private TextView titleTextView;
    private TextView companyTextView;
    private TextView industriesTextView;
    private Button callButton;
    private Button emailButton;
    /**
     * Null for rows built from a Contact and set for Member rows, so any reader can tell the two
     * kinds apart after configuration.
     */
    public Member member;
    private String department;

    public ContactsContactListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.listItemLayout = findViewById(R.id.listItemLayout);
        this.photoLayout = findViewById(R.id.photoLayout);
        this.profileImageView = (ImageView)findViewById(R.id.profileImageView);
        this.initialsTextView = (TextView)findViewById(R.id.initialsTextView);
        this.nameTextView = (TextView)findViewById(R.id.nameTextView);
        this.titleTextView = (TextView)findViewById(R.id.titleTextView);
        this.companyTextView = (TextView)findViewById(R.id.companyTextView);
        this.industriesTextView = (TextView)findViewById(R.id.industriesTextView);
        this.callButton = (Button)findViewById(R.id.callButton);
        this.emailButton = (Button)findViewById(R.id.emailButton);
        // isInEditMode is true in the layout editor's preview, so the icon font is loaded only in
        // the running app.
        if (!isInEditMode())
        {
            Typeface typeface = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");
            FontManager.markAsIconContainer(this, typeface);
        }
        // Must follow the findViewById calls, because applyTheme dereferences photoLayout and both
        // buttons.
        applyTheme();
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);
        callButton.setTextColor(theme.iconColor);
        emailButton.setTextColor(theme.iconColor);
    }

    /**
     * Company and industries are always hidden for contacts, and the department is passed as its
     * name or null when absent. Clearing member keeps a row previously used for a Member from
     * logging member statistics or opening member details.
     */
    public void configCell(Contact contact, Department _department, int marginRight) {
        this.member = null; // a contact, not a member
        configCell(contact.id, contact.firstName, contact.lastName, contact.title, _department == null ? null : _department.name, contact.photo, contact.phoneNumber, contact.emailAddress, marginRight);
        companyTextView.setVisibility(GONE);
        industriesTextView.setVisibility(GONE);
    }

    /**
     * Title is passed as null, so the shared configCell hides it, and updateProfessionalInfo then
     * shows it again only if the member's professional info has a title.
     */
    public void configCell(Member member, int marginRight)
    {
        this.member = member;
        configCell(member.id, member.firstName, member.lastName, null, null, member.photo, member.phoneNumber, member.emailAddress, marginRight);
        updateProfessionalInfo(member);
    }

    /**
     * Each visibility is set in both branches, so a row configured earlier never keeps a stale
     * title or button. Only the right margin is replaced.
     */
    private void configCell(final int contactId, String firstName, String lastName, String title, String _department, ImageAsset photo, final String phoneNumber, final String emailAddress, int marginRight)
    {
        department = _department;
        // Initials take the first character of each non-empty name, so "Ada" and "Lane" give "AL",
        // "Ada" with a null last name gives "A", and two empty names give "".
        String firstInitial = ApiUtilities.isStringNullOrEmpty(firstName) ? "" : String.valueOf(firstName.charAt(0));
        String lastInitial = ApiUtilities.isStringNullOrEmpty(lastName) ? "" : String.valueOf(lastName.charAt(0));
        String initials = firstInitial + lastInitial;

        ImageAssetImageView.loadAssetIntoCircularView(profileImageView, photo, initialsTextView, initials);
        nameTextView.setText(String.format("%s %s", firstName, lastName));
        if (ApiUtilities.isStringNullOrEmpty(title))
            titleTextView.setVisibility(View.GONE);
        else
        {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        if (ApiUtilities.isStringNullOrEmpty(phoneNumber))
            callButton.setVisibility(GONE);
        else
        {
            callButton.setVisibility(VISIBLE);
            // A new listener is installed on every configuration and captures the final contactId
            // and phoneNumber, so a tap always uses the values from the latest call.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistics event is logged before the dialer is launched, and it is
                    // logged on every tap.
                    SendStatisticsUpdate(contactId, StatisticsManager.ContactType.Phone);
                    LauncherUtilities.callNumber(getContext(), phoneNumber);
                }
            });
        }

        if (ApiUtilities.isStringNullOrEmpty(emailAddress))
            emailButton.setVisibility(GONE);
        else
        {
            emailButton.setVisibility(VISIBLE);
            emailButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendStatisticsUpdate(contactId, StatisticsManager.ContactType.Email);
                    LauncherUtilities.email(getContext(), emailAddress);
                }
            });
        }


        // The cast requires listItemLayout's parent to supply MarginLayoutParams. Left, top and
        // bottom margins are kept, and only the right margin takes the value passed in.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) listItemLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, marginRight, layoutParams.bottomMargin);
        listItemLayout.setLayoutParams(layoutParams);
    }

    private void updateProfessionalInfo(Member member)
    {
        // A null product counts as the feature being enabled. Fields are hidden only when a
        // product exists and its ProfessionalInfo bit is clear; for example, featureFlags of 0
        // hides company and industries.
        if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.ProfessionalInfo) == 0)
        {
            companyTextView.setVisibility(GONE);
            industriesTextView.setVisibility(GONE);
        }
        else
        {
            // Title is hidden here too, and in the feature-off branch above it stays hidden
            // because the Member overload passed a null title.
            if (member == null || member.professionalInfo == null)
            {
                titleTextView.setVisibility(GONE);
                companyTextView.setVisibility(GONE);
                industriesTextView.setVisibility(GONE);
            }
            else
            {
                ProfessionalInfo info = member.professionalInfo;
                titleTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(info.title) ? GONE : VISIBLE);
                companyTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(info.companyName) ? View.GONE : VISIBLE);
                // Text is copied only for non-null values. An empty string still leaves the view
                // GONE through the visibility check above.
                if (info.title != null)
                    titleTextView.setText(info.title);
                if (info.companyName != null)
                    companyTextView.setText(info.companyName);
                // setText runs even when the string is empty, which clears industries left over
                // from an earlier configuration.
                String industries = (info.industryIds == null) ? "" : Industry.getStringFromList(info.industryIds);
                industriesTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(industries) ? GONE : VISIBLE);
                industriesTextView.setText(industries);
            }
        }
    }

    /**
     * The action type depends on the `member` field at tap time, not at configuration time. The
     * numeric ContactType value is logged as a string under the "ContactType" key.
     */
    private void SendStatisticsUpdate(int id, StatisticsManager.ContactType type)
    {
        if (member != null)
            StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, id, "ContactType", String.valueOf(type.getValue()));
        else
            StatisticsManager.logEvent(StatisticsManager.ActionType.ContactCommunication, id, "ContactType", String.valueOf(type.getValue()));
    }
}
