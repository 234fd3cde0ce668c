/*
 * Downloads a PDF in the background, stores it in app storage, then renders it and connects the
 * saved file to the share menu. DownloadFile writes the bytes and returns the expected path
 * whether or not the download worked. showPDF checks that the file exists, dismisses the progress
 * dialog, exposes the file through a FileProvider URI and loads it into the viewer. When the
 * viewer reports a password error, a dialog asks for the password and calls showPDF again with it;
 * Cancel closes the screen.
 */
package com.brivotra.clubapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfPasswordException;
import com.brivotra.clubapp.R;
import com.brivotra.clubapp.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the PDF at the "url" extra, whose title comes from the "fileName" extra. DownloadFile saves
 * it under the app's external files directory in "ega".
 */
public class PdfView extends AppCompatActivity {

    /**
     * Shown in onCreate before the download starts; showPDF dismisses it on every path, success or
     * failure.
     */
    ProgressDialog pd;
    /**
     * Set in onCreateOptionsMenu; it stays null if the download finishes before the menu is built,
     * and showPDF then skips the share intent.
     */
    ShareActionProvider mShareActionProvider;
    PDFView pdfView;
    TextView pdfTitle;
    String fileName;
    Context context;
    /**
     * The share menu item, kept so onPrepareOptionsMenu can change its icon; it is assigned in
     * onCreateOptionsMenu, which runs before onPrepareOptionsMenu.
     */
    MenuItem item;
    /**
     * Content URI of the downloaded file, set in showPDF and used as the share stream.
     */
    Uri pdfUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar = findViewById(R.id.pdfViewToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        context = this;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();

        pdfView = findViewById(R.id.pdfView);
        pdfTitle = findViewById(R.id.pdfViewTitle);
        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        // Starts as the bare name; the page listener later appends the page position.
        pdfTitle.setText(fileName);
        // If the "url" extra is missing, new URL(null) throws in the background task, the catch
        // deletes the target file, and showPDF ends in the "Server timed out" notice.
        new DownloadFile().execute(intent.getStringExtra("url"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.share_menu, menu);

        item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        item.setIcon(R.drawable.ic_file_download_white_24dp);
        return true;
    }

    /**
     * Loads the file at path into the viewer; pass decides whether password(pwd) is applied, so
     * pwd matters only when pass is true. The first call comes from DownloadFile with pass false,
     * and each retry from the password dialog passes true with the typed text.
     */
    public void showPDF(final String path, final boolean pass, final String pwd) {
        File pdfFile = new File(path);
        if (pdfFile.exists()) {
            try {
                pd.dismiss();
                // The authority is the package name plus ".provider" and must match a FileProvider
                // that covers this path; otherwise getUriForFile throws IllegalArgumentException,
                // the catch below logs it, and nothing is loaded.
                pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", pdfFile);
                if (mShareActionProvider != null) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("application/pdf");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                    // Without this grant the receiving app could not read the content URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mShareActionProvider.setShareIntent(sendIntent);
                }

                if (pass) {
                    pdfView.fromFile(pdfFile)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .onPageChange(new OnPageChangeListener() {
                                @Override
                                public void onPageChanged(int page, int pageCount) {
                                    // page is zero-based, so on the first page of a 12-page file
                                    // the title reads "name - 1/12".
                                    pdfTitle.setText(fileName + " - " + (page + 1) + "/" + pageCount);
                                }
                            })
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    Log.e("error", t.toString() + "");
                                    // Only a password error prompts the user. Any other load
                                    // error, such as a damaged file, is just logged and the
                                    // view stays empty.
                                    if (t instanceof PdfPasswordException) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PdfView.this);
                                        LayoutInflater factory = LayoutInflater.from(context);
                                        final View textEntryView = factory.inflate(R.layout.custom_edit, null);
                                        alertDialog.setView(textEntryView);
                                        final EditText edt = textEntryView.findViewById(R.id.dialogEditText);
                                        alertDialog.setTitle("Enter password!");
                                        alertDialog.setMessage("The PDF file is password protected.");
                                        // Not cancelable, so the user must press Done or Cancel to
                                        // get past the prompt.
                                        alertDialog.setCancelable(false);

                                        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                String data = edt.getText().toString();
                                                Log.e("Pass", data.length() + " hi");
                                                // On an empty entry the toast is shown and the
                                                // file is loaded again, which brings the prompt back.
                                                if (data.length() > 0) {
                                                    showPDF(path, true, data);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Please enter a password!", Toast.LENGTH_SHORT).show();
                                                    // The reload uses the same pass and pwd this call
                                                    // received: false on the first load, or the earlier
                                                    // rejected password on a retry.
                                                    showPDF(path, pass, pwd);
                                                }
                                            }
                                        });
                                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                // Cancel closes the activity as well as the dialog,
                                                // so a locked file is never shown without a
                                                // password.
                                                finish();
                                            }
                                        });
                                        AlertDialog alert = alertDialog.create();
                                        alert.show();
                                    }
                                }
                            })
                            .enableAnnotationRendering(false) // annotations (such as comments, colors or forms) are not rendered
                            .scrollHandle(null)
                            .password(pwd)
                            .load();
                } else {
                    // Loads with no password; a protected file fails with PdfPasswordException and
                    // brings up the same prompt as the branch above.
                    pdfView.fromFile(pdfFile)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .onPageChange(new OnPageChangeListener() {
                                @Override
                                public void onPageChanged(int page, int pageCount) {
                                    pdfTitle.setText(fileName + " - " + (page + 1) + "/" + pageCount);
                                }
                            })
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    Log.e("error", t.toString() + "");
                                    if (t instanceof PdfPasswordException) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PdfView.this);
                                        LayoutInflater factory = LayoutInflater.from(context);
                                        final View textEntryView = factory.inflate(R.layout.custom_edit, null);
                                        alertDialog.setView(textEntryView);
                                        final EditText edt = textEntryView.findViewById(R.id.dialogEditText);
                                        alertDialog.setTitle("Enter password!");
                                        alertDialog.setMessage("The PDF file is password protected.");
                                        alertDialog.setCancelable(false);

                                        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                String data = edt.getText().toString();
                                                Log.e("Pass", data.length() + " hi");
                                                if (data.length() > 0) {
                                                    showPDF(path, true, data);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Please enter a password!", Toast.LENGTH_SHORT).show();
                                                    showPDF(path, pass, pwd);
                                                }
                                            }
                                        });
                                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                finish();
                                            }
                                        });
                                        AlertDialog alert = alertDialog.create();
                                        alert.show();
                                    }
                                }
                            })
                            .enableAnnotationRendering(false) // annotations (such as comments, colors or forms) are not rendered
                            .scrollHandle(null)
                            .load();
                }
            } catch (Exception e) {
                // Reached on errors thrown while setting up the load, such as a FileProvider
                // mismatch; the viewer stays empty and only a log entry is written.
                pd.dismiss();
                Log.e("Exception", e.toString() + "");
            }
        } else {
            // A failed download leaves no file, so every download failure ends here with the same
            // notice, whatever the cause.
            pd.dismiss();
            Log.e("No file", "No file");
            Utility.ShowLongNotification(context, "Server timed out. Try again.");
        }
    }

    //Download file from URL
    private class DownloadFile extends AsyncTask<String, String, String> {

        /**
         * Uses only the first URL argument and deletes any earlier copy with the same name first,
         * so after a failed download showPDF never finds an old file. It then streams the response
         * into the new file and returns the path built the same way as pdfFile.
         */
        @Override
        protected String doInBackground(String... urls) {
            int count;
            String urlString = urls[0];

            File pdfDir = new File(getApplicationContext().getExternalFilesDir(null) + "/" + "ega" + "/");

            // mkdir creates just this one directory level, and its result is only logged.
            if (!pdfDir.exists())
                Log.e("Made", pdfDir.mkdir() + " hi");

            // A null fileName gives the name "null.pdf" through string concatenation.
            String filename = fileName + ".pdf";
            File pdfFile = new File(pdfDir, filename);
            if (pdfFile.exists()) {
                Log.e("Deleted", pdfFile.delete() + " hi");
            }

            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // connect() does not check the status; for an HTTP error status getInputStream
                // throws IOException, which lands in the catch below.
                connection.connect();

                // download the file
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(pdfDir + "/" + fileName + ".pdf")) {

                    // read returns the number of bytes filled or -1 at the end, and writing only
                    // count bytes keeps a short final read, say 300 bytes, from also writing stale
                    // bytes left in the buffer.
                    byte data[] = new byte[1024];

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A part of the file is no PDF: it goes, so that showPDF reports the failure.
                pdfFile.delete();
            }

            // Returned whether or not the download worked; showPDF uses the file's existence to
            // tell the two cases apart.
            return getApplicationContext().getExternalFilesDir(null) + "/" + "ega" + "/" + fileName + ".pdf";
        }

        @Override
        protected void onPostExecute(String path) {
            // showing the pdf
            showPDF(path, false, "");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The up arrow enabled in onCreate simply finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
