/*
 * Models a signed-in member parsed from one of two JSON shapes, keeps the access and refresh
 * tokens beside the parsed profile, and answers questions about the member's events, settings and
 * album access. Most behaviour depends on memberInfo. When it is null, the settings list comes
 * back empty, isUserEvent returns false, add and remove do nothing, and shouldViewAlbum reports
 * false for any album that has categories. shouldViewAlbum is asynchronous and answers through its
 * callback only after AlbumManager returns the album.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

public class Member
	implements JsonSerializableObject<Member>,
			   JsonSerializableCollection<Member>
{
	public int id;
	public String userId;
	public String firstName;
	public String lastName;

	public String fullName()
	{
		return firstName + " " + lastName;
	}

	public String emailAddress;
	public String phoneNumber;
	public ImageAsset photo;

	public MemberInfo memberInfo;
	public ProfessionalInfo professionalInfo;

	public String accessToken;
	public String refreshToken;

	public Member()
	{
	}

	/**
	 * The tokens are set after deserialize, and deserialize never writes them, so they are kept
	 * whichever JSON shape arrives.
	 */
	public Member(JsonObject serializedMember, String accessToken, String refreshToken)
	{
		this.deserialize(serializedMember);
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	/**
	 * Builds one toggle row per memberInfo flag, each with id 0 and an empty middle string. The
	 * directory row comes first, and only when a product is loaded and its feature flags have the
	 * DisplayMemberList bit set. Without that bit the list has four rows.
	 */
	public List<CategoryItem> getSettingsInfoAsPseudoEventCategories()
	{
		List<CategoryItem> settings = new ArrayList<CategoryItem>();

		if (this.memberInfo == null)
			return settings;

		if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0)
			settings.add(new CategoryItem(0, "Display in Directory","", this.memberInfo.shouldDisplayInDirectory));

		settings.add(new CategoryItem(0, "Receive Push Notifications", "", this.memberInfo.shouldReceivePushNotifications));
		settings.add(new CategoryItem(0, "Receive Email Notifications", "", this.memberInfo.shouldReceiveEmailNotifications));
		settings.add(new CategoryItem(0, "Receive Text Messages","", this.memberInfo.shouldReceiveSmsNotifications));
		settings.add(new CategoryItem(0, "View Social Media in Newsfeed", "", this.memberInfo.shouldViewSocialMedia));

		return settings;
	}

	@Override
	public Member deserialize(JsonObject serializedMember)
	{
		if (serializedMember == null)
			return this;

		JsonParseHelper parseHelper = new JsonParseHelper(serializedMember);
		// A non-empty sid selects the claim-style shape. That branch fills only userId, email and
		// the two names, then returns early, leaving id, phone, photo and both info objects as
		// they were.
		if (!parseHelper.getAsString("sid").isEmpty())
		{
			this.userId = parseHelper.getAsString("sid");
			this.emailAddress = parseHelper.getAsString("email");
			this.firstName = parseHelper.getAsString("given_name");
			this.lastName = parseHelper.getAsString("family_name");
			return this;
		}

		this.id = parseHelper.getAsInt("Id");
		this.userId = parseHelper.getAsString("UserId");

		this.firstName = parseHelper.getAsString("FirstName");
		this.lastName = parseHelper.getAsString("LastName");

		this.emailAddress = parseHelper.getAsString("Email");
		this.phoneNumber = parseHelper.getAsString("PhoneNumber");
		this.photo = ImageAsset.getImageAsset(parseHelper.getAsJsonObject("Photo"));

		// getMemberInfo returns null when MemberInfo is absent, which is the case the memberInfo
		// null checks in this class guard against.
		this.memberInfo = MemberInfo.getMemberInfo(parseHelper.getAsJsonObject("MemberInfo"));
		this.professionalInfo = ProfessionalInfo.getProfessionalInfo(parseHelper.getAsJsonObject("ProfessionalInfo"));

		return this;
	}

	public void addUserEvent(Event event)
	{
		// The contains check keeps this method from adding the same event id twice.
		if (this.memberInfo != null && !this.memberInfo.memberEventIds.contains(event.id))
			this.memberInfo.memberEventIds.add(event.id);
	}

	public void removeUserEvent(Event event)
	{
		// Removal goes through the index that indexOf finds, so exactly one entry is removed, the
		// first match.
		if (this.memberInfo != null && this.memberInfo.memberEventIds.contains(event.id))
			this.memberInfo.memberEventIds.remove(this.memberInfo.memberEventIds.indexOf(event.id));
	}

	public List<Member> deserializeCollection(JsonArray serializedMemberCollection)
	{
		return JsonParseHelper.deserializeArray(serializedMemberCollection, Member.class);
	}

	public boolean isUserEvent(Event event)
	{
		return this.memberInfo != null && this.memberInfo.memberEventIds.contains(event.id);
	}

	public void shouldViewAlbum(int albumId, final ApiServiceCallback<Boolean> callback)
	{
		AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>(){
			@Override
			public void result(final Album album, ApiServiceErrorInfo errorInfo)
			{
				// A null album is reported as not viewable whatever the error, and errorInfo is
				// not passed on.
				if (album == null)
				{
					callback.result(false, null);
					return;
				}

				// An album with no categories is viewable by any member.
				if (album.categoryIds.size() == 0)
				{
					callback.result(true, null);
					return;
				}

				// The album is viewable when any album category id equals the id of any member
				// category; for example, album categories 3 and 7 against a member category 7 give
				// true. memberInfo is read when the callback runs, not when shouldViewAlbum was
				// called.
				callback.result(CollectionUtilities.any(album.categoryIds, new CollectionUtilities.Predicate<Integer>() {
					@Override
					public boolean evaluate(final Integer categoryId)
					{
						return memberInfo != null && CollectionUtilities.any(memberInfo.categories, new CollectionUtilities.Predicate<CategoryItem>() {
							@Override
							public boolean evaluate(CategoryItem categoryItem)
							{
								return categoryItem.id == categoryId;
							}
						});
					}
				}), null);
			}
		});
	}
}
