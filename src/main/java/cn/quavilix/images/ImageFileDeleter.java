/*
 * Deletes files in the background. The constructor takes a list of paths joined by ~. run() splits
 * that list, removes each entry with FileUtils.forceDelete, and logs any failure for one path
 * without stopping the loop.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 后台删除文件线程
 * 
 */
final class ImageFileDeleter extends Thread {

	/**
	 * 如果为多个文件，用~分割
	 */
	private String filePaths = "";

	/**
	 * @param filePaths
	 *            传进来的path路径
	 */
	public ImageFileDeleter(ImageRemove owner, String filePaths) {

		this.filePaths = filePaths;
	}

	final public void run() {

		// "a.jpg~b.jpg" gives two entries, and a single path with no ~ gives one.
		String[] deleFiles = filePaths.split("~");

		for (String deleFile : deleFiles) {

			try {
				File file = new File(deleFile);
				// 只删除外部存储下的文件
				if (file.isDirectory() || !file.getCanonicalPath().startsWith(
						new File(BaseServlet.externalStorageRoot).getCanonicalPath() + File.separator)) {
					// Directories, and any path whose canonical form is not strictly under
					// externalStorageRoot, are rejected here and logged like a failed delete.
					// Appending File.separator stops a sibling folder whose name starts with the
					// root's name from passing.
					throw new IOException("not a file on the external storage");
				}
				FileUtils.forceDelete(file);
				Log.d("images", "-------------forceDeleteOneFile = "
						+ deleFile);
			} catch (IOException e) {
				Log.e("images", "EX-------------forceDeleteOneFile = "
						+ deleFile + ",e=" + e);
			}
		}
	}
}
