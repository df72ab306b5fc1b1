/*
 * Lays out a string of glyph outlines with a GlyphArrange, paints the result once into an
 * off-screen bitmap, and copies that bitmap to the screen on each draw. The text flows from
 * printText into dispText, then through drawCard into ga, then into preDrawBMP, which onDraw blits
 * before outlining the selected syllable's rectangle. In modify mode, touches hit-test the
 * rectangles in ga.sc to pick a syllable. makeTTF is a separate path: it renders every glyph into
 * its own bitmap, hands per-code layout data from a TTFArrange to TTFMaker, and writes a font
 * file. Because drawCard runs in init, preDrawBMP exists before the first onDraw.
 */
package draletra.editor.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import draletra.editor.R;
import draletra.editor.TTFMaker;
import draletra.editor.ViewFont;
import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;

public class FontView extends View {
	private float strokeWidth = 1;
	private int cardHeight = 600;
	private int cardWidth = 400;
	public double fontSize = 0;
	public float fontWidth = 0;
	private Paint mPaint;
	/**
	 * Static, so every FontView shares one cached bitmap, and each drawCard replaces it for all
	 * instances.
	 */
	private static Bitmap preDrawBMP;
	public int deviceWidth;
	private int deviceHeight;
	/**
	 * Holds one syllable GlyphArray per character of originalStr, in the same order, rebuilt by
	 * each printText call.
	 */
	private ArrayList<GlyphArray> dispText = new ArrayList<GlyphArray>();
	private GlyphArrange ga = new GlyphArrange(GlyphArrange.ARRANGE_MODE_VIEWER);
	private TTFArrange ta = new TTFArrange(TTFArrange.ARRANGE_MODE_VIEWER);
	TTFMaker ttfMaker= new TTFMaker();
	/**
	 * Index into ga.sc of the highlighted syllable, or -1 when nothing is selected.
	 */
	private int selectedSyl = -1;
	private int glyphWidth = -1;
	public boolean backgroundImg = true;
	public static Bitmap backgroundBMP;
	private boolean modifyMode = false;
	private int backgroundColor = 0;
	BitmapFactory.Options options;
	private Paint sylPaint;
	private String originalStr;	
	private Paint.Cap cap = Paint.Cap.ROUND;
	private Paint.Join join = Paint.Join.MITER;
    public FontView(Context context) {
        super(context);
        init(context);
    }

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FontView(Context context, AttributeSet attrs) {
        super (context, attrs);
        init(context);
    }
    
    /**
     * Sets the minimum height to the full display height. Both paints are fixed here, and drawCard
     * is called at the end so that onDraw has a bitmap even before any text is printed.
     */
    private void init(Context context) {
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		deviceWidth = w.getDefaultDisplay().getWidth();
		deviceHeight = w.getDefaultDisplay().getHeight();
		setMinimumHeight(deviceHeight);
		
		mPaint = new Paint();
		mPaint.setColor(0xFF000000);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);	
		mPaint.setStrokeCap(cap);
		mPaint.setStrokeJoin(join);   	
       
    	// Used only by setBackgroundImage, which decodes into RGB_565 at full sample size.
    	options = new BitmapFactory.Options(); 
    	options.inSampleSize = 1;	
    	options.inDither = false;                
    	options.inPurgeable = true;              
    	options.inInputShareable = true;              
    	options.inPreferredConfig = Bitmap.Config.RGB_565;    
    	
    	sylPaint = new Paint(); 
    	sylPaint.setColor(0xFFFF0000);
    	sylPaint.setStyle(Paint.Style.STROKE);
    	sylPaint.setStrokeWidth(3.0f);
		
    	drawCard();
	}

    /**
     * Screens wider than 320 px get about double the stroke width and size of narrower ones: 2.6
     * and 0.04 with a line height of 50, against 1.3 and 0.02 with 30. The card is filled with
     * opaque white rather than a background image.
     */
    public void realMsgInit(boolean underlineOn) {
    	ga.initpoint = 10;
    	fontSize = 0;
    	fontWidth = 0;
    	
		if(deviceWidth>320){
			fontWidth = 2.6f;
			fontSize = 0.04;
			setHeight(50);			
		}
		else{
			fontWidth = 1.3f;
			fontSize = 0.02;
			setHeight(30);		
		}		
		backgroundImg = false;
		backgroundColor = 0xFFFFFFFF;
		
		setFontStrokeWidth(fontWidth);
		setModifyMode(false);	
    	setFontColor(0xFF000000);
    	setSpace(8);
    	setCenterline(underlineOn);

    }
    
    /**
     * The multipliers give a stroke width of 2.0 * 1.2 = 2.4 and a size of 0.05 * 0.8 = 0.04. A
     * background colour of 0 means drawCard leaves the card transparent.
     */
    public void fontPreviewInit(boolean underlineOn) {
    	ga.initpoint = 10;
    	fontSize = 0.05;
    	fontWidth = 2.0f;
    	
    	fontWidth *= 1.2;
    	fontSize *= 0.8;
    	setHeight(60);		
    	cardWidth = 1000;
    	cardHeight = 500;
		backgroundImg = false;
		backgroundColor = 0;
		
		setFontStrokeWidth(fontWidth);
		setModifyMode(false);	
    	setFontColor(0xFF000000);
    	setSpace(8);
    	setCenterline(underlineOn);

    }
    
    public void fontDetailViewInit(boolean underlineOn) {
    	ga.initpoint = 10;
    	fontSize = 0.05;
    	fontWidth = 2.0f;

    	fontWidth *= 1.2;
    	fontSize *= 0.8;
    	setHeight(80);		
    	cardWidth = 1000;
    	cardHeight = 500;
		backgroundImg = false;
		backgroundColor = 0;
		
		setFontStrokeWidth(fontWidth);
		setModifyMode(false);	
    	setFontColor(0xFF000000);
    	setSpace(8);
    	setCenterline(underlineOn);

    }
    
    public void setSpace(int space) {
    	ga.space = space;
    }
    
    public void setCenterline(boolean draw) {
    	ga.underline = draw;
    }
    
    public void setTaUnderline(boolean draw) {
    	ta.underline = draw;
    }
    
    /**
     * Clearing ga.sc drops the syllable hit rectangles, so touches find nothing until the layout
     * is rebuilt.
     */
    public void setFontStrokeWidth(float width) {
    	strokeWidth = width;
    	mPaint.setStrokeWidth(strokeWidth);

    	ga.sc.clear();
    }
    
    /**
     * Once the view has been measured, its size replaces the card defaults, and the decoded
     * resource is stretched to exactly that card size.
     */
    public void setBackgroundImage(int imgSource) {
    	if( getMeasuredWidth() > 0) {
    		cardWidth = getMeasuredWidth();
    		cardHeight =getMeasuredHeight(); 
    	}
		backgroundImg = true;
		backgroundBMP = null;
		backgroundBMP = BitmapFactory.decodeResource(this.getResources(), imgSource, options);
    	backgroundBMP = Bitmap.createScaledBitmap(backgroundBMP, cardWidth, cardHeight, true);
    }

    public void setBackgroundBitmap(Bitmap bm) {
    	if(getMeasuredWidth() > 0) {
    		cardWidth = getMeasuredWidth();
    		cardHeight =getMeasuredHeight(); 
    	}
		backgroundImg = true;
		
    	backgroundBMP = Bitmap.createScaledBitmap(bm, cardWidth, cardHeight, true);
    }
    

    @Override
    public void setBackgroundColor(int color) {
    	backgroundColor = color;
    	backgroundImg = false;
    }

    /**
     * Resetting ga empties its path, which is what makes drawCard lay the text out again instead
     * of reusing the old path.
     */
    public void printText(GlyphArray glyphs, String text) {

    	originalStr = new String (text);
    	dispText.clear();
    	for( int i = 0; i < text.length(); ++ i ) {
    		UnicodeChar cd;
    		try {
    			cd = new UnicodeChar(glyphs, text.charAt(i));
    		}
    		catch( IndexOutOfBoundsException e ) {
    			cd = new UnicodeChar(glyphs, " ".charAt(0));
    		}
    		dispText.add(cd.getSyllabel());
    	}
    	
		ga.reset();
		ga.sc.clear();
		selectedSyl = -1;
		drawCard();	
    }
    
    /**
     * Same as printText, but it keeps the current selection only when the caller passes the same
     * index. Any other value clears it.
     */
    public void printText(GlyphArray glyphs, String text, int selectedSy) {
    	originalStr = new String (text);
    	dispText.clear();

    	for( int i = 0; i < text.length(); ++ i ) {
    		UnicodeChar cd;
    		try {
    			cd = new UnicodeChar(glyphs, text.charAt(i));    			
    		}
    		catch( IndexOutOfBoundsException e ) {
    			cd = new UnicodeChar(glyphs, " ".charAt(0));
    		}
    		dispText.add(cd.getSyllabel());
    	}
    	
		ga.reset();
		ga.sc.clear();
		
		// Example: with selectedSyl 2, passing 2 keeps the highlight, while passing 5 resets it to
		// -1.
		if (selectedSy != selectedSyl)
			selectedSyl = -1;
    	
		drawCard();	
    }
    
    /**
     * Runs two passes. The first renders glyph outlines into bitmaps for TTFMaker.setGlyphData.
     * The second lays out each code point with ta and sends glyph IDs, offsets and advance widths
     * to setCodeData. The font is then named and written to ttfFilePath. It also moves the glyphs
     * in place and replaces the shared background image.
     */
    public void makeTTF(Context context, GlyphArray glyphs, String ttfFilePath, String strFontName, String fontNameEn, double fS, int font, Paint.Cap fontCap ) {
    	int minGlyph = 0;
    	int maxGlyph = 0;
    	int ps = 256;
    	// The cast truncates before the multiply by ps, so for fS = 0.04 the quotient 0.42 becomes
    	// 0 and offsetY = 10, which gives yEnd = 246.
    	int offsetY = (int) (((0.25 - fS) / 0.25) / 2.0) * ps + 10;
    	int yEnd = ps - offsetY;
    	int glyphId = 0;

    	mPaint.setStrokeCap(fontCap);
    	// Sets how many glyph bitmaps are rendered (minGlyph) and the code-point bound of the
    	// second pass (maxGlyph). Any font value not listed leaves both at 0, so neither loop
    	// runs.
    	switch(font) {    	
    	case 1:    		
    	case 3:
    		minGlyph = 355;
    		maxGlyph = 55204;
    		break;  		
    	case 2:
    		minGlyph = 96;
    		maxGlyph = 127;
    		break;
    	case 4:
    	case 6:
    		minGlyph = 96 + 168;
    		maxGlyph = 12534;
    		break;
    	case 5:
    	case 7:
    		minGlyph = 355 + 168;
    		maxGlyph = 55204;
    		break;
    	}
    	// Each of these blocks lifts a run of glyphs by 85 only when the run's first glyph has the
    	// given left bound. After one shift that bound no longer holds, so a repeated call skips
    	// it.
    	if( glyphs.get(34).GetBounds().left == 62 ) {
    		for( int i = 34; i < 60; ++ i ) {
    			glyphs.get(i).Move(0, -85);
    		}
    	}  
    	if( glyphs.get(66).GetBounds().left == 64 ) {
    		for( int i = 66; i < 92; ++ i ) {
    			glyphs.get(i).Move(0, -85);
    		}
    	}
    	Path p = new Path();
    	// Every glyph bitmap is painted over this image, and it becomes the view's shared
    	// background as well.
    	setBackgroundImage(R.drawable.background_015);
    	mPaint.setColor(0xFF000000);

    	glyphs.get(1).advance.x = 100;
    	for( int i = 0; i < minGlyph; ++ i ) {    		
    		
    		glyphId = i;
    		// For fonts 4 and 6, indices from 96 read glyph i + 404; for 5 and 7, indices from 355
    		// read i + 145. The second pass undoes these offsets.
    		switch(font) {    			
    		    		
    		case 4:
    		case 6:
    			if( i >= 96) {
    				glyphId = i + 404;
    			}
    			break;
    		case 5:
    		case 7:
    			if( i >= 355) {
    				glyphId = i + 145;
    			}
    			break;
    		}

    		Glyph g = glyphs.get(glyphId);
    		g.Move(0, offsetY);
    		
        	// Glyphs after the first two that extend left of zero are shifted so their left edge
        	// sits at x = 0.
        	if( i > 1 && g.GetBounds().left < 0) {
        		g.Move(-g.GetBounds().left,0);
        	}     
    		//영어
        	if((i > 1 && i < 96) || (i > 95 && i < 115) || (i > 190 && i < 210) || (i > 285 && i < 328)) {
        		g.Move(-g.GetBounds().left,0);
        		
        		int ytop = offsetY - g.GetBounds().top;
        		if( ytop > 0 ) {
        			g.Move(0, ytop);
        		}
        		int ybottom = yEnd - g.GetBounds().bottom;
        		if( ybottom < 0 ) {
        			g.Move(0, ybottom);
        		}
        		// A glyph narrower than 25 is pushed 25 px right and its advance grows by 25. For
        		// example, a width of 10 gains 25 of left padding.
        		if(25 > g.GetBounds().right - g.GetBounds().left) {
        			g.Move(25,0);
        			g.advance.x += 25;
        		}
        	}    
    		//자모
        	if((i > 114 && i < 191) || (i > 209 && i < 286)) {
        		// Out-of-band glyphs are moved as a whole so their top meets offsetY. Only the top
        		// is aligned; the bottom is not clamped.
        		if( g.GetBounds().top < offsetY || g.GetBounds().bottom > yEnd ) {
            		g.Move(0, offsetY - g.GetBounds().top);
        		}

        	}    
    		//부호
        	if(i > 327 && i < 355) {
        		// Aligns the bottom edge of these glyphs with yEnd.
        		g.Move(0, yEnd - g.GetBounds().bottom);
        	}
        		
			// The bitmap is the glyph's right edge plus 30 wide, and the path below is shifted 15
			// px right, leaving 15 px margins.
			Bitmap bmp = Bitmap.createBitmap(g.GetBounds().right + 30, 256, Bitmap.Config.RGB_565);    		

			Canvas canvas = new Canvas(bmp);
        	canvas.drawBitmap(backgroundBMP, null, new Rect(0,0,g.GetBounds().right + 30,256),null);      
			    
			CRFPoint[] pc;
    		Stroke s;
    		int sizeOfStroke = g.size();    		
    		int sizeOfCommand;
    		Path path = new Path();    		
    		
    		// All strokes are gathered into one Path and drawn with mPaint, whose cap was set from
    		// fontCap.
    		for( int strokeNO = 0; strokeNO < sizeOfStroke; ++ strokeNO ) {
    			s = g.get(strokeNO).clone();
    			sizeOfCommand = s.size();

    			for( int commandNO = 0; commandNO < sizeOfCommand; ++commandNO) {
    				pc = s.get(commandNO).points.clone();    			    				
    				
    				// command types: 0 move, 1 line, 3 cubic curve
    				switch( s.get(commandNO).type ) {
    				case PathCommand.CT_LINETO:
    					path.lineTo(pc[0].x + 15, pc[0].y + 0);
    					break;
    				case PathCommand.CT_CUBICTO:
    					path.cubicTo(pc[0].x + 15, pc[0].y + 0, pc[1].x + 15, pc[1].y + 0, pc[2].x + 15, pc[2].y + 0);		
    					break;
    				case PathCommand.CT_MOVETO:
    					path.moveTo(pc[0].x + 15, pc[0].y + 0);
    					break;    					
    				}
    			}    			    			
    		}

			canvas.drawPath(path, mPaint);    				    			    		
    		// The bitmap is stored under the loop index i, not the remapped glyphId.
    		ttfMaker.setGlyphData(i, bmp, 0,0);  	
    		
    	}
    	
    	// Scales all glyphs by 4 before the layout pass, after the bitmaps have been drawn.
    	glyphs.Resize(4.0);
    	for( int i = 32; i < maxGlyph; ++ i ) {
    		// At this code point the loop jumps to a font-dependent start. Font 2 has no jump and
    		// ends at maxGlyph 127. Because ++i runs after the body, the jump target itself is
    		// processed.
    		if (i == 0x007F) {
    			switch( font ) {
    			case 1:
    			case 3:
    				i = 0x3131;
    				break;
    			case 4:
    			case 5:
    			case 6:
    			case 7:
    				i = 0x3041;
    				break;
    			}
    		}
    		if (i == 12534) {
    			i = 0x3131;
    		}
    		// These code points get no code data at all.
    		if (i == 0x3133 || i == 0x3135 || i == 0x3136 || i == 0x313A || i == 0x313B || 
    				i == 0x313C || i == 0x313D || i == 0x313E || i == 0x313F || i == 0x3140 || i == 0x3144) {
    			continue;
    		}
    		
    		if (i == 0x3164) {
    			i = 0xAC00;
    		}		
    		if (i == 0x3094) {
    			i = 0x30A1;
    		}
    		ArrayList<GlyphArray> dispText = new ArrayList<GlyphArray>();
    		UnicodeChar cd = new UnicodeChar(glyphs, i);
    		dispText.add(cd.getSyllabel());    			    	
    		ta.reset();
    		ta.sc.clear();
    		selectedSyl = -1;
    		for(int k = 0 ; k < dispText.size(); ++k) 
    			ta.drawSyllable(dispText.get(k));
    		// Advance is the layout width plus 120, plus 100 more when under 200. For example, 50
    		// gives 170 and then 270.
    		glyphWidth = ta.getGlyphWidth() + 120;
    		int glyphAryLen = cd.getSyllabel().size();
    		int[] xOrg = ta.getxOrg();
    		int[] yOrg = ta.getyOrg();
    		int[] glyphID = ta.getGlyphID();
    		if (glyphWidth < 200)
    			glyphWidth = glyphWidth + 100; 
    		// Above this bound, the first three glyph IDs are reduced modulo 406 and their y
    		// offsets are negated. The arrays need at least three entries.
    		if (i > 12534 ) {
    			for( int k = 0; k < 3; ++ k ) {
    				glyphID[k] %= 406;

    			}
    			for( int k = 0; k < 3; ++ k ) {
        			yOrg[k] *= -1;    				
    			}    			
    		}
    		// Reverses the first pass's remap: odd font numbers (5, 7) subtract 145 and even ones
    		// (4, 6) subtract 404.
    		if (i < 12534 && glyphID[0] >= 500) {
    			if ((font & 0x01) > 0)
    				glyphID[0] -= 145;
    			else
    				glyphID[0] -= 404;
    		}
    		ttfMaker.setCodeData(i, glyphAryLen, glyphID, xOrg, yOrg, glyphWidth);
    	} 
    	
    	// A name with no OTHER_LETTER characters is used for both name fields. Otherwise
    	// fontNameEn fills the first one.
    	if (checkEng(strFontName))
    		ttfMaker.setFontName("RF"+strFontName, "RF"+strFontName);
    	else
    		ttfMaker.setFontName("RF"+fontNameEn, "RF"+strFontName);
    	ttfMaker.buildTTF(ttfFilePath);
    }
    
    /**
     * Returns false at the first character of category OTHER_LETTER. An empty string returns true.
     */
    boolean checkEng(String str) {
		for( int i = 0; i < str.length(); i++)
		{
			if (Character.getType(str.charAt(i))==Character.OTHER_LETTER) {
				return false;
			}
		}
		return true;
	}
    @Override
    public void onDraw(Canvas canvas) {
    	
    	// Needs preDrawBMP to be non-null, which drawCard in init ensures until onDestroy recycles
    	// it.
    	canvas.drawBitmap(preDrawBMP, 0, 0, null);

    	if (modifyMode && selectedSyl != -1 && ga.sc.size() > selectedSyl)
    		canvas.drawRect(ga.sc.get(selectedSyl).rect(), sylPaint);
    }
    
	/**
	 * Lays the text out again only when ga's path is empty. It then sizes and refills preDrawBMP.
	 * Text that is taller than the card grows cardHeight to fit.
	 */
	public void drawCard() {
		if( getMeasuredWidth() > 0) {
			cardWidth = getMeasuredWidth();
			cardHeight = getMeasuredHeight();
		}
		
		// Leaves a 20 px margin on the layout width.
		ga.setDisplayWidth(cardWidth - 20);

		if(ga.getPath().isEmpty()) {
			ga.connectedOut.available = false;
			for( int i = 0, sz = dispText.size(); i < sz; ++i ) {
				GlyphArray syllableBuffer = dispText.get(i).clone();
				
				Glyph mainGlyph = syllableBuffer.get(0);			
				// When both the previous glyph's out-connection and this one's in-connection are
				// set, the stroke commands before the join point are removed.
				if (mainGlyph.connectedInStrokeIndex != -1 && mainGlyph.connectedInCommandIndex != -1) {
					if (i != 0) {
						Glyph beforeGlyph = dispText.get(i-1).get(0);
						// When this glyph starts a new line and the previous glyph's code is 0, no
						// trimming happens.
						if (ga.isNextLine(mainGlyph, null, null, null) && beforeGlyph.code == 0);
						else {
							if (beforeGlyph.connectedOutStrokeIndex != -1 && beforeGlyph.connectedOutCommandIndex != -1) {
								Stroke tempStroke = mainGlyph.get(mainGlyph.connectedInStrokeIndex);
								// Removes leading commands one at a time, decrementing both
								// command indexes so they still point at the same commands.
								while (mainGlyph.connectedInCommandIndex > 0) {
									tempStroke.remove(0);
									--mainGlyph.connectedInCommandIndex;
									--mainGlyph.connectedOutCommandIndex;
								}
								// The new first command must be a move, or the path would draw a
								// line from the previous point.
								tempStroke.get(0).type = PathCommand.CT_MOVETO;
								mainGlyph.set(mainGlyph.connectedInStrokeIndex, tempStroke);
							}
						}
					}
					// Realigns the left edge to 0 and sets the advance to the right edge, so the
					// trimmed glyph still spaces correctly.
					mainGlyph.Move(-mainGlyph.GetBounds().left, 0);
					mainGlyph.advance.x = mainGlyph.GetBounds().right;
				}
				if (mainGlyph.connectedOutStrokeIndex != -1 && mainGlyph.connectedOutCommandIndex != -1) {
					if (sz - 1 != i) {
						Glyph afterGlyph = dispText.get(i+1).get(0);
						// Mirrors the incoming case. The tail after connectedOutCommandIndex is
						// dropped unless the next glyph, of code 0, ends the line.
						if (ga.isEndOfLineGlyph(mainGlyph, afterGlyph) && afterGlyph.code == 0);
						else {
							if (afterGlyph.connectedInStrokeIndex != -1 && afterGlyph.connectedInCommandIndex != -1) {
								Stroke tempStroke = mainGlyph.get(mainGlyph.connectedOutStrokeIndex);
								while (tempStroke.size() - 1 > mainGlyph.connectedOutCommandIndex)
									tempStroke.remove(tempStroke.size() - 1);
								mainGlyph.set(mainGlyph.connectedOutStrokeIndex, tempStroke);
							}
						}
					}
					mainGlyph.Move(-mainGlyph.GetBounds().left, 0);
					mainGlyph.advance.x = mainGlyph.GetBounds().right;
				}
				
				ga.drawSyllable(syllableBuffer);
			}
		}
		// Grows cardHeight to the text's height but never shrinks it.
		Point textArea = ga.getTextArea();
		if (cardHeight < textArea.y)
			cardHeight = textArea.y;
		if( backgroundImg && backgroundBMP != null) {
			preDrawBMP =  Bitmap.createScaledBitmap(backgroundBMP, cardWidth, cardHeight, true);
		}
		else {
			preDrawBMP = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
		}
		
    	Canvas canvas = new Canvas(preDrawBMP);
    	// A colour of 0 skips the fill, so the scaled image or a transparent bitmap shows through.
    	if( backgroundColor != 0 ) {
    		canvas.drawColor(backgroundColor);    		
    	}
    	
    	canvas.drawPath(ga.getPath(), mPaint);
    }

    public Bitmap getBitmap() {
    	return Bitmap.createBitmap(preDrawBMP, 0, 0, cardWidth, cardHeight);
    }

    /**
     * Crops to the laid-out text area. This needs that area to lie within preDrawBMP.
     */
    public Bitmap getCroppedBitmap() {
    	Point textArea = ga.getTextArea();
    	return Bitmap.createBitmap(preDrawBMP, 0, 0, textArea.x, textArea.y);
    }
    
    public Bitmap getBitmapTotal() { 
    	return preDrawBMP;
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {	
    	
    	// Outside modify mode, touches are ignored. Even inside it, this always returns false.
    	if (!modifyMode)
    		return false;
    	
    	 int x = (int)event.getX();
    	 int y = (int)event.getY();    	 
 
    	 int i =0;
    	 for( i = 0; i < ga.sc.size(); ++ i ) {
    		 
    		 CRFPoint lt = ga.sc.get(i).lt;
    		 CRFPoint rb = ga.sc.get(i).rb;
    		
    		 // Containment is inclusive on all four edges. If no rectangle matches, i ends equal
    		 // to ga.sc.size().
    		 if (lt.x <= x && lt.y <= y && x <= rb.x && y <= rb.y) {

    			 // Tapping the already selected syllable clears the selection and reports that
    			 // character to the activity. Any other hit selects it.
    			 if (selectedSyl == i) {
    				 selectedSyl = -1;
    				 ((ViewFont)getContext()).modifySelectSyllable(originalStr.charAt(i));
    			 }
    			 else {
    				 selectedSyl = i;
    			 }
    			 invalidate();
    			 break;
    		 }
    	 }
    	 // While the activity's text field has focus, the field's text is reprinted, passing the
    	 // tapped index so the selection survives only if it matches.
    	 if (((ViewFont)getContext()).editMakeText.hasFocus()) {
    		 String str = ((ViewFont)getContext()).editMakeText.getText().toString();
    		 
    		 printText(((ViewFont)getContext()).glyphs,str,i);
    		 ((ViewFont)getContext()).strText = str;
    		 invalidate();
    		 
    	 }
    	 return false;

     }    
    
    public void setHeightSize(double fontSize) {
    	ga.setHeightLine(fontSize);
    }
    public void setHeight(int height) {
    	ga.setHeight(height);
    }
    
    public void setModifyMode(boolean mode) {
    	modifyMode = mode;
    }    
    
    public void setCardWidth(int width) {
    	cardWidth = width;
    }

    public void setCardHeigh(int height) {
    	cardHeight = height;
    }
    
    public int getHeightLine() {
    	return ga.getHeightLine();
    }
    
    public void setFontColor(int color){
    	mPaint.setColor(color);
    }
    
    public void setBgColor(int color){
    	backgroundColor = color;
    }
    
    /**
     * Cycles the cap BUTT, ROUND, SQUARE and back to BUTT.
     */
    public void changeStrokeCap() {
    	if (cap == Paint.Cap.BUTT)
    		cap = Paint.Cap.ROUND;
    	else if (cap == Paint.Cap.ROUND)
    		cap = Paint.Cap.SQUARE;
    	else 
    		cap = Paint.Cap.BUTT;
    	
    	mPaint.setStrokeCap(cap);
    }
    
    /**
     * Cycles the join BEVEL, MITER, ROUND and back to BEVEL.
     */
    public void changeStrokeJoin() {
    	if (join == Paint.Join.BEVEL)
    		join = Paint.Join.MITER;
    	else if (join == Paint.Join.MITER)
    		join = Paint.Join.ROUND;
    	else 
    		join = Paint.Join.BEVEL;
    	
    	mPaint.setStrokeJoin(join);
    }
    
    /**
     * Recycles the shared bitmap. Any FontView that draws afterwards needs drawCard to run first.
     */
    public void onDestroy() {
   	 preDrawBMP.recycle();
   		preDrawBMP = null;
    }
}
