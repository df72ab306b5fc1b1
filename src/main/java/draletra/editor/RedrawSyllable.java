/*
 * Lets the user redraw one glyph on an EditorTool canvas and hands the result back to the calling
 * activity. onCreate reads the glyph to edit from the intent, plus an optional written glyph shown
 * beside it, and gives both to the canvas. One click listener then sends each toolbar button to
 * the canvas. Saving asks the canvas to complete the edit, fills in glyph attributes that depend
 * on its type, and returns the glyph under "edited_Glyph" with result code 8. The sensitivity
 * dialog converts between the pencil tool's tolerance value and a seek bar level from 0 to 10.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import draletra.editor.data.Glyph;
import draletra.editor.module.EditorTool;

public class RedrawSyllable extends Activity {
	private Button btnSensitive;
	private Button btnNew;
	private Button btnUndo;
	private Button btnAdjustSize;
	private EditorTool et;
	/**
	 * Kept as a field so the anonymous listeners below can reach the activity, where this would
	 * mean the listener itself.
	 */
	Context context = this;
	/**
	 * Set in onCreate when the selected glyph has a connected-in or a connected-out stroke and
	 * command index pair with neither index -1; on save it decides whether a GT_NORMAL glyph gets
	 * detectCuttingPoint().
	 */
	private boolean isHandwrite = false;
	private TextView tvNtolValue = null;
	private SeekBar sbNtol = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atvy_modify_redrawsyllable);
		btnSensitive = (Button)findViewById(R.id.btn_modify_redrawsyllable_sensitive);
		btnNew = (Button)findViewById(R.id.btn_modify_redrawsyllable_new);
		btnUndo = (Button)findViewById(R.id.btn_modify_redrawsyllable_undo);
		btnAdjustSize = (Button)findViewById(R.id.btn_modify_redrawsyllable_adjustsize);

		btnSensitive.setOnClickListener(mClickListener);
		btnNew.setOnClickListener(mClickListener);
		btnUndo.setOnClickListener(mClickListener);
		btnAdjustSize.setOnClickListener(mClickListener);
		findViewById(R.id.btn_modify_redrawsyllable_save).setOnClickListener(mClickListener);

		findViewById(R.id.btn_atvy_before).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The canvas gets its guide lines and write mode before it is added to fill the layout
		// container.
		et = new EditorTool(this);
		et.showGuideLine(true);
		et.showEngGuideLine(true);
		et.setEditMode(EditorTool.EDITMODE_WRITE_1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout canvasContainer = (LinearLayout)findViewById(R.id.edit_Canvas);
		canvasContainer.addView(et, params);

		// selected_Glyph must be present, because its fields are read at once; written_Glyph may
		// be absent, and then the canvas shows no written glyph.
		Glyph selectedGlyph = getIntent().getParcelableExtra("selected_Glyph");
		Glyph writtenGlyph = getIntent().getParcelableExtra("written_Glyph");
		if((selectedGlyph.connectedInStrokeIndex != -1 && selectedGlyph.connectedInCommandIndex != -1)
				|| (selectedGlyph.connectedOutStrokeIndex != -1 && selectedGlyph.connectedOutCommandIndex != -1)){
			isHandwrite = true;
		}
		et.setcurGlyph(selectedGlyph);
		if(writtenGlyph != null){
			et.showWrittenGlyph(true);
			et.setwrittenGlyph(writtenGlyph);
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int _id = v.getId();
			if(_id == R.id.btn_modify_redrawsyllable_sensitive){
				View vOption = View.inflate(context, R.layout.dlg_makefont_option, null);
				tvNtolValue = (TextView)vOption.findViewById(R.id.dlg_makeFont_option_value_nTol);
				
				// map the current tolerance value to a seek bar level (0..10)
				double curNtol = et.pencilTool.setNtol(-1);
				int currentNtol = 2;
				// Only the listed tolerances get their own level, and each step down in level
				// raises the tolerance, so 40.0 shows level 4 and 0.0 shows level 10. Any other
				// value, 200 included, shows level 0. The starting value 2 is always overwritten
				// by one of the branches.
				if(curNtol == 0.0){
					currentNtol = 10;
				}
				else if(curNtol == 1.0){
					currentNtol = 9;
				}
				else if(curNtol == 2.0){
					currentNtol = 8;
				}
				else if(curNtol == 5.0){
					currentNtol = 7;
				}
				else if(curNtol == 10.0){
					currentNtol = 6;
				}
				else if(curNtol == 20.0){
					currentNtol = 5;
				}
				else if(curNtol == 40.0){
					currentNtol = 4;
				}
				else if(curNtol == 80.0){
					currentNtol = 3;
				}
				else if(curNtol == 120.0){
					currentNtol = 2;
				}
				else if(curNtol == 160.0){
					currentNtol = 1;
				}
				else {
					currentNtol = 0;
				}
				tvNtolValue.setText(getString(R.string.currentLevel)+": "+currentNtol);
				
				sbNtol = (SeekBar)vOption.findViewById(R.id.dlg_makeFont_option_seekBar_nTol);
				sbNtol.setMax(10);
				// The bar runs from 0 to 10 in whole steps, matching the table above; moving it
				// only updates the label until OK is pressed.
				sbNtol.incrementProgressBy(1);
				sbNtol.setProgress(currentNtol);
				sbNtol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						tvNtolValue.setText(getString(R.string.currentLevel)+": "+progress);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}});
				new AlertDialog.Builder(context).setTitle(getString(R.string.sensitive)).setView(vOption).
				setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// set properties
						int ntolLevel = sbNtol.getProgress();
						// This is the inverse of the table above. Level 0 falls through to 200,
						// which reopens as level 0 again. Picking level 7, for example, sets a
						// tolerance of 5. Closing the dialog without OK leaves the tolerance as it
						// was.
						double sensitive = 200;
						if(ntolLevel == 10){
							sensitive = 0;
						}
						else if(ntolLevel == 9){
							sensitive = 1;
						}
						else if(ntolLevel == 8){
							sensitive = 2;
						}
						else if(ntolLevel == 7){
							sensitive = 5;
						}
						else if(ntolLevel == 6){
							sensitive = 10;
						}
						else if(ntolLevel == 5){
							sensitive = 20;
						}
						else if(ntolLevel == 4){
							sensitive = 40;
						}
						else if(ntolLevel == 3){
							sensitive = 80;
						}
						else if(ntolLevel == 2){
							sensitive = 120;
						}
						else if(ntolLevel == 1){
							sensitive = 160;
						}
						
						et.pencilTool.setNtol(sensitive);
					}}).show();
			}else if(_id == R.id.btn_modify_redrawsyllable_new){
				et.initialize();
			} else if(_id == R.id.btn_modify_redrawsyllable_undo){
				et.undo();
			} else if(_id == R.id.btn_modify_redrawsyllable_adjustsize){
				et.changeGlyphSize();
			} else if(_id == R.id.btn_modify_redrawsyllable_save){
				// When complete() returns false the user is asked to write, and the activity stays
				// open.
				boolean editEnd = et.complete();
				if(!editEnd){
					Toast.makeText(context, getString(R.string.plz_write_char), Toast.LENGTH_SHORT).show();
				} else {
					Glyph orgGlyph = et.getcurGlyph();
					Glyph tempHangul = et.getwrittenGlyph();

					// write glyph 's attribute
					if(orgGlyph.type == Glyph.GT_JUNGSEONG){
						orgGlyph.advance = orgGlyph.getMRP();
					} else if(orgGlyph.type == Glyph.GT_JONGSEONG && (tempHangul.group==6 || tempHangul.group==9 || tempHangul.group==10)){ // 4-, 5-, ㄱ- group
						orgGlyph.jongOrg1 = tempHangul.jongNext1;
						orgGlyph.jongOrg2 = orgGlyph.getMTCP();
					} else if(orgGlyph.type == Glyph.GT_JONGSEONG && (tempHangul.group==7 || tempHangul.group==8)){ // 1-, 2- group
						orgGlyph.jongOrg2 = tempHangul.jongNext2;
						orgGlyph.jongOrg1 = orgGlyph.getMTRP();
					} else if(orgGlyph.type == Glyph.GT_NORMAL && orgGlyph.code > 64 && orgGlyph.code < 123 && isHandwrite){
						orgGlyph.detectCuttingPoint();
					}

					Intent resultIntent = new Intent(context, SelectSyllable.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("edited_Glyph", orgGlyph);
					resultIntent.putExtras(bundle);
					// Result code 8 and the "edited_Glyph" extra are what the activity that
					// started this one receives.
					setResult(8, resultIntent);
					finish();
				}
			}

			// Runs after every button, so the canvas redraws after initialize, undo or resizing;
			// on a successful save it runs after finish() has been requested.
			et.invalidate();
		}
	};

	/**
	 * Finishes without calling setResult, so the caller gets no edited glyph, the same as the
	 * btn_atvy_before handler.
	 */
	@Override
	public void onBackPressed() { // 뒤로 버튼이 눌릴 경우,
		finish();
	}
}
