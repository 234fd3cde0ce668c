/*
 * Runs PdfView against a ClubServer serving files from each test's temporary folder: PDFs built
 * with PDFBox are downloaded, saved under ega in the app's external files folder, titled with
 * name, page and page count, and shared through FileProvider, while a protected one is asked for
 * by a password dialog. open holds the download back until setup is done, then runs it and waits
 * for the progress dialog to go; answer fills and presses the password dialog.
 */
package com.brivotra.clubapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;

import com.brivotra.clubapp.Idle;
import com.brivotra.clubapp.R;
import com.brivotra.clubapp.backend.ClubServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {
    @Rule public TemporaryFolder files = new TemporaryFolder();
    private ClubServer server;

    @Before
    public void startServer() throws Exception {
        server = new ClubServer();
        server.folder = files.getRoot();
        // FileProvider keeps the roots it read in a static cache, while each test has a new external files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets reflection read the field despite its access modifier.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a PDF of blank pages; with a password it is encrypted with that user password and a
     * fixed owner password, otherwise left open.
     */
    private File pdf(String name, int pages, String password) throws Exception {
        File file = new File(files.getRoot(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            if (password != null) {
                document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    private PdfView open(String fileName, String path) throws Exception {
        // fileName names the saved file and the title; a path with no file written makes the
        // download fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfView.class)
                .putExtra("fileName", fileName)
                .putExtra("url", server.url(path));
        // The download waits until the screen is up, as it would on a network slower than loopback.
        List<Runnable> download = new ArrayList<>();
        // Tasks are captured instead of run, so nothing downloads during setup.
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        PdfView screen = Robolectric.buildActivity(PdfView.class, intent).setup().get();
        // Index 0 is the first task queued during setup; run here it downloads on the test thread,
        // and Idle.until then lets the main thread handle the result.
        download.get(0).run();
        Idle.until(() -> !screen.pd.isShowing());
        return screen;
    }

    private static AlertDialog answer(String password, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(password);
        dialog.getButton(button).performClick();
        // Runs what the click posted, such as showing the page or asking again.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The intent the share item hands on: ShareActionProvider keeps it in its package-private chooser model. */
    private static Intent shareIntent(Context context) throws Exception {
        // Loaded by name because the class is not public; get finds the model for the default
        // share history file and getIntent returns the intent set on it.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(get.invoke(null, context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
    }

    @Test
    public void aPdfIsDownloadedShownAndShared() throws Exception {
        File source = pdf("minutes.pdf", 3, null);
        PdfView screen = open("minutes", "minutes.pdf");

        // The saved copy matches the served bytes exactly, under ega with .pdf added to fileName.
        assertArrayEquals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(screen.getExternalFilesDir(null), "ega/minutes.pdf").toPath()));
        // The first of three pages gives minutes - 1/3.
        assertEquals("minutes - 1/3", screen.pdfTitle.getText().toString());
        Intent share = shareIntent(screen);
        assertEquals("content://com.brivotra.clubapp.provider/ega/minutes.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The read grant lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The home item finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysTheServerTimedOut() throws Exception {
        // agenda.pdf is never written, so the download fails.
        open("agenda", "agenda.pdf");

        assertEquals("Server timed out. Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProtectedPdfAsksForItsPassword() throws Exception {
        pdf("accounts.pdf", 2, "s3cret");
        open("accounts", "accounts.pdf");
        // An empty password is refused with a toast.
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a password!", ShadowToast.getTextOfLatestToast());

        // A fresh screen for the next attempt.
        PdfView screen = open("accounts", "accounts.pdf");
        AlertDialog wrong = answer("guess", DialogInterface.BUTTON_POSITIVE);
        // A wrong password brings up a new dialog rather than keeping the old one.
        assertNotSame(wrong, ShadowDialog.getLatestDialog());
        answer("s3cret", DialogInterface.BUTTON_POSITIVE);
        // The right password shows the first of two pages.
        assertEquals("accounts - 1/2", screen.pdfTitle.getText().toString());
        assertFalse(screen.isFinishing());

        screen = open("accounts", "accounts.pdf");
        // Cancelling the password dialog finishes the screen.
        answer("", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }
}
