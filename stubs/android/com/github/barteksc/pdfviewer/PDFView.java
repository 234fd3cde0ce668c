/*
 * Stand-in for the PDF viewer (com.github.barteksc.pdfviewer), whose renderer is native Android code
 * that can't run here. load() opens the file with Apache PDFBox and tells the listeners what the
 * viewer would: the page shown and the page count, or the error; nothing is drawn.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfPasswordException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private String password = "";
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;

        Configurator(File file) {
            this.file = file;
        }

        /** Swiping, double taps, annotations and the scroll handle only change how pages are drawn. */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(View scrollHandle) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            int pageCount;
            try (PDDocument document = PDDocument.load(file, password)) {
                pageCount = document.getNumberOfPages();
            } catch (Exception e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e instanceof InvalidPasswordException ? new PdfPasswordException() : e);
                }
                return;
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(defaultPage, pageCount);
            }
        }
    }
}
