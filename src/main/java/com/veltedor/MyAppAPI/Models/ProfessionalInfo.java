/*
 * Holds a person's job title and company details read from JSON, including a list of industry ids.
 * The "SocialMediaAccounts" array is handed to SocialMediaAccount to build the list of accounts.
 * Instances come from the public empty constructor or from the package-private getProfessionalInfo
 * factory.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class ProfessionalInfo implements JsonSerializableObject<ProfessionalInfo> {
    /**
     * Title
     */
    public String title;

    /**
     * Name of the company
     */
    public String companyName;

    /**
     * Phone number of the company
     */
    public String companyPhone;

    /**
     * Website Link of the company
     */
    public String companyWebSiteUrl;

    /**
     * Industries to which the company belongs
     */
    public List<Integer> industryIds;

    /**
     * Company's social media accounts
     */
    public List<SocialMediaAccount> socialMediaAccounts;

    public ProfessionalInfo() {
    }

    /**
     * Unlike PdfAsset.getPdfAsset, a null JSON object yields an empty instance rather than null,
     * so callers in this package always get an object back.
     */
    static ProfessionalInfo getProfessionalInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return new ProfessionalInfo();
        }
        return new ProfessionalInfo(jsonObject);
    }

    private ProfessionalInfo(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public ProfessionalInfo deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.title = helper.getAsString("Title");
        this.companyName = helper.getAsString("CompanyName");
        this.companyPhone = helper.getAsString("CompanyPhone");
        this.companyWebSiteUrl = helper.getAsString("CompanyWebSiteUrl");
        this.industryIds = helper.getAsArrayOfIntegers("IndustryIds");
        // A throwaway SocialMediaAccount is created only to reach its deserializeCollection
        // method, which builds the list from the array.
        this.socialMediaAccounts = new SocialMediaAccount()
                .deserializeCollection(helper.getAsArray("SocialMediaAccounts"));
        return this;
    }
}
