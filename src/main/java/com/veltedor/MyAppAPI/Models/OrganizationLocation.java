/*
 * Describes one organization location (address, coordinates, phone, opening hours and whether it
 * is the main site) parsed from JSON, and formats the address into a single string. Single
 * locations come from getOrganizationLocation, which returns null for absent input, and lists come
 * from deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class OrganizationLocation
	implements JsonSerializableObject<OrganizationLocation>,
			   JsonSerializableCollection<OrganizationLocation>
{
	public int id;

	public String name;
	public String addressLine1;

	public String city;
	public String state;
	public String country;
	public String zipCode;

	public double latitude;
	public double longitude;

	public String locationText;
	public String phoneNumber;

	public List<OrganizationLocationHours> hours;

	public boolean isMainLocation = false;

	public OrganizationLocation()
	{
	}

	private OrganizationLocation(JsonObject serializedOrganizationLocation)
	{
		this.deserialize(serializedOrganizationLocation);
	}

	public static OrganizationLocation getOrganizationLocation(JsonObject serializedOrganizationLocation)
	{
		if (serializedOrganizationLocation == null)
			return null;
		return new OrganizationLocation(serializedOrganizationLocation);
	}

	public OrganizationLocation deserialize(JsonObject serializedOrganizationLocation)
	{
		if (serializedOrganizationLocation == null)
			return this;

		JsonParseHelper parseHelper = new JsonParseHelper(serializedOrganizationLocation);

		this.id = parseHelper.getAsInt("Id");
		this.name = parseHelper.getAsString("Name");
		this.addressLine1 = parseHelper.getAsString("StreetAddress");
		this.city = parseHelper.getAsString("City");
		this.state = parseHelper.getAsString("State");
		this.country = parseHelper.getAsString("Country");
		this.zipCode = parseHelper.getAsString("ZipCode");
		this.latitude = parseHelper.getAsDouble("Latitude");
		this.longitude = parseHelper.getAsDouble("Longitude");
		this.locationText = parseHelper.getAsString("LocationText");
		this.phoneNumber = parseHelper.getAsString("PhoneNumber");
		this.isMainLocation = parseHelper.getAsBoolean("IsMainLocation");
		this.hours = new OrganizationLocationHours().deserializeCollection(parseHelper.getAsArray("LocationHours"));

		return this;
	}

	/**
	 * Joins street, city, state and zip, skipping the missing parts. City is skipped when null or
	 * empty, but state and zip are skipped only when null. Without line feeds, street S, city C,
	 * state T and zip Z give "S, C T Z". With line feeds, the comma after the street becomes a
	 * newline.
	 */
	public String getFullAddressString(boolean useLineFeeds)
	{
		String fullAddress = "";
		if (this.addressLine1 != null)
		{
			fullAddress += this.addressLine1;
			if (useLineFeeds)
			{
				fullAddress += "\n";
			}
		}

		boolean cityIsEmpty = true;
		if (this.city != null && this.city.length() > 0)
		{
			cityIsEmpty = false;
			// The comma goes only between earlier text and the city on a single line. With line
			// feeds, the newline after the street already separates them.
			fullAddress += fullAddress.length() > 0 && !useLineFeeds ? ", " : "";
			fullAddress += this.city;
		}

		if (this.state != null)
		{
			// State follows the city after a space. When the city was skipped, state follows any
			// earlier text after a comma.
			fullAddress += fullAddress.length() > 0 ?
								(cityIsEmpty ? ", " : " ") +
								this.state :
								this.state;
		}

		if (this.zipCode != null)
		{
			// Zip is separated by a single space unless it is the first text.
			fullAddress += (fullAddress.length() > 0 ? " " : "") + this.zipCode;
		}

		return fullAddress;
	}

	public List<OrganizationLocation> deserializeCollection(JsonArray serializedOrganizationLocations)
	{
		return JsonParseHelper.deserializeArray(serializedOrganizationLocations, OrganizationLocation.class);
	}
}
