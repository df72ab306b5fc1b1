/*
 * Static helpers that turn a server result code into either an error dialog or an activity launch,
 * get an English font name before opening the Dodol preview screen, and download files from the
 * server. makePreview4DodolLauncher passes getValidEngName4Dodol a Handler whose callback builds
 * the preview Intent, so the launch happens only once a valid name arrives as msg.obj. Each
 * download method starts a worker thread and then blocks the calling thread, polling a static stop
 * flag every 100 ms before it returns a static success flag. Because those flags are shared
 * statics, calls to the same download method must not overlap.
 */
package draletra.editor.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import draletra.editor.Dodol_MakePreview;
import draletra.editor.R;
import draletra.editor.data.C;
import draletra.editor.dialog.Dialog_checkAgreement4ExistMembers;

public class ServerUtil_StaticMethod {
	
	/**
	 * Dispatches on msg.what: NON_MEMBER and NETWORK_ERROR each show an error dialog whose button
	 * does nothing, and AGREEMENT_NOT_CHECKED opens the agreement dialog. Any other code counts as
	 * success and starts i. Passing a null i makes success a no-op, so callers can use this only
	 * to report errors.
	 */
	public static void startActivityIfNoErrorOccured(final Context context, Message msg, final Intent i) {
		if (msg.what == ServerUtil_Info.NON_MEMBER) {
			F.ErrorDialog(context, context.getString(R.string.join_request), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else if (msg.what == ServerUtil_Info.NETWORK_ERROR) {
			F.ErrorDialog(context, context.getString(R.string.network_msg), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else if (msg.what == ServerUtil_Info.AGREEMENT_NOT_CHECKED) {
			new Dialog_checkAgreement4ExistMembers(context).show();
		} else {
			if (i != null) {
				context.startActivity(i);
			}
		}
	}

	public static void makePreview4DodolLauncher(final Context pContext, final String selectedFontName, final File selectedFontFile) {
		// Computed now so that the callback, which runs later, captures the language pack together
		// with the name and path.
		final int langPack = F.getFontLangPackFromFile(selectedFontFile.getAbsolutePath());
		// The Handler binds to the calling thread's looper, so handleMessage runs on that thread.
		// It fires only when getValidEngName4Dodol sends a name, which never happens if the typed
		// name is rejected.
		getValidEngName4Dodol(pContext, selectedFontName, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String fontNameEng = (String)msg.obj;
				Intent i = new Intent(pContext, Dodol_MakePreview.class);
				i.putExtra("fontNameEng", fontNameEng);
				i.putExtra("fontName", selectedFontName);
				i.putExtra("fontAbsPath", selectedFontFile.getAbsolutePath());
				i.putExtra("fontLangPack", langPack);
				pContext.startActivity(i);
				return true;
			}
		}));
	}

	/**
	 * Sends an English name to mHandler as msg.obj. A non-null fontName whose every char is a
	 * Unicode uppercase letter, lowercase letter or decimal digit is sent at once; otherwise the
	 * user is prompted. For example, "Nanum2" passes, "Nanum Font" fails on the space, and Hangul
	 * syllables fail as other letters. A null name prompts, while an empty name skips the loop and
	 * is sent as is.
	 */
	public static void getValidEngName4Dodol(final Context context, final String fontName, final Handler mHandler) {
		boolean isFontNameEng = false;
		if (fontName != null) {
			isFontNameEng = true;
			int nameLength = fontName.length();
			for (int i = 0; i < nameLength; i++) {
				int charType = Character.getType(fontName.charAt(i));
				if (charType != Character.UPPERCASE_LETTER && charType != Character.LOWERCASE_LETTER && charType != Character.DECIMAL_DIGIT_NUMBER) {
					isFontNameEng = false;
					break;
				}
			}
		}
		if (isFontNameEng == false) {
			final EditText editText = new EditText(context);
			// This only hints the keyboard toward English; the typed text is still checked in
			// onClick.
			editText.setPrivateImeOptions("defaultInputmode=english;");
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.inputEnglishFontName4Dodol)).
				setView(editText).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						String inputName = editText.getText().toString();
						// An empty entry is rejected here, unlike an empty fontName above, which
						// passes because its loop never runs.
						boolean bEnglish = inputName.length() >= 1 ? true : false;
						int inputName_length = inputName.length();
						for (int i = 0; i < inputName_length; i++) {
							int chartype = Character.getType(inputName.charAt(i));
							if (chartype != Character.UPPERCASE_LETTER && chartype != Character.LOWERCASE_LETTER && chartype != Character.DECIMAL_DIGIT_NUMBER) {
								bEnglish = false;
								break;
							}
						}
						// The duplicate check runs first, so a name that is taken shows the
						// overlap toast even if its characters are valid. In either rejection case
						// the dialog closes without sending anything, and the caller's Handler is
						// never called.
						if (ServerUtil_Dodol.isOverlappedFontNameEngOnDodolInfo(context, inputName)) {
							Toast.makeText(context, context.getString(R.string.TTFName_overlapped), Toast.LENGTH_LONG).show();
						} else if (bEnglish) {
							Message msg = Message.obtain(mHandler);
							msg.obj = inputName;
							mHandler.sendMessage(msg);
						} else {
							Toast.makeText(context, context.getString(R.string.invalid_font_name), Toast.LENGTH_LONG).show();
						}
					}
				}).show();
		} else {
			Message msg = Message.obtain(mHandler);
			msg.obj = fontName;
			mHandler.sendMessage(msg);
		}
	}
	
	


	/**
	 * Written by the worker thread and read by the caller. The caller polls the stop flag and
	 * reads the success flag only after the stop flag turns true.
	 */
	static volatile boolean bThreadStopFileDownload = false;
	static volatile boolean bSuccessFileDownload = false;
	/**
	 * Blocks the calling thread in 100 ms sleeps until the worker finishes. Returns true only when
	 * the request completes without an exception and the written file is at least 500 bytes.
	 */
	public static boolean downloadFileFromServer(final String fileSourceURL, final String fileTargetPath) {
		bThreadStopFileDownload = false;
		// Starts as true; only the worker clears it, on a short file or an exception.
		bSuccessFileDownload = true;
		
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					HttpClient mClient = new DefaultHttpClient();
					String postURL = C.APP_URL_POST + "/fileDownloader_140311.php";
					HttpPost post = new HttpPost(postURL);
					// Keeps everything after the slash that comes before draletraData, so a URL
					// ending in /draletraData/a/b.ttf sends draletraData/a/b.ttf. If the marker is
					// absent, lastIndexOf gives -1, the index becomes 0 and the whole URL is sent.
					int tempIndex = fileSourceURL.lastIndexOf("/draletraData/") + 1;
					String fileName = fileSourceURL.substring(tempIndex);
					Vector<NameValuePair> nameValues = new Vector<NameValuePair>();
					nameValues.add(new BasicNameValuePair("fileSourceURL", fileName));
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValues, HTTP.UTF_8);
					post.setEntity(entityRequest);

					HttpResponse response = mClient.execute(post);
					HttpEntity entityResponse = response.getEntity();

					BufferedInputStream bis = new BufferedInputStream(entityResponse.getContent());
					FileOutputStream fos = new FileOutputStream(fileTargetPath);

					byte temp[] = new byte[2048];
					int n;
					// read returns -1 at the end of the stream, which ends the copy; each write is
					// at most 2048 bytes.
					while((n = bis.read(temp)) > 0){
						fos.write(temp, 0, n);
					}
					fos.flush();
					fos.close();
					bis.close();
					File downloadedFile = new File(fileTargetPath);
					// The success flag is cleared together with the deletion, so the caller sees a
					// short response as a failure.
					if (downloadedFile.length() < 500) { //파일의 길이가 500 바이트 미만이면 삭제
						downloadedFile.delete();
						bSuccessFileDownload = false;
					}
				} catch (Exception e) {
					bSuccessFileDownload = false;
					bThreadStopFileDownload = true;
					e.printStackTrace();
				}
				// Set on every path, including after the catch, so the caller's polling loop
				// always ends.
				bThreadStopFileDownload = true;
			}
		};
		downloadThread.start();

		while(bThreadStopFileDownload == false) {
			try{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return bSuccessFileDownload;
	}


	static boolean bThreadStopFileDownload_Cut2Bytes = false;
	static boolean bSuccessFileDownload_Cut2Bytes = false;
	/**
	 * Sends the same request as downloadFileFromServer but writes every byte except the last two
	 * of the response. The return value reflects only whether an exception occurred; a file under
	 * 500 bytes is deleted without changing the result.
	 */
	public static boolean downloadFileFromServer_Cut2Bytes(final String fileSourceURL, final String fileTargetPath) {
		bThreadStopFileDownload_Cut2Bytes = false;
		bSuccessFileDownload_Cut2Bytes = true;

		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					HttpClient mClient = new DefaultHttpClient();
					String postURL = C.APP_URL_POST + "/fileDownloader_140311.php";
					HttpPost post = new HttpPost(postURL);
					int tempIndex = fileSourceURL.lastIndexOf("/draletraData/") + 1;
					String fileName = fileSourceURL.substring(tempIndex);
					Vector<NameValuePair> nameValues = new Vector<NameValuePair>();
					nameValues.add(new BasicNameValuePair("fileSourceURL", fileName));
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValues, HTTP.UTF_8);
					post.setEntity(entityRequest);

					HttpResponse response = mClient.execute(post);
					HttpEntity entityResponse = response.getEntity();

					BufferedInputStream bis = new BufferedInputStream(entityResponse.getContent());
					FileOutputStream fos = new FileOutputStream(fileTargetPath);

					byte nextTemp[] = new byte[2048];
					byte temp[] = new byte[2048];
					int nextN, n;

					//마지막 조각은 한 번 늦게 기록하여 끝의 2바이트를 잘라냄
					n = bis.read(temp);
					if (n > 0) {
						try{
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Each pass writes the previous chunk and moves the newest chunk into
						// temp. A new nextTemp is allocated so that the next read cannot overwrite
						// temp. When the stream ends, temp holds the final chunk, which has not
						// been written yet.
						while((nextN = bis.read(nextTemp)) > 0){
							fos.write(temp, 0, n);
							n = nextN;
							temp = nextTemp;
							nextTemp = new byte[2048];
						}
						// Drops the last 2 bytes of the final chunk: reads of 2048 and then 700
						// bytes write 2048 + 698. If the final read returned 2 bytes or fewer,
						// none of it is written, and the trim never reaches back into the chunk
						// already written.
						if (n > 2) {
							fos.write(temp, 0, n - 2);
						}
					}
					fos.flush();
					fos.close();
					bis.close();
					File downloadedFile = new File(fileTargetPath);
					if (downloadedFile.length() < 500) { //파일의 길이가 500 바이트 미만이면 삭제
						downloadedFile.delete();
					}
				} catch (Exception e) {
					bSuccessFileDownload_Cut2Bytes = false;
					bThreadStopFileDownload_Cut2Bytes = true;
					e.printStackTrace();
				}
				bThreadStopFileDownload_Cut2Bytes = true;
			}
		};
		downloadThread.start();

		while(bThreadStopFileDownload_Cut2Bytes == false) {
			try{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return bSuccessFileDownload_Cut2Bytes;
	}
}
