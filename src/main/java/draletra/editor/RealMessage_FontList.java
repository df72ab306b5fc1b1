/*
 * Builds one list of font files grouped under language titles and returns the tapped font's path
 * to the caller. init scans three font folders for ".rfb" files, ordered so the device's language
 * comes first. It puts each folder's title, then the absolute paths of that folder's fonts, into
 * fontList. A background thread builds the adapter, which loads or renders a preview for every
 * font up front. A Handler on the main thread then attaches the adapter and dismisses the progress
 * dialog. Entries ending in ".rfb" are font rows and all others are language headers; the click
 * handler and getView both rely on that suffix test.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.F;
import draletra.editor.module.GlyphInfoArray;

public class RealMessage_FontList extends Activity {
	private Context context = this;
	private ListView listView = null;
	private FontListAdapter adapter = null;
	private ArrayList<String> fontList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_realkatalk_fontlist);

		init();
	}
	
	/**
	 * 초기화
	 */
	private void init () {
		// Only files ending in ".rfb" count as fonts. The same suffix later tells a font entry
		// from a title entry in fontList.
		FilenameFilter filter = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".rfb");
			}		
		}; 
		
		fontList = new ArrayList<String>();
		
		int langCode = F.getLangCode(context);
		File dirFiles[] = null;
		String titles[] = null;
		
		switch (langCode) {
			case F.LANG_ENG: {
				dirFiles = new File[] {
						new File(C.FONT_DIR_ENG)
						, new File(C.FONT_DIR_KO)
						, new File(C.FONT_DIR_JA)
				};
			
				titles = new String[] {
						context.getString(R.string.english)
						, context.getString(R.string.korean)
						, context.getString(R.string.japanese)
				};
				break;
			}
			case F.LANG_KO: {
				dirFiles = new File[] {
						new File(C.FONT_DIR_KO)
						, new File(C.FONT_DIR_ENG)
						, new File(C.FONT_DIR_JA)
				};
			
				titles = new String[] {
						context.getString(R.string.korean)
						, context.getString(R.string.english)
						, context.getString(R.string.japanese)
				};
				
				break;
			}
			case F.LANG_JA: {
				dirFiles = new File[] {
						new File(C.FONT_DIR_JA)
						, new File(C.FONT_DIR_KO)
						, new File(C.FONT_DIR_ENG)
				};
				
				titles = new String[] {
						context.getString(R.string.japanese)
						, context.getString(R.string.korean)
						, context.getString(R.string.english)
				};
			}
		}

		// fileCnt pairs each folder with its title by position, so dirFiles and titles must keep
		// the same length and order. Example for LANG_KO: fontList becomes the Korean title, the
		// ko fonts, the English title, the eng fonts, the Japanese title, then the ja fonts.
		int fileCnt = 0;
		for (File file : dirFiles) {
			fontList.add(titles[fileCnt++]);
			
			// File.listFiles promises no order, so fonts within a group appear in whatever order
			// the file system returns.
			File[] fonts = file.listFiles(filter);
			// A missing or unreadable folder lists nothing: only its title shows.
			for (File font : fonts == null ? new File[0] : fonts) {
				fontList.add(font.getAbsolutePath());
			}
		}
		
		
		listView = (ListView) findViewById(R.id.lv_realtalk_fontlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				if (!fontList.get(i).endsWith(".rfb")) return; // a language title, not a font
				Intent intent = new Intent(context, RealMessage_Main.class); 
				
				intent.putExtra("fontFilePath", fontList.get(i)); 
				
				// RealMessage_Main reads the chosen path back from the "fontFilePath" extra in its
				// onActivityResult.
				setResult(RESULT_OK, intent); 
				finish();
			}

        });
        
		// The dialog stays up until the handler below runs. It covers the time the adapter spends
		// making every preview.
		final ProgressDialog progDlg= ProgressDialog.show(context, null, getString(R.string.loading));
		
		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread from onCreate. That lets handleMessage call setAdapter on the UI thread.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				listView.setAdapter(adapter);
				if(progDlg != null){
					progDlg.dismiss();
				}
			}
		};
		
		// Building the adapter decodes or renders every preview, which is slow, so it runs off the
		// main thread. The adapter field is read only after the message posted below arrives.
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				adapter = new FontListAdapter(context, fontList);
				mHandler.sendEmptyMessage(0);	
			}
		};
		
		thread.start();
	}
	
	/**
	 * Serves fontList to the ListView with two kinds of row: a font row with a name and a preview
	 * image, and a plain TextView header holding a language title.
	 */
	private class FontListAdapter extends BaseAdapter{
		
		Context context = null;
		ArrayList<String> fontList = null;
		
		LayoutInflater inflater = null;
		/**
		 * Previews are keyed by list position, so header positions never get an entry.
		 */
		SparseArray<Bitmap> imgCache = null;
		
		public FontListAdapter(Context context, ArrayList<String> fontList){
			this.context = context;
			this.fontList = fontList;
			
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			imgCache = new SparseArray<Bitmap>();
			int size = this.fontList.size();
			// The cache is filled for every font before the list appears. The sibling file, found
			// by swapping ".rfb" for ".png" (for example a.rfb becomes a.png), is decoded if it
			// exists. Otherwise the font is loaded and makePreviewImg renders a preview.
			for(int postion=0; postion<size; postion++){
				String fontFileName = this.fontList.get(postion);
				
				if(fontFileName.endsWith(".rfb")){
					String previewImgStr = fontFileName.replace(".rfb", ".png");
					File previewImgFile = new File(previewImgStr);
					Bitmap previewImg = null;
					if(previewImgFile.exists()){
						previewImg = BitmapFactory.decodeFile(previewImgStr);
						imgCache.put(postion, previewImg);
					}else{
						GlyphArray glyphArray = new GlyphArray();
						GlyphInfoArray ga = new GlyphInfoArray(this.context);
						
						ga.LoadFont(glyphArray, fontFileName);
						
						previewImg = ga.makePreviewImg(this.context, glyphArray, F.getPreviewName(fontFileName));
						imgCache.put(postion, previewImg);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return fontList.size();
		}

		@Override
		public Object getItem(int position) {
			return fontList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			
			String fontFileName = fontList.get(position);
		
			if(fontFileName.endsWith(".rfb")){
				// A recycled view is reused only if it is a font row. A header is a bare TextView
				// with no ViewHolder tag, so in that case the font layout is inflated again.
				if (v == null || v instanceof TextView) {
					v = inflater.inflate(
							R.layout.list_row_realkatalk_fontname, null);
					holder = new ViewHolder();

					holder.tvFontName = (TextView) v.findViewById(R.id.txt_font_name);
					holder.ivPreview = (ImageView) v
							.findViewById(R.id.iv_font_preview);
					
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();	
				}
				
				// The row shows the name that F.getFontNameFromFile derives from the path, not the
				// path itself.
				fontFileName = F.getFontNameFromFile(fontFileName);
				holder.tvFontName.setText(fontFileName);
	
				Bitmap previewImg = imgCache.get(position);
				
				// This repeats the constructor's png-or-render lookup whenever the cache holds no
				// bitmap for this position. That happens, for example, when decodeFile returned
				// null and null was stored.
				if(null == previewImg){
					String previewImgStr = fontList.get(position).replace(".rfb", ".png");
					File previewImgFile = new File(previewImgStr);
					if(previewImgFile.exists()){
						previewImg = BitmapFactory.decodeFile(previewImgStr);
						imgCache.put(position, previewImg);
					}else{
						GlyphArray glyphArray = new GlyphArray();
						GlyphInfoArray ga = new GlyphInfoArray(context);
						
						ga.LoadFont(glyphArray, fontList.get(position));
						
						previewImg = ga.makePreviewImg(context, glyphArray, F.getPreviewName(fontList.get(position)));
						imgCache.put(position, previewImg);
					}
				}
				holder.ivPreview.setImageBitmap(previewImg);
				
			} else {
				// Headers are inflated fresh on every call and never recycled, because the
				// layout's root is cast to TextView to set the title.
				v = inflater.inflate(R.layout.list_row_realkatalk_fontlangueage, null);
				TextView title = (TextView)v;
				title.setText(fontFileName);
			}
			return v;
		}
		
		class ViewHolder {
			TextView tvFontName = null;
			ImageView ivPreview = null;
		}
	}
}
