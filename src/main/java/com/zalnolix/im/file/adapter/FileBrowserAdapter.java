/*
 * Adapter built on the shared TAdapter base that passes context, list and delegate straight
 * through and adds no behaviour of its own. The nested FileManagerItem holds a name and a path,
 * both fixed at construction, with no setters.
 */
package com.zalnolix.im.file.adapter;

import android.content.Context;

import com.zalnolix.im.common.adapter.TAdapter;
import com.zalnolix.im.common.adapter.TAdapterDelegate;

import java.util.List;

public class FileBrowserAdapter extends TAdapter  {


    public FileBrowserAdapter(Context context, List<?> list, TAdapterDelegate delegate) {
        super(context, list, delegate);
    }


    /**
     * 文件管理item实体
     */
    public static class FileManagerItem {

        private String name;

        private String path;

        public FileManagerItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }


}
