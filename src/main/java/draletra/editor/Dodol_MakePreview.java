/*
 * An Android screen that builds a font sample image from a font the server converts and lets the
 * user restyle it. It starts with onCreate, which collects the sample text for the language pack
 * and calls upRFBNdownTTF. That method uploads or updates the font on a worker thread, downloads
 * it back as a Typeface, and has a main-thread Handler call drawPreview. drawPreview paints the
 * titles, sample lines and signature onto a scaled background bitmap that the dialogs redraw. The
 * apply button saves that bitmap as a PNG on one thread, and after the user answers, another
 * thread waits for the save, uploads it and broadcasts a font-apply request.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.dialog.Dialog_BgPicker;
import draletra.editor.dialog.Dialog_ColorPicker;
import draletra.editor.dialog.Dialog_Dodol_TTFSizeAdjust;
import draletra.editor.module.ServerUtil_Dodol;

public class Dodol_MakePreview extends Activity {

	/**
	 * Kept as a field so the anonymous listeners and threads can reach the activity as a Context
	 * and cast it back to Activity to finish it.
	 */
	private Context context = this;
	private String fontName, fontNameEng, fontAbsPath;
	private int fontLangPack;

	private Button btn_btn_dodol_preview_apply2dodol,
			btn_dodol_preview_bg_change, btn_dodol_preview_font_color_change,
			btn_dodol_preview_font_size_n_width_change;
	private ImageView imgView_PreviewImage;

	private BitmapFactory.Options options;
	/**
	 * Placeholders only, since drawPreview overwrites both with the intent's font names before
	 * drawing.
	 */
	private String titleEnglish = "폰트 영어이름", titleKorean = "폰트 한글이름";

	private final String[] detailNumNSpChar = {
			"!@#$%^&*()_?/<>",
			", . : ; \"'{}[]~`\\_=-+",
			"1 2 3 4 5 6 7 8 9 0"
	};

	private final String[] detailNumNSpCharLower = {
			"!@#$%^&*()_?/<>",
			", . : ; \"'{}[]~`\\_=-+"
	};

	private final String[] detailJa = {
			"いろはにおえど.ちりぬるを.わがよ",
			"たれそ.つねならん.ういのおくやま.",
			"きょうこえて.あさきゆめみし.えいもせず",
			"",
			"アイウエオカキクケコサシスセソタ",
			"チツテトナニヌネノハヒフヘホマミ",
			"ムメモヤユヨラリルレロワヰヱヲン",
			""
	};


	private final String[] detailEn = {
			"THE QUICK BROWN",
			"FOX JUMPS OVER",
			"A LAZY DOG.",
			"the quick brown fox",
			"jumps over a lazy dog",
			""
	};

	private final String[] detailEnLower = {
			"the quick brown fox",
			"jumps over a lazy dog",
			""
	};

	private final String[] detailKo = {
			"웬 초콜릿, 제가 원했던 건",
			"뻥튀기 쬐끔과 의류예요",
			"얘야, 왜 또 불평?",
			""
	};

	/**
	 * Sample lines drawn top to bottom, one per entry, where an empty string leaves a blank line.
	 */
	private ArrayList<String> detail;

	/**
	 * Layout numbers are written for a 300 by 500 canvas and multiplied by this ratio, so with 5
	 * the bitmap is 1500 by 2500.
	 */
	private int drawingRatio = 5;

	private int drawingWidth = 300 * drawingRatio;
	private int drawingHeight = 500 * drawingRatio;

	/**
	 * Size of the PNG written on apply, smaller than the drawing canvas.
	 */
	private int previewWidth = 480;
	private int previewHeight = 800;

	private static final int DEFAULT_FONT_SIZE = 100;
	private static final int DEFAULT_FONT_STROKE_WIDTH = 20;

	/**
	 * Vertical positions in unscaled units, for example TITLE_POSITION 100 becomes a baseline at y
	 * 500.
	 */
	private static final int LINE_POSITION = 110;
	private static final int TITLEKOREAN_POSITION = 60;
	private static final int TITLE_POSITION = 100;
	private static final int DETAIL_POSITION = 140;

	private static final int SIZE_TITLEKOREAN = 44;
	private static final int SIZE_TITLE = 30;
	private static final int SIZE_DETAIL = 19;


	/**
	 * Resource ids of the fifteen selectable backgrounds, filled by initArrayDrawable.
	 */
	private int[] ArrDrawable;

	private Paint mPaint;
	private Bitmap backgroundBMP;
	private int currentResID;
	private Typeface typeface;
	private int fontColor;

	private Dialog_BgPicker.OnBgChangedListener bgChangedListener;
	private Dialog_ColorPicker.OnColorChangedListener colorChangedListener;

	private ProgressDialog progDlg;
	/**
	 * Empty until the first upload succeeds; later code reads only entry 0 as the font's server
	 * file name.
	 */
	private ArrayList<String> ttfFontFileNameList;

	/**
	 * Message codes sent from the upload thread to the Handler in upRFBNdownTTF.
	 */
	private static final int RFB_TTF_CIPHER_SUCCESS = 1;
	private static final int RFB_TTF_CIPHER_OR_DOWN_FAIL = 0;

	/**
	 * Set by the PNG-saving thread and polled by the upload thread, so volatile makes each write
	 * visible across threads.
	 */
	private volatile boolean bPreviewComplete;
	volatile boolean bPreviewSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_dodol_preview);

		Intent intent = getIntent();

		fontNameEng = intent.getStringExtra("fontNameEng");
		fontName = intent.getStringExtra("fontName");
		fontAbsPath = intent.getStringExtra("fontAbsPath");
		fontLangPack = intent.getIntExtra("fontLangPack", 1);

		detail = new ArrayList<String>();

		// Pack 1 gives 4 Korean, 6 English and 3 symbol lines, 13 in all. Pack 5 gives 4 + 8 + 3 +
		// 2 = 17, so the last baseline sits at 700 + 16 * 100 = 2300. Any other value leaves
		// detail empty.
		switch (fontLangPack) {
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
		// STROKE style makes drawText draw outlined glyphs and drawRect draw only the rectangle's
		// edge.
		mPaint.setStyle(Paint.Style.STROKE);

		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// RGB_565 decodes with two bytes per pixel and no alpha, and inSampleSize 1 keeps full
		// resolution.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// Starts on the fifth background.
		currentResID = ArrDrawable[4];

		backgroundBMP = null;
		fontColor = Color.BLACK;

		typeface = Typeface.create("Helvetica", Typeface.NORMAL);

		imgView_PreviewImage = (ImageView) findViewById(R.id.iv_preview_imageview);


		btn_dodol_preview_bg_change = (Button) findViewById(R.id.btn_dodol_preview_bg_change);
		btn_dodol_preview_font_color_change = (Button) findViewById(R.id.btn_dodol_preview_font_color_change);
		btn_dodol_preview_font_size_n_width_change = (Button) findViewById(R.id.btn_dodol_preview_font_size_n_width_change);
		btn_btn_dodol_preview_apply2dodol = (Button) findViewById(R.id.btn_btn_dodol_preview_apply2dodol);
		
		btn_dodol_preview_bg_change.setOnClickListener(mClickListener);
		btn_dodol_preview_font_color_change.setOnClickListener(mClickListener);
		btn_dodol_preview_font_size_n_width_change.setOnClickListener(mClickListener);
		btn_btn_dodol_preview_apply2dodol.setOnClickListener(mClickListener);

		bgChangedListener = new Dialog_BgPicker.OnBgChangedListener() {
			@Override
			public void bgChanged(int which) {
				// The picked index is added to the first background's id, so this reaches entry
				// which of ArrDrawable only while the fifteen ids run consecutively.
				currentResID = ArrDrawable[0] + which;
				drawPreview();
			}
		};

		colorChangedListener = new Dialog_ColorPicker.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				fontColor = color;
				drawPreview();
			}
		};

		ttfFontFileNameList = new ArrayList<String>();

		// drawPreview first runs only after this round trip succeeds, so backgroundBMP stays null
		// until then.
		upRFBNdownTTF(DEFAULT_FONT_SIZE, DEFAULT_FONT_STROKE_WIDTH);
	}

	/**
	 * Appends in order, so call order in onCreate sets the order of lines on the image.
	 */
	private void putLangDetail2Detail(String[] arrayDetail){
		for(int i=0; i<arrayDetail.length; i++)detail.add(arrayDetail[i]);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_dodol_preview_bg_change:
					new Dialog_BgPicker(context, ArrDrawable, bgChangedListener).show();
					break;
				case R.id.btn_dodol_preview_font_color_change:
					new Dialog_ColorPicker(context, colorChangedListener).show();
					break;
				case R.id.btn_dodol_preview_font_size_n_width_change:
					new Dialog_Dodol_TTFSizeAdjust(context, fontName, new Dialog_Dodol_TTFSizeAdjust.OnButtonClickListener() {

						@Override
						public void btnOk(int fontSize, int strokeWidth) {
							// Each new size and stroke width sends the font to the server again
							// and redraws when the new Typeface arrives.
							upRFBNdownTTF(fontSize, strokeWidth);
						}
					}).show();
					break;
				case R.id.btn_btn_dodol_preview_apply2dodol:
					// Reset before the save thread starts, so the waiting thread cannot see a flag
					// left from an earlier press.
					bPreviewComplete = false;
					final String fileName =ttfFontFileNameList.get(0)+".png";
					final String previewFilePath = C.DODOL_PREVIEW_DIR+fileName;
					final String previewFileURL = C.SERVER + "/draletraData/dodolLauncher_FontApply/preview/"+fileName;

					// Created on the main thread, so handleMessage runs there. msg.what carries
					// the share answer, 1 for yes and 0 for no.
					final Handler mHandler = new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							final int shareState = msg.what;

							// The download, the wait and the upload run on their own thread; the broadcast, the
							// closing and the failure dialog go back to the main thread.
							new Thread() {
								public void run() {
									// download from RF Server ( 실제 TTF들을 받는 것 )
									ServerUtil_Dodol.downloadCipheredTTFFromRFServer(ttfFontFileNameList.get(0)+ ".cipdSM");

									// wait until the preview PNG has been written
									while (!bPreviewComplete) {
										try {
											Thread.sleep(100);
											continue;
										} catch (final InterruptedException e1) {
											e1.printStackTrace();
										}
									}
									// bPreviewComplete is written before bPreviewSuccess, and this
									// read follows the loop that waited on bPreviewComplete.
									if(bPreviewSuccess){
										// Upload to RF Server
										ServerUtil_Dodol.uploadDodolPreview2RFServer(
												context,
												fontName,
												ttfFontFileNameList.get(0), previewFilePath, fontLangPack, shareState);

										// A shareState of 0 is recorded as no sharing and any
										// other value as sharing.
										String[] downloadInfo = {ttfFontFileNameList.get(0), fontName, fontNameEng, (shareState == 0) ? "no Share" : "Share"};
										final Intent intent = new Intent();
										// setPackage limits delivery of the broadcast to receivers
										// in that one package.
										intent.setPackage("com.campmobile.launcher");
										intent.setAction("com.campmobile.launcher.cooperation.RF_REQUEST_FONT_APPLY");
										intent.putExtra("ciphered_font_file_on_device", C.DB_DIR+"font.data");
										intent.putExtra("thumbnail_url", previewFileURL);
										intent.putExtra("font_name", fontName);
										intent.putExtra("encrypt_method", C.DODOL_CIPHER_METHOD);
										intent.putExtra("rf_request_type", "ApplyFont");
										// sendBroadcast and finish run on the main thread, after
										// the upload call has returned.
										runOnUiThread(new Runnable() {
											public void run() {
												sendBroadcast(intent);

												((Activity) context).finish();
											}
										});

									}else{
										runOnUiThread(new Runnable() {
											public void run() {
												// The preview PNG could not be written. OK closes
												// the dialog and leaves the screen.
												new AlertDialog.Builder(context).setMessage(getString(R.string.Dodol_previewFail)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														((Activity)context).finish();
													}
												}).show();
											}
										});
									}
								}
							}.start();

							return true;
						}
					});

					// Scales the 1500 by 2500 drawing to 480 by 800 and writes it as PNG, which is
					// lossless, so the quality 80 has no effect. The scaled copy replaces
					// backgroundBMP.
					new Thread(){
						public void run() {
							try{
								FileOutputStream fos = new FileOutputStream(previewFilePath);
								backgroundBMP = Bitmap.createScaledBitmap(backgroundBMP, previewWidth, previewHeight, true);
								backgroundBMP.compress(Bitmap.CompressFormat.PNG, 80, fos);
								fos.close();
								bPreviewComplete = true;
								bPreviewSuccess = true;
							}catch(Exception e){
								e.printStackTrace();
								bPreviewComplete = true;
								bPreviewSuccess = false;
							}
						}
					}.start();

					// The PNG save has already started, so it is written even when the user
					// answers no. A yes opens the share question, and either answer there sends
					// the Handler message.
					new AlertDialog.Builder(context).setMessage(getString(R.string.Dodol_apply_font_question)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AlertDialog.Builder(context).setMessage(getString(R.string.Dodol_share_font_question)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									mHandler.sendEmptyMessage(1);
									dialog.dismiss();
								}
							}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									mHandler.sendEmptyMessage(0);
									dialog.dismiss();
								}
							}).show();
							// The outer dialog closes once the share dialog is shown.
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

					break;
			}
		}
	};

	/**
	 * Rebuilds the whole image from the chosen background with the current typeface and color, so
	 * every change redraws from scratch rather than drawing over the old image.
	 */
	private void drawPreview() {
		// Frees the previous bitmap's pixels before the field is pointed at a new one.
		if (backgroundBMP != null) backgroundBMP.recycle();

		// Decodes the chosen background and stretches it to the 1500 by 2500 canvas, which must be
		// mutable for the Canvas below.
		backgroundBMP = BitmapFactory.decodeResource(getResources(), currentResID, options);
		backgroundBMP = Bitmap.createScaledBitmap(backgroundBMP, drawingWidth, drawingHeight, true);

		Canvas canvas = new Canvas(backgroundBMP);

		mPaint.setTypeface(typeface);

		titleKorean = fontName;
		titleEnglish = fontNameEng;

		// Draw Line
		mPaint.setColor(Color.DKGRAY);
		// A one-pixel rule from x 125 to 1375 at y 550, drawn in dark gray before the paint
		// switches to the font color.
		canvas.drawRect(25 * drawingRatio, LINE_POSITION * drawingRatio, 275 * drawingRatio, LINE_POSITION * drawingRatio + 1, mPaint);
		// Draw titleKorean
		mPaint.setColor(fontColor);
		// The Korean title is 220 px at baseline 300, and the English title is 150 px at baseline
		// 500.
		mPaint.setTextSize(SIZE_TITLEKOREAN * drawingRatio);
		canvas.drawText(titleKorean, 24 * drawingRatio, TITLEKOREAN_POSITION * drawingRatio, mPaint);
		// Draw titleEnglish
		mPaint.setTextSize(SIZE_TITLE * drawingRatio);
		canvas.drawText(titleEnglish, 24 * drawingRatio, TITLE_POSITION * drawingRatio, mPaint);

		// Draw detail
		mPaint.setTextSize(SIZE_DETAIL * drawingRatio);
		int height = DETAIL_POSITION * drawingRatio;
		// Lines start at y 700 and move down 100 each, so the first three sit at 700, 800 and 900.
		int lineStep = 20 * drawingRatio;
		for (int i = 0; i < detail.size(); i++) {
			canvas.drawText(detail.get(i), 24 * drawingRatio, height, mPaint);
			height += lineStep;
		}

		// The signature uses a 75 px monospace face, not the previewed font.
		mPaint.setTextSize(15 * drawingRatio);
		mPaint.setTypeface(Typeface.MONOSPACE);

		SharedPreferences sharePref = context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
		String mail = sharePref.getString("mailAccount", null);

		// Keeps the text before '@', so a stored name@host gives Made by name, drawn at x 500 and
		// y 2460, just above the bottom edge.
		canvas.drawText("Made by " + mail.substring(0, mail.indexOf('@')), 100 * drawingRatio, 500 * drawingRatio - 40, mPaint);

		BitmapDrawable drawablePreview = new BitmapDrawable(context.getResources(), backgroundBMP);
		// Shown as the view's background, so the ImageView stretches it to the view's bounds.
		imgView_PreviewImage.setBackgroundDrawable(drawablePreview);
	}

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
	 * Shows a progress dialog, then on a worker thread sends the font with the given size and
	 * stroke width and loads the result as the new Typeface. It reports back through a Handler
	 * created on the calling main thread.
	 */
	private void upRFBNdownTTF(final int fontSize, final int fontWidth) {
		progDlg = ProgressDialog.show(context, null, context.getString(R.string.loadingPreviewFromServer));

		final Handler moveToDownloadReponseHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				// On success the new typeface is already stored, so the redraw uses it before the
				// progress dialog closes.
				if(msg.what == RFB_TTF_CIPHER_SUCCESS){
					drawPreview();
					progDlg.dismiss();
				}else if(msg.what == RFB_TTF_CIPHER_OR_DOWN_FAIL){
					// Any failure ends the screen once the user accepts the error message.
					progDlg.dismiss();
					new AlertDialog.Builder(context)
					.setMessage(getResources().getString(R.string.problemOnServerTTFMaker))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							((Activity)context).finish();
						}
					}).show();
				}
				return true;
			}
		});

		new Thread() {
			@Override
			public void run() {
				// Upload to RF Server ( RFB 올리는 것 )
				boolean success;
				// The first call uploads the font file and hands over the list. Later calls update
				// by entry 0, and after a success both paths read entry 0 of this list.
				if(ttfFontFileNameList.isEmpty()){
					success = ServerUtil_Dodol.uploadRFB2RFServer(context, fontName, fontNameEng, fontSize, fontWidth, fontAbsPath, ttfFontFileNameList);
				}else{
					success = ServerUtil_Dodol.updateTTFOnRFServer(context, fontName, fontNameEng, fontSize, fontWidth, ttfFontFileNameList.get(0));
				}
				if (success) {
					// download from RF Server ( 실제 TTF들을 받는 것 )
					ServerUtil_Dodol.downloadTTFFromRFServer(ttfFontFileNameList.get(0) + ".ttfTemp");

					// The typeface comes from db.data in C.DB_DIR after the download. It is read
					// into memory first and then the file is deleted.
					File desFile = new File(C.DB_DIR+"db.data");
					if (desFile.isFile()) {
						typeface = Typeface.createFromFile(desFile);
						desFile.delete();
						moveToDownloadReponseHandler.sendEmptyMessage(RFB_TTF_CIPHER_SUCCESS);
						return;
					}
				}

				// Reached when the server call fails or no db.data file exists, and either case
				// shows the same error.
				moveToDownloadReponseHandler.sendEmptyMessage(RFB_TTF_CIPHER_OR_DOWN_FAIL);
			}
		}.start();
	}
}
