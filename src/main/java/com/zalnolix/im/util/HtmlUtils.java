/*
 * Fetches a web page and extracts link-preview data from it. getHtmlString downloads and decodes
 * the page, taking the charset from the Content-Type header or else from a charset declaration in
 * the page. parseHtmlString then pulls out the title, description, keywords and image links with
 * regular expressions and turns the image links into absolute URLs.
 */
package com.zalnolix.im.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接预览: 读取网页并取出标题、描述和图片
 */
public class HtmlUtils {

    /**
     * Captures the charset name after charset=, with or without a quote, ignoring case.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);

    /**
     * 在后台线程调用; 读取失败时抛出 IOException
     */
    public static String getHtmlString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        connection.setInstanceFollowRedirects(true);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reading stops once 512 KB are held; the last read can add up to 4096 more bytes.
            while ((read = in.read(buffer)) != -1 && out.size() < 512 * 1024) {
                out.write(buffer, 0, read);
            }
            in.close();
            String charset = "UTF-8";
            String contentType = connection.getContentType();
            Matcher matcher = CHARSET.matcher(contentType != null ? contentType : "");
            if (matcher.find()) {
                charset = matcher.group(1);
            } else {
                // ISO-8859-1 maps each byte to one char, so an ASCII charset declaration can be
                // found before the real encoding is known.
                matcher = CHARSET.matcher(out.toString("ISO-8859-1"));
                if (matcher.find()) {
                    charset = matcher.group(1);
                }
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charset);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 键: url title description keywords logo(og:image) ico(网页图标) logo1(第一张图片)
     */
    public static Map<String, String> parseHtmlString(String url, String html) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        // Null html yields a map that holds only url.
        if (html == null) {
            return map;
        }
        putIfFound(map, "title", html, "<title[^>]*>([^<]*)</title>");
        putIfFound(map, "description", html, "<meta[^>]+name=[\"']description[\"'][^>]*content=[\"']([^\"']*)");
        putIfFound(map, "keywords", html, "<meta[^>]+name=[\"']keywords[\"'][^>]*content=[\"']([^\"']*)");
        putIfFound(map, "logo", html, "<meta[^>]+property=[\"']og:image[\"'][^>]*content=[\"']([^\"']*)");
        putIfFound(map, "ico", html, "<link[^>]+rel=[\"'](?:shortcut )?icon[\"'][^>]*href=[\"']([^\"']*)");
        putIfFound(map, "logo1", html, "<img[^>]+src=[\"']([^\"']*)");
        // Image links may be relative, so each is resolved against the page url; ../a.png becomes
        // an absolute address. A link that cannot be resolved is removed from the map.
        for (String key : new String[]{"logo", "ico", "logo1"}) {
            if (map.containsKey(key)) {
                try {
                    map.put(key, new URL(new URL(url), map.get(key)).toString());
                } catch (IOException e) {
                    map.remove(key);
                }
            }
        }
        return map;
    }

    private static void putIfFound(Map<String, String> map, String key, String html, String regex) {
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        // Only the first match counts, and a blank capture leaves the key absent.
        if (matcher.find() && matcher.group(1).trim().length() > 0) {
            map.put(key, matcher.group(1).trim());
        }
    }
}
