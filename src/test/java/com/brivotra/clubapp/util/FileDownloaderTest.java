/*
 * Checks FileDownloader's two static methods under Robolectric: downloadFile saves a served file
 * under the app's external Downloads folder, and saveMediaToStorage writes a bitmap into
 * MediaStore's Pictures as a JPEG named by time. Each test looks right after the call, so it
 * relies on both methods finishing their work before they return.
 */
package com.brivotra.clubapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivotra.clubapp.backend.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule public TemporaryFolder files = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private ClubServer server;

    @Before
    public void startServer() throws Exception {
        server = new ClubServer();
        server.folder = files.getRoot();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<Path> downloads() throws Exception {
        // Walks the whole tree, since the file may sit in a subfolder, and closes the stream the
        // walk opens.
        try (Stream<Path> paths = Files.walk(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toPath())) {
            return paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    @Test
    public void downloadFileSavesTheImageUnderDownloadsAndNothingForAMissingOne() throws Exception {
        // Real image bytes from the app's resources; they are compared as they are, so the .jpeg
        // name need not match their format.
        byte[] image = Files.readAllBytes(new File("src/main/res/mipmap/ic_launcher.png").toPath());
        Files.write(new File(server.folder, "banner.jpeg").toPath(), image);

        // Asked first, so an empty folder proves a missing file leaves nothing behind.
        FileDownloader.downloadFile(server.url("missing.jpeg"), context);
        assertTrue(downloads().isEmpty());

        FileDownloader.downloadFile(server.url("banner.jpeg"), context);
        assertEquals(1, downloads().size());
        // Saved byte for byte, with no re-encoding.
        assertArrayEquals(image, Files.readAllBytes(downloads().get(0)));
    }

    @Test
    public void saveMediaToStorageWritesAJpegIntoPictures() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // The saved name is a millisecond time plus .jpg, so its number must not be earlier than
        // this.
        long before = System.currentTimeMillis();

        FileDownloader.saveMediaToStorage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), context);

        try (Cursor saved = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            String name = saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            assertTrue(Long.parseLong(name.replace(".jpg", "")) >= before);
            assertTrue(saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith(Environment.DIRECTORY_PICTURES));
            // DATA gives the file's path on disk; the bytes FF D8 begin every JPEG.
            byte[] jpeg = Files.readAllBytes(new File(saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).toPath());
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void saveMediaToStorageSkipsAnImageThatCannotBeOpened() throws Exception {
        // A file where the Pictures folder belongs, so the image can't be opened for writing.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).createNewFile());

        // No assertion: passing means the failure to open the image is handled without throwing.
        FileDownloader.saveMediaToStorage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), context);
    }
}
