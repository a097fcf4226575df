/*
 * Deletes images from the external media store by id, then removes their files in the background.
 * Both value, a comma-separated id list, and filepathnames must be non-empty, or the reply is -1.
 * The reply is 1 when the media-store delete removed at least one row, and only then is
 * ImageFileDeleter started with the path list. When no rows are removed the reply is -1 and no
 * files are deleted.
 */
package cn.quavilix.images;

import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除图片
 */
public class ImageRemove extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public ImageRemove() {
		super();
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{	
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		res.setCharacterEncoding("utf-8");
		res.setContentType("application/json;charset=utf-8"); // 设置返回中的内容类型,这里为json
		res.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw =res.getWriter();
		String deletetype = req.getParameter("deletetype");
		String value = req.getParameter("value");
		String filepathnames = req.getParameter("filepathnames");
		Log.d("images", "-------------deleteType = "+deletetype);
		Log.d("images", "-------------value = "+value);
		Log.d("images", "-------------filepathnames = "+filepathnames);
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(filepathnames)) {
			Log.d("images", "----delete image's id is null="+value +"---------filepathnames is null ="+filepathnames);
			pw.print("-1");
			return;
		}
		// id 列表只保留数字和逗号
		int rows = resolver
				.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id in (" + value.replaceAll("[^0-9,]", "") + ")", null);
		if (rows == 0) {
			pw.print("-1");
			pw.flush();
			return;
		}else{
			pw.print("1");
			pw.flush();
			// The deleter starts after 1 has been written and flushed, so the reply does not wait
			// for file removal.
			new ImageFileDeleter(this,filepathnames).start();
		}
		
	}
	
}
