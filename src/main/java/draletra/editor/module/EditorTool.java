/*
 * A custom Android View that serves as a glyph editor. It draws the glyph being edited, an
 * optional gray reference glyph, a guide bitmap, guide lines and a direction caption, and turns
 * touches into edits. Glyph data lives in a 1024-unit square, and setScale, run at the start of
 * every onDraw, maps it to a box of scaleBase pixels at (left, top); touches use the inverse
 * mapping. Touches are routed by editMode to PencilTool for writing or to HandleTool for
 * selecting, moving and deleting, and both act on curGlyph. When a touch-up reports a change, a
 * clone of curGlyph is pushed onto the undo stack.
 */
package draletra.editor.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Stack;

import draletra.editor.ModifyJong;
import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.PathCommand;

public class EditorTool extends View {
	private Context context;
	/**
	 * One Paint shared by every draw step; each step sets its own colour, style and width first,
	 * because whatever the previous step left would otherwise carry over.
	 */
	private Paint mPaint;
	/**
	 * Scratch path that each draw block fills, draws and then resets; without the reset the next
	 * block would draw the previous shapes again.
	 */
	private Path path;
	

	/**
	 * Public so callers can reach it; onDraw reads its m_inputPoints to show the stroke being
	 * written.
	 */
	public PencilTool pencilTool;
	private HandleTool handleTool;

	/**
	 * Selected point and stroke indexes, copied from handleTool at each onDraw; -1 means nothing
	 * is selected.
	 */
	private int n_point;
	private int n_stroke;
	
	/**
	 * Values for setEditMode that onTouchEvent switches on; delete mode acts only on touch-up, and
	 * jong mode also fixes the box position in setScale.
	 */
	public static final int EDITMODE_WRITE_1= 1;
	public static final int EDITMODE_MOVE_STROKE_2 = 2;
	public static final int EDITMODE_DELETE_STROKE_3 = 3;
	public static final int EDITMODE_MOVE_GLYPH_4 = 4;
	public static final int EDITMODE_MOVE_POINT_5 = 5;
	public static final int EDITMODE_MOVE_JONG_6= 6;
	/**
	 * Message code sent to mKeyUpHandler when a touch ends in jong mode.
	 */
	private static final int EDITOR_TOOL_KEY_UP = 0;
		
	private int editMode;

	int cardWidth;
	int cardHeight;

	/**
	 * Current cap and join, cycled by changeStrokeCap and changeStrokeJoin and applied to mPaint.
	 */
	private Cap 	cap			= Cap.ROUND;
	private Join 	join		= Join.MITER;

	/**
	 * scaleStroke is the stroke width in pixels and scaleBase the box side in pixels;
	 * variousStroke holds the custom width used when scaleIdx is 0.
	 */
	private int scaleStroke = 9;
	private int variousStroke = 9;
	private int scaleBase = 250;
	private int scaleIdx = 3;

	/**
	 * scalePoints is the radius of the markers on the selected stroke; scaleControlPoints plus 2
	 * is the radius of the selected point's handle markers.
	 */
	private int scaleControlPoints = 2;
	private int scalePoints = 4;
	int deviceWidth;
	int deviceHeight;
	
	/**
	 * Hit ranges passed to handleTool, which receives touches already converted to glyph units.
	 */
	private static final int RANGE_STROKE = 20;
	private static final int RANGE_POINT = 20;

	/**
	 * When true, the box is placed at 20 percent of the free width instead of 80 percent.
	 */
	public boolean m_leftHandDrawing = false;
	/**
	 * Glyph box in view pixels, recomputed by setScale before each draw.
	 */
	private int left, top, right, bottom;
	
	private boolean m_guideDirection = false;
	private boolean m_guideLine = false;
	private boolean m_engGuideLine = false;
	private boolean m_writtenGlyph = false;
	private boolean m_anyPoints = false;

	/**
	 * Decoded guide image and its copy scaled to a scaleBase square, drawn at the box corner.
	 */
	private Bitmap guideGlyphBitmap = null;
	private Bitmap scaledGuideGlyphBitmap = null;
    BitmapFactory.Options options;
    
    /**
     * Set only by the two-argument constructor; jong mode sends to it on touch-up.
     */
    private Handler mKeyUpHandler;

	/**
	 * writtenGlyph is drawn in gray as a reference; curGlyph is the glyph being edited and shared
	 * with handleTool.
	 */
	private Glyph writtenGlyph = new Glyph();
	private Glyph curGlyph = new Glyph();
	/**
	 * Snapshots of curGlyph whose top matches the current state; undo never pops the last one.
	 */
	private Stack<Glyph> glyphUndoStack= new Stack<Glyph>();

	private String direction;

	/**
	 * Double-tap state: time of the last single tap in milliseconds and its position in glyph
	 * units, within a 300 ms window and a 7-unit range.
	 */
	private long lastTouchTime = 0;
	private long doubleclickTime = 300;

	private float beforeX, beforeY;
	private int doubleclickRange = 7;

	/**
	 * Pixel offsets added only to the reference glyph's outline, not to its end dots.
	 */
	private int userCustomPadLeft = 0;
	private int userCustomPadTop = 0;

	public EditorTool(Context context) {
		super(context);
		init(context);
	}

	public EditorTool(Context context, Handler handler) {
		super(context);
		init(context);
		mKeyUpHandler = handler;
	}
	
	public EditorTool(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditorTool(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Sets up the paint with the current cap and join, creates both tools with the starting glyphs
	 * and hit ranges, and picks a size step from the display width. For example, a 1080-pixel-wide
	 * display gives scaleIdx 6.
	 */
	private void init(Context context) {
		this.context = context;
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeJoin(join);
		mPaint.setStrokeCap(cap);

		path = new Path();

		pencilTool = new PencilTool();
		handleTool = new HandleTool(curGlyph,writtenGlyph);
		handleTool.setRangeStroke(RANGE_STROKE);
		handleTool.setRangePoint(RANGE_POINT);
		
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		deviceWidth = wm.getDefaultDisplay().getWidth();
		deviceHeight = wm.getDefaultDisplay().getHeight();

		if(deviceWidth <= 320)
			scaleIdx = 1;
		else if(deviceWidth <= 480)
			scaleIdx = 2;
		else if(deviceWidth <= 720)
			scaleIdx = 4;
		else if(deviceWidth <= 1200)
			scaleIdx = 6;    			
		else if(deviceWidth > 1200)
			scaleIdx = 8;          	

		cardWidth = deviceWidth;
		cardHeight = deviceHeight;

		// Below 720 pixels wide, guide images decode at half width and height; RGB_565 stores two
		// bytes per pixel.
		options = new BitmapFactory.Options();
		if(deviceWidth >= 720)
			options.inSampleSize = 1;
		else
			options.inSampleSize = 2;

		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	public void showGuideDirection( boolean m_guideDirection ) {
		this.m_guideDirection = m_guideDirection;
	}

	public void showGuideLine( boolean m_guideLine ) {
		this.m_guideLine = m_guideLine;
	}

	public void showEngGuideLine( boolean m_engGuideLine ) {
		this.m_engGuideLine = m_engGuideLine;
	}

	public void showWrittenGlyph( boolean m_writtenGlyph ) {
		this.m_writtenGlyph = m_writtenGlyph;
	}

	public void showAnyPoints( boolean m_anyPoints ) {
		this.m_anyPoints = m_anyPoints;
	}

	/**
	 * Does not redraw; the mode takes effect on the next touch and the next setScale.
	 */
	public void setEditMode( int editMode ){
		this.editMode = editMode;
	}
		
	/**
	 * Resets undo history to a single snapshot of the new glyph, so undo cannot return to the
	 * previous glyph, and points handleTool at the same object.
	 */
	public void setcurGlyph(Glyph curGlyph){
		this.curGlyph = curGlyph;
		glyphUndoStack.clear();      		
		glyphUndoStack.push(this.curGlyph.clone());
		handleTool.setGlyph(this.curGlyph);
		invalidate();      		
	}
	
	/**
	 * Cycles BUTT, ROUND, SQUARE, then back to BUTT; the change shows at the next redraw because
	 * nothing here invalidates.
	 */
	public void changeStrokeCap(){
		if(cap == Cap.BUTT)
			cap = Cap.ROUND;
		else if(cap == Cap.ROUND)
			cap = Cap.SQUARE;
		else
			cap = Cap.BUTT;
		mPaint.setStrokeCap(cap);
	}
	
	/**
	 * Cycles BEVEL, MITER, ROUND, then back to BEVEL, the same way as the cap.
	 */
	public void changeStrokeJoin(){
		if(join == Paint.Join.BEVEL)
			join = Paint.Join.MITER;
		else if(join == Paint.Join.MITER)
			join = Paint.Join.ROUND;
		else
			join = Paint.Join.BEVEL;
		mPaint.setStrokeJoin(join);
	}
	
	public void setwrittenGlyph(Glyph writtenGlyph){
		this.writtenGlyph = writtenGlyph;
		invalidate();
	}
	
	public void setDirection(String direction){
		this.direction = direction;
		invalidate();
	}
	
	/**
	 * A resId of -1 clears the guide image; any other value is decoded with the init options and
	 * scaled to the current box size.
	 */
	public void setGuideGlyph(int resId){
		if(resId == -1){
			guideGlyphBitmap = null;
			scaledGuideGlyphBitmap = null;
		}
		else{
			guideGlyphBitmap = BitmapFactory.decodeResource(
					this.getResources(), resId, options);
			setScaledGuideGlyph();        		
		}
		invalidate();
	}
	
	/**
	 * Returns a copy, so changes the caller makes do not touch editor state or undo snapshots.
	 */
	public Glyph getcurGlyph(){
		return curGlyph.clone();
	}
	
	public Glyph getwrittenGlyph(){
		return writtenGlyph.clone();
	}

	/**
	 * Rebuilt on every setScale call, so the image follows size changes.
	 */
	private void setScaledGuideGlyph() {
		if ( guideGlyphBitmap != null )
			scaledGuideGlyphBitmap = Bitmap.createScaledBitmap(guideGlyphBitmap, scaleBase, scaleBase, true );
	}
	
	/**
	 * Both values are as of the last onDraw.
	 */
	public int getStrokeNum(){
		return n_stroke;
	}
	
	public int getPointNum(){
		return n_point;
	}
	
	/**
	 * Clears in place and pushes the empty state, so an undo brings the strokes back.
	 */
	public void initialize(){
		curGlyph.clear();
		glyphUndoStack.push(curGlyph.clone());
		handleTool.unselect();      		
		invalidate();
	}

	/**
	 * Pops the current snapshot and restores a clone of the one below; the clone keeps later edits
	 * from changing the stored snapshot.
	 */
	public void undo(){
		if(glyphUndoStack.size() > 1){
			glyphUndoStack.pop();
			curGlyph = glyphUndoStack.peek().clone();      			
			handleTool.setGlyph(curGlyph);
			invalidate();      			
		}
	}

	/**
	 * Steps the size down; below 1 it wraps to deviceWidth/80. For example, 1080/80 = 13, which
	 * setScale turns into stroke 52 and box 1040.
	 */
	public void changeGlyphSize(){
		scaleIdx--;
		if(scaleIdx < 1)
			scaleIdx = deviceWidth / 80;
		setScale();
		invalidate();
	}
	
	/**
	 * scaleIdx 0 makes setScale keep the current box size and use this width; the next
	 * changeGlyphSize then drops to -1 and wraps.
	 */
	public void changeGlyphWidth(int width){
		this.scaleStroke = width;
		this.variousStroke = width;
		scaleIdx = 0;   
		invalidate();
	}
	
	/**
	 * True once curGlyph holds at least one stroke.
	 */
	public boolean complete(){
		return !(curGlyph.size() == 0);
	}
	
	/**
	 * Thick lines mark the box top and bottom; thin lines split it into thirds, plus one more
	 * vertical a third outside each side. With left 100 and width 300, the verticals fall at 0,
	 * 100, 200, 300, 400 and 500.
	 */
	private void drawGuideLine( Canvas canvas ) {
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(4);
		canvas.drawLine(0, top, deviceWidth, top, mPaint);
		canvas.drawLine(0, bottom, deviceWidth, bottom, mPaint);
		
		mPaint.setColor(Color.parseColor("#888888"));
		mPaint.setStrokeWidth(1);
		canvas.drawLine(0, top + (bottom-top)/3, 1000, top + (bottom-top)/3, mPaint);
		canvas.drawLine(0, top + (bottom-top)/3*2, 1000, top + (bottom-top)/3*2, mPaint);
		canvas.drawLine(left + (right-left)/3, top, left + (right-left)/3, bottom, mPaint);
		canvas.drawLine(left + (right-left)/3*2, top,left + (right-left)/3*2, bottom, mPaint);
		canvas.drawLine(left - (right-left)/3, top, left - (right-left)/3, bottom, mPaint);
		canvas.drawLine(left + (right-left)/3*4, top,left + (right-left)/3*4, bottom, mPaint);
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(right, top, right, bottom, mPaint);
	}

	/**
	 * The bitmap is scaled to scaleBase, so it fills the box exactly.
	 */
	private void drawGuideGlyph( Canvas canvas ) {
		if ( scaledGuideGlyphBitmap != null )
			canvas.drawBitmap(scaledGuideGlyphBitmap, left, top, mPaint);
	}

	/**
	 * Draws every command of every reference stroke as one gray outline, then filled dots of
	 * diameter scaleStroke at each stroke's start and end. Each stroke must hold at least one
	 * command.
	 */
	private void drawWrittenGlyph( Canvas canvas ) {

		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(scaleStroke);
		// Replaced by each command's own array inside the loop.
		CRFPoint[] points = new CRFPoint[]{   			
				new CRFPoint(), new CRFPoint(), new CRFPoint()};

		for(int i=0;i<writtenGlyph.size();i++){
			for(int j=0;j<writtenGlyph.get(i).size();j++){
				points = writtenGlyph.get(i).get(j).points;   			

				// Glyph units map as value*scaleBase/1024 plus the box corner, so x 512 with
				// scaleBase 250 lands 125 px right of left.
				if(writtenGlyph.get(i).get(j).type == PathCommand.CT_MOVETO)
					path.moveTo(points[0].x * scaleBase/1024 + left + userCustomPadLeft
			   			 ,(points[0].y * scaleBase/1024+ top + userCustomPadTop));
				else if(writtenGlyph.get(i).get(j).type == PathCommand.CT_LINETO)
					path.lineTo(points[0].x * scaleBase/1024+ left + userCustomPadLeft
							,(points[0].y * scaleBase/1024+ top + userCustomPadTop));
				else if(writtenGlyph.get(i).get(j).type == PathCommand.CT_CUBICTO)
					path.cubicTo(points[0].x * scaleBase/1024 + left + userCustomPadLeft, points[0].y * scaleBase/1024 + top + userCustomPadTop,
							points[1].x * scaleBase/1024 + left + userCustomPadLeft, points[1].y * scaleBase/1024 + top + userCustomPadTop,
							points[2].x * scaleBase/1024 + left + userCustomPadLeft, points[2].y * scaleBase/1024 + top + userCustomPadTop);
			}
		}
		canvas.drawPath(path, mPaint);
		path.reset();

		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(scaleStroke);
		mPaint.setStyle(Style.FILL);
		
		for(int i=0;i<writtenGlyph.size();i++){
			// Skips the index equal to the curGlyph selection.
			if(n_stroke != i){	
				path.addCircle((writtenGlyph.get(i).get(0).points[0].x * scaleBase/1024 + left), 
						 (writtenGlyph.get(i).get(0).points[0].y * scaleBase/1024 + top), scaleStroke/2, Path.Direction.CW);
				// A stroke's end point is points[2] for a cubic command and points[0] otherwise.
				if(writtenGlyph.get(i).get(writtenGlyph.get(i).size()-1).type == PathCommand.CT_CUBICTO)
					path.addCircle((writtenGlyph.get(i).get(writtenGlyph.get(i).size()-1).points[2].x * scaleBase/1024 + left), 
							 (writtenGlyph.get(i).get(writtenGlyph.get(i).size()-1).points[2].y * scaleBase/1024 +top), scaleStroke/2, Path.Direction.CW);
				else
					path.addCircle((writtenGlyph.get(i).get(writtenGlyph.get(i).size()-1).points[0].x * scaleBase/1024 + left), 
							(writtenGlyph.get(i).get(writtenGlyph.get(i).size()-1).points[0].y * scaleBase/1024 +top), scaleStroke/2, Path.Direction.CW);
			}
		}    		
		canvas.drawPath(path, mPaint);
		path.reset();
	}
	
	private void drawGuideDirection( Canvas canvas ) {
    	// Text size steps with the display width; the caption's baseline sits at its font size
    	// plus 10, so the text starts about 10 px below the top.
    	if(deviceWidth >= 1200)
    		mPaint.setTextSize(60);
    	else if(deviceWidth >= 720)
	    	mPaint.setTextSize(45);
	    	else if(deviceWidth >= 480)
	    	mPaint.setTextSize(30);
	    	else if(deviceWidth >= 320)
	    	mPaint.setTextSize(20);
	    	else
	    	mPaint.setTextSize(15);
    	
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setTypeface( Typeface.SERIF );

		float fontHeight = mPaint.getTextSize();
		canvas.drawText( direction, 10, fontHeight + 10, mPaint );

	}
	
	/**
	 * Sets stroke width and box size from scaleIdx: 0 keeps the box and uses variousStroke, 1 to 5
	 * use the table, 6 uses stroke 22 with box 6*80 = 480, and 7 and above use idx*4 and idx*80.
	 * It then places the box and rescales the guide image.
	 */
	private void setScale()
	{		
		scaleStroke = scaleIdx == 0 ? variousStroke : scaleIdx*4;
		scaleBase = scaleIdx == 0 ? scaleBase : scaleIdx*80;
		if (scaleIdx < 7){
		switch(scaleIdx){
		case 1:
			scaleStroke = 6;
			scaleBase = 140;
			break;
		case 2:
			scaleStroke = 9;
			scaleBase = 190;
			break;
		case 3:
			scaleStroke = 12;
			scaleBase = 250;
			break;
		case 4:
			scaleStroke = 15;
			scaleBase = 320;
			break;
		case 5:
			scaleStroke = 18;
			scaleBase = 400;
			break;
		case 6:
			scaleStroke = 22;
			break;
		}
		}
		// Outside jong mode the box sits at 80 percent of the free vertical space. For example,
		// with bottom 1000, right 720 and box 320, top is 544 and left is 320, or 80 for
		// left-handed drawing.
		if (editMode != EDITMODE_MOVE_JONG_6){
			top = (int) ((getBottom() - scaleBase)*0.8);
			if(m_leftHandDrawing){
				left = (int) ((getRight()-scaleBase)*0.2);
			}
			else{
				left = (int) ((getRight()-scaleBase)*0.8);
			}
		}
		else{
			top = -20;
			left = 100;
		}
		right = left+scaleBase;
		bottom = top+scaleBase;
		setScaledGuideGlyph();
	}
	
	/**
	 * Order matters: background guides come first, then the reference glyph, the pencil stroke,
	 * the selected stroke with its markers, the other strokes and the anchor points, so later
	 * layers cover earlier ones.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// A scaleIdx of 0 marks a custom stroke width set by changeGlyphWidth; setScale then keeps
		// the box size and only places the box.
		setScale();

		canvas.drawColor(Color.TRANSPARENT);
		if (cardWidth != this.getMeasuredWidth()) {
			cardWidth = this.getMeasuredWidth();
			cardHeight = this.getMeasuredHeight();
		}

		canvas.drawColor(Color.TRANSPARENT);
		// The selection must be read before drawing, because several loops skip the selected
		// stroke index.
		n_stroke = handleTool.getStroke();
		n_point = handleTool.getPoint();

		drawGuideGlyph(canvas);
		
		if(m_guideDirection)
			drawGuideDirection( canvas );
		
		if(m_guideLine)
			drawGuideLine( canvas );

		// The English guide flag draws the same lines as m_guideLine.
		if(m_engGuideLine)
			drawGuideLine( canvas );
		
		if(m_writtenGlyph)
			drawWrittenGlyph(canvas);
		
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(scaleStroke);
		mPaint.setStyle(Style.FILL);
		// Pencil points are stored in glyph units; the first one gets a dot so a bare tap is
		// visible.
		if(pencilTool.m_inputPoints.size() != 0){
			canvas.drawCircle((pencilTool.m_inputPoints.get(0).x * scaleBase/1024 + left),
					(pencilTool.m_inputPoints.get(0).y * scaleBase/1024 + top),scaleStroke/2,mPaint);
		}

		mPaint.setStyle(Style.STROKE);
		// Joins each pair of consecutive input points with a line.
		for(int i=1;i<pencilTool.m_inputPoints.size();i++){
			canvas.drawLine((pencilTool.m_inputPoints.get(i-1).x * scaleBase/1024 + left),
					(pencilTool.m_inputPoints.get(i-1).y * scaleBase/1024 + top), 
						(pencilTool.m_inputPoints.get(i).x * scaleBase/1024 + left),
						(pencilTool.m_inputPoints.get(i).y * scaleBase/1024 + top), mPaint);
		}
		// The selected stroke is drawn blue, then red circles mark each on-curve point: points[0]
		// for move and line, points[2] for cubic.
		if(n_stroke != -1){
			mPaint.setColor(Color.BLUE);
			mPaint.setStrokeWidth(scaleStroke);
			for(int i=0;i<curGlyph.get(n_stroke).size();i++){
				if(curGlyph.get(n_stroke).get(i).type == PathCommand.CT_MOVETO)
					path.moveTo((curGlyph.get(n_stroke).get(i).points[0].x * scaleBase/1024  +  left), 
								(curGlyph.get(n_stroke).get(i).points[0].y * scaleBase/1024  + top));
				else if(curGlyph.get(n_stroke).get(i).type == PathCommand.CT_LINETO)
					path.lineTo((curGlyph.get(n_stroke).get(i).points[0].x * scaleBase/1024  + left), 
								curGlyph.get(n_stroke).get(i).points[0].y * scaleBase/1024   + top);
				else if(curGlyph.get(n_stroke).get(i).type == PathCommand.CT_CUBICTO){
					path.cubicTo(curGlyph.get(n_stroke).get(i).points[0].x * scaleBase/1024  + left, curGlyph.get(n_stroke).get(i).points[0].y * scaleBase/1024  + top,
								curGlyph.get(n_stroke).get(i).points[1].x * scaleBase/1024  + left, curGlyph.get(n_stroke).get(i).points[1].y * scaleBase/1024  + top,
								curGlyph.get(n_stroke).get(i).points[2].x * scaleBase/1024  + left, curGlyph.get(n_stroke).get(i).points[2].y * scaleBase/1024  + top);
				}
			}
			canvas.drawPath(path, mPaint);
			path.reset();
			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(scalePoints);

			for(int i=0;i<curGlyph.get(n_stroke).size();i++){
				if(curGlyph.get(n_stroke).get(i).type == PathCommand.CT_MOVETO)
					path.addCircle((curGlyph.get(n_stroke).get(i).points[0].x * scaleBase/1024 + left), 
							(curGlyph.get(n_stroke).get(i).points[0].y * scaleBase/1024  + top), scalePoints, Path.Direction.CW);
				else if(curGlyph.get(n_stroke).get(i).type == PathCommand.CT_LINETO)
					path.addCircle((curGlyph.get(n_stroke).get(i).points[0].x * scaleBase/1024  + left), 
							(curGlyph.get(n_stroke).get(i).points[0].y * scaleBase/1024  + top), scalePoints, Path.Direction.CW);

				else if(curGlyph.get(n_stroke).get(i).type == PathCommand.CT_CUBICTO)
					path.addCircle((curGlyph.get(n_stroke).get(i).points[2].x * scaleBase/1024  + left), 
							(curGlyph.get(n_stroke).get(i).points[2].y * scaleBase/1024  + top), scalePoints, Path.Direction.CW);
			}
			canvas.drawPath(path, mPaint);
			path.reset();

			mPaint.setColor(Color.RED);
			mPaint.setStrokeWidth(scaleControlPoints);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Handles for the selected point. A moveto followed by a cubic shows that cubic's
			// first control point and a line to it. A cubic shows its second control point joined
			// to its end, and, when another command follows, that command's first control point
			// joined to this end.
			if(n_point != -1){
				if(curGlyph.get(n_stroke).get(n_point).type == PathCommand.CT_MOVETO){
					path.addCircle((curGlyph.get(n_stroke).get(n_point).points[0].x * scaleBase/1024  + left),
							(curGlyph.get(n_stroke).get(n_point).points[0].y * scaleBase/1024  + top), scaleControlPoints+2, Path.Direction.CW);
					if(curGlyph.get(n_stroke).get(n_point+1).type == PathCommand.CT_CUBICTO){
						path.addCircle((curGlyph.get(n_stroke).get(n_point+1).points[0].x * scaleBase/1024  + left),
								(curGlyph.get(n_stroke).get(n_point+1).points[0].y * scaleBase/1024  + top), scaleControlPoints+2, Path.Direction.CW);
						path.moveTo( (curGlyph.get(n_stroke).get(n_point).points[0].x * scaleBase/1024  + left), (curGlyph.get(n_stroke).get(n_point).points[0].y * scaleBase/1024  + top));
						path.lineTo((curGlyph.get(n_stroke).get(n_point+1).points[0].x * scaleBase/1024  + left), (curGlyph.get(n_stroke).get(n_point+1).points[0].y * scaleBase/1024  + top));
					}
				}
				else if(curGlyph.get(n_stroke).get(n_point).type == PathCommand.CT_LINETO){
					path.addCircle((curGlyph.get(n_stroke).get(n_point).points[0].x * scaleBase/1024  + left),
							(curGlyph.get(n_stroke).get(n_point).points[0].y * scaleBase/1024  + top), scaleControlPoints+2, Path.Direction.CW);
				}
				else if(curGlyph.get(n_stroke).get(n_point).type == PathCommand.CT_CUBICTO){
					path.addCircle((curGlyph.get(n_stroke).get(n_point).points[2].x * scaleBase/1024  + left),
							(curGlyph.get(n_stroke).get(n_point).points[2].y * scaleBase/1024  + top), scaleControlPoints+2, Path.Direction.CW);
					path.addCircle((curGlyph.get(n_stroke).get(n_point).points[1].x * scaleBase/1024  + left),
							(curGlyph.get(n_stroke).get(n_point).points[1].y * scaleBase/1024  + top), scaleControlPoints+2, Path.Direction.CW);
					path.moveTo((curGlyph.get(n_stroke).get(n_point).points[1].x * scaleBase/1024  + left), 
							(curGlyph.get(n_stroke).get(n_point).points[1].y * scaleBase/1024  + top));
					path.lineTo((curGlyph.get(n_stroke).get(n_point).points[2].x * scaleBase/1024  + left), 
							(curGlyph.get(n_stroke).get(n_point).points[2].y * scaleBase/1024  + top));
					// The last command of a stroke has no following control point to show.
					if(n_point + 1 < curGlyph.get(n_stroke).size()){
						path.addCircle((curGlyph.get(n_stroke).get(n_point+1).points[0].x * scaleBase/1024  + left), 
								(curGlyph.get(n_stroke).get(n_point+1).points[0].y * scaleBase/1024  + top), scaleControlPoints + 2, Path.Direction.CW);
						path.moveTo((curGlyph.get(n_stroke).get(n_point).points[2].x * scaleBase/1024  + left), 
								(curGlyph.get(n_stroke).get(n_point).points[2].y * scaleBase/1024  + top));
						path.lineTo((curGlyph.get(n_stroke).get(n_point+1).points[0].x * scaleBase/1024  + left), 
								(curGlyph.get(n_stroke).get(n_point+1).points[0].y* scaleBase/1024  + top));
					}
				}
				canvas.drawPath(path, mPaint);
				path.reset();
			}
		}

		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(scaleStroke);
		mPaint.setStyle(Style.STROKE);
		
		// All unselected strokes go into one path and are drawn with a single call.
		for(int i=0;i<curGlyph.size();i++){
			if(n_stroke != i){
				for(int j=0;j<curGlyph.get(i).size();j++){    				
					CRFPoint[] points = curGlyph.get(i).get(j).points;    
					if(curGlyph.get(i).get(j).type == PathCommand.CT_MOVETO)
						path.moveTo(points[0].x * scaleBase/1024+ left, points[0].y* scaleBase/1024+ top);
					else if(curGlyph.get(i).get(j).type == PathCommand.CT_LINETO)
						path.lineTo(points[0].x* scaleBase/1024+ left, points[0].y * scaleBase/1024+ top);
					else if(curGlyph.get(i).get(j).type == PathCommand.CT_CUBICTO)
						path.cubicTo(points[0].x * scaleBase/1024 + left, points[0].y* scaleBase/1024 + top,
								points[1].x * scaleBase/1024 + left, points[1].y* scaleBase/1024 + top,
								points[2].x * scaleBase/1024 + left, points[2].y* scaleBase/1024 + top);
				}   				
			}  			
		}
		for(int nSleep = 0; nSleep < 100;nSleep++)
		{}
		canvas.drawPath(path, mPaint);
		path.reset();

		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(scaleStroke);
		mPaint.setStyle(Paint.Style.FILL);
		
		// Filled dots at each unselected stroke's ends give them rounded ends whatever the cap.
		for(int i=0;i<curGlyph.size();i++){
			if(n_stroke != i){				
				path.addCircle((curGlyph.get(i).get(0).points[0].x * scaleBase/1024 + left), 
						(curGlyph.get(i).get(0).points[0].y * scaleBase/1024 + top), scaleStroke/2, Path.Direction.CW);
				if(curGlyph.get(i).get(curGlyph.get(i).size()-1).type == PathCommand.CT_CUBICTO)
					path.addCircle((curGlyph.get(i).get(curGlyph.get(i).size()-1).points[2].x * scaleBase/1024 + left), 
							(curGlyph.get(i).get(curGlyph.get(i).size()-1).points[2].y * scaleBase/1024 +top), scaleStroke/2, Path.Direction.CW);
				else
					path.addCircle((curGlyph.get(i).get(curGlyph.get(i).size()-1).points[0].x * scaleBase/1024 + left), 
							(curGlyph.get(i).get(curGlyph.get(i).size()-1).points[0].y * scaleBase/1024 +top), scaleStroke/2, Path.Direction.CW);
			}
		}    		
		canvas.drawPath(path, mPaint);
		path.reset();
		
		// Anchor points come last so they sit above the strokes.
		if(m_anyPoints)
			drawAnyPoints( canvas );
	}

	/**
	 * Draws a colour legend, then a 5-pixel dot for each anchor point of curGlyph in its legend
	 * colour, logging its coordinates under tag ch. A point is drawn only when both x and y are
	 * nonzero, so a point lying on either axis is hidden.
	 */
	private void drawAnyPoints( Canvas canvas ) {
		
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextSize( 20f );
		mPaint.setStrokeWidth(1);
		canvas.drawText( "     Org: Yellow        Next: Green", 10, 25, mPaint );
		canvas.drawText( "JongOrg1: Blue     JongNext1: Red", 10, 50, mPaint );
		canvas.drawText( "JongOrg2: Cyan     JongNext2: Magenta", 10, 75, mPaint );

		if ( (curGlyph.org.x != 0) && (curGlyph.org.y != 0) ) {
			mPaint.setColor( Color.YELLOW );
			path.addCircle( (float) (curGlyph.org.x * scaleBase/1024 ) + left,
					(float) (curGlyph.org.y * scaleBase/1024 ) + top,
					5f,
					Path.Direction.CW );
			canvas.drawPath( path, mPaint );
			path.reset();
			Log.d( "ch", "org : " + Integer.toString(curGlyph.org.x) + ", " + Integer.toString(curGlyph.org.y) );
		}

		if ( (curGlyph.next.x != 0) && (curGlyph.next.y != 0) ) {
			mPaint.setColor( Color.GREEN );
			path.addCircle( (float) (curGlyph.next.x * scaleBase/1024 ) + left,
					(float) (curGlyph.next.y * scaleBase/1024 ) + top,
					5f,
					Path.Direction.CW );
			canvas.drawPath( path, mPaint );
			path.reset();
			Log.d( "ch", "next : " + Integer.toString(curGlyph.next.x) + ", " + Integer.toString(curGlyph.next.y) );
		}

		if ( (curGlyph.jongOrg1.x != 0) && (curGlyph.jongOrg1.y != 0) ) {
			mPaint.setColor( Color.BLUE );
			path.addCircle( (float) (curGlyph.jongOrg1.x * scaleBase/1024 ) + left,
					(float) (curGlyph.jongOrg1.y * scaleBase/1024 ) + top,
					5f,
					Path.Direction.CW );
			canvas.drawPath( path, mPaint );
			path.reset();
			Log.d( "ch", "jongOrg1 : " + Integer.toString(curGlyph.jongOrg1.x) + ", " + Integer.toString(curGlyph.jongOrg1.y) );
		}

		if ( (curGlyph.jongOrg2.x != 0) && (curGlyph.jongOrg2.y != 0) ) {
			mPaint.setColor( Color.CYAN );
			path.addCircle( (float) (curGlyph.jongOrg2.x * scaleBase/1024 ) + left,
					(float) (curGlyph.jongOrg2.y * scaleBase/1024 ) + top,
					5f,
					Path.Direction.CW );
			canvas.drawPath( path, mPaint );
			path.reset();
			Log.d( "ch", "jongOrg2 : " + Integer.toString(curGlyph.jongOrg2.x) + ", " + Integer.toString(curGlyph.jongOrg2.y) );
		}

		if ( (curGlyph.jongNext1.x != 0) && (curGlyph.jongNext1.y != 0) ) {
			mPaint.setColor( Color.RED );
			path.addCircle( (float) (curGlyph.jongNext1.x * scaleBase/1024 ) + left,
					(float) (curGlyph.jongNext1.y * scaleBase/1024 ) + top,
					5f,
					Path.Direction.CW );
			canvas.drawPath( path, mPaint );
			path.reset();
			Log.d( "ch", "jongNext1 : " + Integer.toString(curGlyph.jongNext1.x) + ", " + Integer.toString(curGlyph.jongNext1.y) );
		}

		if ( (curGlyph.jongNext2.x != 0) && (curGlyph.jongNext2.y != 0) ) {
			mPaint.setColor( Color.MAGENTA );
			path.addCircle( (float) (curGlyph.jongNext2.x * scaleBase/1024 ) + left,
					(float) (curGlyph.jongNext2.y * scaleBase/1024 ) + top,
					5f,
					Path.Direction.CW );
			canvas.drawPath( path, mPaint );
			path.reset();
			Log.d( "ch", "jongNext2 : " + Integer.toString(curGlyph.jongNext2.x) + ", " + Integer.toString(curGlyph.jongNext2.y) );
		}
	}

	/**
	 * A tap counts as a double tap when it comes within 300 ms of the last one and strictly within
	 * 7 units on both axes. Success resets the time so a third tap starts a new pair. For example,
	 * (100,100) then (105,98) 200 ms later is true, but (108,100) fails because 108 is not below
	 * 107.
	 */
	private boolean DoubleClick(long eventTime, float x, float y) {
		if ( (eventTime - lastTouchTime) < doubleclickTime 
				&& (beforeX + doubleclickRange) > x && ((beforeX - doubleclickRange) < x)
				&& (beforeY + doubleclickRange) > y && ((beforeY - doubleclickRange) < y)
				) {
			lastTouchTime = 0; 
			return true;
		}
		else {
			beforeX = x;
			beforeY = y;
			lastTouchTime = eventTime; 
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only y is clamped, to the range 0 to getBottom(); x may fall outside the view.
		int x = (int) event.getX();	  
		int y = (int) event.getY();
		int h = getBottom();
		boolean changed = false;
		if(y < 0)
			y = 0;
		else if(y > h)
			y = h;
		// Offsets from the box corner. For example, with left 320 and box 320, touch x 480 gives
		// offset 160, which maps to 512; points left of or above the box give negative units.
		int offsetX = (x - this.left);
		int offsetY = (y-this.top);

		// view coordinates -> 1024-unit glyph coordinates
		x = (offsetX * 1024) / scaleBase;
		y = (offsetY * 1024) / scaleBase;

		// Drags are routed by mode; delete mode ignores movement.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			switch (editMode) {
			case EDITMODE_WRITE_1:
				pencilTool.OnDrag(x, y);
				break;
			case EDITMODE_MOVE_GLYPH_4:
				handleTool.OnDrag_Glyph( x, y );
				break;
			case EDITMODE_MOVE_STROKE_2:
				handleTool.OnDrag_Stroke( x, y );
				break;
			case EDITMODE_MOVE_JONG_6:
				handleTool.OnDrag_Glyph( x, y );
				break;
			case EDITMODE_MOVE_POINT_5:
				handleTool.OnDrag_Point( x, y );
				break;
			}
			invalidate();
			return true;     	            
		// Writing starts a new stroke and clears the selection; glyph and jong modes record the
		// start in ModifyJong's static fields; point mode checks for a double tap first.
		case MotionEvent.ACTION_DOWN:
			switch (editMode) {
			case EDITMODE_WRITE_1:
				pencilTool.OnStartDrag(x, y);
				handleTool.unselect();
				break;
			case EDITMODE_MOVE_GLYPH_4:
				handleTool.OnStartDrag_Glyph(x, y);
				ModifyJong.currentJongOrgX = x;
				ModifyJong.currentJongOrgY = y;
				break;
			case EDITMODE_MOVE_JONG_6:
				handleTool.OnStartDrag_Glyph(x, y);
				ModifyJong.currentJongOrgX = x;
				ModifyJong.currentJongOrgY = y;
				break;
			case EDITMODE_MOVE_STROKE_2:
				handleTool.OnStartDrag_Stroke(x, y);
				break;
			case EDITMODE_MOVE_POINT_5:
				if(DoubleClick(System.currentTimeMillis() , x , y)){
					handleTool.CheckDoubleClick(x, y);
				}
				else{
					handleTool.OnStartDrag_Point(x, y);
				}
				break;
			}
			invalidate();
			return true;
		// Each tool reports whether the glyph changed, and only then is a snapshot pushed, so taps
		// that change nothing add no undo steps.
		case MotionEvent.ACTION_UP:
			switch (editMode) {
			case EDITMODE_WRITE_1:
				changed = pencilTool.OnEndDrag(x, y, curGlyph);
				break;
			case EDITMODE_DELETE_STROKE_3:
				changed = handleTool.Delete(x, y);
				break;
			case EDITMODE_MOVE_GLYPH_4:
				changed = handleTool.OnEndDrag_Glyph(x, y);
				ModifyJong.movedJongOrgX = x;
				ModifyJong.movedJongOrgY = y;
				break;
			case EDITMODE_MOVE_JONG_6:
				mKeyUpHandler.sendEmptyMessage( EDITOR_TOOL_KEY_UP );
				changed = handleTool.OnEndDrag_Glyph(x, y);
				ModifyJong.movedJongOrgX = x;
				ModifyJong.movedJongOrgY = y;
				break;
			case EDITMODE_MOVE_STROKE_2:
				changed = handleTool.OnEndDrag_Stroke();
				break;
			case EDITMODE_MOVE_POINT_5:
				changed = handleTool.OnEndDrag_Point();
				break;      		
			}    		
			if(changed){
				glyphUndoStack.push(curGlyph.clone());
			}
			invalidate();
			return true;
		}    	
		// Other actions, such as cancel, are not handled.
		return false;
	}
	
	/**
	 * Drops the bitmap references only; the bitmaps are not recycled here.
	 */
	public void onDestroy() {
		guideGlyphBitmap = null;
		scaledGuideGlyphBitmap = null;
	}
}
