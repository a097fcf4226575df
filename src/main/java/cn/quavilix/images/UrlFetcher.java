/*
 * Fetches a URL over HTTP and returns the body as one string. It uses "-1" as the single failure
 * value for an empty url, a malformed URL, a failed open or a failed read. A body that is itself
 * "-1" therefore cannot be told apart from a failure.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class UrlFetcher {


    static public String fetch(String url) {


        if (TextUtils.isEmpty(url))
            return "-1";

        URL urlObj;
        try {
            urlObj = new URL(url);

        } catch (MalformedURLException e) {
            Log.e("NetWorker", "MalformedURLException=" + e);
            return "-1";
        }
        Log.d("NetWorker", "url=" + urlObj);


        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) urlObj.openConnection();
        } catch (IOException e1) {
            Log.e("NetWorker", "IOException=" + e1);
            return "-1";
        }


        StringBuffer sb = new StringBuffer();
        try {

            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);

            BufferedReader reader = new BufferedReader(isr);
            String line = null;

            // Lines are joined without their line breaks and empty lines are dropped. For example,
            // a body of "{", "", "\"a\":1", "}" on four lines becomes {"a":1}. The reader decodes
            // with the platform default charset.
            while ((line = reader.readLine()) != null) {
                if (line.length() != 0)
                    sb.append(line);
            }
        } catch (IOException e) {
            Log.e("NetWorker", "conn.IOException=" + e);
            return "-1";
        } finally {
            // The connection is disconnected on both the success path and the failure path.
            conn.disconnect();
        }

        return sb.toString();
    }
}
