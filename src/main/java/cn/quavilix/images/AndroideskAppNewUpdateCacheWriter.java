/*
 * Writes JSON text to the given cache file after start() is called, separate from the caller's
 * thread. Success and IOException failure are each reported only through the log.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 后台把json串写入缓存文件
 * 
 */
final class AndroideskAppNewUpdateCacheWriter extends Thread {
	private String cachePath;
	private String resultJson;

	AndroideskAppNewUpdateCacheWriter(String cachePath, String resultJson) {
		this.cachePath = cachePath;
		this.resultJson = resultJson;
	}

	final public void run() {

		try {

			// Any existing file at cachePath is overwritten with resultJson.
			FileUtils.writeStringToFile((new File(cachePath)),
					resultJson);
			Log.d("images", "FileCache——OK,dir_cache_file_name="
					+ cachePath);
			Log.d("images", "FileCache——OK,outJsonData=" + resultJson);
		} catch (IOException ex) {
			Log.e("images", "FileCache——Excepton,dir_cache_file_name="
					+ cachePath);
			Log.e("images", "FileCache——Excepton,outJsonData="
					+ resultJson);
		}
	}
}
