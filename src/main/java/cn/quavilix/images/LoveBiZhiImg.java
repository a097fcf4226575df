package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public class LoveBiZhiImg extends BaseServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        doPost(request, response);
    }

    @Override
    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        final PrintWriter out = response.getWriter();

        Log.d("images", "-------LoveBiZhiImg----------");

        String url = request.getParameter("url");
        String mm = request.getParameter("mm");

        String requestUrl = request.getRequestURL()
                .toString();

        String lbz_wallpaper_dir = Environment
                .getExternalStorageDirectory()
                .getAbsolutePath()
                + "/deskmate/resourcewallpaper";

        // mm goes into the name as given, so a missing parameter yields lbz_wallpaper_null.json.
        String lbz_wallpaper_local = lbz_wallpaper_dir
                + "/lbz_wallpaper_"
                + mm
                + ".json";

        if (requestUrl.contains("127.0.0.1")) {
            Log.d("images", "from pc -- 127.0.0.1 ");

            File localFile = new File(lbz_wallpaper_local);
            String baseDirPath = new File(lbz_wallpaper_dir).getCanonicalPath();
            // The canonical path must lie strictly inside the resource directory. An mm containing
            // ../ that resolves elsewhere throws FileNotFoundException before any read, and
            // @SneakyThrows lets it escape.
            if (!localFile.getCanonicalPath().startsWith(
                    baseDirPath + File.separator)) {
                throw new FileNotFoundException(lbz_wallpaper_local);
            }

            String outJsonData = FileUtils.readFileToString(localFile);

            Log.d("images", "jsonlocaldata=" + outJsonData);

            out.print(outJsonData);
            out.flush();
            return;
        }

        // Only the partner's own API is fetched
        String outValue = url != null && url.startsWith("http://partner.lovebizhi.com/") ? url : null;

        // Any other url, or none, becomes null, which UrlFetcher answers with "-1", so the
        // fallback list below is sent.
        Log.d("images", "outValue=" + outValue);

        String outJsonData = UrlFetcher.fetch(outValue);

        if ("-1".equalsIgnoreCase(outJsonData)) {
            Log.e("images", "outJsonData=" + outJsonData);

            out.print("{'category': [" + "{'name': '壁纸分类下的列表',"
                    + "'api': 'http://partner.lovebizhi.com/deskmate.php?a=detail&model_id=100&id=1'}"
                    + "]}");

            out.flush();
            return;
        }

        Log.d("images", "outJsonData=" + outJsonData);
        out.print(outJsonData);
        out.flush();

    }
}
