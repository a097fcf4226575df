/*
 * Serializes one image's metadata into a compact JSON object string, using json-simple's JSONAware
 * contract so it can be embedded in a larger JSON structure. Callers set the public fields
 * directly, then toJSONString (or toString) reads them in one pass. Only the MIME type is
 * transformed, by parseMimeType, before output.
 */
package cn.quavilix.images.download;

import android.util.Log;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class ImageInfo implements JSONAware {

    public String id = "-1";
    public String title = "-1";
    public String size = "-1";
    public String mimeType = "-1";
    public String date = "-1";
    public String icon = "";

    public String url = "-1";

    /**
     * Every value is written as a quoted, escaped JSON string under a shortened key, such as "tt"
     * for title, so consumers must read these key names.
     */
    public String toJSONString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("{");
        sb.append("\"" + "id" + "\"").append(":").append(
                "\"" + JSONObject.escape(id) + "\"").append(",");
        sb.append("\"" + "tt" + "\"").append(":").append(
                "\"" + JSONObject.escape(title) + "\"").append(",");
        sb.append("\"" + "sz" + "\"").append(":").append(
                "\"" + JSONObject.escape(size) + "\"").append(",");
        // Only the subtype reaches the output: "image/png" is written as "png", and the default
        // "-1" as "null".
        sb.append("\"" + "mt" + "\"").append(":").append(
                "\"" + JSONObject.escape(parseMimeType(mimeType)) + "\"").append(",");
        sb.append("\"" + "dt" + "\"").append(":").append(
                "\"" + JSONObject.escape(date) + "\"").append(",");
        sb.append("\"" + "ic" + "\"").append(":").append(
                "\"" + JSONObject.escape(icon) + "\"").append(",");
        sb.append("\"" + "url" + "\"").append(":").append(
                "\"" + JSONObject.escape(url) + "\"").append("");
        sb.append("}");

        return sb.toString().trim();
    }

    // Returns the part after the first '/' of a MIME type, or "null" if there is none.
    private static String parseMimeType(String mimeType) {
        try {
            // With no '/', split yields a single element, so m[1] throws and the catch falls
            // through to the string "null"; a null mimeType fails the same way.
            String m[] = mimeType.split("/");
            return m[1];
        } catch (Exception e) {
            Log.e("images", "e=" + e);
        }
        return "null";
    }

    @Override
    public String toString() {
        return toJSONString();
    }

}
