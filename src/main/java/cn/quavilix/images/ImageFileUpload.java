/*
 * Receives images uploaded from a PC in an HTTP request and saves them under the shared images
 * directory through PcFile2Phone. It then asks the media scanner to index each saved file so it
 * shows up in media-store queries. The reply is 1 when upload returns a list of names and -1 when
 * it returns null. GET goes to the same handler.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PcFile2Phone;

/**
 * 从PC上传图片到手机
 */
public class ImageFileUpload extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		req.setCharacterEncoding("utf-8");
		res.setContentType("text/html;charset=utf-8"); // 设置返回中的内容类型,这里为html
		PrintWriter pw =res.getWriter();

		Log.d("images", "-----ImageFileUpload-------");
		String desktopDIR = imagesDir;
		List<String>fileNames =PcFile2Phone.upload(desktopDIR, req,false);
		if (fileNames != null) {
			Log.d("images", "file save ok");
			Log.d("images", "filePathDir="+PcFile2Phone.target_save_dir);
			Log.d("images", "fileNames="+fileNames);
			// Each returned name is treated as a file path.
			for (String string : fileNames) {
				File imgFile  = new File(string);
				// Each file is scanned separately using the context set in init. A return of 1
				// only adds a log line; the reply is 1 whatever the scan results.
				int ret = MediaFileScanner.sanning(imgFile,context);
				if (ret==1) {
					Log.d("images", "Re-run-media-scanner, File is ["+imgFile.getName()+"]");
				}
			}
			pw.print("1");
			pw.flush();
		}else{
			pw.print("-1");
			pw.flush();
		}

	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doPost(req, res);
	}
	
}
