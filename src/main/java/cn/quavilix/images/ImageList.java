/*
 * Returns image records from the external media store as JSON under a mata key. doPost turns the
 * request parameters into a SQL selection: a name search, a fixed album (Camera or Wallpaper), an
 * age window, every image, or a list of bucket ids. queryImages runs that selection through the
 * shared resolver and maps each row to an ImageInfo. Non-search listings come in pages of 16
 * chosen by the st parameter, with the paging embedded in the sort-order string. The rf parameter
 * is only read and logged.
 */
package cn.quavilix.images;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.images.download.ImageInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 获取图片列表
 */
public class ImageList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public ImageList() {
		super();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doPost(req, res);
	}

	private static  String emptyListJson="{\"mata\":[]}";
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		
		res.setCharacterEncoding("utf-8");
		res.setContentType("application/json;charset=utf-8"); // 设置返回中的内容类型,这里为json
		res.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw =res.getWriter();
		Log.d("images", "-----imagesList-------");
		String listtype = req.getParameter("listtype");
		String value = req.getParameter("value");
		
		String refresh = req.getParameter("rf");
		String start = req.getParameter("st");
		if(TextUtils.isEmpty(start)){
			start = "0";
		}
		// For example st=2 gives offset 32, so ORDER_BY becomes "_id desc limit 32,16": rows 33 to
		// 48 in descending id order. A non-numeric st throws NumberFormatException before any
		// output.
		String OFFSET = Integer.parseInt(start)*16+"";
		String LIMIT = 16+"";
		
		// Paging relies on the sort-order text being appended to the provider's SQL, with the
		// newest ids first.
		String ORDER_BY = "_id desc limit "+OFFSET+","+LIMIT;
		Log.d("images", "listtype="+listtype +" ,value ="+value+",rf="+refresh+ ",ORDER_BY="+ORDER_BY);
		// A missing listtype returns an empty array without any query.
		if(TextUtils.isEmpty(listtype)){
			pw.print(emptyListJson);
			return;
		}
		
		if ("search".equalsIgnoreCase(listtype)) {
			Log.d("images", "listType=search ,value"+value);
			List jsonlist = new ArrayList(); 
			String selection = "";
				// 转义单引号，防止SQL注入
				selection = "_display_name like '%"+String.valueOf(value).replace("'", "''")+"%' ";
			// Search results are not paged: ORDER_BY is null, so every match is returned.
			List resultList = queryImages(mediaUris[0], selection,
					jsonlist,null);
			String outJsonData = "{\"mata\":" + JSONValue.toJSONString(resultList)+"}";
			
			pw.print(outJsonData);
			pw.flush();
			return;
		
		}
		
		List jsonlist = new ArrayList(); 

		String selection = "";
		if("all".equalsIgnoreCase(listtype)){
			if("all".equalsIgnoreCase(value)){
				//查询全部图片
				selection = null;
			}else if("Camera".equalsIgnoreCase(value)){
				// Camera,100MEDIA,100MSDCF,Pictures,Photo
				selection = "bucket_display_name in ('Camera','100MEDIA','100MSDCF','Pictures','Photo')";
			}else if("Wallpaper".equalsIgnoreCase(value)){
				selection = "bucket_display_name like '%wallpaper%' and _data like '%sdcard/wallpaper%' ";
			}else{
				// The value must contain pic, as in "8pic", which becomes 8 and keeps rows whose
				// computed age is under 8 days. Without pic, indexOf returns -1 and substring
				// throws.
				String whereSubQuery = value;
				// 天数只保留数字
				whereSubQuery = whereSubQuery.substring(0,whereSubQuery.indexOf("pic")).replaceAll("[^0-9]", "")	;
				selection = "(julianday(date('now'))-julianday(datetime(date_added,'unixepoch','localtime')))<"
					+ whereSubQuery;
			}
		}else{
			// bucket_id 列表只保留数字、逗号和负号
			selection = "bucket_id in ("+String.valueOf(value).replaceAll("[^0-9,-]", "")+")";
		}
		
		List resultList = queryImages(mediaUris[0], selection,
				jsonlist,ORDER_BY);
		Log.d("images", "imagesize = "+resultList.size());
		String outJsonData = "{\"mata\":" + JSONValue.toJSONString(resultList)+"}";
		pw.print(outJsonData);
		pw.flush();
	}

	
	/**
	 * 查询图片列表
	 * @param contentUri 用于区分内部外部图片
	 * @param selection 查询条件选择
	 *@param list  结果列表
	 *@param ORDER_BY  排序规则
	 *@return 结果列表
	 */
	private  List queryImages(Uri contentUri, String selection,
			List list,String ORDER_BY) {

		Log.d("images", "Using contenturi: ");
		// The projection order fixes the column indexes read below: 0 id, 1 data path, 3 title, 4
		// MIME type, 5 size, 6 date taken; the remaining columns are fetched but not read.
		String projection[] = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
		Cursor cur;
		// A null cursor leaves the list unchanged, so it is returned empty.
		cur = resolver.query(contentUri, projection, selection, null, ORDER_BY);
		if (cur != null) {
			Log.d("images", "cur.count: " + cur.getCount());
			while (cur.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.id = String.valueOf(cur.getLong(0));
				info.title = cur.getString(3);
				info.mimeType = cur.getString(4);
				// The size in bytes becomes a human-readable string via Formatter, which needs the
				// context set in init.
				info.size = Formatter.formatFileSize(context,
						cur.getLong(5)) + "";
				// DATE_TAKEN is in milliseconds since the epoch and is formatted in the device
				// time zone.
				info.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
						new Date(cur.getLong(6)));
				// icon repeats the media id, the same id ImageFetch accepts for a thumbnail.
				info.icon =  String.valueOf(cur.getLong(0));
				info.url = cur.getString(1);
				list.add(info);
			}
			cur.close();
		}
		return list;
	}
}
