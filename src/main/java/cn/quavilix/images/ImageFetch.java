/*
 * Streams one image from the external media store by its numeric id, either as a small JPEG
 * thumbnail or as the original file. doGet validates the id and picks the mode from the thumb
 * parameter. writeMedia opens the item through the shared resolver and copies bytes to the
 * response. Its failure paths answer with the text -1, and a missing id answers with #.
 */
package cn.quavilix.images;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * 获取指定图片id的版本
 */
public class ImageFetch extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		String location = req.getParameter("location");
		String id = req.getParameter("id");
		String thumb = req.getParameter("thumb");
	
		Log.d("images", "ImageFetch -----id = "+id+"---thumb ="+thumb);
		if(TextUtils.isEmpty(id)){
			PrintWriter pw = res.getWriter();
			pw.print("#");
			return ;
		}
		// Thumbnails are the default: only thumb=0 selects the original, so an absent or any other
		// value gives a thumbnail.
		boolean thumbnail	= true;
		if("0".equals(thumb)){
			thumbnail = false;
		}
		if(thumbnail){
			writeMedia(res,MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id,true);
		}else{
			writeMedia(res,MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id,false);
		}
	}
	
	
	/**
	 * 输出图片文件 
	 *
	 *@param r response 对象
	 *@param contentUri uri
	 *@param id  id
	 *@param thumbnail 是否显示缩略图
	 */
	private static void writeMedia(HttpServletResponse r,Uri contentUri, final String id, boolean thumbnail) {
		InputStream source = null;
		try {
			// The id is appended as a path segment, e.g. id 42 yields the external images URI
			// followed by /42.
			Uri itemUri = Uri.withAppendedPath(contentUri, id);
			// The original is opened even in thumbnail mode; this serves as the existence check,
			// and the finally block closes it.
			source = resolver.openInputStream(itemUri);
			if (source == null) {
				Log.e("images", "this image is not exist");
				PrintWriter pw = r.getWriter();
				pw.print("-1");
				pw.close();
				return;
			}
			// Write a thumbnail if requested 输出缩略图片
			if (thumbnail) {
				// Long.parseLong throws NumberFormatException for a non-numeric id, which the
				// catch below turns into -1.
				Bitmap bitmap_orig = MediaStore.Images.Thumbnails.getThumbnail(resolver,
						Long.parseLong(id),
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				if (bitmap_orig == null) {
					Log.e("images", "bitmap_orig = null");
					PrintWriter pw = r.getWriter();
					pw.print("-1");
					pw.close();
					return;
				}
				// Status and content type are set before getOutputStream is obtained and written
				// to.
				r.setStatus(HttpServletResponse.SC_OK);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
					Log.d("images", "Exporting thumb in jpeg format");
				r.setContentType("image/jpeg");
				// Quality 100 is the maximum JPEG setting; the whole thumbnail is encoded into
				// memory before any byte is sent.
				bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 100, bao);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到bao中

				// Write the data to the response
				InputStream in = new ByteArrayInputStream(bao.toByteArray());
				OutputStream sink = r.getOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					sink.write(buf, 0, len);
					sink.flush();
				}
				in.close();
				sink.close();
				bao.close();
				System.gc();
				return;
			}
				Log.d("images", "Exporting original media");
			// Nope, serve the complete media
			r.setContentType(resolver.getType(itemUri));
			OutputStream sink = r.getOutputStream();
			r.setStatus(HttpServletResponse.SC_OK);
			byte[] buf = new byte[1024];
			int len;
			// The copy runs in 1 KB chunks, flushing each one, so the client starts receiving data
			// before the copy finishes.
			while ((len = source.read(buf)) != -1) {
				sink.write(buf, 0, len);
				sink.flush();
			}
			source.close();
			sink.close();
			System.gc();
		} catch (Exception e) {
			// Any exception, such as a bad id or a failed read, is logged and answered with -1
			// through the response writer.
			Log.e("ex", "Failed to fetch media", e);
			PrintWriter pw;
			try {
				pw = r.getWriter();
				if (pw != null) {
					pw.print("-1");
					pw.close();
					return;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} finally {
			// Runs on every path, including the early returns; closeQuietly ignores a null stream
			// and errors on close.
			IOUtils.closeQuietly(source);
		}
	}
	
}
