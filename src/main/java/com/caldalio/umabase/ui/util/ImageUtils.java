/*
 * Builds the intent that lets the user either pick an image from the media store or take a new
 * photo, handles the result of that activity, and shrinks images for display or upload.
 * getPickImageIntent first checks storage and then camera permission through the controller. When
 * one is missing and the caller forces it, the method starts the ask-or-explain flow and returns
 * null. Otherwise it gathers one package-targeted intent per matching app and wraps several of
 * them in a chooser. For a capture, a temp JPEG is recorded in lastRequestedPhotoFile and passed
 * as the camera output, so onPickImageActivityResult can fall back to that file. The bitmap
 * helpers read the bounds first and then decode with a sample size.
 */
package com.caldalio.umabase.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Base64;
import com.caldalio.umabase.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageUtils {
    /** To hold last requested image file for photo */
    public static volatile File lastRequestedPhotoFile;

    /**
     * Returns null while a permission flow is started, and also when no app resolves either
     * intent. It returns the single targeted intent when exactly one matches, and a chooser
     * otherwise. The two request codes are only handed to the explanation dialogs.
     */
    public static Intent getPickImageIntent(TakseeUIController tuiController, final String explTitle, final int readExtStorageRequestCode,
                                            final boolean forceShowWarningDialog, int cameraStorageRequestCode,
                                            final boolean forceShowExpAlertInfoDialog) throws IOException {
        final Context context = tuiController.getContext();
        final List<Intent> intentsToReturn = new ArrayList<>(5);

        // Check external storage permission
        boolean setupIntents = true;
        // Only a missing permission combined with the force flag stops the setup; without the flag
        // the gallery intents are still collected.
        if (!tuiController.hasReadExternalStoragePermission() && forceShowWarningDialog) {
            if (tuiController.shouldAskForReadExternalStoragePermission()) {
                // Open explanation/info modal
                tuiController._openReadExternalStorageForPickDocumentPhotoInfoDialog(readExtStorageRequestCode);
            } else {
                // Launch the permission request
                tuiController._requestReadExternalStorageForPickDocumentPhotoPermission();
            }
            // Skips the camera check and makes the method return null, so only one permission flow
            // is started per call.
            setupIntents = false;
        } else {
            addIntentsToList(context, intentsToReturn, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            setupIntents = true;
        }

        // Check Camera permission
        if (setupIntents) {
            // Same rule as for storage: a missing camera permission blocks only when the caller
            // forces the info dialog; otherwise the capture intent is still built.
            if (!tuiController.hasCameraPermission() && forceShowExpAlertInfoDialog) {
                setupIntents = false;

                if (tuiController.shouldAskForCameraPermission()) {
                    // Open explanation/info modal
                    tuiController._openCameraPermissionForDocPhotoInfoDialog(cameraStorageRequestCode);
                } else {
                    // Launch the permission request
                    tuiController._requestCameraForQRScanPermission();
                }
            }

            else {
                // Delete if any pending photo file
                _deleteTempPhotoFile();

                final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The previous pending file was deleted just above, so at most one capture file is
                // tracked at a time.
                final File tempImage = getTempImageFile(context);

                if (tempImage != null) {
                    // Taking the lock pairs this write with the compare-and-clear in
                    // deleteTempPhotoFile, so a late background delete of an older file cannot
                    // null out this newer one.
                    synchronized (ImageUtils.class) {
                        lastRequestedPhotoFile = tempImage;
                    }
                    // FileProvider requires this authority, the package name plus ".fileprovider",
                    // to match a provider declared by the app; the camera app writes the full-size
                    // image to this URI.
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempImage);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // If no camera app resolves, the temp file stays tracked but no capture intent
                    // is added.
                    addIntentsToList(context, intentsToReturn, takePhotoIntent);
                }
            }
        }

        Intent finalIntent = null;
        if (setupIntents) {
            // For example, two gallery apps plus one camera app give three intents. The camera
            // one, added last, becomes the chooser target and the two gallery ones become initial
            // intents. With zero intents the result stays null.
            if (intentsToReturn.size() == 1) {
                finalIntent = intentsToReturn.get(0);
            }
            if (intentsToReturn.size() > 1) {
                // The last in the list becomes the chooser's target Intent.
                final Intent intent = Intent.createChooser(intentsToReturn.remove(intentsToReturn.size() - 1), explTitle);

                // The remaining ones are offered as initial intents.
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentsToReturn.toArray(new Parcelable[]{}));

                finalIntent = intent;
            }
        }

        return finalIntent;
    }

    /**
     * Captures the current reference before deleting on an AsyncUtils thread, and clears the field
     * only if it still points to that same file, so a newer request made meanwhile is kept. Any
     * exception is swallowed.
     */
    public static void deleteTempPhotoFile() {
        final File pendingFile = lastRequestedPhotoFile;
        if (pendingFile != null) {
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        pendingFile.delete();
                        synchronized (ImageUtils.class) {
                            if (lastRequestedPhotoFile == pendingFile) {
                                lastRequestedPhotoFile = null;
                            }
                        }
                    } catch (Exception ignore) { }
                }
            });
        }
    }

    /**
     * Runs synchronously on the caller's thread just before a new temp file is made, and clears
     * the field whatever it holds.
     */
    private static void _deleteTempPhotoFile() {
        if (lastRequestedPhotoFile != null) {
            try {
                lastRequestedPhotoFile.delete();
                lastRequestedPhotoFile = null;
            } catch (Exception ignore) { }
        }
    }

    private static File getTempImageFile(Context context) throws IOException {
        // The name is PIC_, the local time to the second and an underscore. createTempFile adds a
        // unique part and ".jpg", so two requests within one second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PIC_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    private static void addIntentsToList(Context context, List<Intent> list, Intent intent) {
        // Each resolving activity yields its own copy pinned to its package, so an app exposing
        // two matching activities appears twice.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
    }

    /**
     * Results other than RESULT_OK are ignored. A thumbnail in the "data" extra is checked first;
     * its presence sends the flow to the camera-file branch. Only a URI without a thumbnail is
     * resolved to a file path.
     */
    public static void onPickImageActivityResult(final TakseeUIController tuiController, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap imageBitmap = null;
            if (data != null) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    imageBitmap = (Bitmap) extras.get("data");
                }
            }
            if (data != null && data.getData() != null && imageBitmap == null) {
                final Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Resolution and the callback run on a background thread here,
                                // whereas the camera-file branch calls onPickImage on the caller's
                                // thread.
                                String selectedImagePath = resolvePathFromURI(tuiController, selectedImageUri);
                                File auxFile = new File(selectedImagePath);

                                tuiController.onPickImage(auxFile);
                            } catch (Exception e) {
                                Debug.e("Error reading returned image", e);
                            }
                        }
                    });
                }
            } else if (lastRequestedPhotoFile != null) {
                // A capture with EXTRA_OUTPUT normally returns no URI, so the file recorded in
                // getPickImageIntent is handed over; it is not deleted here.
                tuiController.onPickImage(lastRequestedPhotoFile);
            }
        }
    }

    /**
     * Reads the media store DATA column of the first row. managedQuery ties the cursor to the
     * activity's lifecycle, so getActivity must return a live activity.
     */
    public static String resolvePathFromURI(TakseeUIController tuiController, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        @SuppressWarnings("deprecation")
        Cursor cursor = tuiController.getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public static Bitmap loadScaledBitmapToDisplay(String imageLocalPath, int width, int height) {
        /* There isn't enough memory to open up original-sized images, so we want to resize them. */

        BitmapFactory.Options options = new BitmapFactory.Options();

        /* We get the image decoding bound without allocating memory for it. */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageLocalPath, options);
        int width_tmp = options.outWidth, height_tmp = options.outHeight;

        // Taking the smaller ratio keeps both sides at or above the request. For example,
        // 4000x3000 into 1000x1000 gives min(4, 3) = 3. 800x600 gives 0, which the decoder treats
        // like 1, so the full size is decoded.
        int scale = Math.min(width_tmp / width, height_tmp / height);

        /* Decode with inSampleSize (efficient and fast)
           We just advise the decoder to roughly scale down the image with the given value. */
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        /* Create bitmap */
        return BitmapFactory.decodeFile(imageLocalPath, options);
    }

    /**
     * Caps the longer side at MAX_SIZE, decodes with a coarse sample size, resizes exactly with
     * filtering, compresses to JPEG at jpegQuality and returns the Base64 text.
     */
    public static String compressAndB64Encode(Context context, File imageFile, final int MAX_SIZE, int jpegQuality) {
        /* Calculate scale dimension */
        int height, width, newWidth = 0, newHeight = 0, scale;
        boolean isScaledWidth = false;
        Bitmap compressedImage, scaledBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        /* We get the image decoding bound without allocating memory for it. */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        width = options.outWidth;
        height = options.outHeight;

        /* Determine scale */
        if (width > height) {
            // Example with MAX_SIZE 1024 and a 4000x3000 image: newWidth becomes 1024 and
            // newHeight 3000*1024/4000 = 768. A square image falls to the height branch with the
            // same outcome.
            if (width > MAX_SIZE) {
                isScaledWidth = true;
                newWidth = MAX_SIZE;
                // Multiplying before dividing keeps integer precision; dividing first would round
                // to zero for any side smaller than the other.
                newHeight = (height * MAX_SIZE / width);
            }
        } else {
            if (height > MAX_SIZE) {
                isScaledWidth = true;
                newHeight = MAX_SIZE;
                newWidth = (width * MAX_SIZE / height);
            }
        }

        if (isScaledWidth) {
            // In the 4000x3000 example this gives min(3, 3) = 3. The sample only shrinks the image
            // roughly, and the exact size comes from createScaledBitmap below.
            scale = Math.min(width / newWidth, height / newHeight);
        } else {
            scale = 1;
        }

        /* Decode with inSampleSize (efficient and fast)
           We just advise the decoder to roughly scale down the image with the given value. */
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inMutable = true;

        /* Create bitmap */
        scaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Images already within MAX_SIZE are compressed at their decoded size with no resize.
        if (isScaledWidth) {
            compressedImage = Bitmap.createScaledBitmap(scaledBitmap, newWidth, newHeight, true);
        } else {
            compressedImage = scaledBitmap;
        }

        // The 32 KB is only the starting capacity; the stream grows as the JPEG needs.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(32768);
        compressedImage.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
        return Base64.encode(outputStream.toByteArray());
    }

    /**
     * Scales up or down so that the longer side equals newMaxSize, keeping the aspect ratio with
     * integer division. Squares take the height branch. For example, a 600-wide, 400-high image
     * with 300 becomes 300x200. It returns the same instance when the longer side already matches.
     */
    public static Bitmap adjustMaxSide(Bitmap sourceBitmap, int newMaxSize) {
        int h = sourceBitmap.getHeight();
        int w = sourceBitmap.getWidth();
        if (h >= w) {
            if (h != newMaxSize) {
                int newWidth = w*newMaxSize/h;
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newMaxSize, true);
            }
        } else {
            if (w != newMaxSize) {
                int newHeight = h*newMaxSize/w;
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, newMaxSize, newHeight, true);
            }
        }
        return sourceBitmap;
    }
}
