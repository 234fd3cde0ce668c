/*
 * Saves images to device storage in two ways. downloadFile streams a URL's body into a randomly
 * named .jpeg under the app's own external downloads folder, taking the path from
 * getDestinationPath. saveMediaToStorage writes a Bitmap into the shared Pictures collection.
 * Errors are printed and swallowed, so callers get no sign of failure.
 */
package com.brivotra.clubapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FileDownloader {

    public static String getDestinationPath(final Context mContext) {
        final File destinationDir;
        destinationDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable; downloadFile then
        // returns without downloading.
        if (destinationDir == null) {
            return null;
        }

        // nextInt(9999) yields 0..9998, so uniqueNumber is 1..9999. FileOutputStream truncates, so
        // an earlier file with the same number is overwritten.
        int uniqueNumber = new Random().nextInt(9999) + 1;
        // The directory made is "ega" inside a folder named "ega<N>.jpeg". For N = 42 it is
        // "<downloads>/ega/ega42.jpeg/ega", and the path returned is
        // "<downloads>/ega/ega42.jpeg/ega/ega42.jpeg".
        final File destinationPath = new File(destinationDir + "/ega/ega" + uniqueNumber + ".jpeg",
                "ega");
        // mkdirs also creates missing parents. Its result is ignored, so a failure surfaces only
        // later, as a FileNotFoundException from FileOutputStream that downloadFile catches.
        if (!destinationPath.exists()) {
            //noinspection ResultOfMethodCallIgnored
            destinationPath.mkdirs();
        }

        final File destinationFile = new File(destinationPath, "ega" + uniqueNumber + ".jpeg");

        return destinationFile.getAbsolutePath();
    }


    /**
     * Connects on the calling thread, so it has to be called off the main thread.
     * NetworkOnMainThreadException is not an IOException and escapes this catch.
     */
    public static void downloadFile(String fileURL, Context mContext) {
        try {
            String destinationPath = getDestinationPath(mContext);
            if (destinationPath == null) {
                return;
            }

            URL url = new URL(fileURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // Any status other than 200 returns before the file is created.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                 OutputStream output = new FileOutputStream(destinationPath)) {

                byte data[] = new byte[1024];

                int count = 0;

                // read may fill only part of the buffer, so only count bytes are written each
                // round; -1 marks the end of the stream.
                while ((count = inputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveMediaToStorage(Bitmap bitmap, Context mContext) {
        OutputStream fos = null;

        // From Android 10 the image goes through MediaStore into Pictures under a
        // millisecond-based name. Older versions write a file in the public Pictures directory
        // through a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (imageUri == null) {
                return;
            }
            try {
                fos = mContext.getContentResolver().openOutputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File image = new File(imagesDir, System.currentTimeMillis() + ".jpg");
            try {
                fos = mContext.getContentResolver().openOutputStream(Uri.fromFile(image));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // If no stream could be opened, nothing is written and the method returns silently.
        if (fos == null) {
            return;
        }
        // 100 is the highest JPEG quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
