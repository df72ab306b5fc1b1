/*
 * Loads a font file into a GlyphArray, keeps a scaled copy for FontView, and redraws it whenever
 * the text, size, stroke or background changes. onCreate picks the font file and the sizes for the
 * screen, wires the text field, then calls loadFont. loadFont and resizeFont always rebuild the
 * display copy from the loaded glyphs, so fontSize is the only scale state. The buttons reach
 * mOnClick, which rescales the glyphs for height, only redraws for stroke, cap, join and
 * background, or writes the card as a PNG. A character edit goes out through SelectSyllable and
 * returns through onActivityResult, which reloads the file.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.Dialog_BgPicker;
import draletra.editor.module.F;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;

/**
 * Shows the typed text in a font: the file of the "fontFilePath" extra, or the default font of the
 * "language" extra (the card maker). With "editableFont" a second tap on a character opens
 * SelectSyllable for it, and the font is reloaded when that saves.
 */
public class ViewFont extends Activity {
	public static boolean bApplyDodol = false;
	/**
	 * Request code matched in onActivityResult; any other result is ignored.
	 */
	private static final int REQ_SELECT_SYLLABLE = 1;

	// the built-in card backgrounds of Dialog_BgPicker, in its order
	private static final int[] BACKGROUNDS = {R.drawable.background_001, R.drawable.background_002,
			R.drawable.background_003, R.drawable.background_004, R.drawable.background_005,
			R.drawable.background_006, R.drawable.background_007, R.drawable.background_008,
			R.drawable.background_009, R.drawable.background_010, R.drawable.background_011,
			R.drawable.background_012, R.drawable.background_013, R.drawable.background_014,
			R.drawable.background_015};

	public EditText editMakeText;
	public GlyphArray glyphs;		// the font resized for display; FontView prints from it
	/**
	 * The last text typed, kept so resizeFont can print it again after a reload or a size change.
	 */
	public String strText = "";

	private Context context = this;
	private FontView fontView;
	private GlyphArray fontGlyphs;	// the font as loaded
	/**
	 * Set once in onCreate; both loadFont and SelectSyllable read this same path.
	 */
	String fontFilePath;
	/**
	 * Scale of the display copy. It is multiplied step by step, so two increases from 0.08 give
	 * 0.08 × 1.1 × 1.1 = 0.0968.
	 */
	private double fontSize;
	private float fontWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_viewfont);

		Intent intent = getIntent();
		// The device language is used only when the starter sends no "language" extra.
		int language = intent.getIntExtra("language", F.getLangCode(context));
		fontFilePath = intent.getStringExtra("fontFilePath");
		// An explicit "fontFilePath" extra wins, and the language then plays no part in picking
		// the file.
		if (fontFilePath == null) {
			// Any code other than LANG_KO and LANG_JA falls back to the English default font.
			String lang = language == F.LANG_KO ? "ko" : (language == F.LANG_JA ? "ja" : "en");
			fontFilePath = F.getDefaultFontFileName(context, lang);
		}

		// size and stroke width by screen width, as in ModifyJong
		int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Wider screens get a larger scale and a thicker stroke. A 600-pixel screen falls in the
		// third tier, 0.08 and 4.0.
		if (screenWidth <= 320) {
			fontSize = 0.04;
			fontWidth = 2.0f;
		} else if (screenWidth <= 480) {
			fontSize = 0.06;
			fontWidth = 3.0f;
		} else if (screenWidth <= 720) {
			fontSize = 0.08;
			fontWidth = 4.0f;
		} else {
			fontSize = 0.1;
			fontWidth = 5.0f;
		}

		fontView = (FontView) findViewById(R.id.fv_viewfont);
		fontView.setFontStrokeWidth(fontWidth);
		fontView.setBackgroundColor(0xFFFFFFFF);
		// Without the extra this is false, so taps never reach modifySelectSyllable.
		fontView.setModifyMode(intent.getBooleanExtra("editableFont", false));

		editMakeText = (EditText) findViewById(R.id.edit_viewfont_text);
		// The listener is added before loadFont runs, so glyphs is still null until onCreate
		// finishes.
		editMakeText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				strText = s.toString();
				// Prints from glyphs, the scaled copy, never from fontGlyphs.
				fontView.printText(glyphs, strText);
				fontView.invalidate();
			}
		});

		// Runs last, after fontView is set up, because resizeFont sets its height and prints into
		// it.
		loadFont();
	}

	private void loadFont() {
		fontGlyphs = new GlyphArray();
		// Replaces any earlier font, so a reload after SelectSyllable drops the old glyphs but
		// keeps fontSize.
		new GlyphInfoArray(context).LoadFont(fontGlyphs, fontFilePath);
		resizeFont();
	}

	// the display copy is always made from the loaded font, so sizes do not pile up
	private void resizeFont() {
		glyphs = fontGlyphs.clone();
		glyphs.Resize(fontSize);
		// 1024 units at 0.08 give the default line height of 100
		fontView.setHeight((int) (fontSize * 1250));
		fontView.printText(glyphs, strText);
		fontView.invalidate();
	}

	private void redraw() {
		fontView.drawCard();
		fontView.invalidate();
	}

	public void mOnClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_modify_viewfont_height_sizedec) {
			// One step down from 0.08 gives 0.072, and the height becomes 0.072 × 1250 = 90.
			fontSize *= 0.9;
			resizeFont();
		} else if (id == R.id.btn_modify_viewfont_height_sizeinc) {
			fontSize *= 1.1;
			resizeFont();
		} else if (id == R.id.btn_modify_viewfont_width_sizedec) {
			// A stroke change leaves the glyph points alone, so nothing is cloned or rescaled; the
			// card is only redrawn.
			fontWidth *= 0.9f;
			fontView.setFontStrokeWidth(fontWidth);
			redraw();
		} else if (id == R.id.btn_modify_viewfont_width_sizeinc) {
			fontWidth *= 1.1f;
			fontView.setFontStrokeWidth(fontWidth);
			redraw();
		} else if (id == R.id.btn_viewfont_cap) {
			fontView.changeStrokeCap();
			redraw();
		} else if (id == R.id.btn_viewfont_join) {
			fontView.changeStrokeJoin();
			redraw();
		} else if (id == R.id.btn_viewfont_background) {
			new Dialog_BgPicker(context, new Dialog_BgPicker.OnBgChangedListener() {
				public void bgChanged(int index) {
					// index must be 0..14, a position in BACKGROUNDS.
					fontView.setBackgroundImage(BACKGROUNDS[index]);
					redraw();
				}
			}).show();
		} else if (id == R.id.btn_viewfont_save) {
			// The millisecond time stamp gives each save a new file name under C.DIR.
			String path = C.DIR + "card_" + System.currentTimeMillis() + ".png";
			try {
				// Any exception, while opening, compressing or closing, ends in the "not saved"
				// toast below.
				FileOutputStream out = new FileOutputStream(path);
				fontView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				Toast.makeText(context, getString(R.string.viewfont_card_saved, path), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(context, getString(R.string.viewfont_card_not_saved), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// FontView calls this on a second tap on a character in modify mode
	public void modifySelectSyllable(char c) {
		Intent intent = new Intent(context, SelectSyllable.class);
		// Sends the character as a one-character string, with the same font file the screen
		// loaded.
		intent.putExtra("glyph", String.valueOf(c));
		intent.putExtra("fontFilePath", fontFilePath);
		startActivityForResult(intent, REQ_SELECT_SYLLABLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectSyllable saved the font file: show the changed character
		if (requestCode == REQ_SELECT_SYLLABLE && resultCode == RESULT_OK)
			loadFont();
	}
}
