/*
 * Guides the user through drawing six glyphs on an EditorTool canvas, one step at a time, and then
 * builds a whole font from them. onCreate loads a font into glyphArray, prepares six prompts and
 * two guide glyphs, and wires every button to mClickListener. The previous and next buttons go
 * through makeFont, which stores the current drawing in inputGlyph[directionIdx-1] and moves the
 * 1-based step index. Passing step 6 starts a background thread: makeFontFromSixGlyph writes
 * derived glyphs into fixed index ranges of glyphArray, the file is saved, and a Handler then
 * shows a help image and opens ViewFont.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.DialogImage;
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;

public class MakeSimple extends Activity{

	Context context=this;

	/**
	 * Preview scale passed to Resize on the preview copy in renewalView; onCreate overwrites it
	 * from the screen width, and because it is static the value is shared by all instances.
	 */
	private static double fontSize=0.1;
	/**
	 * Stroke width handed to the preview FontView; onCreate sets it from the screen width together
	 * with fontSize.
	 */
	private static float fontWidth=3;
	private TextView tvNtolValue = null;
	private SeekBar sbNtol = null;
	/**
	 * Width level sent to changeGlyphWidth, kept in 0..24 by steps of 2: from 9, up gives 11, 13 …
	 * 23, then min(25,24)=24; down gives 7, 5, 3, 1, then 0.
	 */
	private int variableFontWidth=9;
	
	private File fontFile;
	private String fontName;

	private Button btn_new_makefont_writing;
	private Button btn_new_makefont_moving;

	/**
	 * Six slots, one per step, indexed by directionIdx-1; makeFont fills and reads them, and
	 * makeFontFromSixGlyph consumes them.
	 */
	private ArrayList<Glyph> inputGlyph;

	/**
	 * Shifted copy of a font glyph shown as the guide during steps 1 to 5.
	 */
	private Glyph wGlyph1;

	/**
	 * Shifted copy of a font glyph shown as the guide during step 6.
	 */
	private Glyph wGlyph2;

	private GlyphInfoArray glyphInfoArray;

	private GlyphArray glyphArray;

	/**
	 * Resized copy used only for the preview, so scaling it leaves glyphArray untouched.
	 */
	private GlyphArray cpglyphArray;

	private Glyph curGlyph;


	private EditorTool et;

	/**
	 * Number of steps already started; makeFont compares it with the new step to decide between a
	 * blank glyph and the one stored earlier.
	 */
	private int writtenIdx;

	private String direction;

	/**
	 * Six prompt strings filled by initDirection; its size (6) is also the step count that
	 * triggers generation in makeFont.
	 */
	private ArrayList<String> directionArray;	


	private String showwords="입력글꼴"; 

	/**
	 * Preview texts; renewalView joins the two entries at directionIdx-2 and directionIdx-1, so
	 * step 1 shows only Words[0], and step 3 shows Words[1] followed by Words[2].
	 */
	private String[] Words={
			"",
			" ㅓ",
			" ㅗ",
			"  거",
			" 거꺼",
			" 거너",
			" 더거",
			" 떠거",
			" 너러",
			" 머거",
			" 버거",
			" 뻐머",
			" 서러",
			" 써너",
			" 어버",
			" 저거",
			" 쩌",
			" 처",
			" 커버",
			" 커터",
			" 퍼머",
			" 허저",
			" 고거",
			" 꼬머",
			" 노머",
			" 도서",
			" 또퍼",
			" 로또",
			" 모노",
			" 보모",
			" 뽀로로",
			" 소거",
			" 쏘어",
			" 오보",
			" 조어",
			" 쪼어",
			" 초거",
			" 초코",
			" 토로",
			" 포고",
			" 호소",
			" 아빠",
			" 애러",
			" 야호",
			" 얘 따라",
			" 너에게",
			" 여보",
			" 예로서",
			" 너와 나",
			" 왜",
			" 외조",
			" 요가",
			" 우표",
			" 워커",
			" 웨 궤",
			" 위로하다",
			" 유머",
			" 모으다",
			" 나의",
			" 이래서",
			}; 


	// 다음 글꼴 입력 상수
	private final int NEXT_FONT = 1;
	private final int PRE_FONT = 2;


	/**
	 * Only the starting state of the checkbox; later changes go straight to et.m_leftHandDrawing.
	 */
	private boolean leftHanderCheck;
	private CheckBox ckbHandOrientation;

	/**
	 * Dispatches on the clicked view's id; every branch falls through to et.invalidate() at the
	 * end, so the canvas redraws after any button.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			int id = v.getId();

			// 선 끝 모양, 이음새 변경 버튼
			if (id==R.id.btn_new_makefont_cap){
				et.changeStrokeCap();
			}
			else if (id==R.id.btn_new_makefont_join){
				et.changeStrokeJoin();
			}

			// 필압 변경 버튼
			else if (id==R.id.btn_new_makefont_sensitive) {

				// 대화 상자 값 설정
				View optionView = View.inflate(context, R.layout.dlg_makefont_option, null);
				tvNtolValue = (TextView) optionView.findViewById(R.id.dlg_makeFont_option_value_nTol);
				int ntol = 0;
				// The value returned by setNtol(-1) is read as the current tolerance and mapped to
				// a level 0..10, where a lower tolerance gives a higher level: 0 → 10, 20 → 5, 200
				// or above → 0; a value not in the table, such as 30, leaves the level at 0.
				double dNtol = et.pencilTool.setNtol(-1);
				if (dNtol == 0)
					ntol = 10;
				else if (dNtol == 1)
					ntol = 9;
				else if (dNtol == 2)
					ntol = 8;
				else if (dNtol == 5)
					ntol = 7;
				else if (dNtol == 10)
					ntol = 6;
				else if (dNtol == 20)
					ntol = 5;
				else if (dNtol == 40)
					ntol = 4;
				else if (dNtol == 80)
					ntol = 3;
				else if (dNtol == 120)
					ntol = 2;
				else if (dNtol == 160)
					ntol = 1;
				else if (dNtol > 200)
					ntol = 0;
				else if (dNtol == 200)
					ntol = 0;
				tvNtolValue.setText(getString(R.string.currentLevel) + ": " + ntol);

				// 대화 상자 값 변경 이벤트 및 값 설정
				sbNtol = (SeekBar) optionView.findViewById(R.id.dlg_makeFont_option_seekBar_nTol);
				// Eleven positions, 0..10, match the levels computed above.
				sbNtol.setMax(10);
				sbNtol.incrementProgressBy(1);
				sbNtol.setProgress(ntol);
				sbNtol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {}
                	public void onStartTrackingTouch(SeekBar seekBar) {}
                	// Dragging only updates the label; the tolerance changes only when OK is
                	// pressed.
                	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                		tvNtolValue.setText(getString(R.string.currentLevel) + ": " + progress);
                    }
                });

				// 대화 상자 실행
				new AlertDialog.Builder(context)
				.setTitle(getString(R.string.sensitive))
				.setView(optionView)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// 대화 상자 값을 이용해서 필압 레벨 설정
						double ntol = 200;
						// Inverse of the mapping above, e.g. progress 6 → tolerance 10; progress 0
						// keeps the default of 200. Closing the dialog without OK leaves the
						// tolerance as it was.
						if (sbNtol.getProgress() == 10)
							ntol = 0;
						else if (sbNtol.getProgress() == 9)
							ntol = 1;
						else if (sbNtol.getProgress() == 8)
							ntol = 2;
						else if (sbNtol.getProgress() == 7)
							ntol = 5;
						else if (sbNtol.getProgress() == 6)
							ntol = 10;
						else if (sbNtol.getProgress() == 5)
							ntol = 20;
						else if (sbNtol.getProgress() == 4)
							ntol = 40;
						else if (sbNtol.getProgress() == 3)
							ntol = 80;
						else if (sbNtol.getProgress() == 2)
							ntol = 120;
						else if (sbNtol.getProgress() == 1)
							ntol = 160;
						et.pencilTool.setNtol(ntol);
					}
				}).show();
			}

			// 새 버튼
			else if (id==R.id.btn_new_makefont_new){
				et.initialize();
			}

			// 취소 버튼
			else if (id==R.id.btn_new_makefont_undo){
				et.undo();
			}

			// 크기 보정 버튼
			else if (id==R.id.btn_new_makefont_adjustsize){
				et.changeGlyphSize();
			}

			// 앞 글꼴 버튼
			else if (id==R.id.btn_new_makefont_prefont){
				// Step 1 has no previous step, and makeFont(PRE_FONT) would otherwise read
				// inputGlyph at index -1.
				if (directionIdx==1){
					Toast.makeText(MakeSimple.this, getString(R.string.font_comment_03), Toast.LENGTH_SHORT).show();
				}else 
					makeFont(PRE_FONT);
			}

			// 다음 글꼴 버튼
			else if (id==R.id.btn_new_makefont_nextfont){
				// A step can be left forward only when the editor reports the drawing complete.
				if(! et.complete()) {
					Toast.makeText(MakeSimple.this, getString(R.string.font_comment_02), Toast.LENGTH_SHORT).show();
				}
				else
					makeFont(NEXT_FONT);
			}

			else if (id==R.id.btn_new_makefont_upwidth){
				variableFontWidth=Math.min(variableFontWidth+2,24);
				et.changeGlyphWidth(variableFontWidth);
			}
			else if (id==R.id.btn_new_makefont_downwidth){
				variableFontWidth=Math.max(variableFontWidth-2,0);
				et.changeGlyphWidth(variableFontWidth);
			}

			else if (id==R.id.btn_new_makefont_writing){
				// Write and move modes exclude each other; the two button backgrounds swap to show
				// which one is active.
				et.setEditMode(EditorTool.EDITMODE_WRITE_1);
				btn_new_makefont_writing.setBackgroundResource(R.drawable.makefont_write_pressed);
				btn_new_makefont_moving.setBackgroundResource(R.drawable.makefont_hand_unpressed);
			}

			else if (id==R.id.btn_new_makefont_moving){
				et.setEditMode(EditorTool.EDITMODE_MOVE_GLYPH_4);
				btn_new_makefont_moving.setBackgroundResource(R.drawable.makefont_hand_pressed);
				btn_new_makefont_writing.setBackgroundResource(R.drawable.makefont_write_unpressed);
			}


			et.invalidate();
		}
	};	


	/**
	 * Current step, 1-based: 1..6 while drawing; 7 means all six are done and generation runs.
	 */
	private int directionIdx;



	// 뒤로가기 버튼 처리 함수
	@Override 
	public void onBackPressed(){
		// Back goes through a confirmation dialog instead of closing at once.
		finishDialog();
	}
	


	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 화면 설정
		setContentView(R.layout.atvy_new_makefont);

		Intent i = getIntent();
		inputGlyph = new ArrayList<Glyph>();

		// 입력받을 6개 글자 자리 준비
		for(int ii = 0 ; ii < 6; ii++)
			inputGlyph.add(new Glyph());

		// get glyph array
		curGlyph = new Glyph();
		glyphArray=new GlyphArray();
		// The font is loaded into glyphArray, which is later modified and saved.
		glyphInfoArray = new GlyphInfoArray(this);

		// set direction and index 
		directionIdx = 1;
		writtenIdx   = 0;

		et = new EditorTool(this);
		et.showGuideDirection(true);	
		et.showGuideLine(true);
		et.showWrittenGlyph(true);

		fontName = i.getStringExtra("fontName");
		String fontFilePath = i.getStringExtra("fontFilePath");
		
		// Without a path, the default file is loaded, then the asset font is loaded into the same
		// array, and the save target becomes a new file beside the default, e.g. parent /x and
		// name A → /x/A_ko.rfb.
		if(fontFilePath == null){
			fontFile = new File(F.getDefaultFontFileName(context, "ko"));
			glyphInfoArray.LoadFont(glyphArray, fontFile.getAbsolutePath());
			
			glyphInfoArray.LoadBinaryFontFromAssets(glyphArray, this.getAssets(), "simple.rfb");
			fontFile = new File(fontFile.getParent() + "/" + fontName + "_ko.rfb");
		}
		else {
			// An existing file is edited in place; makeFont backs it up just before saving.
			fontFile = new File(fontFilePath);
			glyphInfoArray.LoadFont(glyphArray, fontFile.getAbsolutePath());
		}
	
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();

		// Width buckets in pixels: 480 → fontSize 0.06, stroke 3; 1080 → 0.1, 5.
		if(width <= 320){
			fontSize=0.04;
			fontWidth=2;

		}else if(width <= 480){
			fontSize=0.06;
			fontWidth=3;

		}else if(width <= 720){
			fontSize=0.08;
			fontWidth=4;

		}else if(width > 720){
			fontSize=0.1;
			fontWidth=5;

		}

		// Name and creation time are written into glyphArray so that they are included when it is
		// saved.
		glyphInfoArray.setFontName(fontName, glyphArray);
		glyphInfoArray.setCreateTime(glyphArray);


		directionArray = new ArrayList<String>();

		// 6개 글자 관련 collection 초기화
		initDirection();
		initCurGlyph();

		// A copy of glyph 294 is the guide for steps 1..5 and one of glyph 290 for step 6. The copies
		// are moved apart horizontally by 120 and 700; the font's glyphs stay in place.
		wGlyph1 = glyphArray.get(294).clone();
		wGlyph2 = glyphArray.get(290).clone();

		// The guide copies are only moved; the font's own glyphs stay where they are.
		wGlyph1.Move(120, 0);	
		wGlyph2.Move(700, 0);	

		// 첫번째 guide glyph 설정
		et.setwrittenGlyph(wGlyph1);
		et.setEditMode(EditorTool.EDITMODE_WRITE_1);
		et.setDirection(directionArray.get(0));

		// ////////////////////////// 버튼 리스너 설정
		// 첫번째 메뉴 버튼
	    findViewById(R.id.btn_new_makefont_sensitive).setOnClickListener(mClickListener);
	    findViewById(R.id.btn_new_makefont_new).setOnClickListener(mClickListener);
	    findViewById(R.id.btn_new_makefont_undo).setOnClickListener(mClickListener);
	    findViewById(R.id.btn_new_makefont_adjustsize).setOnClickListener(mClickListener);
	    findViewById(R.id.btn_new_makefont_prefont).setOnClickListener(mClickListener);
	    findViewById(R.id.btn_new_makefont_nextfont).setOnClickListener(mClickListener);

	    // 두번째 메뉴 버튼
		btn_new_makefont_writing=(Button) findViewById(R.id.btn_new_makefont_writing);
		btn_new_makefont_writing.setOnClickListener(mClickListener);

		btn_new_makefont_moving=(Button) findViewById(R.id.btn_new_makefont_moving);
		btn_new_makefont_moving.setOnClickListener(mClickListener);

		findViewById(R.id.btn_new_makefont_upwidth).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_downwidth).setOnClickListener(mClickListener);

		// 글꼴 이름 보여주기
		((TextView) findViewById(R.id.tv_new_makefont_fontname)).setText(getString(R.string.font_name)+" "+fontName);



		// 글씨를 그릴 부분을 그리는 캔버스에 추가
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout editCanvas = (LinearLayout) findViewById(R.id.edit_Canvas);
		// The editor view fills the canvas area of the layout.
		editCanvas.addView(et, params);

		ckbHandOrientation = (CheckBox)findViewById(R.id.new_makefont_check_handOrientation);
		leftHanderCheck = false;
		ckbHandOrientation.setChecked(leftHanderCheck);
		ckbHandOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// The flag is read by the editor when it draws, so each change is followed by a
			// redraw.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					et.m_leftHandDrawing = true;
					et.invalidate();
				}
				else{
					et.m_leftHandDrawing = false;
					et.invalidate();
				}
			}
		});


		// canvas에 보일 내용 밑 내용 보이게 할 canvas 설정
		fv=(FontView) findViewById(R.id.ll_new_makefont_showwords);
		fv.setFontStrokeWidth(fontWidth);
		fv.setBackgroundColor(Color.TRANSPARENT);
		fv.setVisibility(View.INVISIBLE);
		
		// 보여지는 화면 설정
		renewalView();
	}
	
	
	private FontView fv;
	/**
	 * Rebuilds the preview text for the current step and prints it with a freshly resized copy of
	 * the font.
	 */
	private void renewalView() {
		showwords="";
		for(int i=(directionIdx-2);i<directionIdx;i++){
			if(i>=0)
				showwords+=Words[i];
		}

		cpglyphArray = new GlyphArray();
		// The clone takes the resize, so the glyphs that will be saved keep their size.
		cpglyphArray = glyphArray.clone();	
		cpglyphArray.Resize(fontSize);
		
		fv.printText(cpglyphArray, showwords);
		fv.invalidate();
	}

	// 입력 안내 부분
	private void initDirection() {
		// Builds the six prompts; in Korean the prompt also names the example syllable, otherwise
		// only the letter is shown. Each prompt then gets a step suffix, so the third reads "…
		// (3/6)".
		String addedWord = getString(R.string.input_comment_04);
		int lan = F.getLangCode(context);
		
		if (lan == F.LANG_KO) {
			directionArray.add("'고'의 '\u3131'" + addedWord);
			directionArray.add("'도'의 '\u3137'" + addedWord);
			directionArray.add("'보'의 '\u3142'" + addedWord);
			directionArray.add("'소'의 '" + "\u3145" + "'"+ addedWord);
			directionArray.add("'조'의 '" + "\u3148" + "'"+ addedWord);
			directionArray.add("'거'의 '\u3131'" + addedWord);
		}
		else {
			directionArray.add("'\u3131" + "'" + addedWord);
			directionArray.add("'\u3137" + "'" + addedWord);
			directionArray.add("'\u3142" + "'" + addedWord);
			directionArray.add("'" + "\u3145" + "'" + addedWord);
			directionArray.add("'" + "\u3148" + "'" + addedWord);
			directionArray.add("'\u3131" + "'" + addedWord);
		}

		int len = directionArray.size();
		for (int i = 0; i < len; i++) {
			directionArray.set(i, directionArray.get(i) + " ("
					+ Integer.toString(i + 1) + "/6)");
		}
		direction = directionArray.get(0);
	}

	// 현재 입력 glyph 초기화
	private void initCurGlyph() {
		// Each step that has never been visited starts from an empty glyph handed to the editor.
		curGlyph = new Glyph();
		et.setcurGlyph(curGlyph);
	}



	/**
	 * Saves the editor's glyph into the current slot before moving, so going back or forward keeps
	 * earlier drawings. Trace: at step 1 with writtenIdx 0, Next gives step 2, and 1 > 0 sets
	 * writtenIdx 1 and a blank glyph; Previous then Next again gives 1 > 1 false, so slot 1 is
	 * reloaded.
	 */
	private void makeFont(int type) {
		curGlyph=et.getcurGlyph();
		inputGlyph.set(directionIdx-1,curGlyph);
		
		//글자 입력 관련 설정 
		if (type == NEXT_FONT) {    // 다음 글꼴 버튼
			// directionIdx 증가
			directionIdx = directionIdx + 1;
			if(directionIdx-1>writtenIdx){
				writtenIdx=directionIdx-1;
				initCurGlyph();
			}else 			
				et.setcurGlyph(inputGlyph.get(directionIdx-1));
			
		
		}
		else if (type == PRE_FONT) {    // 앞 글꼴 버튼
			// directionIdx 감소
			directionIdx = directionIdx - 1; 
			// Only reached when directionIdx was above 1, so the index is at least 0.
			et.setcurGlyph(inputGlyph.get(directionIdx-1));
		}



		// After step 6, Next makes directionIdx 7, which exceeds the six prompts; no inputGlyph
		// slot 6 is read because this branch replaces the normal step update.
		if ( directionIdx > directionArray.size()) {  // 모든 글꼴 입력 완료시 directionIdx는 7.
			// 글자 생산 (크기변경 포함)
			final ProgressDialog progressDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
			// Created on the UI thread, so its callback runs there: it dismisses the progress
			// dialog and shows the help image, whose button opens ViewFont on the saved file and
			// closes this activity.
			final Handler mHandler = new Handler(new Handler.Callback() {
     			public boolean handleMessage(Message msg) {
     				progressDlg.dismiss();
     				
     				ImageView iv = new ImageView(context);
     				iv.setImageResource(R.drawable.modify_help);
     				DialogImage dlg = new DialogImage(context, iv, new DialogImage.OnButtonClickListener() {
     					public void OnClick() {
     						Intent intent = new Intent(MakeSimple.this, ViewFont.class);
							// The language matches the setLang(F.LANG_KO) applied before saving.
							intent.putExtra("language", F.LANG_KO);
							intent.putExtra("editableFont", true);
							intent.putExtra("fontFilePath", fontFile.getAbsolutePath());
							context.startActivity(intent);
							finish();
     					}
     				});
     				dlg.show();
     				return true;
     			}
     		});
			// Generation and saving run off the UI thread in this order: set language, build
			// glyphs, back up the old file, save, then notify the handler.
			Thread t = new Thread() {
				public void run(){
					super.run();

					glyphArray.setLang(F.LANG_KO);		
					makeFontFromSixGlyph();
					
					F.backupFile(fontFile.getAbsolutePath());
					glyphInfoArray.SaveFont(glyphArray, fontFile.getAbsolutePath(), true);
					mHandler.sendEmptyMessage(0);
				}
			};
			t.start();
		}

		// 최종 단계까지 못 갔을때
		else {
			direction = directionArray.get(directionIdx - 1);
			et.setDirection(direction);
			
			// Step 6 switches to the second guide; stepping back to 5 or below switches to the
			// first again.
			if(directionIdx<=5)
				et.setwrittenGlyph(wGlyph1);
			else if(directionIdx==6){
				et.setwrittenGlyph(wGlyph2);
			}
				
			renewalView(); 
		}
	}


	// ///////////////////////////////////////////////////
	// 6글자로 글꼴 생성하는 부분
	// ///////////////////////////////////////////////////
	private void makeFontFromSixGlyph() {


		// 선언
		final int leftBottomMaxEdgeIdx[] = { 115,118,122,124,127};
		// Builds the font from the six drawings: the first five fill slot pairs starting at
		// 115..127 and 96..108 (slot 96 takes the sixth drawing), then blocks of 19 glyphs are
		// copied with adjusted next or origin points or scaling into 96..114, 115..133, 134..152,
		// 153..171 and 172..190, and finally 96..190 are scaled again into 191..285.
		final int gEdgeIdx[] = { 96,99,103,105,108};
		final int gMaxEdgeIdx =96;

		int edgeNum; // 0부터 센 edge 번호
		GlyphArray tmpGlyphArray = glyphArray.clone();
		Glyph tempGlyph;
		ArrayList<Glyph> maxEdgeGlyph;


		// [inputGlyph] data copy
		maxEdgeGlyph= new ArrayList <Glyph>();
		for( int i=0;i<5; i++)
			maxEdgeGlyph.add(inputGlyph.get(i));

		// [2] 생성한 가장 큰 edge를 맞춰 생성한 글자 save
		// left bottom max edge idx 115~127
		for (int i = 0; i < leftBottomMaxEdgeIdx.length; i++) {
			// setJaum writes both an index and the one after it, so the pairs are 115/116,
			// 118/119, 122/123, 124/125 and 127/128.
			setJaum(tmpGlyphArray, maxEdgeGlyph.get(i), leftBottomMaxEdgeIdx[i]);
		}

		// 96~108 자리는 첫 글자 대신 여섯번째 글자 사용
		ArrayList<Glyph> gEdgeGlyph = new ArrayList<Glyph>();
		// Order matches gEdgeIdx: sixth drawing for 96, then drawings 2..5 for 99..108.
		gEdgeGlyph.add(inputGlyph.get(5));
		gEdgeGlyph.addAll(maxEdgeGlyph.subList(1, 5));
		for (int i = 0; i < gEdgeIdx.length; i++) {
			setJaum(tmpGlyphArray, gEdgeGlyph.get(i), gEdgeIdx[i]);
		}

		// [3-2] adjust 'ㄱ'
		int gcompidx[] = { 0, 1, 3, 4, 7, 8, 9, 10, 12, 13 };
		ArrayList<Glyph> gcompGlyphArray = new ArrayList<Glyph>();
		Glyph tempgGlyph;
		for (int i = gMaxEdgeIdx; i <= 114; i++) {
			tempgGlyph = tmpGlyphArray.get(i);
			tempgGlyph = tempgGlyph.clone();
			gcompGlyphArray.add(tempgGlyph);
		}

		// initialize 글꼴 번호
		Glyph compGlyph;
		edgeNum = -1;
		for (int i = gMaxEdgeIdx; i <= 114; i++) {
			edgeNum++;
			for (int j = 0; j < gcompidx.length; j++) {
				if (edgeNum == gcompidx[j]) {
					compGlyph = gcompGlyphArray.get(gcompidx[j]);
					// The next point goes 50 to the right of the glyph, at its vertical middle:
					// bounds left 0, right 200, top 100, bottom 300 give (250, 200).
					compGlyph.next = new CRFPoint(
							compGlyph.GetBounds().right + 50,
							(compGlyph.GetBounds().bottom + compGlyph.GetBounds().top) / 2);
					gcompGlyphArray.set(gcompidx[j], compGlyph);
				}
			}
		}

		// save
		for (int i = 0; i < 19; i++) {
			// The 19 adjusted glyphs replace 96..114 in the font.
			glyphArray.set(gMaxEdgeIdx+i, gcompGlyphArray.get(i));
		}

		// [3-3] adjust 'ㄴ'
		for (int i = 115; i <= 133; i++) {
			compGlyph = tmpGlyphArray.get(i);
			// Every glyph of 115..133 gets an origin at its horizontal middle, 50 below its
			// bottom, and is stored in the font at the same index.
			compGlyph.org = new CRFPoint((compGlyph.GetBounds().left + compGlyph.GetBounds().right) / 2,
					compGlyph.GetBounds().bottom + 50);
			glyphArray.set(i, compGlyph);
		}

		ArrayList<Glyph> orgGlyphArray = new ArrayList<Glyph>();
		for (int i = 115; i <= 133; i++) {
			tempgGlyph = tmpGlyphArray.get(i);
			tempgGlyph = tempgGlyph.clone();
			orgGlyphArray.add(tempgGlyph);
		}

		// initialize 글꼴 번호
		edgeNum = -1;
		for (int i = 115; i <= 133; i++) {
			edgeNum++;
			for (int l = 0; l < gcompidx.length; l++) {
				if (edgeNum == gcompidx[l]) {
					compGlyph = orgGlyphArray.get(gcompidx[l]);
					// Only the y of the origin is reset for the listed offsets; x stays as it was.
					compGlyph.org.y = compGlyph.GetBounds().bottom + 50;
					orgGlyphArray.set(gcompidx[l], compGlyph);
				}
			}
		}

		// save
		for (int i = 0; i < 19; i++) {
			// Origin-adjusted copies go to 134..152.
			glyphArray.set(134 + i, orgGlyphArray.get(i));
		}

		// 0.8배 축소한 'ㄴ'
		gcompGlyphArray = new ArrayList<Glyph>();
		for (int i = 115; i <= 133; i++) {
			tempgGlyph = tmpGlyphArray.get(i);
			tempgGlyph = tempgGlyph.clone();
			gcompGlyphArray.add(tempgGlyph);
		}

		// initialize 글꼴 번호
		edgeNum = -1;
		for (int i = 115; i <= 133; i++) {
			edgeNum++;
			for (int l = 0; l < gcompidx.length; l++) {
				if (edgeNum == gcompidx[l]) {
					compGlyph = gcompGlyphArray.get(gcompidx[l]);
					// Listed offsets shrink to 0.8 with no origin change; the block goes to
					// 153..171.
					compGlyph.Resize(0.8);
					gcompGlyphArray.set(gcompidx[l], compGlyph);
				}
			}
		}

		for (int i = 0; i < 19; i++) {
			glyphArray.set(153 + i,gcompGlyphArray.get(i));
		}

		// 0.9배 축소한 'ㄴ'
		gcompGlyphArray = new ArrayList<Glyph>();
		// This block is built from orgGlyphArray, not from tmpGlyphArray, so it carries the bottom+50
		// origin set above before the 0.9 scaling.
		for (Glyph orgGlyph : orgGlyphArray) {
			gcompGlyphArray.add(orgGlyph.clone());
		}

		// initialize 글꼴 번호
		edgeNum = -1;
		for (int i = 115; i <= 133; i++) {
			edgeNum++;
			for (int l = 0; l < gcompidx.length; l++) {
				if (edgeNum == gcompidx[l]) {
					compGlyph = gcompGlyphArray.get(gcompidx[l]);
					compGlyph.Resize(0.9);
					gcompGlyphArray.set(gcompidx[l], compGlyph);
				}
			}
		}

		for (int i = 0; i < 19; i++) {
			// The 0.9-scaled block goes to 172..190.
			glyphArray.set(172 + i,gcompGlyphArray.get(i));
		}


		// 0.8배 축소한 glyph를 95칸 뒤 자리에 복사
		Glyph furtherGlyph;
		// Must run after all saves above, since it reads the finished 96..190: each glyph, scaled
		// by 0.8, replaces the contents of the glyph 95 places later, e.g. 100 → 195, giving
		// 191..285.
		for (int i = 96; i <= 190; i++) {
			tempGlyph = glyphArray.get(i).clone();
			furtherGlyph = glyphArray.get(i + 95).clone();
			tempGlyph.Resize(0.8);
			
			// The target keeps its own object but takes the scaled strokes, an advance from getMRP
			// and the next and origin points of the scaled copy.
			furtherGlyph.clear();
			furtherGlyph.addAll(tempGlyph);
			
			
			// adjust furtherchar
			furtherGlyph.advance = furtherGlyph.getMRP().clone();
			furtherGlyph.next =tempGlyph.next.clone();
			furtherGlyph.org=tempGlyph.org.clone();
			glyphArray.set(i + 95, furtherGlyph);
		}
	}

	// ///////////////////////////////////////////////////
	// 'ㄱ', 'ㄴ' glyph 생성하는 부분
	// ///////////////////////////////////////////////////
	private void setJaum(GlyphArray tempArray, Glyph insertGlyph,
			int leftBottomMaxEdgeIdx) {

		// Replaces the contents of slot idx with the drawing, then fills slot idx+1 with two
		// copies side by side; both glyphs are shifted so that their left bound is 0, and their
		// advance is taken from getMRP.
		Glyph tempGlyph1 = tempArray.get(leftBottomMaxEdgeIdx);

		Glyph tempGlyph2;		
	
		tempGlyph1.clear();
		tempGlyph1.AddAll(insertGlyph);
		// Shifting by the negative left bound puts the left edge at 0: left 35 moves by -35.
		tempGlyph1.Move(-tempGlyph1.GetBounds().left, 0);
		tempGlyph1.advance = tempGlyph1.getMRP();
		tempArray.set(leftBottomMaxEdgeIdx, tempGlyph1);

		// 입력 글자를 옆으로 이어 붙인 겹자음 glyph
		Glyph dupGlyph = insertGlyph.clone();
		int width = dupGlyph.GetBounds().right - dupGlyph.GetBounds().left;
		// The first copy moves right by its width plus 10, e.g. width 200 moves it 210, and an
		// unmoved copy is then added on the left before Resize(0.7, 0.9).
		dupGlyph.Move(width + 10, 0);
		dupGlyph.AddAll(insertGlyph.clone());
		dupGlyph.Resize(0.7, 0.9);
		
		tempGlyph2 = tempArray.get(leftBottomMaxEdgeIdx + 1);		
		tempGlyph2.clear();
		tempGlyph2.AddAll(dupGlyph);
		tempGlyph2.Move(-tempGlyph2.GetBounds().left, 0);
		tempGlyph2.advance = tempGlyph2.getMRP();
		tempArray.set(leftBottomMaxEdgeIdx + 1, tempGlyph2);
	}


	/**
	 * Yes only calls finish(); nothing is saved here. No closes the dialog and keeps the activity
	 * open.
	 */
	public void finishDialog(){

		new AlertDialog.Builder(MakeSimple.this)
		.setTitle(getString(R.string.app_name))
		.setMessage(getString(R.string.make_font_finish))
		.setIcon(R.drawable.main_icon)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		})
		.setNegativeButton(getString(R.string.no), null)
		.show();
	}

}
