package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

// the token response: the member from the token's claims, with the tokens, and the organization signed in to
public class LoginResponse implements JsonSerializableObject<LoginResponse> {
    public Member member;
    public int organizationId;

    @Override
    public LoginResponse deserialize(JsonObject jsonObject) {
        JsonParseHelper helper = new JsonParseHelper(jsonObject);
        // The keys differ in style: OAuth names for the tokens and camel-case for organizationId.
        // Each must match the response exactly.
        member = new Member(jsonObject, helper.getAsString("access_token"), helper.getAsString("refresh_token"));
        organizationId = helper.getAsInt("organizationId");
        return this;
    }
}
