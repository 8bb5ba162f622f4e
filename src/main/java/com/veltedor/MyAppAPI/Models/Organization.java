/*
 * Models an organization's profile parsed from JSON: descriptive text, images, locations,
 * departments, categories, sponsors, social accounts, theme, out-of-app domains and a map of
 * feature strings. deserialize fills every part in one pass and trims the categories to those
 * shown in the app, so getCategoriesByType only ever groups visible categories. The feature map is
 * built from JSON text held inside a string field, and getFeatureValue reads from it by key.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Organization
	implements JsonSerializableObject<Organization>,
			   JsonSerializableCollection<Organization>
{
	public int id;
	public String name;
	public String webSiteUrl;
	public String shortDescription;
	public String longDescription;
	public String tagLine;
	public ImageAsset logo;
	public ImageAsset photo;

	public ImageAsset welcomeImage;
	public List<OrganizationLocation> locations;
	/**
	 * Returns whatever CollectionUtilities.first yields for the first location marked as the main
	 * one.
	 */
	public OrganizationLocation getMainLocation()
	{
		return CollectionUtilities.first(this.locations, new CollectionUtilities.Predicate<OrganizationLocation>() {
			@Override
			public boolean evaluate(OrganizationLocation organizationLocation)
			{
				return organizationLocation.isMainLocation;
			}
		});
	}

	public List<Department> departments;
	public List<CategoryItem> categories;
	public List<SponsorCategory> sponsorCategories;
	public List<SocialMediaAccount> socialMediaAccounts;

	public OrganizationTheme theme;
	public List<String> outOfAppDomains;
	private Map<String, String> featureStrings;

	public String getFeatureValue(String key)
	{
		// A key that is not in the map gives null.
		return this.featureStrings.get(key);
	}

	/**
	 * Returns a new empty map when there are no categories. Otherwise the categories are grouped
	 * by their categoryItemType.
	 */
	public Map<CategoryItem.CategoryItemType, List<CategoryItem>> getCategoriesByType()
	{
		if (this.categories == null || this.categories.size() == 0)
			return new HashMap<CategoryItem.CategoryItemType, List<CategoryItem>>();

		return CollectionUtilities.groupBy(this.categories, new CollectionUtilities.GroupByKeyPredicate<CategoryItem.CategoryItemType, CategoryItem>() {
			@Override
			public CategoryItem.CategoryItemType getKey(CategoryItem categoryItem)
			{
				return categoryItem.categoryItemType;
			}
		});
	}

	public Organization()
	{

	}

	public Organization(JsonObject serializedOrganization)
	{
		this.deserialize(serializedOrganization);
	}

	@Override
	public Organization deserialize(JsonObject serializedOrganization)
	{
		if (serializedOrganization == null)
			return this;

		JsonParseHelper parseHelper = new JsonParseHelper(serializedOrganization);

		this.id = parseHelper.getAsInt("Id");
		this.name = parseHelper.getAsString("Name");
		this.webSiteUrl = parseHelper.getAsString("WebSiteUrl");
		this.shortDescription = parseHelper.getAsString("ShortDescription");
		this.longDescription = parseHelper.getAsString("LongDescription");
		this.tagLine = parseHelper.getAsString("TagLine");
		this.logo = ImageAsset.getImageAsset(parseHelper.getAsJsonObject("Logo"));
		this.photo = ImageAsset.getImageAsset(parseHelper.getAsJsonObject("Photo"));
		this.welcomeImage = ImageAsset.getImageAsset(parseHelper.getAsJsonObject("WelcomeImage"));

		this.locations = new OrganizationLocation().deserializeCollection(parseHelper.getAsArray("Locations"));

		this.departments = new Department().deserializeCollection(parseHelper.getAsArray("Departments"));

		this.categories = new CategoryItem().deserializeCollection(parseHelper.getAsArray("CategoryItems"));
		// Categories with showInApp false are dropped right after parsing, so they never reach the
		// categories field or getCategoriesByType.
		this.categories = CollectionUtilities.where(this.categories, new CollectionUtilities.Predicate<CategoryItem>() {
			@Override
			public boolean evaluate(CategoryItem categoryItem)
			{
				return categoryItem.showInApp;
			}
		});
		this.sponsorCategories = new SponsorCategory().deserializeCollection(parseHelper.getAsArray("SponsorCategories"));

		this.socialMediaAccounts = new SocialMediaAccount().deserializeCollection(parseHelper.getAsArray("SocialMediaAccounts"));

		// The theme is built even when Theme is absent, with null passed to its constructor.
		this.theme = new OrganizationTheme(parseHelper.getAsJsonObject("Theme"));

		this.outOfAppDomains = parseHelper.getAsArrayOfStrings("OutOfAppDomains");

		// A fresh map is made on each call, so features from an earlier deserialize do not carry
		// over.
		this.featureStrings = new HashMap<String, String>();
		// FeatureJson holds JSON as text, and it is parsed again here. Any exception ends the loop
		// and is ignored, for example text that is not an object, or a value that is itself an
		// object or array. The entries added before the exception stay, and deserialize still
		// completes.
		try
		{
			String jsonObjectText = parseHelper.getAsString("FeatureJson");
			JsonObject jsonObject = new JsonParser().parse(jsonObjectText).getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> entry : entries)
				this.featureStrings.put(entry.getKey(), entry.getValue().getAsString());
		}
		catch (Exception e)
		{
		}


		return this;
	}

	public List<Organization> deserializeCollection(JsonArray serializedOrganizations)
	{
		return JsonParseHelper.deserializeArray(serializedOrganizations, Organization.class);
	}
}
