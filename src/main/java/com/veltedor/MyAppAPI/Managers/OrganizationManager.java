package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

// manager class that provides access to organization data
public class OrganizationManager {

    // properties ----------------------------------------------------------------------------------

    private static Organization organization;
    private static List<Member> members;
    /**
     * Written by getOrganization when includeProduct is true.
     */
    public static Product product;

    // initializing --------------------------------------------------------------------------------

    // resets any cached properties
    public static void clearCache() {
        organization = null;
        product = null;
        members = null;
    }

    // service calls -------------------------------------------------------------------------------

    // returns a list of organizations
    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        OrganizationService.getOrganizations(callback);
    }

    // returns the organization data object, if already downloaded, synchronously (returns null if
    // accessed before initial organization download was complete)
    public static Organization getOrganizationImmediate() {
        return organization;
    }

    // gets the organization data object
    public static void getOrganization(final boolean includeProduct, final ApiServiceCallback<Organization> fromCache,
                                       final ApiServiceCallback<Organization> fromWeb) {

        // return cached data immediately if we have what we need
        if (fromCache != null && organization != null) {
            fromCache.result(organization, null);
        }
        // With only a cache callback that has just been served, no service call is made.
        if (fromWeb == null && (fromCache == null || organization != null)) {
            return;
        }

        // populate the callback with the cached data and/or make the service call to get the data
        OrganizationService.getOrganization(new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization serviceOrg, ApiServiceErrorInfo errorInfo) {

                // on failure cases
                if (errorInfo != null) {
                    // fromCache gets the error only if it was not already served from the cache.
                    if (fromCache != null && organization == null) {
                        fromCache.result(null, errorInfo);
                    }
                    if (fromWeb != null) {
                        fromWeb.result(null, errorInfo);
                    }
                    return;
                }

                // if we don't need to get the product, return now
                if (!includeProduct) {
                    if (fromCache != null && organization == null) {
                        fromCache.result(serviceOrg, null);
                    }
                    if (fromWeb != null) {
                        fromWeb.result(serviceOrg, null);
                    }
                    // Cached after the callbacks run, so getOrganizationImmediate inside fromWeb
                    // still returns the earlier value on this path.
                    organization = serviceOrg;
                    return;
                }

                // need to resolve the product as well before returning
                OrganizationService.getProduct(new ApiServiceCallback<Product>() {
                    @Override
                    public void result(Product product, ApiServiceErrorInfo errorInfo) {
                        // The product is stored even when null, and its error is not passed on.
                        // The organization is still reported as a success.
                        OrganizationManager.product = product;
                        if (fromCache != null && organization == null) {
                            fromCache.result(serviceOrg, null);
                        }
                        // On this path the organization is cached before fromWeb runs, unlike the
                        // path without a product.
                        organization = serviceOrg;
                        if (fromWeb != null) {
                            fromWeb.result(serviceOrg, null);
                        }
                    }
                });
            }
        });
    }

    // gets various images available in the organization data
    public static void getOrganizationImages(final ApiServiceCallback<Organization> callback) {
        // Requires a cached organization. A non-null photo is taken to mean the images are already
        // loaded.
        if (organization.photo != null) {
            callback.result(organization, null);
            return;
        }
        OrganizationService.getOrganizationImages(new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject jsonData, ApiServiceErrorInfo errorInfo) {
                if (jsonData == null || errorInfo != null) {
                    callback.result(null, errorInfo);
                    return;
                }
                JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonData.jsonObject);
                // Results are written into the cached organization object, so every holder of that
                // object sees them.
                organization.photo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Photo"));
                organization.logo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Logo"));
                organization.welcomeImage = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("WelcomeImage"));
                callback.result(organization, null);
            }
        });
    }

    // gets the organization sponsor data
    public static void getOrganizationSponsors(final ApiServiceCallback<Organization> callback) {
        // An empty sponsor list counts as not loaded, so an organization with no sponsors is
        // fetched every time.
        if (organization.sponsorCategories.size() > 0) {
            callback.result(organization, null);
            return;
        }
        OrganizationService.getSponsorCategories(new ApiServiceCollectionCallback<SponsorCategory>() {
            @Override
            public void result(List<SponsorCategory> sponsorCategories, ApiServiceErrorInfo errorInfo) {
                // On failure the existing list is kept, and the callback still gets the
                // organization along with the error.
                if (sponsorCategories != null) {
                    organization.sponsorCategories = sponsorCategories;
                }
                callback.result(organization, errorInfo);
            }
        });
    }

    // sets the cached organization object
    public static void setOrganization(Organization startupOrganization) {
        organization = startupOrganization;
    }

    // gets the members list for the organization
    public static void getMembers(ApiServiceCollectionCallback<Member> fromCache,
                                  final ApiServiceCollectionCallback<Member> fromWeb) {

        // return cached data immediately if we have what we need
        if (fromCache != null) {
            // Null until the first successful load.
            fromCache.result(members, null);
        }
        if (fromWeb == null) {
            return;
        }

        // populate the callback with the cached data and/or make the service call to get the data
        OrganizationService.getMembers(new ApiServiceCollectionCallback<Member>() {
            @Override
            public void result(List<Member> serviceList, ApiServiceErrorInfo errorInfo) {
                // A failed load keeps the previous list.
                if (serviceList != null) {
                    members = serviceList;
                }
                fromWeb.result(serviceList, errorInfo);
            }
        });
    }

    // gets the departments list for the organization
    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        OrganizationService.getDepartments(callback);
    }

    // helper methods ------------------------------------------------------------------------------

    // determines whether the specified external URL is configured for opening outside the app
    public static boolean isUrlOutOfApp(String url) {

        // do some basic error checking
        if (url == null) {
            return false;
        }
        // Without a cached organization no domains are known, so every URL stays in the app.
        if (organization == null) {
            return false;
        }

        // url containing mailto: are always opened out of app
        if (url.contains("mailto:")) {
            return true;
        }

        // check specific out of app domains from the org data
        for (String s : organization.outOfAppDomains) {
            if (url.contains(s)) {
                return true;
            }
        }

        return false;
    }
}
