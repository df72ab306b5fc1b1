/*
 * Syncs the whole C.DIR between device and server, in two variants. The original variant writes a
 * dir.dat manifest of C.DIR, zips the directory and posts it through MultipartUploader. Its
 * download reads dir.dat from the user's URL, recreates the tree under C.DIR/test/ and fetches
 * each file. It retries up to four times until checkError finds every directory's entry count
 * matching the manifest, then moves the tree over C.DIR. The _New variant posts the zip to a PHP
 * endpoint and downloads one font.zip, retrying while its length differs from Content-Length, then
 * unzips it into test/ and swaps it in the same way. dirSizes is filled by download and read by
 * checkError, and its entries persist across retries and calls.
 */
package draletra.editor.module;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import draletra.editor.data.C;

// 동기화 루틴 Util

public class SyncUtil 
{
	private Context context;
	private final String UPLOAD_URL = C.SERVER_8080 + "/draletra/upload";
	private final String UPLOAD_NEW_URL = C.APP_URL_POST + "/syncfromlocal.php";
	private final String DOWNLOAD_NEW_URL = C.APP_URL_POST + "/syncfromserver.php";
	private final String DATA_DIR = "dir.dat";
	private final String ZIP_NAME = "compress.zip";
	/**
	 * Codes overlap: 3 is both SUCCESS_UPLOAD and FAIL_TO_UNZIP, 1 both NOT_FOUND_USER_ID and
	 * CANNOT_DOWNLOAD, and 2 both FAIL_UPLOAD and FILE_NOT_EXIST. A result is read only against
	 * the method that returned it.
	 */
	public static final int SUCCESS_UPLOAD = 3;
	public static final int NOT_FOUND_USER_ID = 1;
	public static final int FAIL_UPLOAD = 2;
	public static final int FAIL_TO_UNZIP = 3;
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int CANNOT_DOWNLOAD = 1;
	public static final int FILE_NOT_EXIST = 2;
	
	/**
	 * Built once at construction. With no stored id, string concatenation puts the text "null" in
	 * the path.
	 */
	private String userDataURL;
	private String userId;
	/**
	 * Maps an absolute local directory path to the entry count the manifest declared for it.
	 */
	private Map<String, Integer> dirSizes;

	/*
	 a.userID를 설정 값에서 받음
	 b.디렉토리 구조를 dir.dat에 쓰고 전체를 zip으로 압축
	 c.웹서버 업로드 시작...
	 d.업로드 성공시 SUCCESS_UPLOAD, 실패시 FAIL_UPLOAD 반환
	 */
	public int syncFromLocal()
	{
		String userId = null;
		try
		{
			userId = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
			if(userId == null)
				return NOT_FOUND_USER_ID;
			// The manifest is written before compressing so dir.dat travels inside the archive.
			getDirData(C.DIR);
			String zipPath = C.DIR + ZIP_NAME;
			ZipUtil zip = new ZipUtil();
			zip.compress(C.DIR, zipPath);
			if(!upload(zipPath, userId))
				throw new Exception("fail upload");
			
			// The zip is removed on both the success path and the exception path, so repeated
			// syncs do not archive an old archive.
			File zipFile = new File(zipPath);
			if(zipFile.exists())
				zipFile.delete();
			return SUCCESS_UPLOAD;
		}
		catch (Exception e)
		{
			File zipFile = new File(C.DIR + ZIP_NAME);
			if(zipFile.exists())
				zipFile.delete();
			return FAIL_UPLOAD;
		}
	}

	public SyncUtil(Context context)
	{
		this.context = context;
		userId = this.context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
		userDataURL = C.USERDATA_URL + "/" + userId + "/";
		dirSizes = new HashMap<String, Integer>();
		
	}

	// 서버에 데이터 전송합니당.
	public boolean upload(String zipPath, String userId)
	{
		
		try
		{
			// Sends a userId form field and the zip as a file part whose field and file names are
			// both the user id. Success is judged only by the response text containing "success".
			MultipartUploader m = new MultipartUploader("SampleStudio", UPLOAD_URL);
			m.uploadData("userId", String.valueOf(userId), null);
			m.uploadFile(userId, userId, zipPath);
			m.finish();
			if(!m.output.contains("success"))
				throw new Exception(m.output);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/* dir의 구성을 dir.dat라는 파일에 쓰는 함수
	 * writeFileData메소드에 최종 결과물을 파일에 쓰게 설계 돼 있음
	 * dirPath 디렉토리의 구조를 dir.dat 파일에 쓴다 */
	private File getDirData(String dirPath)
	{
		try
		{
			File dir = new File(dirPath);

			if (!dir.isDirectory())
				throw new Exception();

			// The output file is created before listFiles runs, so dir.dat itself appears in the
			// manifest it writes.
			File dirOut = new File(dirPath + "/" + DATA_DIR);
			FileOutputStream fos = new FileOutputStream(dirOut);

			File[] fileList = dir.listFiles();
			for (File temp : fileList)
			{
				if (!writeFileData(temp.getAbsolutePath(), fos))
					return null;
			}

			fos.flush();
			fos.close();
			
			return dirOut;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/* 디렉토리 구조를 그대로 txt파일에 쓰는 함수*/
	private boolean writeFileData(String filePath, OutputStream os)
	{
		try
		{
			File f = new File(filePath);
			// Format example: a folder "font" holding "a.rfb" and a subfolder "ko" that holds
			// "b.rfb" becomes the lines "[font]2", "a.rfb", "[ko]1", "b.rfb", "/", "/". Each "/"
			// closes one directory, which download uses to climb back up. A fresh PrintStream
			// wraps the same stream on every call, and the flush before returning keeps lines in
			// order.
			PrintStream prn = new PrintStream(os);
			if (f.isDirectory())
			{
				String name = f.getName();
				File[] temp = f.listFiles();
				prn.println("[" + name + "]" + temp.length);
				for (int i = 0; i < temp.length; i++) // 재귀적 구현
				{
					if (!writeFileData(temp[i].getAbsolutePath(), os))
						return false;
				}
				prn.println("/");// 디렉토리 끝 표시
			}
			else
			{
				String name = f.getName();
				prn.println(name);
			}
			prn.flush();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// dir.dat 기준으로 최대 4번 다운로드 후 개수 검사, 성공하면 C.DIR 교체
	public int syncFromServer()
	{
		String tempFilePath = C.DIR + "test/";
		String dataPath = tempFilePath;
		String orgDirPath = C.DIR;
		int i = 0;
		// Probes for dir.dat first; without it nothing local is touched.
		if(isThereData(userDataURL))
		{
			while(true)
			{
				// Four attempts in all: if checkError fails after each, i reaches 4 and the method
				// returns CANNOT_DOWNLOAD. A pass on any attempt breaks out to the swap.
				download(dataPath);
				if(checkError())
				{
					Log.w("test","checkerr true");
					break;
				}else Log.w("test","checkerr false");
				i++;
				if(i == 4)
				{
					Log.w("test","checkerr saturation");
					return CANNOT_DOWNLOAD;
				}
			}
			// deleteOldFile skips names containing "test", so the staging folder survives while
			// everything else in C.DIR is removed before the move. deleteDir then removes the
			// emptied staging directories.
			deleteOldFile(orgDirPath);
			replacing(dataPath,orgDirPath);
			deleteDir(tempFilePath);
			Log.w("test","complete");
			return DOWNLOAD_SUCCESS;
		}
		else
		{
			Log.w("test","no data");
			return FILE_NOT_EXIST;
		}
	}

	public void download(String path)
	{
		if(path == null)return;
		
		// STEP1
		File fpath = new File(path);
		// Parses the manifest line by line. A "[" line descends both the local folder and tempURL,
		// a "/" line ascends both, and any other line is a file name fetched into the current
		// folder.
		if(!fpath.exists())fpath.mkdirs();
		File baseDir = fpath;
		
		String tempURL = userDataURL;
		try
		{
			// 디렉토리 구조를 담은 파일 읽어오기
			URL url = new URL(tempURL + DATA_DIR);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoInput(true);
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String buf;	
			
			/********************************************
			 * STEP2
			 * 읽은 스트림 처리
			 */
			while((buf = br.readLine()) != null )
			{
				if(buf.startsWith("["))
				{
					int dirNameS = buf.indexOf("[");
					int dirNameE = buf.indexOf("]");
					String dirName = buf.substring(dirNameS + 1, dirNameE);
					int dirSize = Integer.valueOf(buf.substring(dirNameE + 1));
					path = fpath.getAbsolutePath() + "/" + dirName;// 자식 디렉토리 경로
					
					// 없으면 하나 만들어주고
					File npath = new File(path);
					// Rejects a manifest entry such as "[../x]3" whose canonical path falls
					// outside the staging root.
					if(!isInsideDir(baseDir, npath))
						throw new IOException("Invalid directory entry: " + dirName);
					if(!npath.exists())npath.mkdirs();
					
					// URI 목적지 하위 디렉토리로 넘어가기
					tempURL = tempURL + dirName + "/";
					
					fpath = new File(path);
					
					dirSizes.put(path, dirSize);
					
				}
				// 상위 디렉토리 넘어가기
				else if(buf.equals("/"))
				{
					fpath = new File(fpath.getParent());
					
					// tempURL always ends in "/". Example: ".../u/font/" is cut to ".../u/font",
					// then to ".../u/".
					tempURL = tempURL.substring(0,tempURL.lastIndexOf("/"));
					tempURL = tempURL.substring(0,tempURL.lastIndexOf("/") + 1);
				}
				// 파일 다운
				else
				{
					File outFile = new File(fpath + "/" + buf);
					if(!isInsideDir(baseDir, outFile))
						throw new IOException("Invalid file entry: " + buf);
					// URLEncoder writes spaces as "+", which are rewritten for use in a path.
					// Example: "a b.rfb" becomes "a%20b.rfb".
					String dirUrl = tempURL + URLEncoder.encode(buf , "UTF-8").replace("+", "%20");
					HttpURLConnection fileConnection = (HttpURLConnection) new URL(dirUrl).openConnection();
					BufferedInputStream bis = new BufferedInputStream(fileConnection.getInputStream());
					FileOutputStream fos = new FileOutputStream(outFile);
					byte[] buffer = new byte[2048];
					int i;
					while((i = bis.read(buffer)) >0)
					{
						fos.write(buffer,0,i);
					}
					fos.flush();
					fos.close();
					bis.close();
				}
			}	
			
			br.close();
			urlConnection.disconnect();
		}
		catch(Exception e)
		{
			// Any error stops parsing partway. syncFromServer then relies on checkError to notice
			// the incomplete tree and retry.
			e.printStackTrace();
		}
	}
	

	private static boolean isInsideDir(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The appended separator keeps "/data/test2" from counting as inside "/data/test".
		// Canonical paths resolve ".." and symbolic links first.
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Any failure to open dir.dat, including an HTTP error status, which makes
	 * HttpURLConnection.getInputStream throw, is reported as no data.
	 */
	private boolean isThereData(String url)
	{
		
		try
		{
			URL verifyURL = new URL(url + DATA_DIR);
			Log.w("test",url+DATA_DIR+"   istheredata");
			HttpURLConnection urlConnection = (HttpURLConnection)verifyURL.openConnection();
			urlConnection.connect();
			BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
			bis.close();
			urlConnection.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.w("test","noData");
			return false;
		}
		Log.w("test","exist");
		return true;
	}
	
	/**
	 * Returns true only if each recorded directory now holds exactly the number of entries the
	 * manifest gave. A missing directory makes list return null, and the resulting exception
	 * yields false. An empty map yields true.
	 */
	public boolean checkError()
	{
		boolean exit = true;
		try
		{
			for (Map.Entry<String, Integer> entry : dirSizes.entrySet()) {
				String path = entry.getKey();
				int size = entry.getValue();
				
				String[] files = new File(path).list();
				
				if (files.length != size) {
					throw new Exception();
				}
			}
		}
		catch (Exception e)
		{
		e.printStackTrace();
		exit =  false;
		}
		return exit;
	}

	/**
	 * Empties newDir of everything except names containing "test", then renames each file from
	 * oldDir into it, recursing into subdirectories.
	 */
	public void replacing(String oldDir, String newDir) {
		File old = new File(oldDir);
		
		deleteOldFile(newDir);
		new File(newDir).mkdirs();
		String[] files = old.list();

		try {
			for (int i = 0; i < files.length; i++) {
				File src = new File(oldDir + "/" + files[i]);
				if (src.isDirectory()) {
					replacing(oldDir + "/" + files[i], newDir + "/" + files[i]);
				} else {
					src.renameTo(new File(newDir + "/"
							+ files[i]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recurses only into subdirectories and deletes folders, never plain files. A folder still
	 * holding files therefore stays, which works after replacing because it has already renamed
	 * the files away.
	 */
	private void deleteDir(String dir) {
		File delDir = new File(dir);
		File[] files = delDir.listFiles();

		for (File file : files) {
			if (file.isDirectory())
				deleteDir(file.getAbsolutePath());
		}
		delDir.delete();
	}
	
	/**
	 * Deletes files recursively but keeps directories. Any entry whose name contains "test" is
	 * skipped, for example both the "test" staging folder and a file named "mytest.db".
	 */
	private void deleteOldFile(String path) {
		File dir = new File(path);
		String[] fileList = dir.list();
		try {
			if (!dir.isDirectory()) {
				return;
			}
			for (int i = 0; i < fileList.length; i++) {
				File file = new File(path + "/" + fileList[i]);
				if(fileList[i].contains("test"))
					continue;
				else if (file.isDirectory()) {
					deleteOldFile(path + "/" + fileList[i]);
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 a.userID를 설정 값에서 받음
	 b.디렉토리 구조를 dir.dat에 쓰고 전체를 zip으로 압축
	 c.웹서버 업로드 시작...
	 d.업로드 성공시 SUCCESS_UPLOAD, 실패시 FAIL_UPLOAD 반환
	 */
	public int syncFromLocal_New()
	{
		String userId = null;
		try
		{
			userId = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
			if(userId == null)
				return NOT_FOUND_USER_ID;
			// Same flow as syncFromLocal, but the upload goes through upload_New to the PHP
			// endpoint.
			getDirData(C.DIR);
			String zipPath = C.DIR + ZIP_NAME;
			ZipUtil zip = new ZipUtil();
			zip.compress(C.DIR, zipPath);
			if(!upload_New(zipPath, userId))
				throw new Exception("fail upload");
			
			File zipFile = new File(zipPath);
			if(zipFile.exists())
				zipFile.delete();
			return SUCCESS_UPLOAD;
		}
		catch (Exception e)
		{
			File zipFile = new File(C.DIR + ZIP_NAME);
			if(zipFile.exists())
				zipFile.delete();
			return FAIL_UPLOAD;
		}
	}
	
	// 서버에 데이터 전송합니당.
		public boolean upload_New(String zipPath, String userId)
		{
			
			try
			{
				MultipartUploader m = new MultipartUploader("SampleStudio", UPLOAD_NEW_URL);
				// Sends the id as field "userID" with a UTF-8 charset, and the archive as a file
				// part named "zip".
				m.uploadData("userID", String.valueOf(userId), "utf-8");
				m.uploadFile("zip", "zip", zipPath);
				m.finish();
				if(!m.output.contains("success"))
					throw new Exception(m.output);
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		public int syncFromServer_New()
		{
			String tempFilePath = C.DIR + "test/";
			String orgDirPath = C.DIR;
			// The two sizes start unequal so the loop body runs at least once.
			long realSize = -2;
			long tempSize = -1;
			int i = 0;
			File zipFile = null;
			try
			{
				while (tempSize != realSize && i < 4)
				{
					// Removes the previous attempt's font.zip before downloading again.
					if(zipFile != null)
						zipFile.delete();

					String userId = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);

					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(DOWNLOAD_NEW_URL);
					Vector<BasicNameValuePair> vec = new Vector<BasicNameValuePair>();
					vec.add(new BasicNameValuePair("userID",userId));
					post.setEntity(new UrlEncodedFormEntity(vec,"UTF-8"));
					HttpEntity entity = client.execute(post).getEntity();
					// getContentLength returns -1 when the server sends no length, which never
					// matches a saved file's length, so such responses are retried until the
					// limit.
					tempSize = entity.getContentLength();
					BufferedInputStream is = new BufferedInputStream(entity.getContent());
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream(orgDirPath + "font.zip");
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					byte[] buffer = new byte[2048];
					int position = 0;
					// Reads at most 1024 bytes per call into the 2048-byte buffer.
					while((position = is.read(buffer,0,1024)) != -1)
					{
						fos.write(buffer,0,position);
					}
					fos.flush();
					fos.close();
					is.close();
					zipFile = new File(orgDirPath+"font.zip");
					realSize = zipFile.length();
					// A file under 10000 bytes sets i to 18, which ends the loop because i < 4
					// fails, and maps to FILE_NOT_EXIST below. A size mismatch counts one attempt,
					// and four mismatches give CANNOT_DOWNLOAD.
					if(realSize < 10000)
						i = 18;
					else if(tempSize != realSize)
						i++;
					Log.w("test","checkerr");
				}
				if(i == 4)
				{
					Log.w("test","checkerr saturation");
					return CANNOT_DOWNLOAD;
				}
				if(i == 18)
				{
					Log.w("test","File Not exist");
					return FILE_NOT_EXIST;
				}
				
				Log.w("test","no error");
				
				ZipUtil zipUtil = new ZipUtil();
				
				try
				{
					// Unzips into C.DIR/test/. A failure returns FAIL_TO_UNZIP, whose value 3
					// equals SUCCESS_UPLOAD.
					if(zipFile.exists())
						zipUtil.decompress(zipFile.getAbsolutePath(), tempFilePath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return FAIL_TO_UNZIP;
				}
				
				// font.zip sits in C.DIR and its name lacks "test", so deleteOldFile removes it
				// here together with the old data.
				deleteOldFile(orgDirPath);
				replacing(tempFilePath,orgDirPath);
				deleteDir(tempFilePath);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return CANNOT_DOWNLOAD;
			}
			Log.w("test","complete");
			return DOWNLOAD_SUCCESS;
		}
}
