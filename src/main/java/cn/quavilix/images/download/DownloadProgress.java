package cn.quavilix.images.download;

/**
 * The progress of one wallpaper download, kept in the servlet context under
 * "download_percent_" + taskId.
 */
public final class DownloadProgress {

    public String taskId;
    public volatile int percent;

}
