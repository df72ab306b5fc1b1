/*
 * Lists the .ttf files in the custom font directory and starts the market upload flow for the one
 * the user taps. Names and files are collected into two lists that share indexes, and the names
 * feed the list adapter. A tap opens a language-pack dialog. Once a pack is chosen,
 * getValidEngName makes sure a name made only of letters and digits is available, asking for one
 * if needed, and posts it to a Handler that starts ManageTTF_MakePreview with the font's name,
 * path and pack. A notice dialog appears on every start, and a closing dialog also appears when no
 * font is found.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import draletra.editor.data.C;
import draletra.editor.dialog.Dialog_setLangPack4TTFUploadFromSDCard;
import draletra.editor.module.ServerUtil_TTFnPartnership;

public class SelectFont_SDCard extends Activity {
	private Context context = this;
	private ListView fList;
	private FontListAdapter fontAdapterTTF; 
	/**
	 * Runs parallel to ttfFontFileList: position i in one matches position i in the other. The
	 * adapter shows this same list, so rows, names and files line up.
	 */
	private ArrayList<String> ttfFontNameList;
	private ArrayList<File> ttfFontFileList;

	int isExceedRepurchaseLimit;
	int isKoreanFont;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_modify_selectfont_sdcard);

		ttfFontNameList = new ArrayList<String>();
		ttfFontFileList = new ArrayList<File>();

		// The suffix test is case-sensitive, so a file ending in ".TTF" is not listed.
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".ttf");
			}
		};

		File path = new File(C.FONT_DIR_CUSTOM);
		// listFiles returns null when the directory does not exist or cannot be read, and then
		// both lists stay empty.
		File[] files = path.listFiles(filter);

		String _fontName = null;
		if(files != null){
			for(File f : files){
				// Drops the first two characters and the ".ttf" suffix. For example, "c_Nanum.ttf"
				// becomes "Nanum". A shorter name drops only what is left before ".ttf": "a.ttf" gives "".
				_fontName = f.getName().substring(Math.min(2,f.getName().length()-4),f.getName().length()-4);
				ttfFontFileList.add(f);
				ttfFontNameList.add(_fontName);
			}
		}
		
		// With no fonts, a dialog explains how to add one, and its OK button closes the activity.
		// The notice dialog at the end of onCreate is still shown as well.
		if(ttfFontNameList.size() < 1){
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.NewTTFMarket_Explain_Uploading_Custom_TTF)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((Activity)context).finish();
				}
			}).show();
		}
		fList = (ListView)this.findViewById(R.id.font_list);
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Both values are final so the nested callbacks can still use them after this
				// method returns.
				final String selectedFontName = ttfFontNameList.get(position);
				final String selectedFontFilePath = ttfFontFileList.get(position).getAbsolutePath();
				new Dialog_setLangPack4TTFUploadFromSDCard(context, new Dialog_setLangPack4TTFUploadFromSDCard.OnButtonClickListener(){
					@Override
					public void btnOk(final int langPack) {
						// A langPack of 0 means no pack was chosen; the user is told so and
						// nothing starts.
						if(langPack == 0){
							Toast.makeText(context, context.getString(R.string.uploadFontFromSDCard_notChecked), Toast.LENGTH_SHORT).show();
						}
						else{
							// The handler is created on the UI thread, so handleMessage runs there
							// after getValidEngName posts the name, either directly or from its
							// dialog's OK button. "marketUploadFrom" is sent as the string "2",
							// not as an int. Returning true marks the message as handled.
							Handler mHandler = new Handler(new Handler.Callback(){
								@Override
								public boolean handleMessage(Message msg) {
									String fontNameEng = (String)msg.obj;
									Intent intent = new Intent(context, ManageTTF_MakePreview.class);
									intent.putExtra("fontNameEng", fontNameEng);
									intent.putExtra("fontName", selectedFontName);
									intent.putExtra("ttfPath", selectedFontFilePath);
									intent.putExtra("marketUploadFrom", String.valueOf(2));
									intent.putExtra("langPack", langPack);

									context.startActivity(intent);
									return true;
								}
							});
							SelectFont_SDCard.getValidEngName(context, selectedFontName, mHandler);
						}
					}
				}).show();		
			}
		});

		fontAdapterTTF = new FontListAdapter(context, ttfFontNameList);
		fList.setAdapter(fontAdapterTTF);

		initAD();

		new AlertDialog.Builder(context).setMessage(context.getString(R.string.NewTTFMarket_Notice_Uploading_Custom_TTF)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Passes a usable name to mHandler as msg.obj, either engName itself or one the user types. A
	 * character passes only if Character.getType calls it an uppercase letter, a lowercase letter
	 * or a decimal digit. For example, "Nanum2" is sent at once, while "Nanum Gothic" (because of
	 * the space) or a Hangul name opens the prompt. An empty engName also passes, since the loop
	 * finds nothing to reject.
	 */
	public static void getValidEngName(final Context context, String engName, final Handler mHandler){
		boolean isEnglish = true;
		if(engName == null){
			isEnglish = false;
		}
		else{
			for(int i=0; i<engName.length(); i++){
				if(!(Character.getType(engName.charAt(i)) == Character.UPPERCASE_LETTER || Character.getType(engName.charAt(i)) == Character.LOWERCASE_LETTER || Character.getType(engName.charAt(i)) == Character.DECIMAL_DIGIT_NUMBER)){
					isEnglish = false;
					break;
				}
			}
		}

		if(!isEnglish){
			final EditText editText = new EditText(context);
			editText.setPrivateImeOptions("defaultInputmode=english;");
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.inputEnglishFontName4uploadMarket))
			.setView(editText)
			.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					String fontNameEng = editText.getText().toString();
					// The typed name gets the same character test, but here an empty name fails
					// it.
					boolean isEng = true;
					if(fontNameEng.length()<1){
						isEng = false;
					}
					else{
						for(int i=0; i<fontNameEng.length(); i++){
							if(!(Character.getType(fontNameEng.charAt(i)) == Character.UPPERCASE_LETTER || Character.getType(fontNameEng.charAt(i)) == Character.LOWERCASE_LETTER || Character.getType(fontNameEng.charAt(i)) == Character.DECIMAL_DIGIT_NUMBER)){
								isEng = false;
								break;
							}
						}
					}

					// The overlap check runs before the character test, so a name reported as
					// taken shows only that toast. In every outcome the dialog closes, and to try
					// again the user must tap the font again.
					if(ServerUtil_TTFnPartnership.bOverlappedFontNameEng(context, fontNameEng)){
						Toast.makeText(context, context.getString(R.string.TTFName_overlapped), Toast.LENGTH_LONG).show();
					}
					else if(isEng){ // 중복안되도 영어가 아니면 토스트만 띄우고 아무것도 하지 않는다.
						// Message.obtain(mHandler) sets the handler as the target, and sendMessage
						// queues the message, so the next activity starts only after this click
						// handler returns.
						Message msg = Message.obtain(mHandler);
						msg.obj = fontNameEng;
						mHandler.sendMessage(msg);
					}
					else{
						Toast.makeText(context, context.getString(R.string.invalid_font_name), Toast.LENGTH_LONG).show();
					}
				}
			}
					).show();
		}
		else{
			Message msg = Message.obtain(mHandler);
			msg.obj = engName; // msg.obj 에 engName저장
			mHandler.sendMessage(msg);
		}
	}
	private void initAD() {

	}

	private void initADInterstitial() {
	}

	@Override
	public void onBackPressed() { // 뒤로 버튼이 눌릴 경우,
		super.onBackPressed();
	}

	private class FontListAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		ArrayList<String> nameList = null;
		public FontListAdapter (Context c, ArrayList<String> nList){
			// The inflater is taken from the enclosing activity.
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			nameList = nList;
		}

		public int getCount() {
			return nameList.size();
		}

		public Object getItem(int position) {
			return nameList.get(position);
		}

		/**
		 * The row position also serves as its id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, and its views
		 * are cached in a ViewHolder tag so later calls skip findViewById. Every row shows the
		 * same icon; only the name text changes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			String fName = nameList.get(position);
			ViewHolder holder;

			if (v == null){
				v = inflater.inflate(R.layout.list_row_selectfont_sdcard, null);
				holder = new ViewHolder();
				holder.fontName = (TextView)v.findViewById(R.id.txt_font_name);
				holder.icon = (ImageView)v.findViewById(R.id.img_font_icon);

				v.setTag(holder);
			}
			else
				holder = (ViewHolder)v.getTag();

			holder.fontName.setText(fName);
			holder.icon.setImageResource(R.drawable.currency_dollar_green);
			return v;
		}

		class ViewHolder{
			ImageView icon = null;
			TextView fontName = null;
		}
	}
}
