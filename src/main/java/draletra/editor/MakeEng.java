/*
 * Runs one English glyph-entry session: it walks the user through a fixed list of characters (26
 * lowercase, 26 uppercase or 42 symbols, picked by makingState), lets them draw each one in an
 * EditorTool, and stores each drawing into a GlyphArray loaded from a font file. onCreate either
 * resumes a session from SharedPreferences or starts one from Intent extras, then builds the
 * prompt list once with initDirection. makeFont, driven by the next and previous buttons, stores
 * the current glyph, moves directionIdx and refreshes the prompt and the FontView preview through
 * renewalView. After the last character the font is saved on a background thread and ViewFont is
 * opened.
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
import android.view.View;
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
import draletra.editor.module.EditorTool;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;

public class MakeEng extends Activity {

	Context				context				= this;											// 사용 Context
	/**
	 * The back key does not leave at once; it goes through the same yes/no confirmation as
	 * finishDialog.
	 */
	public void onBackPressed() {
		finishDialog();
	}
	private boolean 		bIntermediateSavedData;			// 임시 저장 데이터 유무

	private File			fontFile;						// 폰트 파일
	private EditorTool		et;								// 에디팅 툴 요소들이 모여있는 레이아웃
	/**
	 * 1-based position of the prompted character in directionArray, from 1 up to
	 * directionArray.size().
	 */
	private int				directionIdx;
	private String			direction;
	private ArrayList<String> directionArray;
	private TextView		textView;
	private GlyphInfoArray	glyphInfoArray;
	private Glyph			curGlyph;
	private GlyphArray		glyphArray;
	private GlyphArray		cpglyphArray;
	private FontView		fv;

	private TextView tvNtolValue = null;
	private SeekBar sbNtol = null;

	/**
	 * Offset that makeFont subtracts from 65 + directionIdx to get the glyph slot; it is
	 * recomputed on every makeFont call.
	 */
	private int	curCase;

	private int				makingState;
	/**
	 * Static, so the values chosen from the screen width by the latest onCreate are shared by
	 * every instance; fontSize scales the preview copy and fontWidth is its stroke width.
	 */
	private static double			fontSize			= 0.1;
	private static float			fontWidth			= 3;

	/**
	 * Zero point passed for the six trailing point arguments of makeGlyph.
	 */
	private static final CRFPoint NULL_POINT = new CRFPoint(0, 0);
	private String fontName;

	/**
	 * Highest directionIdx already stored while moving forward; makeFont compares it with
	 * directionIdx to decide whether the next glyph exists and should be loaded rather than
	 * started blank.
	 */
	private int writtenIdx;
	private boolean handwrite;
	private Button btn_new_makefont_moving;
	private Button btn_new_makefont_writing;
	private CheckBox ckbEngHandwrite = null;

	/**
	 * makingState is compared with these, so the values passed in the Intent or saved preferences
	 * must use the same numbers.
	 */
	private final int LOWERCASE_LETTERS	= 0;
	private final int UPPERCASE_LETTERS	= 1;
	private final int SPECIAL_LETTERS	= 2;

	private final int NEXT_FONT = 1;
	private final int PRE_FONT = 2;

	private int variableFontWidth = 9;
	private CheckBox ckbHandOrientation = null;
	private boolean leftHanderCheck;

	private String showwords = "입력글꼴";

	/**
	 * renewalView picks entries by index: at step d the lowercase and uppercase sets preview
	 * entries d-2 and d-1, the symbol set only entry d-1.
	 */
	private String[] Words = { " ", " a", " ab", "  abc", " bad", " ceed",
			" fade", " gag", " head", " aid", " jade", " cake", " lead",
			" make", " nice", " good", " pipe", " qook", " real", " ski",
			" trade", " unit", " vip", " wonderful", " example", " yesterday",
			" zoo" };

	private String[] Words2 = { " ", " A", " Ba", "  Cab", " Dad", " Ed",
			" Fade", " Gag", " Head", " Idle", " Jade", " Keep", " Lead",
			" Make", " Nice", " Oops", " Pipe", " Qook", " Draletra",
			" Skate", " Trade", " Unit", " Vip", " Wonderful", " Xmas",
			" Yesterday", " Zoo" };

	private String[] Words3 = { " ", " !", " !\"", " !\"#", " !\"#$",
			" !\"#$%", " !\"#$%&", " !\"#$%&'", " !\"#$%&'(",
			" !\"#$%&'()", " !\"#$%&'()*", " \"#$%&'()*+", " #$%&'()*+,",
			" $%&'()*+,-", " %&'()*+,-.", " &'()*+,-./", " '()*+,-./0",
			" ()*+,-./01", " )*+,-./012", " *+,-./0123", " +,-./01234",
			" ,-./012345", " -./0123456", " ./01234567", " /012345678",
			" 0123456789", " 123456789:", " 23456789:;", " 3456789:;<",
			" 456789:;<=", " 56789:;<=>", " 6789:;<=>?", " 789:;<=>?@",
			" 89:;<=>?@[", " :;<=>?@[\\", " ;<=>?@[\\]", " <=>?@[\\]^",
			" =>?@[\\]^_", " >?@[\\]^_`", " ?@[\\]^_`{", " @[\\]^_`{|",
			" [\\]^_`{|}", " \\]^_`{|}~" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_new_makefont);

		// Intent로 현재 정보 가져오기
		Intent intent = getIntent();

		// 작업중이던 데이터가 있는가 확인하기
		SharedPreferences settings	= context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
		// When true, the session is resumed from the saved index, state, name and path instead of
		// the Intent extras.
		bIntermediateSavedData				= settings.getBoolean("IntermediateFontSaveExist", false);

		curGlyph = new Glyph();
		glyphArray = new GlyphArray();
		glyphInfoArray = new GlyphInfoArray(context);

		ckbEngHandwrite = (CheckBox) findViewById(R.id.new_makefont_check_engHandwrite);

		ckbHandOrientation = (CheckBox) findViewById(R.id.new_makefont_check_handOrientation);

		leftHanderCheck = false; // default : right hander
		// The box is set before its listener is attached, and the listener only runs on later user
		// toggles, by which time et below has been created.
		ckbHandOrientation.setChecked(leftHanderCheck);

		ckbHandOrientation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					et.m_leftHandDrawing = true;
					et.invalidate();
				} else {
					et.m_leftHandDrawing = false;
					et.invalidate();
				}
			}
		});

		et = new EditorTool(this);

		et.showGuideDirection(true);

		et.showWrittenGlyph(true);

		directionArray = new ArrayList<String>();
		if (bIntermediateSavedData)
		{
			directionIdx	= settings.getInt("savedDirectionIdx", 1);
			// On resume the saved step becomes the frontier, so steps before it are loaded from
			// the font when revisited with the previous button.
			writtenIdx		= directionIdx;
			makingState		= settings.getInt("savedMakingState", 0);
			fontName		= settings.getString("savedFontName", null);

			String fontFileStr	= settings.getString("savedFontFilePath", null);
			fontFile			= new File(fontFileStr);
			glyphInfoArray.LoadFont(glyphArray, fontFileStr);

			initDirection();
			// directionIdx is 1-based, hence the -1 when indexing the list.
			et.setDirection(directionArray.get(directionIdx - 1));
		}
		else
		{
			directionIdx	= 1;
			writtenIdx		= 0;
			makingState		= intent.getIntExtra("makingState", 0);
			fontName		= intent.getStringExtra("fontName");

			String fontFileStr	= intent.getStringExtra("fontFilePath");

			String language;
			if (fontFileStr == null)
			{
				// With no path given, the default English font supplies the starting glyphs, then
				// fontFile is pointed at "<fontName>_eng.rfb" in the same folder, which is where
				// the final save in makeFont writes.
				language		= "eng";
				fontFile		= new File(F.getDefaultFontFileName(context, language));
				glyphInfoArray.LoadFont(glyphArray, fontFile.getAbsolutePath());

				fontFile	= new File(fontFile.getParent() + "/" + fontName + "_eng.rfb");
			}
			else
			{
				fontFile		= new File(fontFileStr);
				glyphInfoArray.LoadFont(glyphArray, fontFile.getAbsolutePath());
			}

			String str = null;

			glyphInfoArray.setFontName(fontName, glyphArray);

			glyphInfoArray.setCreateTime(glyphArray);

			// initDirection appends to directionArray, and each branch calls it exactly once,
			// keeping the list at 26, 26 or 42 prompts.
			initDirection();
			et.setDirection(directionArray.get(0));
			switch (makingState) {
			case LOWERCASE_LETTERS:
				str = getString(R.string.input_comment_01);
				break;
			case UPPERCASE_LETTERS:
				str = getString(R.string.input_comment_02);
				break;
			case SPECIAL_LETTERS:
				str = getString(R.string.input_comment_03);
				break;
			default:
				break;
			}
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		}
		// The guide lines follow makingState, set just above.
		if (makingState == SPECIAL_LETTERS) {
			// The symbol set uses the general guide line instead of the English one.
			et.showEngGuideLine(false);
			et.showGuideLine(true);
		} else
			et.showEngGuideLine(true);
			// Asked on a resume too, as the answer is not saved.
			if (makingState != SPECIAL_LETTERS) {
				ckbEngHandwrite.setVisibility(View.VISIBLE);

				new AlertDialog.Builder(context).setMessage(getString(R.string.wanna_handwrite))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						handwrite = true;
						ckbEngHandwrite.setChecked(handwrite);
					}
				}).setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						handwrite = false;
						ckbEngHandwrite.setChecked(handwrite);
					}
				}).show();
			} else {
				ckbEngHandwrite.setVisibility(View.GONE);
			}
		// Starts with an empty glyph on the canvas, whether new or resumed.
		initCurGlyph();

		// 해상도에 따른 글씨 크기 옵션
		WindowManager manager	= (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int width				= manager.getDefaultDisplay().getWidth();
		// Example: a 600-pixel-wide screen falls in the third band, giving preview scale 0.08 and
		// stroke width 4.
		if(width <= 320)
		{
			fontSize	= 0.04;
			fontWidth	= 2;
		}
		else if(width <= 480)
		{
			fontSize	= 0.06;
			fontWidth	= 3;
		}
		else if(width <= 720)
		{
			fontSize	= 0.08;
			fontWidth	= 4;
		}
		else if(width > 720)
		{
			fontSize	= 0.1;
			fontWidth	= 5;
		}

		findViewById(R.id.btn_new_makefont_sensitive).setOnClickListener(
				mClickListener);

		findViewById(R.id.btn_new_makefont_new).setOnClickListener(
				mClickListener);

		findViewById(R.id.btn_new_makefont_undo).setOnClickListener(
				mClickListener);

		findViewById(R.id.btn_new_makefont_adjustsize).setOnClickListener(
				mClickListener);
		findViewById(R.id.btn_new_makefont_prefont).setOnClickListener(
				mClickListener);
		findViewById(R.id.btn_new_makefont_nextfont).setOnClickListener(
				mClickListener);
		btn_new_makefont_writing = (Button) findViewById(R.id.btn_new_makefont_writing);
		btn_new_makefont_writing.setOnClickListener(mClickListener);
		btn_new_makefont_moving = (Button) findViewById(R.id.btn_new_makefont_moving);
		btn_new_makefont_moving.setOnClickListener(mClickListener);

		LinearLayout.LayoutParams editor_parameter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// 에디팅 툴 붙이는 곳
		LinearLayout canvas = (LinearLayout) findViewById(R.id.edit_Canvas);
		// The editor view is built in code and added to the layout's canvas container to fill it.
		canvas.addView(et, editor_parameter);

		// Display fontName
		textView = (TextView) findViewById(R.id.tv_new_makefont_fontname);
		textView.setText(getString(R.string.font_name) + " " + fontName);

		// Drawing mode is the default, matching the writing button's initial role.
		et.setEditMode(EditorTool.EDITMODE_WRITE_1);

		fv = (FontView) findViewById(R.id.ll_new_makefont_showwords);
		fv.setFontStrokeWidth(fontWidth);
		fv.setBackgroundColor(Color.TRANSPARENT);
		renewalView();
	}

	/**
	 * Rebuilds the sample text for the current step and redraws it in the FontView using a resized
	 * copy of the glyphs being made.
	 */
	private void renewalView() {
		showwords = "";
		int defaultWordNum;
		if (makingState == SPECIAL_LETTERS) {
			defaultWordNum = 1;
		} else {
			defaultWordNum = 0;
		}

		// Example: lowercase at d = 3 runs v = 1 and 2, giving " a ab"; symbols at d = 3 run only
		// v = 2; at d = 1 negative v is skipped, so lowercase shows only Words[0].
		for (int v = (directionIdx - 2 + defaultWordNum); v < directionIdx; v++) {
			if (v >= 0 && makingState == LOWERCASE_LETTERS) {
				showwords += Words[v];
			} else if (v >= 0 && makingState == UPPERCASE_LETTERS) {
				showwords += Words2[v];
			} else if (v >= 0 && makingState == SPECIAL_LETTERS) {
				showwords += Words3[v];
			}
		}
		cpglyphArray = new GlyphArray();
		// Resize is applied to the clone rather than to glyphArray, which is the array saved
		// later.
		cpglyphArray = glyphArray.clone();
		cpglyphArray.Resize(fontSize);
		fv.printText(cpglyphArray, showwords);
		fv.invalidate();
	}

	/**
	 * Fills directionArray with one prompt per character of the chosen set, each being the
	 * character, the input_comment_04 text and a counter such as "(3/26)".
	 */
	private void initDirection() {

		final String[] mAlphabet1 = { "'a'", "'b'", "'c'", "'d'", "'e'", "'f'",
		"'g'", "'h'", "'i'", "'j'", "'k'", "'l'", "'m'", "'n'",
		"'o'", "'p'", "'q'", "'r'", "'s'", "'t'", "'u'", "'v'",
		"'w'", "'x'", "'y'", "'z'" };

		final String[] mAlphabet2 = { "'A'", "'B'", "'C'", "'D'", "'E'", "'F'",
		"'G'", "'H'", "'I'", "'J'", "'K'", "'L'", "'M'", "'N'",
		"'O'", "'P'", "'Q'", "'R'", "'S'", "'T'", "'U'", "'V'",
		"'W'", "'X'", "'Y'", "'Z'" };

		final String[] mAlphabet3 = { "!", "\"", "#", "$", "%", "&", "'", "(",
				")", "*", "+", ",", "-", ".", "/", "0", "1", "2", "3", "4", "5",
				"6", "7", "8", "9", ":", ";", "<", "=", ">", "?", "@", "[",
				"\\", "]", "^", "_", "`", "{", "|", "}", "~" };

		String str = getString(R.string.input_comment_04);

		String[] mAlphabet = null;
		if (makingState == LOWERCASE_LETTERS) {
			mAlphabet = mAlphabet1;
		} else if (makingState == UPPERCASE_LETTERS) {
			mAlphabet = mAlphabet2;
		} else if (makingState == SPECIAL_LETTERS) {
			mAlphabet = mAlphabet3;
		}

		// Appends without clearing, so this must run only once per activity; mAlphabet stays null
		// for a makingState outside the three sets.
		for (int i = 0; i < mAlphabet.length; i++) {
			directionArray.add(mAlphabet[i] + str + "(" + (i + 1) + "/"
					+ mAlphabet.length + ")");
		}
		direction = directionArray.get(0);
		return;
	}

	private void initCurGlyph() {
		curGlyph = new Glyph();
		et.setcurGlyph(curGlyph);
	}

	/**
	 * Stores the canvas glyph into its slot, then with NEXT_FONT moves forward (or finishes after
	 * the last character) and with PRE_FONT moves back, reloading the stored glyph for the new
	 * step.
	 */
	private void makeFont(int flag) {
		switch (makingState) {
		case LOWERCASE_LETTERS:
			curCase = 0;
			break;
		case UPPERCASE_LETTERS:
			curCase = 32;
			break;
		case SPECIAL_LETTERS:
			curCase = 64;
			break;
		default:
			break;
		}

		curGlyph = et.getcurGlyph();

		// Symbols after '@' skip 26 slots and those after '`' skip 52, so each slot keeps the
		// character code minus 31: '!' at step 1 gives 2, '[' at step 33 gives 65 + 33 - 38 = 60,
		// '{' at step 39 gives 65 + 39 - 12 = 92.
		if ((makingState == SPECIAL_LETTERS) && (directionIdx >= 33 && directionIdx <= 38)) {
			curCase -= 26;
		} else if ((makingState == SPECIAL_LETTERS)
				&& (directionIdx >= 39 && directionIdx <= 42)) {
			curCase -= 52;
		}

		// Shifts the drawing so its left bound sits at x = 0 before it is stored.
		int cx	= curGlyph.GetBounds().left;
		curGlyph.Move(-cx, 0);
		// Examples: lowercase step 1 ('a') gives 66, uppercase step 1 ('A') gives 65 + 1 - 32 =
		// 34.
		int idx	= 65 + directionIdx - curCase;
		// This store runs for both flags, so moving back also keeps whatever is on the canvas.
		glyphArray.makeGlyph(idx, curGlyph, curGlyph.getMLP(), curGlyph.getMRP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
		if (flag == NEXT_FONT) {
			// excute CuttingPoint
			if (ckbEngHandwrite.isChecked()) {
				glyphArray.setCuttingPoint(idx);
			}else {
				glyphArray.clearCuttingPoint(idx);
			}

			// Resets the box to the answer given in the startup dialog for the next glyph.
			ckbEngHandwrite.setChecked(handwrite);

			// already written: load the next glyph for editing
			if (directionIdx < writtenIdx) {
				// Steps 32 and 38 are the last before a gap, so the next slot needs the larger
				// skip: at step 32, 65 + 33 - 38 = 60 for '['.
				if((directionIdx == 32 || directionIdx == 38)) {
					curCase -= 26;
				}
				curGlyph = glyphArray.get(65 + directionIdx + 1 - curCase).clone();
				et.setcurGlyph(curGlyph);
			} else {
				// 5번째마다 폰트를 임시 저장한다.
				if( writtenIdx % 5 == 4)
				{
					// writtenIdx still holds the previous step here, so on a first pass this fires
					// at steps 5, 10, 15 and so on.
					RF_flat_DraleTra.intermediateSaveFont(context, F.LANG_ENG, fontName, fontFile, directionIdx, makingState, 0, glyphInfoArray, glyphArray);
				}
				// A fresh step starts from an empty glyph.
				initCurGlyph();
			}

			// After the last prompt, return below skips the index advance and the refresh.
			if (directionIdx == directionArray.size()) {
				Toast.makeText(this, getString(R.string.mission_complete), Toast.LENGTH_SHORT).show();
				glyphArray.setLang(F.LANG_ENG);
				final ProgressDialog progressDlg = ProgressDialog.show(context, null, context.getString(R.string.wait));
				// Created on the UI thread, so handleMessage runs there once the worker has saved:
				// it closes the wait dialog, opens ViewFont on the saved file and ends this
				// activity.
				final Handler mHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						progressDlg.dismiss();
						Intent intent = new Intent(context, ViewFont.class);
						intent.putExtra("language", F.LANG_ENG);
						intent.putExtra("editableFont", true);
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
						// strip the "_tmp" suffix of a temporary font file
						if(fontFile.getAbsolutePath().endsWith(".rfb_tmp")) {
							// Drops the last four characters, so "x.rfb_tmp" becomes "x.rfb" and
							// the save goes to the final name.
							fontFile = new File(fontFile.getAbsolutePath().substring(0, fontFile.getAbsolutePath().length()-4));
						}
						// The existing file is backed up before SaveFont overwrites it.
						F.backupFile(fontFile.getAbsolutePath());
						glyphInfoArray.SaveFont(glyphArray, fontFile.getAbsolutePath(), true);
						// Clears the resume data so the next start does not reopen this finished
						// session.
						RF_flat_DraleTra.initSavedData(context);
						mHandler.sendEmptyMessage(0);
					}
				}.start();
				return;
			}
		} else if (flag == PRE_FONT) {
			directionIdx--;

			// Going back onto step 32 or 38 restores the smaller skip: from 33 to 32 gives 65 + 32
			// - 64 = 33 for '@'.
			if ((directionIdx == 32 || directionIdx == 38)) {
				curCase += 26;
			}

			curGlyph = glyphArray.get(65 + directionIdx - curCase).clone();
			et.setcurGlyph(curGlyph);
		}

		if (flag == NEXT_FONT) {
			// Going back and forward again must not lower the frontier, hence the maximum.
			if (writtenIdx < directionIdx) {
				writtenIdx = directionIdx;
			}
			directionIdx++;
		}

		// Both directions end by updating the prompt for the new step and the preview.
		direction = directionArray.get(directionIdx - 1);
		et.setDirection(direction);
		renewalView();

		return;
	}


	// Listener of button in this tool_box
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_new_makefont_sensitive:
				View dialogView = View.inflate(context, R.layout.dlg_makefont_option, null);

				tvNtolValue = (TextView) dialogView.findViewById(R.id.dlg_makeFont_option_value_nTol);

				// The tolerance returned by setNtol(-1) is mapped to a 0-10 level where a higher
				// level means a smaller tolerance; values outside the table show as level 0.
				int level = 4;
				double tolerance = et.pencilTool.setNtol(-1);
				if(tolerance == 0) {
					level = 10;
				}else if(tolerance == 1) {
					level = 9;
				}else if(tolerance == 2) {
					level = 8;
				}else if(tolerance == 5) {
					level = 7;
				}else if(tolerance == 10) {
					level = 6;
				}else if(tolerance == 20) {
					level = 5;
				}else if(tolerance == 40) {
					level = 4;
				}else if(tolerance == 80) {
					level = 3;
				}else if(tolerance == 120) {
					level = 2;
				}else if(tolerance == 160) {
					level = 1;
				}else {
					level = 0;
				}
				tvNtolValue.setText(getString(R.string.currentLevel)+ ": " + level);

				sbNtol = (SeekBar) dialogView.findViewById(R.id.dlg_makeFont_option_seekBar_nTol);
				sbNtol.setMax(10);
				sbNtol.incrementProgressBy(1);
				sbNtol.setProgress(level);
				sbNtol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only the label follows the bar; the tolerance changes only when OK is
						// pressed.
						tvNtolValue.setText(getString(R.string.currentLevel)+ ": " + progress);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});

				new AlertDialog.Builder(context)
				.setTitle(getString(R.string.sensitive))
				.setView(dialogView)
				.setPositiveButton( getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Inverse of the table above, with level 0 giving 200; leaving the dialog
						// without OK keeps the old tolerance.
						int value = sbNtol.getProgress();
						double nTolDouble = 200;
						if(value == 10) {
							nTolDouble = 0;
						}else if(value == 9) {
							nTolDouble = 1;
						}else if(value == 8) {
							nTolDouble = 2;
						}else if(value == 7) {
							nTolDouble = 5;
						}else if(value == 6) {
							nTolDouble = 10;
						}else if(value == 5) {
							nTolDouble = 20;
						}else if(value == 4) {
							nTolDouble = 40;
						}else if(value == 3) {
							nTolDouble = 80;
						}else if(value == 2) {
							nTolDouble = 120;
						}else if(value == 1) {
							nTolDouble = 160;
						}
						et.pencilTool.setNtol(nTolDouble);
					}
				}).show();
				break;
			
			case R.id.btn_new_makefont_new:
				et.initialize();
				break;

			case R.id.btn_new_makefont_undo:
				et.undo();
				break;

			case R.id.btn_new_makefont_adjustsize:
				et.changeGlyphSize();
				break;

			case R.id.btn_new_makefont_prefont:
				// At step 1 there is nothing before, so makeFont is not called.
				if (directionIdx < 2) {
					Toast.makeText(MakeEng.this,
							getString(R.string.font_comment_03),
							Toast.LENGTH_SHORT).show();
				} else
					makeFont(PRE_FONT);
				break;

			case R.id.btn_new_makefont_nextfont:
				// Advancing requires the editor to report the glyph complete.
				if (!et.complete()) {
					Toast.makeText(MakeEng.this,
							getString(R.string.font_comment_02),
							Toast.LENGTH_SHORT).show();
				} else
					makeFont(NEXT_FONT);
				break;

			case R.id.btn_new_makefont_writing:
				et.setEditMode(EditorTool.EDITMODE_WRITE_1);
				// The two mode buttons swap pressed and unpressed backgrounds so only the active
				// mode looks pressed.
				btn_new_makefont_writing
				.setBackgroundResource(R.drawable.makefont_write_pressed);
				btn_new_makefont_moving
				.setBackgroundResource(R.drawable.makefont_hand_unpressed);
				break;

			case R.id.btn_new_makefont_moving:
				et.setEditMode(EditorTool.EDITMODE_MOVE_GLYPH_4);
				btn_new_makefont_moving
				.setBackgroundResource(R.drawable.makefont_hand_pressed);
				btn_new_makefont_writing
				.setBackgroundResource(R.drawable.makefont_write_unpressed);
				break;
			}
			// Runs after every button so the canvas reflects the change.
			et.invalidate();
		}
	};

	public void finishDialog() {
		// Asks before leaving; No just closes the dialog and keeps the session.
		new AlertDialog.Builder(MakeEng.this)
		.setTitle(getString(R.string.app_name))
		.setMessage(getString(R.string.make_font_finish))
		.setIcon(R.drawable.main_icon)
		.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(getString(R.string.no), null).show();

		return;
	}
}
