/*
 * Reports the progress of a background download as plain text. The DownloadProgress stored in the
 * servlet context under download_percent_ plus the taskid parameter is looked up, and its percent
 * is printed. When no matching entry exists, -1 is printed instead. Once a poll sees 100 the entry
 * is removed, so later polls for that task get -1.
 */
package cn.quavilix.images;

import android.util.Log;

import cn.quavilix.images.download.DownloadProgress;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownLoadProcessServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;
	
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		res.setCharacterEncoding("utf-8");
		res
				.setContentType("text/html;charset=utf-8"); // 设置返回中的内容类型,这里为html
		// 请求成功
		res.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw = res.getWriter();
		String id = req.getParameter("taskid");
		
		DownloadProgress down = (DownloadProgress) getServletContext().getAttribute("download_percent_"+id);
		// The stored object's own taskId must equal the parameter; an entry whose id differs is
		// treated as missing.
		if (down!= null && id.equals(down.taskId)) {
			Log.d("download_process", "download bizhi percent="+ down.percent);
			pw.print(down.percent);
			pw.flush();
			pw.close();
			if(down.percent==100){
				getServletContext().removeAttribute("download_percent_"+id);
			}
			return;
		} else {
			pw.print("-1");
			Log.d("download_process", "percent is null");
			pw.close();
			return;
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doPost(req, res);
	}

}
