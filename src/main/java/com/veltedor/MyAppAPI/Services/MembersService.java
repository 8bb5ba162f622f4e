/*
 * Reads and updates the signed-in member through the "me" URLs. Each update method copies the
 * given fields into a Pascal-case JSON body and sends it with PUT or POST through ApiService,
 * passing true as the third argument. Id lists go through toJsonArray, so a null list is sent as
 * an empty array. Favorites use one URL for each image, with POST to add and DELETE to remove.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;

import java.util.List;

public class MembersService {
    public static void getMember(ApiServiceCallback<Member> callback) {
        ApiService.apiRequest(ApiConstants.Services.memberUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * Only these four fields are sent. The member's emailAddress goes out under the name "Email".
     */
    public static void updateBasicMember(Member member, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("FirstName", member.firstName);
        postData.addProperty("LastName", member.lastName);
        postData.addProperty("Email", member.emailAddress);
        postData.addProperty("PhoneNumber", member.phoneNumber);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUrl(), HttpRequestType.PUT, postData, true, callback);
    }

    public static void updateProfessionalInfo(ProfessionalInfo info, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Title", info.title);
        postData.addProperty("CompanyName", info.companyName);
        postData.addProperty("CompanyPhone", info.companyPhone);
        postData.addProperty("CompanyWebSiteUrl", info.companyWebSiteUrl);
        // A null industryIds list is sent as an empty array.
        postData.add("IndustryIds", toJsonArray(info.industryIds));
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.professionalInfoUrl(), HttpRequestType.PUT, postData, true, callback);
    }

    // makes an uploaded image the member's photo
    public static void updateProfilePhoto(String url, int width, int height, ApiServiceCallback<ImageAsset> callback) {
        JsonObject postData = new JsonObject();
        // AssetType is sent as the value that getValue returns, not as the enum's name.
        postData.addProperty("AssetType", ImageAsset.MediaAssetType.Image.getValue());
        postData.addProperty("Url", url);
        postData.addProperty("Width", width);
        postData.addProperty("Height", height);
        // Unlike the other updates, this POST's answer is parsed as an ImageAsset, so the caller
        // gets the stored photo back.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.profilePhotoUrl(), HttpRequestType.POST, postData, true, callback);
    }

    public static void updateSettings(boolean shouldDisplayInDirectory,
                                      boolean shouldReceivePushNotifications,
                                      boolean shouldReceiveEmailNotifications,
                                      boolean shouldReceiveSmsNotifications,
                                      boolean shouldViewSocialMedia,
                                      List<Integer> categoryIds,
                                      ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Each call sends all five flags and the full category list. The method has no way to send
        // only the values that changed.
        JsonObject postData = new JsonObject();
        postData.addProperty("ShouldDisplayInDirectory", shouldDisplayInDirectory);
        postData.addProperty("ShouldReceivePushNotifications", shouldReceivePushNotifications);
        postData.addProperty("ShouldReceiveEmailNotifications", shouldReceiveEmailNotifications);
        postData.addProperty("ShouldReceiveSmsNotifications", shouldReceiveSmsNotifications);
        postData.addProperty("ShouldViewSocialMedia", shouldViewSocialMedia);
        postData.add("CategoryIds", toJsonArray(categoryIds));
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.settingsUrl(), HttpRequestType.PUT, postData, true, callback);
    }

    public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // The POST has no body; the image id travels in the URL alone.
        ApiService.apiRequest(ApiConstants.Services.favoriteImageUrl(imageId), HttpRequestType.POST, true, callback);
    }

    public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // This is the same URL as addFavoriteImage, with DELETE in place of POST.
        ApiService.apiRequest(ApiConstants.Services.favoriteImageUrl(imageId), HttpRequestType.DELETE, true, callback);
    }

    public static void getIndustries(ApiServiceCollectionCallback<Industry> callback) {
        // This call only forwards to IndustriesService.
        IndustriesService.getIndustries(callback);
    }

    /**
     * Builds the request's id array. For example, [3, 7] gives [3,7] and null gives []. A null
     * element inside the list becomes a JSON null.
     */
    private static JsonArray toJsonArray(List<Integer> ids) {
        JsonArray array = new JsonArray();
        if (ids != null) {
            for (Integer id : ids) array.add(id);
        }
        return array;
    }
}
