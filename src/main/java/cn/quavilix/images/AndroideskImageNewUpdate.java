package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 获取最新更新的壁纸
 * http://partner.service.androidesk.com/andou/img/order?order=date 最新更新
 */
public class AndroideskImageNewUpdate extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		// GET delegates to doPost; no request parameters are used by either.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException

	{
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter localPrintWriter = response.getWriter();
		Log.d("images", "-------AndroideskImageNewUpdate----------");
		String fullurl = request.getRequestURL().toString();

		
		String jsonlocaldata = null;

		String local_json = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourcewallpaper/androidesk_img_newupdate.json";
		if (fullurl.contains("127.0.0.1")) {
			Log.d("images", "from pc -- 127.0.0.1 ");
			// Outside any try: a missing local file propagates as IOException rather than falling
			// back to the network.
			jsonlocaldata = FileUtils.readFileToString(new File(local_json));
			Log.d("images", "jsonlocaldata=" + jsonlocaldata);
			localPrintWriter.print(jsonlocaldata);
			localPrintWriter.flush();
			return;

		}

		String outValue;
		outValue = "http://partner.service.androidesk.com/andou/img/order?order=date";
		Log.d("images", "outValue=" + outValue);
		// With no cache step, each non-local request costs one remote fetch.
		String resultJson = UrlFetcher.fetch(outValue);
		Log.d("images", "outJsonData=" + resultJson);

		// UrlFetcher's "-1" failure value is replaced by a fixed entry whose url points back at
		// the same date-ordered list.
		if ("-1".equalsIgnoreCase(resultJson)) {
			Log.e("images", "outJsonData=" + resultJson);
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
	}

}
