/*
 * Parses a scheduled notification (id, numeric type, title, text and UTC date) from JSON, either
 * singly through the constructor or deserialize, or as a list through deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class Notification implements JsonSerializableObject<Notification>,JsonSerializableCollection<Notification>
{
	public int id = 0;
	public int type = 0;
	public String title;
	public String text;
	public Date date;

	public Notification()
	{

	}

	public Notification(JsonObject serializedNotification)
	{
		this.deserialize(serializedNotification);
	}

	public Notification deserialize(JsonObject serializedNotification)
	{
		// Null input leaves id and type at 0 and the other fields null.
		if (serializedNotification == null)
		{
			return this;
		}

		JsonParseHelper parseHelper = new JsonParseHelper(serializedNotification);

		this.id = parseHelper.getAsInt("Id");
		this.type = parseHelper.getAsInt("Type");
		this.title = parseHelper.getAsString("Title");
		this.text = parseHelper.getAsString("Text");
		// The date comes from the scheduled time and is read as UTC.
		this.date = parseHelper.getAsDateUtc("ScheduledDateTimeUTC");
		return this;
	}

	public List<Notification> deserializeCollection(JsonArray serializedNotifications)
	{
		return JsonParseHelper.deserializeArray(serializedNotifications, Notification.class);
	}
}
