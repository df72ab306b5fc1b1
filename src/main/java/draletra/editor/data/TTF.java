/*
 * Describes one font entry, whether stored locally, listed by the server or about to be uploaded,
 * and moves its files between device and server. loadPreview and loadDetailView decode the two
 * images lazily: from a local file when the path contains the C.DIR text, otherwise over HTTP from
 * C.SERVER. upload posts the text fields and three files once an account and a user id are saved
 * in preferences. download copies the three files into C.TTF_DIR through pathInTtfDir and returns
 * the local font path.
 */
package draletra.editor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import draletra.editor.dialog.Dialog_getAccount;
import draletra.editor.module.MultipartUploader;

// public fields so they can be accessed by others without setter and getter
public class TTF {
	/***************************************************
	 * member variables for db insert
	 *************************************************/
	public int	   _id;	
	public String fontName;
	public int	   langPack;
	public String ttfPath;
	
	/***************************************************
	 * member variables for server upload
	 *************************************************/
	public String  previewPath;
	public String  detailViewPath;	
	public String userName;
	public int userId;
	public String fileName;
	
	/***************************************************
	 * member variables read from the server list
	 *************************************************/
	public int serverId;
	public String fontNameEng;
	public String time;
	public int downCnt;
	
	/***************************************************
	 * loaded images
	 *************************************************/
	public Bitmap previewImg = null;
	public Bitmap detailViewImg = null;
	
	/**
	 * Unset numeric fields use -1 and strings use null; userId is not set here and keeps its
	 * default of 0.
	 */
	public TTF() {
		this._id = -1;		
		this.serverId = -1;
		this.userName = null;
		this.fontName = null;
		this.fontNameEng = null;
		this.langPack = -1;
		this.ttfPath = null;
		this.previewPath = null;
		this.detailViewPath = null;
		this.time = null;
		this.downCnt = -1;
	}

	//my ttf constructor for db
	public TTF(int _id, int serverId, String userName, String fontName, int langPack, String ttfPath, String previewPath, String detailViewPath) {
		this._id = _id;		
		this.serverId = serverId;
		this.userName = userName;
		this.fontName = fontName;
		this.langPack = langPack;
		this.ttfPath = ttfPath;
		this.previewPath = previewPath;
		this.detailViewPath = detailViewPath;
		
		/***************************************************
		 * defaults for the fields this constructor does not take
		 *************************************************/
		this.userId = -1;
		this.time = null;
		this.downCnt = -1;
	}
	
	public TTF(String userName, String fontName, int langPack, String ttfPath, String previewPath, String detailViewPath) {
		this.userName = userName;
		this.fontName = fontName;
		this.langPack = langPack;
		this.ttfPath = ttfPath;
		this.previewPath = previewPath;
		this.detailViewPath = detailViewPath;
		
		/***************************************************
		 * defaults for the fields this constructor does not take
		 *************************************************/
		this._id = -1;		
		this.serverId = -1;
		this.userId = -1;
		this.time = null;
		this.downCnt = -1;
	}
	
	// load preview image from previewPath
	public void loadPreview() {
		try {
			// Runs only while previewImg is null, so a decoded bitmap is kept and a failed load is
			// retried on the next call; a null previewPath makes the contains check throw into the
			// catch.
			if(previewImg == null) {
				// 경로에 C.DIR 이 없으면 서버에 있는 파일로 판단
				if(previewPath.contains(C.DIR) == false) {
				
					HttpURLConnection conn = (HttpURLConnection)new URL(C.SERVER + previewPath).openConnection();
					conn.setDoInput(true);
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024);
					previewImg = BitmapFactory.decodeStream(bis);
					conn.disconnect();
					bis.close();
				
					// A stream that does not decode to a bitmap becomes an exception, so it lands
					// in the catch and is only printed.
					if(previewImg == null) {
						throw new Exception();
					}
				} else {
					previewImg = BitmapFactory.decodeFile(previewPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// load detail view image from detailViewPath
	public void loadDetailView() {
		try {
			// Same caching and choice of source as loadPreview, applied to detailViewPath and
			// detailViewImg.
			if(detailViewImg == null) {
				// 경로에 C.DIR 이 없으면 서버에 있는 파일로 판단
				if(detailViewPath.contains(C.DIR) == false) {
					HttpURLConnection conn = (HttpURLConnection)new URL(C.SERVER + detailViewPath).openConnection();
					conn.setDoInput(true);
					BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024);
					detailViewImg = BitmapFactory.decodeStream(bis);
					conn.disconnect();
					bis.close();
		
					if(detailViewImg == null) {
						throw new Exception();
					}
				} else {
					detailViewImg = BitmapFactory.decodeFile(detailViewPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void upload(Context context) 
	{
		try
		{
			// Mode 0 is Context.MODE_PRIVATE. Both mailAccount and userId must be present;
			// otherwise the account dialog is shown and nothing is uploaded.
			SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", 0); 
			String mailAccount =  pref.getString("mailAccount", null);
			String userId = pref.getString("userId", null);
			
			if( (mailAccount == null) || (userId == null) ) {
				// show alert dialog which can get mail account from user
				Dialog_getAccount d = new Dialog_getAccount(context);
				d.show();
			} else {
				// extract account from mail string
				int idx = mailAccount.indexOf("@");
				// account is the part of the mail address before the first '@'.
				String account = mailAccount.substring(0, idx);
				int startIdx = ttfPath.split("/").length;
				// Takes the last path segment minus its last four characters: fonts/MyFont.ttf
				// gives the segment MyFont.ttf of length 10, and substring(0, 6) gives MyFont.
				// This local value is sent, and the fileName field is left unchanged.
				String fileName = ttfPath.split("/")[startIdx-1].substring(0, ttfPath.split("/")[startIdx-1].length()-4);
				
				// upload files
				MultipartUploader uploader = new MultipartUploader("InkFeather", C.APP_URL_POST + "/ttfServerUpload.php");
				
				// Text fields are added first, then the three files, and finish is called only
				// after every part has been added.
				uploader.uploadData("userName", account, "utf-8");
				uploader.uploadData("userId", userId, null);
				uploader.uploadData("fontName", this.fontName, "utf-8");
				uploader.uploadData("langPack", String.valueOf(this.langPack), null);
				uploader.uploadData("fileName", fileName, "utf-8");
				
				uploader.uploadFile("ttf", "ttf", ttfPath);
				uploader.uploadFile("preview", "preview", previewPath);
				uploader.uploadFile("detailView", "detailView", detailViewPath);
				
				uploader.finish();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// download and return the path of TTF file, or null when a download fails
	public String download(Context context) {
		// Stays null until the first target path is built, so an error there also returns null; a
		// failure partway leaves earlier files on disk.
		String ttfFileName = null;

		try
		{
			// 1. ttf download
			ttfFileName = pathInTtfDir(this.fileName + ".ttf");
			// Server paths are joined to C.SERVER with a slash, while all local names derive from
			// the fileName field that the server list fills.
			HttpURLConnection conn = (HttpURLConnection)new URL(C.SERVER + "/" + this.ttfPath).openConnection();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			FileOutputStream fos = new FileOutputStream(ttfFileName);
			
			byte [] buf = new byte[2 * 1024];
			int len;
			
			// read returns -1 at end of stream, ending the loop; each chunk of up to 2048 bytes is
			// written as soon as it is read.
			while( (len = bis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			
			fos.flush();
			fos.close();
			bis.close();
			
			// 2. preview img download
			String previewFileName = pathInTtfDir(this.fileName + ".png");
			conn = (HttpURLConnection)new URL(C.SERVER + "/" + this.previewPath).openConnection();
			bis = new BufferedInputStream(conn.getInputStream());
			fos = new FileOutputStream(previewFileName);
			
			buf = new byte[2 * 1024];
			len = 0;
			
			while( (len = bis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			
			fos.flush();
			fos.close();
			bis.close();
			
			// 3. detail view img download
			String detailViewFileName = pathInTtfDir(this.fileName + "_detail.png");
			conn = (HttpURLConnection)new URL(C.SERVER + "/" + this.detailViewPath).openConnection();
			bis = new BufferedInputStream(conn.getInputStream());
			fos = new FileOutputStream(detailViewFileName);
			
			buf = new byte[2 * 1024];
			len = 0;
			
			while( (len = bis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			
			fos.flush();
			fos.close();
			bis.close();
			
			/***************************************************
			 * /DraleTra_Ex/ = 13 chars
			 *************************************************/
			int index = ttfFileName.lastIndexOf("/DraleTra_Ex/") + 13; 
			String ttfPath = ttfFileName.substring(index);
			String previewPath = previewFileName.substring(index);
			String detailViewPath = detailViewFileName.substring(index);
			
			// 4. query values for the font record
			String argArr[] = { "fontName", this.fontName,
								"fontNameEng", "RF"+String.valueOf(this.serverId), // fontNameEng = "RF" + serverId
							 	"serverID", String.valueOf(this.serverId),
							 	"uuid", Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID), 
					    		"langPack", String.valueOf(this.langPack), 
					    		"ttfPath",ttfPath, 
					    		"previewPath", previewPath, 
					    		"detailViewPath", detailViewPath };
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Returns the full local path of the font file, not the relative one.
		return ttfFileName;
	}

	// build a path in C.TTF_DIR and make sure it resolves inside that folder
	private static String pathInTtfDir(String name) throws IOException {
		// name is appended straight to C.TTF_DIR, so that value must end with a separator, or the
		// target resolves beside the folder and the check below throws.
		String path = C.TTF_DIR + name;
		String base = new File(C.TTF_DIR).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling folder whose name starts with base from passing;
		// a name such as ../x.ttf resolves outside base and throws IOException, which download
		// turns into a null return.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return path;
	}
}
