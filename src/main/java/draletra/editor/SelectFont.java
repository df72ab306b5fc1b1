/*
 * Builds one font list per language on a worker thread, then shows the list for the app's
 * language. A tap first resolves an English name and fills one Make_TTF intent with the path,
 * names and language pack. The chosen dialog then adds the size and width extras and starts
 * Make_TTF for a result. FontListAdapter is shared with MyFont, which adds creation times to it.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.dialog.Dialog_makeTTF;
import draletra.editor.dialog.Dialog_reMakeTTF;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;

/**
 * "Make TTF": lists the user's own .rfb fonts by language, as Dodol_SelectFont does. A tap asks for
 * an English name when the font's name is not one, then Dialog_makeTTF gives Make_TTF's extras, or
 * Dialog_reMakeTTF when RF<name>.ttf is already beside the font (a remake). Make_TTF's result tells
 * the user where the TTF is.
 */
public class SelectFont extends Activity {
	/**
	 * Request code checked in onActivityResult, so only Make_TTF's result shows the message.
	 */
	static final int REQUEST_MAKE_TTF = 1;

	private Context context = this;
	private RadioGroup rgLangSelector;
	private ListView lvMyRFBList;
	private FontListAdapter adapterKo;
	private FontListAdapter adapterEng;
	private FontListAdapter adapterJa;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_dodol_selectfont);

		rgLangSelector = (RadioGroup) findViewById(R.id.rgLangSelector);
		rgLangSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab change swaps the whole adapter; all three lists are built at load time.
				lvMyRFBList.setAdapter(getCurAdapter());
			}
		});

		lvMyRFBList = (ListView) findViewById(R.id.lvMyRFBList);
		lvMyRFBList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FontListAdapter adapter = getCurAdapter();
				selectFont(adapter.names.get(position), adapter.files.get(position));
			}
		});

		// The dialog stays up until the worker thread has built all three adapters.
		final ProgressDialog progDlg = ProgressDialog.show(context, null, getString(R.string.loading));
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Checking a button fires the listener above, which binds that language's adapter.
				switch (F.getLangCode(context)) {
				case F.LANG_KO:
					rgLangSelector.check(R.id.rbKorean);
					break;
				case F.LANG_JA:
					rgLangSelector.check(R.id.rbJapanese);
					break;
				default:
					rgLangSelector.check(R.id.rbEnglish);
					break;
				}
				progDlg.dismiss();
				return true;
			}
		});
		// Previews may have to be rendered, so the lists are built off the main thread.
		new Thread() {
			public void run() {
				// These use the fixed C.FONT_DIR_* folders, while MyFont asks F.getFontDir for
				// each language.
				adapterKo = new FontListAdapter(context, C.FONT_DIR_KO);
				adapterEng = new FontListAdapter(context, C.FONT_DIR_ENG);
				adapterJa = new FontListAdapter(context, C.FONT_DIR_JA);
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private FontListAdapter getCurAdapter() {
		int checkedRbId = rgLangSelector.getCheckedRadioButtonId();
		if (checkedRbId == R.id.rbKorean)
			return adapterKo;
		else if (checkedRbId == R.id.rbJapanese)
			return adapterJa;
		return adapterEng;
	}

	private void selectFont(final String fontName, final File fontFile) {
		// The handler runs once a valid English name is known; the name arrives as msg.obj.
		SelectFont_SDCard.getValidEngName(context, fontName, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final Intent intent = new Intent(context, Make_TTF.class)
						.putExtra("fontFilePath", fontFile.getAbsolutePath())
						.putExtra("fontname", fontName)
						.putExtra("engfontname", (String) msg.obj)
						.putExtra("langPack", F.getFontLangPackFromFile(fontFile.getAbsolutePath()));
				// Make_TTF writes RF<name>.ttf beside the font, so one there means the font was made before.
				if (new File(fontFile.getParent(), "RF" + fontName + ".ttf").exists()) {
					// A remake asks for size, width and stroke cap. The cap is sent as its
					// ordinal, an int that maps back through Paint.Cap's order.
					new Dialog_reMakeTTF(context, fontName, new Dialog_reMakeTTF.OnButtonClickListener() {
						@Override
						public void btnOk(int fontSize, int fontWidth, Paint.Cap cap) {
							intent.putExtra("inputFixSize", fontSize).putExtra("inputFontWidth", fontWidth)
									.putExtra("cap", cap.ordinal());
							startActivityForResult(intent, REQUEST_MAKE_TTF);
						}
					}).show();
				} else {
					new Dialog_makeTTF(context, fontName, new Dialog_makeTTF.OnButtonClickListener() {
						@Override
						public void btnOk(int fontWidth, int lineSpace, boolean bPersonalUserCheck, int price) {
							// For a first build the line spacing is the value sent as
							// inputFixSize, next to the width and price.
							intent.putExtra("inputFontWidth", fontWidth).putExtra("inputFixSize", lineSpace)
									.putExtra("Price", price);
							startActivityForResult(intent, REQUEST_MAKE_TTF);
						}

						@Override
						public void btnChargePoint() {
							// No points are sold: the dialog's price check always passes.
						}
					}).show();
				}
				return true;
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled runs and other request codes show nothing; on success the message names
		// ttfFilePath from the result.
		if (requestCode == REQUEST_MAKE_TTF && resultCode == RESULT_OK) {
			new AlertDialog.Builder(context)
					.setMessage(getString(R.string.selectfont_ttf_made, data.getStringExtra("ttfFilePath")))
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	/** The user's fonts of one folder with their previews (the saved <font>.png, else one made now). */
	// the user's fonts of one folder, each with its preview (made when missing); MyFont's list adds their times
	static class FontListAdapter extends BaseAdapter {
		Context context;
		ArrayList<String> names = new ArrayList<String>();
		/**
		 * names, files and previews stay index-aligned: entry i of each belongs to the same font.
		 */
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<Bitmap> previews = new ArrayList<Bitmap>();

		FontListAdapter(Context context, String dir) {
			this.context = context;
			// Fills names and files together from the folder.
			F.getUserFontList(dir, names, files);
			for (File f : files) {
				String previewName = F.getPreviewName(f.getAbsolutePath());
				// A saved preview is decoded; otherwise the whole font is loaded and
				// makePreviewImg renders one for previewName, which is why the lists are built off
				// the main thread.
				if (new File(previewName).exists()) {
					previews.add(BitmapFactory.decodeFile(previewName));
				} else {
					GlyphArray glyphArray = new GlyphArray();
					GlyphInfoArray glyphInfoArray = new GlyphInfoArray(context);
					glyphInfoArray.LoadFont(glyphArray, f.getAbsolutePath());
					previews.add(glyphInfoArray.makePreviewImg(context, glyphArray, previewName));
				}
			}
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one; every row shows the same free-font icon
			// beside its name and preview.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.list_row_selectfont, parent, false);
			((ImageView) convertView.findViewById(R.id.img_font_icon)).setImageResource(R.drawable.font_default_free);
			((TextView) convertView.findViewById(R.id.txt_font_name)).setText(names.get(position));
			((ImageView) convertView.findViewById(R.id.iv_font_preview)).setImageBitmap(previews.get(position));
			return convertView;
		}
	}
}
