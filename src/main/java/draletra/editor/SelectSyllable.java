/*
 * Shows the syllable built from the first character of the selected string and lets the user edit
 * it. The activity loads every glyph of the font file into glyphArray. UnicodeChar and
 * GlyphArrange then split that character into parts, which are kept in curGlyphArray, and merge
 * them into curGlyph. MyView draws these parts and turns a touch on a part's box into a choice
 * between RedrawSyllable and MoveSyllable. An edited part that comes back is written into
 * glyphArray, and the display is rebuilt. For codes 65 through 122 the buttons step, create and
 * delete the in and out connection points on curGlyph. Save writes the font on a worker thread and
 * finishes with RESULT_OK.
 */
package draletra.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;
import draletra.editor.module.F;
import draletra.editor.module.GlyphArrange;
import draletra.editor.module.GlyphInfoArray;
import draletra.editor.module.UnicodeChar;

public class SelectSyllable extends Activity{

	int deviceWidth;
	int deviceHeight;
	/**
	 * Starts at the display size; onDraw replaces it with the view's measured size whenever the
	 * width differs.
	 */
	int cardWidth;
	int cardHeight;
	private File fontFile;
	Context context=this;

	private MyView vw;
	private RadioGroup radioGroup=null;
	/**
	 * The glyph drawn and edited here: a clone of the syllable's GT_NORMAL part, or the strokes of
	 * its other parts appended together.
	 */
	private Glyph curGlyph; 
	/**
	 * The arranged parts of the current syllable; Check_Box and callEditViewer index into it.
	 */
	private GlyphArray curGlyphArray; 
	/**
	 * The whole font, read from fontFile and written back on save; a glyph with glyphID n sits at
	 * index n-1.
	 */
	private GlyphArray glyphArray=new GlyphArray();
	private GlyphArrange ga;
	private GlyphInfoArray glyphInfoArray=null;
	/**
	 * Index into curGlyphArray of the box last touched; the dialog callbacks read it.
	 */
	private int glyphNum;
	private String selectedStr;
	/**
	 * 1 opens RedrawSyllable and 2 opens MoveSyllable; a dialog button sets it just before
	 * callEditViewer runs.
	 */
	private int editType;
	private int isHandwritten=0;
	// result of getSyllabel()
	private ArrayList<GlyphArray> dispText = new ArrayList<GlyphArray>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.atvy_modify_selectsyllable);
		
		// The default result is a cancel carrying "canceled", so a back press or an early finish
		// reports no change.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("fontFilePath","canceled");
		setResult(Activity.RESULT_CANCELED, resultIntent);
		
		Intent passedIntent=getIntent();
		selectedStr=passedIntent.getStringExtra("glyph");
		
		// The caller must supply the path extra, because new File rejects a null path with a
		// NullPointerException.
		fontFile=new File(passedIntent.getStringExtra("fontFilePath"));
		
		WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		deviceWidth = window.getDefaultDisplay().getWidth();
		deviceHeight = window.getDefaultDisplay().getHeight();

		cardWidth=deviceWidth;		
		cardHeight=deviceHeight;

		BitmapFactory.Options mOpts = new  BitmapFactory.Options();
		mOpts.inSampleSize = 1;
		mOpts.inDither = false;
		mOpts.inPurgeable = true;
		mOpts.inInputShareable = true;
		mOpts.inPreferredConfig = Bitmap.Config.RGB_565;

		vw=new MyView(this);

		glyphInfoArray=new GlyphInfoArray(context);
		ga=new GlyphArrange(GlyphArrange.ARRANGE_MODE_EDITOR);
		curGlyph=new Glyph();
		curGlyphArray=new GlyphArray();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

		LinearLayout atvy_modify_selectsyllable = (LinearLayout)findViewById(R.id.ll_modify_selectsyllable);
		// The drawing view fills the container that the layout provides.
		atvy_modify_selectsyllable.addView(vw, params);

		findViewById(R.id.btn_atvy_before).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){			
				Intent resultIntent = new Intent();
				resultIntent.putExtra("fontFilePath","canceled");
				setResult(Activity.RESULT_CANCELED, resultIntent);
				SelectSyllable.this.finish();		
			}		
		});

		findViewById(R.id.btn_modify_selectsyllable_save).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				// Only codes 65 through 122 copy the connection-point edits on curGlyph into its
				// slot; otherwise glyphArray holds only the results taken in onActivityResult.
				if(curGlyph.code>64 &&  curGlyph.code<123){
					glyphArray.SetAt(curGlyph.glyphID-1, curGlyph.clone());
				}
				
				final ProgressDialog progressDlg=ProgressDialog.show(context, null,context.getString(R.string.wait));
				// The Handler is built on the UI thread, so dismissing the dialog, setting the
				// result and finishing all run there once the worker thread posts its message.
				final Handler mHandler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {							
						progressDlg.dismiss();
						Intent resultIntent = new Intent();
						resultIntent.putExtra("fontFilePath",fontFile.getAbsolutePath());
						setResult(Activity.RESULT_OK, resultIntent);
						SelectSyllable.this.finish();						
						return true;
					}
				});

				// F.backupFile runs on the path before SaveFont overwrites it with glyphArray; the
				// file work stays off the UI thread.
				Thread thread = new Thread() {
					public void run() {
						super.run();
						F.backupFile(fontFile.getAbsolutePath());
						glyphInfoArray.SaveFont(glyphArray, fontFile.getAbsolutePath(), true);
						mHandler.sendEmptyMessage(0);
					}
				};		
				thread.start();
							
			}		
		});

		radioGroup=(RadioGroup)findViewById(R.id.layout_modify_selectsyllable_radioGroup);
		findViewById(R.id.btn_modify_selectsyllable_left).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The checked radio button picks which point the arrow buttons move, either the in
				// point or the out point.
				int checkedId = radioGroup.getCheckedRadioButtonId();
				if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedIn){
					// A point is unset when its indices are -1, and then nothing moves. The point
					// steps back one command, and from command 0 it moves to the last command of
					// the previous stroke; for example, stroke 2 command 0 becomes stroke 1
					// command size-1. At stroke 0 command 0 it stays put.
					if(curGlyph.connectedInCommandIndex!=-1 && curGlyph.connectedInStrokeIndex!=-1){
						if(curGlyph.connectedInCommandIndex>0)curGlyph.connectedInCommandIndex--;
						else if(curGlyph.connectedInStrokeIndex>0){
							curGlyph.connectedInStrokeIndex--;
							curGlyph.connectedInCommandIndex=curGlyph.get(curGlyph.connectedInStrokeIndex).size()-1;
						}
					
					}
				}
				else if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedOut){
					if(curGlyph.connectedOutCommandIndex!=-1 && curGlyph.connectedOutStrokeIndex!=-1){
						if(curGlyph.connectedOutCommandIndex>0)curGlyph.connectedOutCommandIndex--;
						else if(curGlyph.connectedOutStrokeIndex>0){
							curGlyph.connectedOutStrokeIndex--;
							curGlyph.connectedOutCommandIndex=curGlyph.get(curGlyph.connectedOutStrokeIndex).size()-1;
						}
					}
					
				}
				vw.invalidate();
			}		
		});

		findViewById(R.id.btn_modify_selectsyllable_right).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				int checkedId = radioGroup.getCheckedRadioButtonId();
				if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedIn){
					if(curGlyph.connectedInCommandIndex!=-1 && curGlyph.connectedInStrokeIndex!=-1){
						// The point steps forward one command, and past the stroke's last command
						// it moves to command 0 of the next stroke. For example, stroke 0 with 4
						// commands goes from index 3 to stroke 1 command 0. The last command of
						// the last stroke is a stop.
						int maxCom=curGlyph.get(curGlyph.connectedInStrokeIndex).size()-1;
						if(curGlyph.connectedInCommandIndex<maxCom)curGlyph.connectedInCommandIndex++;
						else{
							int maxStroke=curGlyph.size()-1;
							if(curGlyph.connectedInStrokeIndex<maxStroke){
								curGlyph.connectedInStrokeIndex++;
								curGlyph.connectedInCommandIndex=0;
							}
						}
					}
				}
				else if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedOut){
					if(curGlyph.connectedOutCommandIndex!=-1 && curGlyph.connectedOutStrokeIndex!=-1){
						int maxCom=curGlyph.get(curGlyph.connectedOutStrokeIndex).size()-1;
						if(curGlyph.connectedOutCommandIndex<maxCom)curGlyph.connectedOutCommandIndex++;
						else{
							int maxStroke=curGlyph.size()-1;
							if(curGlyph.connectedOutStrokeIndex<maxStroke){
								curGlyph.connectedOutStrokeIndex++;
								curGlyph.connectedOutCommandIndex=0;
							}
						}
					}
				}
				vw.invalidate();
			}		
		});
		
		findViewById(R.id.btn_modify_selectsyllable_create).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				
				int checkedId = radioGroup.getCheckedRadioButtonId();
				
				if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedIn){
					// A point is created only while it is unset. detectCuttingPoint sets both
					// points, so the out pair is saved first and restored afterwards, leaving only
					// the in point changed.
					if(curGlyph.connectedInStrokeIndex==-1 && curGlyph.connectedInCommandIndex==-1){
						int backup1=curGlyph.connectedOutStrokeIndex;
						int backup2=curGlyph.connectedOutCommandIndex;
						curGlyph.detectCuttingPoint();
						curGlyph.connectedOutStrokeIndex=backup1;
						curGlyph.connectedOutCommandIndex=backup2;
						isHandwritten+=1;
					}
				}
				else if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedOut){
					// This mirrors the in case: the in pair is kept across detectCuttingPoint, and
					// bit 2 records the new out point.
					if(curGlyph.connectedOutStrokeIndex==-1 && curGlyph.connectedOutCommandIndex==-1){
						int backup1=curGlyph.connectedInStrokeIndex;
						int backup2=curGlyph.connectedInCommandIndex;
						curGlyph.detectCuttingPoint();
						curGlyph.connectedInStrokeIndex=backup1;
						curGlyph.connectedInCommandIndex=backup2;
						isHandwritten+=2;
						
					}
				}
				vw.invalidate();
			}		
		});	
		
		findViewById(R.id.btn_modify_selectsyllable_delete).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
								
				int checkedId = radioGroup.getCheckedRadioButtonId();
				
				if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedIn){
					// Deleting resets the pair to -1 and clears its bit; the guard stops a second
					// subtraction when the point is already unset.
					if(curGlyph.connectedInStrokeIndex!=-1 && curGlyph.connectedInCommandIndex!=-1){
						curGlyph.connectedInStrokeIndex=-1;
						curGlyph.connectedInCommandIndex=-1;
						isHandwritten-=1;
					}
				}
				else if(checkedId==R.id.layout_modify_selectsyllable_radio_connectedOut){
					if(curGlyph.connectedOutStrokeIndex!=-1 && curGlyph.connectedOutCommandIndex!=-1){
						curGlyph.connectedOutStrokeIndex=-1;
						curGlyph.connectedOutCommandIndex=-1;
						isHandwritten-=2;
					}
				}
				vw.invalidate();
			}		
		});

		// The whole font must be loaded before getGlyph runs. Any exception from building the
		// syllable is swallowed, which leaves the connection buttons hidden. Only codes 65 through
		// 122 make them visible.
		glyphInfoArray.LoadFont(glyphArray, fontFile.getAbsolutePath());
		try{
			getGlyph();
			if(curGlyph.code>64 &&  curGlyph.code<123){
				findViewById(R.id.layout_modify_selectsyllable_btns).setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * Rebuilds the shown syllable from selectedStr: printText fills dispText, drawSyllable
	 * arranges the first entry, and its parts are copied into curGlyphArray.
	 */
	private void getGlyph(){
		
		curGlyph=new Glyph();
		curGlyphArray=new GlyphArray();		
		
		printText(glyphArray,selectedStr);	
		ga.drawSyllable(dispText.get(0));	
		for (int i = 0; i < ga.getGlyph().size(); i++) {
			curGlyphArray.add(ga.getGlyph().get(i));
		}
		
		isHandwritten=0;
		// Parts are merged in order. A GT_NORMAL part replaces curGlyph with its own clone, which
		// drops any strokes appended before it. Every other part appends its strokes, and its
		// glyphID overwrites the previous one.
		for(int i=0;i<curGlyphArray.size();i++){
			Glyph curGlyph=curGlyphArray.get(i);
			// isHandwritten is a bit set: 1 means an in-point exists, 2 means an out-point exists.
			// The create and delete buttons add or subtract the same bits, and their -1 guards
			// keep each bit from being counted twice. Only a type 0 glyph keeps its points below.
			if(curGlyph.type==Glyph.GT_NORMAL && curGlyph.connectedInStrokeIndex!=-1 && curGlyph.connectedInCommandIndex!=-1)isHandwritten+=1;
			if(curGlyph.type==Glyph.GT_NORMAL && curGlyph.connectedOutStrokeIndex!=-1 && curGlyph.connectedOutCommandIndex!=-1)isHandwritten+=2;
			if(curGlyph.type==Glyph.GT_NORMAL){
				this.curGlyph=curGlyph.clone();
			}
			else{
				this.curGlyph.glyphID=curGlyph.glyphID;
				for(int k=0;k<curGlyph.size();k++){
					this.curGlyph.Add(curGlyph.get(k));
				}
			}
		}		
		vw.invalidate();
	}
	
	/**
	 * Builds one syllable per character of selected. If UnicodeChar throws, the result becomes a
	 * cancel reading "Fail By nonExisting Glyph" and finish() is requested. finish() does not stop
	 * the caller, so getGlyph can then meet an empty dispText.
	 */
	public void printText(GlyphArray sourceGlyphArray, String selected) {

		dispText.clear();
		try {
			for (int i = 0; i < selected.length(); i++) {

				UnicodeChar uc = new UnicodeChar(sourceGlyphArray,selected.charAt(i));	
				dispText.add(uc.getSyllabel());
			}
		} catch (Exception e) {

			Intent resultIntent = new Intent();
			resultIntent.putExtra("fontFilePath", "Fail By nonExisting Glyph");
			setResult(Activity.RESULT_CANCELED, resultIntent);
			SelectSyllable.this.finish();

			try {
				Thread.sleep(100);
			} catch (Exception f) {
				f.printStackTrace();
			}
			return;
		}
		// This is reached only on success, because the catch returns early.
		curGlyphArray.clear();
	}
	
	/**
	 * Splits the syllable for an edit screen. Part s is cloned as the selected glyph, and every
	 * other part's strokes are merged into w_glyph. w_glyph also carries the onset's group and the
	 * vowel's jongNext points. Both glyphs go out as parcelables with request code 8.
	 */
	public void callEditViewer(int s){
		
		Glyph s_glyph=new Glyph();
		Glyph w_glyph=new Glyph();	
		
		for(int i=0;i<curGlyphArray.size();i++){
			Glyph curGlyph=curGlyphArray.get(i);
			if(i==s){
				s_glyph=curGlyph.clone();
			}
			else{
				// RedrawSyllable places a redrawn coda by the onset's group and the vowel's jongNext points
				if(curGlyph.type==Glyph.GT_CHOSEONG)w_glyph.group=curGlyph.group;
				if(curGlyph.type==Glyph.GT_JUNGSEONG){w_glyph.jongNext1=curGlyph.jongNext1; w_glyph.jongNext2=curGlyph.jongNext2;}
				for(int k=0;k<curGlyph.size();k++){
					w_glyph.Add(curGlyph.get(k));	
				}
			}
		}
		
		Intent passIntent=null;
		if(editType==1){
			passIntent = new Intent(this, RedrawSyllable.class);
		}
		else if(editType==2){
			passIntent = new Intent(this, MoveSyllable.class);
	
		}
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("selected_Glyph", s_glyph);
		mBundle.putParcelable("written_Glyph", w_glyph);				
		passIntent.putExtras(mBundle);		
		if(passIntent !=null)startActivityForResult(passIntent,8);
	}
	
	@Override
	protected void onActivityResult(int reqcode, int rescode, Intent dataIntent){		
		// The test is on the result code, so the edit screens must return 8 as their result code.
		if(rescode==8){
			Glyph resultGlyph=dataIntent.getParcelableExtra("edited_Glyph");
			// Shifts the edited glyph so its left bound sits at x=0, then sets the advance to the
			// new right bound. For example, bounds 120..700 move by -120, so advance.x becomes
			// 580.
			resultGlyph.Move(-resultGlyph.GetBounds().left,  0);
			resultGlyph.advance.x=resultGlyph.GetBounds().right;	
			// The result is stored only when glyphID is 2 or more; otherwise a toast reports the
			// failure. getGlyph then rebuilds the display from the updated font.
			if(resultGlyph.glyphID-1>0){
				glyphArray.SetAt(resultGlyph.glyphID-1, resultGlyph.clone());	
			}
			else Toast.makeText(SelectSyllable.this, "Fail to update Result",Toast.LENGTH_SHORT).show();
			getGlyph();
		}
	}
	
	
	
	
	/**
	 * Draws glyphs in a 1024-unit design space, scaled into a square of scaleBase pixels centred
	 * in the view. Touches are mapped back into the same units.
	 */
	private class MyView extends View {

		private Paint mPaint; 			
		private Path path;   
		private int scaleStroke=15;
		private int scaleBase=400;	
		
		private int left,top;

		public MyView(Context context) {
			super(context);			
			mPaint=new Paint();
			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);			
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			path = new Path();
			
			WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			// Displays wider than 320 px use a 400 px square and 15 px strokes; narrower ones use
			// 200 px and 10 px.
			if(window.getDefaultDisplay().getWidth()>320){
				scaleStroke=15;
				scaleBase=400;
			}
			else{
				scaleStroke=10;
				scaleBase=200;
			}				
		}
	
		/**
		 * Picks the text size from the device width, with 40, 30 or 15 for widths above 480, above
		 * 320, or smaller, and writes the message at the top-left.
		 */
		private void drawGuideDirection(Canvas canvas, String message){
			
			if(deviceWidth > 480)mPaint.setTextSize(40);
			else if(deviceWidth > 320)mPaint.setTextSize(30);
			else mPaint.setTextSize(15);	
			mPaint.setColor(Color.BLACK);			
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(1);				
			canvas.drawText(message, 10, 40,mPaint);
		}
		
	
		
		@Override
		public void onDraw(Canvas canvas) {		
			
			// The square is centred in the view; for example, a right edge of 1080 with scaleBase
			// 400 gives left = 340.
			top=(getBottom()-scaleBase)/2;
			left=(getRight()-scaleBase)/2;
			
			if(cardWidth!=getMeasuredWidth()){
				cardWidth=getMeasuredWidth();		
				cardHeight=getMeasuredHeight();					
			}	
			
			canvas.drawColor( 0x44e0c980 );			
			if(curGlyph.size()==0)drawGuideDirection(canvas,getString(R.string.inut_char_box));
			else drawGuideDirection(canvas,getString(R.string.select_change_char));	
			
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(scaleStroke);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);		
			
			// Every command of every stroke is added to one Path and drawn in a single call. A
			// design x of 512 with scaleBase 400 lands 200 px right of left.
			for(int j=0;j<curGlyph.size();j++){
				for(int i=0;i<curGlyph.get(j).size();i++){
					CRFPoint[] crfpoints=curGlyph.get(j).get(i).points;
					
					if(curGlyph.get(j).get(i).type==PathCommand.CT_MOVETO){
						path.moveTo(crfpoints[0].x*scaleBase/1024+left,crfpoints[0].y*scaleBase/1024+top);					
					}					
					else if(curGlyph.get(j).get(i).type==PathCommand.CT_LINETO){
						path.lineTo(crfpoints[0].x*scaleBase/1024+left,crfpoints[0].y*scaleBase/1024+top);
					}					
					else if(curGlyph.get(j).get(i).type==PathCommand.CT_CUBICTO){
						path.cubicTo(crfpoints[0].x*scaleBase/1024+left,crfpoints[0].y*scaleBase/1024+top,
								crfpoints[1].x*scaleBase/1024+left,crfpoints[1].y*scaleBase/1024+top,
								crfpoints[2].x*scaleBase/1024+left,crfpoints[2].y*scaleBase/1024+top);
					}					
				}
			}					
			canvas.drawPath(path, mPaint);
			// Resetting here keeps the glyph outline out of the circles and boxes drawn next.
			path.reset();	

			// Bit 1 draws a blue circle and bit 2 a red one, each at the end point of the command
			// the point indexes. Their radius is 40 design units, 15 px at scaleBase 400. A set
			// bit relies on the matching indices being valid.
			if((isHandwritten&1)>0){
				mPaint.setColor(Color.BLUE);
				mPaint.setStyle(Paint.Style.STROKE);			
				mPaint.setStrokeWidth(3);	
				mPaint.setColor(Color.BLUE);
				
				CRFPoint lastPoint=curGlyph.get(curGlyph.connectedInStrokeIndex).get(curGlyph.connectedInCommandIndex).GetLastPoint();
				path.addCircle(lastPoint.x*scaleBase/1024+left, lastPoint.y*scaleBase/1024+top, 40*scaleBase/1024, Path.Direction.CW);               
				canvas.drawPath(path, mPaint);	
				path.reset();
			}
			
			if((isHandwritten&2)>0){
				mPaint.setColor(Color.RED);
				mPaint.setStyle(Paint.Style.STROKE);			
				mPaint.setStrokeWidth(3);	
				
				CRFPoint lastPoint=curGlyph.get(curGlyph.connectedOutStrokeIndex).get(curGlyph.connectedOutCommandIndex).GetLastPoint();
				path.addCircle(lastPoint.x*scaleBase/1024+left, lastPoint.y*scaleBase/1024+top, 40*scaleBase/1024, Path.Direction.CW);               
				canvas.drawPath(path, mPaint);	
				path.reset();
			}

			// Each part's bounds are padded by 100 units on every side, the same hit area
			// Check_Box tests, then shrunk back by the same amount after drawing.
			for(int i=0;i<curGlyphArray.size();i++){
				
				Rect blockRect=curGlyphArray.get(i).GetBounds();
				blockRect.set(blockRect.left-100, blockRect.top-100,blockRect.right+100,blockRect.bottom+100);
				
				drawRectangle(canvas, blockRect);
				blockRect.set(blockRect.left+100, blockRect.top+100,blockRect.right-100,blockRect.bottom-100);
			}
			canvas.drawPath(path, mPaint);		
		}
		
		/**
		 * Maps a design-space rectangle to screen pixels the same way onDraw maps strokes, and
		 * draws its four sides as 1 px blue lines.
		 */
		private void drawRectangle(Canvas canvas,Rect rect){

			mPaint.setColor(Color.BLUE);
			mPaint.setStyle(Paint.Style.STROKE);						
			mPaint.setStrokeWidth(1);
			 
			int t=rect.top*scaleBase/1024+top;
			int b=rect.bottom*scaleBase/1024+top;
			int l=rect.left*scaleBase/1024+left;;
			int r=rect.right*scaleBase/1024+left;;
			
			canvas.drawLine(l,t,l,b,mPaint);
			canvas.drawLine(r,t,r,b,mPaint);

			canvas.drawLine(l, t, r, t, mPaint);
			canvas.drawLine(l, b, r, b, mPaint);	
		}

		/**
		 * Inverts the onDraw mapping after clamping y to the view's bottom. With left 340 and
		 * scaleBase 400, a touch at x 540 maps to (540-340)*1024/400 = 512. Only ACTION_DOWN is
		 * consumed.
		 */
		public boolean onTouchEvent(MotionEvent event) {

			int x = (int)event.getX();
			int y = (int)event.getY();

			int bottom=getBottom();

			if(y<0)y=0;
			else if(y>bottom)y=bottom;

			x-=left;
			y-=top;
			
			x=x*1024/scaleBase;
			y=y*1024/scaleBase;
			
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				glyphNum=Check_Box(x,y);
				
				if(glyphNum!=-1){
					AlertDialog.Builder table_ad = new AlertDialog.Builder(SelectSyllable.this);
					table_ad.setTitle(getString(R.string.select_change_mode));

					// The positive button opens a redraw and the negative button opens a move,
					// each for the part that was touched.
					table_ad.setPositiveButton(getString(R.string.menu_redraw_char), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface table_dialog, int whichButton) {
							editType=1;
							callEditViewer(glyphNum);		
						}
					});
					table_ad.setNegativeButton(getString(R.string.menu_move_char), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							editType=2;
							callEditViewer(glyphNum);		
						}
					});
					table_ad.show();
				}
				return true;
			}			
			return false;
		}

		/**
		 * Scans the parts from last to first, so where padded boxes overlap the later part wins.
		 * Edges are excluded, and the result is -1 when no box contains the point.
		 */
		private int Check_Box(int x,int y){

			int glyphNum=-1;

			for(int i=curGlyphArray.size()-1;i>-1;i--){

				int top=curGlyphArray.get(i).GetBounds().top-100;
				int bottom=curGlyphArray.get(i).GetBounds().bottom+100;
				int left=curGlyphArray.get(i).GetBounds().left-100;
				int right=curGlyphArray.get(i).GetBounds().right+100;

				if(x>left && x<right && y>top && y<bottom){
					glyphNum = i;						
					break;
				}
			}			
			return glyphNum;
		}

	}

}
