/*
 * Downloads an image URL into the wallpaper folder on external storage and reports progress. It
 * stores a DownloadProgress in the servlet context under download_percent_ plus the taskid and
 * updates its percent while copying. It then reads a shared preference keyed by the taskid to
 * check for a user cancel. The reply is "1" on success, and "-1" for an empty URL, a copy failure
 * or a cancel. Success also runs a media scan on the saved file.
 */
package cn.quavilix.images;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Lombok;

import org.apache.commons.io.IOUtils;
import org.mortbay.fileop.MediaFileScanner;

import cn.quavilix.images.download.DownloadProgress;

public class LoveBiZhiDownload extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        try {
            response.setCharacterEncoding("utf-8");
            response.setContentType("text/html;charset=utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            final PrintWriter out = response.getWriter();

            String imgUrl = request.getParameter("imgUrl");
            String taskid = request.getParameter("taskid");

            Log.d("images", "-----bizhi download----imgUrl-taskid--" + imgUrl
                    + "-----taskid=" + taskid);

            if (TextUtils.isEmpty(imgUrl)) {
                out.print("-1");
                return;
            }

            String filename = imgUrl.substring(imgUrl.lastIndexOf('/') + 1,
                    imgUrl.length());
            String directory = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/wallpaper";
            DownloadProgress progress = new DownloadProgress();
            // Default progress is 0
            progress.percent = 0;
            progress.taskId = taskid;

            // The progress object is registered before connecting, so it can be found by task id
            // in the servlet context while the copy runs. Nothing here removes it afterwards.
            getServletContext().setAttribute(
                    "download_percent_" + progress.taskId,
                    progress);

            // Open a connection to that URL.
            URL imgURL = new URL(imgUrl);

            HttpURLConnection conn = (HttpURLConnection) imgURL.openConnection();
            // Only the connect timeout is set; reads have none here.
            conn.setConnectTimeout(10000);

            InputStream in = conn.getInputStream();

            long length = conn.getContentLength();
            // A Content-Length of 0 or -1 (unknown) ends the request with a RuntimeException
            // through the outer catch. The percent formula below divides by length.
            if (length <= 0) {
                in.close();
                throw new RuntimeException("无法获知文件大小 ");
            }

            if (in == null) {
                throw new RuntimeException("stream is null");
            }

            long current = 0;

            File dirFile = new File(directory);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            Log.d("images", "-----bizhi download----fileName--" + filename);

            // A name with no dot gets .jpeg appended, so "pic" becomes "pic.jpeg" and an empty
            // name becomes ".jpeg". A dot anywhere leaves the name unchanged.
            if (filename.indexOf(".") == -1) {
                filename = filename + ".jpeg";
            }

            // FileOutputStream truncates any existing file with this name.
            File file = new File(directory + "/" + filename);

            OutputStream fileOut = null;
            try {

                fileOut = new FileOutputStream(file);

                byte[] buffer = new byte[1024];

                int count;

                while ((count = in.read(buffer)) != -1) {

                    fileOut.write(buffer, 0, count);

                    // percent is current*100/length in long arithmetic. For example, 51200 of
                    // 204800 bytes gives 25.
                    current += count;

                    // The DownloadProgress "percent" attr is updated each iteration
                    progress.percent = (int) ((current * 100) / length);

                }

                fileOut.flush();
                fileOut.close();
                in.close();

            } catch (IOException e) {
                // On a read or write error the partial file is deleted and the client gets "-1".
                // The progress entry keeps its last percent.
                Log.e("ex", "inputstreamtofile .ex = " + e);
                IOUtils.closeQuietly(fileOut);
                IOUtils.closeQuietly(in);
                out.print("-1");
                file.delete();
                return;
            }

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // The preference defaults to "1". Only USER_CANCELED, compared ignoring case, counts
            // as a cancel. It is checked only after the full copy, so a cancelled download still
            // transfers every byte before the file is deleted.
            String iscancel = sharedPreferences.getString(taskid, "1");

            Log.d("images", "images taskid== " + taskid + "-----iscancel=="
                    + iscancel);

            if ("USER_CANCELED".equalsIgnoreCase(iscancel)) {
                out.print("-1");
                out.flush();
                out.close();
                file.delete();
                return;
            }

            // Success is written to the response before the media scan runs on this same request
            // thread.
            out.print("1");

            int scanned = MediaFileScanner.sanning(file,
                    context);

            // A result of 1 is only logged; other values are ignored.
            if (scanned == 1) {
                Log.d("images",
                        "Re-run-media-scanner, File is [" + file.getName()
                                + "]");
            }

        } catch (final Throwable th) {
            // Every exception, checked or not, is rethrown unwrapped by Lombok.sneakyThrow.
            throw Lombok.sneakyThrow(th);
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        // GET is handled the same as POST.
        doPost(request, response);
    }

}
