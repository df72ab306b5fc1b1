/*
 * Lays out syllables built from onset, vowel and coda glyphs along wrapped lines, keeping a pen
 * position `sp` that advances per syllable. `drawSyllable` sorts a syllable's glyphs by type,
 * chooses a placement rule from the onset's group, and calls `drawGlyph` for each part with
 * offsets held in `dx` and `dy`. In viewer mode `drawGlyph` appends translated outlines to one
 * shared `Path`; in editor mode it stores moved clones in `returnGlyphArray`. Between glyphs that
 * declare joining points, `drawGlyph` adds a cubic connector using the exit point left in
 * `connectedOut` by the previous glyph. Call `reset` before laying out new text, because `sp`,
 * `numLine`, `path` and `connectedOut` persist across calls.
 */
package draletra.editor.module;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;
import draletra.editor.data.SylCoordinate;

public class GlyphArrange {

	private static int heightLine = 100;
	
	public int initheight = 20;
	public int initpoint = 30;

	/**
	 * Until `setDisplayWidth` is called this stays 0, so in viewer mode `isNextLine` reports a
	 * wrap for any syllable with positive width.
	 */
	private int displayWidth = 0;
	/**
	 * Widest line-end x recorded at each wrap or linefeed; starting at -1 lets any pen position
	 * replace it in `Math.max`.
	 */
	private int maxTextAreaWidth = -1;
	
	/**
	 * Exit point of the previous glyph's stroke (`cuttingPoint`) plus a nearby point (`subPoint`)
	 * that gives the stroke's direction there; `available` is cleared at line breaks, so no
	 * connector spans two lines.
	 */
	public class GlyphConnected
	{
		public int unicode = 0;
		public boolean available = false;
		public CRFPoint cuttingPoint = null;
		public CRFPoint subPoint = null;
	};
	
	public GlyphConnected connectedOut = new GlyphConnected(); 
	
	private Path path;
	
	/**
	 * In editor mode each `drawSyllable` replaces this with a fresh array, so `getGlyph` returns
	 * only the last syllable's placed glyphs.
	 */
	private GlyphArray returnGlyphArray = new GlyphArray();
	
	public boolean underline = false;
	private int numLine = 0;
	
	/**
	 * Scratch values for overhang and underline alignment, shared across calls; `adjustbottom` is
	 * also read by `drawGlyph` in editor mode, so it must hold the current syllable's value while
	 * drawing.
	 */
	private int leftOverOnset;
	private int rightOverOnset;
	private int rightOverCoda;
	private int dx;
	private int dy;
	private int bottomofWord;
	/**
	 * Used in adjustbottom = 50 - bottom - bottomheight - (50 - size)/2 + 10; e.g. bottom 40 and
	 * size 30 give 50 - 40 - 13 - 10 + 10 = -3, moving the glyph up by 3.
	 */
	private int bottomheight = 13;
	private int sizeofWord;
	private int adjustbottom;
	private int topofWord; 
	
	public static final int ARRANGE_MODE_VIEWER = 1;
	public static final int ARRANGE_MODE_EDITOR = 2;
	private int mode = ARRANGE_MODE_VIEWER;
	
	/**
	 * Pen position: the top-left of the next syllable, in page coordinates.
	 */
	private CRFPoint sp = new CRFPoint();

	public int space = 8;			// space between syllables

	/**
	 * One box per drawn syllable, from `lt` to `rb`; it is cleared when the line height changes,
	 * because stored boxes use the old height.
	 */
	public ArrayList<SylCoordinate> sc = new ArrayList<SylCoordinate>();
	
	//constructor
	public GlyphArrange(int mode)
	{
		sp.x = initpoint;
		sp.y = initheight;
		numLine = 0;
		path = new Path();
		
		this.mode = mode;
	}
	
	/**
	 * Leaves `sc`, `maxTextAreaWidth` and `returnGlyphArray` as they are.
	 */
	public void reset()
	{
		sp.x = initpoint;
		sp.y = initheight;
		numLine = 0;
		path.reset();
		connectedOut.available = false;
	}
	
	public Path getPath()
	{
		return path;
	}
	
	public GlyphArray getGlyph()
	{
		return returnGlyphArray;
	}
	
	public void setDisplayWidth(int displayWidth)
	{
		this.displayWidth = displayWidth; 
	}
	
	/**
	 * Draws one syllable at the pen, advances the pen by the syllable's width plus `space`, and
	 * records its box in `sc`.
	 */
	public void drawSyllable(GlyphArray gArray)
	{
		Glyph cGlyph = null;
		Glyph oGlyph = null;
		Glyph mGlyph = null;
		Glyph jGlyph1 = null;
		Glyph gl = null;
		
		// in editor mode every syllable starts again from the initial position
		SylCoordinate sc1 = new SylCoordinate();
		if(mode == ARRANGE_MODE_EDITOR){
			returnGlyphArray = new GlyphArray();
			this.sp.x = initpoint;
			this.sp.y = initheight;
			numLine = 0;
		}
				
		// Offsets within one syllable start from zero; `drawGlyph` subtracts them from `sp` to
		// place each later part relative to an earlier one.
		this.dx = dy = 0;
		// If the array holds two glyphs of the same type, the later one is used.
		for(int i =0; i<gArray.size(); i++)
		{
			gl = gArray.get(i);
			switch(gl.type)
			{
				case Glyph.GT_NORMAL: // character
					cGlyph = gl;
					break;
				case Glyph.GT_CHOSEONG: // onset
					oGlyph = gl;
					break;
				case Glyph.GT_JUNGSEONG: // vowel
					mGlyph = gl;
					break;
				case Glyph.GT_JONGSEONG: // coda
					jGlyph1 = gl;
					break;
				default:
					break;
			}
		}
		
		// The wrap check runs before `lt` is recorded, so the box starts on the new line.
		if(mode == ARRANGE_MODE_VIEWER)
			chekNextLine(cGlyph, oGlyph, mGlyph, jGlyph1);
		
		sc1.lt = new CRFPoint(sp);		

		if(cGlyph != null) {
			// A character with code 0 is a line break: it records the line width, drops the
			// pending connector and moves the pen to the next line; `space` is still added below,
			// so the next line starts at initpoint + space.
			if (cGlyph.code == 0) { // linefeed
			    // get max width
				maxTextAreaWidth = Math.max(maxTextAreaWidth, sp.x);
				connectedOut.available = false;				
				sp.x = initpoint;
				sp.y = ++numLine * heightLine + initheight;
			}
			else {
				drawGlyph(cGlyph, 3);
				sp.x += cGlyph.advance.x;
				sp.y = numLine * heightLine + initheight;
			}	
		}
		else if( oGlyph == null)	// vowel-only syllable
			if(underline)                     // in case using the underline
			{
			  // `Move` shifts the glyph itself, so each underline branch undoes the vertical shift
			  // after drawing.
			  bottomofWord = mGlyph.GetBounds().bottom;
			  sizeofWord = mGlyph.GetBounds().bottom - mGlyph.GetBounds().top ;
			  adjustbottom = 50 - bottomofWord - bottomheight - (50 - sizeofWord)/2 + 10 ;
			  mGlyph.Move(0, adjustbottom);
			  drawGlyph(mGlyph, 3);
			  
			  sp.x += mGlyph.GetBounds().right;
			  sp.y = numLine * heightLine + initheight;
			  mGlyph.Move(0,-adjustbottom);
			} 
			else
			{
			  drawGlyph(mGlyph, 3);
			  sp.x += mGlyph.GetBounds().right - mGlyph.GetBounds().left;
			  sp.y = numLine * heightLine + initheight;
			}										
		else if( mGlyph == null) {    // onset-only syllable
			if(underline)                     // in case using the underline
			{
			  bottomofWord = oGlyph.GetBounds().bottom;
			  sizeofWord = oGlyph.GetBounds().bottom - oGlyph.GetBounds().top ;
			  adjustbottom = 50 - bottomofWord - bottomheight - (50 - sizeofWord)/2 + 10 ;
			  oGlyph.Move(0, adjustbottom);
			  drawGlyph(oGlyph, 3);
			  
			  sp.x += oGlyph.GetBounds().right - oGlyph.GetBounds().left;
			  sp.y = numLine * heightLine + initheight;
			  oGlyph.Move(0,-adjustbottom);
			} 
			else
			{
			  drawGlyph(oGlyph, 3);
			  sp.x += oGlyph.GetBounds().right - oGlyph.GetBounds().left;
			  sp.y = numLine * heightLine + initheight;
			}											
		  }
		  else {
			// The onset's group selects how the parts are chained: which glyph sits at the pen and
			// which anchor pairs join them.
			switch(oGlyph.group)
			{
				case 1:  //회 - groupmode = 1
					{
						if(underline)                     // in case using the underline
						{
							int bottomofWordTemp = oGlyph.next.y + (mGlyph.GetBounds().bottom - mGlyph.org.y);
							int topofWordTemp = oGlyph.next.y - (mGlyph.org.y - mGlyph.GetBounds().top) ;
							if(oGlyph.GetBounds().top <= topofWordTemp) 
							   topofWord = oGlyph.GetBounds().top;
							  else topofWord = topofWordTemp;
							  
							if(oGlyph.GetBounds().bottom >= bottomofWordTemp)
								bottomofWord = oGlyph.GetBounds().bottom;
							else bottomofWord = bottomofWordTemp;
							  
							sizeofWord = bottomofWord - topofWord ;
							  
							 if(oGlyph.GetBounds().bottom > bottomofWordTemp) 
							 {
							    adjustbottom = 50 - oGlyph.GetBounds().bottom - bottomheight - (50 - sizeofWord)/2 + 10 ;
							    oGlyph.Move(0, adjustbottom);
							 } else
							 {
								adjustbottom = 50 - bottomofWordTemp - bottomheight - (50 - sizeofWord)/2 + 10 ;
								oGlyph.Move(0, adjustbottom);
 							 }
						}
						drawGlyph(oGlyph, 3); 
						// Places the vowel so its `org` meets the onset's `next`; e.g. onset next
						// (40, 0) and vowel org (5, 0) give dx = -35, so the vowel is drawn at
						// sp.x + 35 and its org lands at sp.x + 40.
						dx += mGlyph.org.x - oGlyph.next.x;
						dy += mGlyph.org.y - oGlyph.next.y; 

						drawGlyph(mGlyph, 3);
						sp.x += mGlyph.advance.x - dx;
						sp.y = numLine * heightLine + initheight;
						if(underline)					
					    {
							oGlyph.Move(0,-adjustbottom);
					    }
						
					}
					break;
				case 2:  //뭉 - groupmode = 2
				case 3:
				case 4:
				case 5:
					{
						// How far the onset reaches left of its `org`, minus the room the vowel
						// has left of its `next`; e.g. 20 - 12 = 8 moves the vowel 8 right so the
						// onset stays inside the syllable. The move is undone after drawing.
						leftOverOnset = (oGlyph.org.x - oGlyph.GetBounds().left) -  (mGlyph.next.x - mGlyph.GetBounds().left);
						if(leftOverOnset > 0) mGlyph.Move(leftOverOnset, 0);
						
						if(underline)                     // in case using the underline
						{
							bottomofWord = mGlyph.GetBounds().bottom;
							topofWord = mGlyph.next.y - (oGlyph.org.y - oGlyph.GetBounds().top) ;
							
							sizeofWord = bottomofWord - topofWord ;
							
							adjustbottom = 50 - bottomofWord - bottomheight - (50 - sizeofWord)/2 + 10 ;
							mGlyph.Move(0, adjustbottom );
						}
						
						drawGlyph(mGlyph, 3);
						dx += oGlyph.org.x - mGlyph.next.x;
						dy += oGlyph.org.y - mGlyph.next.y;

						drawGlyph(oGlyph, 3);
						// The onset's reach right of its `org`, minus the vowel's room right of
						// its `next`; a positive value widens the advance by that amount.
						rightOverOnset = oGlyph.GetBounds().right - oGlyph.org.x - (mGlyph.advance.x - mGlyph.next.x);
						
						if(rightOverOnset > 0)
							sp.x += mGlyph.advance.x + rightOverOnset;
						else sp.x += mGlyph.advance.x;
						
						sp.y = numLine * heightLine + initheight;
						
						if(underline)					
					    {
							mGlyph.Move(0,-adjustbottom);
					    }
						if(leftOverOnset > 0)
							mGlyph.Move(-leftOverOnset, 0);						
					}
					break;
				case 6:  // 난 - group = 6
					{
						if(underline)                     // in case using the underline
						{
							//get the bottom of word
							bottomofWord = oGlyph.next.y + (mGlyph.jongNext1.y - mGlyph.org.y)
									+ (jGlyph1.GetBounds().bottom - jGlyph1.jongOrg1.y);
						
							int topofWordTemp = oGlyph.next.y - (mGlyph.org.y - mGlyph.GetBounds().top) ;
							if(oGlyph.GetBounds().top <= topofWordTemp) 
								  topofWord = oGlyph.GetBounds().top;
							  else topofWord = topofWordTemp;
							  
							sizeofWord = bottomofWord - topofWord ;
							  
							 adjustbottom = 50 - bottomofWord - bottomheight - (50 - sizeofWord)/2 + 10 ;
							 oGlyph.Move(0, adjustbottom);
						}
						
						drawGlyph(oGlyph, 3);
						dx += mGlyph.org.x - oGlyph.next.x;
						dy += mGlyph.org.y - oGlyph.next.y;

						drawGlyph(mGlyph, 3);
						// The chain here is onset to vowel to coda, so the coda's offset is added
						// on top of the vowel's.
						dx += jGlyph1.jongOrg1.x - mGlyph.jongNext1.x;
						dy += jGlyph1.jongOrg1.y - mGlyph.jongNext1.y;

						drawGlyph(jGlyph1, 5);
						// Coda overhang past the vowel's advance, measured from its `jongOrg1` and
						// `jongNext1` anchors.
						int currentRightOver = jGlyph1.advance.x - jGlyph1.jongOrg1.x - (mGlyph.advance.x - mGlyph.jongNext1.x);

						if(currentRightOver > 0)
							sp.x += mGlyph.advance.x - dx + currentRightOver + jGlyph1.jongOrg1.x - mGlyph.jongNext1.x;
						else sp.x += mGlyph.advance.x - dx + jGlyph1.jongOrg1.x - mGlyph.jongNext1.x;
						
						sp.y = numLine * heightLine + initheight;
						if(underline)					
					    {
							oGlyph.Move(0,-adjustbottom);
					    }
					}
					break;
				case 7:  //닭 - groupmode= 7
				case 8:  //없어
					{
						leftOverOnset = (oGlyph.org.x - oGlyph.GetBounds().left) -  (mGlyph.next.x - mGlyph.GetBounds().left);
						if(leftOverOnset > 0) mGlyph.Move(leftOverOnset, 0);
						
						if(underline)                     // in case using the underline
						{
						  //get the bottom of word
						  bottomofWord = mGlyph.jongNext2.y + (jGlyph1.GetBounds().bottom - jGlyph1.jongOrg2.y);
						  topofWord = mGlyph.next.y - (oGlyph.org.y - oGlyph.GetBounds().top) ;
						  
						  sizeofWord = bottomofWord - topofWord ;
						 
						  adjustbottom = 50 - bottomofWord - bottomheight - (50 - sizeofWord)/2 + 10 ;
						  mGlyph.Move(0, adjustbottom);
						}
						
 						drawGlyph(mGlyph, 3);
						// Both onset and coda attach to the vowel, which sits at the pen, so each
						// offset replaces the previous one instead of adding to it.
						dx = oGlyph.org.x - mGlyph.next.x;
					    dy = oGlyph.org.y - mGlyph.next.y;

					    drawGlyph(oGlyph, 3);
						dx = jGlyph1.jongOrg2.x - mGlyph.jongNext2.x;
					    dy = jGlyph1.jongOrg2.y - mGlyph.jongNext2.y;

						drawGlyph(jGlyph1, 7);
						rightOverOnset = oGlyph.GetBounds().right - oGlyph.org.x - (mGlyph.advance.x - mGlyph.next.x);
						rightOverCoda = jGlyph1.GetBounds().right - jGlyph1.jongOrg2.x - (mGlyph.advance.x - mGlyph.jongNext2.x);

						// The advance grows by the larger positive overhang; e.g. onset 5 and coda
						// 9 give advance + 9, and if both are 0 or less the plain advance is used.
						if(rightOverOnset > 0 && rightOverOnset >= rightOverCoda)
							sp.x += mGlyph.advance.x + rightOverOnset;
						if(rightOverCoda > 0 && rightOverOnset < rightOverCoda)
							sp.x += mGlyph.advance.x + rightOverCoda;
						if(rightOverCoda <= 0 && rightOverOnset <= 0)
							sp.x += mGlyph.advance.x;
						
						sp.y = numLine * heightLine + initheight;
						
						if(underline)					
					    {
							mGlyph.Move(0, -adjustbottom);
					    }
						if(leftOverOnset > 0)
							mGlyph.Move(-leftOverOnset, 0);
					}				
					break;
				case 9: //값상 - groupmode = 9(좌우)
				case 10: 
					{
						// Same scheme as the previous groups, but the coda joins through the
						// `jongOrg1` and `jongNext1` anchors.
						leftOverOnset = (oGlyph.org.x - oGlyph.GetBounds().left) -  (mGlyph.next.x - mGlyph.GetBounds().left);
						if(leftOverOnset > 0) mGlyph.Move(leftOverOnset, 0);
						
						if(underline)                     // in case using the underline
						{
						  //get the bottom of word
							bottomofWord = mGlyph.jongNext1.y + (jGlyph1.GetBounds().bottom - jGlyph1.jongOrg1.y);
						  
						  //get the top of word
							int topofWordTemp = mGlyph.next.y - (oGlyph.org.y - oGlyph.GetBounds().top) ;
							// The top is chosen by comparing the vowel's top with the onset's top,
							// measured from the vowel's `next` point.
							if(mGlyph.GetBounds().top >= topofWordTemp) 
							   topofWord = mGlyph.GetBounds().top;
							  else topofWord = topofWordTemp;
							  
							sizeofWord = bottomofWord - topofWord ;
						  							  
							adjustbottom = 50 - bottomofWord - bottomheight - (50 - sizeofWord)/2 + 10 ;
							mGlyph.Move(0, adjustbottom);
						}
						drawGlyph(mGlyph, 3);
						dx = oGlyph.org.x - mGlyph.next.x;
					 	dy = oGlyph.org.y - mGlyph.next.y;

					 	drawGlyph(oGlyph, 3);
						dx = jGlyph1.jongOrg1.x - mGlyph.jongNext1.x;
					 	dy = jGlyph1.jongOrg1.y - mGlyph.jongNext1.y;

						drawGlyph(jGlyph1, 5);
						rightOverOnset = oGlyph.GetBounds().right - oGlyph.org.x - (mGlyph.advance.x - mGlyph.next.x);
						rightOverCoda = jGlyph1.GetBounds().right - jGlyph1.jongOrg1.x - (mGlyph.advance.x - mGlyph.jongNext1.x);
						
						if(rightOverOnset > 0 && rightOverOnset >= rightOverCoda)
							sp.x += mGlyph.advance.x + rightOverOnset;
						if(rightOverCoda > 0 && rightOverOnset < rightOverCoda)
							sp.x += mGlyph.advance.x + rightOverCoda;
						if(rightOverCoda <= 0 && rightOverOnset <= 0)
							sp.x += mGlyph.advance.x;
							
						sp.y = numLine * heightLine + initheight;
						
					    if(underline)					
					    {
							mGlyph.Move(0, -adjustbottom);
					    }
						if(leftOverOnset > 0)
							mGlyph.Move(-leftOverOnset, 0);
					}
					break;
				// Other groups draw nothing and do not move the pen, except for the `space` added
				// below.
				default:
					break;
			}
		  }

		// The box's bottom-right is the advanced pen moved down one line height; e.g. pen (130,
		// 20) with heightLine 100 gives rb (130, 120).
		sc1.rb = new CRFPoint(sp);
		sc1.rb.y = sc1.rb.y + heightLine;
		sc1.glyph = gArray;
		sc.add(sc1);
		
		// The gap is added after `rb` is recorded, so it is not part of the syllable's box.
		sp.x += space;
	}
	
	/*
	 * Purpose	: Draw a glyph which consists of a group of strokes
	 * param 1  : a glyph to draw
	 * param 2  : a type of glyph
	 * return	: none	
	 */
	public void drawGlyph(Glyph glyph, int type) {
		int sx, sy, ex, ey;
		
		// Glyph origin is the pen minus the offsets accumulated for this syllable.
		int left = sp.x - dx;
		int top = sp.y - dy;

		if(mode == ARRANGE_MODE_VIEWER)
		{
			int numStroke = glyph.size();
			for (int i = 0; i < numStroke; i++) {
				Stroke stroke = glyph.get(i);
				int numCmd = stroke.size();
				for (int k = 0; k < numCmd; k++) {
					CRFPoint[] ptCtrl = stroke.get(k).points;
					int cmdType = stroke.get(k).type;
					
					// Each command's points are translated by (left, top); a cubic supplies two
					// control points and an end point, and other command types add nothing.
					switch (cmdType) {
					case PathCommand.CT_MOVETO:
						ex = ptCtrl[0].x;
						ey = ptCtrl[0].y;
						ex += left;
						ey += top;
						path.moveTo(ex, ey);
						break;
					case PathCommand.CT_LINETO:
						ex = ptCtrl[0].x;
						ey = ptCtrl[0].y;
						ex += left;
						ey += top;
						path.lineTo(ex, ey);
						break;
					case PathCommand.CT_CUBICTO:
						sx = ptCtrl[0].x;		sy = ptCtrl[0].y;
						sx += left;				sy += top;
						ex = ptCtrl[1].x;		ey = ptCtrl[1].y;
						ex += left;				ey += top;
						int ex2 = ptCtrl[2].x;	int ey2 = ptCtrl[2].y;
						ex2 += left;			ey2 += top;
						path.cubicTo(sx, sy, ex, ey, ex2, ey2);
						break;
					}				
				}
			}
		}
		else if(mode == ARRANGE_MODE_EDITOR)
		{
			// Cloning keeps the source glyph unmoved for later syllables; the clone is placed in
			// page coordinates.
			Glyph placed = glyph.clone();
			
			placed.Move(left, top - adjustbottom );
			
			// An anchor that ends up exactly at (left, top) after the move is put back to (0, 0).
			if(placed.org.x == left && placed.org.y == top) { placed.org.x = 0; placed.org.y = 0;}
			if(placed.next.x == left && placed.next.y == top) { placed.next.x = 0; placed.next.y = 0;}
			if(placed.jongOrg1.x == left && placed.jongOrg1.y == top) { placed.jongOrg1.x = 0; placed.jongOrg1.y = 0;}
			if(placed.jongOrg2.x == left && placed.jongOrg2.y == top) { placed.jongOrg2.x = 0; placed.jongOrg2.y = 0;}
			if(placed.jongNext1.x == left && placed.jongNext1.y == top) { placed.jongNext1.x = 0; placed.jongNext1.y = 0;}
			if(placed.jongNext2.x == left && placed.jongNext2.y == top) { placed.jongNext2.x = 0; placed.jongNext2.y = 0;}
			
			if(returnGlyphArray != null)
				returnGlyphArray.add(placed);
		}
		
		// A connector is drawn only when this glyph has an entry point, the previous glyph left an
		// exit point, and this glyph accepts a join from that glyph's code. It is added to `path`
		// in either mode.
		if(glyph.connectedInStrokeIndex != -1 && glyph.connectedInCommandIndex != -1 && connectedOut.available){
			if(glyph.isHandwritable(connectedOut.unicode) && glyph.code != 0){
				GlyphConnected connectedIn = new GlyphConnected();
				PathCommand in = glyph.get(glyph.connectedInStrokeIndex).get(glyph.connectedInCommandIndex);
				CRFPoint curIn, subIn; //curIn: current point, subIn: sub point
				curIn = in.GetLastPoint(); 
				// The direction at the entry comes from a cubic's first control point, or else
				// from the next command's end point.
				if(in.type == PathCommand.CT_CUBICTO)
					subIn = in.points[0]; //control point
				else{
					subIn =	glyph.get(glyph.connectedInStrokeIndex).get(glyph.connectedInCommandIndex + 1).GetLastPoint(); //from the next one
				}
				int nextX = curIn.x + left;
				int nextY = curIn.y + top;
				int subX = subIn.x + left;
				int subY = subIn.y + top;
				connectedIn.cuttingPoint = new CRFPoint(nextX, nextY);
				connectedIn.subPoint = new CRFPoint(subX, subY);
			
				// Control handles are 40% of the straight distance between exit and entry (e.g.
				// 100 apart gives 40), laid along each end's direction from sub point to cutting
				// point, so the connector leaves and enters smoothly.
				double Link = 0.4*MathUtil.Distance(connectedOut.cuttingPoint.toPoint(), connectedIn.cuttingPoint.toPoint());
				double angleOut = Math
				.atan2(connectedOut.cuttingPoint.y - connectedOut.subPoint.y,
						connectedOut.cuttingPoint.x - connectedOut.subPoint.x);
				double angleIn = Math.atan2(connectedIn.cuttingPoint.y - connectedIn.subPoint.y,
						connectedIn.cuttingPoint.x - connectedIn.subPoint.x);
				float x1 = (float) (connectedOut.cuttingPoint.x + Link * Math.cos(angleOut));
				float y1 = (float) (connectedOut.cuttingPoint.y + Link * Math.sin(angleOut));
				float x2 = (float) (connectedIn.cuttingPoint.x + Link * Math.cos(angleIn));
				float y2 = (float) (connectedIn.cuttingPoint.y + Link * Math.sin(angleIn));
				float x3 = connectedIn.cuttingPoint.x;
				float y3 = connectedIn.cuttingPoint.y;
				
				path.moveTo(connectedOut.cuttingPoint.x, connectedOut.cuttingPoint.y);				
				path.cubicTo(x1, y1, x2, y2, x3, y3);				
			}
		}
		
		// Saves this glyph's exit point for the next glyph; a glyph without one clears `available`
		// and breaks the chain.
		if(glyph.connectedOutStrokeIndex != -1 && glyph.connectedOutCommandIndex != -1){
			PathCommand out = glyph.get(glyph.connectedOutStrokeIndex).get(glyph.connectedOutCommandIndex);
			CRFPoint curOut = out.GetLastPoint();
			CRFPoint subOut;
			// For a cubic, `points[1]`, the control point next to the end, gives the exit
			// direction; otherwise the previous command's end point does.
			if(out.type == PathCommand.CT_CUBICTO)
				subOut = out.points[1]; //Point[1] is the control point
			else subOut =	glyph.get(glyph.connectedOutStrokeIndex).get(glyph.connectedOutCommandIndex - 1).GetLastPoint(); //from the previous one
			
			int nextX = curOut.x + left;
			int nextY = curOut.y + top;
			int subX = subOut.x + left;
			int subY = subOut.y + top;
			
			connectedOut.cuttingPoint = new CRFPoint(nextX, nextY);
			connectedOut.subPoint = new CRFPoint(subX, subY);		
			connectedOut.unicode = glyph.code;
			connectedOut.available = true;
		} else connectedOut.available = false;
	}

	/*
	 * Purpose  : to check if the current glyph is the last one on the line
	 * param1	: current glyph
	 * param2	: next glyph
	 * return	: true if the position means the line end
	 * 			: false otherwise
	 */
	public boolean isEndOfLineGlyph(Glyph curGlyph, Glyph nextGlyph) {
		// True only when the current glyph ends before `displayWidth` and the next would cross it;
		// e.g. pen 900, advances 50 and 60, width 1000 give 950 < 1000 and 1010 > 1000.
		int sx = this.sp.x + curGlyph.advance.x;
		int ex = sx + nextGlyph.advance.x;
		if (sx < displayWidth && ex > displayWidth)
			return true;
		return false;
	}
	
	/*
	 * Purpose  : to check if the syllable goes past the end of text display area
	 * params	: character, onset, vowel and coda glyphs of the syllable
	 * return	: true if the position is the end of text display area
	 * 			: false otherwise
	 */
	public boolean isNextLine(Glyph ch, Glyph on, Glyph mo, Glyph jo1) {
	
		// Estimates the syllable width from its advance; for onset groups with group % 5 == 1, the
		// vowel follows the onset, so the width is the onset's `next` x plus the vowel's advance
		// beyond its `org`.
		int width = 0;
		if (ch != null){
			width = ch.advance.x;
		}
		else if (mo != null) {
			if(on != null && on.group % 5 == 1) // 회 ladder form glyph
				width = mo.advance.x - mo.org.x + on.next.x;
			else
				width = mo.advance.x;
		}
		else if (on != null){
			width = on.advance.x;
		}
		if (sp.x + width > displayWidth)
			return true;
		return false;
	}
	
	/**
	 * On a wrap it records the finished line's width, moves the pen to the next line start and
	 * drops the pending connector.
	 */
	public void chekNextLine(Glyph ch, Glyph on, Glyph mo, Glyph jo1)
	{
		if(isNextLine(ch,on,mo,jo1)) {
			numLine++;
			maxTextAreaWidth = Math.max(maxTextAreaWidth, sp.x);
			this.sp.x = initpoint;
			this.sp.y = numLine * heightLine + initheight;
			connectedOut.available = false;
		}
	}

	/* set one line height value */
	public void setHeight(int heightLine) {
		GlyphArrange.heightLine = heightLine;
		this.sc.clear(); //for clear the SylCoordinate
	}

	/**
	 * The int field is scaled and truncated; e.g. 100 * 1.25 gives 125, and 100 * 0.333 gives 33.
	 */
	public void setHeightLine(double scale) {
		GlyphArrange.heightLine *= scale;
		this.sc.clear(); //for clear the SylCoordinate
	}
	
	public int getHeight() {
		// Allows for the current line plus one more; with numLine 0 it gives 20 + 2 * 100 = 220.
		return this.initheight + (numLine + 2) * heightLine;
	}

	public void setDisplayHeight(int height) {
	}

	public int getHeightLine( )
	{
		return heightLine;
	}
	
	public Point getTextArea()
	{
		// Width is the widest line plus `initpoint` as a right margin; e.g. widest 700 and pen 400
		// give 730. Height is the bottom of the current line, e.g. numLine 1 gives 2 * 100 + 20 =
		// 220; the call also moves `sp.y` to that value.
		int maxX = Math.max(maxTextAreaWidth, sp.x);
		maxX += initpoint;
		int maxY = (numLine + 1) * heightLine + initheight;
		sp.y = maxY;
		return new Point(maxX, maxY);
	}
}
