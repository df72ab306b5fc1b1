/*
 * Hosts an EditorTool for moving one glyph, set up from the selected_Glyph and optional
 * written_Glyph passed in the intent. Undo and size adjust act on the tool directly. Save returns
 * the edited glyph only when the tool reports it complete, and back closes without setting a
 * result.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import draletra.editor.data.Glyph;
import draletra.editor.module.EditorTool;

public class MoveSyllable extends Activity {

    private EditorTool et;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_modify_movesyllable_undo) {
                // After undo or size adjust, control falls through to the invalidate at the end so
                // the change is redrawn.
                et.undo();
            } else if (i == R.id.btn_modify_movesyllable_adjustsize) {
                et.changeGlyphSize();
            } else if (i == R.id.btn_modify_movesyllable_save) {
                // An incomplete glyph shows a toast and keeps the screen open.
                if (!et.complete())
                    Toast.makeText(MoveSyllable.this, getString(R.string.plz_write_char), Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    // The edited glyph is returned under edited_Glyph on the same intent that
                    // started this activity, with result code 8.
                    bundle.putParcelable("edited_Glyph", et.getcurGlyph());
                    intent.putExtras(bundle);
                    setResult(8, intent);
                    finish();
                }
            } else if(i == R.id.btn_atvy_before) {
                // Returning skips the invalidate, since the activity is closing.
                finish();
                return;
            }
            et.invalidate();
        }
    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atvy_modify_movesyllable);

        findViewById(R.id.btn_modify_movesyllable_undo).setOnClickListener(mClickListener);
        findViewById(R.id.btn_modify_movesyllable_adjustsize).setOnClickListener(mClickListener);
        findViewById(R.id.btn_modify_movesyllable_save).setOnClickListener(mClickListener);
        findViewById(R.id.btn_atvy_before).setOnClickListener(mClickListener);

        et = new EditorTool(MoveSyllable.this);
        et.showGuideLine(true);
        et.showEngGuideLine(true);
        et.setEditMode(EditorTool.EDITMODE_MOVE_GLYPH_4);

        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout ll = (LinearLayout) findViewById(R.id.edit_Canvas);
        ll.addView(et, ll_params);

        Glyph curGlyph = getIntent().getParcelableExtra("selected_Glyph");
        Glyph writtenGlyph = getIntent().getParcelableExtra("written_Glyph");
        et.setcurGlyph(curGlyph);
        // written_Glyph is optional, and the background glyph is only shown when it is present.
        if (writtenGlyph != null) {
            et.showWrittenGlyph(true);
            et.setwrittenGlyph(writtenGlyph);
        }
    }
}
