// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer): no native PDF renderer here, so the view only remembers the file it was given.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * defaultPage, swipeVertical and enableSwipe ignore their arguments here, and load only
         * stores the file, so no page is ever drawn.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            invalidate();
        }
    }
}
