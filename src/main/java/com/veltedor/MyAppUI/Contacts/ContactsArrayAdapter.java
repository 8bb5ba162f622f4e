/*
 * Backs a contacts list with three modes: departments with their contacts, all members grouped
 * under the first letter of their last name, and members filtered by a search string. Each mode
 * rebuilds the rows as a flat sequence of ListItem headers, each followed by its member or contact
 * rows. It then tells the fragment that data has loaded and refreshes the list. Department and
 * member lists are fetched through the organization managers and cached in fields for later mode
 * switches. The SectionIndexer side reuses the department names or sorted letters built alongside
 * the rows to map a section to its header's position.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;


class ContactsArrayAdapter extends ArrayAdapter<ContactsArrayAdapter.ListItem> implements SectionIndexer
{
    private ContactsFragment fragment;

    private LayoutInflater inflater;

    /**
     * Full member cache. Search results are grouped from it but never stored back, so clearing the
     * search restores every member.
     */
    private List<Member> members = new ArrayList<Member>();

    private List<Department> departments = new ArrayList<Department>();

    private ViewMode viewMode = ViewMode.Organization;

    /**
     * Lower-cased last query, used to skip repeated identical searches; null forces the next
     * search to run.
     */
    private String currentSearchString = null;

    private List<List<Contact>> searchResults = new ArrayList<List<Contact>>();

    /**
     * Section titles for Organization mode: one per department, including departments that have no
     * contacts.
     */
    private String[] departmentNames;

    private int rightMargin;

    /**
     * Sorted group keys from the last member grouping, used as sections in both Members and Search
     * modes.
     */
    private String[] memberLetters;

    private Map<String, List<Member>> groupedMembers;

    /**
     * The adapter starts in Organization mode and begins loading departments straight away.
     */
    ContactsArrayAdapter(Context context, int textViewResourceId, ContactsFragment fragment)
    {
        super(context, textViewResourceId);

        this.fragment = fragment;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.updateContacts();
    }

    ViewMode getViewMode()
    {
        return this.viewMode;
    }

    void setViewMode(ViewMode viewMode)
    {
        if (this.viewMode == viewMode)
        {
            return;
        }

        this.viewMode = viewMode;

        // Clearing the query makes the search("") below run instead of matching the stored string,
        // so switching to Search first shows all members.
        this.currentSearchString = null;

        if (viewMode == ViewMode.Search)
        {
            this.search("");
        }
        else
        if (viewMode == ViewMode.Organization)
        {
            this.updateContacts();
        }
        else
        if (viewMode == ViewMode.Members)
        {
            this.updateMembers();
        }
        else
        {
            this.search("");
        }
    }

    void setExtraRightMargin(boolean extraMargin)
    {
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();

        // 40 dp converted to pixels for this screen, for example 80 px at density 2.0. No refresh
        // happens here; the margin takes effect as rows are next bound.
        this.rightMargin = extraMargin ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics) : 0;
     }

    private void updateContacts()
    {
        // A non-empty cache is shown again with no network call. An empty cache, including one
        // left by a failed load, triggers a new fetch.
        if (!ApiUtilities.isCollectionNullOrEmpty(this.departments))
        {
            this.updateAdapterWithDepartmentsList(this.departments, null);

            return;
        }

        // The calls are chained so departments are requested only after the organization and the
        // industries have come back. Only the departments reach the list; the earlier results are
        // not read here.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                // We need to preload industries as this is not an async call (so they will get loaded synchronously if needed)...
                //
                IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
                    @Override
                    public void result(List<Industry> industries, ApiServiceErrorInfo errorInfo) {
                        OrganizationManager.getDepartments(new ApiServiceCollectionCallback<Department>() {
                            @Override
                            public void result(List<Department> departments, ApiServiceErrorInfo errorInfo) {
                                updateAdapterWithDepartmentsList(departments, errorInfo);
                            }
                        });
                    }
                });
            }
        }, null);

    }

    private void updateAdapterWithDepartmentsList(List<Department> departments, ApiServiceErrorInfo errorInfo)
    {
        // A null list becomes empty, so the list shows no rows instead of failing.
        this.departments = (departments == null ? new ArrayList<Department>() : departments);

        List<String> names = new ArrayList<String>();

        this.clear();

        for (final Department department : this.departments)
        {
            names.add(department.name);

            // A department without contacts gets no header row but keeps its name in
            // departmentNames, and getPositionForSection skips it to match.
            if(ApiUtilities.isCollectionNullOrEmpty(department.contacts)) continue;

            this.add(new ListItem(department.name));

            for (Contact contact : department.contacts)
            {
                this.add(new ListItem(contact, department));
            }
        }

        this.fragment.dataLoaded();

        this.departmentNames = new String[this.departments.size()];

        names.toArray(this.departmentNames);

        this.notifyDataSetChanged();
    }

    private void updateMembers()
    {
        if (!ApiUtilities.isCollectionNullOrEmpty(this.members))
        {
            this.updateAdapterWithMembersList(this.members, null);

            return;
        }

        // The same handler is passed for both callbacks, so either response replaces the rows.
        OrganizationManager.getMembers(new ApiServiceCollectionCallback<Member>() {
            @Override
            public void result(List<Member> members, ApiServiceErrorInfo errorInfo)
            {
                updateAdapterWithMembersList(members, errorInfo);
            }
        }, new ApiServiceCollectionCallback<Member>()
        {
            @Override
            public void result(List<Member> members, ApiServiceErrorInfo errorInfo)
            {
                updateAdapterWithMembersList(members, errorInfo);
            }
        });
    }

    private void updateAdapterWithMembersList(List<Member> members, ApiServiceErrorInfo errorInfo)
    {
        // An error or a null list counts as no members. The resulting empty cache also lets the
        // next updateMembers fetch again.
        if(members == null || errorInfo != null)
        {
            members = new ArrayList<Member>();
        }

        this.members = members;

        this.updateListByGroupingMembers(this.members);
    }

    private void updateListByGroupingMembers(List<Member> members)
    {
        // Members without a last name fall under the "" key, which sorts ahead of every letter.
        // For example, last names Baker, Adams and none give keys "", "A", "B", each followed by
        // its members. Keys are case-sensitive, so "a" and "A" form separate groups.
        this.groupedMembers = CollectionUtilities.groupBy(members, new CollectionUtilities.GroupByKeyPredicate<String, Member>() {
            @Override
            public String getKey(Member object)
            {
                return (ApiUtilities.isStringNullOrEmpty(object.lastName) ? "" : String.valueOf(object.lastName.charAt(0)));
            }
        });

        this.clear();

        List<String> keys =  new ArrayList<String>(this.groupedMembers.keySet());

        Collections.sort(keys);

        for (String key : keys)
        {
            this.add(new ListItem(key));

            List<Member> groupMembers = this.groupedMembers.get(key);

            for (Member member : groupMembers)
            {
                this.add(new ListItem(member));
            }
        }

        this.memberLetters = new String[keys.size()];

        keys.toArray(this.memberLetters);

        this.fragment.dataLoaded();

        this.notifyDataSetChanged();
    }

    void search(String searchString)
    {
        // Lower-casing the query and each field makes matching case-insensitive. searchString must
        // not be null.
        final String lowerSearchString = searchString.toLowerCase();

        if(lowerSearchString.equals(this.currentSearchString))
        {
            return;
        }

        this.currentSearchString = lowerSearchString;

        // An empty query shows all members, loading them first if the cache is empty.
        if(ApiUtilities.isStringNullOrEmpty(searchString))
        {
            this.updateMembers(); // the members, loaded first if they never were

            return;
        }

        // A member stays in the results when its first name, last name, title or company contains
        // the query. Failing that, it stays when any of its industries' names does.
        List<Member> filteredMembers = CollectionUtilities.where(this.members, new CollectionUtilities.Predicate<Member>() {
            @Override
            public boolean evaluate(Member member) {

                // Check the normal fields first...
                //
                if ((member.firstName != null && member.firstName.toLowerCase().contains(lowerSearchString)) || (member.lastName != null && member.lastName.toLowerCase().contains(lowerSearchString)) || (member.professionalInfo != null && ((member.professionalInfo.title != null && member.professionalInfo.title.toLowerCase().contains(lowerSearchString)) || (member.professionalInfo.companyName != null && member.professionalInfo.companyName.toLowerCase().contains(lowerSearchString)))))
                {
                    return true;
                }

                if(member.professionalInfo != null)
                {
                    // The industry list is resolved from the member's industry ids only when no
                    // plain field matched.
                    List<Industry> industries = IndustriesManager.getIndustriesForIds(member.professionalInfo.industryIds);

                    Industry matchResult = CollectionUtilities.first(industries, new CollectionUtilities.Predicate<Industry>() {
                        @Override
                        public boolean evaluate(Industry object) {
                            return object.name.toLowerCase().contains(lowerSearchString);
                        }
                    });

                    return matchResult != null;
                }

                return false;
            }
        });

        this.updateListByGroupingMembers(filteredMembers);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The row's type constant is returned as is. ListView requires it to lie in 0 to
        // getViewTypeCount()-1, which the constants 0, 1 and 2 meet.
        ListItem listItem = this.getItem(position);

        return listItem.type;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int itemViewType = this.getItemViewType(position);

        switch(itemViewType)
        {
            case ListItem.ITEM_TYPE_HEADER:
                // A recycled view is reused only when it already has the needed class. Member and
                // contact rows share one layout and one class.
                SimpleListHeader simpleListHeader = (convertView instanceof SimpleListHeader ? (SimpleListHeader)convertView : (SimpleListHeader)inflater.inflate(R.layout.fragment_simple_list_header, parent, false));

                ListItem headerListItem = this.getItem(position);

                simpleListHeader.configCell(headerListItem.title);

                return simpleListHeader;

            case ListItem.ITEM_TYPE_ITEM_MEMBER:
                ContactsContactListItem contactsContactListItem = (convertView instanceof ContactsContactListItem ? (ContactsContactListItem)convertView : (ContactsContactListItem)inflater.inflate(R.layout.fragment_contacts_contact_list_item, parent, false));

                final ListItem itemListItem = this.getItem(position);

                contactsContactListItem.configCell(itemListItem.member, this.rightMargin);

                return contactsContactListItem;

            case ListItem.ITEM_TYPE_ITEM_CONTACT:
                ContactsContactListItem contactsListItem = (convertView instanceof ContactsContactListItem ? (ContactsContactListItem)convertView : (ContactsContactListItem)inflater.inflate(R.layout.fragment_contacts_contact_list_item, parent, false));

                final ListItem itemContactListItem = this.getItem(position);

                contactsListItem.configCell(itemContactListItem.contact, itemContactListItem.department, this.rightMargin);

                return contactsListItem;
        }

        return null;
    }

    @Override
    public Object[] getSections()
    {
        // Search mode also uses memberLetters, since its results are grouped the same way as in
        // Members mode.
        return this.viewMode == ViewMode.Organization ? this.departmentNames : this.memberLetters;
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        int position = 0;

        // The position is the sum of the rows of every earlier section, a header plus its items.
        // The walk stops at the first department whose name is not below the title, so departments
        // must come in ascending name order. For example, A with 2 contacts, B with none and C
        // with 3 put section "C" at 3 + 0 = 3, the row of C's header.
        if (this.viewMode == ViewMode.Organization)
        {
            String title = this.departmentNames[sectionIndex];

            for (Department department : this.departments)
            {
                if (department.name.compareTo(title) >= 0)
                {
                    break;
                }

                // Departments without contacts have no rows in the list
                if (ApiUtilities.isCollectionNullOrEmpty(department.contacts))
                {
                    continue;
                }

                position += (department.contacts.size() + 1);
            }
        }
        else
        {
            // The same sum runs over the sorted letters. Groups "", "A" and "B" with 1, 2 and 3
            // members put section "B" at 2 + 3 = 5.
            String title = this.memberLetters[sectionIndex];

            for(String name :this.memberLetters)
            {
                if (name.compareTo(title) >= 0)
                {
                    break;
                }

                position += (this.groupedMembers.get(name).size() + 1);
            }
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int i)
    {
        return 0;
    }

    enum ViewMode
    {
        Organization,
        Members,
        Search
    }

    /**
     * One list row. Its type says whether title, member, or contact with department is set; the
     * other fields stay null.
     */
    class ListItem
    {
        final static int ITEM_TYPE_HEADER = 0;
        final static int ITEM_TYPE_ITEM_MEMBER = 1;
        final static int ITEM_TYPE_ITEM_CONTACT = 2;

        public String title;
        public Member member;
        public Contact contact;
        public Department department;

        public int type;

        ListItem(String title)
        {
            this.type = ITEM_TYPE_HEADER;
            this.title = title;
        }

        ListItem(Member member)
        {
            this.type = ITEM_TYPE_ITEM_MEMBER;
            this.member = member;
        }

        ListItem(Contact contact, Department department)
        {
            this.type = ITEM_TYPE_ITEM_CONTACT;
            this.contact = contact;
            this.department = department;
        }
    }
}
