/*
 * Covers wallpaper downloads, their progress and the partner relays for wallpapers and apps.
 * Before each test PartnerApi is started on a free port and set as the JVM's HTTP proxy, so the
 * host's requests to the partner URLs reach it unchanged. cacheFallbackAndLocalFile closes it
 * mid-test to show answers served from the sdcard cache and from a local file.
 */
package cn.quavilix.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.IJettyHost;
import standin.PartnerApi;

/** Jobs 7 to 20: wallpaper downloads and the partner relays, with the partner stand-in as proxy. */
public class PartnerJobsTest extends HostCase {

    /**
     * Requests to this host go through the proxy, which tells the two partner hosts apart by the
     * absolute request URL.
     */
    private static final String LBZ = "http://partner.lovebizhi.com";
    private ServerSocket partner;

    @Before
    public void startPartner() throws Exception {
        partner = PartnerApi.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(partner.getLocalPort()));
    }

    @After
    public void stopPartner() throws IOException {
        partner.close();
        // Cleared so later tests don't send plain requests to a closed proxy port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Joins each item's aN (apps) or nm (other items) with commas, in answer order, so one string
     * checks both content and sorting.
     */
    private static String names(String json, String key) {
        StringBuilder sb = new StringBuilder();
        for (Object each : list(json, key)) {
            JSONObject item = (JSONObject) each;
            sb.append(sb.length() == 0 ? "" : ",").append(item.get(item.containsKey("aN") ? "aN" : "nm"));
        }
        return sb.toString();
    }

    @Test
    public void downloadSavesScansAndReportsProgress() throws Exception {
        // taskid names the progress entry the download keeps; "1" is success.
        assertEquals("1", get("LoveBiZhiDownload?imgUrl=" + LBZ + "/img/green.png&taskid=t1"));
        File file = new File(IJettyHost.SDCARD, "wallpaper/green.png");
        // The saved file must equal, byte for byte, the image PartnerApi served from its img
        // folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/host/standin/img/green.png")), FileUtils.readFileToByteArray(file));
        // Position 2 of the album list counts the downloaded wallpaper.
        assertEquals("1", item(get("ImageDirList"), "cata", 2).get("num"));
        assertEquals(file.getPath(), item(get("ImageList?listtype=all&value=Wallpaper"), "mata", 0).get("url"));
    }

    @Test
    public void progressIsReadUntilHundredThenGone() throws Exception {
        // A task that never ran reads "-1".
        assertEquals("-1", get("DownLoadProcessServlet?taskid=t1"));
        get("LoveBiZhiDownload?imgUrl=" + LBZ + "/img/blue.png&taskid=t1");
        // The download has already answered, so its progress is complete.
        assertEquals("100", get("DownLoadProcessServlet?taskid=t1"));
        // Reading 100 drops the entry, so the next read gives "-1" again.
        assertEquals("-1", get("DownLoadProcessServlet?taskid=t1"));
    }

    @Test
    public void downloadErrors() throws Exception {
        // Without imgUrl the download is refused.
        assertEquals("-1", get("LoveBiZhiDownload?taskid=t3"));
        // A default shared preference holding USER_CANCELED under the task id makes the download
        // answer "-1" and leave neither file nor media row; commit writes it before the request is
        // made.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("t2", "USER_CANCELED").commit();
        assertEquals("-1", get("LoveBiZhiDownload?imgUrl=" + LBZ + "/img/red.png&taskid=t2"));
        assertFalse(new File(IJettyHost.SDCARD, "wallpaper/red.png").exists());
        assertEquals(0, list(get("ImageList?listtype=all&value=Wallpaper"), "mata").size());
    }

    @Test
    public void secondPartnerCategoriesCarryThePhone() throws Exception {
        String json = get("LoveBiZhiDir");
        assertEquals("Nature", item(json, "category", 0).get("name"));
        // Under Robolectric Build.MODEL is "robolectric"; the host sends the phone's model and
        // screen size, and each category's api URL carries them back.
        assertTrue(((String) item(json, "category", 0).get("api")).matches(".*&model=robolectric&screen_width=\\d+&screen_height=\\d+"));
    }

    @Test
    public void secondPartnerWallpaperList() throws Exception {
        String api = (String) item(get("LoveBiZhiDir"), "category", 1).get("api");
        // The detail URL is passed URL-encoded in url; mm is the category key sent alongside it.
        assertEquals("Night Lights", names(get("LoveBiZhiImg?mm=city&url=" + URLEncoder.encode(api, "UTF-8")), "category"));
        String other = URLEncoder.encode("http://partner.service.androidesk.com/andou/imgcate/list", "UTF-8");
        // A URL of the other partner gets an answer in single-quoted form rather than the
        // partner's list.
        assertTrue(get("LoveBiZhiImg?mm=city&url=" + other).startsWith("{'category': [{'name': "));
    }

    @Test
    public void wallpaperCategoriesAndLists() throws Exception {
        String json = get("AndroideskImageDir");
        assertEquals("Landscape,Animals", names(json, "cata"));
        String url = URLEncoder.encode((String) item(json, "cata", 0).get("url"), "UTF-8");
        // The wallpapers of one category come back newest first.
        assertEquals("Green Valley,Red Canyon", names(get("AndroideskImageList?mm=c1&url=" + url), "mata"));
        String other = URLEncoder.encode(LBZ + "/deskmate.php?a=detail&id=1", "UTF-8");
        // A URL of the other partner again gets a single-quoted answer, here starting with an app
        // item.
        assertTrue(get("AndroideskImageList?mm=c9&url=" + other).startsWith("{'mata': [{'aN': "));
    }

    @Test
    public void wallpapersNewestHottestAndSearched() throws Exception {
        assertEquals("Green Valley,Blue Whale,Red Canyon,Portrait 美女", names(get("AndroideskImageNewUpdate"), "cata"));
        // The two orders differ: newest first by date, then lowest rank first.
        assertEquals("Blue Whale,Red Canyon,Green Valley,Portrait 美女", names(get("AndroideskImageRank"), "cata"));
        assertEquals("Red Canyon", names(get("AndroideskImageSearch?keyword=canyon"), "mata"));
        // With no keyword the answer is expected to be only "Portrait 美女".
        assertEquals("Portrait 美女", names(get("AndroideskImageSearch"), "mata"));
    }

    @Test
    public void appCategoriesAndLists() throws Exception {
        assertEquals("Tools,Games", names(get("AndroideskAppDir"), "cata"));
        assertEquals("Maze Runner,美女 Jigsaw", names(get("AndroideskAppList?cataid=4f9953c75ba1c65cd1000003"), "mata"));
        assertEquals("Pocket Notes,Clock Tools", names(get("AndroideskAppList"), "mata"));
    }

    @Test
    public void appsNewestHottestAndSearched() throws Exception {
        assertEquals("Clock Tools,Maze Runner,Pocket Notes,美女 Jigsaw", names(get("AndroideskAppNewUpdate"), "mata"));
        assertEquals("Pocket Notes,Maze Runner,Clock Tools,美女 Jigsaw", names(get("AndroideskAppRank"), "mata"));
        assertEquals("Maze Runner", names(get("AndroideskAppSearch?keyword=maze"), "mata"));
        assertEquals("美女 Jigsaw", names(get("AndroideskAppSearch"), "mata"));
    }

    @Test
    public void cacheFallbackAndLocalFile() throws Exception {
        String url = URLEncoder.encode("http://partner.service.androidesk.com/andou/img/list?cid=c2", "UTF-8");
        String first = get("AndroideskImageList?mm=c2&url=" + url);
        // The cache file name holds today's date and the mm value; it is written after the answer,
        // so the loop waits up to 5 s for it to fill.
        File cache = new File(IJettyHost.SDCARD, "quavilix/resourcewallpaper/androidesk_wallpaper_"
                + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + "-c2.json");
        for (int i = 0; i < 50 && cache.length() == 0; i++) {
            Thread.sleep(100);
        }
        partner.close();
        // With the partner closed, the same answer can only come from that cache file.
        assertEquals(first, get("AndroideskImageList?mm=c2&url=" + url));
        // No cache exists for the app categories, so the answer falls back to single-quoted text.
        assertTrue(get("AndroideskAppDir").startsWith("{'cata': [{'ic': "));
        File local = new File(IJettyHost.SDCARD, "quavilix/resourceapps/androidesk_app.json");
        FileUtils.writeStringToFile(local, "{\"cata\":[]}", "UTF-8");
        assertEquals("{\"cata\":[]}", new String(call("127.0.0.1", "AndroideskAppDir", null, null), "UTF-8"));
        // An mm that climbs out of the folder gets an error status, which call raises as an
        // IOException.
        assertThrows(IOException.class, () -> call("127.0.0.1", "LoveBiZhiImg?mm=/../../x", null, null));
    }
}
