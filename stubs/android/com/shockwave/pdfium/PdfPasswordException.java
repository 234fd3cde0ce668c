/* Stand-in for the PDF renderer's error for a missing or wrong password (see PDFView). */
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
}
