/*
 * Contact holds a person's id, title, names, phone, email and photo, parsed from JSON, and it also
 * parses arrays of contacts through JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Contact implements JsonSerializableObject<Contact>, JsonSerializableCollection<Contact> {

    public int id;
    public String title;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String emailAddress;
    public ImageAsset photo;

    /**
     * A missing name part prints as "null", for example "Ann null".
     */
    public String fullName() {
        return this.firstName + " " + this.lastName;
    }

    public Contact() {}

    public Contact(JsonObject contactObject) {
        deserialize(contactObject);
    }

    public Contact deserialize(JsonObject contactObject) {

        if (contactObject == null) {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(contactObject);

        id = helper.getAsInt("Id");
        title = helper.getAsString("Title");
        firstName = helper.getAsString("FirstName");
        lastName = helper.getAsString("LastName");
        // The JSON keys "Phone" and "Email" are stored in phoneNumber and emailAddress.
        phoneNumber = helper.getAsString("Phone");
        emailAddress = helper.getAsString("Email");
        // The "Photo" object is turned into an ImageAsset by ImageAsset.getImageAsset.
        photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Photo"));

        return this;
    }

    public List<Contact> deserializeCollection(JsonArray contactsArray) {
        return JsonParseHelper.deserializeArray(contactsArray, Contact.class);
    }
}
