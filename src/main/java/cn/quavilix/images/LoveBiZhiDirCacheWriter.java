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
    private LoveBiZhiDir owner;

    LoveBiZhiDirCacheWriter(LoveBiZhiDir owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        try {

            FileUtils.writeStringToFile((new File(owner.cacheFilePath)),
                    owner.jsonData);
            Log.d("images", "FileCache——OK,dir_cache_file_name="
                    + owner.cacheFilePath);
            Log.d("images", "FileCache——OK,outJsonData=" + owner.jsonData);
        } catch (IOException ex) {
            Log.e("images", "FileCache——Excepton,dir_cache_file_name="
                    + owner.cacheFilePath);
            Log.e("images", "FileCache——Excepton,outJsonData="
                    + owner.jsonData);
        }
    }
}
