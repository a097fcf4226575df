package cn.quavilix.images;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 获取壁纸的所有分类 http://partner.service.androidesk.com/andou/imgcate/list
 * 
 */
public class AndroideskImageDir extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		// GET goes through doPost so both methods share the same caching logic.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter localPrintWriter = response.getWriter();
		Log.d("images", "-------AndroideskImageDir----------");

		String fullurl = request.getRequestURL().toString();
		String jsonlocaldata = null;
		String jsoncachedata = null;

		String local_json = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourcewallpaper/androidesk_wallpaper.json";

		//如果是pc测试地址
		if (fullurl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			// This read is outside any try, so a missing local file leaves doPost as an
			// IOException.
			jsonlocaldata = FileUtils.readFileToString(new File(local_json));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			localPrintWriter.print(jsonlocaldata);
			localPrintWriter.flush();
			return;
		}


		// The date pattern, in the default time zone, yields one cache file per day; only today's
		// name is ever read.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/quavilix/resourcewallpaper/androidesk_wallpaper_" + today + ".json";
		try {
			jsoncachedata = FileUtils.readFileToString(new File(cachePath));
			// Content of 5 characters or fewer, for example "[]", counts as no cache, the same as
			// a missing file whose IOException is logged below.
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
		String outValue = "http://partner.service.androidesk.com/andou/imgcate/list";
		Log.d("images", "outValue=" + outValue);
		String resultJson = UrlFetcher.fetch(outValue);
		Log.d("images", "outJsonData=" + resultJson);

		// On UrlFetcher's "-1" failure value, the fixed JSON is sent and the early return keeps it
		// out of the cache.
		if ("-1".equalsIgnoreCase(resultJson)) {
			Log.e("images", "outJsonData=" + resultJson);
			resultJson = "{'cata': [{'ic': 'http://www.appvendor.example/push/logo_72x72.png','id': 801,'nm': '示例应用园','url': 'http://api.appchina.com/co/quavilix/recommend.json?id=801'}]}";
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
		AndroideskImageDirCacheWriter androideskImageDirCacheWriter = new AndroideskImageDirCacheWriter(cachePath, resultJson);
		// Started after the flush so the response is not delayed by writing the file.
		androideskImageDirCacheWriter.start();
	}

}
