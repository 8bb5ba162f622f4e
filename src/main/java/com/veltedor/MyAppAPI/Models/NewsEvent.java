/*
 * Represents one newsfeed entry, which may be a news post, an event or a social media post, parsed
 * from JSON. Common fields are read first. Event-only fields such as dates, location, RSVP links
 * and recurrence are filled only when an EventData object is present and otherwise stay at their
 * defaults. Identity is the id alone, so two entries with the same id are equal and hash alike,
 * whatever their other fields hold.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class NewsEvent
	implements JsonSerializableObject<NewsEvent>,
			   JsonSerializableCollection<NewsEvent>
{
	public enum NewsEventType
	{
		News(0),
		Event(1),
		Facebook(2),
		Twitter(3),
		Instagram(4),
		;

		private int _value;
		NewsEventType(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Maps a stored number back to its type by linear search. An unknown value, such as 9,
		 * falls back to News rather than failing.
		 */
		public static NewsEventType fromInt(int value) {
			for (NewsEventType type : NewsEventType.values()) {
				if (type.getValue() == value)
					return type;
			}

			return NewsEventType.News;
		}
	}

	public int id;
	public boolean isPublished;
	public Date postedDate;
	public String title;
	public String description;
	public String longDescription;

	public ImageAsset photo;
	public String callToActionText;
	public String callToActionLink;

	public int albumId;

	public NewsEventType newsFeedType;
	public List<Integer> categoryIds;

	public String sourceURI;
	public String photoURI;
	public String socialMediaId;

	public Date startDate;
	public Date endDate;
	public String location;

	public OrganizationLocation orgLocation;

	public RecurrenceInfo recurrenceInfo;

	public String rsvpLink;
	public String rsvpGuestListLink;

	public boolean isUserEvent;

	public PdfAsset pdf;

	public NewsEvent()
	{
	}

	public NewsEvent(JsonObject serializedNewsEvent)
	{
		this.deserialize(serializedNewsEvent);
	}

	@Override
	public NewsEvent deserialize(JsonObject serializedNewsEvent)
	{
		if (serializedNewsEvent == null)
		{
			return this;
		}

		JsonParseHelper parseHelper = new JsonParseHelper(serializedNewsEvent);

		this.id = parseHelper.getAsInt("Id");
		this.isPublished = parseHelper.getAsBoolean("IsPublished");
		// Dates here are read with the UTC variant of the helper, which matches the UTC suffix on
		// the keys.
		this.postedDate = parseHelper.getAsDateUtc("PostDateUTC");
		this.title = parseHelper.getAsString("Title");
		this.description = parseHelper.getAsString("ShortDescription");
		this.longDescription = parseHelper.getAsString("LongDescription");
		this.pdf = PdfAsset.getPdfAsset(parseHelper.getAsJsonObject("Pdf"));

		this.photo = ImageAsset.getImageAsset(parseHelper.getAsJsonObject("Photo"));
		this.callToActionText = parseHelper.getAsString("CallToActionText");
		this.callToActionLink = parseHelper.getAsString("CallToActionLink");

		this.sourceURI = parseHelper.getAsString("SourceURI");
		this.photoURI = parseHelper.getAsString("PhotoURI");
		this.socialMediaId = parseHelper.getAsString("SocialMediaId");

		this.albumId = parseHelper.getAsInt("AlbumId");
		this.newsFeedType = NewsEventType.fromInt(parseHelper.getAsInt("NewsFeedType"));

		this.categoryIds = parseHelper.getAsArrayOfIntegers("CategoryIds");

		// For Twitter entries every occurrence of http: in the photo URI is replaced with https:,
		// so the image is requested over https.
		if (this.newsFeedType == NewsEventType.Twitter)
			this.photoURI = this.photoURI.replace("http:", "https:");

		JsonObject eventData = parseHelper.getAsJsonObject("EventData");
		if (eventData != null)
		{
			JsonParseHelper eventParseHelper = new JsonParseHelper(eventData);
			this.startDate = eventParseHelper.getAsDateUtc("StartDateUTC");
			this.endDate = eventParseHelper.getAsDateUtc("EndDateUTC");

			this.pdf = PdfAsset.getPdfAsset(parseHelper.getAsJsonObject("Pdf"));

			this.location = eventParseHelper.getAsString("LocationText");
			this.rsvpLink = eventParseHelper.getAsString("RSVPLink");
			this.rsvpGuestListLink = eventParseHelper.getAsString("RSVPGuestListLink");
			this.isUserEvent = eventParseHelper.getAsBoolean("IsMyEvent");

			this.recurrenceInfo = RecurrenceInfo.getRecurrenceInfo(eventParseHelper.getAsJsonObject("Recurrence"));
			// Recurrence is given the event length in milliseconds, end minus start. A 10:00 to
			// 11:30 event gives 5,400,000, and a missing start or end date gives 0.
			if (this.recurrenceInfo != null)
				this.recurrenceInfo.updateRecurrenceInfo(this.endDate == null || this.startDate == null ? 0 : this.endDate.getTime() - this.startDate.getTime());

			this.orgLocation = OrganizationLocation.getOrganizationLocation(eventParseHelper.getAsJsonObject("Location"));
		}

		return this;
	}

	public List<NewsEvent> deserializeCollection(JsonArray serializedNewsEvents)
	{
		return JsonParseHelper.deserializeArray(serializedNewsEvents, NewsEvent.class);
	}

	@Override
	public boolean equals(Object other)
	{
		// Any object that is not a NewsEvent, including null, is unequal. Otherwise only the ids
		// are compared.
		if (!(other instanceof NewsEvent))
			return false;
		NewsEvent otherNewsEvent = (NewsEvent)other;
		return this.id == otherNewsEvent.id;
	}

	@Override
	public int hashCode()
	{
		// Stays in step with equals, since equal ids give equal hashes; for example, id 5 gives
		// 42.
		return 37 + this.id;
	}

}
