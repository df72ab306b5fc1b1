/*
 * Lets the user type up to NUMBER_OF_LINES lines, draws the text in a chosen .rfb font on a
 * FontView card, and shares the card as a JPEG with an installed messaging app. onCreate loads the
 * saved font path from preferences, falling back to the default font, and keeps an unscaled copy
 * of the glyphs in glyphArrayBackup. initLayout then wires the text, key, checkbox and card
 * handlers. Each size change clones glyphArrayBackup again and resizes the clone, so scaling
 * always starts from the loaded glyphs. A font picked in RealMessage_FontList comes back through
 * onActivityResult and replaces both glyph arrays. After each send, a server call on a worker
 * thread reports through a Handler which toast to show.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.Dialog_ColorPicker;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.NoticeChecker;
import draletra.editor.module.ServerUtil_TTFnPartnership;

public class RealMessage_Main extends Activity{
	/**
	 * These are the what codes handled in charge150Points4RMUsers; each selects its own toast
	 * string.
	 */
	private static final int CHARGE_NOT_CONFIRM = 0;
	private static final int CHARGE_CONFIRM = 1	;	
	/**
	 * The line limit is kept in two places: the key listener swallows Enter once this count is
	 * reached, and the text watcher reverts any edit that goes past it, such as a paste.
	 */
	private static final int NUMBER_OF_LINES = 10;	
	public static final int PICK_FROM_ALBUM = 0;
	public static final int PICK_FROM_ROTATE = 1;
	public static final int PICK_FROM_CROP = 2;
	/**
	 * Request code for the font picker, which is the only request onActivityResult acts on.
	 */
	public static final int REQ_CODE_SELECT_FONT = 3;
	
	private Context context = this;
	private EditText editMsg;
	private String strMsg;
	private FontView fontView;
	private String fontPath;
	private Double fontSize;
	private Float fontWidth;
	private GlyphArray glyphArray;
	/**
	 * Holds the glyphs at the scale they were loaded. glyphArray is a resized clone of this, so
	 * changing the size does not scale data that was already scaled.
	 */
	private GlyphArray glyphArrayBackup;
	private GlyphInfoArray ga;
	SharedPreferences pref;
	
	private CheckBox ckbNotification;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.w("dev_b", "4. notiRealKatalk onCreate");
		
		setContentView(R.layout.atvy_realkatalk_main);
		
		glyphArray = new GlyphArray ();
		ga = new GlyphInfoArray(context);
		
		// The font path is kept in this preferences file under "realkatalk_fontpath" and written
		// in onActivityResult, so the last chosen font is reloaded on the next start.
		pref = getSharedPreferences("draletra_dethpencil", MODE_PRIVATE);
		fontPath = pref.getString("realkatalk_fontpath", F.getDefaultFontFileName(context));
		
		// A false return from LoadFont becomes an exception. That way a failed load and any
		// exception thrown while loading both fall back to the default font.
		try {
			if (!ga.LoadFont (glyphArray, fontPath)) throw new java.lang.Exception();
		} catch (java.lang.Exception exception) {
			fontPath = F.getDefaultFontFileName(context);
			ga.LoadFont (glyphArray, fontPath);
		}
		
		// The backup is taken before any resize, so it holds the glyphs at the scale they were
		// loaded.
		glyphArrayBackup = glyphArray.clone();
		
		strMsg = "";
		
		// These are placeholders; initLayout replaces both with the FontView's starting values.
		fontSize = 0.0;
		fontWidth = 0.0f;
		
		NoticeChecker noticeChecker = new NoticeChecker(this, C.NOTICE_URL_REAL_MESSAGE, R.drawable.btn_utilize_realmessage);
		noticeChecker.startNoticeChecker();
		
		// initLayout resizes and prints glyphArray, so it must run after the font has been loaded
		// above.
		initLayout();
	}
	@Override
	public void onResume(){
		Log.w("dev_b", "4. notiRealKatalk onResume");
		super.onResume();
		
		editMsg.setFocusable(true);
		editMsg.setFocusableInTouchMode(true);
	}
	
	/**
	 * layout초기화
	 */
	private void initLayout(){
		Log.w("dev_b", "4. notiRealKatalk initLayout");
		editMsg = (EditText)findViewById(R.id.edit_realKatalk_msg);

		editMsg.addTextChangedListener(new TextWatcher() {
			// text keeps the content from just before each edit, so that afterTextChanged can put
			// it back.
			private String text;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				text = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable editableStr) {
				
				// If the edit pushed the text past NUMBER_OF_LINES lines, the previous text is
				// restored, and setText triggers this watcher again. Otherwise strMsg takes the
				// new text and the card is redrawn.
				if(editMsg.getLineCount() > NUMBER_OF_LINES){
					editMsg.setText(text);
					strMsg = text;
				}
				else{
					strMsg = editableStr.toString();
					
					// fontView is assigned further down in initLayout. This code runs only on
					// edits, which happen after that assignment.
					fontView.printText(glyphArray, strMsg);
					fontView.invalidate();
				}
			}
		});

		/*
		 * 최대 줄 수에 도달하면 엔터 입력을 막음.
		 */
		editMsg.setOnKeyListener(new View.OnKeyListener() {
		    @Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        //If the keyevent is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	EditText ediText = (EditText) v;
		        	// With >= the check blocks Enter once the text already has NUMBER_OF_LINES
		        	// lines. Returning true consumes the key; every other key passes through.
		        	if(ediText.getLineCount() >= NUMBER_OF_LINES){
		        		return true;
		        	}
		        }
				return false;
		    }
		});
		
		// The hint shows the font's name, a "/", then the hint string.
		editMsg.setHint(F.getFontNameFromFile(fontPath)+"/"+getString(R.string.RealKatalk_Edit_Hint));
		

		Log.w("dev_b", "4. notiRealKatalk initLayout CKB");
		ckbNotification = (CheckBox)findViewById(R.id.ckb_realMsgNotify);
		
		ckbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.w("dev_b", "4. notiRealKatalk initLayout CKB onCheckedChanged");
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				SharedPreferences.Editor edit = pref.edit();
				
				// Checking the box saves "realkatalk_enable" and posts a notification whose tap
				// reopens this screen. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top
				// instead of stacking a new one.
				if (isChecked) {
					edit.putBoolean("realkatalk_enable", true);
					edit.commit();
					
					String tickerText = getString(R.string.Noti_RealMessage_Title);
					getString(R.string.Noti_RealMessage_Msg);
					
					long when = System.currentTimeMillis();
						
					Notification notification = new Notification(R.drawable.main_icon, tickerText, when);
					
					Log.w("dev_b", "3. notiRealKatalk Intent Definition");
					Intent intent = new Intent(context, RealMessage_Main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					nm.notify(9063, notification);
					
				} else {
					// This uses the same id that notify used, so unchecking removes the
					// notification posted above.
					nm.cancel(9063);
					edit.putBoolean("realkatalk_enable", false);
					edit.commit();
				}
				
			}
			
		});
		Log.w("dev_b", "4. notiRealKatalk initLayout CKB listener End");
		// The listener is attached first. So if the box starts unchecked, this call posts the
		// notification and stores true each time the screen is created.
		ckbNotification.setChecked(true);
		
		fontView = (FontView)findViewById(R.id.fv_realKatalk);
		// A path containing "rf_default_" passes false here. onActivityResult applies the same
		// rule through setCenterline.
		boolean center_check = true;
		if(fontPath.contains("rf_default_"))
			center_check = false;
		fontView.realMsgInit(center_check);
		
		// The view's starting size and stroke width seed the size buttons. The glyphs are resized
		// to that size before the first draw.
		fontSize = fontView.fontSize;
		fontWidth = fontView.fontWidth;
		glyphArray.Resize(fontSize);
		fontView.printText(glyphArray, strMsg);
	}
	
	/**
	 * 버튼 클릭 처리
	 */
	public void mOnClick (View view) {
		int btnId = view.getId();
		
		if(btnId == R.id.btn_realKatalk_fontList){
			Intent intent = new Intent(RealMessage_Main.this, RealMessage_FontList.class);
			startActivityForResult(intent, REQ_CODE_SELECT_FONT);
		}else if(btnId == R.id.btn_realKatalk_send){
			// Writes the card to C.DIR + "RealMsg.jpg" at JPEG quality 80. If that fails, nothing
			// is shared.
			try {
		        FileOutputStream out = new FileOutputStream(C.DIR + "RealMsg.jpg");
		        Bitmap bm = fontView.getCroppedBitmap();
		        
		        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		        out.close();
		    } catch (Exception e) {
		    	return;
		    }
			// 카카오톡, 라인 설치여부 확인
			final PackageManager pm = this.getPackageManager();
			// Each entry pairs a package name with the label shown in the chooser. The index
			// checks below depend on this order.
			final String[][] apps = {{"com.kakao.talk", "KakaoTalk"}, {"jp.naver.line.android", "Naver LINE"}, {"com.whatsapp", "WhatsApp"}};
			final ArrayList<String[]> installedApps = new ArrayList<String[]>();
			
			// getApplicationInfo throws NameNotFoundException for a package that is not installed.
			// So only installed entries reach installedApps, and they keep the order of apps.
			for (int i=0; i<apps.length; i++) {
				try {
					pm.getApplicationInfo(apps[i][0], PackageManager.GET_META_DATA);
					installedApps.add(apps[i]);
				} catch (PackageManager.NameNotFoundException exception){
	
				}
			}
			
			// With exactly one app installed, the image goes straight to it. With none or several,
			// a list dialog is shown instead, and it is empty when none are installed.
			if (installedApps.size() == 1) {
				if (installedApps.get(0)[0].compareTo(apps[0][0]) == 0)
					// 카카오톡 설치되어있음
					;
				else if (installedApps.get(0)[0].compareTo(apps[1][0]) == 0)
					// 라인 설치되여있음
					;
				
				String[] textForDeepLink = new String[] {strMsg,"","",""}; 
				File sendFile = new File (C.DIR + "RealMsg.jpg");
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// Uri.fromFile gives a file Uri for the JPEG written above, and setPackage limits
				// ACTION_SEND to the one chosen app.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
				intent.setType("image/jpeg");
				intent.setPackage(installedApps.get(0)[0]);
				startActivity(intent);
				
				// The charge is requested as soon as the send screen is launched, whether or not
				// the user completes the share.
				charge150Points4RMUsers();
			} else { // 설치된 앱이 1개가 아닌 경우
				String items[] = new String[installedApps.size()];
				for (int i=0; i<items.length; i++) {
					items[i] = installedApps.get(i)[1];
				}
				AlertDialog.Builder selectkakaoBuilder = new AlertDialog.Builder (context)
				.setItems(items, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// targetApp ends up as 0, 1, 2 or 4, but the switch has only a default
						// branch. So every choice sends to the tapped app in the same way.
						int targetApp;
						// 카카오톡
						if (installedApps.get(which)[0].compareTo(apps[0][0]) == 0)
							targetApp = 0;
						else if (installedApps.get(which)[0].compareTo(apps[1][0]) == 0)
							targetApp = 1;
						else if (installedApps.get(which)[0].compareTo(apps[2][0]) == 0)
							targetApp = 2;
						else targetApp = 4;
						
						switch (targetApp) {
							default: {
								String[] textForDeepLink = new String[] {strMsg,"","",""}; 
								File sendFile = new File (C.DIR + "RealMsg.jpg");
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
								intent.setType("image/jpeg");
								intent.setPackage(installedApps.get(which)[0]);
									
								startActivity(intent);
								
								charge150Points4RMUsers();
								break;
							}
						}
					}
					
				});
				selectkakaoBuilder.show();
			}
		}else if(btnId == R.id.btn_realKatalk_font_size_up){
			fontSizeInc();
		}else if(btnId == R.id.btn_realKatalk_font_size_down){
			fontSizeDec();
		}else if(btnId == R.id.btn_realKatalk_font_color){
			Dialog_ColorPicker colorPicker = new Dialog_ColorPicker(context, new Dialog_ColorPicker.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					fontView.setFontColor(color);
					fontView.drawCard(); 
					fontView.invalidate();
				}
			});
			colorPicker.show();
		}else if(btnId == R.id.btn_realKatalk_bg_color){
			Dialog_ColorPicker colorPicker = new Dialog_ColorPicker(context, new Dialog_ColorPicker.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
					fontView.setBgColor(color);
					fontView.drawCard();
					fontView.invalidate();
				}
			});
			colorPicker.show();
		}
	}
	
	private void charge150Points4RMUsers() {
		final ProgressDialog progressDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
		// The Handler is created on the main thread, so the reply is handled there. The dialog is
		// dismissed for any what value, and only the two CHARGE codes show a toast.
		final Handler mHandler = new Handler(new Handler.Callback() {	
			@Override
			public boolean handleMessage(Message msg) {
				progressDlg.dismiss();
				switch (msg.what) {
					case CHARGE_CONFIRM: {
						Toast.makeText(context, context.getString(R.string.RealMessage_Charge150points), Toast.LENGTH_SHORT).show();
						break;
					}
					case CHARGE_NOT_CONFIRM: {
						Toast.makeText(context, context.getString(R.string.RealMessage_Charged), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				return true;
			}
		});
		new Thread() { 
			@Override
			public void run() {
				super.run();
				// This runs off the main thread, and the progress dialog stays up until mHandler
				// receives a message.
				ServerUtil_TTFnPartnership.checkRealmessageUsageCount(context, mHandler);
			}
		}.start();
	}
	
	/**
	 * font 사이즈 키우기
	 */
	private void fontSizeInc(){
		// inc is 1/0.95, the reciprocal of the step in fontSizeDec, so one step up then one step
		// down returns fontSize to its start, apart from rounding. Example: 19.0 becomes 20.0, and
		// 20.0 times 0.95 gives 19.0.
		double inc = 1.0526315789473684;
		
		fontSize = fontSize * inc;
		
		// Starting from the backup means Resize scales the loaded glyphs to the new absolute
		// fontSize, rather than scaling an already scaled copy again.
		glyphArray = glyphArrayBackup.clone();
		fontView.setHeightSize(inc);
		glyphArray.Resize(fontSize);
		
		// The stroke width grows by 0.1 per step. fontSizeDec lowers it and holds it at 1.0 or
		// more.
		fontWidth += 0.1f;
		fontView.setFontStrokeWidth(fontWidth);
		
		fontView.printText(glyphArray, strMsg);
		fontView.invalidate();
	}
	
	/**
	 * font 사이즈 줄이기
	 */
	private void fontSizeDec(){
		double dec = 0.95;
		
		fontSize = fontSize * dec;
		
		glyphArray = glyphArrayBackup.clone();
		fontView.setHeightSize(dec);
		glyphArray.Resize(fontSize);
		
		// Example: a width of 1.05 becomes max(0.95, 1.0), which is 1.0. A width already below 1.0
		// is raised to 1.0.
		fontWidth = Math.max(fontWidth-0.1f, 1.0f);
		fontView.setFontStrokeWidth(fontWidth);
		
		fontView.printText(glyphArray, strMsg);
		fontView.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQ_CODE_SELECT_FONT) {
			// data is null when the picker closes without a choice, for example on Back, so the
			// current font stays in place.
			if(data != null) {
				fontPath = data.getStringExtra("fontFilePath");
				
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("realkatalk_fontpath", fontPath);
				edit.commit();
				
				// The new font is loaded into the current glyphArray. A fresh backup is taken,
				// then the glyphs are resized to the current fontSize, so the size the user chose
				// carries over to the new font.
				ga.LoadFont(glyphArray, fontPath);
				glyphArrayBackup = glyphArray.clone();
				glyphArray.Resize(fontSize);
				
				//폰트가 default인지 확인하고 적용
				if(fontPath.contains("rf_default_"))
					fontView.setCenterline(false);
				else
					fontView.setCenterline(true);
				
				editMsg.setHint(F.getFontNameFromFile(fontPath));
				
				fontView.printText(glyphArray, strMsg);
				fontView.invalidate();
			}
		}
	}
}
