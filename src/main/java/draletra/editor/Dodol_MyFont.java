/*
 * Lists the fonts the server returns for this user as a two-column grid of preview images, and
 * hands a confirmed font to another app by broadcast before closing. onCreate builds the handlers
 * first. initFlag then passes the parallel lists to ServerUtil_Dodol.getMyDodolFontList, whose
 * reply reaches mHandlerDodolList with the font count as msg.what. That handler fetches preview
 * PNGs that are not yet on disk on a worker thread, while a second thread waits on
 * bPreviewIsNotReady and then signals mHandlerPreviewReady to build the grid. A tap asks for
 * confirmation and downloads the ciphered font, and mHandlerDodolApplied sends the broadcast using
 * the tapped index into the same lists.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.module.ServerUtil_Dodol;
import draletra.editor.module.ServerUtil_StaticMethod;

public class Dodol_MyFont extends Activity {

	private Context context = this;

	/**
	 * Local preview paths, appended by mHandlerDodolList in the same order as fontServerNameList.
	 */
	private ArrayList<String> fontDodolPreviewFilePathList;

	/**
	 * Decode settings for grid thumbnails only; the confirmation dialog decodes at full size
	 * without them.
	 */
	BitmapFactory.Options options;

	/**
	 * These lists are handed to getMyDodolFontList and later read by one shared index, so they
	 * must stay aligned with fontServerNameList.
	 */
	private ArrayList<String> fontDodolFilePreviewURLList;
	private ArrayList<String> fontDodolCipheredMethodList;
	private ArrayList<String> fontNameKoList;

	private ArrayList<String> fontServerNameList;

	/**
	 * Volatile because the download thread clears it while the polling thread reads it; it stays
	 * true until every missing preview has been tried.
	 */
	volatile boolean bPreviewIsNotReady;

	protected static final int PREVIEW_READY = 0;

	/**
	 * Static and shared by all cells, so each getView call overwrites the last decoded thumbnail.
	 */
	static Bitmap bgImage;

	GridView gridViewFontPreviews;

	public PreviewImageAdapter previewAdapter;

	int deviceWidth, deviceHeight;

	private Handler mHandlerDodolList;
	private Handler mHandlerDodolApplied;
	private Handler mHandlerPreviewReady;

	int[] ArrDrawable  = null;

	private ProgressDialog progDlg;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_dodol_mydodolfont);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		deviceWidth = windowManager.getDefaultDisplay().getWidth();
		deviceHeight = windowManager.getDefaultDisplay().getHeight();

		// Must run before initFlag, which passes mHandlerDodolList to the server call; in the
		// other order that handler would still be null.
		initHandler();
		initFlag();
		// Stays up until mHandlerPreviewReady dismisses it once the grid exists.
		progDlg = ProgressDialog.show(context, null, context.getString(R.string.loadingPreviewFromServer));
	}

	void initFlag() {
		bPreviewIsNotReady = true;

		fontServerNameList = new ArrayList<String>();
		fontDodolFilePreviewURLList = new ArrayList<String>();
		fontDodolPreviewFilePathList = new ArrayList<String>();
		fontDodolCipheredMethodList = new ArrayList<String>();
		fontNameKoList = new ArrayList<String>();

		options = new BitmapFactory.Options();
		// A sample size of 2 halves each side. An 800x600 PNG decodes as 400x300, and at 2 bytes
		// per pixel under ARGB_4444 it takes 240,000 bytes instead of 1,920,000 at full size in
		// ARGB_8888.
		options.inSampleSize = 2;
		options.inDither = false; /*
								 * Disable Dithering mode
								 */
		options.inPurgeable = true; /*
									 * Tell to gc that whether it needs free
									 * memory, the Bitmap can be cleared
									 */
		options.inInputShareable = true; /*
										 * Which kind of reference will be used
										 * to recover the Bitmap data after being
										 * clear, when it will be used in the
										 * future
										 */
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		// Returns before the data is ready; the count arrives later as a message to
		// mHandlerDodolList.
		ServerUtil_Dodol.getMyDodolFontList(context, fontNameKoList,
				fontServerNameList, fontDodolFilePreviewURLList,
				fontDodolCipheredMethodList, mHandlerDodolList);

	}

	private void initHandler() {
		mHandlerDodolList = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				final int dodolFontCount = msg.what;

				// With no fonts, the dialog's button finishes the activity, and the loops below
				// run zero times.
				if (dodolFontCount == 0) {
					// 서버에 등록된 폰트가 없음을 알리고 화면을 닫는다
					new AlertDialog.Builder(context)
							.setMessage(
									getString(R.string.Dodol_myfont_not_found))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											((Activity) context).finish();
										}
									}).show();
				}

				// Filled on the main thread before the worker starts, so the worker reads a fixed
				// array and never tests files itself.
				final boolean listPreviewDodolLocalExisternce[] = new boolean[dodolFontCount];

				for (int i = 0; i < dodolFontCount; i++) {
					// The path is the preview directory plus the server name plus ".png", so the
					// name "abc" gives DODOL_PREVIEW_DIR + "abc.png". The same path is rebuilt
					// when downloading, in the dialog and in getView.
					fontDodolPreviewFilePathList.add(C.DODOL_PREVIEW_DIR
							+ fontServerNameList.get(i) + ".png");
					if (new File(fontDodolPreviewFilePathList.get(i)).exists()) {
						listPreviewDodolLocalExisternce[i] = true;
					} else {
						listPreviewDodolLocalExisternce[i] = false;
					}
				}

				new Thread() {
					public void run() {
						super.run();
						for (int i = 0; i < dodolFontCount; i++) {
							if (!listPreviewDodolLocalExisternce[i]) {
								// 여기서 서버로부터 PNG 받아오기
								String previewPath = C.DODOL_PREVIEW_DIR
										+ fontServerNameList.get(i) + ".png";
								// A name whose canonical path leaves the preview directory, such
								// as one containing "../", is not downloaded, and its cell then
								// finds no file to decode.
								if (isInsidePreviewDir(previewPath)) {
									ServerUtil_StaticMethod
											.downloadFileFromServer(
													fontDodolFilePreviewURLList
															.get(i),
													previewPath);
								}
							}
						}
						// Cleared after the loop whether or not each download worked, so the
						// polling thread always gets released.
						bPreviewIsNotReady = false;
					};
				}.start();

				// A thread of its own polls the flag in 100 ms steps until the download thread
				// clears it, so the main thread is not held.
				new Thread() {
					public void run() {
						while (bPreviewIsNotReady) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Posted as a message so the grid is built on the main thread, after all
						// preview files were tried.
						mHandlerPreviewReady.sendEmptyMessage(PREVIEW_READY);
					}
				}.start();
			};
		};
		mHandlerPreviewReady = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The grid is set up only here, after the downloads, so every cell decodes a file
				// that has already been tried.
				gridViewFontPreviews = (GridView) findViewById(R.id.gridViewFontPreviews);
				gridViewFontPreviews.setNumColumns(2);
				previewAdapter = new PreviewImageAdapter(context);
				gridViewFontPreviews.setAdapter(previewAdapter);

				gridViewFontPreviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							final int posImg, long id) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								context);

						final View dialogView = LayoutInflater.from(context)
								.inflate(R.layout.dlg_font_preview, null);

						// Decoded at full size without options, for the single enlarged preview in
						// the dialog.
						Bitmap previewBitmap = BitmapFactory.decodeFile(
								C.DODOL_PREVIEW_DIR
										+ fontServerNameList.get(posImg)
										+ ".png");

						ImageView iv = (ImageView) dialogView
								.findViewById(R.id.iv_preview_imageview);
						iv.setImageBitmap(previewBitmap);

						builder.setMessage(R.string.Dodol_apply_font_question)
								.setView(dialogView)
								.setPositiveButton(
										R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The ciphered font is downloaded off the main
												// thread. The tapped position then travels as
												// msg.what and selects the font in the parallel lists.
												new Thread() {
													public void run() {
														ServerUtil_Dodol
																.downloadCipheredTTFFromRFServer(fontServerNameList
																		.get(posImg) + ".cipdSM");
														mHandlerDodolApplied
																.sendEmptyMessage(posImg);
													}
												}.start();
											}
										})
								.setNegativeButton(
										context.getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();

					}
				});
				
				progDlg.dismiss();

			};
		};
		mHandlerDodolApplied = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				// msg.what is the grid position sent by the download thread, so it indexes the
				// same entry in every list.
				String[] tmpFileInfo = new String[4];
				tmpFileInfo[0] = fontServerNameList.get(msg.what);
				tmpFileInfo[1] = fontNameKoList.get(msg.what);
				tmpFileInfo[2] = "";
				tmpFileInfo[3] = "";

				// An explicit package and action limit the broadcast to one receiver. The extras
				// carry the ciphered file path, the thumbnail URL, the display name and the
				// encryption method of the chosen font.
				Intent intent = new Intent();
				intent.setPackage("com.campmobile.launcher");
				intent.setAction("com.campmobile.launcher.cooperation.RF_REQUEST_FONT_APPLY");

				intent.putExtra("ciphered_font_file_on_device", C.DB_DIR
						+ "font.data");
				intent.putExtra("thumbnail_url",
						fontDodolFilePreviewURLList.get(msg.what));
				intent.putExtra("font_name", fontNameKoList.get(msg.what));
				intent.putExtra("encrypt_method",
						fontDodolCipheredMethodList.get(msg.what));
				intent.putExtra("rf_request_type", "ApplyFont");

				sendBroadcast(intent);

				// getChildAt only covers views currently attached, so positions past them return
				// null, and the null check skips those.
				int count = gridViewFontPreviews.getCount();
				for (int i = 0; i < count; i++) {
					ImageView iv = (ImageView) gridViewFontPreviews.getChildAt(i);
					if (iv != null && iv.getDrawable() != null) {
						iv.getDrawable().setCallback(null);
					}
				}

				((Activity) context).finish();
			};
		};
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	


	/**
	 * Reports one cell per server font name and decodes each cell's PNG from disk on every bind.
	 */
	public class PreviewImageAdapter extends BaseAdapter {
		int GalItemBg;
		private Context context;

		public PreviewImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return fontServerNameList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgPreview;

			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imgPreview = new ImageView(context);
				// Each cell takes half the screen in each direction, so two columns fill the
				// width. A 1080x1920 display gives 540x960 cells.
				int pW = deviceWidth / 2;
				int pH = deviceHeight / 2;
				imgPreview.setLayoutParams(new AbsListView.LayoutParams(pW, pH));
				imgPreview.setScaleType(ImageView.ScaleType.FIT_XY); // fixed
																		// size.
				imgPreview.setPadding(10, 10, 10, 10);
			} else {
				imgPreview = (ImageView) convertView;
			}

			// A missing or unreadable file decodes to null and leaves the cell blank.
			if (fontDodolPreviewFilePathList != null) {
				if (position < fontServerNameList.size()) {
					bgImage = BitmapFactory.decodeFile(C.DODOL_PREVIEW_DIR
							+ fontServerNameList.get(position) + ".png",
							options);
					imgPreview.setImageBitmap(bgImage);
				}
			}
			return imgPreview;
		}

	}
	
	private void initAD() {
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * stops a sibling such as "/a/prev2/x.png" from matching base "/a/prev". An IOException
	 * returns false, so that download is skipped.
	 */
	private static boolean isInsidePreviewDir(String path) {
		try {
			String base = new File(C.DODOL_PREVIEW_DIR).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
