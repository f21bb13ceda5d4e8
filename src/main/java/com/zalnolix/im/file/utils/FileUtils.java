/*
 * Opens a local file for viewing. A PDF goes to the in-app PdfViewActivity, and any other file is
 * handed to an external app through a FileProvider content URI and a view intent. A missing
 * context or file, or no app to take the intent, ends in a toast instead of an exception.
 */
package com.zalnolix.im.file.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.file.activity.PdfViewActivity;
import com.zalnolix.im.util.ToolUtils;

import java.io.File;
import java.util.Locale;

/**
 * 打开下载好的文件：pdf用内置阅读器，其他交给能打开该类型的应用
 */
public class FileUtils {

    /**
     * 下载后文件已按显示名存放，路径即文件
     */
    public static File getFileFromDisPlayName(String path) {
        return new File(path);
    }

    public static void openFile(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            ToolUtils.toast("文件不存在");
            return;
        }
        String ext = FileUtil.getExtensionName(file.getName());
        // Lower-cased with a fixed locale so "PDF" matches "pdf"; a missing extension becomes "".
        ext = ext != null ? ext.toLowerCase(Locale.US) : "";
        if ("pdf".equals(ext)) {
            PdfViewActivity.start(context, file.getAbsolutePath());
            return;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        // Grants the receiving app read access to the URI. NEW_TASK lets a context that is not an
        // Activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d("no activity to open " + file + " as " + mime);
            ToolUtils.toast("没有可以打开该文件的应用");
        }
    }
}
