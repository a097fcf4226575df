/*
 * Builds the top-level image category menu as JSON under a cata key. It returns eight VideoInfo
 * entries in fixed order with ids 0 to 7: a header, Camera and Wallpaper albums filled from the
 * media store, a second header, three date windows and an all-images entry. Each non-header url
 * carries the listtype and value query that ImageList accepts, and num holds the image count.
 */
package cn.quavilix.images;

import android.os.Environment;
import android.util.Log;

import cn.quavilix.images.download.VideoInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 获取图片分类目录列表
 */
public class ImageDirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doGet(req, res);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		res.setCharacterEncoding("utf-8");
		res.setContentType("application/json;charset=utf-8"); // 设置返回中的内容类型,这里为json
		res.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw =res.getWriter();
		
		Log.d("images", "-----ImageDirList-------");

		List<VideoInfo> list = new ArrayList<VideoInfo>();
		VideoInfo info = new VideoInfo();
		// Post-increment hands out ids 0, 1, 2 and so on in insertion order, so reordering the
		// blocks changes the ids.
		int count=0;
		info.id = (count++)+"";
		info.title = "图片";
		info.num = "-1";
		// Header rows carry these placeholder url and sdPt values instead of a real query or
		// folder.
		info.url = "-#-#-";
		info.sdPt= "#";
		list.add(info);

		VideoInfo camera = new VideoInfo();	//设置相机顶层菜单
		camera.id = (count++)+"";
		fillAlbumInfo(camera,"Camera");
		list.add(camera);

		VideoInfo wallpapers = new VideoInfo();
		wallpapers.id = (count++)+"";
		fillAlbumInfo(wallpapers,"Wallpaper");
		//顶层菜单设置一个默认的sdcard路径
		wallpapers.sdPt = Environment.getExternalStorageDirectory().getAbsolutePath()+"/wallpaper";
		list.add(wallpapers);
		//"图库";
		info = new VideoInfo();
		info.id = (count++)+"";
		info.title = "图库";
		info.num = "";
		info.url = "-#-#-";
		info.sdPt= "#";
		list.add(info);
		
		VideoInfo lastThreeDays;
		lastThreeDays = new VideoInfo();
		lastThreeDays.id = (count++)+"";
		lastThreeDays.title = "最近三天";
		// The window value is one above the day count for the three-day and one-week entries (4
		// and 8). The matching url value "4pic" is cut back to 4 by ImageList, so the listed rows
		// agree with this count.
		lastThreeDays.num = countAddedWithin("4") + "";
		lastThreeDays.url = "listtype=all&value=4pic";
		//顶层菜单设置一个默认的sdcard路径
		lastThreeDays.sdPt = externalStorageRoot+"/photo";
		list.add(lastThreeDays);
		
		VideoInfo lastWeek;
		lastWeek = new VideoInfo();
		lastWeek.id = (count++)+"";
		lastWeek.title = "最近一周";
		lastWeek.num = countAddedWithin("8") + "";
		lastWeek.url = "listtype=all&value=8pic";
		//顶层菜单设置一个默认的sdcard路径
		lastWeek.sdPt = externalStorageRoot+"/photo";
		list.add(lastWeek);
		
		VideoInfo lastMonth;
		lastMonth = new VideoInfo();
		lastMonth.id = (count++)+"";
		lastMonth.title = "最近一月";
		lastMonth.num = countAddedWithin("31") + "";
		lastMonth.url = "listtype=all&value=31pic";
		//顶层菜单设置一个默认的sdcard路径
		lastMonth.sdPt = externalStorageRoot+"/photo";
		list.add(lastMonth);
		
		VideoInfo allPhotos;
		allPhotos = new VideoInfo();
		allPhotos.id = (count++)+"";
		allPhotos.title = "全部图片";
		allPhotos.num = countAll() + "";
		allPhotos.url = "listtype=all&value=all";
		//顶层菜单设置一个默认的sdcard路径
		allPhotos.sdPt = externalStorageRoot+"/photo";
		list.add(allPhotos);
		
		
		// The serialised list is wrapped by string concatenation into an object with a single cata
		// array.
		String  outJsonData = "{\"cata\":" + JSONValue.toJSONString(list)+"}";
		pw.print(outJsonData);
		pw.flush();
	}

}
