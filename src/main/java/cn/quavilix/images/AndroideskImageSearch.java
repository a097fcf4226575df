/*
 * Proxies an image keyword search to a remote search endpoint and relays its JSON reply. The
 * keyword parameter is URL-decoded and then re-encoded into the outgoing query. A missing or empty
 * keyword falls back to a fixed default term. When UrlFetcher returns -1, a fixed one-item
 * placeholder JSON is written, so the client still gets a body.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 搜索接口
 */
public class AndroideskImageSearch extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public AndroideskImageSearch(){
		super();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		
		res.setCharacterEncoding("utf-8");
		res.setContentType("application/json;charset=utf-8"); // 设置返回中的内容类型,这里为json
		res.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw =res.getWriter();
		
		Log.d("images", "-------AndroideskImageSearch----------");
		String value= req.getParameter("keyword");
		
		String keyword = TextUtils.isEmpty(value) ? value : URLDecoder.decode(req.getParameter("keyword"),"UTF-8");
		String outValue = null; 
		
		if(TextUtils.isEmpty(value)){
			outValue="http://partner.service.androidesk.com/andou/img/search?keyword=美女";
		 }else{
			 // The single-argument URLEncoder.encode uses the platform default charset, not the
			 // UTF-8 used for decoding above.
			 outValue="http://partner.service.androidesk.com/andou/img/search?keyword="+URLEncoder.encode(keyword);
		 }
			
		Log.d("images", "outValue="+outValue);
		
		String resultJson = UrlFetcher.fetch(outValue);
		// The comparison ignores case, though only the exact text -1 can match it.
		if ("-1".equalsIgnoreCase(resultJson)) {
			Log.e("images",
					"NetWorker.back.value=-1");

			resultJson = "{'mata': [{'aN': '示例应用','apk': 'http://www.appmaker.example/desktop/phone.apk'," +
					"'des': '示例应用，安卓手机好伴侣！','dt': '2012-02-23'," +
					"'ic': 'http://www.appmaker.example/push/logo_72x72.png'," +
					"'id': 9999,'lt': '1','pN': 'cn.quavilix.phone'," +
					"'sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";
			Log.d("images", "outJsonData="+resultJson);
			pw.print(resultJson);
			pw.flush();
			return;
		}
		Log.d("images", "outJsonData="+resultJson);
		pw.print(resultJson);
		pw.flush();

	}
}
