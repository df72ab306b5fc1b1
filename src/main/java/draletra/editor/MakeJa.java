/*
 * Lets the user hand-draw Japanese kana one by one into a font. Each step shows a prompt and a
 * preview of sample words. A completed glyph is stored at a slot worked out from the jpInfos
 * table. While writing base kana, small, voiced and semi-voiced forms are built from it
 * automatically. Every fifth new glyph triggers an intermediate save, and after the last prompt
 * the font is saved on a background thread before the font viewer opens. The step state is
 * directionIdx, writtenIdx and jpInfo_pos, and the click handlers move it forward or back through
 * makeFont.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;

/*--------------------------------------
 * 日本語フォント作成でグリフを作成する
 *--------------------------------------*/
public class MakeJa extends Activity {

	Context context = this;
	/**
	 * Font being built; onCreate pads it to 669 glyphs, with hiragana in slots 500..582 and
	 * katakana in 583..668.
	 */
	private GlyphArray glyphArray;
	/**
	 * Scaled copy of glyphArray, rebuilt by renewalView only to draw the preview words.
	 */
	private GlyphArray cpglyphArray;
	private Glyph curGlyph;
	private String fontName;
	private File fontFile;
	private EditorTool et;
	/**
	 * Highest prompt index finished so far; a value above directionIdx means the user has stepped
	 * back over glyphs already written.
	 */
	private int writtenIdx;
	/**
	 * One-based index of the current prompt in directionArray; the input is finished once it
	 * passes directionArray.size().
	 */
	private int directionIdx;
	private String direction;
	/**
	 * Prompt texts for the current makingState, filled once by initDirection.
	 */
	private ArrayList<String> directionArray;
	private FontView fv;
	private GlyphInfoArray glyphInfoArray;
	/**
	 * Selects the character set using the constants below: 0 and 1 are base hiragana and katakana,
	 * 2 and 3 are their small and voiced forms.
	 */
	private int makingState;
	/**
	 * First glyph slot of the current kana block (500 or 583), so a glyph's slot is curCase +
	 * jpInfo_pos.
	 */
	private int curCase;
	/**
	 * Current row in jpInfos; -1 before the first advance, so getNextJpInfosPos lands on row 0 or
	 * later.
	 */
	int jpInfo_pos;
	private Button btn_new_makefont_writing;
	private Button btn_new_makefont_moving;
	private TextView tvNtolValue = null;
	private SeekBar sbNtol = null;

	private boolean leftHanderCheck;
	private CheckBox ckbHandOrientation;

	/**
	 * Read from preferences in onCreate; when true, the step state and font path come from the
	 * saved session instead of the intent.
	 */
	private boolean bIntermediateSavedData;

	private TextView textView;

	/** 日本語フォント作成時の種別 */
	private final int HIRAGANA			= 0;
	private final int KATAKANA			= 1;
	private final int HIRAGANA_VOICED	= 2;
	private final int KATAKANA_VOICED	= 3;

	/** makeFont の進む・戻る指定 */
	private final int NEXT_FONT		= 1;
	private final int PRE_FONT		= 2;

	/**
	 * Scale factor for the preview copy, overwritten in onCreate from the screen width.
	 */
	private static double fontSize = 0.1;
	private static float fontWidth = 3;
	/**
	 * Stroke width changed by the width buttons in steps of 2 and held to the range 0..24.
	 */
	private int variableFontWidth = 9;

	/**
	 * Passed for the six trailing point arguments of every makeGlyph call in this class.
	 */
	private static final CRFPoint NULL_POINT = new CRFPoint(0, 0);

	private String showwords="입력글꼴";
	/**
	 * Sample words for the preview; renewalView shows entries directionIdx-2 and directionIdx-1,
	 * so the first two entries are empty and nothing shows until enough glyphs exist.
	 */
	private String words[] = {"","","あい"," あう"," あえ"," あお"," かお"," あき",
			" いく"," かけ"," こく"," えさ"," しかい"," すうじ", " あせ"," そうじ",
			" あした"," ちかい"," いくつ"," あいて"," とおい"," なか"," にく", " ぬく",
			" ねがい"," あの"," はか"," ひかく"," ふかい"," へいき"," ほう"," あたま", " みかた",
			" むいか"," あめ"," もし"," やく"," ゆうき"," ようか"," らく"," りかい", " する",
			" あれ"," うしろ"," わかい"," あんな"," あれ"};
	/**
	 * Katakana copies of words, built in onCreate by shifting each kana by 96.
	 */
	private String words2[] = null;

	/**
	 * 各グリフ位置の情報
	 * {1: 基本文字（ひらがな・カタカナで手書き） / 0: 派生文字（小書き・濁音などで手書き）,
	 *  派生の種類 (1: 小書き, 2: 濁音, 4: 半濁音)}
	 */
	int[][] jpInfos = {

		{0, 1}, {1, 1},	//ぁ あ
		{0, 1}, {1, 1},	//ぃ い
		{0, 1}, {1, 1},	//ぅ う
		{0, 1}, {1, 1},	//ぇ え
		{0, 1}, {1, 1},	//ぉ お

		{1, 2}, {0, 2},	//か が
		{1, 2}, {0, 2},	//き ぎ
		{1, 2}, {0, 2},	//く ぐ
		{1, 2}, {0, 2},	//け げ
		{1, 2}, {0, 2},	//こ ご

		{1, 2}, {0, 2},	//さ ざ
		{1, 2}, {0, 2},	//し じ
		{1, 2}, {0, 2},	//す ず
		{1, 2}, {0, 2},	//せ ぜ
		{1, 2}, {0, 2},	//そ ぞ

		{1, 2}, {0, 2},	//た だ
		{1, 2}, {0, 2},	//ち ぢ
		{0, 1}, {1, 3}, {0, 2},	//っ つ づ
		{1, 2}, {0, 2},	//て で
		{1, 2}, {0, 2},	//と ど

		{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0},	//な に ぬ ね の

		{1, 6}, {0, 2}, {0, 4},	//は ば ぱ
		{1, 6}, {0, 2}, {0, 4},	//ひ び ぴ
		{1, 6}, {0, 2}, {0, 4},	//ふ ぶ ぷ
		{1, 6}, {0, 2}, {0, 4},	//へ べ ぺ
		{1, 6}, {0, 2}, {0, 4},	//ほ ぼ ぽ

		{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0},	//ま み む め も

		{0, 1}, {1, 1},	//ゃ や
		{0, 1}, {1, 1},	//ゅ ゆ
		{0, 1}, {1, 1},	//ょ よ

		{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0},	//ら り る れ ろ

		{0, 1}, {1, 1},	//ゎ わ
		{0, 0}, {0, 0},	//ゐ ゑ
		{1, 0}, {1, 0},	//を ん

		{0, 0}, {0, 0}, {0, 0}, {0, 0},
	};

	/**
	 * Back asks for confirmation instead of leaving at once.
	 */
	@Override
	public void onBackPressed() {
		finishDialog();
	}// end onBackPressed

	/**
	 * Yes ends the activity with finish() and no save happens here; No has a null listener and
	 * only closes the dialog.
	 */
	public void finishDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.make_font_finish))
			.setIcon(R.drawable.main_icon)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), null)
			.show();
	};// end finishDialog

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_new_makefont);

		// 既存データの取得
		Intent intent = getIntent();

		// 中間保存データが存在するかしないかを取得
		SharedPreferences prefs = context.getSharedPreferences("draletra_dethpencil" , Context.MODE_PRIVATE);
		// Decides below whether the session resumes from saved preferences or starts from the
		// intent extras.
		this.bIntermediateSavedData = prefs.getBoolean("IntermediateFontSaveExist", false);

		curGlyph = new Glyph();
		this.glyphArray = new GlyphArray();
		this.glyphInfoArray = new GlyphInfoArray(context);
		directionIdx = 1;
		writtenIdx = 0;
		jpInfo_pos = -1;

		// ひらがなの単語をカタカナに変換
		words2 = new String[words.length];
		for (int i = 0; i <words.length; i++) {
			String temp = words[i];
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j <temp.length(); j++){
				// The hiragana and katakana blocks lie 96 (0x60) code points apart, e.g. あ U+3042
				// + 96 = ア U+30A2. The leading space stays a space.
				char code = temp.charAt(j) == ' ' ? ' ' : (char)(temp.charAt(j) + 96);
				sb.append(code);
			}
			words2[i] = sb.toString();
		}

		et = new EditorTool(this);
		et.showGuideDirection(true);
		et.showGuideLine(true);
		et.showWrittenGlyph(true);
		directionArray = new ArrayList<String>();

		if(bIntermediateSavedData) {
			directionIdx = prefs.getInt("savedDirectionIdx", 1);
			// Treats every prompt before the restored one as already written, so moving forward
			// creates new glyphs.
			writtenIdx = directionIdx - 1;
			makingState = prefs.getInt("savedMakingState", 0);
			jpInfo_pos = prefs.getInt("savedJpInfo_pos", -1);
	        this.fontName = prefs.getString("savedFontName", null);
	        String savedFontFilePath = prefs.getString("savedFontFilePath", null);
	        this.fontFile = new File(savedFontFilePath);
			// Loads the partly built font from the saved file path.
			glyphInfoArray.LoadFont(this.glyphArray, savedFontFilePath);
			initDirection();
			et.setDirection(directionArray.get(directionIdx - 1));
		}
		else {
			directionIdx = 1;
			writtenIdx = 0;
			jpInfo_pos = -1;

			// Only a fresh start reads the intent extras; the resumed branch above takes them from
			// preferences.
			makingState = intent.getIntExtra("makingState", 0);
			fontName = intent.getStringExtra("fontName");
			String fontFilePath = intent.getStringExtra("fontFilePath");

        	// Without a given file, the built-in Japanese font is the base and is saved later as
        	// "<fontName>_ja.rfb" beside it.
        	if (fontFilePath == null) {
        		// プリインストールの日本語RFBの内容を取得
    			fontFile = new File(F.getDefaultFontFileName(context, "ja"));

    			// 任意のRFFファイルを読み込み
    			glyphInfoArray.LoadFont(this.glyphArray, fontFile.getAbsolutePath());

        		// ここで保存するフォントファイル名を変更する
        		fontFile = new File(fontFile.getParent()+"/"+fontName+"_ja"+".rfb");
        	} else {
        		// プリインストールの日本語RFBの内容を取得
    			fontFile = new File(F.getDefaultFontFileName(context, "ja"));

    			// 任意のRFFファイルを読み込み
    			glyphInfoArray.LoadFont(this.glyphArray, fontFile.getAbsolutePath());

    			// プリインストールの日本語RFBのclone
    			GlyphArray prebuiltGlyphArray = this.glyphArray.clone();

    			// ファイルの内容を取得
    			fontFile = new File(fontFilePath);
    			glyphInfoArray.LoadFont(this.glyphArray, fontFile.getAbsolutePath());

    			// Appends built-in glyphs only at indices past the loaded font's size; e.g. a
    			// 600-glyph file gets built-in glyphs 600..668 appended.
    			for(int i=glyphArray.size(); i<prebuiltGlyphArray.size(); i++) {
    				glyphArray.Add(prebuiltGlyphArray.get(i));
    			}
        	}
			this.glyphInfoArray.setFontName(this.fontName, this.glyphArray);
			this.glyphInfoArray.setCreateTime(this.glyphArray);
			initDirection();
			et.setDirection(directionArray.get(0));
		}

		// Voiced states 2 and 3 share the blocks of states 0 and 1, so the remainder by 2 picks
		// the hiragana or katakana block.
		switch(makingState%2) {
			case HIRAGANA :
				curCase = 500;
				break;
			case KATAKANA :
				curCase = 583;
				break;
			default :
				break;
		}
		// Needs curCase and glyphArray ready, because in voiced states initCurGlyph clones an
		// existing glyph from curCase + jpInfo_pos.
		initCur();

		// 端末の画面サイズを取得する
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();

		// 解像度に合わせたフォントサイズとストローク幅を設定する
		if (width <= 320) {
			// Preview scale and stroke width grow in four screen-width bands, e.g. 600 px falls in
			// the 480..720 band and gets 0.08 and 4.
			fontSize = 0.04;
			fontWidth = 2;
		} else if (width <= 480) {
			fontSize = 0.06;
			fontWidth = 3;
		} else if (width <= 720) {
			fontSize = 0.08;
			fontWidth = 4;
		}else if (width > 720) {
			fontSize = 0.10;
			fontWidth = 5;
		}

		findViewById(R.id.btn_new_makefont_cap).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_join).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_sensitive).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_new).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_undo).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_adjustsize).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_prefont).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_nextfont).setOnClickListener(mClickListener);

		this.btn_new_makefont_writing = (Button) findViewById(R.id.btn_new_makefont_writing);
		this.btn_new_makefont_writing.setOnClickListener(mClickListener);

		this.btn_new_makefont_moving = (Button) findViewById(R.id.btn_new_makefont_moving);
		this.btn_new_makefont_moving.setOnClickListener(mClickListener);

		findViewById(R.id.btn_new_makefont_upwidth).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_downwidth).setOnClickListener(mClickListener);

		LinearLayout.LayoutParams editParams= new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout editLayout = (LinearLayout)this.findViewById(R.id.edit_Canvas);
		// The editor canvas is created in code and filled into the layout slot.
		editLayout.addView(this.et,editParams);

		this.ckbHandOrientation = (CheckBox) findViewById(R.id.new_makefont_check_handOrientation);
		this.leftHanderCheck = false;
		this.ckbHandOrientation.setChecked(this.leftHanderCheck);
		// Only switches the editor's left-hand drawing flag and redraws it.
		this.ckbHandOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					et.m_leftHandDrawing = true;
					et.invalidate();
				} else {
					et.m_leftHandDrawing = false;
					et.invalidate();
				}
			}
		});

		// フォント名を表示
		textView = (TextView) findViewById(R.id.tv_new_makefont_fontname);
		textView.setText(getString(R.string.font_name) + " " + fontName);

		int arraySize = glyphArray.size();
		// Pads with clones of glyph 0 and sets each clone's code and ID, so every kana slot exists
		// before makeGlyph writes to it.
		if (arraySize < 669) { // ひらがな＋カタカナ
			Glyph tempGlyph = glyphArray.get(0);
			for (int i = arraySize; i < 669; i++) {
				glyphArray.Add(tempGlyph.clone());
				int code = 0;
				// Maps slots to code points: slot 500 gives 500+11353+500 = 12353 (U+3041, small
				// a) and slot 583 gives 583+11866 = 12449 (U+30A1); slots below 500 get code 0.
				if(500 <= i && i <= 582)	code = i + 11353 + 500;
				else if(583 <= i && i <= 668)	code = i + 11866;
				glyphArray.get(i).setItems("code", ""+code);
				glyphArray.get(i).glyphID = i;
			}
		}

		// Starts in writing mode, matching the write button's pressed look.
		et.setEditMode(EditorTool.EDITMODE_WRITE_1);

		this.fv = (FontView) this.findViewById(R.id.ll_new_makefont_showwords);
		fv.setFontStrokeWidth(fontWidth);
		fv.setBackgroundColor(Color.TRANSPARENT);

		renewalView();

	}// end onCreate

	/**
	 * 下のフォントビューの更新
	 */
	private void renewalView() {
		//下のフォントビューの更新
		showwords = "";
		// Joins the two words before the current prompt, e.g. directionIdx 3 gives
		// words[1]+words[2] = "あい"; voiced states show no words.
		for (int i = directionIdx-2; i < directionIdx; i++) {
			if (i >= 0 && makingState == HIRAGANA) {
				showwords += words[i];
			} else if (i >= 0 && makingState == KATAKANA) {
				showwords += words2[i];
			}
		}
		cpglyphArray = new GlyphArray();
		cpglyphArray = this.glyphArray.clone();
		// The clone is resized, not glyphArray, so stored glyphs keep their size.
		cpglyphArray.Resize(this.fontSize); //フォント全体をfontSize倍にリサイズ

		this.fv.printText(cpglyphArray, showwords);
		this.fv.invalidate();
	}

	/**
	 * Appends to directionArray without clearing it, so it runs once per onCreate.
	 */
	private void initDirection() {
		String[] directionStrs = null;
		String append = getString(R.string.input_comment_04);

		if (makingState == HIRAGANA) {
			String[] tmp = {"'あ'", "'い'", "'う'", "'え'", "'お'", "'か'", "'き'", "'く'",
					"'け'", "'こ'", "'さ'", "'し'", "'す'", "'せ'",
					"'そ'", "'た'", "'ち'", "'つ'", "'て'", "'と'", "'な'", "'に'",
					"'ぬ'", "'ね'", "'の'", "'は'", "'ひ'", "'ふ'", "'へ'", "'ほ'",
					"'ま'", "'み'", "'む'", "'め'", "'も'", "'や'", "'ゆ'", "'よ'",
					"'ら'", "'り'", "'る'", "'れ'", "'ろ'", "'わ'", "'を'", "'ん'"};
			directionStrs = tmp;
		} else if (makingState == KATAKANA) {
			String[] tmp = {"'ア'", "'イ'", "'ウ'", "'エ'", "'オ'", "'カ'", "'キ'", "'ク'",
					"'ケ'", "'コ'", "'サ'", "'シ'", "'ス'", "'セ'",
					"'ソ'", "'タ'", "'チ'", "'ツ'", "'テ'", "'ト'", "'ナ'", "'ニ'",
					"'ヌ'", "'ネ'", "'ノ'", "'ハ'", "'ヒ'", "'フ'", "'ヘ'", "'ホ'",
					"'マ'", "'ミ'", "'ム'", "'メ'", "'モ'", "'ヤ'", "'ユ'", "'ヨ'",
					"'ラ'", "'リ'", "'ル'", "'レ'", "'ロ'", "'ワ'", "'ヲ'", "'ン'"};
			directionStrs = tmp;
		} else if (makingState == HIRAGANA_VOICED) {
			String[] tmp = {"'ぁ'", "'ぃ'", "'ぅ'", "'ぇ'", "'ぉ'", "'が'", "'ぎ'", "'ぐ'",
					"'げ'", "'ご'", "'ざ'", "'じ'", "'ず'",
					"'ぜ'", "'ぞ'", "'だ'", "'ぢ'", "'っ'", "'づ'", "'で'", "'ど'", "'ば'",
					"'ぱ'", "'び'", "'ぴ'", "'ぶ'", "'ぷ'", "'べ'", "'ぺ'", "'ぼ'", "'ぽ'",
					"'ゃ'", "'ゅ'", "'ょ'", "'ゎ'", "'ゐ'", "'ゑ'"};
			directionStrs = tmp;
		} else if (makingState == KATAKANA_VOICED) {
			String[] tmp = {"'ァ'", "'ィ'", "'ゥ'", "'ェ'", "'ォ'", "'ガ'", "'ギ'", "'グ'",
					"'ゲ'", "'ゴ'", "'ザ'", "'ジ'", "'ズ'",
					"'ゼ'", "'ゾ'", "'ダ'", "'ヂ'", "'ッ'", "'ヅ'", "'デ'", "'ド'", "'バ'",
					"'パ'", "'ビ'", "'ピ'", "'ブ'", "'プ'", "'ベ'", "'ペ'", "'ボ'", "'ポ'",
					"'ャ'", "'ュ'", "'ョ'", "'ヮ'", "'ヰ'", "'ヱ'", "'ヴ'", "'ヵ'", "'ヶ'"};
			directionStrs = tmp;
		}
		// 作成先ArrayListに作成した文字情報を挿入
		for (int i = 0; i < directionStrs.length; i++) {
			// Each prompt ends with its position, e.g. the third hiragana prompt reads "'う'" +
			// instruction + "(3/46)".
			directionArray.add(directionStrs[i] + append + "("+(i+1)+"/"+directionStrs.length+")");
		}
		direction = directionArray.get(0);
	}

	// 次の文字位置へ進めてグリフを初期化する
	private void initCur() {
		// Moves jpInfo_pos first, because initCurGlyph picks its source glyph from the new row.
		getNextJpInfosPos();
		initCurGlyph();
	}// end initCur

	/**
	 * In base states the user starts from a blank glyph. In voiced states the start depends on the
	 * derivation code in the row's second column.
	 */
	private void initCurGlyph() {
		if(2 <= makingState &&
				jpInfos[jpInfo_pos][1] != 4 ) {
			int glyphIdx;
			switch(jpInfos[jpInfo_pos][1]) {
			case 0:		//派生元なし
				curGlyph = new Glyph();
				break;
			case 1:		//小書き（同じ位置のグリフ）
				// A small kana row starts from the glyph already in its own slot, which
				// makeOtherJapanese filled by shrinking the base kana.
				glyphIdx = curCase + jpInfo_pos;
				curGlyph = glyphArray.get(glyphIdx).clone();
				break;
			case 2:		//濁音（一つ前の清音のグリフ）
				// A voiced kana sits right after its base in the table, e.g. が after か, so the
				// base is one slot back.
				glyphIdx = curCase + jpInfo_pos - 1;
				curGlyph = glyphArray.get(glyphIdx).clone();
				break;
			default:
				break;
			}
		}
		else if(2 <= makingState &&
				jpInfos[jpInfo_pos][1] == 4 ) {
			int glyphIdx;
			// A semi-voiced kana sits two rows after its base (は, ば, ぱ), so the clone comes from
			// two slots back.
			glyphIdx = curCase + jpInfo_pos - 2;
			curGlyph = glyphArray.get(glyphIdx).clone();
		}
		else {
			curGlyph = new Glyph();
		}
		et.setcurGlyph(curGlyph);
	}// end initCurGlyph

	private void makeFont(int flag) {
		if(flag == NEXT_FONT) {
			// tmpInt plus directionIdx cancel out below, so the stored slot is simply curCase +
			// jpInfo_pos.
			int tmpInt = jpInfo_pos - directionIdx;

			curGlyph = et.getcurGlyph();

			//整形
			int adjust = curGlyph.GetBounds().left;
			// Shifts the glyph so its left bound sits at x 0; e.g. a left bound of 120 moves every
			// point 120 to the left.
			curGlyph.Move(-adjust, 0);

			//グリフアレイに追加
			int pos = curCase + tmpInt + directionIdx;
			glyphArray.makeGlyph(pos, curGlyph, curGlyph.getMLP(), curGlyph.getMRP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);

			// Only base kana derive other glyphs; in voiced states the drawn glyph is stored as it
			// is.
			if(makingState<2) {
				//ひらがな・カタカナの場合
				makeOtherJapanese(glyphArray, pos);
			}

			// When revisiting, the next row's existing glyph is loaded for editing instead of a
			// blank one.
			if(directionIdx < writtenIdx) {	//既存グリフに対する修正作業中
				tmpInt = getNextJpInfosPos() + curCase;
				curGlyph = glyphArray.get(tmpInt).clone();
				et.setcurGlyph(curGlyph);
			} else {						//新規グリフに対する作業
				// The check uses writtenIdx before it is raised, so saves happen after the 5th,
				// 10th, 15th new glyph; the saved pos is the glyph just stored, because initCur
				// runs afterwards.
				if(this.writtenIdx % 5 == 4){
					RF_flat_DraleTra.intermediateSaveFont(context, F.LANG_JA, fontName, fontFile, directionIdx, makingState, jpInfo_pos, glyphInfoArray, glyphArray);
				}
				initCur();
			}
			// Raised only going forward, so stepping back and forward again keeps the furthest
			// point reached.
			if(writtenIdx < directionIdx) {
				writtenIdx = directionIdx;
			}
			directionIdx++;
		} else if(flag == PRE_FONT) {
			// Steps jpInfo_pos back to the previous row of the current kind and reopens its stored
			// glyph; the click handler allows this only when directionIdx is at least 2.
			int glyphIdx = curCase + getPreJpInfosPos();
			curGlyph = glyphArray.get(glyphIdx).clone();
			et.setcurGlyph(curGlyph);
			directionIdx--;
		}

		/* 終了処理 */
		if (directionIdx-1 == directionArray.size()) {
			// Reached when directionIdx is one past the last prompt, e.g. 47 after the 46 base
			// hiragana.
			Toast.makeText(this, getString(R.string.mission_complete),
					Toast.LENGTH_SHORT).show();			

			glyphArray.setLang(F.LANG_JA);
			final ProgressDialog progressDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
			// Built on the UI thread, so handleMessage dismisses the dialog and starts the viewer
			// there after the worker thread posts.
			final Handler mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					progressDlg.dismiss();

					Intent intent = new Intent(context, ViewFont.class);
					intent.putExtra("language", F.LANG_JA);
					intent.putExtra("editableFont", true);
					intent.putExtra("fontFilePath", fontFile.getAbsolutePath());
					context.startActivity(intent);
					finish();
					return true;
				}
			});

			// Saving runs off the UI thread while the progress dialog shows; the handler message
			// is sent only after the save and cleanup.
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();

					//保存時にtmpファイルの処理を考慮
					if(fontFile.getAbsolutePath().endsWith(".rfb_tmp")) {
						// Dropping the last 4 characters turns ".rfb_tmp" into ".rfb", so the
						// final font replaces the non-temporary name.
						fontFile = new File(fontFile.getAbsolutePath().substring(0,
								fontFile.getAbsolutePath().length() -4 ));
					}

					//バックアップ
				   	F.backupFile(fontFile.getAbsolutePath());

				   	// フォントファイルを保存
					glyphInfoArray.SaveFont(glyphArray, fontFile.getAbsolutePath(), true);

					// 中間保存ファイル関係を削除する
					RF_flat_DraleTra.initSavedData(context);

					// Posts last, so the viewer opens only after the file is written.
					mHandler.sendEmptyMessage(0);
				}
			};
			thread.start();

			return;
		} else {
			direction = directionArray.get(directionIdx-1);
			et.setDirection(direction);
			// 下のフォントビューの更新
			renewalView();
		}

	}// end makeFont

	/**
	 * Builds derived glyphs from the base glyph at kanaPos using the bits of the current row's
	 * second column. Bit 1 makes a small form at kanaPos-1, bit 2 a voiced form at kanaPos+1 and
	 * bit 4 a semi-voiced form at kanaPos+2. For example, つ has 3 and yields っ and づ, and は has 6
	 * and yields ば and ぱ.
	 */
	private boolean makeOtherJapanese(GlyphArray glyphArray, int kanaPos) {
		int offsetY = 0;
		Glyph tmpGlyph = null;
		Stroke tmpStroke = null;
		Stroke tmpStrokeY = null;

		tmpGlyph = glyphArray.get(kanaPos).clone();

		try{
			//小書き文字を作る
			if((jpInfos[jpInfo_pos][1] & 1) > 0) {
				tmpGlyph = glyphArray.get(kanaPos).clone();
				// Each derived glyph is cloned again from the base, and its code is moved by the
				// same offset as its slot: -1, +1 or +2.
				tmpGlyph.code--;

				//縮小して下に寄せる
				offsetY = (int)(tmpGlyph.GetBounds().bottom * 0.3);
				// The offset is taken from the bounds before shrinking; e.g. a bottom of 1000
				// gives 300, and the glyph is scaled to 0.7 and then moved down 300.
				tmpGlyph.Resize(0.7);
				tmpGlyph.Move(0, offsetY);

				glyphArray.makeGlyph(kanaPos-1, tmpGlyph, tmpGlyph.getMLP(), tmpGlyph.getMRP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
			}
			//濁音を作る
			if((jpInfos[jpInfo_pos][1] & 2) > 0) {
				tmpGlyph = glyphArray.get(kanaPos).clone();
				tmpGlyph.code++;
				tmpStroke = new Stroke();
				tmpStrokeY = new Stroke();

				// Adds two short, slightly slanted strokes, each 120 tall, right of the glyph's
				// top right corner: one starting at x right+50 and one starting 110 further right.
				tmpStroke.Add(new PathCommand(PathCommand.CT_MOVETO,
								new CRFPoint(tmpGlyph.GetBounds().right+50, tmpGlyph.GetBounds().top+50)));
				tmpStroke.Add(new PathCommand(PathCommand.CT_LINETO,
								new CRFPoint(tmpGlyph.GetBounds().right+60, tmpGlyph.GetBounds().top+50+120)));

				tmpStrokeY.Add(new PathCommand(PathCommand.CT_MOVETO,
						new CRFPoint(tmpGlyph.GetBounds().right+50+110, tmpGlyph.GetBounds().top + 50 + 0)));
				tmpStrokeY.Add(new PathCommand(PathCommand.CT_LINETO,
						new CRFPoint(tmpGlyph.GetBounds().right+50+120, tmpGlyph.GetBounds().top + 50 + 120)));
				tmpGlyph.Add(tmpStroke);
				tmpGlyph.Add(tmpStrokeY);

				//グリフアレイに追加
				glyphArray.makeGlyph(kanaPos+1, tmpGlyph, tmpGlyph.getMLP(), tmpGlyph.getMRP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
			}
			//半濁音を作る
			if((jpInfos[jpInfo_pos][1] & 4) > 0) {
				tmpGlyph = glyphArray.get(kanaPos).clone();
				tmpGlyph.code += 2;
				tmpStroke = new Stroke();
				tmpStrokeY = new Stroke();

				// Draws a loop 120 wide: an upper cubic from right+50 to right+170 with control
				// points 70 above, then a lower cubic back with control points 70 below.
				tmpStroke.Add(new PathCommand(PathCommand.CT_MOVETO,
						new CRFPoint(tmpGlyph.GetBounds().right+50, tmpGlyph.GetBounds().top+50)));//始点
				//1つ目（左から右へ）
				tmpStroke.Add(new PathCommand(PathCommand.CT_CUBICTO,
						new CRFPoint(tmpGlyph.GetBounds().right+50, tmpGlyph.GetBounds().top+50-70),
						new CRFPoint(tmpGlyph.GetBounds().right+50+120, tmpGlyph.GetBounds().top+50-70),
						new CRFPoint(tmpGlyph.GetBounds().right+50+120, tmpGlyph.GetBounds().top+50)));//終点

				tmpStroke.Add(new PathCommand(PathCommand.CT_MOVETO,
						new CRFPoint(tmpGlyph.GetBounds().right+50+120+0, tmpGlyph.GetBounds().top + 50 + 0)));//始点
				//2つ目（右から左へ）
				tmpStroke.Add(new PathCommand(PathCommand.CT_CUBICTO,
						new CRFPoint(tmpGlyph.GetBounds().right+50+120, tmpGlyph.GetBounds().top+50+70),
						new CRFPoint(tmpGlyph.GetBounds().right+50+120-120, tmpGlyph.GetBounds().top+50+70),
						new CRFPoint(tmpGlyph.GetBounds().right+50+120-120, tmpGlyph.GetBounds().top+50)));//終点
				tmpGlyph.Add(tmpStroke);
				tmpGlyph.Add(tmpStrokeY);

				//グリフアレイに追加
				glyphArray.makeGlyph(kanaPos+2, tmpGlyph, tmpGlyph.getMLP(), tmpGlyph.getMRP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
			}
		} catch(Exception e) {
			// Any failure stops the remaining derivations and is reported only by the false return
			// value.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Moves past rows whose first column equals the skip flag, so base states stop on rows marked
	 * 1 and voiced states stop on rows marked 0; it can end at jpInfos.length when no such row is
	 * left.
	 */
	private int getNextJpInfosPos() {
		jpInfo_pos++;
		int hirakata = (makingState>=2)?1:0;
		while (jpInfo_pos < jpInfos.length) { //作成対象外の文字をskip
			if (hirakata != jpInfos[jpInfo_pos][0])		break;
			jpInfo_pos++;
		}
		return jpInfo_pos;
	}

	/**
	 * Mirror of getNextJpInfosPos without a lower bound; it relies on an earlier matching row
	 * existing, which the directionIdx >= 2 check in the click handler is meant to provide.
	 */
	private int getPreJpInfosPos() {
		jpInfo_pos--;
		int hirakata = (makingState>=2)?1:0;
		while (true) { //作成対象外の文字をskip
			if (hirakata != jpInfos[jpInfo_pos][0])
				break;
			jpInfo_pos--;
		}
		return jpInfo_pos;
	}
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			/********** 編集ツールボタン押下時 ***********/
			if (v.getId() == R.id.btn_new_makefont_cap) {
				et.changeStrokeCap(); //線の端点処理と文字位置調整
			} else if (v.getId() == R.id.btn_new_makefont_join) {
				et.changeStrokeJoin(); //線のつなぎ部分処理
			} else if (v.getId() == R.id.btn_new_makefont_sensitive) {
				// AlertDialogの表示準備
		        View view    =  View.inflate(context,R.layout.dlg_makefont_option,null);

		        tvNtolValue = (TextView) view.findViewById(R.id.dlg_makeFont_option_value_nTol);
				int currentNtol;
				// Called with -1 and used only for the returned value, the current tolerance,
				// which is mapped to a level.
				double tolerance = et.pencilTool.setNtol(-1);
				// Tolerance to level: 200 or more is 0, then 160, 120, 80, 40, 20, 10, 5, 2, 1 and
				// 0 give levels 1 to 10; other values show as level 0.
				if (tolerance == 200) {
					currentNtol = 0;
				} else if (tolerance > 200) {
					currentNtol = 0;
				} else if (tolerance == 160) {
					currentNtol = 1;
				} else if (tolerance == 120) {
					currentNtol = 2;
				} else if (tolerance == 80) {
					currentNtol = 3;
				} else if (tolerance == 40) {
					currentNtol = 4;
				} else if (tolerance == 20) {
					currentNtol = 5;
				} else if (tolerance == 10) {
					currentNtol = 6;
				} else if (tolerance == 5) {
					currentNtol = 7;
				} else if (tolerance == 2) {
					currentNtol = 8;
				} else if (tolerance == 1) {
					currentNtol = 9;
				} else if (tolerance == 0) {
					currentNtol = 10;
				} else {
					currentNtol = 0;
				}

				tvNtolValue.setText(getString(R.string.currentLevel) + ": " + currentNtol);

		        sbNtol = (SeekBar) view.findViewById(R.id.dlg_makeFont_option_seekBar_nTol);
		        sbNtol.setMax(10);
		        sbNtol.incrementProgressBy(1);
		        sbNtol.setProgress(currentNtol);
		        sbNtol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						tvNtolValue.setText(getString(R.string.currentLevel) + ": " + progress);
					}
				});

		        // 表示
		        AlertDialog.Builder dlg = new AlertDialog.Builder(context)
		                .setTitle(getString(R.string.sensitive))
		                .setView(view)
		                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Maps the slider level back through the same table; 40 is kept
								// only if no case matches.
								double tmpNtol = 40;
								if (sbNtol.getProgress() == 10)	tmpNtol = 0;
								else if (sbNtol.getProgress() == 9)	tmpNtol = 1;
								else if (sbNtol.getProgress() == 8)	tmpNtol = 2;
								else if (sbNtol.getProgress() == 7)	tmpNtol = 5;
								else if (sbNtol.getProgress() == 6)	tmpNtol = 10;
								else if (sbNtol.getProgress() == 5)	tmpNtol = 20;
								else if (sbNtol.getProgress() == 4)	tmpNtol = 40;
								else if (sbNtol.getProgress() == 3)	tmpNtol = 80;
								else if (sbNtol.getProgress() == 2)	tmpNtol = 120;
								else if (sbNtol.getProgress() == 1)	tmpNtol = 160;
								else if (sbNtol.getProgress() == 0)	tmpNtol = 200;
								et.pencilTool.setNtol(tmpNtol);
							}
		                });
		        dlg.show();
			} else if (v.getId() == R.id.btn_new_makefont_new) {
				et.initialize(); //編集状態のゼロ初期化
			} else if (v.getId() == R.id.btn_new_makefont_undo) {
				et.undo(); //一手戻る
			} else if (v.getId() == R.id.btn_new_makefont_adjustsize) {
				et.changeGlyphSize(); //フォント本体のリサイズ
			} else if (v.getId() == R.id.btn_new_makefont_prefont) {
				// Blocks going back from the first prompt.
				if(directionIdx>=2) makeFont(PRE_FONT);
				else Toast.makeText(
						MakeJa.this, getString(R.string.font_comment_03), Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.btn_new_makefont_nextfont) {
				// Stores and advances only when the editor reports the glyph as complete.
				if(et.complete()) {		//グリフ完成
					makeFont(NEXT_FONT);
				} else {
					Toast.makeText(MakeJa.this, getString(R.string.font_comment_02), Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.btn_new_makefont_upwidth) {
				// Steps of 2 from 9 give 11, 13 and so on up to 23, then 24 because of the cap;
				// going down gives 7, 5, 3, 1, then 0.
				variableFontWidth = Math.min((variableFontWidth+2), 24);
				et.changeGlyphWidth(variableFontWidth);;
			} else if (v.getId() == R.id.btn_new_makefont_downwidth) {
				variableFontWidth = Math.max((variableFontWidth-2), 0);
				et.changeGlyphWidth(variableFontWidth);;
			} else if (v.getId() == R.id.btn_new_makefont_writing) {
				// Writing and moving modes exclude each other, so the two button images are
				// swapped together.
				et.setEditMode(EditorTool.EDITMODE_WRITE_1);
				btn_new_makefont_writing.setBackgroundResource(R.drawable.makefont_write_pressed);
				btn_new_makefont_moving.setBackgroundResource(R.drawable.makefont_hand_unpressed);
			} else if (v.getId() == R.id.btn_new_makefont_moving) {
				et.setEditMode(EditorTool.EDITMODE_MOVE_GLYPH_4);
				btn_new_makefont_moving.setBackgroundResource(R.drawable.makefont_hand_pressed);
				btn_new_makefont_writing.setBackgroundResource(R.drawable.makefont_write_unpressed);
			}
			// Redraws the editor after every button, whichever branch ran.
			et.invalidate();
		}
	};
}// MakeJa
