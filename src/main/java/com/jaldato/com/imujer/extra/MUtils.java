/*
 * Each request starts its own Thread, reads the body through get, parses it into data objects and
 * posts the outcome through mainThread. Network errors, non-200 statuses, malformed JSON and
 * unparsable dates all land in the same catch, so the listener cannot tell them apart.
 */
package com.jaldato.com.imujer.extra;

import android.os.Handler;
import android.os.Looper;

import com.jaldato.com.imujer.data.ArticlePreview;
import com.jaldato.com.imujer.data.WebExtraData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fetches the portal's documents off the main thread and answers on the main thread; any failure
 * answers (null, false).
 */
public class MUtils {
    /**
     * Bound to the main Looper when the class loads, so posts from any worker thread run on the
     * main thread.
     */
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    public static void getArticlePreviewFromJSONURL(final String url, final MUtilsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ArticlePreview> articles = null;
                try {
                    JSONArray feed = new JSONArray(get(url));
                    // Created inside run because SimpleDateFormat is not thread-safe; dates must
                    // match "yyyy-MM-dd HH:mm", read with Locale.US.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    articles = new ArrayList<>();
                    for (int i = 0; i < feed.length(); i++) {
                        JSONObject item = feed.getJSONObject(i);
                        articles.add(new ArticlePreview(item.getString("title"), item.getString("url"),
                                format.parse(item.getString("date"))));
                    }
                } catch (Exception e) {
                    // One bad item discards the whole feed rather than returning the items parsed
                    // so far.
                    articles = null;
                }
                // Copied into a final local so the posted Runnable can capture it.
                final ArrayList<ArticlePreview> result = articles;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetArticlePreviewResult(result, result != null);
                    }
                });
            }
        }).start();
    }

    public static void getWebExtraInfo(final String url, final MUtilsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebExtraData data = null;
                try {
                    JSONObject document = new JSONObject(get(url));
                    data = new WebExtraData();
                    // btgzone is required, so a document without it fails; the two tag arrays are
                    // optional and come through as null when absent.
                    data.btgzone = document.getString("btgzone");
                    data.btgtags = strings(document.optJSONArray("btgtags"));
                    data.btgspecials = strings(document.optJSONArray("btgspecials"));
                } catch (Exception e) {
                    data = null;
                }
                final WebExtraData result = data;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetWebExtraData(result, result != null);
                    }
                });
            }
        }).start();
    }

    /**
     * A null array yields null, not an empty array; otherwise the values keep the array's order.
     */
    private static String[] strings(JSONArray array) throws Exception {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, including other 2xx codes, is treated as a failure.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each pass copies only the n
            // bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The whole body is held in memory and decoded as UTF-8.
            return body.toString("UTF-8");
        } finally {
            // Placed in finally so the connection is released on both success and failure.
            connection.disconnect();
        }
    }
}
