/*
 * Holds one line of a location's opening hours as two display strings, day and time, parsed from
 * JSON. OrganizationLocation builds its hours list by calling deserializeCollection on an instance
 * made with the implicit default constructor.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class OrganizationLocationHours
	implements JsonSerializableObject<OrganizationLocationHours>,
			   JsonSerializableCollection<OrganizationLocationHours>
{
	public String dayText;
	public String timeText;

	@Override
	public OrganizationLocationHours deserialize(JsonObject serializedOrganizationLocationHours)
	{
		// Null input leaves both strings null and returns the same instance.
		if (serializedOrganizationLocationHours == null)
			return this;

		JsonParseHelper parseHelper = new JsonParseHelper(serializedOrganizationLocationHours);

		this.dayText = parseHelper.getAsString("DayText");
		this.timeText = parseHelper.getAsString("TimeText");

		return this;
	}

	@Override
	public List<OrganizationLocationHours> deserializeCollection(JsonArray serializedLocationHours)
	{
		return JsonParseHelper.deserializeArray(serializedLocationHours, OrganizationLocationHours.class);
	}
}
