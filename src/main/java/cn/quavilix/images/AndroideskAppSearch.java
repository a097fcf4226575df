/*
 * Searches apps by keyword and returns the remote result as JSON for both GET and POST. The
 * keyword is decoded, re-encoded and substituted into the search URL, or a fixed default keyword
 * is used when none is given. Unlike the list servlets, it has no local-file branch and no cache,
 * so every request fetches through UrlFetcher. A failed fetch returns a fixed one-app list.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 搜索应用
 * http://partner.service.androidesk.com/andou/apk/search?keyword=%s
 */
public class AndroideskAppSearch extends BaseServlet

{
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
		Log.d("images", "-------AndroideskAppSearch----------");
		String keyword = request.getParameter("keyword");
		if (!TextUtils.isEmpty(keyword)) {
			// Decodes as UTF-8 whatever the container has already decoded once, so a keyword that
			// still holds %-escapes is decoded a second time here.
			keyword = URLDecoder.decode(keyword,"UTF-8");
		}
		
		String outValue;
		// A missing or empty keyword falls back to a fixed default search term instead of
		// producing an empty query.
		if (TextUtils.isEmpty(keyword)) {
			outValue = "http://partner.service.androidesk.com/andou/apk/search?keyword=美女";
		} else {
			// The single-argument encode uses the platform default charset. Its result replaces
			// the only "%s" in the template, so, for example, "a b" becomes keyword=a+b.
			keyword=URLEncoder.encode(keyword) ;
			outValue = "http://partner.service.androidesk.com/andou/apk/search?keyword=%s".replace("%s",
					keyword);
		}
		Log.d("images", "outValue=" + outValue);
		String resultJson = UrlFetcher.fetch(outValue);

		// "-1" from UrlFetcher means failure, and the fixed single-app list is returned in its
		// place.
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
	}

}
