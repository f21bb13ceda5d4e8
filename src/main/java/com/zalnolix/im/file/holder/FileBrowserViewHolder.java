/*
 * Binds one row of a file-browser list: inflate decodes both icon bitmaps and looks up the icon
 * and name views once, then refresh fills them from a FileBrowserAdapter.FileManagerItem and picks
 * the icon from what the item's path is on disk.
 */
package com.zalnolix.im.file.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolix.im.DemoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.file.adapter.FileBrowserAdapter;

import java.io.File;

public class FileBrowserViewHolder extends TViewHolder {
    /**
     * Both bitmaps are decoded in inflate, so each holder instance keeps its own copies rather
     * than sharing them.
     */
    private Bitmap directoryBitmap;
    private Bitmap fileBitmap;
    private ImageView icon;
    private TextView nameText;


    @Override
    protected int getResId() {
        return R.layout.file_browser_list_item;
    }

    @Override
    protected void inflate() {
        directoryBitmap = BitmapFactory.decodeResource(DemoCache.getContext().getResources(), R.drawable.directory);
        fileBitmap = BitmapFactory.decodeResource(DemoCache.getContext().getResources(), R.drawable.file);
        icon = (ImageView) view.findViewById(R.id.file_image);
        nameText = (TextView) view.findViewById(R.id.file_text);
    }

    @Override
    protected void refresh(Object item) {
        // The item must be a FileManagerItem, or this cast throws ClassCastException. The names
        // "@1" and "@2" are matched before the path is looked at, so those two rows always get the
        // directory icon and the fixed labels "/" and "..", whatever their path holds.
        FileBrowserAdapter.FileManagerItem fileitem = (FileBrowserAdapter.FileManagerItem) item;
        File file = new File(fileitem.getPath());
        if (fileitem.getName().equals("@1")) {
            nameText.setText("/");
            icon.setImageBitmap(directoryBitmap);
        } else if (fileitem.getName().equals("@2")) {
            nameText.setText("..");
            icon.setImageBitmap(directoryBitmap);
        } else {
            nameText.setText(fileitem.getName());
            // A path that is neither a directory nor a file gets its icon cleared, so a reused row
            // does not keep its previous bitmap.
            if (file.isDirectory()) {
                icon.setImageBitmap(directoryBitmap);
            } else if (file.isFile()) {
                icon.setImageBitmap(fileBitmap);
            } else {
                icon.setImageDrawable(null);
            }
        }
    }

}
