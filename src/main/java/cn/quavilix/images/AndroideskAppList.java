package cn.quavilix.images;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 按分类获取应用列表 http://partner.service.androidesk.com/andou/apk/list?cid=
 * 
 */
public class AndroideskAppList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter localPrintWriter = response.getWriter();
		Log.d("images", "-------AndroideskAppList----------");

		// cataid may be null or empty, and string concatenation then puts "null" or nothing into
		// the file names below, for example androidesk_app_null.json.
		String cataid = request.getParameter("cataid");
		String fullurl = request.getRequestURL().toString();

	
		String jsonlocaldata = null;
		String jsoncachedata = null;
		String baseDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps";
		String local_json = baseDir + "/androidesk_app_" + cataid + ".json";
		Log.d("images", "cataid ==" + cataid + "----------fullurl=" + fullurl);
		if (fullurl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			// fileInside runs before the read, so a path escaping baseDir fails with
			// FileNotFoundException. Like a missing file, that leaves doPost as an IOException.
			jsonlocaldata = FileUtils.readFileToString(fileInside(baseDir, local_json));
			Log.d("images", "localjsondata=" + jsonlocaldata);
			localPrintWriter.print(jsonlocaldata);
			localPrintWriter.flush();
			return;

		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		String cachePath = baseDir + "/androidesk_applist_" + today + "-"
				+ cataid + ".json";
		// Only the check matters here and the returned File is discarded. It runs outside the try
		// below, so a rejected cache path ends the request instead of counting as a cache miss.
		fileInside(baseDir, cachePath);
		try {
			jsoncachedata = FileUtils.readFileToString(new File(cachePath));
			if (!TextUtils.isEmpty(jsoncachedata)
					&& jsoncachedata.length() > 5) {
				Log.d("images", "jsoncachedata=" + jsoncachedata);
				localPrintWriter.print(jsoncachedata);
				localPrintWriter.flush();
				return;
			}
		} catch (IOException e) {

			Log.e("images", "jsoncachedata(" + cachePath
					+ ") is null,pls go on to visit the web_out_api");
		}
		String outValue;
		// A null or empty cataid fetches a fixed default category id. The cache path still carries
		// the empty or "null" value, so that day's default list is cached under that name.
		if (TextUtils.isEmpty(cataid)) {
			outValue = "http://partner.service.androidesk.com/andou/apk/list?cid=4f9953c75ba1c65cd1000002";
		} else {
			outValue = "http://partner.service.androidesk.com/andou/apk/list?cid="
					+ cataid;
		}
		Log.d("images", "androidesk app out_api_url=" + outValue);
		String resultJson = UrlFetcher.fetch(outValue);
		// A "-1" result means the fetch failed. The fixed one-app list is sent and the early
		// return skips caching.
		if ("-1".equalsIgnoreCase(resultJson)) {
			Log.e("images", "NetWorker.back.value=-1");

			resultJson = "{'mata': [{'aN': '示例应用','apk': 'http://www.appvendor.example/desktop/phone.apk','des': '示例应用，安卓手机好伴侣！','dt': '2012-02-23','ic': 'http://www.appvendor.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";

			Log.d("images", "outJsonData=" + resultJson);
			localPrintWriter.print(resultJson);
			localPrintWriter.flush();
			return;

		} else {
			Log.d("images", "outJsonData=" + resultJson);
			localPrintWriter.print(resultJson);
			localPrintWriter.flush();
		}
		//开一个线程去缓存今天资源
		AndroideskAppListCacheWriter androideskAppListCacheWriter = new AndroideskAppListCacheWriter(
				cachePath, resultJson);
		// Runs after the flush, so the response does not wait on the disk write.
		androideskAppListCacheWriter.start();

	}

	/**
	 * Resolves both paths to canonical form and requires the file to lie strictly beneath base.
	 * Appending the separator matters: with base /sd/quavilix/resourceapps, a path resolving to
	 * /sd/quavilix/resourceapps2/x.json shares the text prefix but is rejected, and so is base
	 * itself. The File returned is built from the original path, not the canonical one.
	 */
	private static File fileInside(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		File file = new File(path);
		if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new FileNotFoundException(path);
		}
		return file;
	}

}
