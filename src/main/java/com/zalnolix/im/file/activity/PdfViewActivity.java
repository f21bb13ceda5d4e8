/*
 * Displays a local PDF whose path arrives as the "file_name" extra. onCreate reads the path first,
 * then loads the file into the PDFView starting at page 1 with horizontal swiping enabled. If no
 * file exists at that path, nothing is loaded and the view stays empty.
 */
package com.zalnolix.im.file.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;

import java.io.File;

public class PdfViewActivity extends BaseActivity {

    private PDFView pdfView;
    private String fileName;

    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("file_name", filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf);
        // Must run before new File(fileName); a missing extra leaves fileName null, and new
        // File(null) throws NullPointerException.
        checkDestroyed();
        pdfView = (PDFView) findId(R.id.pdf_view);
        File file = new File(fileName);
        if (file.exists()) {
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .swipeVertical(false)
                    .enableSwipe(true)
                    .load();
        }

    }


    private void checkDestroyed() {
        if (getIntent() != null) {
            this.fileName = getIntent().getStringExtra("file_name");
        }
    }
}
