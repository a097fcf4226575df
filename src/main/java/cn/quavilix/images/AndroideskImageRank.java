/*
 * Serves a wallpaper ranking list as JSON for both GET and POST. A request whose URL contains the
 * loopback address is answered from a JSON file cached under external storage. Any other request
 * is fetched live from a remote ranking endpoint through UrlFetcher and passed through unchanged.
 * When the fetcher returns the string -1, a fixed single-entry placeholder catalogue is written
 * instead.
 */
package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 从网络请求图片排行列表
 */
public class AndroideskImageRank extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		res.setCharacterEncoding("utf-8");
		res.setContentType("application/json;charset=utf-8"); // 设置返回中的内容类型,这里为json
		res.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw =res.getWriter();
		
		Log.d("images", "-------AndroideskImageRank----------");
		// The whole request URL (scheme, host, port and path) is searched, so the loopback test
		// matches that address anywhere in it, not only in the host part.
		String host = req.getRequestURL().toString();
		String imgDir =Environment.getExternalStorageDirectory().getAbsolutePath()+"/appmaker/resourcewallpaper";
		String jsonfilename = imgDir+"/androidesk_img_hot.json";
		
		if(host.contains("127.0.0.1")){
			//当前从PC上面请求过来的。
			Log.d("images", "from pc -- 127.0.0.1 ");
			// The entire cached file is read into memory using the platform default charset. If
			// the file is absent, FileUtils throws an IOException out of doPost.
			String jsonlocaldata = FileUtils.readFileToString(new File(jsonfilename));
			Log.d("images", "jsonlocaldata="+jsonlocaldata);
			pw.print(jsonlocaldata);
			pw.flush();
			return;
		}
		String outValue = "http://partner.service.androidesk.com/andou/img/order?order=rank";
		Log.d("images", "outValue="+outValue);
		String resultJson = UrlFetcher.fetch(outValue);
		Log.d("images", "outJsonData="+resultJson);
		
		// The placeholder reply goes out with the same 200 status and JSON content type already
		// set above.
		if ("-1".equalsIgnoreCase(resultJson)) {
			Log.e("images",
					"outJsonData="+resultJson);
			resultJson = "{'cata': [{'ic': 'http://www.appmaker.example/push/logo_72x72.png','id': 801,'nm': '示例应用圃','url': 'http://partner.service.androidesk.com/andou/img/order?order=rank'}]}";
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
