package draletra.editor;

import android.app.Activity;
import android.widget.EditText;

import draletra.editor.data.GlyphArray;

public class ViewFont extends Activity {
	public static boolean bApplyDodol = false;
	public EditText editMakeText;
	public GlyphArray glyphs;
	public String strText;

	public void modifySelectSyllable(char c) {
	}
}
