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
 * 按请求中的url获取壁纸列表
 */
public class AndroideskImageList extends BaseServlet {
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
		Log.d("images", "-------AndroideskImageList----------");
		// mm, not url, selects the file names, so two requests with the same mm but different urls
		// on the same day share one cache file.
		String url = request.getParameter("url");
		String mm = request.getParameter("mm");
		String fullurl = request.getRequestURL().toString();

		String jsonlocaldata = null;

		String baseDir = Environment.getExternalStorageDirectory()
		.getAbsolutePath()
		+ "/quavilix/resourcewallpaper";
		String local_json = baseDir + "/androidesk_wallpaper_" + mm + ".json";
		if (fullurl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			// The containment check runs before reading; a rejected or missing file ends doPost
			// with an IOException.
			jsonlocaldata = FileUtils.readFileToString(fileInside(baseDir, local_json));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			localPrintWriter.print(jsonlocaldata);
			localPrintWriter.flush();
			return;

		}
		String jsoncachedata = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		String cachePath =  baseDir + "/androidesk_wallpaper_"
		 + today  + "-" + mm + ".json";
		// Only the check matters here and the File is discarded. The check sits outside the try
		// below, so a rejected mm ends the request instead of acting as a cache miss.
		fileInside(baseDir, cachePath);
		
		try {
			jsoncachedata = FileUtils.readFileToString(new File(cachePath));
			// Content of 5 characters or fewer, or a missing file, falls through to the remote
			// fetch.
			if (!TextUtils.isEmpty(jsoncachedata)  && jsoncachedata.length() >5) {
				Log.d("images" ,"jsoncachedata="+jsoncachedata);
				localPrintWriter.print(jsoncachedata);
				localPrintWriter.flush();
				return ;
				 }
		} catch (IOException e) {
			 
			Log.e("images","jsoncachedata("+cachePath+  ") is null,pls go on to visit the web_out_api");
		 }
		
		// 只访问壁纸分类给出的接口地址
		String outValue = url != null && (url.startsWith("http://partner.service.androidesk.com/")
				|| url.startsWith("http://api.appchina.com/")) ? url : null;
		Log.d("images", "outValue=" + outValue);
		// When url is null or has neither allowed prefix, outValue is null and that null is what
		// gets passed to fetch.
		String outJsonData = UrlFetcher.fetch(outValue);
		// A "-1" result makes the servlet send a fixed single-app list and return before caching.
		if ("-1".equalsIgnoreCase(outJsonData)) {
			Log.e("images", "NetWorker.back.value=-1");

			outJsonData = "{'mata': [{'aN': '示例应用','apk': 'http://www.appvendor.example/desktop/phone.apk','des': '示例应用，安卓手机好伴侣！','dt': '2012-02-23','ic': 'http://www.appvendor.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";

			Log.d("images", "outJsonData=" + outJsonData);
			localPrintWriter.print(outJsonData);
			localPrintWriter.flush();
			return;

		} else {
			Log.d("images", "outJsonData=" + outJsonData);
			localPrintWriter.print(outJsonData);
			localPrintWriter.flush();
		}
		//开一个线程去缓存今天资源
		AndroideskImageListCacheWriter androideskImageListCacheWriter = new AndroideskImageListCacheWriter(cachePath, outJsonData);
		// Started after the flush so the client does not wait on the disk write.
		androideskImageListCacheWriter.start();
	}

	/**
	 * Canonicalises both paths and accepts the file only if it lies strictly under base. The
	 * separator is appended so that, for example, a path resolving into resourcewallpaper2 is
	 * rejected even though it shares the text prefix. The original, non-canonical File is
	 * returned.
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
