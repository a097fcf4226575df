/*
 * Runs each test against a freshly started host and talks to its servlets over real HTTP.
 * startHost wipes the sdcard folder and starts IJettyHost on a free port, and stopHost stops it
 * after the test. call picks the URL host and port, sends a POST when a body is given and keeps
 * the answer's content type. The static helpers read json-simple arrays and objects, png draws a
 * small solid image, and upload wraps one file in a multipart form.
 */
package cn.quavilix.images;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mortbay.jetty.Server;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.IJettyHost;

/** Starts the host stand-in on a clean sdcard for each test and calls its servlets over HTTP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostCase {

    /**
     * Subclasses may replace this with a restarted server; stopHost always stops whichever one is
     * current.
     */
    Server server;
    /**
     * Set only when the answer body could be read, so after a failed call it still holds the
     * previous answer's type.
     */
    String contentType;

    @Before
    public void startHost() throws Exception {
        // IJettyHost.start scans every file under the sdcard into the media store, so files left
        // by an earlier test would show up as images.
        FileUtils.deleteDirectory(IJettyHost.SDCARD);
        // Port 0 lets the system choose a free port; call reads the bound port from the first
        // connector.
        server = IJettyHost.start(0);
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    byte[] call(String host, String path, String type, byte[] body) throws IOException {
        URL url = new URL("http://" + host + ":" + server.getConnectors()[0].getLocalPort() + "/" + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // setDoOutput makes HttpURLConnection send a POST, and a null body leaves it a GET.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            conn.getOutputStream().write(body);
        }
        // HttpURLConnection throws an IOException here for an error status, so callers see
        // failures as exceptions, not bodies.
        try (InputStream in = conn.getInputStream()) {
            contentType = conn.getContentType();
            return IOUtils.toByteArray(in);
        }
    }

    String get(String path) throws IOException {
        return new String(call("localhost", path, null, null), StandardCharsets.UTF_8);
    }

    /** The array under key in a JSON answer. */
    static JSONArray list(String json, String key) {
        return (JSONArray) ((JSONObject) JSONValue.parse(json)).get(key);
    }

    static JSONObject item(String json, String key, int index) {
        return (JSONObject) list(json, key).get(index);
    }

    /**
     * Image is 64 by 48, filled with one colour and encoded as lossless PNG; the class's NATIVE
     * graphics mode is what gives real encoded bytes.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Posts one file to ImageFileUpload as the PC client does. */
    String upload(String name, byte[] data) throws IOException {
        // Builds a single-part form: the part is named "file", carries the given file name and
        // boundary b0undary, and is always labelled image/png.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        return new String(call("localhost", "ImageFileUpload", "multipart/form-data; boundary=b0undary",
                body.toByteArray()), StandardCharsets.UTF_8);
    }
}
