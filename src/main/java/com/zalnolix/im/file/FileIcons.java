/*
 * Maps file names to drawable icons by extension, with one table for small icons and one for big
 * icons. Both tables are filled once in the static block and only read afterwards. Lookups
 * lower-case the extension, so upper-case and lower-case names of the same type get the same icon.
 * Any extension missing from a table falls back to that size's "unknow" drawable instead of
 * returning null or 0.
 */
package com.zalnolix.im.file;

import com.zalnolix.im.R;
import com.zalnolix.im.common.util.file.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件图标对应
 */
public class FileIcons {
    /**
     * Keys are lower-case extensions such as "pdf"; values are drawable resource ids.
     */
    private static final Map<String, Integer> smallIconMap = new HashMap<String, Integer>();
    private static final Map<String, Integer> bigIconMap = new HashMap<String, Integer>();

    public static int smallIcon(String fileName) {
        String ext = FileUtil.getExtensionName(fileName);
        // If the helper returns "JPG" for "Photo.JPG", this turns it into "jpg" so it matches the
        // table.
        ext = ext.toLowerCase();
        Integer result = smallIconMap.get(ext);

        // Any extension not in the table, e.g. "apk", gets the unknown small icon; unboxing a null
        // result is avoided by this check.
        return result == null ? R.drawable.file_ic_session_unknow : result;
    }

    public static int bigIcon(String fileName) {
        String ext = FileUtil.getExtensionName(fileName);
        ext = ext.toLowerCase();
        Integer result = bigIconMap.get(ext);

        // Same fallback for the big table, using the detail unknown icon.
        return result == null ? R.drawable.file_ic_detail_unknow : result;
    }

    static {
        // Several extensions share one icon: xls/xlsx, ppt/pptx, doc/docx, html/htm, zip/7z and
        // jpg/jpeg.
        smallIconMap.put("xls", R.drawable.file_ic_session_excel);
        smallIconMap.put("ppt", R.drawable.file_ic_session_ppt);
        smallIconMap.put("doc", R.drawable.file_ic_session_word);
        smallIconMap.put("xlsx", R.drawable.file_ic_session_excel);
        smallIconMap.put("pptx", R.drawable.file_ic_session_ppt);
        smallIconMap.put("docx", R.drawable.file_ic_session_word);
        smallIconMap.put("pdf", R.drawable.file_ic_session_pdf);
        smallIconMap.put("html", R.drawable.file_ic_session_html);
        smallIconMap.put("htm", R.drawable.file_ic_session_html);
        smallIconMap.put("txt", R.drawable.file_ic_session_txt);
        smallIconMap.put("rar", R.drawable.file_ic_session_rar);
        smallIconMap.put("zip", R.drawable.file_ic_session_zip);
        smallIconMap.put("7z", R.drawable.file_ic_session_zip);
        smallIconMap.put("mp4", R.drawable.file_ic_session_mp4);
        smallIconMap.put("mp3", R.drawable.file_ic_session_mp3);
        smallIconMap.put("png", R.drawable.file_ic_session_png);
        smallIconMap.put("gif", R.drawable.file_ic_session_gif);
        smallIconMap.put("jpg", R.drawable.file_ic_session_jpg);
        smallIconMap.put("jpeg", R.drawable.file_ic_session_jpg);

        // Holds the same 19 keys as the small table, so both lookups recognise the same
        // extensions.
        bigIconMap.put("xls", R.drawable.file_ic_detail_excel);
        bigIconMap.put("ppt", R.drawable.file_ic_detail_ppt);
        bigIconMap.put("doc", R.drawable.file_ic_detail_word);
        bigIconMap.put("xlsx", R.drawable.file_ic_detail_excel);
        bigIconMap.put("pptx", R.drawable.file_ic_detail_ppt);
        bigIconMap.put("docx", R.drawable.file_ic_detail_word);
        bigIconMap.put("pdf", R.drawable.file_ic_detail_pdf);
        bigIconMap.put("html", R.drawable.file_ic_detail_html);
        bigIconMap.put("htm", R.drawable.file_ic_detail_html);
        bigIconMap.put("txt", R.drawable.file_ic_detail_txt);
        bigIconMap.put("rar", R.drawable.file_ic_detail_rar);
        bigIconMap.put("zip", R.drawable.file_ic_detail_zip);
        bigIconMap.put("7z", R.drawable.file_ic_detail_zip);
        bigIconMap.put("mp4", R.drawable.file_ic_detail_mp4);
        bigIconMap.put("mp3", R.drawable.file_ic_detail_mp3);
        bigIconMap.put("png", R.drawable.file_ic_detail_png);
        bigIconMap.put("gif", R.drawable.file_ic_detail_gif);
        bigIconMap.put("jpg", R.drawable.file_ic_detail_jpg);
        bigIconMap.put("jpeg", R.drawable.file_ic_detail_jpg);
    }

}
