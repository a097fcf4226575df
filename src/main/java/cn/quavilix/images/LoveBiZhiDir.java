package cn.quavilix.images;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public class LoveBiZhiDir extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        // GET is handled exactly like POST.
        doPost(request, response);
    }

    @Override
    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        final PrintWriter out = response.getWriter();
        String outJsonData = "";

        Log.d("images", "-------LoveBiZhiDir----------");

        String requestUrl = request.getRequestURL()
                .toString();

        String lbz_wallpaper_local = Environment
                .getExternalStorageDirectory()
                .getAbsolutePath()
                + "/deskmate/resourcewallpaper/lbz_wallpaper.json";

        // The test is a substring match on the whole request URL text. A missing local file makes
        // readFileToString throw, and @SneakyThrows lets that escape doPost.
        if (requestUrl.contains("127.0.0.1")) {
            Log.d("images", "from pc -- 127.0.0.1 ");

            outJsonData = FileUtils.readFileToString(new File(
                    lbz_wallpaper_local));

            Log.d("images", "jsonlocaldata=" + outJsonData);

            out.print(outJsonData);
            out.flush();
            return;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

        // The date names the cache file, for example lbz_wallpaper_yyyy_MM_dd.json, so each
        // calendar day in the default time zone has its own file and earlier days are never read.
        String today = dateFormat.format(new Date(System
                .currentTimeMillis()));

        String cacheFilePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/deskmate/resourcewallpaper/lbz_wallpaper_"
                + today
                + ".json";

        String jsoncachedata;
        try {
            jsoncachedata = FileUtils.readFileToString(new File(
                    cacheFilePath));

            // Content of five characters or fewer counts as no cache and falls through to the
            // network, as a missing file does through the IOException branch.
            if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5) {

                Log.d("images", "jsoncachedata=" + jsoncachedata);
                out.print(jsoncachedata);
                out.flush();
                return;
            }

        } catch (IOException e1) {
            Log.e("images", "jsoncachedata(" + cacheFilePath
                    + ") is null,pls go on to visit the web_out_api");
        }

        String aibizhiAPI = buildApiUrl();
        Log.d("images", "aibizhiAPI=" + aibizhiAPI);
        String jsonData = UrlFetcher.fetch(aibizhiAPI);
        Log.d("images", "outJsonData=" + jsonData);

        // UrlFetcher.fetch signals every failure with the literal "-1", and that is the only
        // failure checked here.
        if ("-1".equalsIgnoreCase(jsonData)) {

            Log.e("images", "outJsonData=" + jsonData);

            // This fallback is sent but never written to the cache, so the next request tries the
            // API again.
            jsonData = "{'category': ["
                    + "{'name': '精选壁纸',"
                    + "'api': 'http://partner.lovebizhi.com/deskmate.php?a=detail&model_id=100&id=1'}"
                    + "]}";

            Log.d("images", "outJsonData=" + jsonData);
            out.print(jsonData);
            out.flush();
            return;
        }

        Log.d("images", "outJsonData=" + jsonData);
        out.print(jsonData);
        out.flush();


        // The cache write starts only after the response is flushed, on its own thread, so the
        // client does not wait for the disk. Another request on the same day can still miss the
        // cache until the write finishes.
        final LoveBiZhiDirCacheWriter fileCache = new LoveBiZhiDirCacheWriter(
                cacheFilePath, jsonData);
        fileCache.start();

    }

    /**
     * Builds the category API URL from Build.MODEL, BRAND, MANUFACTURER, the configuration's
     * screenLayout bits and the display size in pixels. os_version and android_apilevel are fixed
     * strings.
     */
    private String buildApiUrl() {

        String model = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND;
        String manufacturer = android.os.Build.MANUFACTURER;
        String os_version = "2.2";
        String android_apilevel = "8";

        String android_screenlayout = "" + context.getResources().getConfiguration().screenLayout;

        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display d = w.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        try {
            // From API 13 on, getRealMetrics is called by reflection to get the full display size
            // including system bars. Older versions, and any reflection failure, use getMetrics,
            // which can report a smaller area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Method mtd = d.getClass().getMethod("getRealMetrics",
                        DisplayMetrics.class);
                mtd.invoke(d, metrics);
            } else {
                d.getMetrics(metrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
            d.getMetrics(metrics);
        }

        int heights = metrics.heightPixels;
        int widths = metrics.widthPixels;

        String platform = "android";

        String screen_width = "" + widths;
        String screen_height = "" + heights;

        String aibizhiAPI = "http://partner.lovebizhi.com/deskmate.php?a=category"
                + "&platform=" + platform
                + "&brand=" + brand
                + "&model=" + model
                + "&manufacturer=" + manufacturer
                + "&os_version=" + os_version
                + "&android_apilevel=" + android_apilevel
                + "&android_screenlayout=" + android_screenlayout
                + "&screen_width=" + screen_width
                + "&screen_height=" + screen_height;

        return aibizhiAPI;
    }
}
