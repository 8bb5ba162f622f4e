/*
 * Reads one social media account from JSON, as a numeric type code plus a free-text account
 * string. A JSON array is turned into a list of accounts through deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class SocialMediaAccount implements JsonSerializableObject<SocialMediaAccount>, JsonSerializableCollection<SocialMediaAccount> {
    /**
     * Social Media type
     */
    public SocialMediaAccountType accountType;

    /**
     * Social Media name
     */
    public String accountInfo;
    /**
     * Integer codes as read from the "Type" key; Unknown (0) also serves as the fallback for codes
     * that do not match.
     */
    public enum SocialMediaAccountType {
        Unknown (0),
        Facebook(1),
        Twitter(2),
        Google(3),
        LinkedIn(4),
        Instagram(5),
        Snapchat(6),
        Periscope(7);

        private int _value;
        SocialMediaAccountType(int Value) {
            this._value = Value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Linear scan over the eight constants. Any code without a match, such as 9 or -1, yields
         * Unknown, so accountType is never null after deserialize.
         */
        public static SocialMediaAccountType fromInt(int value) {
            for (SocialMediaAccountType socialMediaAccountType : SocialMediaAccountType.values()) {
                if (socialMediaAccountType.getValue() == value) {
                    return socialMediaAccountType;
                }
            }
            return Unknown;
        }
    }

    public SocialMediaAccount() {
    }

    public SocialMediaAccount(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public SocialMediaAccount deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.accountType = SocialMediaAccountType.fromInt(helper.getAsInt("Type"));
        this.accountInfo = helper.getAsString("AccountInfo");
        return this;
    }

    @Override
    public List<SocialMediaAccount> deserializeCollection(JsonArray jsonArray) {
        // Delegates to JsonParseHelper with the class, so each array element becomes its own
        // SocialMediaAccount; the receiving instance is not changed.
        return JsonParseHelper.deserializeArray(jsonArray, SocialMediaAccount.class);
    }
}
