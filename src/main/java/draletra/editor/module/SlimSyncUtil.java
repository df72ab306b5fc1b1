/*
 * Rebuilds the local data directory C.DIR from a user's server-side font data. The constructor
 * reads the stored user id and fixes the five database file names. syncFromServer first archives
 * C.DIR to external storage, then builds a tmp_Real staging tree, downloads each RFB/TTF pair and
 * every database file into it, and adds the bundled default RFBs. It then swaps the staging tree
 * in for C.DIR through replacing and deletes the staging tree. A failed download deletes the
 * staging tree and returns DOWNLOAD_FAIL before replacing runs, so C.DIR is only touched once
 * every download has succeeded.
 */
package draletra.editor.module;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import draletra.editor.data.C;

// 동기화 루틴 Util

public class SlimSyncUtil 
{
	/**
	 * Kept for the SharedPreferences lookups that read the user id.
	 */
	private Context context;
	private final String ZIP_NAME = "DraleTra_Compress.zip";
	public static final int SUCCESS_UPLOAD = 0;
	public static final int NOT_FOUND_USER_ID = 1;
	public static final int FAIL_UPLOAD = 2;
	public static final int COMPRESS_FAIL = 3;
	/**
	 * Shares the value 0 with SUCCESS_UPLOAD, so a result code only makes sense together with the
	 * method that returned it.
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_FAIL = 4;
	public static final int FILE_NOT_EXIST = 5;
	public static final int MOVING_FAIL = 6;
	
	private String userID;
	/**
	 * Names of the per-user database files that syncFromServer fetches from C.USERFONTDBDATA_URL
	 * into the staging db folder, in this order.
	 */
	private ArrayList<String> dbFileList;
	
	private AtomicInteger gaThreadAtom;
	private AtomicInteger rfbConvertCount;

	// userID 확인 후 등록용 쿼리만 만들고 실행하지 않은 채 성공을 반환
	public int syncFromLocal(Context context)
	{
		String userId = null;
		
		try
		{
			// The preferences file is opened in mode 0 (private). Any exception while reading is
			// reported as FAIL_UPLOAD instead of propagating.
			userId = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
		}
		catch (Exception e)
		{
			return FAIL_UPLOAD;
		}

		// A missing id returns before any query text is built.
		if (userId == null)
			return NOT_FOUND_USER_ID;

		final String REPLACE_SQL = "REPLACE INTO `draletra`.`UserDataBase_RFB`  (`idx`, `UserID`, `fontName`) VALUES (NULL, \"DB_" + userID + "\", \"DBUploaded\"); ";
		
		new ArrayList<String>();

		return SUCCESS_UPLOAD;
	}

	public SlimSyncUtil(Context context)
	{
		this.context = context;
		// Read once at construction, so a later change to the stored id is not seen by this field.
		// syncFromServer re-reads the preference on every call.
		userID = this.context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
		dbFileList = new ArrayList<String>();
		dbFileList.add("rf_merged.db");
		dbFileList.add("ttf.db");
		dbFileList.add("fonts.db");
		dbFileList.add("rf_lic.db");
		dbFileList.add("snsAddress.db");
	}

	public int syncFromServer()
	{
		try
		{
			String userId = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);

			if (userId == null)
				return NOT_FOUND_USER_ID;

			// 쿼리는 실행되지 않으므로 목록은 항상 비어 있음
			String query = "Select * From UserDataBase_RFB where userID = \"DB_" + userId + "\";";
			ArrayList<ArrayList<String>> userDBListData = new ArrayList<ArrayList<String>>();

			if (userDBListData.size() < 1)
				return FILE_NOT_EXIST;

			// 압축
			String zipPath_temp_compress = C.DIR + ZIP_NAME;
			File zipFile = null;
			ZipUtil zip = new ZipUtil();
			// The archive is first written inside C.DIR. The rename below moves it to the
			// external-storage root, outside the directory that replacing later wipes.
			zipFile = zip.compress(C.DIR, zipPath_temp_compress);

			File publicZippedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ZIP_NAME );

			try
			{
				if (zipFile.exists())
					zipFile.renameTo(publicZippedFile);
				else 
					return COMPRESS_FAIL;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			String tempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp_Real";
			File tempDir_Real = new File(tempDirPath);

			String query2 = "Select RFBPath, TTFPath From UserDataBase_RFB where userID = " + userId;
			ArrayList<ArrayList<String>> rfbPathDataArr = new ArrayList<ArrayList<String>>();

			// Staging layout is tmp_Real/font/{ko,ja,eng} for fonts and tmp_Real/db for databases.
			if(!tempDir_Real.exists())
			{
				tempDir_Real.mkdirs();
			}

			//User_RFB 폴더 만들기
			File realDirFont	 = new File(tempDir_Real.getAbsolutePath() + "/font");
			if(!realDirFont.exists())
			{
				realDirFont.mkdirs();
			}

			//DB 폴더 만들기
			File realDirDB	 = new File(tempDir_Real.getAbsolutePath() + "/db");
			if(!realDirDB.exists())
			{
				realDirDB.mkdirs();
			}

			File realDirKO		 = new File(realDirFont.getAbsolutePath() + "/ko");
			File realDirJA		 = new File(realDirFont.getAbsolutePath() + "/ja");
			File realDirENG		 = new File(realDirFont.getAbsolutePath() + "/eng");

			realDirKO.mkdirs();
			realDirJA.mkdirs();
			realDirENG.mkdirs();


			//rfbPathDataArr가 없는 경우 종료
			if(rfbPathDataArr.size() <1) 
			{
				return FILE_NOT_EXIST;
			}
			else //실제 파일 다운로드
			{
				for (int i = 0; i < rfbPathDataArr.size(); i++)
				{
					ArrayList<String> originalPos = rfbPathDataArr.get(i); // 원본 URI
					String o_rfbPath = originalPos.get(0);
					String o_ttfPath = originalPos.get(1);

					// Rows whose RFB path does not end in .rfb are skipped without being counted
					// as failures.
					if(o_rfbPath.endsWith(".rfb"))
					{

						//받아올 RFB URI
						int userIDRegionLength = userId.length();
						// Example with userId "u1" and o_rfbPath "/a/u1/ko/x y.rfb": the URL part
						// is "/u1/ko/" plus the encoded name "x+y.rfb". The save path starts just
						// after "/u1", giving realDirFont + "/ko/x y.rfb".
						int userIDPosition = o_rfbPath.lastIndexOf("/" + userId + "/");
						int RFBPosition = o_rfbPath.lastIndexOf("/");

						String n_rfbPath = o_rfbPath.substring(userIDPosition, RFBPosition+1) 
								+ URLEncoder.encode(o_rfbPath.substring(RFBPosition + 1, o_rfbPath.length() ), "UTF-8");
						n_rfbPath = C.SERVER + "/draletraData/userFontData/rfb" + n_rfbPath;

						String rfbPath_Save =  realDirFont.getAbsolutePath() + o_rfbPath.substring(userIDPosition + userIDRegionLength + 1, o_rfbPath.length());

						// 경로 부분 하나도 다운로드가 실패하면 전체 실패해야 함.
						// RFB 다운로드
						boolean isSuccessDownPath = ServerUtil_StaticMethod.downloadFileFromServer_Cut2Bytes(n_rfbPath, rfbPath_Save);
						Log.d("SlimSync", rfbPath_Save + " DownLoad " + (isSuccessDownPath == false?"Fail":"Success"));

						//받아올 TTF URI
						if(o_ttfPath.endsWith(".ttf"))
						{
							// The TTF URL reuses the RFB's userIDPosition and RFBPosition, so it
							// relies on the TTF path having the same directory prefix as the RFB
							// path.
							String n_ttfPath = o_ttfPath.substring(userIDPosition, RFBPosition+1) 
									+URLEncoder.encode(o_ttfPath.substring(RFBPosition + 1, o_ttfPath.length() ), "UTF-8");
							n_ttfPath = C.SERVER + "/draletraData/userFontData/rfb" + n_ttfPath;

							String ttfPath_Save =  realDirFont.getAbsolutePath() + o_ttfPath.substring(userIDPosition + userIDRegionLength + 1, o_ttfPath.length());

							// ttf 다운로드
							isSuccessDownPath &= ServerUtil_StaticMethod.downloadFileFromServer_Cut2Bytes(n_ttfPath, ttfPath_Save);
							Log.d("SlimSync", ttfPath_Save + " DownLoad " + (isSuccessDownPath == false?"Fail":"Success"));
						}

						//하나라도 false가 있으면
						if(!isSuccessDownPath){
							deleteDir(tempDir_Real);
							return DOWNLOAD_FAIL;
						}
					}
				}//end of for
				
				// Databases are fetched only after every font row has succeeded. One failed
				// database file discards the whole staging tree.
				for(int i = 0; i< dbFileList.size();i++) 
				{					
					// DB파일 다운로드
					String n_dbPath = C.USERFONTDBDATA_URL + userId +"/"+ dbFileList.get(i);
					String l_dbPath = realDirDB + "/" + dbFileList.get(i);
					
					boolean isDBDownSuccess = ServerUtil_StaticMethod.downloadFileFromServer_Cut2Bytes(n_dbPath, l_dbPath);
					
					Log.d("SlimSync", l_dbPath + " DownLoad " + (isDBDownSuccess == false?"Fail":"Success"));
					
					if(!isDBDownSuccess ){
						deleteDir(tempDir_Real);
						return DOWNLOAD_FAIL;
					}
				}
			}	
			
			// Runs after all downloads so the default fonts land in the staging tree before it
			// replaces C.DIR.
			copyDefaultRFBs(tempDir_Real.getAbsolutePath());

			//Destination의 기존 데이터를 삭제하고 임시 폴더 내용으로 교체
			replacing(tempDir_Real.getAbsolutePath(), C.DIR );

			deleteDir(tempDir_Real);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return MOVING_FAIL;
		}

		return DOWNLOAD_SUCCESS;
	}

	/**
	 * Moves the src tree into dst. dst is deleted recursively and recreated first, then each file
	 * is renamed into place and each subdirectory is handled recursively. The emptied source
	 * directories are left behind for the caller to delete.
	 */
	public void replacing(String srcPath, String dstPath)
	{
		File src = new File(srcPath);
		File dst = new File(dstPath);

		if(dst.exists())
			deleteDir(dst);

		dst.mkdirs();
		String[] files = src.list();

		try
		{
			for (int i = 0; i < files.length; i++)
			{
				File srcFile = new File(srcPath + "/" + files[i]);
				if (srcFile.isDirectory())
				{
					replacing(srcPath + "/" + files[i], dstPath + "/" + files[i]);
				}
				else
				{
					srcFile.renameTo(new File(dstPath + "/" + files[i]));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recursive byte-for-byte copy through a 1024-byte buffer. Directories are created with mkdir,
	 * which works because the recursion always creates a parent before its children.
	 */
	public void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException
	{
		if (sourceLocation.isDirectory())
		{
			if (!targetLocation.exists())
			{
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++)
			{
				copyDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		}
		else
		{
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);
			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/* 디렉토리 삭제 */
	private void deleteDir(File dir)
	{
		File[] fileList = dir.listFiles();
		for (File f : fileList)
		{
			if (f.isDirectory())
			{
				deleteDir(f);
			}
			else
			{
				f.delete();
			}
		}
		dir.delete();
	}
	
	/**
	 * Copies rf_default_*.rfb from the ko, ja and eng font folders into targetDirPath/fonts/<lang>/. A
	 * failed file is logged and the rest still run. A missing source folder makes listFiles return
	 * null.
	 */
	private void copyDefaultRFBs(String targetDirPath)
	{
		// Example: "rf_default_ko.rfb" is accepted, while "my.rfb" and "rf_default_ko.ttf" are
		// rejected.
		FilenameFilter filter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if(filename.endsWith(".rfb") && filename.contains("rf_default_"))
				{
					return true;
				}
				else return false;
			}
		};
		
		
		File src = new File(C.FONT_DIR_KO);
		File[] fontFileList = src.listFiles(filter);
		
		
		for (File fontFile : fontFileList)
		{
			try
			{
				// Open the font file as the input stream
				InputStream myInput = new FileInputStream(fontFile);

				// Open the target file as the output stream
				OutputStream myOutput = new FileOutputStream(new File(targetDirPath + "/fonts/ko/" + fontFile.getName()));

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myInput.close();
				myOutput.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		src = new File(C.FONT_DIR_JA);
		fontFileList = src.listFiles(filter);
		
		
		for (File fontFile : fontFileList)
		{
			try
			{
				// Open the font file as the input stream
				InputStream myInput = new FileInputStream(fontFile);

				// Open the target file as the output stream
				OutputStream myOutput = new FileOutputStream(new File(targetDirPath + "/fonts/ja/" + fontFile.getName()));

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myInput.close();
				myOutput.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		src = new File(C.FONT_DIR_ENG);
		fontFileList = src.listFiles(filter);
		
		
		for (File fontFile : fontFileList)
		{
			try
			{
				// Open the font file as the input stream
				InputStream myInput = new FileInputStream(fontFile);

				// Open the target file as the output stream
				OutputStream myOutput = new FileOutputStream(new File(targetDirPath + "/fonts/eng/" + fontFile.getName()));

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myInput.close();
				myOutput.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
