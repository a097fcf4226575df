/*
 * Writes the category JSON to that day's cache file on a background thread, started by
 * LoveBiZhiDir after the response is sent. An IOException is logged with the path and text and is
 * not rethrown, so a failed write only means the next request fetches again.
 */
package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 后台把壁纸分类的json串写入缓存文件
 *
 */
final class LoveBiZhiDirCacheWriter extends Thread {
    private String cacheFilePath;
    private String jsonData;

    LoveBiZhiDirCacheWriter(String cacheFilePath, String jsonData) {
        this.cacheFilePath = cacheFilePath;
        this.jsonData = jsonData;
    }

    @Override
    public final void run() {

        try {

            // The whole file is replaced, in the platform default charset.
            FileUtils.writeStringToFile((new File(cacheFilePath)),
                    jsonData);
            Log.d("images", "FileCache——OK,dir_cache_file_name="
                    + cacheFilePath);
            Log.d("images", "FileCache——OK,outJsonData=" + jsonData);
        } catch (IOException ex) {
            Log.e("images", "FileCache——Excepton,dir_cache_file_name="
                    + cacheFilePath);
            Log.e("images", "FileCache——Excepton,outJsonData="
                    + jsonData);
        }
    }
}
