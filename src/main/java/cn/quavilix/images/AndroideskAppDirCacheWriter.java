package cn.quavilix.images;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 后台把json串写入缓存文件
 *
 */
final class AndroideskAppDirCacheWriter extends Thread {
    private AndroideskAppDir owner;

    AndroideskAppDirCacheWriter(AndroideskAppDir owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        try {

            FileUtils.writeStringToFile((new File(owner.cachePath)),
                    owner.resultJson);
            Log.d("images", "FileCache——OK,dir_cache_file_name="
                    + owner.cachePath);
            Log.d("images", "FileCache——OK,outJsonData=" + owner.resultJson);
        } catch (IOException ex) {
            Log.e("images", "FileCache——Excepton,dir_cache_file_name="
                    + owner.cachePath);
            Log.e("images", "FileCache——Excepton,outJsonData="
                    + owner.resultJson);
        }
    }
}
