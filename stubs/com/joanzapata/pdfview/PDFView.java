// Stands in for android-pdfview's PDFView (com.joanzapata.pdfview, not served): a plain text view
// that shows the loaded file's name and, where the platform's PdfRenderer can open it, its page
// count; the pages themselves are not drawn.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        public void load() {
            String text = file.getName();
            try {
                PdfRenderer renderer = new PdfRenderer(
                        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                int pages = renderer.getPageCount();
                renderer.close();
                if (pages > 0) {
                    text += "\n" + pages + " 页";
                }
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
            setText(text);
        }
    }
}
