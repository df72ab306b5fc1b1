/*
 * Downloads a notice text from a URL and shows it in a dialog, unless the user hid it for the
 * current day. startNoticeChecker runs checkNotice on a new thread. That thread stores today as
 * yyyymmdd and downloads the text if today is later than the stored no-show date. It then posts
 * showMsg to the Handler made in the constructor. The dialog's neutral button copies the stored
 * current date into the no-show key, which stops downloads until the next day.
 */
package draletra.editor.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.util.ByteArrayBuffer;

import draletra.editor.R;

public class NoticeChecker {

	/**
	 * Kept between runs, so once set, later checks post the dialog again even when nothing is
	 * downloaded.
	 */
	public String noticeMsg;

	private String noticeUrl;

	private final String TAG_SUFFIX = "DraleTra";
	private String TAG = "NoticeChecker" + TAG_SUFFIX;
	private Activity activity;

	
	/**
	 * Created on the constructing thread, so showMsg runs there. That thread needs a Looper and
	 * must be able to show dialogs.
	 */
	private Handler mHandler;

	SharedPreferences pref;
	
	private boolean enabled = true;



	public NoticeChecker(Activity activity, String url, int iconId) {
		this.activity = activity;

		this.noticeUrl = url;
		TAG = "NoticeChecker" + TAG_SUFFIX;
		Log.v(TAG, "notice : " + url);

		mHandler = new Handler();

		pref = activity.getSharedPreferences(
				"draletra_dethpencil", Context.MODE_PRIVATE);
	}
	
	
	public void startNoticeChecker() {

		if (!enabled) return;

		checkNotice = new Thread() {
			public void run() {
				checkNotice();
			}
		};
		checkNotice.start();
	}

	public void stopNoticeChecker() {
		if (!enabled) return;

		if (checkNotice != null && checkNotice.isAlive() && !checkNotice.isInterrupted()) {
			try {checkNotice.interrupt();}
			catch (Exception e) {
				Log.v(TAG, "checkNotice.interrupt() exception");
			}	
		}

	}

	private Runnable showMsg = new Runnable() {
		public void run() {
				new AlertDialog.Builder(activity)

							.setIcon(R.drawable.main_icon)

							.setTitle(activity.getString(R.string.app_name))
							.setMessage(noticeMsg).setCancelable(true)

							.setPositiveButton(
									activity.getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,

												int whichButton) {
										}
									})
							.setNeutralButton(R.string.notice_checkbox_string,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											SharedPreferences.Editor ed = pref.edit();
											// Uses the date stored by the last checkNotice run as
											// today. The keys are prefixed with the URL, so each
											// notice source has its own entries.
											String todayDate = pref.getString(noticeUrl + "CurrentDate", "20130812");

											ed.putString(noticeUrl + "noShowDate", todayDate);
											ed.commit();
										}})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									Log.d("TestLog", "Back button or outside of dialog is pressed");
								}

							}).show();
		}
	};


	private void checkNotice() {
	   Log.d(TAG, "Checking updates..." + noticeUrl);
	   
	   try {
		   URL updateURL = new URL(noticeUrl);
		   
		   if (updateURL != null) {		    	
			   String todayDate = new String();
			   Calendar cal = new GregorianCalendar();  
			   int year = cal.get(Calendar.YEAR);  
			   int month = cal.get(Calendar.MONTH) + 1;  
			   int day = cal.get(Calendar.DAY_OF_MONTH);  
	 
			   // yyyymmdd
			   todayDate += year;
			   // Adds a leading zero to one-digit values: month 3 becomes "03" while day 15 stays
			   // "15", giving a fixed eight-character string.
			   int monthSize = (int) Math.floor((double) month / 10);
			   if (monthSize < 1)
				   todayDate += "0";
			   todayDate += month;
			   
			   int daySize = (int) Math.floor((double) day / 10);
			   
			   if (daySize < 1)
				   todayDate += "0";
			   
			   todayDate += day;

				SharedPreferences.Editor ed = pref.edit();
				ed.putString(noticeUrl + "CurrentDate", todayDate);
				ed.commit();
				
				String noShowDate = pref.getString(noticeUrl + "noShowDate", "20130811");
				// Both strings are fixed-width yyyymmdd, so string order equals date order. A
				// notice hidden today has noShowDate equal to today and is not downloaded again.
				if (todayDate.compareTo(noShowDate) > 0) {
				
					InputStream input = updateURL.openConnection().getInputStream();
					BufferedInputStream bis = new BufferedInputStream(input);
				   
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
				   
					// Reads one byte at a time into a growable buffer, then decodes the whole body
					// as EUC-KR.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}	
				

					/* Convert the Bytes read to a String. */
					noticeMsg = new String(baf.toByteArray(), "EUC-KR");
					
					bis.close();
					Log.d(TAG, "Current Notice is: " + noticeMsg);
					input.close();
				}
				
				// Posting to mHandler moves the dialog off the worker thread.
				if(noticeMsg != null)
					mHandler.post(showMsg);
				else
					Log.d(TAG, "There is no new Notice");
		   }
	  } catch (Exception e) {
		  Log.d(TAG, "checkNotice error");
		  e.printStackTrace();
	  }
	}
   	/**
   	 * Worker from the last start; stopNoticeChecker interrupts it while it is alive.
   	 */
   	private Thread checkNotice;


}
