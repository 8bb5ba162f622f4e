/*
 * Lets the user either take a photo or pick one or more gallery images through one system chooser,
 * then hands the result back to its caller and finishes. On a fresh start it checks the two
 * storage permissions and requests them if needed. Once both are granted, it builds the chooser
 * from one explicit intent per installed camera app plus a gallery pick intent. The camera writes
 * into a file this activity created beforehand, so that file's URI is kept and saved across
 * recreation. onActivityResult then picks between that file, a single picked URI and a
 * multi-select ClipData.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraOrImagePickerActivity extends AppCompatActivity
{

    /**
     * Request code that ties the chooser's result back to onActivityResult.
     */
    private static final int INTENT_REQUEST_GET_IMAGES_OR_CAMERA = 15;

    /**
     * Saved together with outputFileUri, so a recreated activity waits for the pending result
     * instead of opening a second chooser.
     */
    private boolean inChooser = false;
    private Uri outputFileUri; // Filename for the Camera Intent option...
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // State is restored only when a chooser was open and a camera file exists. In every other
        // case, including a fresh start, the whole permission-and-chooser flow runs again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("InChooser") && savedInstanceState.getString("OutputFile") != null)
        {
            String uriString = savedInstanceState.getString("OutputFile");

            outputFileUri = (uriString == null ? null : Uri.parse(uriString));
        }
        else
        {
            startIntents();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("InChooser", inChooser);
        outState.putString("OutputFile", (outputFileUri == null ? null : outputFileUri.toString()));
    }

    private void startIntents()
    {
        // We need read/write access to external storage for the camera to work properly.
        //
        int readExernalStoragePermissionCheckResult = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExernalStoragePermissionCheckResult = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readExernalStoragePermissionCheckResult == PackageManager.PERMISSION_GRANTED && writeExernalStoragePermissionCheckResult == PackageManager.PERMISSION_GRANTED)
        {
            startIntentsWithPermission();
        }
        else
        {
            requestPermissions(
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * If no output file could be made, the chooser offers only the gallery, since a camera would
     * have nowhere to write.
     */
    private void startIntentsWithPermission()
    {
        // Create the Camera Intent...
        //
        outputFileUri = createTemporaryFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);  // Create a file to save the image

        // Build the list of intents for the "chooser"
        //
        List<Intent> allIntents = new ArrayList<Intent>();
        PackageManager packageManager = getPackageManager();

        if (outputFileUri != null)  // Make sure we have an output file, otherwise we will just display the image picker (no option for camera)...
        {
            // Add cameraIntent to the list...
            //
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // Each camera app gets its own explicit copy of the capture intent carrying the same
            // output URI, so the chooser lists it beside the gallery targets.
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(cameraIntent, 0);
            for (ResolveInfo res : listCam)
            {
                String packageName = res.activityInfo.packageName;
                Intent intent = new Intent(cameraIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                allIntents.add(intent);
            }
        }

        // Build the filter intent (for images)...
        //
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_camera_or_image));

        Bundle intentBundle = getIntent().getExtras();
        // Multiple selection is opt-in, through the launching intent's "multipleSelection" boolean
        // extra.
        boolean allowMultiple = (intentBundle != null && intentBundle.getBoolean("multipleSelection", false));

        if (allowMultiple)
        {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // Add all the intents...
        //
        Parcelable[] parcelableArray = allIntents.toArray(new Parcelable[allIntents.size()]);
        // EXTRA_INITIAL_INTENTS adds the camera entries to the chooser next to the apps that
        // resolve the gallery intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelableArray);

        inChooser = true;
        startActivityForResult(chooserIntent, INTENT_REQUEST_GET_IMAGES_OR_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or any result code but RESULT_OK, end the activity with
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && requestCode == INTENT_REQUEST_GET_IMAGES_OR_CAMERA)
        {
             // With multiple selection the picked items arrive as ClipData, so the received intent
             // is passed on unchanged.
             if (data != null && data.getClipData() != null)
            {
                // If we have multiple images return RESULT_OK.
                //
                setResult(resultCode, data);

                finish();
            }
            else if (data == null || data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE) || data.getAction().equals("inline-data"))
            {
                // A null intent, a null action, a capture action or the "inline-data" action all
                // count as a single image. A gallery pick carries its URI in getData(), while a
                // camera shot usually returns no data, so the prepared output file URI is used
                // instead.
                Intent returnIntent = new Intent();

                // A single image picked from the gallery comes as the data, a photo from the camera in our file
                //
                returnIntent.setData(data != null && data.getData() != null ? data.getData() : outputFileUri);

                setResult(Activity.RESULT_OK, returnIntent);

                finish();
            }
            else
            {
                 // Any other action is not supported, so no result.
                 //
                 setResult(Activity.RESULT_CANCELED, new Intent());

                finish();
            }
        }
        else
        {
            // No image chosen so no result.
            //
            setResult(Activity.RESULT_CANCELED, new Intent());

            finish();
        }
    }

    // mediaType: MEDIA_TYPE_IMAGE (.jpg) or MEDIA_TYPE_VIDEO (.mp4)
    private static Uri createTemporaryFile(int mediaType)
    {
        //Create a file to save the image
        //
        try
        {
            // Files go in a "myapp" folder under the public Pictures directory. If that folder
            // cannot be created, the method returns null.
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "myapp");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists())
            {
                if (!mediaStorageDir.mkdirs())
                {
                    return null;
                }
            }

            // Create a media file name
            File mediaFile = null;

            // createTempFile inserts random characters between the timestamp prefix and the
            // suffix, keeping names unique. Any media type other than image or video leaves
            // mediaFile null, so null is returned.
            if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            {
                mediaFile = File.createTempFile("myapp_" + System.currentTimeMillis(), ".jpg", mediaStorageDir);
            }

            if(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            {
                mediaFile = File.createTempFile("myapp_" + System.currentTimeMillis(), ".mp4", mediaStorageDir);
            }

            // If we could not make a file return null...
            //
            if (mediaFile == null)
            {
                return null;
            }

            // A FileProvider content URI, rather than a plain file URI, is what lets the external
            // camera app write into this file.
            return FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", mediaFile);
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE)
        {
            // Both permissions must be granted; startIntents then checks them again before
            // building the chooser. Results for other request codes are ignored here.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                startIntents();
            }
            else
            {
                // Storage permission denied
                //
                setResult(RESULT_CANCELED, new Intent());

                finish();
            }
        }
    }
}
