/*
 * Shared base for the image servlets. Loading the class prepares the wallpaper, photo and images
 * folders under external storage. init then picks up the media content resolver and the Android
 * context that the embedded servlet container stores as servlet-context attributes. Subclasses
 * rely on the counting helpers and fillAlbumInfo, and all of them need init to have run first,
 * because resolver and context are set only there. resolver is static, so every subclass instance
 * shares one value.
 */
package cn.quavilix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet{
	private static final long serialVersionUID = 3203085156267153962L;
	/**
	 * Null until the first init call on any subclass; every query helper here and in subclasses
	 * dereferences it.
	 */
	public static ContentResolver resolver = null;
	/**
	 * Per instance, set in init and used by subclasses for formatting and media scanning.
	 */
	public Context context=null;
	public static final String externalStorageRoot;
	public static final String imagesDir;
	private static java.io.File wallpaperDir;
	private static java.io.File photoDir;
	

	static{
		// mkdir creates only the last path element, so these folders appear only when the storage
		// root already exists; the result of mkdir is not checked.
		wallpaperDir = new java.io.File(Environment.getExternalStorageDirectory(), "wallpaper");
        photoDir = new java.io.File(Environment.getExternalStorageDirectory(), "photo");
        if (!wallpaperDir.exists()) {
            wallpaperDir.mkdir();
        }
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
		//外部存储路径
		externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		// mkdirs below also creates the appmaker parent; ImageFileUpload saves incoming files into
		// this folder.
		imagesDir =Environment.getExternalStorageDirectory().getAbsolutePath()+"/appmaker/images";
		//构建图片根目录，相应文件都将保存于此根目录
		java.io.File imgDir = new java.io.File(imagesDir);
		// 如果目录不存在,则新建一个
		if (!imgDir.exists()) {
			//新建目录
			imgDir.mkdirs();
		}
	}
	/**
	 * Only index 0, the external image table, is queried here and in ImageList.
	 */
	Uri[] mediaUris = {
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Images.Media.INTERNAL_CONTENT_URI };
	
	public final int countAll() {
		int count = 0;
		Cursor cur;
		
		// A null projection and selection match every external image row; only the row count is
		// used.
		cur = resolver.query(mediaUris[0], null, null, null, null);
		count += cur.getCount();
		cur.close();
		return count;
	}
	public final int countAddedWithin(String whereSubQuery) {
		int count = 0;
		Cursor cur;

		// The clause computes each image's age in days from date_added (epoch seconds, shifted to
		// local time) and compares it with the caller's text, which is concatenated verbatim. The
		// text must therefore be a bare number; for example "4" keeps rows whose computed age is
		// under 4 days.
		cur = resolver.query(
				mediaUris[0],
				null,
				"(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<"
						+ whereSubQuery, null, null);
		count += cur.getCount();
		cur.close();
		return count;
	}
	public final void fillAlbumInfo(final cn.quavilix.images.download.VideoInfo album,String key) {
		// This condition matches nothing, so a key other than Camera or Wallpaper yields an empty
		// cursor and the zero-count branch with empty title and url.
		String selection = "1 = 2 ";
		String title = "";
		String ORDER_BY=null;
		String url = "";
		final String ALBUM_PROJECTION[] = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA };
		if ("Camera".equalsIgnoreCase(key)) {
			selection = "bucket_display_name in ('100ANDRO','Camera','100MEDIA','100MSDCF')";
			url = "listtype=all&value=Camera";
			title = "照相机";
		}
		if ("Wallpaper".equalsIgnoreCase(key)) {
			selection = " bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
			url = "listtype=all&value=Wallpaper";
			title = "壁纸";
		}
		Log.d("images", "selection="+selection);
		Cursor cur;
		// Column 3 of this projection is the DATA file path read below.
		cur = resolver.query(mediaUris[0], ALBUM_PROJECTION, selection, null, ORDER_BY);
		if (cur != null) {
			if (cur.moveToNext()) {
				// getCount gives the total number of matched rows, while only the first row's path
				// is used to derive the folder.
				album.num = "" + cur.getCount();
				album.title = title;
				//顶层菜单设置一个默认的sdcard路径
				String imgpath = cur.getString(3);
				// The folder is the path up to the last slash, e.g. /sdcard/DCIM/Camera/a.jpg
				// gives /sdcard/DCIM/Camera.
				String sdurl = imgpath.substring(0,imgpath.lastIndexOf('/'));
				album.sdPt = sdurl;
				album.url = url;
			} else {
				// With no matching image, the count is 0 and the storage root serves as the
				// default folder.
				album.num = "0";
				album.title = title;
				//顶层菜单设置一个默认的sdcard路径
				album.sdPt = externalStorageRoot;
				album.url = url;
			}
		}
		if (cur != null) {
			cur.close();
		}
	}
	/**
	 * 初始化resolver;
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		// Both attributes are placed by the container under these exact names. context must be
		// present, since it is dereferenced on the next line.
		resolver = (ContentResolver) servletConfig.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		context = (Context) servletConfig.getServletContext().getAttribute("org.mortbay.ijetty.context");		
		context.getApplicationInfo();
	}

}
