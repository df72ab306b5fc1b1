/*
 * Lists the user's fonts of the chosen language and offers three actions for a tapped font.
 * loadFonts builds one adapter per language on a worker thread. Back on the main thread it either
 * rebinds the list, or on first load checks the app's language, which makes the radio listener
 * bind that adapter. A tap indexes the names and files of the adapter chosen by getCurAdapter, so
 * that adapter and the one shown must match.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;

/**
 * "Manage RFB": the user's own .rfb fonts by language, as Dodol_SelectFont lists them, each with its
 * preview and creation time. A tap offers to view the font in ViewFont, to continue writing it in
 * the editor of its language, or to put back its .bak (the editors back a font up before saving).
 */
public class MyFont extends Activity {

	private Context context = this;
	private RadioGroup rgLangSelector;
	private ListView lvMyFontList;
	private FontListAdapter adapterKo;
	private FontListAdapter adapterEng;
	private FontListAdapter adapterJa;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_myfont);

		rgLangSelector = (RadioGroup) findViewById(R.id.rgLangSelector);
		rgLangSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				lvMyFontList.setAdapter(getCurAdapter());
			}
		});

		lvMyFontList = (ListView) findViewById(R.id.lv_myfont_list);
		// With no fonts in the chosen folder, the empty text is shown in place of the list.
		lvMyFontList.setEmptyView(findViewById(R.id.tv_myfont_empty));
		lvMyFontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FontListAdapter adapter = getCurAdapter();
				showMenu(adapter.names.get(position), adapter.files.get(position));
			}
		});

		loadFonts();
	}

	// back from ViewFont or an editor: the font and its preview may have changed
	@Override
	protected void onRestart() {
		super.onRestart();
		loadFonts();
	}

	private void loadFonts() {
		final ProgressDialog progDlg = ProgressDialog.show(context, null, getString(R.string.loading));
		final Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// On a reload a language is already checked and the old adapter objects have been
				// replaced, so the new one is bound directly.
				if (rgLangSelector.getCheckedRadioButtonId() != -1) {
					lvMyFontList.setAdapter(getCurAdapter());
				} else {
					// First load: the app's language picks the tab, and the radio listener binds
					// its adapter.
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
				}
				progDlg.dismiss();
				return true;
			}
		});
		// Previews may have to be rendered, so the lists are built off the main thread.
		new Thread() {
			public void run() {
				// Each adapter reads its folder and may render previews, which is the slow part.
				adapterKo = new FontListAdapter(F.getFontDir(context, "ko"));
				adapterEng = new FontListAdapter(F.getFontDir(context, "eng"));
				adapterJa = new FontListAdapter(F.getFontDir(context, "ja"));
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Any checked id other than Korean or Japanese, including none, gives the English list.
	 */
	private FontListAdapter getCurAdapter() {
		int checkedRbId = rgLangSelector.getCheckedRadioButtonId();
		if (checkedRbId == R.id.rbKorean)
			return adapterKo;
		else if (checkedRbId == R.id.rbJapanese)
			return adapterJa;
		return adapterEng;
	}

	private void showMenu(final String fontName, final File fontFile) {
		String[] items = {getString(R.string.myfont_open), getString(R.string.myfont_continue),
				getString(R.string.myfont_restore)};
		new AlertDialog.Builder(context).setTitle(fontName)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of items: open, continue, restore.
						if (which == 0)
							openFont(fontFile);
						else if (which == 1)
							continueFont(fontName, fontFile);
						else
							restoreFont(fontName, fontFile);
					}
				}).show();
	}

	private void openFont(File fontFile) {
		Intent intent = new Intent(context, ViewFont.class);
		// The language comes from the file name, so the viewer matches the font's language.
		intent.putExtra("language", F.getFontLangCode(fontFile.getName()));
		intent.putExtra("editableFont", true);
		intent.putExtra("fontFilePath", fontFile.getAbsolutePath());
		startActivity(intent);
	}

	// the editors save to the given file; MakeSimple is the Korean editor that takes one
	private void continueFont(String fontName, File fontFile) {
		Class<?> cls;
		// Fonts that are neither Korean nor Japanese open in the English editor.
		switch (F.getFontLangCode(fontFile.getName())) {
		case F.LANG_KO:
			cls = MakeSimple.class;
			break;
		case F.LANG_JA:
			cls = MakeJa.class;
			break;
		default:
			cls = MakeEng.class;
			break;
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra("fontName", fontName);
		intent.putExtra("fontFilePath", fontFile.getAbsolutePath());
		startActivity(intent);
	}

	private void restoreFont(String fontName, final File fontFile) {
		new AlertDialog.Builder(context)
				.setMessage(getString(R.string.myfont_restore_question, fontName))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// restoreFile also deletes the font's previews, so the list makes new ones
							F.restoreFile(fontFile.getAbsolutePath());
						} catch (Exception e) {
							// A failed restore shows a toast and returns without reloading, so the
							// list stays as it was.
							Toast.makeText(context, R.string.myfont_no_backup, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, R.string.myfont_restored, Toast.LENGTH_SHORT).show();
						// Reloads all three lists after a successful restore.
						loadFonts();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/** The user's fonts of one folder with their previews (the saved <font>.png, else one made now) and creation times. */
	private class FontListAdapter extends SelectFont.FontListAdapter {
		/**
		 * Creation times in the same order as names and files, which the base constructor has
		 * already filled when the loop below runs.
		 */
		ArrayList<String> times = new ArrayList<String>();

		FontListAdapter(String dir) {
			super(MyFont.this, dir);
			for (File f : files) {
				// null (shown empty) when the time cannot be read
				times.add(F.getRelativeTime(context, GlyphInfoArray.loadGlyphInfoFromRFB(f.getAbsolutePath())
						.ReadString("creation time", "")));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one; name, time and preview all come from the
			// same position.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.list_row_myfont, parent, false);
			((TextView) convertView.findViewById(R.id.txt_font_name)).setText(names.get(position));
			((TextView) convertView.findViewById(R.id.tv_myfont_time)).setText(times.get(position));
			((ImageView) convertView.findViewById(R.id.iv_font_preview)).setImageBitmap(previews.get(position));
			return convertView;
		}
	}
}
