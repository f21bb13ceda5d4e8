/*
 * Lets the user walk external storage from its root and pick one file, returning its absolute path
 * as EXTRA_DATA_PATH. The items list is shared with FileBrowserAdapter: showDirectory clears and
 * refills it, then notifies the adapter, and the click listener reads the same list by position.
 * Directory rows, including the two navigation rows, open that directory, and a file row ends the
 * activity with a result.
 */
package com.zalnolix.im.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.adapter.TAdapterDelegate;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.file.adapter.FileBrowserAdapter;
import com.zalnolix.im.file.holder.FileBrowserViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地文件选择：浏览目录，选中文件后以"EXTRA_DATA_PATH"返回其路径
 */
public class FileBrowserActivity extends BaseActivity implements TAdapterDelegate {

    public static final String EXTRA_DATA_PATH = "EXTRA_DATA_PATH";
    /**
     * Names for the jump-to-root and up-one-level rows, used in place of a file name.
     */
    private static final String ROOT = "@1";
    private static final String PARENT = "@2";

    private final List<FileBrowserAdapter.FileManagerItem> items = new ArrayList<>();
    private FileBrowserAdapter adapter;
    /**
     * External storage root; the navigation rows are not shown while at this path.
     */
    private String rootPath;

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FileBrowserActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser_activity);
        setTitle("选择文件");
        ListView listView = (ListView) findViewById(R.id.file_browser_listview);
        adapter = new FileBrowserAdapter(this, items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(items.get(position).getPath());
                // Entries that are neither a directory nor a file, such as one removed since
                // listing, are ignored.
                if (file.isDirectory()) {
                    showDirectory(file.getAbsolutePath());
                } else if (file.isFile()) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DATA_PATH, file.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        showDirectory(rootPath);
    }

    private void showDirectory(String path) {
        File dir = new File(path);
        items.clear();
        // Outside the root, the root and parent rows come first, so they sit at positions 0 and 1.
        if (!path.equals(rootPath) && dir.getParent() != null) {
            items.add(new FileBrowserAdapter.FileManagerItem(ROOT, rootPath));
            items.add(new FileBrowserAdapter.FileManagerItem(PARENT, dir.getParent()));
        }
        // listFiles gives null for an unreadable directory, which leaves only the navigation rows.
        File[] files = dir.listFiles();
        if (files != null) {
            // File ordering compares path names, so entries sort by name within the directory.
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isHidden()) {
                    items.add(new FileBrowserAdapter.FileManagerItem(file.getName(), file.getAbsolutePath()));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter delegate: one row layout, and every row is clickable.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return FileBrowserViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }
}
