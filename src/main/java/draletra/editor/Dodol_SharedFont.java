/*
 * Shows a paged two-column grid of shared font previews fetched from a server for one of three
 * languages, and hands a chosen font to a launcher app by broadcast. loadServerList runs the fetch
 * on a worker thread. mHandlerDodolList then receives the font count, downloads any preview images
 * not already on disk and polls until they are done. mHandlerPreviewReady then builds the adapter
 * and closes the loading dialog. Tapping a cell downloads the ciphered font, and
 * mHandlerDodolApplied broadcasts the apply request and finishes the activity. All list state is
 * held in per-language arrays of parallel lists shared by the handlers, the worker threads and the
 * adapter.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.module.F;
import draletra.editor.module.ServerUtil_Dodol;
import draletra.editor.module.ServerUtil_StaticMethod;

public class Dodol_SharedFont extends Activity {
	
	/**
	 * Number of grid cells per page; the adapter's getCount and every absolute index (position +
	 * (page - 1) * VIEW_NUM) depend on it.
	 */
	public static final int VIEW_NUM = 4;
	private Context context = this;
	
	/**
	 * Each of these six fields is an array indexed directly by language code (1, 2 or 4), and
	 * initFlag allocates it with five slots. Within one language the lists run in parallel, so the
	 * same index refers to the same font in each.
	 */
	private ArrayList<String> fontNameList[];	
	private ArrayList<String> fontServerNameList[];
	private ArrayList<String> fontDodolFilePreviewURLList[];	
	private ArrayList<String> fontDodolPreviewFilePathList[];
	private ArrayList<String> fontDodolCipheredMethodList[];
	private ArrayList<String> fontEmailNameList[];
	
	/**
	 * Volatile because the preview download thread clears it while a separate polling thread reads
	 * it in a loop.
	 */
	volatile boolean bPreviewIsNotReady;
	
	int[] ArrDrawable;
	GridView gridView_SharedDodolFontPreview;
	/**
	 * Indexed by language code like the lists, so it needs five slots to hold code 4.
	 */
	public PreviewImgAdp[] prevewImgAdpter;//당돌폰트 탭 페이지 어댑터
	private ProgressDialog progressDlg;//서버에서 프리뷰를 받아올때 표시할 프로그래스다이얼로그
	private Handler mHandlerDodolList;//폰트 가져오기, 적용 관련 핸들러
	private Handler mHandlerDodolApplied;
	private Handler mHandlerPreviewReady;//이미지 준비중 핸들러
	
	private Button btnSearchMode;
	private EditText etSearch;
	private String searchString;
	private Button btnSort;
	private Button btnDodolSharedPrev;
	private Button btnDodolSharedNext;
	/**
	 * One-based page currently shown; loadedPageNumber is the highest page whose rows have been
	 * fetched, so paging back and forth within that range needs no new server call.
	 */
	private int currentPageNumber;
	private int loadedPageNumber;
	
	private int searchMode;
	private int sortMode;
	private int langCode;
	/**
	 * Set by the fetch thread once getSharedDodolFontList returns; volatile for the same
	 * cross-thread reason as bPreviewIsNotReady.
	 */
	private volatile boolean bLoadServerListFinished;
	
	private final static int SEARCH_MODE_FONT_NAME = 0;
	private final static int SEARCH_MODE_EMAIL_NAME = 1;
	
	private final static int SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC = 0;
	private final static int SORT_ORDER_TIME_DESC = 1;
	private final static int SORT_ORDER_TIME = 2;
	private final static int SORT_ORDER_DOWNCOUNT_DESC = 3;
	
	private final static int ARRAYLIST_COUNTRY_CODE_KO = 1;
	private final static int ARRAYLIST_COUNTRY_CODE_JA = 4;
	private final static int ARRAYLIST_COUNTRY_CODE_US = 2;
	
	/**
	 * Shared scratch bitmap that getView clears and refills for every cell it draws.
	 */
	static Bitmap bgImage;
	
	protected static final int PREVIEW_READY = 0;
	/**
	 * LOAD_SERVER_LIST is a negative code, so it cannot clash with the font counts that
	 * mHandlerDodolList receives as message what values.
	 */
	protected static final int LOAD_SERVER_LIST = -1;

	int deviceWidth;
	int deviceHeight;
	BitmapFactory.Options options;
	
	//사용하는 Dodol언어 코드 리스트
	private int[] langCodeList = {ARRAYLIST_COUNTRY_CODE_KO, ARRAYLIST_COUNTRY_CODE_JA, ARRAYLIST_COUNTRY_CODE_US};
		
 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.atvy_dodol_shared_dodolfont);
		gridView_SharedDodolFontPreview = (GridView) findViewById(R.id.gridViewFontPreviews);
		gridView_SharedDodolFontPreview.setNumColumns(2);
		gridView_SharedDodolFontPreview.setColumnWidth(deviceWidth/2);
		
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size read here sizes each adapter cell to half the width and half the height.
		deviceWidth = windowManager.getDefaultDisplay().getWidth();
		deviceHeight = windowManager.getDefaultDisplay().getHeight();
		
		searchMode = SEARCH_MODE_FONT_NAME;
		sortMode = SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC;
		
		langCode = F.getLangCode(context);	
		
		//탭별 어댑터
		prevewImgAdpter = new PreviewImgAdp[5];
		
		// Handlers must exist before initFlag, because initFlag starts the fetch that is handed
		// mHandlerDodolList. The layout must be bound first too, because the preview handler
		// changes btnDodolSharedNext.
		initHandler();
		initLayout();
		initFlag();
		initAD();
	}


	private void initHandler() {
		mHandlerDodolList = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The what value is read as the number of fonts now held for the current language,
				// across all fetched pages, not just the newest page.
				final int dodolFontCount = msg.what;
				bPreviewIsNotReady = true;
				if(dodolFontCount == 0) {
					new AlertDialog.Builder(context)
						.setMessage(getString(R.string.Dodol_shared_font_not_found))
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								((Activity)context).finish();
							}
						}).show();
				}
				
	
				// Snapshot taken on the main thread of which previews already exist on disk, so
				// the worker downloads only the missing ones.
				boolean[] listPreviewDodolLocalExisternce = new boolean[dodolFontCount]; 
				
				//프리뷰 이미지 존재 개수에 프리뷰 경로 추가
				for(int i = 0; i < dodolFontCount; i++) {
					// The path list only grows by appending, so paths from earlier pages stay and
					// only new rows get a path built from their server name.
					if(i >= fontDodolPreviewFilePathList[langCode].size())
						fontDodolPreviewFilePathList[langCode].add(C.DODOL_PREVIEW_DIR + fontServerNameList[langCode].get(i) + ".png");
					if(new File(fontDodolPreviewFilePathList[langCode].get(i)).exists()) {
						listPreviewDodolLocalExisternce[i] = true;
					} else {
						listPreviewDodolLocalExisternce[i] = false;
					}
				}

				//로컬에 없는 프리뷰만 다운로드
				new Thread() {
					public void run() {
						super.run();
						for(int i = 0; i < dodolFontCount; i++) {
							if(!listPreviewDodolLocalExisternce[i]) {
								ServerUtil_StaticMethod.downloadFileFromServer(fontDodolFilePreviewURLList[langCode].get(i), C.DODOL_PREVIEW_DIR + fontServerNameList[langCode].get(i) + ".png");
							}
						}
						// Set only after the loop over every font finishes; this releases the
						// polling thread below.
						bPreviewIsNotReady = false;
					}
				}.start();
				
				// A thread of its own polls every 100 ms, so PREVIEW_READY is sent only after the
				// download thread has finished, on every page, and the main thread is not held.
				new Thread() {
					public void run() {
						while(bPreviewIsNotReady) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mHandlerPreviewReady.sendEmptyMessage(PREVIEW_READY);
					}
				}.start();
				return true;
			}
		});
		
		mHandlerPreviewReady = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				//프리뷰 이미지가 준비되면 그리드뷰에 보이고 로딩 팝업을 닫는다
				prevewImgAdpter[langCode] = new PreviewImgAdp(context);
				gridView_SharedDodolFontPreview.setAdapter(prevewImgAdpter[langCode]);
				gridView_SharedDodolFontPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Maps the cell to its absolute font index, e.g. page 3, cell 2 gives 2 +
						// 2 * 4 = 10.
						final int posImg = position + (currentPageNumber - 1) * VIEW_NUM;
						
						//로딩된 폰트가 없으면
						if(fontServerNameList[langCode].size() <= posImg) {
							Toast.makeText(context, context.getString(R.string.NewTTFMarket_not_loaded_font) , Toast.LENGTH_SHORT).show();
							return;
						}
						

						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						LayoutInflater inflater = LayoutInflater.from(context);
						View vDlgPreview = inflater.inflate(R.layout.dlg_font_preview, null);
						// The dialog preview is decoded without the sampling options, so it is at
						// full resolution, unlike the grid cells.
						Bitmap tmpBmp = BitmapFactory.decodeFile(C.DODOL_PREVIEW_DIR + fontServerNameList[langCode].get(posImg) + ".png");
						ImageView iv_preview_imageview = (ImageView) vDlgPreview.findViewById(R.id.iv_preview_imageview);
						iv_preview_imageview.setImageBitmap(tmpBmp);

						dialog.setMessage(R.string.Dodol_apply_font_question)
								.setView(vDlgPreview)
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// The font is downloaded off the main thread. The
												// absolute index then travels as msg.what and is used
												// directly as a list index by mHandlerDodolApplied.
												new Thread() {
													public void run() {
														//폰트 다운로드
														ServerUtil_Dodol.downloadCipheredTTFFromRFServer(fontServerNameList[langCode].get(posImg) + ".cipdSM");
														// Sent only after the download call returns, so the
														// apply handler runs once the font file has been
														// fetched.
														mHandlerDodolApplied.sendEmptyMessage(posImg);
													}
												}.start();
												dialog.dismiss();
											}
										})
								.setNegativeButton(
										context.getString(R.string.no),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});
				
				// Next is hidden when this page reaches the end of the held rows, e.g. page 2 with
				// 8 fonts gives 8 >= 8, so it is hidden.
				if(currentPageNumber * VIEW_NUM >= fontServerNameList[langCode].size()) {
					btnDodolSharedNext.setVisibility(View.INVISIBLE);
				} else {
					btnDodolSharedNext.setVisibility(View.VISIBLE);
				}
				
				// progressDlg always refers to the dialog opened by the latest loadServerList
				// call, so only that one is closed here.
				progressDlg.dismiss();
				return true;
			};
		});
		
		mHandlerDodolApplied = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String [] apkNfontInfo = new String[4];
				apkNfontInfo[0] = fontServerNameList[langCode].get(msg.what);
				apkNfontInfo[1] = fontNameList[langCode].get(msg.what);
				apkNfontInfo[2] = "";
				apkNfontInfo[3] = "";
				
				// The broadcast is limited to one package and carries the on-device ciphered file
				// path, the preview URL, the font name and the cipher method, all taken from the
				// same list index.
				Intent i = new Intent();
				i.setPackage("com.campmobile.launcher");
				i.setAction("com.campmobile.launcher.cooperation.RF_REQUEST_FONT_APPLY");
				i.putExtra("ciphered_font_file_on_device",	C.DB_DIR + "font.data");
				i.putExtra("thumbnail_url", fontDodolFilePreviewURLList[langCode].get(msg.what));//미리보기 이미지 URL
				i.putExtra("font_name", fontNameList[langCode].get(msg.what));//폰트명
				i.putExtra("encrypt_method", fontDodolCipheredMethodList[langCode].get(msg.what));
				i.putExtra("rf_request_type", "ApplyFont");//적용타입
				sendBroadcast(i);
				
				// 그리드뷰 이미지의 콜백을 해제해 메모리 회수
				int count = gridView_SharedDodolFontPreview.getCount();
				for (int i1 = 0; i1 < count; i1++) {
					ImageView mImageView = (ImageView) gridView_SharedDodolFontPreview.getChildAt(i1);
					if (mImageView != null) {
						mImageView.getDrawable().setCallback(null);
					}
				}
				((Activity)context).finish();
				
				return true;
			}
		});
	}


	private void initLayout() {
		btnSearchMode  = (Button) findViewById(R.id.btnSearchMode);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.clearFocus();
		btnSort = (Button) findViewById(R.id.btnSort);
		btnDodolSharedPrev = (Button) findViewById(R.id.btnDodolSharedPrev);
		btnDodolSharedNext = (Button) findViewById(R.id.btnDodolSharedNext);
		
		// currentPageNumber is still 0 here because initFlag has not run yet, so Prev always
		// starts hidden.
		if(currentPageNumber <= 1) {
			btnDodolSharedPrev.setVisibility(View.INVISIBLE);
		} else {
			btnDodolSharedPrev.setVisibility(View.VISIBLE);
		}
	}

	//목록과 페이지를 초기화하고 서버 목록을 불러오는 함수
	void initFlag() {
		bPreviewIsNotReady = true;//이미지 준비 아직 되지 않았다는 플래그
		// Fresh arrays drop the rows held for every language, not just the current one, so any
		// reset refetches from scratch.
		fontNameList = new ArrayList[5];
		fontServerNameList = new ArrayList[5];
		fontDodolFilePreviewURLList = new ArrayList[5];
		fontDodolPreviewFilePathList = new ArrayList[5];
		fontDodolCipheredMethodList = new ArrayList[5];
		fontEmailNameList = new ArrayList[5];
		
		currentPageNumber = 1;
		loadedPageNumber = 1;
		
		for(int i = 0 ; i < langCodeList.length ; i++) {
			initListofLangCode(langCodeList[i]);
		}
		// The fetch starts before options is filled in. The adapter that uses options is only
		// built from a handler message, which runs on the main thread after this method returns.
		loadServerList();
		
		options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, e.g. an 800x600 preview decodes to 400x300, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        options.inDither=false;                     //Disable Dithering mode
        options.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        options.inPreferredConfig=Bitmap.Config.ARGB_4444;
	}

	public void mOnClick(View v) {
		final int viewId = v.getId();
		
		// Switching language resets paging and calls initFlag, which clears all lists and fetches
		// page 1 for the new code.
		if(viewId == R.id.rbKorean) {
			langCode = ARRAYLIST_COUNTRY_CODE_KO;
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
		} else if(viewId == R.id.rbJapanese) {
			langCode = ARRAYLIST_COUNTRY_CODE_JA;
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
		} else if(viewId == R.id.rbEnglish) {
			langCode = ARRAYLIST_COUNTRY_CODE_US;
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
		}
		// Choosing a search mode only relabels the controls and clears the text; nothing is
		// fetched until btnSearch is pressed.
		if(viewId == R.id.btnSearchMode) {
			CharSequence[] items;
			items = new CharSequence[] { context.getString(R.string.TTFSearch_editFontName), context.getString(R.string.TTFSearch_editUserName) };
			new AlertDialog.Builder(context)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								setSearchMode(SEARCH_MODE_FONT_NAME);
								break;
							case 1:
								setSearchMode(SEARCH_MODE_EMAIL_NAME);
								break;
							}
						}
					}).show();
		} else if(viewId == R.id.btnSearch) {
			// The text is searched using whatever searchMode is current, and the results restart
			// from page 1.
			searchString = etSearch.getText().toString();
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
			InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
		if(viewId == R.id.btnSort) {
			CharSequence[] items;
			items = new CharSequence[] { context.getString(R.string.TTFSearch_SortDefault), context.getString(R.string.TTFSearch_SortNew),
					context.getString(R.string.TTFSearch_SortOld), context.getString(R.string.TTFSearch_SortDownCnt) };
			new AlertDialog.Builder(context)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								setSortMode(SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC);
								break;
							case 1:
								setSortMode(SORT_ORDER_TIME_DESC);
								break;
							case 2:
								setSortMode(SORT_ORDER_TIME);
								break;
							case 3:
								setSortMode(SORT_ORDER_DOWNCOUNT_DESC);
								break;
							}
						}
					}).show();
		} else if(viewId == R.id.btnDodolSharedPrev) {
			// Going back never fetches; the adapter redraws from rows already held, and Next is
			// shown because a later page is known to exist.
			currentPageNumber--;
			btnDodolSharedNext.setVisibility(View.VISIBLE);
			prevewImgAdpter[langCode].notifyDataSetChanged();
		} else if(viewId == R.id.btnDodolSharedNext) {
			currentPageNumber++;
			// Fetches only past the furthest loaded page, e.g. with page 2 loaded, pressing Next
			// from page 1 just redraws, while Next from page 2 fetches page 3.
			if(currentPageNumber > loadedPageNumber) {
				loadServerList();
				loadedPageNumber = currentPageNumber;
			} else {
				prevewImgAdpter[langCode].notifyDataSetChanged();
			}
		}

		// Runs after every click, so Prev is hidden whenever the result is page 1.
		if(currentPageNumber <= 1) {
			btnDodolSharedPrev.setVisibility(View.INVISIBLE);
		} else {
			btnDodolSharedPrev.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A new sort order relabels the button, then resets paging and refetches through initFlag.
	 */
	private void setSortMode(int sortModeOrder) {
		switch (sortModeOrder) {
		case SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC: btnSort.setText(context.getString(R.string.TTFSearch_SortDefault)); break;
		case SORT_ORDER_DOWNCOUNT_DESC: btnSort.setText(context.getString(R.string.TTFSearch_SortDownCnt)); break;
		case SORT_ORDER_TIME_DESC: btnSort.setText(context.getString(R.string.TTFSearch_SortNew)); break;
		case SORT_ORDER_TIME: btnSort.setText(context.getString(R.string.TTFSearch_SortOld)); break;
		}
		currentPageNumber = 1;
		loadedPageNumber = 1;
		this.sortMode = sortModeOrder;
		initFlag();
	}


	/**
	 * The parameter shadows the langCode field, so this fills the slot for the given code, not the
	 * current language.
	 */
	private void initListofLangCode(int langCode) {
		fontNameList[langCode] = new ArrayList<String>();
		fontServerNameList[langCode] = new ArrayList<String>();
		fontDodolFilePreviewURLList[langCode] = new ArrayList<String>();
		fontDodolPreviewFilePathList[langCode] = new ArrayList<String>();
		fontDodolCipheredMethodList[langCode] = new ArrayList<String>();
		fontEmailNameList[langCode] = new ArrayList<String>();
	}


	/**
	 * Clearing the text keeps a term typed for the old mode from being searched under the new one.
	 */
	private void setSearchMode(final int mode) {
		if (mode == SEARCH_MODE_FONT_NAME) {
			btnSearchMode.setText(context.getString(R.string.TTFSearch_btnFontName));
			etSearch.setHint(context.getString(R.string.TTFSearch_editFontName));
		} else {
			btnSearchMode.setText(context.getString(R.string.TTFSearch_btnUserName));
			etSearch.setHint(context.getString(R.string.TTFSearch_editUserName));
		}
		this.searchMode = mode;
		etSearch.setText("");
	}

	//서버의 폰트 목록을 쓰레드로 받아오는 함수
	private void loadServerList() {
			//폰트리스트를 받아 오는 동안 빈 화면을 띄워두고 프로그래스바 나오도록
		progressDlg = ProgressDialog.show(context, null, context.getString(R.string.loadingPreviewFromServer));
		bLoadServerListFinished = false;
		final ProgressDialog progDlg = ProgressDialog.show(context, null, getString(R.string.loading));
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
					case LOAD_SERVER_LIST:
						progDlg.dismiss();
						return true;
				}
				return false;
			}
			
		});
		
		new Thread() {
			public void run() {
				super.run();
				// The number of email rows already held for the language is passed along with all
				// the lists and the handler that receives the font count.
				ServerUtil_Dodol.getSharedDodolFontList(context, fontNameList, fontServerNameList, 
						fontDodolFilePreviewURLList, fontEmailNameList, fontDodolCipheredMethodList, fontEmailNameList[langCode].size(), langCode,
						searchMode, searchString, sortMode, mHandlerDodolList);
				// Posted after the server call returns, so progDlg closes even if preview
				// downloading is still running.
				mHandler.sendEmptyMessage(LOAD_SERVER_LIST);
				bLoadServerListFinished = true;
			}
		}.start();


		// Waits for the fetch thread, polling every 500 ms, on a thread of its own, so this returns
		// at once and the progress dialogs keep the screen until the list and its previews are in.
		new Thread() {
			public void run() {
				while(!bLoadServerListFinished) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	//프리뷰 어댑터
	public class PreviewImgAdp extends BaseAdapter {
		private Context context;
		int GalItemBg;

		class ViewHolder {
			ImageView ivPreview;
			TextView tvEmailName;

		}

		LayoutInflater inflater;

		public PreviewImgAdp(Context c) {
			context = c;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Both getItem and getItemId return the absolute font index rather than the cell position.
		 */
		public Object getItem(int position) {
			return position + ((currentPageNumber-1)*VIEW_NUM);
		}

		public long getItemId(int position) {
			return position + ((currentPageNumber-1)*VIEW_NUM);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview = new ImageView(context);
			int posImg = position + (currentPageNumber-1)*VIEW_NUM;
			
			if(convertView == null) {
				imageview = new ImageView(context);
				// Each new cell is half the screen in both directions, so two columns of two rows
				// fill one page.
				int width = deviceWidth/2;
				int height = deviceHeight/2;
				imageview.setLayoutParams(new AbsListView.LayoutParams(width, height));
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				imageview.setPadding(20, 20, 20, 20);
			} else {
				imageview = (ImageView) convertView;
			}
			

			if(fontDodolPreviewFilePathList != null && posImg < currentPageNumber * VIEW_NUM) {
				bgImage = null;
				// Cells past the last held font show no image, e.g. a final page holding only 2
				// fonts leaves cells 2 and 3 empty.
				if(posImg < fontServerNameList[langCode].size()) {
					// Retries for up to a second; a missing or broken preview leaves the cell blank.
					for(int tries = 0; bgImage == null && tries < 10; tries++) {
						// Decoding uses the half-size options and runs on the main thread, so a
						// missing file can hold each cell for about ten 100 ms waits.
						bgImage = BitmapFactory.decodeFile(C.DODOL_PREVIEW_DIR + fontServerNameList[langCode].get(posImg) + ".png", options);
						try {
							if (bgImage == null) Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					bgImage = null;
				}
				
				imageview.setImageBitmap(bgImage);
			}

			return imageview;
		}

		@Override
		public int getCount() {
			// Fixed at VIEW_NUM even when fewer fonts remain, because getView handles the empty
			// cells itself.
			return VIEW_NUM;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	private void initAD() {
		
	}
}
