/*
 * Shows the device's .rfb font files for one of three languages in a list with a rendered preview
 * per font, and on a tap passes that font's name and file to
 * ServerUtil_StaticMethod.makePreview4DodolLauncher. onCreate scans three directories into
 * parallel name and file lists. It then builds the three adapters on a worker thread, because each
 * adapter loads or renders every preview when it is constructed. When that thread posts to
 * mHandler, the radio button for the current language is checked, which fires the listener that
 * installs the matching adapter. The same handler then opens a font passed in through the starting
 * intent's extras.
 */
package draletra.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.ServerUtil_StaticMethod;

public class Dodol_SelectFont extends Activity {

	private Context context = this;
	private RadioGroup rgLangSelector;
	private ListView lvMyRFBList;

	private ArrayList<String> fontRFBNameListJa;
	private ArrayList<File> fontRFBFileListJa;
	private RFBFontListAdapter fontRFBAdapterJa;

	private ArrayList<String> fontRFBNameListKo;
	private ArrayList<File> fontRFBFileListKo;
	private RFBFontListAdapter fontRFBAdapterKo;

	private ArrayList<String> fontRFBNameListEng;
	private ArrayList<File> fontRFBFileListEng;
	private RFBFontListAdapter fontRFBAdapterEng;

	boolean backgroundAndFontColorPickComplete = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_dodol_selectfont);
		fontRFBNameListKo = new ArrayList<String>();
		fontRFBNameListJa = new ArrayList<String>();
		fontRFBNameListEng = new ArrayList<String>();

		fontRFBFileListKo = new ArrayList<File>();
		fontRFBFileListJa = new ArrayList<File>();
		fontRFBFileListEng = new ArrayList<File>();

		// Accepts "my.rfb" but rejects "rf_default_ko.rfb" and "my.ttf".
		FilenameFilter fileFilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".rfb") && !filename.contains("rf_default_"))
					return true;
				else
					return false;
			}
		};

		File[] fileArrayKo = new File(C.FONT_DIR_KO).listFiles(fileFilter);
		// Name and file are appended at the same index, so a list position selects the same font
		// in both lists.
		for (File f : fileArrayKo) {
			fontRFBFileListKo.add(f);
			fontRFBNameListKo.add(F.getFontNameFromFile(f.getAbsolutePath()));
		}

		File[] fileArrayJa = new File(C.FONT_DIR_JA).listFiles(fileFilter);
		for (File f : fileArrayJa) {
			fontRFBFileListJa.add(f);
			fontRFBNameListJa.add(F.getFontNameFromFile(f.getAbsolutePath()));
		}

		File[] fileArrayEng = new File(C.FONT_DIR_ENG).listFiles(fileFilter);
		for (File f : fileArrayEng) {
			fontRFBFileListEng.add(f);
			fontRFBNameListEng.add(F.getFontNameFromFile(f.getAbsolutePath()));
		}

		rgLangSelector = (RadioGroup) findViewById(R.id.rgLangSelector);
		// Swaps in the adapter of the newly checked language; getCurAdapter gives null when no
		// button is checked.
		rgLangSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				lvMyRFBList.setAdapter(getCurAdapter());
			}
		});

		// Looked up after the radio listener is registered; this works because the listener first
		// fires from mHandler, after onCreate has finished.
		lvMyRFBList = (ListView) findViewById(R.id.lvMyRFBList);
		lvMyRFBList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The position indexes the current language's lists, which back the adapter being
				// shown.
				ServerUtil_StaticMethod.makePreview4DodolLauncher(context, getCurNameList().get(position),
						getCurFileList().get(position));
			}
		});

		final ProgressDialog progDlg = ProgressDialog.show(context, null, getString(R.string.loading));

		// Created on the main thread, so handleMessage runs there and may touch views.
		final Handler mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				int langCode = F.getLangCode(context);
				// A language code outside these three cases checks no button, and no adapter is
				// installed.
				switch (langCode) {
				case F.LANG_KO:
					rgLangSelector.check(R.id.rbKorean);
					break;
				case F.LANG_ENG:
					rgLangSelector.check(R.id.rbEnglish);
					break;
				case F.LANG_JA:
					rgLangSelector.check(R.id.rbJapanese);
					break;
				}
				if (progDlg != null)
					progDlg.dismiss();

				Intent intentFromOpen = getIntent();
				String fontName = intentFromOpen.getStringExtra("fontName");
				String fontFilePath = intentFromOpen.getStringExtra("fontFilePath");

				// The extras are optional; a font opens only when both name and path are present.
				if (fontName != null && fontFilePath != null) {
					ServerUtil_StaticMethod.makePreview4DodolLauncher(context, fontName, new File(fontFilePath));
				}

				return true;
			}
		});
		new Thread() {
			public void run() {
				super.run();

				// The adapters are assigned before the message is sent, so the handler's check
				// sees all three built.
				fontRFBAdapterKo = new RFBFontListAdapter(context, fontRFBNameListKo, fontRFBFileListKo);
				fontRFBAdapterJa = new RFBFontListAdapter(context, fontRFBNameListJa, fontRFBFileListJa);
				fontRFBAdapterEng = new RFBFontListAdapter(context, fontRFBNameListEng, fontRFBFileListEng);

				mHandler.sendEmptyMessage(0);
			};
		}.start();

	}


	static boolean ttfSendNReceiveComplete;

	/**
	 * Returns null when no button is checked, as getCurFileList does.
	 */
	private ArrayList<String> getCurNameList() {
		int checkedRbId = rgLangSelector.getCheckedRadioButtonId();
		if (checkedRbId == R.id.rbKorean)
			return fontRFBNameListKo;
		else if (checkedRbId == R.id.rbJapanese)
			return fontRFBNameListJa;
		else if (checkedRbId == R.id.rbEnglish)
			return fontRFBNameListEng;
		else
			return null;

	}

	private ArrayList<File> getCurFileList() {
		int checkedRbId = rgLangSelector.getCheckedRadioButtonId();
		if (checkedRbId == R.id.rbKorean)
			return fontRFBFileListKo;
		else if (checkedRbId == R.id.rbJapanese)
			return fontRFBFileListJa;
		else if (checkedRbId == R.id.rbEnglish)
			return fontRFBFileListEng;
		else
			return null;
	}

	private RFBFontListAdapter getCurAdapter() {
		int checkedRbId = rgLangSelector.getCheckedRadioButtonId();

		if (checkedRbId == R.id.rbKorean)
			return fontRFBAdapterKo;
		else if (checkedRbId == R.id.rbJapanese)
			return fontRFBAdapterJa;
		else if (checkedRbId == R.id.rbEnglish)
			return fontRFBAdapterEng;

		return null;
	}

	private class RFBFontListAdapter extends BaseAdapter {
		ArrayList<String> nameList = null;
		ArrayList<File> fileList = null;
		LayoutInflater inflater = null;
		/**
		 * Keyed by font name, so two files that share a name share one cached preview.
		 */
		Map<String, Bitmap> imgCache = null;

		public RFBFontListAdapter(Context ctx, ArrayList<String> nameList, ArrayList<File> fileList) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.nameList = nameList;
			this.fileList = fileList;
			this.imgCache = new HashMap<String, Bitmap>();

			Bitmap tempBitmap = null;
			int size = this.fileList.size();
			String previewName = null;
			for (int i = 0; i < size; i++) {
				String fontName = this.nameList.get(i);
				File fontRFBFile = this.fileList.get(i);
				// A preview file already on disk is decoded directly; otherwise the font is loaded
				// into a GlyphArray and makePreviewImg renders it, given the preview path.
				previewName = F.getPreviewName(fontRFBFile.getAbsolutePath());
				if (new File(previewName).exists()) {
					tempBitmap = BitmapFactory.decodeFile(previewName);
					this.imgCache.put(fontName, tempBitmap);
				} else {
					GlyphArray glyphArray = new GlyphArray();
					GlyphInfoArray glyphFontInfoArray = new GlyphInfoArray(ctx);
					String filePath = fontRFBFile.getAbsolutePath();
					glyphFontInfoArray.LoadFont(glyphArray, filePath);
					tempBitmap = glyphFontInfoArray.makePreviewImg(ctx, glyphArray, F.getPreviewName(filePath));
					this.imgCache.put(fontName, tempBitmap);
				}
			}

		}

		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public Object getItem(int position) {
			return nameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			String fontName = nameList.get(position);
			File fontRFBFile = fileList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_row_selectfont, null);
				viewHolder = new ViewHolder();

				viewHolder.fontName = (TextView) convertView.findViewById(R.id.txt_font_name);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_font_icon);
				viewHolder.preView = (ImageView) convertView.findViewById(R.id.iv_font_preview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 폰트 아이콘을 설정하고 프리뷰 생성에 앞서 필요한 자료구조(폰트정보배열/글리프정보배열)를 선언한다.

			viewHolder.icon.setImageResource(R.drawable.font_default_free);

			// A miss happens only when the constructor stored null for this name, which triggers
			// one more render attempt here.
			Bitmap previewBmp = imgCache.get(fontName);
			if (previewBmp == null) {
				GlyphArray glyphArray = new GlyphArray();
				GlyphInfoArray glyphFontInfoArray = new GlyphInfoArray(context);
				String filePath = fontRFBFile.getAbsolutePath();
				glyphFontInfoArray.LoadFont(glyphArray, filePath);
				previewBmp = glyphFontInfoArray.makePreviewImg(context, glyphArray, F.getPreviewName(filePath));
				imgCache.put(fontName, previewBmp);
				// Redraws the list so the freshly rendered preview replaces the empty one; a font that
				// gives no preview is not redrawn again and again.
				if (previewBmp != null) super.notifyDataSetChanged();
			}

			viewHolder.fontName.setText(fontName);
			viewHolder.preView.setImageBitmap(previewBmp);
			return convertView;

		}

		/**
		 * Holds a row's views so findViewById runs once per inflated row, not on every bind.
		 */
		class ViewHolder {
			ImageView icon = null;
			TextView fontName = null;
			ImageView preView = null;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initAD() {
	}

}
