/*
 * Guides the user through 59 handwritten inputs for a Korean font, one per screen, and passes each
 * finished drawing to GlyphMaker, which fills the rest of the font in glyphArray. directionIdx
 * walks 1..59, forward with next once the drawing is complete and back with previous. writtenIdx
 * remembers the furthest input reached, so revisited inputs show their stored glyph. A new font
 * starts from the default Korean font; a resumed one reloads the saved file and replays inputs 1,
 * 2, 14 and 33 to rebuild writtenGlyphArray. Every fifth new input is saved on the side, and after
 * input 59 the font is saved on a worker thread and handed to ModifyJong.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.GlyphMaker;
import draletra.editor.module.GlyphMap;

/*--------------------------------------
 * 한글 글꼴 만들기: 59개 입력(ㅓ, ㅗ, 'ㅓ' 앞 초성 19, 'ㅗ' 앞 초성 19, 나머지 모음 19)을
 * GlyphMaker에 넘기면 나머지 초성·중성 세트와 종성이 만들어진다. 끝나면 ModifyJong으로 넘어간다.
 *--------------------------------------*/
public class MakeFont extends Activity {

	/**
	 * The activity itself, used by the dialogs, prefs and intents built inside the listeners.
	 */
	Context context = this;
	private GlyphArray glyphArray;
	/**
	 * Scaled copy of glyphArray made by renewalView for the preview strip, so resizing never
	 * touches the glyphs being built.
	 */
	private GlyphArray cpglyphArray;
	/** GlyphMaker가 쓰는 입력 1, 2, 14, 33의 사본. 파일에 없으므로 이어쓰기 때 다시 만든다. */
	private GlyphArray writtenGlyphArray;
	private GlyphMaker glyphMaker;
	private Glyph curGlyph;
	private String fontName;
	private File fontFile;
	private EditorTool et;
	/**
	 * Highest input number accepted so far. Next on an input below it loads the stored glyph of
	 * the following input instead of a blank one, and its value decides when the intermediate save
	 * runs.
	 */
	private int writtenIdx;
	/** 지금 쓰는 입력 번호 (1..59), GlyphMap의 inputNumber와 같다. */
	private int directionIdx;
	private String direction;
	/**
	 * One instruction string per input, so input n sits at index n - 1.
	 */
	private ArrayList<String> directionArray;
	private FontView fv;
	private GlyphInfoArray glyphInfoArray;
	private Button btn_new_makefont_writing;
	private Button btn_new_makefont_moving;
	private TextView tvNtolValue = null;
	private SeekBar sbNtol = null;

	private boolean leftHanderCheck;
	private CheckBox ckbHandOrientation;

	private boolean bIntermediateSavedData;

	private TextView textView;

	private static final int DIRECTION_SIZE = 59;

	/**
	 * Flags for makeFont: move to the next input or back to the previous one.
	 */
	private final int NEXT_FONT = 1;
	private final int PRE_FONT = 2;

	/**
	 * Static, so the values picked in onCreate from the screen width are shared by every instance;
	 * they scale the preview strip and set its stroke.
	 */
	private static double fontSize = 0.1;
	private static float fontWidth = 3;
	/**
	 * Stroke width given to the editor, moved in steps of 2 and kept between 0 and 24.
	 */
	private int variableFontWidth = 9;

	/** 초성 19자, 유니코드 초성 순서 */
	private static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	private String showwords = "";

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first; yes just finishes, and this path saves nothing itself.
		finishDialog();
	}

	public void finishDialog() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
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
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_new_makefont);

		Intent intent = getIntent();

		// 임시 저장이 있으면 그 상태로 이어 쓴다 (extra는 읽지 않음)
		SharedPreferences prefs = context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
		// The flag decides whether to resume from the saved state or to start from the default
		// font with the name passed in the intent.
		bIntermediateSavedData = prefs.getBoolean("IntermediateFontSaveExist", false);

		curGlyph = new Glyph();
		glyphArray = new GlyphArray();
		writtenGlyphArray = new GlyphArray();
		glyphInfoArray = new GlyphInfoArray(context);

		et = new EditorTool(this);
		et.showGuideDirection(true);
		et.showGuideLine(true);
		et.showWrittenGlyph(true);
		directionArray = new ArrayList<String>();
		initDirection();

		if (bIntermediateSavedData) {
			// savedDirectionIdx는 마지막으로 쓴 입력 + 1, 곧 다음에 쓸 입력
			directionIdx = prefs.getInt("savedDirectionIdx", 1);
			// Everything before the resumed input counts as written, so after going back, next on
			// an earlier input reloads the following input's stored glyph.
			writtenIdx = directionIdx - 1;
			fontName = prefs.getString("savedFontName", null);
			String savedFontFilePath = prefs.getString("savedFontFilePath", null);
			fontFile = new File(savedFontFilePath);
			glyphInfoArray.LoadFont(glyphArray, savedFontFilePath);

			// writtenGlyphArray는 파일에 없다: 이미 쓴 입력 1, 2, 14, 33을 사본 위에서 다시 넘겨 채운다
			GlyphMaker replay = new GlyphMaker(glyphArray.clone(), writtenGlyphArray, DIRECTION_SIZE);
			int[] written = {1, 2, 14, 33};
			for (int n : written) {
				// Only inputs before directionIdx have been written; each is passed as a clone of
				// its stored glyph.
				if (n < directionIdx)
					replay.setForNextGlyph(n, glyphArray.get(GlyphMap.getGlyphIndex(n)).clone());
			}
		} else {
			directionIdx = 1;
			writtenIdx = 0;
			fontName = intent.getStringExtra("fontName");

			// 기본 한글 글꼴을 읽고, "<폴더>/<이름>_ko.rfb"로 저장한다
			fontFile = new File(F.getDefaultFontFileName(context, "ko"));
			// The default font is loaded before fontFile is repointed, so the new font starts as a
			// copy of it.
			glyphInfoArray.LoadFont(glyphArray, fontFile.getAbsolutePath());
			// From here on fontFile names the new font's own file in the same folder; the default
			// file is only read.
			fontFile = new File(fontFile.getParent() + "/" + fontName + "_ko.rfb");

			glyphInfoArray.setFontName(fontName, glyphArray);
			glyphInfoArray.setCreateTime(glyphArray);
		}
		// Built after both branches, so it works on the loaded glyphArray and, on resume, on the
		// rebuilt writtenGlyphArray.
		glyphMaker = new GlyphMaker(glyphArray, writtenGlyphArray, DIRECTION_SIZE);
		// directionArray is 0-based while inputs are 1-based.
		et.setDirection(directionArray.get(directionIdx - 1));
		et.setwrittenGlyph(guideGlyph(directionIdx));
		initCurGlyph();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// The screen width picks the preview scale and stroke: 600 pixels falls in the 720 band
		// and gives 0.08 and 4. The last branch catches every width above 720.
		if (width <= 320) {
			fontSize = 0.04;
			fontWidth = 2;
		} else if (width <= 480) {
			fontSize = 0.06;
			fontWidth = 3;
		} else if (width <= 720) {
			fontSize = 0.08;
			fontWidth = 4;
		} else if (width > 720) {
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

		btn_new_makefont_writing = (Button) findViewById(R.id.btn_new_makefont_writing);
		btn_new_makefont_writing.setOnClickListener(mClickListener);
		btn_new_makefont_moving = (Button) findViewById(R.id.btn_new_makefont_moving);
		btn_new_makefont_moving.setOnClickListener(mClickListener);

		findViewById(R.id.btn_new_makefont_upwidth).setOnClickListener(mClickListener);
		findViewById(R.id.btn_new_makefont_downwidth).setOnClickListener(mClickListener);

		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout editLayout = (LinearLayout) findViewById(R.id.edit_Canvas);
		editLayout.addView(et, editParams);

		ckbHandOrientation = (CheckBox) findViewById(R.id.new_makefont_check_handOrientation);
		leftHanderCheck = false;
		ckbHandOrientation.setChecked(leftHanderCheck);
		ckbHandOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				et.m_leftHandDrawing = isChecked;
				et.invalidate();
			}
		});

		textView = (TextView) findViewById(R.id.tv_new_makefont_fontname);
		textView.setText(getString(R.string.font_name) + " " + fontName);

		// Starts in writing mode.
		et.setEditMode(EditorTool.EDITMODE_WRITE_1);

		// The preview strip gets the stroke width chosen above; renewalView then fills it.
		fv = (FontView) findViewById(R.id.ll_new_makefont_showwords);
		fv.setFontStrokeWidth(fontWidth);
		fv.setBackgroundColor(0);
		renewalView();
	}

	/** 입력 n이 들어갈 보기 글자: 초성은 '거'/'고'에, 모음은 'ㅇ' 뒤에 */
	private char sampleSyllable(int n) {
		// Default initial ㅇ, used outside inputs 3..40 so vowels are shown after a silent initial.
		int cho = CHO.indexOf('ㅇ');
		int jung;
		if (n >= 3 && n <= 21) {
			cho = n - 3;
			jung = 4;	// ㅓ
		} else if (n >= 22 && n <= 40) {
			cho = n - 22;
			jung = 8;	// ㅗ
		} else {
			jung = GlyphMap.getGlyphIndex(n) - GlyphMap.getMoumIndex(0, 1);
		}
		// Composes a Hangul syllable with no final by the Unicode rule 0xAC00 + (initial * 21 +
		// medial) * 28. Example: input 3 gives initial 0 and medial 4, 0xAC00 + 112 = 0xAC70, '거';
		// input 22 gives medial 8, 0xACE0, '고'.
		return (char) (0xAC00 + (cho * 21 + jung) * 28);
	}

	private void initDirection() {
		String append = getString(R.string.input_comment_04);
		for (int n = 1; n <= DIRECTION_SIZE; n++) {
			// Inputs 3..21 and 22..40 both index CHO by (n - 3) % 19, so input 22 names ㄱ again.
			// The rest name the vowel at their glyph's offset from GlyphMap.getMoumIndex(0, 1).
			String jamo = (n >= 3 && n <= 40) ? CHO.substring((n - 3) % 19, (n - 3) % 19 + 1)
					: GlyphMap.getMoum(GlyphMap.getGlyphIndex(n) - GlyphMap.getMoumIndex(0, 1));
			// Each entry shows the sample syllable and the jamo, then the extra instruction and a
			// counter such as (5/59).
			directionArray.add(getString(R.string.kofont_direction, String.valueOf(sampleSyllable(n)), jamo)
					+ append + "(" + n + "/" + DIRECTION_SIZE + ")");
		}
		direction = directionArray.get(0);
	}

	/**
	 * 입력 n의 안내 글자: GlyphMaker가 그 입력을 맞추는 글자. 'ㅓ'·'ㅗ'는 그 앞의 'ㅇ', 초성은 'ㅓ'·'ㅗ',
	 * 모음은 그룹에 따라 'ㅇ'(입력 14, 33) 또는 입력 33을 줄인 사본(writtenGlyphArray 4..6).
	 */
	private Glyph guideGlyph(int n) {
		if (n == 1)
			return glyphArray.get(GlyphMap.getJaumIndex("ㅇ", 1));
		if (n == 2)
			return glyphArray.get(GlyphMap.getJaumIndex("ㅇ", 2));
		if (n <= 21)
			return glyphArray.get(GlyphMap.getMoumIndex("ㅓ", 1));
		if (n <= 40)
			return glyphArray.get(GlyphMap.getMoumIndex("ㅗ", 1));
		int group = GlyphMap.getGlyphGroup(n);
		if (group == 1)
			return glyphArray.get(GlyphMap.getJaumIndex("ㅇ", 1));
		if (group == 2)
			return glyphArray.get(GlyphMap.getJaumIndex("ㅇ", 2));
		// Groups beyond 2 read writtenGlyphArray at group + 1, which holds copies made from input
		// 33. This relies on input 33 having gone through a GlyphMaker first, live or in the
		// resume replay.
		return writtenGlyphArray.get(group + 1);
	}

	/** 아래 FontView: 바로 앞에 쓴 두 입력의 보기 글자 */
	private void renewalView() {
		showwords = "";
		// Shows the two inputs before the current one and skips numbers below 1. At input 1 the
		// strip is empty; at input 5 it shows the samples of inputs 3 and 4, ' 거 꺼'.
		for (int v = directionIdx - 2; v < directionIdx; v++) {
			if (v >= 1)
				showwords += " " + sampleSyllable(v);
		}
		// Resize works on a clone so the full-size glyphs stay untouched.
		cpglyphArray = glyphArray.clone();
		cpglyphArray.Resize(fontSize);
		fv.printText(cpglyphArray, showwords);
		fv.invalidate();
	}

	private void initCurGlyph() {
		// A blank glyph that the editor draws into; makeFont takes it back with getcurGlyph.
		curGlyph = new Glyph();
		et.setcurGlyph(curGlyph);
	}

	private void makeFont(int flag) {
		if (flag == NEXT_FONT) {
			curGlyph = et.getcurGlyph();
			// The drawing goes to GlyphMaker before any navigation below, so the stored glyph is
			// current when an input is loaded.
			glyphMaker.setForNextGlyph(directionIdx, curGlyph);

			// Strictly below writtenIdx means the next input already has a glyph. It is loaded as
			// a clone, so edits reach glyphArray only when next is pressed again.
			if (directionIdx < writtenIdx) {
				// 이미 쓴 입력을 다시 지나갈 때는 저장된 글자를 불러온다
				curGlyph = glyphArray.get(GlyphMap.getGlyphIndex(directionIdx + 1)).clone();
				et.setcurGlyph(curGlyph);
			} else {
				// 새 입력 5개마다 임시 저장
				if (writtenIdx % 5 == 4) {
					RF_flat_DraleTra.intermediateSaveFont(context, F.LANG_KO, fontName, fontFile, directionIdx, 0, 0, glyphInfoArray, glyphArray);
				}
				initCurGlyph();
			}

			// Input 59 ends the run before directionIdx is raised, so it never goes past 59 and
			// the instruction update below is skipped.
			if (directionIdx == DIRECTION_SIZE) {
				finishFont();
				return;
			}
			// writtenIdx only grows, so after going back it still marks the furthest input.
			if (writtenIdx < directionIdx) {
				writtenIdx = directionIdx;
			}
			directionIdx++;
		} else if (flag == PRE_FONT) {
			// The previous button calls this only at directionIdx 2 or more, so the index stays at
			// least 1. The stored glyph is cloned so the editor does not draw straight into
			// glyphArray.
			directionIdx--;
			curGlyph = glyphArray.get(GlyphMap.getGlyphIndex(directionIdx)).clone();
			et.setcurGlyph(curGlyph);
		}

		// Both directions end here: the instruction, guide glyph and preview follow the new
		// directionIdx.
		direction = directionArray.get(directionIdx - 1);
		et.setDirection(direction);
		et.setwrittenGlyph(guideGlyph(directionIdx));
		renewalView();
	}

	/**
	 * <이름>_ko.rfb를 저장하고 ModifyJong으로 넘긴다. 임시 저장 표시는 그대로 두고
	 * bFinishedModifyJong=false와 fontFilePath4ModifyJong을 적어, "이어 쓰기"가 ModifyJong을 연다.
	 * ModifyJong이 끝날 때 initSavedData를 부른다.
	 */
	private void finishFont() {
		Toast.makeText(this, getString(R.string.mission_complete), Toast.LENGTH_SHORT).show();

		// Marks the glyph set as Korean before it is saved.
		glyphArray.setLang(F.LANG_KO);
		final ProgressDialog progressDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
		// Created on the calling main thread, so the dismiss and the start of ModifyJong run there
		// once the worker posts its message.
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				progressDlg.dismiss();
				Intent intent = new Intent(context, ModifyJong.class);
				intent.putExtra("fontFilePath", fontFile.getAbsolutePath());
				context.startActivity(intent);
				finish();
				return true;
			}
		});
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A name ending in .rfb_tmp loses its last 4 characters, '_tmp', so the font is
				// saved as .rfb.
				if (fontFile.getAbsolutePath().endsWith(".rfb_tmp")) {
					fontFile = new File(fontFile.getAbsolutePath().substring(0, fontFile.getAbsolutePath().length() - 4));
				}
				// The old file is backed up before it is overwritten; MyFont's restore puts this
				// backup back.
				F.backupFile(fontFile.getAbsolutePath());
				glyphInfoArray.SaveFont(glyphArray, fontFile.getAbsolutePath(), true);

				SharedPreferences.Editor ed = context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE).edit();
				ed.putBoolean("bFinishedModifyJong", false);
				ed.putString("fontFilePath4ModifyJong", fontFile.getAbsolutePath());
				// commit completes before the message is sent, so the prefs are written before
				// ModifyJong starts.
				ed.commit();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_new_makefont_cap) {
				et.changeStrokeCap();
			} else if (v.getId() == R.id.btn_new_makefont_join) {
				et.changeStrokeJoin();
			} else if (v.getId() == R.id.btn_new_makefont_sensitive) {
				View view = View.inflate(context, R.layout.dlg_makefont_option, null);
				tvNtolValue = (TextView) view.findViewById(R.id.dlg_makeFont_option_value_nTol);

				// 허용 오차 <-> 0..10 단계 (MakeJa와 같은 표)
				final double[] nTols = {200, 160, 120, 80, 40, 20, 10, 5, 2, 1, 0};
				// The value returned by setNtol(-1) is matched exactly against the table; with no
				// match the dialog starts at level 0. Example: a tolerance of 40 shows level 4.
				double tol = et.pencilTool.setNtol(-1);
				int currentNtol = 0;
				for (int i = 0; i < nTols.length; i++) {
					if (nTols[i] == tol) currentNtol = i;
				}
				tvNtolValue.setText(getString(R.string.currentLevel) + ": " + currentNtol);

				sbNtol = (SeekBar) view.findViewById(R.id.dlg_makeFont_option_seekBar_nTol);
				// Progress 0..10 is the index into nTols, so a higher level means a smaller
				// tolerance.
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
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Moving the bar only updates the label; the tolerance changes on OK.
						tvNtolValue.setText(getString(R.string.currentLevel) + ": " + progress);
					}
				});

				new AlertDialog.Builder(context)
					.setTitle(getString(R.string.sensitive))
					.setView(view)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only OK applies the level; leaving the dialog any other way keeps
							// the old tolerance.
							et.pencilTool.setNtol(nTols[sbNtol.getProgress()]);
						}
					}).show();
			} else if (v.getId() == R.id.btn_new_makefont_new) {
				et.initialize();
			} else if (v.getId() == R.id.btn_new_makefont_undo) {
				et.undo();
			} else if (v.getId() == R.id.btn_new_makefont_adjustsize) {
				et.changeGlyphSize();
			} else if (v.getId() == R.id.btn_new_makefont_prefont) {
				// Input 1 has no previous input, so a toast is shown instead.
				if (directionIdx >= 2) makeFont(PRE_FONT);
				else Toast.makeText(MakeFont.this, getString(R.string.font_comment_03), Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.btn_new_makefont_nextfont) {
				// An incomplete drawing is refused and the input number does not change.
				if (et.complete()) {
					makeFont(NEXT_FONT);
				} else {
					Toast.makeText(MakeFont.this, getString(R.string.font_comment_02), Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.btn_new_makefont_upwidth) {
				// Steps of 2 from the start value 9 give 11, 13 ... 23, and then the cap gives 24.
				// Going down gives 7, 5, 3, 1 and then 0.
				variableFontWidth = Math.min((variableFontWidth + 2), 24);
				et.changeGlyphWidth(variableFontWidth);
			} else if (v.getId() == R.id.btn_new_makefont_downwidth) {
				variableFontWidth = Math.max((variableFontWidth - 2), 0);
				et.changeGlyphWidth(variableFontWidth);
			} else if (v.getId() == R.id.btn_new_makefont_writing) {
				// The two mode buttons work as a pair: the pressed image moves to the chosen mode.
				et.setEditMode(EditorTool.EDITMODE_WRITE_1);
				btn_new_makefont_writing.setBackgroundResource(R.drawable.makefont_write_pressed);
				btn_new_makefont_moving.setBackgroundResource(R.drawable.makefont_hand_unpressed);
			} else if (v.getId() == R.id.btn_new_makefont_moving) {
				et.setEditMode(EditorTool.EDITMODE_MOVE_GLYPH_4);
				btn_new_makefont_moving.setBackgroundResource(R.drawable.makefont_hand_pressed);
				btn_new_makefont_writing.setBackgroundResource(R.drawable.makefont_write_unpressed);
			}
			// Every click redraws the editor, whatever the button.
			et.invalidate();
		}
	};
}
