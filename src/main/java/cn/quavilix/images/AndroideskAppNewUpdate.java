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
 * 获取最新更新的应用
 * http://partner.service.androidesk.com/andou/apk/order?order=date 最新更新
 */
public class AndroideskAppNewUpdate extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		// Both HTTP methods share doPost, so no request parameters are read and every call follows
		// the same path.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter localPrintWriter = response.getWriter();
		Log.d("images", "-------AndroideskAppNewUpdate----------");
		String fullurl = request.getRequestURL().toString();

		String jsonlocaldata = null;
		String jsoncachedata = null;
		String local_json = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/androidesk_app_newupdate.json";
		if (fullurl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			// Outside any try: a missing local file ends the request with an IOException rather
			// than trying the network.
			jsonlocaldata = FileUtils.readFileToString(new File(local_json));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			localPrintWriter.print(jsonlocaldata);
			localPrintWriter.flush();
			return;

		}

		// The cache name changes when the day changes in the default time zone, so the remote list
		// is refetched at most about once per day unless the cache write fails or yields 5
		// characters or fewer.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/quavilix/resourceapps/androidesk_app_newupdate_" + today
				+ ".json";
		try {
			jsoncachedata = FileUtils.readFileToString(new File(cachePath));
			// Anything of 5 characters or fewer is a miss, so an empty file written by a failed
			// cache write does not block the fetch.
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
		outValue = "http://partner.service.androidesk.com/andou/apk/order?order=date";
		Log.d("images", "androidesk outValue=" + outValue);
		String resultJson = UrlFetcher.fetch(outValue);
		Log.d("images", "androidesk outJsonData=" + resultJson);

		// "-1" is UrlFetcher's failure value; the fixed entry is sent and the return skips
		// caching.
		if ("-1".equalsIgnoreCase(resultJson)) {
			Log.e("images", "androidesk outJsonData=" + resultJson);
			resultJson = "{'cata': [{'ic': 'http://www.appvendor.example/push/logo_72x72.png','id': 801,'nm': '示例应用园','url': 'http://partner.service.androidesk.com/andou/img/order?order=date'}]}";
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
		AndroideskAppNewUpdateCacheWriter androideskAppNewUpdateCacheWriter = new AndroideskAppNewUpdateCacheWriter(cachePath, resultJson);
		// Started only after the flush, so the client never waits for it.
		androideskAppNewUpdateCacheWriter.start();
	}

}
