/*
 * Builds a font preview image from a copied TTF file and uploads the font and preview to the
 * market server. onCreate copies the TTF into C.MARKET_DIR under a base path, chooses the sample
 * lines from langPack, then loads the typeface on a worker thread; drawPreview runs only after
 * that succeeds. The background and colour pickers redraw through their listeners, always into
 * backgroundBMP. The upload button shows a progress dialog, writes backgroundBMP as a PNG next to
 * the TTF, then starts a thread that calls the blocking uploadMarketPreviewNTTF2RFServer, whose
 * result reaches a main-thread handler that finishes the activity.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import draletra.editor.data.C;
import draletra.editor.dialog.Dialog_BgPicker;
import draletra.editor.dialog.Dialog_ColorPicker;
import draletra.editor.dialog.Dialog_joinMarketUploaderBankInfo;
import draletra.editor.module.MultipartUploader;
import draletra.editor.module.DraleTraDBPool;
import draletra.editor.module.ServerUtil_Info;

public class ManageTTF_MakePreview extends Activity {
	

	private ImageView imgView_PreviewImage;
	private BitmapFactory.Options options;
	private Paint mPaint;
	private Button btn_market_preview_bg_change;
	private Button btn_market_preview_font_color_change;
	private int fontColor;
	/**
	 * Kept as a field so the anonymous listeners and handlers can use it as a Context and cast it
	 * back to Activity.
	 */
	private Context context = this;
	private ProgressDialog progDlg;
	private String fontName;
	private String fontNameEng;
	private String filePathNName;
	private String marketUploadFrom;
	private Typeface typeface;
	/**
	 * Fifteen background drawable ids filled by initArrayDrawable; the array index order is the
	 * order offered by the background picker.
	 */
	private int[] ArrDrawable;
	private Button btn_market_preview_upload2market;
	private int langPack;
	
	/**
	 * The composed preview; each drawPreview replaces it, and the upload step scales it down
	 * before saving it as PNG.
	 */
	private Bitmap backgroundBMP;
	private Dialog_BgPicker.OnBgChangedListener bgChangedListener;
	private Dialog_ColorPicker.OnColorChangedListener colorChangedListener;
	private int currentResID;
	private DraleTraDBPool rfDBP;
	/**
	 * These starting values are never drawn, because drawPreview overwrites both with fontName and
	 * fontNameEng first.
	 */
	private String titleEnglish = "폰트 영어이름";
	private String titleKorean = "폰트 한글이름";
	/**
	 * Layout values are in units of a 300x500 base and are multiplied by drawingRatio when drawn.
	 */
	private static final int TITLE_POSITION = 100;
	private static final int SIZE_TITLE = 30;
	private static final int TITLEKOREAN_POSITION = 60;
	private static final int SIZE_TITLEKOREAN = 44;
	private static final int LINE_POSITION = 110;
	private static final int DETAIL_POSITION = 140;
	private static final int SIZE_DETAIL = 19;
	/**
	 * Static, so all instances share it; onCreate sets it again each time before building the base
	 * path.
	 */
	private static String RFfileName = "RF";
	
	/**
	 * Sample lines drawn in list order below the rule line; filled once in onCreate from the
	 * langPack arrays.
	 */
	private ArrayList<String> detail;
	private final String[] detailNumNSpChar = new String[] { "!@#$%^&*()_?/<>", ", . : ; \"'{}[]~`\\_=-+",
			"1 2 3 4 5 6 7 8 9 0" };
	private final String[] detailNumNSpCharLower = new String[] { "!@#$%^&*()_?/<>", ", . : ; \"'{}[]~`\\_=-+"};
	private final String[] detailJa = new String[] { 
			"いろはにおえど.ちりぬるを.わがよ",
			"たれそ.つねならん.ういのおくやま.",
			"きょうこえて.あさきゆめみし.えいもせず",
			"",
			"アイウエオカキクケコサシスセソタ",
			"チツテトナニヌネノハヒフヘホマミ",
			"ムメモヤユヨラリルレロワヰヱヲン",
			"" };
	private final String[] detailEn = new String[] {
			"THE QUICK BROWN",
			"FOX JUMPS OVER",
			"A LAZY DOG.",
			"the quick brown fox",
			"jumps over a lazy dog",
			"" };
	private final String[] detailEnLower = new String[] {
			"the quick brown fox",
			"jumps over a lazy dog",
			"" };
	private final String[] detailKo = new String [] {
			"웬 초콜릿, 제가 원했던 건",
			"뻥튀기 쬐끔과 의류예요",
			"얘야, 왜 또 불평?",
			"" };
	
	/**
	 * Draws at five times the base size, 1500x2500 px; the upload PNG is then scaled to 480x800.
	 */
	private int drawingRatio = 5;
	private int drawingWidth = drawingRatio * 300;
	private int drawingHeight = drawingRatio * 500;
	private int previewWidth = 480;
	private int previewHeight = 800;
	
	/**
	 * Message codes used both by the font-loading handler and by the account-check handler.
	 */
	private static final int GET_TTF_SUCCESS = 1;
	private static final int GET_TTF_FAIL = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_new_market_preview);
		

		Intent intent = getIntent();
		
		fontNameEng = intent.getStringExtra("fontNameEng");
		fontName = intent.getStringExtra("fontName");
		String filePath = intent.getStringExtra("ttfPath");
		marketUploadFrom = intent.getStringExtra("marketUploadFrom");

		
		// A missing extra gives 1, which selects the Korean, English and symbol lines.
		langPack = intent.getIntExtra("langPack", 1);

		SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil",
				Activity.MODE_PRIVATE);
		String userID = pref.getString("userId", null);
		
		// Drops the directory and a four-character extension: "/a/XYfont.ttf" gives "XYfont".
		String fileTitle = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4);
		
		// The first two characters are skipped before comparing: with fontName "font", "XYfont"
		// stays as is, while "other" gives "RFother"-style names such as "RFXYfont".
		if(!fileTitle.substring(2).equals(fontName))
			RFfileName = "RF" + fileTitle;
		else
			RFfileName = fileTitle;
		
		
		// Base path without extension; ".ttf" and ".png" are appended to it for the copy, the
		// preview and the upload.
		String fontTitleFileName = userID + "_" + RFfileName + "_" + fontNameEng;
		filePathNName = C.MARKET_DIR + fontTitleFileName ;
		
		File fTTFFrom = new File(filePath);
		File fTTFTo = new File(filePathNName + ".ttf");
		
		// Copies in 1 KB chunks; a failure is only printed, and a missing copy then shows up as
		// GET_TTF_FAIL when the font is loaded.
		try {
			InputStream in = new FileInputStream(fTTFFrom);
			OutputStream out = new FileOutputStream(fTTFTo);
			
			int length;
			byte[] buf = new byte[1024];
			while((length = in.read(buf)) > 0)
				out.write(buf, 0, length);
			
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		detail = new ArrayList<String>();
		
		// Cases 5 and 7 use the same content; any other value leaves detail empty, so only titles,
		// rule and footer are drawn.
		switch (langPack) {
		
		case 1:
		case 3:
			putLangDetail2Detail(detailKo);
			putLangDetail2Detail(detailEn);
			putLangDetail2Detail(detailNumNSpChar);
			break;

		case 2:
			putLangDetail2Detail(detailEn);
			putLangDetail2Detail(detailNumNSpChar);
			break;

		case 4:
		case 6:
			putLangDetail2Detail(detailEn);
			putLangDetail2Detail(detailJa);
			putLangDetail2Detail(detailNumNSpChar);
			break;
		case 5:
			putLangDetail2Detail(detailKo);
			putLangDetail2Detail(detailJa);
			putLangDetail2Detail(detailEnLower);
			putLangDetail2Detail(detailNumNSpCharLower);
			break;
		case 7:
			putLangDetail2Detail(detailKo);
			putLangDetail2Detail(detailJa);
			putLangDetail2Detail(detailEnLower);
			putLangDetail2Detail(detailNumNSpCharLower);
			break;
		}

		initArrayDrawable();

		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		// RGB_565 decoding uses two bytes per pixel and has no alpha channel.
		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// The fifth background is the default until the picker changes it.
		currentResID = ArrDrawable[4];
		backgroundBMP = null;
		fontColor = Color.BLACK;

		// Used only if a picker redraws before the downloaded font finishes loading.
		typeface = Typeface.create("Helvetica", Typeface.NORMAL);

		imgView_PreviewImage = (ImageView) findViewById(R.id.iv_preview_imageview);

		btn_market_preview_bg_change = (Button) findViewById(R.id.btn_market_preview_bg_change);
		btn_market_preview_font_color_change = (Button) findViewById(R.id.btn_market_preview_font_color_change);
		btn_market_preview_upload2market = (Button) findViewById(R.id.btn_market_preview_upload2market);

		btn_market_preview_bg_change.setOnClickListener(mClickListener);
		btn_market_preview_font_color_change.setOnClickListener(mClickListener);
		btn_market_preview_upload2market.setOnClickListener(mClickListener);

		bgChangedListener = new Dialog_BgPicker.OnBgChangedListener() {
			@Override
			public void bgChanged(int bgNum) {
				// bgNum is added to the first drawable id as an offset rather than used as an
				// index into ArrDrawable.
				currentResID = ArrDrawable[0] + bgNum;
				drawPreview();
			}
		};

		colorChangedListener = new Dialog_ColorPicker.OnColorChangedListener() {

			@Override
			public void colorChanged(int newColor) {
				fontColor = newColor;
				drawPreview();

			}
		};

		// Loading is asynchronous; the first drawPreview happens only when the font loads.
		makePreviewWithTTF(filePathNName + ".ttf");

	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_market_preview_bg_change:
			{
				Dialog_BgPicker dlg = new Dialog_BgPicker(context, ArrDrawable, bgChangedListener);
				dlg.show();
				break;
			}
			case R.id.btn_market_preview_font_color_change:
			{
				Dialog_ColorPicker dlg = new Dialog_ColorPicker(context, colorChangedListener);
				dlg.show();
				break;
			}
			case R.id.btn_market_preview_upload2market:
			{
				// Created on the main thread, so it runs there; message 1 shows the success toast
				// and builds the key/value set, anything else shows the failure toast, and either
				// way the activity then finishes.
				final Handler mHandler = new Handler(new Handler.Callback() {
					
					@Override
					public boolean handleMessage(Message msg) {
						// The upload ran on its own thread and reports 1 for success.
						boolean isUploadSuccess = msg.what == 1;
						if (isUploadSuccess) {
							Toast.makeText(
									context,
									context.getString(R.string.NewTTFMarket_upload_success),
									Toast.LENGTH_SHORT).show();
							
							
							// Keeps only the part after "/DraleTra_Ex/", whose length is 13,
							// giving a path relative to that folder.
							String ttfNpreviewPath = filePathNName;
							int slashIdx = ttfNpreviewPath.lastIndexOf("/DraleTra_Ex/") + 13;
							ttfNpreviewPath = ttfNpreviewPath.substring(slashIdx);
							
							String deviceID = Settings.Secure.getString(context.getContentResolver(),
				                      Settings.Secure.ANDROID_ID); 
							String[] key_value;
							
							// Upload source "2" adds the relative .ttf and .png paths to the key
							// set.
							if(marketUploadFrom.equalsIgnoreCase(String.valueOf(2))) {
								String[] tmemPayment_key_value = {
										"fontName", fontName,
										"fontNameEng", fontNameEng,
										"uuid", deviceID,
										"langPack", String.valueOf(langPack),
										"marketUpload", marketUploadFrom,
										"ttfPath", ttfNpreviewPath+".ttf",
										"previewPath" ,ttfNpreviewPath+".png"
								};
								key_value = tmemPayment_key_value;
								
							} else {
								String[] normalUpload_key_value = {
										"fontName", fontName,
										"fontNameEng", fontNameEng,
										"uuid", deviceID,
										"langPack", String.valueOf(langPack),
										"marketUpload", marketUploadFrom
								};
								key_value = normalUpload_key_value;
							}
							
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.NewTTFMarket_upload_fail),
									Toast.LENGTH_SHORT).show();
						}
						
						((Activity)context).finish();
						return true;
					}
				});
				
				((Activity) context).runOnUiThread(new Runnable() {

					
					@Override
					public void run() {
						
						// Cleared so a value left from an earlier upload is not mistaken for new
						// bank details.
						ServerUtil_Info.Info_MarketUserBankDetail = null;
						final ProgressDialog progDlg = ProgressDialog.show(context, null,
								context.getString(R.string.loading));
						// Runs on the main thread; GET_TTF_SUCCESS writes the PNG and starts the
						// upload, while any other code only dismisses the progress dialog.
						final Handler mHandler2 = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								switch (msg.what) {
								case GET_TTF_SUCCESS: {
									// 원하는 위치에 .png파일 생성

									try {
										FileOutputStream fos = new FileOutputStream(
												filePathNName + ".png");

										// Scales the 1500x2500 drawing to 480x800; the file must
										// be closed before the upload thread reads it.
										backgroundBMP = Bitmap
												.createScaledBitmap(
														backgroundBMP,
														previewWidth,
														previewHeight, true);
										backgroundBMP.compress(
												Bitmap.CompressFormat.PNG, 80,
												fos);
										fos.close();
										// The blocking upload runs off the main thread, once the PNG is closed.
										new Thread() {
											public void run() {
												mHandler.sendEmptyMessage(uploadMarketPreviewNTTF2RFServer(context,
														fontName, fontNameEng, filePathNName,
														langPack) ? 1 : 0);
											}
										}.start();
										
										// When set, the bank details are read as four entries in
										// the order of the account columns.
										if (ServerUtil_Info.Info_MarketUserBankDetail != null) {
											String sql = "INSERT INTO `draletra`.`NewMarket_UserAccount` (`idx`, `UserID`, `DeviceID`, `BankName`, " +
													"`BankAccount`, `AccountOwnerName`, `PhoneNumber`)" +
													" VALUES " +
													"(NULL, \"" +
													context.getSharedPreferences("draletra_dethpencil", 0).getString("userId",null) +
													"\", \"" +
													Settings.Secure.getString(context.getContentResolver(),
								                      Settings.Secure.ANDROID_ID) + 
								                    "\", \"" +
								                    
								                    ServerUtil_Info.Info_MarketUserBankDetail[0] +
								                    "\", \"" +
								                    ServerUtil_Info.Info_MarketUserBankDetail[1] +
								                    "\", \"" +
								                    ServerUtil_Info.Info_MarketUserBankDetail[2] +
								                    "\", \"" +
								                    ServerUtil_Info.Info_MarketUserBankDetail[3] +
								                    
								                    "\"); ";
											
											ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String,String>>();
											
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

									break;
								}
								}

								// Dismissed for every message, including the cancel path.
								progDlg.dismiss();
							};
						};
						String sql = "SELECT * FROM `draletra`.`NewMarket_UserAccount` where `UserID`=\""
								+ context.getSharedPreferences("draletra_dethpencil", 0).getString("userId",null) +
								"\" OR `DeviceID`=\"" +
								Settings.Secure.getString(context.getContentResolver(),
							                      Settings.Secure.ANDROID_ID) +
										"\";";
						
						ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String,String>>();
						
						// With an existing account row the preview is written at once; otherwise
						// the bank info dialog is shown and given mHandler2.
						if (resultList.size() > 0) {
							mHandler2.sendEmptyMessage(GET_TTF_SUCCESS);
						} else {
							ServerUtil_Info.Info_MarketUserBankDetail = null;
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Dialog_joinMarketUploaderBankInfo dlg = 
											new Dialog_joinMarketUploaderBankInfo(context,mHandler2);
									// Cancelling sends GET_TTF_FAIL, which only closes the
									// progress dialog and leaves the activity open.
									dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											mHandler2.sendEmptyMessage(GET_TTF_FAIL);
										}
									});
									dlg.show();
								}
							});
						}
					}
				});
				break;
			}
			}
		}
	};

	/**
	 * Appends in order, so the order of the calls in onCreate is the drawing order.
	 */
	private void putLangDetail2Detail(String[] detailLang) {

		for (int i = 0; i < detailLang.length; i++)
			detail.add(detailLang[i]);

	}

	/**
	 * Redraws the whole preview from scratch using the current background, font colour and loaded
	 * typeface.
	 */
	private void drawPreview() {
		// The previous bitmap is recycled before a new one is decoded, so repeated picker changes
		// do not keep old bitmaps.
		if (backgroundBMP != null)
			backgroundBMP.recycle();

		backgroundBMP = BitmapFactory.decodeResource(getResources(),
				currentResID, options);
		backgroundBMP = Bitmap.createScaledBitmap(backgroundBMP, drawingWidth,
				drawingHeight, true);

		Bitmap workingBitmap = backgroundBMP;

		Canvas canvas = new Canvas(workingBitmap);

		mPaint.setTypeface(typeface);

		// The rule sits at y 550, one pixel high, from x 125 to 1375, in dark grey.
		int lineY = LINE_POSITION * drawingRatio;
		titleKorean = fontName;
		titleEnglish = fontNameEng;

		mPaint.setColor(Color.DKGRAY);
		canvas.drawRect(25 * drawingRatio, lineY, 275 * drawingRatio, lineY + 1, mPaint);

		mPaint.setColor(fontColor);
		
		// Korean title at 220 px with baseline y 300; the English title follows at 150 px with
		// baseline y 500.
		mPaint.setTextSize(SIZE_TITLEKOREAN * drawingRatio);
		canvas.drawText(titleKorean, 24 * drawingRatio, TITLEKOREAN_POSITION * drawingRatio, mPaint);
		
		mPaint.setTextSize(SIZE_TITLE * drawingRatio);
		canvas.drawText(titleEnglish, 24 * drawingRatio, TITLE_POSITION * drawingRatio, mPaint);

		mPaint.setTextSize(SIZE_DETAIL * drawingRatio);
		// Lines start at y 700, 100 px apart; the 13 lines of pack 1 end at y 1900.
		int curY = DETAIL_POSITION * drawingRatio;
		int curYInc = 20 * drawingRatio;
		for (int i = 0; i < detail.size(); ++i) {
			canvas.drawText(detail.get(i), 24 * drawingRatio, curY, mPaint);
			curY += curYInc;
		}
		
		// The footer switches to monospace; the next call restores the loaded typeface at the
		// setTypeface above.
		mPaint.setTextSize(15 * drawingRatio);
		mPaint.setTypeface(Typeface.MONOSPACE);
		SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil",
				Activity.MODE_PRIVATE);
		String displayID = pref.getString("mailAccount", null);
		// Requires a stored mailAccount that contains '@'; only the part before it is shown, e.g.
		// "kim" from "kim@x".
		displayID = displayID.substring(0, displayID.indexOf('@'));
		canvas.drawText("Made by " + displayID, 100 * drawingRatio, 500 * drawingRatio - 40, mPaint);

		BitmapDrawable bmpDrawable = new BitmapDrawable(
				context.getResources(), workingBitmap);

		// The drawn bitmap is shown as the view's background rather than its image.
		imgView_PreviewImage.setBackgroundDrawable(bmpDrawable);

	}

	/**
	 * The fixed order here defines the offsets used by bgChanged and the default index 4.
	 */
	private void initArrayDrawable() {
		ArrDrawable = new int[15];
		ArrDrawable[0] = R.drawable.preview_bg_001;
		ArrDrawable[1] = R.drawable.preview_bg_002;
		ArrDrawable[2] = R.drawable.preview_bg_003;
		ArrDrawable[3] = R.drawable.preview_bg_004;
		ArrDrawable[4] = R.drawable.preview_bg_005;
		ArrDrawable[5] = R.drawable.preview_bg_006;
		ArrDrawable[6] = R.drawable.preview_bg_007;
		ArrDrawable[7] = R.drawable.preview_bg_008;
		ArrDrawable[8] = R.drawable.preview_bg_009;
		ArrDrawable[9] = R.drawable.preview_bg_010;
		ArrDrawable[10] = R.drawable.preview_bg_011;
		ArrDrawable[11] = R.drawable.preview_bg_012;
		ArrDrawable[12] = R.drawable.preview_bg_013;
		ArrDrawable[13] = R.drawable.preview_bg_014;
		ArrDrawable[14] = R.drawable.preview_bg_015;
	}

	/**
	 * Loads the typeface from pTTFPath off the main thread and reports back through a handler
	 * built on the calling main thread.
	 */
	private void makePreviewWithTTF(final String pTTFPath) {
		progDlg = ProgressDialog.show(context, null,
				context.getString(R.string.loadingPreviewFromServer));

		// On success draws the preview; on failure shows an alert whose OK button finishes the
		// activity.
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == GET_TTF_SUCCESS) {
					drawPreview();
					progDlg.dismiss();
				} else if (msg.what == GET_TTF_FAIL) {
					progDlg.dismiss();
					new AlertDialog.Builder(context)
							.setMessage(
									getResources().getString(
											R.string.NewTTFMarket_load_ttf_fail))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	((Activity)context).finish();
	                            }
	                        }).show();
				}
				return true;
			}
		});
		Thread th = new Thread() {

			@Override
			public void run() {
				File file = new File(pTTFPath);

				if (file.isFile()) {
					try {
						// An exception falls through to GET_TTF_FAIL, as does a path that is not a
						// regular file.
						typeface = Typeface.createFromFile(file);
						mHandler.sendEmptyMessage(GET_TTF_SUCCESS);
						return;
					} catch (Exception e) {
					}
				}

				mHandler.sendEmptyMessage(GET_TTF_FAIL);
			}
		};
		th.start();
	}

	/**
	 * Static flags shared by every call, so two uploads running at once would overwrite each
	 * other's result.
	 */
	static volatile boolean bResultPreviewUpload = false;
	static volatile boolean bThreadStopPreviewUpload;

	/**
	 * Blocks the caller until the upload thread ends and returns whether the server reply lacked
	 * "fail"; it must not be called on the main thread.
	 */
	public static boolean uploadMarketPreviewNTTF2RFServer(
			final Context pContext, final String pFontName, final String pFontNameEng,
			final String pFilePathNName, final int pLangPack) {
		// Both flags are reset before the thread starts; otherwise the wait loop could exit at
		// once with an old result.
		bResultPreviewUpload = false;
		bThreadStopPreviewUpload = false;
		
		Thread th = new Thread() {
			@Override
			public void run() {
				
				SharedPreferences pref = pContext.getSharedPreferences("draletra_dethpencil",
						Activity.MODE_PRIVATE);
				String userID = pref.getString("userId", null);
				String userEmail = pref.getString("mailAccount", null);
				// Needs a stored mailAccount containing '@', as in drawPreview; an exception here
				// is outside the try and leaves the wait loop running.
				String displayID = userEmail.substring(0, userEmail.indexOf('@'));

				try {

					int lastSlashIdx = 0;
					String url = C.APP_URL_POST + "/NewMarket_uploadPreview.php";
					// The boundary string is also used below to split the server output.
					MultipartUploader multi = new MultipartUploader("--UploadBoundary--",
							url);

					multi.uploadData("userID", userID, "utf-8");
					multi.uploadData("userName", displayID, "utf-8");
					multi.uploadData("fontNameEng", pFontNameEng, "utf-8");
					multi.uploadData("fontName", pFontName, "utf-8");
					lastSlashIdx = pFilePathNName.lastIndexOf("/");					

					// Sends the last path segment, e.g. "uid_RFXYfont_Eng" for a base path ending
					// in that name.
					multi.uploadData("fileName",
							pFilePathNName.substring(lastSlashIdx + 1),
							"utf-8");

					multi.uploadData("langPack", String.valueOf(pLangPack), "utf-8");

					// Both files are read from the base path, so the PNG must already be written.
					multi.uploadFile("ttf", "ttf", pFilePathNName + ".ttf");
					multi.uploadFile("preview", "preview", pFilePathNName + ".png");

					multi.finish();

					// Only the first part is checked: if it contains "fail" the result is false;
					// anything else, even empty, counts as success.
					String[] split = multi.output.split("--UploadBoundary--");

					if (split[0].contains("fail")) {
						bResultPreviewUpload = false;
					} else
						bResultPreviewUpload = true;

					// Set after the result so the polling loop reads the final value.
					bThreadStopPreviewUpload = true;

				} catch (Exception e) {
					bResultPreviewUpload = false;
					bThreadStopPreviewUpload = true;
					e.printStackTrace();
				}

			}
		};
		th.start();

		// block until the upload thread reports its result
		while (bThreadStopPreviewUpload == false) {

			try {
				// Polls every 100 ms; an interrupt is printed and the loop keeps waiting.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		return bResultPreviewUpload;
	};

}
