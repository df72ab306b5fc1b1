/*
 * Shows a paged, two-column grid of font previews from a market server and lets the user search,
 * sort, switch language, and buy or mail a font. loadServerList starts a worker that calls
 * getMarketFontList. That method parses the server's XML into parallel per-language lists indexed
 * by langCode and posts the resulting list size to mHandlerMarketList. That handler fills in local
 * preview paths and downloads missing preview images, then posts PREVIEW_READY so
 * mHandlerPreviewReady can attach a PreviewImgAdp and the grid click handler. Tapping a font
 * checks ownership through purchaseConfirm, and a successful in-app purchase downloads the TTF and
 * reloads the list.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import draletra.editor.data.C;
import draletra.editor.data.TTF;
import draletra.editor.module.F;
import draletra.editor.module.InAppPurchasePool;
import draletra.editor.module.RecycleUtils;
import draletra.editor.module.ServerUtil_Info;
import draletra.editor.module.ServerUtil_StaticMethod;
import draletra.editor.module.ServerUtil_TTFnPartnership;

public class ManageTTF_NewMarket extends Activity {

	/**
	 * Both fields hold this activity so anonymous listeners, handlers and threads below can reach
	 * it as a Context or an Activity.
	 */
	private Context context = this; 
	private Activity activity = this;
	
	// langCode
	private static final int ARRAYLIST_COUNTRY_CODE_KO = 1;
	/**
	 * Language codes double as indexes into the per-language list arrays, so each one (1, 4 and 2)
	 * must stay below ARRAY_SIZE; the same value is sent to the server as the langCode parameter.
	 */
	private static final int ARRAYLIST_COUNTRY_CODE_JA = 4;
	private static final int ARRAYLIST_COUNTRY_CODE_US = 2;


	/**
	 * Sent to the server as sortType; the sort dialog's item index maps onto these in the same
	 * order, 0 to 4.
	 */
	private static final int SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC = 0;
	private static final int SORT_ORDER_TIME_DESC = 1;
	private static final int SORT_ORDER_TIME = 2;	
	private static final int SORT_ORDER_DOWNCOUNT_DESC = 3;
	private static final int SORT_ORDER_RECOMMEND_DESC = 4;
	
	/**
	 * Sent to the server as searchMode; the search mode dialog maps item 0 and item 1 onto these.
	 */
	private static final int SEARCH_MODE_FONT_NAME = 0;
	private static final int SEARCH_MODE_EMAIL_NAME = 1;
	
	/**
	 * PREVIEW_READY is the what value posted to mHandlerPreviewReady; LOAD_SERVER_LIST is posted
	 * to the local handler in loadServerList.
	 */
	protected static final int PREVIEW_READY = 0;
	protected static final int LOAD_SERVER_LIST = -1;	// means List download is complete from server 
	
	/**
	 * Page n covers list indexes (n-1)*4 to n*4-1, so page 3 shows fonts 8 to 11.
	 */
	public static final int VIEW_NUM = 4;	//Number of font-preview views are shown in each page;
	
	/**
	 * Also divides device width and height to size each grid cell.
	 */
	private static final int GRID_COL_NUM = 2;
	
	private int langCode;
	int deviceWidth;
	int deviceHeight;
	private int searchMode;
	private String searchString;
	private int sortMode;
	
	/**
	 * currentPageNumber is the 1-based page on screen; loadedPageNumber is the highest page
	 * already fetched, so Next only asks the server for more when it moves past that page.
	 */
	private int currentPageNumber;
	private int loadedPageNumber;
	
	private Button btnSearchMode, btnSort;
	private EditText etSearch;
	
	/**
	 * Only the indexes in langCodeList get lists from initListofLangCode; index 0 and index 3 stay
	 * null.
	 */
	private static final int ARRAY_SIZE = 5;
	/**
	 * For one language, entry i of each of these lists describes the same font, because each item
	 * in the server XML appends one value per tag. This holds only when every item carries each
	 * tag once. fontMarketPreviewFilePathList is filled later, by mHandlerMarketList.
	 */
	private ArrayList<String>[] fontNameList;
	private ArrayList<String>[] fontServerNameList;
	private ArrayList<String>[] fontMarketPreviewFilePathList;
	private ArrayList<String>[] fontMarketPreviewFileURLList;	
	private ArrayList<String>[] fontMarketTTF_URLList;	
	private ArrayList<String>[] fontEmailNameList;
	private ArrayList<Integer>[] serverIDList;
	private ArrayList<Integer>[] userIDList;
	private ArrayList<Integer>[] langPackList;
	
	/**
	 * ttfItem and posImg are set by a grid tap and read later by the purchase success callback;
	 * ttfFilePath is where that callback writes the TTF and what it mails.
	 */
	private String ttfFilePath;
	private TTF ttfItem;
	private int posImg;
	
	private Handler mHandlerMarketList;
	private Handler mHandlerPreviewReady;

	private ProgressDialog progressDlg;
	/**
	 * Set false when a list load starts and true once the load thread has called
	 * getMarketFontList.
	 */
	private volatile boolean bLoadServerListThreadStop;
	

	private InAppPurchasePool iapp;
	
	private Button btnMarketListPrev, btnMarketListNext;
	public PreviewImgAdp prevewImgAdpter[];
	
	private final int EXIST = 1;
	private final int NOT_EXIST = 0;

	/**
	 * Written by the preview download thread and polled by a separate waiting thread, hence
	 * volatile.
	 */
	volatile boolean bPreviewIsNotReady;
	/**
	 * Scratch bitmap reused by each getView call.
	 */
	static Bitmap bgImage;
	GridView gridView_MarketFontPreview;
	
	BitmapFactory.Options options;
	/**
	 * Languages for which initFlag builds fresh lists.
	 */
	int langCodeList[] = { ARRAYLIST_COUNTRY_CODE_KO, ARRAYLIST_COUNTRY_CODE_JA, ARRAYLIST_COUNTRY_CODE_US};
	int[] ArrDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_new_market_font_list);

		//Init 
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Cell sizes in PreviewImgAdp are derived from these two values.
		deviceWidth=wm.getDefaultDisplay().getWidth();
		deviceHeight=wm.getDefaultDisplay().getHeight();

		gridView_MarketFontPreview = (GridView) findViewById(R.id.gridViewFontPreviews);
		gridView_MarketFontPreview.setNumColumns(GRID_COL_NUM);
		gridView_MarketFontPreview.setColumnWidth(deviceWidth/GRID_COL_NUM);
		searchMode = SEARCH_MODE_FONT_NAME; //Default setting
		sortMode = SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC; //Default setting
		langCode = F.getLangCode(context);
		// One adapter slot per language index, replaced on each PREVIEW_READY.
		prevewImgAdpter = new PreviewImgAdp[ARRAY_SIZE];
		iapp = new InAppPurchasePool(context, activity);
		iapp.setCompleteListener(new InAppPurchasePool.OnPurchaseCompliteListener() {
			
			// 구입 성공시 폰트 다시 로드시켜줌
			@Override
			public void OnSuccess(final int itemID) {
				// Only acts when a font was tapped earlier, because ttfItem is assigned in the
				// grid click handler.
				if (ttfItem != null) {
					final ProgressDialog prgDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
					// Built on the UI thread, so the dialog work in its callback runs there once
					// the worker posts.
					final Handler mHandler = new Handler(new Handler.Callback() {
						
						@Override
						public boolean handleMessage(Message msg) {
							prgDlg.dismiss();
							// Reloads from the current list size, so this appends the next batch
							// for the language.
							loadServerList();
							
							// 펀트 구입 완료시 펀트를 메일로 전송할지의 여부를 체크하는 다이얼로그표시
							new AlertDialog.Builder(context).setTitle(context.getString(R.string.TTFDownload_complete))
							.setMessage(context.getString(R.string.myTTF_ask_sendmail))
							.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									F.sendEmailWithTTF(context, ttfFilePath);
									
								}
							})
							.setNegativeButton(context.getString(R.string.no), null)
							.show();
							return true;
						}
					});
					
					new Thread() {
						public void run() {
							super.run();
							final int EXCEPTION = 3000;
							// Any item ID other than 3000 is recorded as a commercial purchase.
							final boolean isCommercial = itemID != EXCEPTION;
							
							// 폰트 다운
							ttfFilePath = ttfItem.ttfPath;
							int posLang = langCode;

							// The URL is found with the same langCode and posImg indexes that
							// built ttfItem, so the file matches the tapped font while those
							// fields are unchanged.
							ServerUtil_StaticMethod.downloadFileFromServer(fontMarketTTF_URLList[posLang].get(posImg),
									ttfFilePath);
							
							// 폰트 구매 기록 저장
							ServerUtil_TTFnPartnership.newMarket_TTFPurchase(context, ttfItem.serverId, isCommercial);
			
							String strServerId = Integer.toString(ttfItem.serverId);
							String strPublishName = null;
							String strPublishCNT = null;
							String strPrivateKey = null;
							String[] arr = new String[] { strServerId, strPublishName, strPublishCNT, strPrivateKey };
							
							// Posted only after the download and the purchase record calls have
							// returned.
							mHandler.sendEmptyMessage(0);
			
							if (isCommercial) {
								if (ServerUtil_Info.Info_CommercialUseDetail != null) {
									if (ServerUtil_Info.Info_CommercialUseDetail != null) {
										SharedPreferences pref = context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
										pref.getString("userId", null);
									}
			
								}
							}
						}
					}.start();
				}
			}
		});

		// 핸들러 초기화
		initHandler();		
		
		// 레이아웃 초기화
		initLayout();
		
		// 값 초기화
		initFlag();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Google IAB Log", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no helper, the result is passed neither to the helper nor to super.
		if (iapp.mHelper == null)
			return;
		// Pass on the activity result to the helper for handling
		if (!iapp.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("Google IAB Log", "onActivityResult handled by IABUtil.");
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// InAppPurchasePool shows 1 when billing cannot be set up and 2 when a purchase starts without it.
		return new AlertDialog.Builder(context).setMessage(id == 1 ? R.string.billing_cannot_connect : R.string.billing_not_supported)
				.setPositiveButton(R.string.ok, null).create();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Billing is set up on each resume and released on each pause, so it is only connected
		// while the activity is in the foreground.
		iapp.init();
	}
	@Override
	public void onPause() {
		super.onPause();
		iapp.release();
	}
	@Override
	public void onDestroy() {
		// The view tree is handed to RecycleUtils before super.onDestroy tears the window down.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	private void initHandler() {
		// 서버로부터 폰트리스트 다운 성공시 호출됨(안드로이드에 이미 있는 폰트인가 체크하는 부분포함)
		mHandlerMarketList = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Handler is called after message from getMarketFontList() Thread is finished.
				
				final int marketFontListSize = msg.what;
				// Set before the download thread starts, so the waiting thread below cannot see a
				// stale false and post PREVIEW_READY too early.
				bPreviewIsNotReady = true;
				// Zero covers both an empty result and any failure in getMarketFontList. The
				// dialog closes the activity only when OK is tapped, and the code below still runs
				// with empty arrays.
				if(marketFontListSize == 0) {
					//No Font is found
					new AlertDialog.Builder(context).setMessage(getString(R.string.NewTTFMarket_not_found))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							((Activity)context).finish();
						}
					}).show();
				}
				
				// check if Market list has overlap with already downloaded list of fonts
				final boolean[] listPreviewMarketLocalExisternce = new boolean[marketFontListSize];
				// Starting at the existing path count keeps earlier paths. After a first batch of
				// 5 and a second reaching 9, i runs from 5 to 8. Entries 0 to 4 keep the array's
				// default false, so the download loop fetches their previews again.
				for(int i=fontMarketPreviewFilePathList[langCode].size(); i<marketFontListSize; i++){
					fontMarketPreviewFilePathList[langCode].add(C.MARKET_DIR 
							+ fontServerNameList[langCode].get(i) + ".png");
					
					// 서버 다운이 필요한 폰트는 false로 기록
					File fileCheckExistence = new File(fontMarketPreviewFilePathList[langCode].get(i));
					if(fileCheckExistence.exists()){
						listPreviewMarketLocalExisternce[i] = true;
					}else{
						listPreviewMarketLocalExisternce[i] = false;
					}
				}
				
				// 서버로부터 이미지를 다운(Must work in the background thread)
				Thread thDownPreviewImg = new Thread() {
					public void run() {
						super.run();
						// Downloads run one after another, and the flag clears only after the last
						// one.
						for (int i = 0; i < marketFontListSize; i++) {
							if (!listPreviewMarketLocalExisternce[i]) {
								
								// 폰트 미리보기 다운
								ServerUtil_StaticMethod.downloadFileFromServer(fontMarketPreviewFileURLList[langCode].get(i),
										C.MARKET_DIR + fontServerNameList[langCode].get(i) + ".png");
							}
						}
						bPreviewIsNotReady = false;
					}
				};
				thDownPreviewImg.start();
				// Every load, first or next page, waits for its downloads, on a thread of its own so
				// the main thread is not held.
				new Thread() {
					public void run() {
						// Checks every 100 ms until the download thread finishes.
						while (bPreviewIsNotReady) {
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
			
			// 미리보기 그리드 설정 및 항목 클릭 처리
			@Override
			public boolean handleMessage(Message msg) {
				
				// Set GridLayout
				//Grid View		
				prevewImgAdpter[langCode] = new PreviewImgAdp(context);
				gridView_MarketFontPreview.setAdapter(prevewImgAdpter[langCode]);
				gridView_MarketFontPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
						// Converts the cell position to a list index; on page 2, cell 1 is index
						// 5.
						posImg = position + (currentPageNumber - 1)*VIEW_NUM;
						// Cells past the end of the loaded list show no preview and cannot be
						// bought.
						if(fontServerNameList[langCode].size()<=posImg){
							Toast.makeText(context, context.getString(R.string.NewTTFMarket_not_loaded_font),Toast.LENGTH_SHORT).show();
							return;		//not loaded font yet
						}
						String mFontPath = C.MARKET_DIR + fontServerNameList[langCode].get(posImg);
						// The TTF path is the server file name under C.MARKET_DIR with .ttf added,
						// which is where the purchase callback writes the download.
						ttfItem = new TTF(-1, serverIDList[langCode].get(posImg), null, fontNameList[langCode].get(posImg), 
								langPackList[langCode].get(posImg), mFontPath + ".ttf", null, null);
						final AlertDialog.Builder applyDlgBuilder = new AlertDialog.Builder(context);
				
						final View imgView = LayoutInflater.from(context).inflate(R.layout.dlg_font_preview, null);
						// Decoded with default options, so the dialog shows the preview at full
						// size, unlike the sampled grid cells.
						final Bitmap defaultImg = BitmapFactory.decodeFile(mFontPath + ".png");
						((ImageView)imgView.findViewById(R.id.iv_preview_imageview)).setImageBitmap(defaultImg);

						SharedPreferences shPref = context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
						// Stays 0 when the preference is missing or not a number, since
						// Integer.valueOf throws on both.
						int userID = 0;
						try{
							userID = Integer.valueOf(shPref.getString("userId", null));
							Log.w("userId", shPref.getString("userId", null));
						}catch (Exception e){
						}
						final int loginId = userID; 
						// A user tapping a font they uploaded gets a notice instead of the
						// purchase check.
						if (loginId == userIDList[langCode].get(posImg)) {
							applyDlgBuilder.setMessage(R.string.NewTTFMarket_User_Font_Notify).setView(imgView)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						}
						else {
							// 폰트 확인 후 다이얼로그표시
							final ProgressDialog progDlg = ProgressDialog.show(context, null, getString(R.string.loading));
							purchaseConfirm(loginId, serverIDList[langCode].get(posImg), new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									progDlg.dismiss();
									// arg1 is EXIST (1) when the server reports a purchase record,
									// NOT_EXIST (0) otherwise.
									if(msg.arg1 ==1)																												// 구입이 된 폰트일경우
										applyDlgBuilder.setMessage(context.getString(R.string.myTTF_ask_sendmail)).setView(imgView)	// 메일전송 질문
										.setPositiveButton(R.string.ttfInfo_mail, new DialogInterface.OnClickListener() {			// 예 선택시
											@Override
											public void onClick(DialogInterface dialog, int which) {
												F.sendEmailWithTTF(context, ttfItem.ttfPath);
											}
										}).show();
									else																															// 아직 구입 않한 폰트
										applyDlgBuilder.setMessage(context.getString(R.string.ask_purchase)).setView(imgView)					// 구입 할거냐고 질문
										.setPositiveButton(context.getString(R.string.purchase), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Starts the purchase; success returns through
												// OnSuccess, which reads the ttfItem set here.
												iapp.showTTFDlg(ttfItem);
											}
										}).show();
									return true;
								}
							}));
						}
						
					}
					
				});
				
				//Page visibility setting
				if(currentPageNumber * VIEW_NUM >= fontServerNameList[langCode].size()){
					btnMarketListNext.setVisibility(View.INVISIBLE);
				}else{
					btnMarketListNext.setVisibility(View.VISIBLE);
				}
				
				// Closes the dialog that loadServerList stored in progressDlg.
				progressDlg.dismiss();
				return true;
			}
		});
	}
	private void initLayout() {
		btnSearchMode = (Button) findViewById(R.id.btnSearchMode);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.clearFocus();
		btnSort = (Button) findViewById(R.id.btnSort);
		btnMarketListPrev = (Button) findViewById(R.id.btnMarketListPrev);
		btnMarketListNext = (Button) findViewById(R.id.btnMarketListNext);

		// initFlag has not run yet, so currentPageNumber is still 0 here and Prev starts hidden.
		if (currentPageNumber <= 1) {
			btnMarketListPrev.setVisibility(View.INVISIBLE);
		} else {
			btnMarketListPrev.setVisibility(View.VISIBLE);
		}
	}
	
	void initFlag() {
		
		// 변수들을 초기화
		bPreviewIsNotReady = true;
		
		// Fresh arrays are built on each call; a getMarketFontList call already running keeps
		// writing into the arrays it was given.
		fontNameList = new ArrayList[ARRAY_SIZE];
		fontServerNameList = new ArrayList[ARRAY_SIZE];
		fontMarketPreviewFilePathList = new ArrayList[ARRAY_SIZE];
		fontEmailNameList = new ArrayList[ARRAY_SIZE];
		serverIDList = new ArrayList[ARRAY_SIZE];
		userIDList = new ArrayList[ARRAY_SIZE];
		fontMarketPreviewFileURLList = new ArrayList[ARRAY_SIZE];
		fontMarketTTF_URLList = new ArrayList[ARRAY_SIZE];
		langPackList = new ArrayList[ARRAY_SIZE];
		
		//reset page number setting
		currentPageNumber = 1;
		loadedPageNumber = 1;
		
		for (int i = 0; i < langCodeList.length; i++) {
			initListofLangCode(langCodeList[i]);
		}
		
		// 폰트 목록을 불러옴
		loadServerList();

		// 펀트 구입용 백그라운드이미지에 사용되는 옵션 설정
		options = new BitmapFactory.Options();
		// Halves width and height (a quarter of the pixels), and ARGB_4444 stores 2 bytes per
		// pixel, to keep grid bitmaps small.
		options.inSampleSize = 2;
		options.inDither=false;              //Disable Dithering mode   
		options.inPurgeable=true;            //Tell to gc that whether it needs free memory, the Bitmap can be cleared   
		options.inInputShareable=true;      //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future   
		options.inPreferredConfig=Bitmap.Config.ARGB_4444; 
	}
	
	/**
	 * Button OnClick Event
	 * @param v
	 */
	public void mOnClick(View v){
		int id = v.getId();
		if(id == R.id.rbKorean) {
			// Each language button switches the index used by every list and then reloads from
			// page 1.
			langCode = ARRAYLIST_COUNTRY_CODE_KO;
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
		}
		else if(id == R.id.rbJapanese) {
			langCode = ARRAYLIST_COUNTRY_CODE_JA;
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
		}else if(id == R.id.rbEnglish) {
			langCode = ARRAYLIST_COUNTRY_CODE_US;
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
		}
		else if(id == R.id.btnSearchMode) {
			// Choosing a mode only changes the label and hint and clears the text; nothing reloads
			// until Search is pressed.
			String[] selector = {context.getString(R.string.TTFSearch_editFontName), context.getString(R.string.TTFSearch_editUserName) };
			new AlertDialog.Builder(context).setItems(selector, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						setSearchMode(SEARCH_MODE_FONT_NAME);
						break;
					case 1:
						setSearchMode(SEARCH_MODE_EMAIL_NAME);
						break;
					default:
						break;
					}
				}
			}).show();
		} else if (id == R.id.btnSearch) {
			// The query is kept in searchString and reused by every later reload until Search is
			// pressed again.
			searchString = etSearch.getText().toString();
			currentPageNumber = 1;
			loadedPageNumber = 1;
			initFlag();
			
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		} else if(id == R.id.btnSort) {
			String[] selector = {context.getString(R.string.TTFSearch_SortDefault), context.getString(R.string.TTFSearch_SortNew), 
					context.getString(R.string.TTFSearch_SortOld), context.getString(R.string.TTFSearch_SortDownCnt), 
					context.getString(R.string.TTFSearch_SortRecommend)};
			// A sort choice reloads immediately through setSortMode.
			new AlertDialog.Builder(context).setItems(selector, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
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
					case 4:
						setSortMode(SORT_ORDER_RECOMMEND_DESC);
						break;
					default:
						break;

					}
				}
			}).show();
		} else if(id == R.id.btnMarketListPrev) {
			// No lower bound is checked here; Prev is hidden at page 1 by the block at the end of
			// this method.
			--currentPageNumber;
			btnMarketListNext.setVisibility(View.VISIBLE);
			prevewImgAdpter[langCode].notifyDataSetChanged();
		} else if(id == R.id.btnMarketListNext) {
			++currentPageNumber;
			// Going from page 1 to 2 the first time fetches more fonts; after Prev and Next again,
			// page 2 is not above loadedPageNumber 2, so only the grid is redrawn from the cached
			// lists.
			if(currentPageNumber > loadedPageNumber) {
				loadServerList();			//getMarketFontList, Addtional add list
				// Recorded at once, before the fetch has finished.
				loadedPageNumber = currentPageNumber;
			}else{
				prevewImgAdpter[langCode].notifyDataSetChanged();
			}
		}
		// prev/next 버튼  담에 나타날까말까 처리
		if(currentPageNumber <= 1){
			btnMarketListPrev.setVisibility(View.INVISIBLE);
		}else{
			btnMarketListPrev.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An unknown mode leaves the label unchanged but is still stored and sent to the server.
	 */
	private void setSortMode(int mode) {
		switch(mode) {
		case SORT_ORDER_DOWNCOUNT_DESC_N_TIME_DESC:
			btnSort.setText(context.getString(R.string.TTFSearch_SortDefault));
			break;
		case SORT_ORDER_TIME_DESC:
			btnSort.setText(context.getString(R.string.TTFSearch_SortNew));
			break;
		case SORT_ORDER_TIME:
			btnSort.setText(context.getString(R.string.TTFSearch_SortOld));
			break;
		case SORT_ORDER_DOWNCOUNT_DESC:
			btnSort.setText(context.getString(R.string.TTFSearch_SortDownCnt));
			break;
		case SORT_ORDER_RECOMMEND_DESC:
			btnSort.setText(context.getString(R.string.TTFSearch_SortRecommend));
			break;
		}
		currentPageNumber = 1;
		loadedPageNumber = 1;
		sortMode =mode;
		initFlag();	
	}
	/**
	 * Gives one language index a fresh, empty list for each field.
	 */
	private void initListofLangCode(int lang){
		
		fontNameList[lang] = new ArrayList<String>();
		fontServerNameList[lang] = new ArrayList<String>();
		fontMarketPreviewFilePathList[lang] = new ArrayList<String>();
		fontEmailNameList[lang] = new ArrayList<String>();
		serverIDList[lang] = new ArrayList<Integer>();
		userIDList[lang] = new ArrayList<Integer>();
		fontMarketPreviewFileURLList[lang] = new ArrayList<String>();
		fontMarketTTF_URLList[lang] = new ArrayList<String>();
		langPackList[lang] = new ArrayList<Integer>();
	}
	/**
	 * searchString keeps its old value until Search is pressed, so a reload before then sends the
	 * old text under the new mode.
	 */
	private void setSearchMode(int mode) {
		if(mode == SEARCH_MODE_FONT_NAME){
			btnSearchMode.setText(context.getString(R.string.TTFSearch_btnFontName));
			etSearch.setHint(context.getString(R.string.TTFSearch_editFontName));
		}
		else{
			btnSearchMode.setText(context.getString(R.string.TTFSearch_btnUserName));
			etSearch.setHint(context.getString(R.string.TTFSearch_editUserName));
		}
		searchMode = mode;
		etSearch.setText("");
	}
	
	/**
	 * progressDlg is dismissed by mHandlerPreviewReady once previews are ready; progDlg is
	 * dismissed when LOAD_SERVER_LIST reaches the local handler.
	 */
	private void loadServerList(){
		// 서버로부터 펀트리스트 다운
		progressDlg = ProgressDialog.show(context, null, context.getString(R.string.loadingPreviewFromServer));
		final ProgressDialog progDlg = ProgressDialog.show(context, null, getString(R.string.loading));
		final Handler mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == LOAD_SERVER_LIST) {
					progDlg.dismiss();
					return true;
				} else {
					return false;
				}
				
			}
		});
		bLoadServerListThreadStop = false;
		new Thread() {
			public void run() {
				super.run();
			
				// The start offset is the language's current font count, so each call appends the
				// next batch to the same lists.
				getMarketFontList(context, serverIDList, userIDList, fontNameList, fontServerNameList,
						fontMarketPreviewFileURLList, fontMarketTTF_URLList, fontEmailNameList, langPackList, fontNameList[langCode].size(),
						langCode, searchMode, 
						searchString, sortMode, mHandlerMarketList);
				mHandler.sendEmptyMessage(LOAD_SERVER_LIST);
				bLoadServerListThreadStop = true;	// Waited for below, off the UI thread.
			}
		}.start();
		
		// getMarketFontList only starts its worker and returns, so this loop ends before the list
		// is parsed. Results arrive later through mHandlerMarketList. It polls on a thread of its
		// own, so the UI thread is not held.
		new Thread() {
			public void run() {
				while(!bLoadServerListThreadStop) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Fills the given arrays at index pLangCode on its own thread and posts the resulting list
	 * size, or 0 on failure, as the handler's what value.
	 */
	public static void getMarketFontList(Context context, ArrayList<Integer>[] pServerIDList, ArrayList<Integer>[] pUserIDList,
			ArrayList<String>[] pFontNameKoList, ArrayList<String>[] pFontServerNameList, 
			ArrayList<String>[] pFontMarketPreviewFileURLList, ArrayList<String>[] pFontMarketTTF_URLList, 
			ArrayList<String>[] pFontEmailNameList, ArrayList<Integer>[] pLangPackList, int pStart, int pLangCode, int pSearchMode, 
			String pSearchString, int pSortType, final Handler mHandler){
		new Thread() {
			public void run() {
				super.run();
				try{
					// The first request asks for 5 and later ones for 4: start 0 returns up to 5,
					// start 5 up to 4 more, start 9 up to 4 more.
					int cnt = 4;
					if(pStart == 0) cnt = 5;
					Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(pStart)));
					nameValuePairs.add(new BasicNameValuePair("cnt", String.valueOf(cnt)));
					nameValuePairs.add(new BasicNameValuePair("langCode", String.valueOf(pLangCode)));
					nameValuePairs.add(new BasicNameValuePair("searchMode", String.valueOf(pSearchMode)));
					nameValuePairs.add(new BasicNameValuePair("search", pSearchString));
					nameValuePairs.add(new BasicNameValuePair("sortType", String.valueOf(pSortType)));
		            
					// The parameters go in the query string of a GET request, encoded as UTF-8.
					URL updateURL = new URL(C.APP_URL_POST + "/NewMarket_checkSharedTTF.php?" + 
		            		URLEncodedUtils.format(nameValuePairs, "UTF-8")
		            		);
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
					XmlPullParser parser = parserCreator.newPullParser();
		            // With a null encoding the parser works out the stream's encoding itself.
		            parser.setInput(updateURL.openStream(), null);
		        
		            boolean isItem = false;	//item tag
		            
		            int parserEvent = parser.getEventType();

		            while (parserEvent != XmlPullParser.END_DOCUMENT) {
		                switch (parserEvent) {
		                case XmlPullParser.START_TAG://parser가 시작 태그를 만나면 실행
			                  	// isItem is turned on at an item start tag and off at its end tag,
			                  	// so tags outside an item are ignored.
			                  	if(parser.getName().equals("item")){
			                  		isItem=true;
			                  	}
		            			if(isItem){
		            				if(parser.getName().equals("id")){
		            					// A non-numeric id throws, which ends parsing and reports
		            					// 0.
		            					int serverId = Integer.valueOf(parser.nextText());
		            					pServerIDList[pLangCode].add(serverId);
		            				}else if(parser.getName().equals("userName")){
		            					// fontEmailNameList
		            					String emailName = parser.nextText();
		            					pFontEmailNameList[pLangCode].add(emailName);
		            				}else if(parser.getName().equals("userID")){
		            					// userIDList
		            					int pUserID = Integer.valueOf(parser.nextText());
		            					pUserIDList[pLangCode].add(pUserID);
		            				}else if(parser.getName().equals("fontName")){
			            				// fontName KO Lang
		            					String fontName = parser.nextText();
			            				pFontNameKoList[pLangCode].add(fontName);
			            			}else if(parser.getName().equals("fileName")){
			            				// fontServerName List
		            					String serverFontName = parser.nextText();
		            					// The name must resolve inside the market directory both
		            					// as .ttf and as .png; if either fails, the whole load
		            					// aborts and the handler receives 0.
		            					if (!isInsideMarketDir(serverFontName + ".ttf") || !isInsideMarketDir(serverFontName + ".png")) {
		            						throw new IOException("Invalid font file name: " + serverFontName);
		            					}
			            				pFontServerNameList[pLangCode].add(serverFontName);
			            				// Download URLs are built from the server file name rather
			            				// than read from the XML.
			            				pFontMarketTTF_URLList[pLangCode].add(C.MARKET_URL + "/ttf/" + serverFontName +".ttf");
			            				pFontMarketPreviewFileURLList[pLangCode].add(C.MARKET_URL +"/preview/"+ serverFontName + ".png");
		            				} else if(parser.getName().equals("langPack")){
		            					int langPack = Integer.valueOf( parser.nextText());
		            					pLangPackList[pLangCode].add(langPack);
		            				}
			            		}
		            			break;
		                case XmlPullParser.END_TAG: // parser가 end 태그를 만나면 실행
		                	if(parser.getName().equals("item")){
		                		isItem=false;
		                	}
		                    break;
		                }
		            parserEvent = parser.next(); 
		       }

			   // Posts the total list size for the language, not the number added: a second batch
			   // of 4 after 5 posts 9.
			   mHandler.sendEmptyMessage(pFontServerNameList[pLangCode].size());
				}catch(Exception e){
					// Any exception, including a bad file name, reports 0, which
					// mHandlerMarketList shows as no fonts found.
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Canonical paths resolve dot segments such as ".." before the comparison, so a name that
	 * climbs out of the market directory fails the check.
	 */
	private static boolean isInsideMarketDir(String fileName) throws IOException {
		String basePath = new File(C.MARKET_DIR).getCanonicalPath();
		// The trailing separator makes the prefix test match whole directory names, so a base
		// ending in market/ does not accept a path under market2/.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String targetPath = new File(C.MARKET_DIR + fileName).getCanonicalPath();
		return targetPath.startsWith(basePath);
	}

	/**
	 * 구입시 구입여부 확인(구입기록이 있는지 체크하는 기능)
	 * requires paramete : userID, itemID
	 * Result is set to argument,handler	(arg1 : 1 -> purchased / 0 -> need to purchase)
	 */	
	public void purchaseConfirm(final int userID, final int itemID, final Handler mHandler) {
		// Sends one form-encoded POST with userID and itemID and reports through the handler.
		new Thread() {
			public void run() {
				super.run();
				String sResult = null;
				try{
					
					String server = C.APP_URL_POST + "/NewMarket_purchaseConfirm.php";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(server);
					
					Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("userID", String.valueOf(userID)));
					nameValuePairs.add(new BasicNameValuePair("itemID", String.valueOf(itemID)));
	
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response;
					response = client.execute(post);
					
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					// Only the first line of the reply is examined.
					sResult = in.readLine();
				}catch(final Exception e){
					e.printStackTrace();
				}

				// "true" anywhere in that line counts as purchased; a failed request leaves
				// sResult null, which counts as not purchased.
				int isExist = (sResult != null && sResult.contains("true")) ? EXIST : NOT_EXIST;
				//Result is set to argument,handler
				Message msg = Message.obtain();
				msg.arg1= isExist;
				// The handler was created on the UI thread, so the dialog code in it runs there.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void initAD() {
	}
	
	// 등록된 펀트들을 보여줌
	public class PreviewImgAdp extends BaseAdapter{
		private Context context;
		LayoutInflater inflater;
		int GalItemBg;
		public PreviewImgAdp(Context c){
			context = c;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the absolute list index rather than the cell position.
			return position + (currentPageNumber-1)*VIEW_NUM;
		}

		@Override
		public long getItemId(int position) {
			return position + (currentPageNumber-1)*VIEW_NUM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView ivIcon = new ImageView(context);
			int pos = position + (currentPageNumber-1)*VIEW_NUM;
			// New cells are half the device width by half its height, so two columns by two rows
			// hold the four cells of a page.
			if(convertView == null){
				ivIcon = new ImageView(context);
				int width = deviceWidth/GRID_COL_NUM;
				int height = deviceHeight/GRID_COL_NUM;
				ivIcon.setLayoutParams(new GridView.LayoutParams(width, height));
		        ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		        ivIcon.setPadding(20, 20, 20, 20);
			}else{
				ivIcon=(ImageView) convertView;
			}
					
			if(fontMarketPreviewFilePathList != null && pos < currentPageNumber*VIEW_NUM){	//next page 버튼으로 넘어간 다음에 int가 4넘는걸 막기위하여
				bgImage = null;
				if(pos<fontServerNameList[langCode].size() && pos>=0){
					// 미리보기 파일이 디코딩될 때까지 대기
					for (int tries = 0; bgImage == null && tries < 10; tries++){
						bgImage = BitmapFactory.decodeFile(C.MARKET_DIR 
								+ fontServerNameList[langCode].get(pos) + ".png", options);
					    try {
					        if (bgImage == null) Thread.sleep(100);
					    }
					    catch (InterruptedException e) {
					        e.printStackTrace();
					    }
					}
				}else{
					bgImage = null;
				}
				// Setting null clears the cell, so a reused cell does not keep an earlier page's
				// image.
				ivIcon.setImageBitmap(bgImage);
			}
	        return ivIcon;
		}

		@Override
		public int getCount() {
			// The count is always four, even on a short last page; cells past the list end get no
			// image.
			return VIEW_NUM;
		}
		
		class ViewHolder {
			TextView tvEmailName;
			ImageView ivPreview;
			Bitmap bgImage;
		}
	}
	
}
