/*
 * Turns remote images into bitmaps and shareable local files, and helps with images picked on the
 * device. A URL or ImageAsset is fetched through Glide into a Bitmap. That bitmap can then be
 * scaled, written as a JPEG into the public Downloads folder and exposed as a FileProvider content
 * URI. Separate helpers turn a bitmap upright from its EXIF orientation tag and resolve a picked
 * image URI to a MediaStore file path. Most failures end as null results rather than thrown
 * exceptions.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.veltedor.MyAppAPI.Models.ImageAsset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UrlUtilities
{
    /**
     * Downloads the image at full size (-1, -1) and only scales it to width and height while
     * saving it. Any failure, including a null bitmap, yields null.
     */
    public static Uri getLocalUriForDownloadedImageUrl(Context context, String urlString, int width, int height)
    {
        try
        {
            Bitmap bitmap = UrlUtilities.getBitmapForUrl(urlString, -1, -1, context);

             return UrlUtilities.getLocalUriForBitmap(bitmap, width, height);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public static Uri getLocalUriForBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
    {
        if(bitmap == null)
        {
            return null;
        }

        try
        {
            // The millisecond timestamp gives each shared image its own file name, so earlier
            // files are not overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs ();

            FileOutputStream fos = new FileOutputStream(file);

            // Resize the bitmap if necessary...
            //
            if (maxWidth == -1)
            {
                // A maxWidth of -1 skips scaling whatever maxHeight is. Both paths write at JPEG
                // quality 50.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }
            else
            {
                double aspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
                int finalWidth;
                int finalHeight;

                // Only maxWidth bounds a landscape image and only maxHeight bounds a portrait or
                // square one, and neither ever enlarges. For example, 4000x3000 with limits
                // 1000x1000 gives ratio 1.33, width 1000 and height 750, while 3000x4000 gives
                // height 1000 and width 750.
                if (aspectRatio > 1)
                {
                    finalWidth = Math.min(maxWidth, bitmap.getWidth());
                    finalHeight = (int) (finalWidth / aspectRatio);
                }
                else
                {
                    finalHeight = Math.min(maxHeight, bitmap.getHeight());
                    finalWidth = (int) (finalHeight * aspectRatio);
                }

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }

            // The stream is closed before the URI is built. The authority below must match a
            // FileProvider declared in the manifest; otherwise getUriForFile throws
            // IllegalArgumentException, which the IOException handler does not catch.
            fos.close();

            // Finally, return the local URI...
            //
            return FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", file);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public static Bitmap getBitmapForAsset(final ImageAsset asset, int width, int height, final Context context)
    {
        try
        {
            String urlString = (width != -1 && height != -1) ? asset.getAbsoluteUrlString(width, height) : asset.getSourceUrlString();

            // Glide's future get() blocks the calling thread until the bitmap is decoded, so this
            // must run off the main thread. A -1 dimension maps to Target.SIZE_ORIGINAL, and any
            // exception gives null.
            return Glide.with(context)
                    .asBitmap()
                    .load(urlString)
                    .into((width == -1) ? Target.SIZE_ORIGINAL : width, (height == -1) ? Target.SIZE_ORIGINAL : height)
                    .get();
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    public static Bitmap getBitmapForUrl(final String urlString, int width, int height, final Context context)
    {
        try
        {
            return Glide.with(context)
                    .asBitmap()
                    .load(urlString)
                    .into((width == -1) ? Target.SIZE_ORIGINAL : width, (height == -1) ? Target.SIZE_ORIGINAL : height)
                    .get();
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    public static Bitmap getRotatedBitmap(Context context, Uri originalUri, Bitmap bitmap)
    {
        ExifInterface exifInterface = null;

        try
        {
            InputStream is = context.getContentResolver().openInputStream(originalUri);

            // From Android N on, ExifInterface reads straight from the content stream; older
            // releases use the URI's path instead. If reading fails, the orientation is treated as
            // normal.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            {
                exifInterface = new ExifInterface(is);
            }
            else
            {
                exifInterface = new ExifInterface(originalUri.getPath());
            }

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        String orientString = (exifInterface != null ? exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION) : null);
        int orientation = (orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL);

        // Only the three plain rotation tags change the angle. Mirrored or missing tags leave it
        // at 0, and the bitmap is still copied.
        int rotationAngle = 0;
        if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            rotationAngle = 90;
        }

        if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            rotationAngle = 180;
        }

        if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            rotationAngle = 270;
        }

        Matrix matrix = new Matrix();
        // Rotating about the centre lets createBitmap compute the new bounds, so a 90 or 270
        // degree turn swaps width and height.
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }

    public static String getImagePath(AppCompatActivity activity, Uri uri)
    {
        Cursor cursor = null;

        // Column 0 of the first query is taken as a document id such as "image:42". Everything
        // after the last colon, here "42", becomes the MediaStore _ID looked up next, whose DATA
        // column is the returned path. A query with no row makes the cursor reads throw.
        cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();

        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor  = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{ document_id }, null);
        cursor.moveToFirst();

        final int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        String path = cursor.getString(column_index);

        cursor.close();

        return path;
    }
}
