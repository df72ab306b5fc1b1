/*
 * Network helpers for TTF purchases, remake counts, uploading or mailing a TTF, and partnership
 * usage checks. Every server call runs on a new Thread with a new DefaultHttpClient and sends the
 * userId stored in shared preferences; String.valueOf turns a missing id into the text "null".
 * Some methods block the caller by polling a static stop flag every 100 ms and then return a
 * static result. Others are fire-and-forget, or they send a caller-supplied Handler an empty
 * Message whose what is the number parsed from the response. uploadTTFMarket is driven by dialogs:
 * it loads the item's details off the calling thread, then shows Dialog_TTFManage from a Handler.
 */
package draletra.editor.module;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import draletra.editor.R;
import draletra.editor.data.C;
import draletra.editor.data.TTF;
import draletra.editor.dialog.Dialog_TTFManage;

public class ServerUtil_TTFnPartnership {
	
	static boolean bThreadStopMarket_TTFPurchase = false;
	static int orderID = -1;
	/**
	 * Parses the order ID from the text before "Success" in the response, so "123Success" gives
	 * 123. On an exception the worker stores -2; this includes a response without "Success", where
	 * indexOf gives -1 and substring throws, and a prefix that is not a number. Blocks the caller
	 * until the stop flag is set.
	 */
	public static int newMarket_TTFPurchase(final Context pContext, final int pItemId, boolean commercial) {
		bThreadStopMarket_TTFPurchase = false;
		orderID = -1;
		
		Thread m_tTFPurchase_thread = new Thread(){
			@Override
			public void run() {
				String userID = pContext.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);

				try {
					HttpClient mClient = new DefaultHttpClient();
					String postURL = C.APP_URL_POST + "/NewMarket_TTFPurchase.php";
					HttpPost post = new HttpPost(postURL);

					Vector<NameValuePair> nameValues = new Vector<NameValuePair>();
					nameValues.add(new BasicNameValuePair("userID", String.valueOf(userID)));
					nameValues.add(new BasicNameValuePair("itemID", String.valueOf(pItemId)));
					nameValues.add(new BasicNameValuePair("commercialUse", String.valueOf(commercial ? 1 : 0)));

					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValues, HTTP.UTF_8);
					post.setEntity(entityRequest);

					HttpResponse response = mClient.execute(post);
					HttpEntity entityResponse = response.getEntity();

					String result = EntityUtils.toString(entityResponse);
					bThreadStopMarket_TTFPurchase = true;
					orderID = Integer.valueOf(result.substring(0, result.indexOf("Success")));
					Log.w("ServerLog", result);

				} catch (Exception e) {
					orderID = -2;
					bThreadStopMarket_TTFPurchase = true;
					e.printStackTrace();
				}
			}
		};
		m_tTFPurchase_thread.start();
		
		while(bThreadStopMarket_TTFPurchase == false) {
			try{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return orderID;
	}
	
	/**
	 * Result of remakeCountRequest. It is an Integer so that the worker can store null when the
	 * request fails.
	 */
	static Integer remakeCount=0;
	private static final int NOT_OVERLAPPED = 0;
	private static boolean bOverlappedEngName;
	private static boolean bThreadStopCheckingOverlapped;
	static boolean bThreadStopRCR = false;
	
	/**
	 * Posts userID and the English name to remakeCounting.php and parses the whole response as an
	 * integer, so a body of "3" gives 3. Integer.valueOf does not trim, so surrounding whitespace
	 * or text throws, and the worker then stores null; callers must check for null before
	 * unboxing. Blocks the caller in 100 ms sleeps.
	 */
	public static Integer remakeCountRequest(Context _context, final String fontNameEng) {
		String userID = _context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
		remakeCount = 0;
		bThreadStopRCR = false;

		final String fuserID = userID;
		Thread overlapThread = new Thread() {
			@Override
			public void run() {
				try {
					HttpClient mClient = new DefaultHttpClient();
					String postURL = C.APP_URL_POST + "/remakeCounting.php";
					HttpPost post = new HttpPost(postURL);

					Vector<NameValuePair> nameValues = new Vector<NameValuePair>();
					nameValues.add(new BasicNameValuePair("userID", String.valueOf(fuserID)));
					nameValues.add(new BasicNameValuePair("engName", String.valueOf(fontNameEng)));

					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValues, HTTP.UTF_8);
					post.setEntity(entityRequest);

					HttpResponse response = mClient.execute(post);
					HttpEntity entityResponse = response.getEntity();

					String result = EntityUtils.toString(entityResponse);
					remakeCount = Integer.valueOf(result);
					bThreadStopRCR = true;
					Log.w("RemakeLog", result);
				} catch (Exception e) {
					bThreadStopRCR = true;
					remakeCount = null;
					e.printStackTrace();
				}
			}
		};
		overlapThread.start();

		while(bThreadStopRCR == false) {
			try{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return remakeCount;
	}
	

	/**
	 * Shows a progress dialog and loads the item's details on a worker thread. Then, on the
	 * calling thread's looper, it dismisses the progress dialog and opens Dialog_TTFManage in
	 * pDlgMode. The upload button asks for confirmation and runs item.upload on another thread
	 * behind a wait dialog; the mail button passes item.ttfPath to F.sendEmailWithTTF. Must be
	 * called on a thread that has a Looper, because the Handler is created here.
	 */
	public static void uploadTTFMarket(final Context pContext, final TTF item, final int pDlgMode) {
		final ProgressDialog progDlg = ProgressDialog.show(pContext, null, pContext.getString(R.string.loading));
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				progDlg.dismiss();
				
				Dialog_TTFManage dialog = new Dialog_TTFManage(pContext, pDlgMode, item, new Dialog_TTFManage.OnButtonClickListener() {
					@Override
					public void OnUpload() {
						OnClickListener listener = new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final ProgressDialog prgDlg = ProgressDialog.show(pContext, null, pContext.getString(R.string.wait));
								final Handler handler = new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										prgDlg.dismiss();
										return true;
									}
								});
								Thread upload = new Thread() {
									@Override
									public void run() {
										super.run();
										item.upload(pContext);
										// No result is carried back; the message only dismisses
										// the wait dialog after upload returns.
										handler.sendEmptyMessage(0);
									}
								};
								upload.start();
							}
						};
						
						new AlertDialog.Builder(pContext).setMessage(pContext.getString(R.string.myTTF_upload))
						.setPositiveButton(pContext.getString(R.string.yes), listener).setNegativeButton(pContext.getString(R.string.no), null).show();
					}
					
					@Override
					public void OnMail() {
						F.sendEmailWithTTF(pContext, item.ttfPath);
					}
				});
				dialog.show();
				return true;
			}
		});
		
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				
				// Runs before the message is sent, so the dialog is built only after the details
				// have loaded.
				item.loadDetailView();
				mHandler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	static boolean bThreadStopP2L_usageCount = false;
	/**
	 * Blocks the caller until the worker finishes, then the server's count reaches mHandler as
	 * msg.what. If an exception occurs, including a response that is not a number, no message is
	 * sent and the method just returns.
	 */
	public static void P2L_usabilityCheck(final Context context, final Handler mHandler) {
		bThreadStopP2L_usageCount = false;

		Thread reportThread = new Thread() {
			@Override
			public void run() {
				super.run();

				String userIP = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
				try {
					HttpClient mClient = new DefaultHttpClient();
					// Uses C.APP_URL_PARTNERSHIP instead of APP_URL_POST and sends the URL-encoded
					// userId in a GET query string.
					String getURL = C.APP_URL_PARTNERSHIP + "/P2L_usabilityCheck.php?" + "userId=" + URLEncoder.encode(String.valueOf(userIP), "UTF-8");
					HttpGet get = new HttpGet(getURL);
					HttpResponse response = mClient.execute(get);
					HttpEntity entityResponse = response.getEntity();

					String result = EntityUtils.toString(entityResponse);
					Log.w("ServerLog", String.format("userId: %s, reportP2LCount: %s", userIP, result));
					mHandler.sendEmptyMessage(Integer.valueOf(result));
					bThreadStopP2L_usageCount = true;
				} catch (Exception e) {
					bThreadStopP2L_usageCount = true;
					e.printStackTrace();
				}
			}
		};
		reportThread.start();

		while(bThreadStopP2L_usageCount == false) {
			try{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Fire-and-forget GET to P2L_usageCountAdd.php for the stored userId. The response is only
	 * logged, and exceptions are printed and dropped.
	 */
	public static void P2L_usageCountAdd(final Context context) {
		Thread reportThread = new Thread() {
			@Override
			public void run() {
				super.run();

				String userIP = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
				try {
					HttpClient mClient = new DefaultHttpClient();
					String getURL = C.APP_URL_PARTNERSHIP + "/P2L_usageCountAdd.php?" + "userId=" + URLEncoder.encode(String.valueOf(userIP), "UTF-8");

					HttpGet get = new HttpGet(getURL);
					HttpResponse response = mClient.execute(get);
					HttpEntity entityResponse = response.getEntity();
					String result = EntityUtils.toString(entityResponse);
					Log.w("ServerLog", String.format("userId: %s, reportUsageAdd: %s", userIP, result));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		reportThread.start();
	}
	
	/**
	 * Ignores both arguments and always returns false.
	 */
	public static boolean bOverlappedFontNameEng(Context context, final String fontNameEng) {
		return false;
	}
	
	/**
	 * Does not block. The worker sends the parsed count as msg.what, or -1 on any exception, so
	 * mHandler receives one message on either path. A server value of -1 cannot be told apart from
	 * a failure.
	 */
	public static void checkRealmessageUsageCount(final Context context, final Handler mHandler) {
		Thread reportThread = new Thread() {
			@Override
			public void run() {
				super.run();
				
				String userID = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
				try {
					HttpClient mClient = new DefaultHttpClient();
					String postURL = C.APP_URL_POST + "/realMessageCount_150points.php";
					HttpPost post = new HttpPost(postURL);

					Vector<NameValuePair> nameValues = new Vector<NameValuePair>();
					nameValues.add(new BasicNameValuePair("userId", String.valueOf(userID)));
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValues, HTTP.UTF_8);
					post.setEntity(entityRequest);

					HttpResponse response = mClient.execute(post);
					HttpEntity entityResponse = response.getEntity();
					String result = EntityUtils.toString(entityResponse);
					Log.w("ServerLog", String.format("userId: %s, reportRealmessageCount: %s", userID, result));
					mHandler.sendEmptyMessage(Integer.valueOf(result));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1); // closes the progress dialog
				}
			}
		};
		reportThread.start();
	}
	
	/**
	 * Fire-and-forget POST of userId and itemId to ttfServerDownload.php. The response is only
	 * logged, and the caller is never told whether the request succeeded.
	 */
	public static void ttfServerDownload(final Context context, final int itemId) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String userID = context.getSharedPreferences("draletra_dethpencil", 0).getString("userId", null);
				try {
					HttpClient mClient = new DefaultHttpClient();
					String postURL = C.APP_URL_POST + "/ttfServerDownload.php";
					HttpPost post = new HttpPost(postURL);

					Vector<NameValuePair> nameValues = new Vector<NameValuePair>();
					nameValues.add(new BasicNameValuePair("userId", String.valueOf(userID)));
					nameValues.add(new BasicNameValuePair("itemId", String.valueOf(itemId)));
					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValues, HTTP.UTF_8);
					post.setEntity(entityRequest);

					HttpResponse response = mClient.execute(post);
					HttpEntity entityResponse = response.getEntity();
					String result = EntityUtils.toString(entityResponse);
					Log.w("ServerLog", result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
}
