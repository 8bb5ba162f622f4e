/*
 * Fetches data about the organization whose id is cached, and the list of all organizations,
 * through ApiService. Single objects go through apiRequest and lists through apiCollectionRequest.
 * getTenantTheme and allowsAuthorizationCode pass false as the third argument; every other method
 * passes true. allowsAuthorizationCode turns the raw JSON answer into a boolean before calling
 * back.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class OrganizationService {
    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        // This is the only list here whose URL is not scoped to the cached organization.
        ApiService.apiCollectionRequest(ApiConstants.Services.organizationsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getOrganization(ApiServiceCallback<Organization> callback) {
        // The details come from the bare organization URL, which uses the cached organization id.
        ApiService.apiRequest(ApiConstants.Services.organizationDetailsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getProduct(ApiServiceCallback<Product> callback) {
        ApiService.apiRequest(ApiConstants.Services.productUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getOrganizationImages(ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Images come back as a raw JSON wrapper rather than a model, so the caller reads the
        // fields itself.
        ApiService.apiRequest(ApiConstants.Services.organizationImagesUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getSponsorCategories(ApiServiceCollectionCallback<SponsorCategory> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.sponsorCategoriesUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getMembers(ApiServiceCollectionCallback<Member> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.membersUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.departmentsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getLinks(ApiServiceCollectionCallback<Link> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.linksUrl(), HttpRequestType.GET, true, callback);
    }

    // the theme of the app's organization, asked for before login
    public static void getTenantTheme(ApiServiceCallback<OrganizationTheme> callback) {
        ApiService.apiRequest(ApiConstants.Services.tenantThemeUrl(), HttpRequestType.GET, false, callback);
    }

    // whether sign-up takes an authorization code (false when the call fails)
    public static void allowsAuthorizationCode(final ApiServiceCallback<Boolean> callback) {
        ApiService.apiRequest(ApiConstants.Services.allowsAuthorizationCodeUrl(), HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                // For example, {"AllowsAuthorizationCode": true} gives true, while a null result
                // gives false. The callback always receives a non-null Boolean.
                boolean allows = result != null && new JsonParseHelper(result.jsonObject).getAsBoolean("AllowsAuthorizationCode");
                // The error is passed through beside the false, so callers must check error to
                // tell a failure from a real "no".
                callback.result(allows, error);
            }
        });
    }
}
