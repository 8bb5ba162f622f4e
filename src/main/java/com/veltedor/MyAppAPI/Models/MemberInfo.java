/*
 * Holds the membership record nested inside a member: membership dates, notification and directory
 * preferences, organization and language ids, associated members, the member's categories and the
 * ids of events the member has joined. Single instances come from getMemberInfo, which turns an
 * absent JSON object into null, and lists come from deserializeCollection. Member reads the flags
 * to build its settings rows and edits memberEventIds in place.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class MemberInfo
	implements JsonSerializableObject<MemberInfo>,
			   JsonSerializableCollection<MemberInfo>
{
	public int id;
	public int membershipType;

	public String membershipNumber;
	public Date startDate;
	public Date renewalDate;

	/**
	 * These defaults matter only for an object that is never deserialized, because deserialize
	 * overwrites every flag, including the true default of canUploadMedia.
	 */
	public boolean shouldDisplayInDirectory = false;
	public boolean shouldReceivePushNotifications = false;
	public boolean shouldReceiveEmailNotifications = false;
	public boolean shouldReceiveSmsNotifications = false;
	public boolean shouldViewSocialMedia = false;
	public boolean canUploadMedia = true;

	public int organizationId;
	public String organizationName;
	public int languageId;

	public List<AssociatedMember> associatedMembers;
	public List<CategoryItem> categories;
	/**
	 * Member's add and remove methods change this list in place, so it is shared mutable state.
	 */
	public List<Integer> memberEventIds;

	public MemberInfo()
	{
	}

	/**
	 * Private so that callers go through getMemberInfo, which turns null input into a null result
	 * first.
	 */
	private MemberInfo(JsonObject serializedMemberInfo)
	{
		this.deserialize(serializedMemberInfo);
	}

	static MemberInfo getMemberInfo(JsonObject serializedMemberInfo)
	{
		if (serializedMemberInfo == null)
			return null;
		return new MemberInfo(serializedMemberInfo);
	}

	@Override
	public MemberInfo deserialize(JsonObject serializedMemberInfo)
	{
		if (serializedMemberInfo == null)
			return this;

		JsonParseHelper parseHelper = new JsonParseHelper(serializedMemberInfo);

		this.id = parseHelper.getAsInt("Id");
		this.membershipType = parseHelper.getAsInt("MembershipType");

		this.membershipNumber = parseHelper.getAsString("MembershipNumber");
		this.startDate = parseHelper.getAsDate("StartDate");
		this.renewalDate = parseHelper.getAsDate("RenewalDate");

		this.shouldDisplayInDirectory = parseHelper.getAsBoolean("ShouldDisplayInDirectory");
		this.shouldReceivePushNotifications = parseHelper.getAsBoolean("ShouldReceivePushNotifications");
		this.shouldReceiveEmailNotifications = parseHelper.getAsBoolean("ShouldReceiveEmailNotifications");
		this.shouldReceiveSmsNotifications = parseHelper.getAsBoolean("ShouldReceiveSmsNotifications");
		this.canUploadMedia = parseHelper.getAsBoolean("CanUploadMedia");
		this.shouldViewSocialMedia = parseHelper.getAsBoolean("ShouldViewSocialMedia");

		this.organizationId = parseHelper.getAsInt("OrganizationId");
		this.organizationName = parseHelper.getAsString("OrganizationName");
		this.languageId = parseHelper.getAsInt("LanguageId");

		this.associatedMembers = new AssociatedMember().deserializeCollection(parseHelper.getAsArray("AssociatedMembers"));

		this.categories = new CategoryItem().deserializeCollection(parseHelper.getAsArray("CategoryItems"));
		// Marks every parsed category as the member's own. The flag is set here rather than read
		// from the JSON.
		for (CategoryItem categoryItem : this.categories)
			categoryItem.isMemberCategory = true;

		this.memberEventIds = parseHelper.getAsArrayOfIntegers("MyEvents");

		return this;
	}

	public List<MemberInfo> deserializeCollection(JsonArray serializedMemberInfos)
	{
		return JsonParseHelper.deserializeArray(serializedMemberInfos, MemberInfo.class);
	}
}
