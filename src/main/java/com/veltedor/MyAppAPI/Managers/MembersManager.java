/*
 * Keeps one Member in a static cache and routes member reads and updates to MembersService and
 * ImageAssetService. getMember answers a cache callback at once when it can, then fetches from the
 * service and overwrites the cache; getCurrentMember reads that cache synchronously.
 * updateProfilePhoto chains an image upload into a profile-photo update and then patches the
 * cached member. updateSettings sends the settings, then fetches the organization through
 * OrganizationManager to rebuild the cached member's categories and flags. clearCache empties the
 * cache, so the next getMember with a cache callback makes a service call.
 */
package com.veltedor.MyAppAPI.Managers;

import android.graphics.Bitmap;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

// manager class that provides access to members data
public class MembersManager {

    // properties ----------------------------------------------------------------------------------

    private static Member member;

    // initializing --------------------------------------------------------------------------------

    // resets any cached properties
    public static void clearCache() {
        member = null;
    }

    // service calls -------------------------------------------------------------------------------

    // gets the member data object
    public static void getMember(final ApiServiceCallback<Member> fromCache,
                                 final ApiServiceCallback<Member> fromWeb) {

        // return cached data immediately if we have what we need
        if (fromCache != null && member != null) {
            // A cache hit is delivered synchronously, before any network call starts.
            fromCache.result(member, null);
        }
        // Skips the service call when there is no web callback and the cache callback is absent or
        // already answered; e.g. fromCache set, member null and fromWeb null still fetches, so
        // fromCache gets the first web result.
        if (fromWeb == null && (fromCache == null || member != null)) {
            return;
        }

        // populate the callback with the cached data and/or make the service call to get the data
        MembersService.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member serviceMember, ApiServiceErrorInfo errorInfo) {

                // The cache callback gets the web result only if it was not already served; this
                // reads the static field before it is overwritten below, so the two steps cannot
                // swap.
                if (fromCache != null && MembersManager.member == null) {
                    fromCache.result(serviceMember, errorInfo);
                }
                if (fromWeb != null) {
                    fromWeb.result(serviceMember, errorInfo);
                }

                // Stored whatever errorInfo holds, so a null result from the service replaces the
                // cached member.
                MembersManager.member = serviceMember;
            }
        });
    }

    // returns the current member object synchronously
    public static Member getCurrentMember() {
        // Null before the first getMember result arrives and after clearCache.
        return member;
    }

    // updates the basic member data
    public static void updateBasicMember(Member updateMember,
                                         ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Only sends the update; the cached member keeps its old values until the next getMember.
        MembersService.updateBasicMember(updateMember, callback);
    }

    // updates the category list of the current member object
    public static void updateMemberCategories(List<CategoryItem> categories) {
        // Ignored when nothing is cached; otherwise the caller's list object becomes the cached
        // list.
        if (member != null && member.memberInfo != null) {
            member.memberInfo.categories = categories;
        }
    }

    // updates the additional profile info
    public static void updateProfessionalInfo(ProfessionalInfo info,
                    ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Sends only; the cached member is not touched.
        MembersService.updateProfessionalInfo(info, callback);
    }

    // updates the member profile photo
    public static void updateProfilePhoto(Bitmap photo, final ApiServiceCallback<ImageAsset> callback) {
        // Reads member.id directly, so a member must already be cached or this throws
        // NullPointerException.
        ImageAssetService.uploadImage(photo, String.valueOf(member.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
            @Override
            public void result(final UploadResponse responseData, ApiServiceErrorInfo errorInfo) {

                // A failed upload ends here, and the profile-photo service call is never made.
                if (responseData == null || errorInfo != null) {
                    callback.result(null, errorInfo);
                    return;
                }

                // The photo's width and height come from the bitmap carried in the upload
                // response.
                MembersService.updateProfilePhoto(responseData.url, responseData.uploadBitmap.getWidth(),
                        responseData.uploadBitmap.getHeight(), new ApiServiceCallback<ImageAsset>() {
                            @Override
                            public void result(ImageAsset imageAsset, ApiServiceErrorInfo errorInfo) {
                                // On failure the service's own asset and error are handed on
                                // unchanged, and the cache keeps the old photo.
                                if (imageAsset == null || errorInfo != null) {
                                    callback.result(imageAsset, errorInfo);
                                    return;
                                }

                                // The cache is updated before the callback runs, so the callback
                                // sees the new photo through getCurrentMember.
                                MembersManager.member.photo = imageAsset;
                                callback.result(imageAsset, null);
                            }
                        });
            }

            // Upload progress is ignored.
            @Override
            public void progress(int percentComplete) {

            }
        });
    }

    // updates the member settings
    public static void updateSettings(final boolean shouldDisplayInDirectory,
                                      final boolean shouldReceivePushNotifications,
                                      final boolean shouldReceiveEmailNotifications,
                                      final boolean shouldReceiveSmsNotifications,
                                      final boolean shouldViewSocialMedia,
                                      final List<CategoryItem> categories,
                                      ApiServiceCallback<GenericJsonSerializableObject> callback) {

        // get the IDs of the categories the member belongs to
        List<Integer> categoryIds = CollectionUtilities.transform(categories,
                new CollectionUtilities.TransformPredicate<CategoryItem, Integer>() {
                    @Override
                    public Integer transform(CategoryItem eventCategory) {
                        // Yields the id for categories the member belongs to and null for the
                        // rest; e.g. {3 member, 5 not, 8 member} gives [3, null, 8].
                        return eventCategory.isMemberCategory ? eventCategory.id : null;
                    }
                });

        // The settings request and the organization fetch below start independently; the caller's
        // callback gets only the service result.
        MembersService.updateSettings(shouldDisplayInDirectory, shouldReceivePushNotifications,
                shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia,
                categoryIds, callback);

        // get the organization categories, then update our local member categories list
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            // Only a cache callback is passed, so a cached organization answers at once; otherwise
            // one fetch is made without the product.
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {

                if (organization == null || member == null || member.memberInfo == null) {
                    return;
                }

                // Rebuilds the list in organization order from copies of matching organization
                // categories; with ids [3, null, 8] and organization categories 3, 5 and 8, the
                // list holds copies of 3 and 8, both marked as member categories.
                member.memberInfo.categories = new ArrayList<>();

                for (CategoryItem orgCategory : organization.categories) {
                    if (categoryIds.contains(orgCategory.id)) {
                        CategoryItem memberCategory = new CategoryItem(orgCategory);
                        memberCategory.isMemberCategory = true;
                        member.memberInfo.categories.add(memberCategory);
                    }
                }

                // The local flags take the sent values even if the settings request failed,
                // because this step does not wait for it.
                member.memberInfo.shouldDisplayInDirectory = shouldDisplayInDirectory;
                member.memberInfo.shouldReceivePushNotifications = shouldReceivePushNotifications;
                member.memberInfo.shouldReceiveEmailNotifications = shouldReceiveEmailNotifications;
                member.memberInfo.shouldReceiveSmsNotifications = shouldReceiveSmsNotifications;
                member.memberInfo.shouldViewSocialMedia = shouldViewSocialMedia;
            }
        }, null);
    }

    // adds an image from the organization photo library to the member's favorites
    public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Forwards the request; no cached data changes.
        MembersService.addFavoriteImage(imageId, callback);
    }

    // removes an image from the organization photo library that was previously favorited
    public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Forwards the request; no cached data changes.
        MembersService.deleteFavoriteImage(imageId, callback);
    }
}
