/*
 * AssociatedMember holds a person's first name, last name and image URL, read from the
 * "FirstName", "LastName" and "ImageUrl" JSON keys, and parses arrays of them through
 * JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class AssociatedMember implements JsonSerializableObject<AssociatedMember>, JsonSerializableCollection<AssociatedMember> {

    public String firstName;

    /**
     * String concatenation prints a missing part as "null", so firstName null and lastName "Lee"
     * give "null Lee".
     */
    public String fullName() {
        return this.firstName + " " + this.lastName;
    }

    public String lastName;
    public String imageUrl;

    public AssociatedMember() {}

    private AssociatedMember(JsonObject associatedMemberObject) {
        deserialize(associatedMemberObject);
    }

    public AssociatedMember deserialize(JsonObject associatedMemberObject) {

        // A null object returns this instance with its fields unchanged.
        if (associatedMemberObject == null) {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(associatedMemberObject);

        firstName = helper.getAsString("FirstName");
        lastName = helper.getAsString("LastName");
        imageUrl = helper.getAsString("ImageUrl");

        return this;
    }

    public List<AssociatedMember> deserializeCollection(JsonArray associatedMembersArray) {
        return JsonParseHelper.deserializeArray(associatedMembersArray, AssociatedMember.class);
    }
}
