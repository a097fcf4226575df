/*
 * Serializes one video entry into a compact JSON object string for json-simple's JSONAware
 * consumers. Callers set the public fields directly, and toJSONString, which toString also uses,
 * writes them out unchanged.
 */
package cn.quavilix.images.download;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class VideoInfo implements JSONAware {

    public String id = "-1";
    public String title = "-1";
    public String num = "-1";
    public String url = "-1";

    public String sdPt = "-1";

    public String toJSONString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("{");
        sb.append("\"" + "id" + "\"").append(":").append(
                "\"" + JSONObject.escape(id) + "\"").append(",");
        sb.append("\"" + "tt" + "\"").append(":").append(
                "\"" + JSONObject.escape(title) + "\"").append(",");
        sb.append("\"" + "num" + "\"").append(":").append(
                "\"" + JSONObject.escape(num) + "\"").append(",");
        sb.append("\"" + "url" + "\"").append(":").append(
                "\"" + JSONObject.escape(url) + "\"").append(",");
        // The sdPt field goes out under the key "sd_pt", and as the last pair it takes no trailing
        // comma.
        sb.append("\"" + "sd_pt" + "\"").append(":").append(
                "\"" + JSONObject.escape(sdPt) + "\"").append("");
        sb.append("}");

        return sb.toString().trim();
    }

    @Override
    public String toString() {
        return toJSONString();
    }

}
