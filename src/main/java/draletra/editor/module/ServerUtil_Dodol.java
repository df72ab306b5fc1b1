/*
 * Talks to the font server over HTTP: it uploads an RFB file and a preview image, asks the server
 * to convert RFB to a ciphered TTF, downloads font files into C.DB_DIR, checks whether an English
 * font name is taken, and fetches XML lists of the user's and shared fonts. Each blocking method
 * starts a worker thread for the network call, then polls a static stop flag every 100 ms and
 * reads a static result field once the flag is set, so the caller's thread is held until the
 * request ends. The flags and results are static and shared, so calls of the same method must not
 * overlap. The two list methods do not block: they append to the caller's lists on a worker thread
 * and report through a Handler. Methods that send a user id read it from the "draletra_dethpencil"
 * preferences on every call.
 */
package draletra.editor.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import draletra.editor.data.C;

public class ServerUtil_Dodol {
	/**
	 * Reply value from the name check meaning the English name is not yet taken; any other integer
	 * counts as taken.
	 */
	private static final int NOT_OVERLAPPED = 0;
	
	/**
	 * Stop flags: each blocking method clears its own flag, its worker sets it when done, also
	 * after failures, and the caller loops until it sees it set.
	 */
	private static boolean bThreadStopTTFDownload = false;
	private static boolean bThreadStopCipheredTTFDownload = false;
	private static boolean bThreadStopTTFUpdate = false;
	private static boolean bThreadStopCheckingOverlapped = false;
	/**
	 * Null while a conversion is pending; the worker sets it to true or false before raising the
	 * stop flag.
	 */
	private static Boolean bResultTTFUpdate;
	private static boolean bOverlappedEngName;
	
	static boolean bResultPreviewUpload = false;
	static boolean bThreadStopPreviewUpload = false;
	
	static Boolean bResultRFBUpload;
	static boolean bThreadStopRFBUpload = false;
	
	static boolean bThreadStopUpdatedAlready = false;
	
	
	//**********************************************************************************************************

	// 서버에 모두 올리기
	// 1) RFB 파일을 RF 서버로 전송하기
	// 2) RF 서버에서 RFB -> TTF 폰트로 변환
	// RFB 파일업로드 + RFB -> TTF 폰트 변환
	public static boolean uploadRFB2RFServer(
			final Context pContext,
			final String fontNameKo, 
			final String fontNameEn, 
			final int fontSize, 
			final int fontStrokeSize, 
			final String rfbFilePath,
			final ArrayList<String> cipdNameList) {
		// Both are cleared first so the wait below cannot end on a flag or result left over from
		// the previous call.
		bResultRFBUpload = null;
		bThreadStopRFBUpload = false;
		new Thread(){
			public void run() {
				SharedPreferences sf = pContext.getSharedPreferences(
					"draletra_dethpencil", 
					pContext.MODE_PRIVATE); 
				// If no userId is stored, String.valueOf turns it into the text "null", which is
				// then sent and also used in cipdName.
				final String userId = sf.getString("userId", null);
				
				Date currentDate = new Date();
				// date 추출해오기
				DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
				String currentDateStr = df.format(currentDate);
				// time 추출해오기
				df = new SimpleDateFormat("HHmmss", Locale.US);
				// Date and time come from the same Date object, so both parts describe one
				// instant.
				String currentTimeStr = df.format(currentDate);
				
				try {
					String urlPartnership = C.APP_URL_PARTNERSHIP + "/CMuploadRFB.php";
		            MultipartUploader multi = new MultipartUploader("--DeathPencil--", urlPartnership);

		            multi.uploadData("userID", String.valueOf(userId), "utf-8");
		            multi.uploadData("currentDate", String.valueOf(currentDateStr), "utf-8");
		            multi.uploadData("currentTime", String.valueOf(currentTimeStr), "utf-8");
		            multi.uploadData("fontNameEn", String.valueOf(fontNameEn), "utf-8");
		            multi.uploadFile("rfb", "rfb", rfbFilePath);
		            multi.finish();
					
		    		// The server-side name repeats the values just uploaded, e.g. user u1
		    		// uploading MyFont on date D at time T gives u1_D_T_MyFont, and the conversion
		    		// request below is sent with this name.
		    		String cipdName = userId + "_" + currentDateStr + "_" + currentTimeStr + "_" + fontNameEn; 
		            // RFB 변환 호출. 변환 성공 시 파일명을 목록에 추가
	                boolean bResultRFB2TTF = updateTTFOnRFServer(
	    							pContext, fontNameKo, fontNameEn, fontSize, 
	    							fontStrokeSize, cipdName);
	                
	                // updateTTFOnRFServer has blocked this worker until its own thread finished,
	                // so its result is final here.
	                bResultRFBUpload = bResultRFB2TTF;
	                
	    			if(bResultRFBUpload)
	    				cipdNameList.add(cipdName);
	    			// Raised only after the list is updated, so the caller already finds the new
	    			// name in cipdNameList when the wait ends.
	    			bThreadStopRFBUpload = true;
				} catch(Exception e) {
					// Any exception before the conversion returns false and leaves cipdNameList
					// untouched.
					bResultRFBUpload = false;
					bThreadStopUpdatedAlready = true;
					bThreadStopRFBUpload = true;
					e.printStackTrace();
				}
			   	
			}
		}.start();

		// Blocks the calling thread, polling every 100 ms; an interrupt is only printed and the
		// wait continues.
		while(!bThreadStopRFBUpload){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Unboxed; by now the worker has set it to true or false.
		return bResultRFBUpload;
	}
	
	// RFB -> TTF 폰트 변환 + TTF 업데이트
	public static boolean updateTTFOnRFServer(
			final Context pContext,
			final String fontNameKo,
			final String fontNameEn,
			final int fontSize,
			final int fontStrokeSize,
			final String fontFileName){
		
		bResultTTFUpdate = null;
		bThreadStopTTFUpdate = false;
		
		new Thread(){
			public void run(){
				SharedPreferences sf = pContext.getSharedPreferences(
						"draletra_dethpencil", 
						pContext.MODE_PRIVATE); 
				final String userId = sf.getString("userId", null);
				try
				{
					HttpClient client = new DefaultHttpClient();
					String postURL = C.APP_URL_PARTNERSHIP + "/CM_convert_RFB_2_TTF_ciphered_methodDef.php";
					HttpPost post = new HttpPost(postURL);
					
					// Seven fields go as a UTF-8 url-encoded form body; cipherMethod comes from
					// C.DODOL_CIPHER_METHOD.
					List<NameValuePair> postParameters = new Vector<NameValuePair>();
					postParameters.add(new BasicNameValuePair("userID", String.valueOf(userId)));
					postParameters.add(new BasicNameValuePair("fontNameKo", fontNameKo));
					postParameters.add(new BasicNameValuePair("fontNameEn", fontNameEn));
					postParameters.add(new BasicNameValuePair("fontSize", String.valueOf(fontSize)));
					postParameters.add(new BasicNameValuePair("fontStrokeSize", String.valueOf(fontStrokeSize)));
					postParameters.add(new BasicNameValuePair("fontFileName", fontFileName));
					postParameters.add(new BasicNameValuePair("cipherMethod", C.DODOL_CIPHER_METHOD));
					
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(postParameters, "UTF-8");
					post.setEntity(entityRequest);
					
					HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();
	
					String strResult = EntityUtils.toString(resEntity);
					Log.w("jang", strResult);
					
					// Success is judged by substring: a reply holding "fail" anywhere, such as
					// "convert fail", gives false; any other reply, even an empty one, gives true.
					if(strResult.contains("fail"))
						bResultTTFUpdate = false;
					else
						bResultTTFUpdate = true;
					bThreadStopTTFUpdate = true;
					
				}catch(Exception e) {
					bResultTTFUpdate = false;
					bThreadStopTTFUpdate = true;
					e.printStackTrace();
				}
			}
		}.start();
		
		while(!bThreadStopTTFUpdate){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return bResultTTFUpdate;
	}
	
	
	// 생성된 TTF 파일 다운로드
	public static void downloadTTFFromRFServer(final String TTFFontFileName) {
		// No result field here: the caller only learns that the worker ended, not whether the file
		// was written.
		bThreadStopTTFDownload = false;
		new Thread(){
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					String postURL = C.APP_URL_PARTNERSHIP + "/RFrequestFontAPI.php";
					HttpPost post = new HttpPost(postURL);
					
					List<NameValuePair> postParameters = new Vector<NameValuePair>();
					postParameters.add(new BasicNameValuePair("username", "draletra"));
					postParameters.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));

					postParameters.add(new BasicNameValuePair("fontName", TTFFontFileName));
		
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(postParameters, "UTF-8");
					post.setEntity(entityRequest);
					
					// The path is C.DB_DIR plus "db.data" by plain concatenation, so no separator
					// is inserted; each call overwrites the previous file.
					final String FILE_PATH =  C.DB_DIR;
					final String FILE_NAME = "db.data";
			 
			       
			        HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();
					
			        
					BufferedInputStream bis = new BufferedInputStream(resEntity.getContent());
					FileOutputStream fos = null;
					 
					try {
					    fos = new FileOutputStream(FILE_PATH + FILE_NAME);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					
					byte[] buf = new byte[2048];
					int size;
					// Copies the response body in chunks of up to 1024 bytes until the stream
					// reports end.
					while ((size = bis.read(buf, 0, 1024)) != -1) {  // Read the file
					    fos.write(buf, 0, size);
					}
					fos.flush();
					fos.close();
					bis.close();
				}catch(Exception e) {
					e.printStackTrace();
				}
				// Set outside the try, so the waiting caller is released after success and after
				// any exception alike.
				bThreadStopTTFDownload = true;
			}
		}.start();

		while(!bThreadStopTTFDownload){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Same flow as downloadTTFFromRFServer, but asks CMrequestFontAPI.php, writes to C.DB_DIR plus
	 * "font.data", and waits on its own stop flag.
	 */
	public static void downloadCipheredTTFFromRFServer(final String cipdFontName) {
		bThreadStopCipheredTTFDownload = false;
		new Thread(){
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					String postURL = C.APP_URL_PARTNERSHIP + "/CMrequestFontAPI.php";
					HttpPost post = new HttpPost(postURL);
					
					List<NameValuePair> postParameters = new Vector<NameValuePair>();
					postParameters.add(new BasicNameValuePair("username", "draletra"));
					postParameters.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));
					postParameters.add(new BasicNameValuePair("fontName", cipdFontName));
		
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(postParameters, "UTF-8");
					post.setEntity(entityRequest);
					
					final String FILE_PATH =  C.DB_DIR;
					final String FILE_NAME = "font.data";
			 
			       
			        HttpResponse responsePOST = client.execute(post);
					HttpEntity resEntity = responsePOST.getEntity();
					
			        
					BufferedInputStream bis = new BufferedInputStream(resEntity.getContent());
					FileOutputStream fos = null;
					 
					try {
					    fos = new FileOutputStream(FILE_PATH + FILE_NAME);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					
					byte[] buf = new byte[2048];
					int size;
					while ((size = bis.read(buf, 0, 1024)) != -1) {  // Read the file
					    fos.write(buf, 0, size);
					}
					fos.flush();
					fos.close();
					bis.close();
				}catch(Exception e) {
					e.printStackTrace();
				}
				bThreadStopCipheredTTFDownload = true;
			}
		}.start();

		while(!bThreadStopCipheredTTFDownload){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
	

	// preview 파일 업로드해주기
	public static boolean uploadDodolPreview2RFServer(
			final Context context,
			final String fontName, 
			final String fileName, 
			final String previewFilePath, 
			final int fontLangCode, 
			final int publicity)
	{
		// Starts at false rather than null, so the result stays false unless the worker sees a
		// reply without "fail".
		bResultPreviewUpload = false;
		bThreadStopPreviewUpload = false;
		new Thread(){
			public void run() {
				SharedPreferences sf = context.getSharedPreferences(
					"draletra_dethpencil", 
					context.MODE_PRIVATE); 
				String userId = sf.getString("userId", null);
				String mailAccount = sf.getString("mailAccount", null);
				 
				try {
					// Keeps the part before '@', e.g. "name@host" gives "name"; an account with no
					// '@' makes indexOf return -1 so substring throws, and a missing account
					// throws as well, both ending in the catch with false.
					String emailName = mailAccount.substring(0, mailAccount.indexOf('@'));
					String postURL = C.APP_URL_PARTNERSHIP + "/CMuploadPreview_ciphered_methodDef.php";
					
					MultipartUploader multi = new MultipartUploader("--DeathPencil--", postURL);
		            
		            //텍스트 필드를 서버에 전송한다. 
		            multi.uploadData("userID", userId, "utf-8");
		            multi.uploadData("emailName", emailName, "utf-8");
				multi.uploadData("fontName", fontName, "utf-8");
				multi.uploadData("fileName", fileName, "utf-8");
			 multi.uploadData("fontLangCode", String.valueOf(fontLangCode), "utf-8");
			            multi.uploadData("Public", String.valueOf(publicity), "utf-8");
			            multi.uploadData("cipherMethod", C.DODOL_CIPHER_METHOD, "utf-8");

				// 파일 필드를 서버에 전송한다.
			            multi.uploadFile("preview", "preview", previewFilePath);
			            multi.finish();
					
					// For example, a reply "fail--DeathPencil--..." yields the first piece "fail"
					// and so false; a reply with no boundary in it is checked whole.
					String output = multi.output;

					if(output.split("--DeathPencil--")[0].contains("fail")) { // 서버 응답의 첫 부분으로 성공/실패 여부를 판단한다.
						bResultPreviewUpload = false;
					} else
						bResultPreviewUpload = true;

					bThreadStopPreviewUpload = true;
				}catch(Exception e) {
					bResultPreviewUpload = false;
					bThreadStopPreviewUpload = true;
					e.printStackTrace();
				}
			}
		}.start();

		while(!bThreadStopPreviewUpload){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		return bResultPreviewUpload;
	} // end uploadDodolPreview2RFServer()


/**
 * Asks the APP_URL_POST server, not the partnership one, whether fontNameEng is already used for
 * this user, blocking until the reply or a failure.
 */
public static boolean isOverlappedFontNameEngOnDodolInfo(
		final Context context, 
		final String fontNameEng) {
	new Thread(){
		public void run() {
			super.run();
			
			SharedPreferences sf = context.getSharedPreferences(
				"draletra_dethpencil", 
				context.MODE_PRIVATE); 
			String userId = sf.getString("userId", null);
			
			try
			{
				HttpClient client = new DefaultHttpClient();
				String postURL = C.APP_URL_POST + "/isOverlappedFontNameEngOnDodolInfo.php";
				HttpPost post = new HttpPost(postURL);
				
				
				List<NameValuePair> postParameters = new Vector<NameValuePair>();
				postParameters.add(new BasicNameValuePair("userID", String.valueOf(userId)));
				postParameters.add(new BasicNameValuePair("fontNameEng", String.valueOf(fontNameEng)));
					
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(postParameters, "UTF-8");
				post.setEntity(entityRequest);

				HttpResponse responsePOST = client.execute(post);
				HttpEntity resEntity = responsePOST.getEntity();
				
				String strResult = EntityUtils.toString(resEntity);
				
				Log.w("jang", String.format("userId: %s, fontNameEng: %s, isOverlappedFontNameEng: %s", 
						userId, fontNameEng, strResult));
				
				// The reply must be integer text, spaces and line breaks around it aside. Integer.valueOf
				// throws on anything else, and that lands in the catch, which answers "not overlapped".
				if(Integer.valueOf(strResult.trim()) == ServerUtil_Dodol.NOT_OVERLAPPED) {
					bOverlappedEngName = false;
					bThreadStopCheckingOverlapped = true;
				}
				else {
					// Any other integer, such as a reply " 1\n" trimmed to 1, marks the name as
					// taken.
					bOverlappedEngName = true;
					bThreadStopCheckingOverlapped = true;
				}
				
			}catch(Exception e) {
				// Network failures take this path too, not only replies that fail to parse.
				bOverlappedEngName = false;
				bThreadStopCheckingOverlapped = true;
				e.printStackTrace();
			}
		}
	}.start();

	while(!bThreadStopCheckingOverlapped)
	{
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// This method never clears the flag before starting its thread, so resetting it here is what
	// makes the next call wait for its own reply; without it the next call would return at once
	// with the old result.
	bThreadStopCheckingOverlapped = false;
	
	return bOverlappedEngName;
}


	// 내 글꼴 목록 가져오기
	public static void getMyDodolFontList(
			final Context context, 
			final ArrayList<String> fontNameKoList,
			final ArrayList<String> fontServerNameList, 
			final ArrayList<String> fontDodolFilePreviewURLList,
			final ArrayList<String> fontDodolCipheredMethodList,
			final Handler mHandler) {
		
		// Returns at once; the lists are filled on this worker thread and the Handler is told
		// afterwards, so readers should wait for its message.
		new Thread() {
			public void run() {
				super.run();
				
				try {
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
					XmlPullParser parser = parserCreator.newPullParser();
					
					SharedPreferences sf = context.getSharedPreferences(
						"draletra_dethpencil", 
						context.MODE_PRIVATE); 
		
					String userId = sf.getString("userId", null);
						
		        	List<NameValuePair> postParameters = new Vector<NameValuePair>();
					postParameters.add(new BasicNameValuePair("userID", String.valueOf(userId)));
					
					// 서버 컨트롤러 
					URL url = new URL(C.APP_URL_PARTNERSHIP + "/CMcheckMyDodolFont.php?"+
							URLEncodedUtils.format(postParameters, "UTF-8"));
			        
			        // A null encoding lets the pull parser work out the input encoding itself.
			        parser.setInput(url.openStream(), null);
			         
			        String parserText = "";
			        boolean bStart = false;
		      		int fontTotalCount = 0;

		        	// 파서
			         int parserEvent = parser.getEventType();
			         while (parserEvent != XmlPullParser.END_DOCUMENT) {
			            switch (parserEvent) {
				            case XmlPullParser.START_TAG:
				                 if (parser.getName().equals("item")) {
				                	 // Every item tag is counted, even one lacking some child
				                	 // tags.
				                	 fontTotalCount++;
				                   bStart = true;
				                 } 

				                 // Child tags are taken only between an item's start and end tags;
				                 // nextText moves the parser to the child's end tag, so the next
				                 // event is past it.
				                 if (bStart) 
			                    	 if (parser.getName().equals("name")) {
			                    		parserText = parser.nextText();
			                    		fontServerNameList.add(parserText);
		    	            			// The preview URL is derived from the server name, e.g.
		    	            			// name "u1_x" gives C.DODOL_URL + "/preview/u1_x.png".
		    	            			fontDodolFilePreviewURLList.add(C.DODOL_URL + "/preview/" + parserText + ".png");
			                    	} else if (parser.getName().equals("fontName")){
			                    		// 사용자가 지은 글꼴 명.
			                    		parserText = parser.nextText();
			                    		// The lists are appended to, never cleared, and stay
			                    		// aligned by index only when each item holds one name, one
			                    		// fontName and one cipherMethod.
			                    		fontNameKoList.add(parserText);
			                    	} else if (parser.getName().equals("cipherMethod")){
			                    		parserText = parser.nextText();
			                    		fontDodolCipheredMethodList.add(parserText);
			                    	}
			                    break;
				            case XmlPullParser.TEXT:
				             break;
				            case XmlPullParser.END_TAG:
				                 if (parser.getName().equals("item")) {
					                   bStart = false;
				                 } 
				                 
				             break;	                 
			            }
			            parserEvent = parser.next();
			         }// end while
			         // The message's what carries the item count; 0 is also sent on any failure,
			         // so the Handler sees an empty list and an error alike.
			         mHandler.sendEmptyMessage(fontTotalCount);
				} catch(Exception e) {
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	} // end getMyDodolFontList()

	// 공유 글꼴 목록 가져오기
	public static void getSharedDodolFontList(
			final Context context, 
			final ArrayList<String>[] fontNameKoList, 
			final ArrayList<String>[] fontServerNameList,
			final ArrayList<String>[] fontDodolFilePreviewURLList,
			final ArrayList<String>[] fontEmailNameList, 
			final ArrayList<String>[] fontDodolCipheredMethodList,
			final int start,
			final int langCode,
			final int searchMode,
			final String searchString,
			final int sortType,
			final Handler mHandler)	{
		// Non-blocking like getMyDodolFontList; each list argument is an array indexed by
		// langCode, so langCode must be a valid index with a non-null list there, or the clone
		// throws and 0 is sent.
		new Thread() {
			public void run() {
				super.run();
				
				try {
					ArrayList<String> tmpServerNameList = (ArrayList<String>) fontServerNameList[langCode].clone();
					// 서버로 부터 리스트 다시 불러오기
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
					XmlPullParser parser = parserCreator.newPullParser();
						
		        	List<NameValuePair> postParameters = new Vector<NameValuePair>();
					postParameters.add(new BasicNameValuePair("start", String.valueOf(start)));
					// The first request (start 0) asks for 5 entries, later ones for 4.
					postParameters.add(new BasicNameValuePair("cnt", String.valueOf(start == 0 ? 5 : 4)));
					postParameters.add(new BasicNameValuePair("langCode", String.valueOf(langCode)));
					postParameters.add(new BasicNameValuePair("searchMode", String.valueOf(searchMode)));
					postParameters.add(new BasicNameValuePair("search", searchString));
					postParameters.add(new BasicNameValuePair("sortType", String.valueOf(sortType)));
					
					// 서버 컨트롤러 
					URL url = new URL(C.APP_URL_PARTNERSHIP + "/CMcheckSharedDodolFont.php?"+
							URLEncodedUtils.format(postParameters, "UTF-8"));
			        
			        parser.setInput(url.openStream(), null);
			        
			        String parserText = "";
			        boolean bStart = false;
			        
			        // 파서
			         int parserEvent = parser.getEventType();
			         while (parserEvent != XmlPullParser.END_DOCUMENT) {
			            switch (parserEvent) {
				            case XmlPullParser.START_TAG:
				                 if (parser.getName().equals("item")) {
				                   bStart = true;
				                 } 

				                 if (bStart) 
			                    	 if (parser.getName().equals("name")) {
			                    		parserText = parser.nextText();
			                    		
			                    		// Each call appends to the lists at index langCode, so
			                    		// pages accumulate there across calls.
			                    		fontServerNameList[langCode].add(parserText);
			                    		tmpServerNameList.add(parserText);
			    	            		fontDodolFilePreviewURLList[langCode].add(C.DODOL_URL + "/preview/" + parserText + ".png");
			                    	} else if (parser.getName().equals("fontName")){
			                    		// 사용자가 지은 글꼴 명.
			                    		parserText = parser.nextText();
			                    		fontNameKoList[langCode].add(parserText);
			                    	} else if (parser.getName().equals("emailName")){
			                    		parserText = parser.nextText();
			                    		fontEmailNameList[langCode].add(parserText);
			                    	} else if (parser.getName().equals("cipherMethod")){ 
			                    		parserText = parser.nextText();
			                    		fontDodolCipheredMethodList[langCode].add(parserText);
			                    	} 
			                    break;
				            case XmlPullParser.TEXT:
				             break;
				            case XmlPullParser.END_TAG:
				                 if (parser.getName().equals("item")) {
					                   bStart = false;
				                 } 
				                 
				             break;	                 
			            }
			            parserEvent = parser.next();
			         }// end while
			         
			         // Reports the total size of that language's server-name list, not this page's
			         // count: 5 from the first page plus 4 from the next sends 9.
			         mHandler.sendEmptyMessage(fontServerNameList[langCode].size());
				} catch(Exception e) {
					// 0 is sent on failure, and items appended before the error stay in the lists.
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
		
	} // end getSharedDodolFontList()

}
