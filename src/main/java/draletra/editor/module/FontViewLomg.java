/*
 * Draws text as stroked glyph outlines into a cached bitmap, and can also export a set of glyphs
 * as a TrueType font. printText maps each character to a GlyphArray through UnicodeChar and resets
 * the GlyphArrange layout. drawCard then trims the connecting strokes between neighbouring glyphs,
 * lays them out into one path, and paints that path over a background into preDrawBMP, which
 * onDraw copies to the screen. makeTTF shifts glyph positions into a band, rasterises each glyph
 * for TTFMaker, builds per-code composition data through TTFArrange, and writes the font. The init
 * and setter methods do not redraw, so they take effect at the next drawCard. backgroundBMP is
 * static and shared by every instance.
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

public class FontViewLomg extends View {

	public double fontSize = 0;
	public float fontWidth = 0;
	private ArrayList<GlyphArray> dispText = new ArrayList<GlyphArray>();
	/**
	 * Lays out the display text; its sc list holds one rectangle per drawn syllable for hit
	 * testing and highlighting. drawCard adds syllables only while its path is empty.
	 */
	private GlyphArrange ga = new GlyphArrange(GlyphArrange.ARRANGE_MODE_VIEWER);
	/**
	 * Used only by makeTTF, to compute glyph IDs and origins for one code at a time.
	 */
	private TTFArrange ta = new TTFArrange(TTFArrange.ARRANGE_MODE_VIEWER);
	TTFMaker ttfMaker = new TTFMaker();
	/**
	 * Index into ga.sc of the highlighted syllable; -1 means nothing is selected.
	 */
	private int selectedSyl = -1;
	private Paint mPaint;
	private int glyphWidth = -1;
	public boolean backgroundImg = true;
	private boolean modifyMode = false;
	private String originalStr;
	/**
	 * Static, so setBackgroundImage, setBackgroundBitmap and makeTTF replace the background for
	 * every instance.
	 */
	static public Bitmap backgroundBMP;
	private Bitmap preDrawBMP;
	public int deviceWidth;
	private int deviceHeight;
	/**
	 * A value of 0 means no fill in drawCard; Color.TRANSPARENT is also 0, so it paints nothing
	 * either.
	 */
	private int backgroundColor = 0;
	private Paint.Cap cap = Paint.Cap.ROUND;
	private Paint.Join join = Paint.Join.MITER;
	private Paint sylPaint;
	BitmapFactory.Options options;

	private float strokeWidth = 1;
	/**
	 * Fallback card size used until the view has been measured; drawCard and the background
	 * setters replace it with the measured size.
	 */
	private int cardHeight = 600;
	private int cardWidth = 400;

	public FontViewLomg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FontViewLomg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FontViewLomg(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Display size is read once here; realMsgInit later chooses its sizes by this width.
		deviceWidth = wm.getDefaultDisplay().getWidth();
		deviceHeight = wm.getDefaultDisplay().getHeight();

		setMinimumHeight(deviceHeight);

		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);

		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setStrokeCap(cap);
		mPaint.setStrokeJoin(join);

		// RGB_565 decode options, used only for background resources.
		options = new BitmapFactory.Options();

		options.inSampleSize = 1;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		sylPaint = new Paint();
		sylPaint.setColor(Color.RED);
		sylPaint.setStyle(Style.STROKE);
		sylPaint.setStrokeWidth(3);

		// Creates preDrawBMP before the first onDraw. At construction the measured width is still
		// 0, so the default 400x600 card is used.
		drawCard();
	}

	public void realMsgInit(boolean centerline) {
		ga.initpoint = 10;
		fontSize = 0.0;
		fontWidth = 0;
		// A display wider than 320 px gets twice the stroke width, font size and line height, for
		// example 2.6, 0.04 and 50 against 1.3, 0.02 and 30.
		if (deviceWidth > 320) {
			fontWidth = (float) 2.6;
			fontSize = 0.04;
			setHeight(50);
		} else {
			fontWidth = (float) 1.3;
			fontSize = 0.02;
			setHeight(30);
		}
		backgroundImg = false;
		backgroundColor = Color.WHITE;
		setFontStrokeWidth(fontWidth);
		setModifyMode(false);
		setFontColor(Color.BLACK);
		setSpace(8);
		setCenterline(centerline);

	}

	public void fontPreviewInit(boolean centerline) {
		ga.initpoint = 10;
		fontSize = 0.05;
		fontWidth = 2;

		// Effective values are a stroke width of 2 * 1.2 = 2.4 and a size of 0.05 * 0.8 = 0.04.
		fontWidth = (float) (fontWidth * 1.2);
		fontSize = fontSize * 0.8;

		setHeight(60);

		// This 1000x500 card is replaced by the measured size once drawCard runs on a measured
		// view.
		cardWidth = 1000;
		cardHeight = 500;

		backgroundImg = false;
		backgroundColor = Color.TRANSPARENT;

		setFontStrokeWidth(fontWidth);
		setModifyMode(false);
		setFontColor(Color.BLACK);
		setSpace(8);
		setCenterline(centerline);
	}

	public void fontDetailViewInit(boolean centerline) {
		ga.initpoint = 10;
		fontSize = 0.05;
		fontWidth = 2;

		fontWidth = (float) (fontWidth * 1.2);
		fontSize = fontSize * 0.8;

		// Same setup as fontPreviewInit except for a line height of 80 instead of 60.
		setHeight(80);

		cardWidth = 1000;
		cardHeight = 500;

		backgroundImg = false;
		backgroundColor = Color.TRANSPARENT;

		setFontStrokeWidth(fontWidth);
		setModifyMode(false);
		setFontColor(Color.BLACK);
		setSpace(8);
		setCenterline(centerline);
	}

	public void setSpace(int space) {
		ga.space = space;
	}

	public void setCenterline(boolean underline) {
		ga.underline = underline;
	}

	public void setTaUnderline(boolean underline) {
		ta.underline = underline;
	}

	public void setFontStrokeWidth(float width) {
		strokeWidth = width;
		mPaint.setStrokeWidth(strokeWidth);
		// Drops the syllable rectangles; the path is not repainted until drawCard runs.
		ga.sc.clear();

	}

	public void setBackgroundImage(int id) {
		// Uses the measured size when known, otherwise the last card size, so the image matches
		// what drawCard will scale it to.
		if (getMeasuredWidth() > 0) {
			cardWidth = getMeasuredWidth();
			cardHeight = getMeasuredHeight();
		}
		backgroundImg = true;
		backgroundBMP = null;
		backgroundBMP = BitmapFactory.decodeResource(getResources(), id, options);
		backgroundBMP = Bitmap.createScaledBitmap(backgroundBMP, cardWidth, cardHeight, true);
	}

	public void setBackgroundBitmap(Bitmap bm) {
		if (getMeasuredWidth() > 0) {
			cardWidth = getMeasuredWidth();
			cardHeight = getMeasuredHeight();
		}
		backgroundImg = true;
		// The caller keeps ownership of bm; only the scaled copy is stored.
		backgroundBMP = Bitmap.createScaledBitmap(bm, cardWidth, cardHeight, true);

	}

	/**
	 * Does not call the View implementation; it only switches off the image and sets the fill used
	 * by the next drawCard.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		backgroundImg = false;
	}

	public void printText(GlyphArray aGlyph, String str) {

		originalStr = new String(str);

		dispText.clear();
		// Produces one entry per character. A character whose lookup throws
		// IndexOutOfBoundsException is drawn as a space instead.
		for (int i = 0; i < str.length(); i++) {
			UnicodeChar uc;
			try {
				uc = new UnicodeChar(aGlyph, str.charAt(i));
			} catch (IndexOutOfBoundsException e) {
				uc = new UnicodeChar(aGlyph, " ".charAt(0));

			}
			dispText.add(uc.getSyllabel());

		}
		ga.reset();
		ga.sc.clear();
		selectedSyl = -1;

		drawCard();
	}

	public void printText(GlyphArray aGlyph, String str, int selectedSy) {

		originalStr = new String(str);

		dispText.clear();
		for (int i = 0; i < str.length(); i++) {
			UnicodeChar uc;
			try {
				uc = new UnicodeChar(aGlyph, str.charAt(i));
			} catch (IndexOutOfBoundsException e) {
				uc = new UnicodeChar(aGlyph, " ".charAt(0));
			}
			dispText.add(uc.getSyllabel());
		}
		ga.reset();
		ga.sc.clear();

		// Keeps the current highlight only when selectedSy equals it, for example 2 and 2; any
		// other value clears it.
		if (selectedSy != selectedSyl) {
			selectedSyl = -1;
		}

		drawCard();
	}

	public void makeTTF(Context con, GlyphArray aGlyph, String path, String name, String fontNameEn, double height, int type, Cap cap) {

		// The result is truncated to int. For a height of 0.05: (0.2 / 0.25) / 2 = 0.4, which
		// gives rate 0, uLimit 10 and lLimit 246.
		int rate = (int) (((0.25 - height) / 0.25) / 2.0);

		int uLimit = 10 + rate * 256;
		int lLimit = 256 - uLimit;
		int gCount = 0;
		int unicodeRange = 0;

		mPaint.setStrokeCap(cap);

		// The type selects how many glyphs are rasterised and where the code loop stops. Any other
		// type leaves both at 0, so neither loop runs.
		switch (type) {
		case 1:
		case 3:
			gCount = 355;
			unicodeRange = 55204;
			break;

		case 2:
			gCount = 96;
			unicodeRange = 127;
			break;

		case 4:
		case 6:
			gCount = 264;
			unicodeRange = 12534;
			break;

		case 5:
		case 7:
			gCount = 523;
			unicodeRange = 55204;
			break;
		}

		// When glyph 34 starts exactly at x = 62, glyphs 34 to 59 are shifted 85 px up, that is
		// toward negative y. Glyphs 66 to 91 get the same treatment below.
		if (aGlyph.get(34).GetBounds().left == 62) {
			for (int i = 34; i < 60; i++) {
				aGlyph.get(i).Move(0, -85);
			}
		}

		if (aGlyph.get(66).GetBounds().left == 64) {
			for (int i = 66; i < 92; i++) {
				aGlyph.get(i).Move(0, -85);
			}
		}

		Bitmap btmap;

		Path pPath = new Path();

		// Loads the shared background, which is drawn behind every rasterised glyph.
		setBackgroundImage(R.drawable.background_015);

		mPaint.setColor(Color.BLACK);
		aGlyph.get(1).advance.x = 100;

		for (int ii = 0; ii < gCount; ii++) {
			int i = ii;

			// Maps the slot ii to a glyph index. Types 4 and 6 jump from slot 96 to glyph 500;
			// types 5 and 7 jump from slot 355 to glyph 500.
			switch (type) {
			case 4:
			case 6:
				if (ii >= 96)
					i += 404;
				break;

			case 5:
			case 7:
				if (ii >= 355)
					i += (500 - 355);
				break;
			}
			Glyph tGlyph = aGlyph.get(i);

			// Every glyph is first shifted down by uLimit; the range checks below then adjust it
			// again.
			tGlyph.Move(0, uLimit);
			
					
			if(ii > 1 &&tGlyph.GetBounds().left<0)
				tGlyph.Move(-tGlyph.GetBounds().left,0);

			// In these slot ranges the glyph is left-aligned and held between uLimit and lLimit. A
			// glyph narrower than 25 px, for example 10 px wide, moves right by 25 and its advance
			// grows by 25.
			if ((ii > 1 && ii < 96) || (ii > 95 && ii < 115) || (ii > 190 && ii < 210) || (ii > 285 && ii < 328)) {
				tGlyph.Move(-tGlyph.GetBounds().left, 0);
				int diff = uLimit - tGlyph.GetBounds().top;

				if (diff > 0)
					tGlyph.Move(0, diff);

				diff = lLimit - tGlyph.GetBounds().bottom;

				if (diff < 0)
					 tGlyph.Move(0, diff);

				if (25 > tGlyph.GetBounds().right - tGlyph.GetBounds().left) {
					tGlyph.Move(25, 0);
					tGlyph.advance.x += 25;
				}

			}
			// In these ranges a glyph reaching outside the band has its top aligned to uLimit.
			if ((ii > 114 && ii < 191) || (ii > 209 && ii < 286)) {
				if ((tGlyph.GetBounds().top < uLimit) || tGlyph.GetBounds().bottom > lLimit) {
					tGlyph.Move(0, uLimit - tGlyph.GetBounds().top);
				}
			}
			// Slots 328 to 354 have their bottom aligned to lLimit.
			if (ii > 327 && ii < 355) {
				tGlyph.Move(0, lLimit - tGlyph.GetBounds().bottom);
			}

			// Every glyph bitmap is 256 px tall. The 15 px x offset below leaves a 15 px margin on
			// each side of right + 30.
			btmap = Bitmap.createBitmap(tGlyph.GetBounds().right + 30, 256, Bitmap.Config.RGB_565);
			Canvas mCanvas = new Canvas(btmap);

			Rect background = new Rect(0, 0, tGlyph.GetBounds().right + 30, 256);
			mCanvas.drawBitmap(backgroundBMP, null, background, null);

			int tStrokeSize = tGlyph.size();

			// All strokes of one glyph go into a single Path. Command types other than the three
			// handled cases add nothing.
			pPath = new Path();
			for (int k = 0; k < tStrokeSize; k++) {
				Stroke tstroke = tGlyph.get(k).clone();

				int tCommandSize = tstroke.size();

				for (int j = 0; j < tCommandSize; j++) {
					CRFPoint[] tDestPoints = tstroke.get(j).points.clone();

					// command types: 0 = move, 1 = line, 3 = cubic curve
					switch (tstroke.get(j).type) {
					case PathCommand.CT_MOVETO:
						pPath.moveTo(tDestPoints[0].x + 15, tDestPoints[0].y + 0);
						break;
					case PathCommand.CT_LINETO:
						pPath.lineTo(tDestPoints[0].x + 15, tDestPoints[0].y + 0);
						break;
					case PathCommand.CT_CUBICTO:
						pPath.cubicTo(tDestPoints[0].x + 15, tDestPoints[0].y + 0, tDestPoints[1].x + 15, tDestPoints[1].y + 0, tDestPoints[2].x + 15,
								tDestPoints[2].y + 0);
						break;
					default:
						;
					}

				}

			}
			mCanvas.drawPath(pPath, mPaint);
			// The bitmap is stored under the slot ii, not the glyph index i; the ID remapping
			// further down depends on this.
			ttfMaker.setGlyphData(ii, btmap, 0, 0);

		}

		aGlyph.Resize(4);

		// The loop variable is reassigned inside the loop to jump over ranges. At 127, types 1, 3,
		// 5 and 7 continue at 12593 and the remaining types at 12353.
		for (int i = 32; i < unicodeRange; i++) {

			if (i == 127) {
				if (type < 2) {
					i = 12593;
				} else if (type < 4) {
					i = 12593;
				} else {
					i = 12353;
				}
			}

			if (i == 12534) {
				i = 12593;
			}

			if (i == 12595 || i == 12597 || i == 12598 || i == 12602 || i == 12603 || i == 12604 || i == 12605 || i == 12606 || i == 12607 || i == 12608
					|| i == 12612) {
				continue;
			}
			if (i == 12644) {
				i = 44032;
			}
			if (i == 12436) {
				i = 12449;
			}
			// Each code is laid out alone in a freshly reset ta.
			ArrayList<GlyphArray> tArray = new ArrayList<GlyphArray>();
			UnicodeChar uc = new UnicodeChar(aGlyph, i);
			tArray.add(uc.getSyllabel());

			ta.reset();
			ta.sc.clear();
			selectedSyl = -1;

			for (int j = 0; j < tArray.size(); j++) {
				ta.drawSyllable(tArray.get(j));
			}

			int size = 0;
			// The width is padded by 120, plus 100 more if it stays under 200; for example a width
			// of 50 becomes 170 and then 270.
			glyphWidth = ta.getGlyphWidth();
			glyphWidth += 120;
			size = uc.getSyllabel().size();

			int xOrg[] = ta.getxOrg();
			int yOrg[] = ta.getyOrg();
			int glyphID[] = ta.getGlyphID();

			if (glyphWidth < 200)
				glyphWidth += 100;

			// Above 12534 the first three glyph IDs are reduced modulo 406 and the three y origins
			// are negated, so each array needs at least three entries.
			if ((i) > 12534) {
				for (int n = 0; n < 3; n++)
					glyphID[n] = glyphID[n] % 406;
				for (int n = 0; n < 3; n++)
					yOrg[n] = yOrg[n] * -1;

			}

			// Converts a glyph index of 500 or more to its rasterised slot. For odd types 500 -
			// 145 gives 355; for even types 500 - 404 gives 96, matching the index mapping above.
			if (i < 12534 && glyphID[0] >= 500) {
				if ((type & 1) > 0) {
					glyphID[0] -= 145;
				} else {
					glyphID[0] -= 404;
				}
			}
			ttfMaker.setCodeData(i, size, glyphID, xOrg, yOrg, glyphWidth);
		}

		// A name containing any OTHER_LETTER character uses fontNameEn as the first font name
		// instead of name.
		if (checkEng(name)) {
			ttfMaker.setFontName("RF" + name, "RF" + name);
		} else {
			ttfMaker.setFontName("RF" + fontNameEn, "RF" + name);
		}
		ttfMaker.buildTTF(path);
	}

	long[] changeToLongArray(int[] aInt) {
		long aLong[] = new long[aInt.length];
		for (int i = 0; i < aInt.length; i++) {
			aLong[i] = aInt[i];
		}
		return aLong;
	}

	// true when the name contains no OTHER_LETTER characters
	boolean checkEng(String n) {
		// Default return
		boolean tf = true;

		for (int j = 0; j < n.length(); j++) {
			int type = Character.getType(n.charAt(j));
			if (type == Character.OTHER_LETTER) {
				tf = false;
				break;
			}
		}

		return tf;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// preDrawBMP is this view's own. drawCard must have run since the last onDestroy.
		canvas.drawBitmap(preDrawBMP, 0, 0, null);
		// The index check keeps a stale selection from reading past ga.sc.
		if (modifyMode && selectedSyl != -1 && ga.sc.size() > selectedSyl)
			canvas.drawRect(ga.sc.get(selectedSyl).rect(), sylPaint);
	}

	public void drawCard() {
		if (getMeasuredWidth() > 0) {
			cardWidth = getMeasuredWidth();
			cardHeight = getMeasuredHeight();
		}

		// Leaves 20 px of the card width unused by the layout.
		ga.setDisplayWidth(cardWidth - 20);

		if (ga.getPath().isEmpty()) {
			// Clears the connection state so the first glyph is not joined to the previous layout.
			ga.connectedOut.available = false;

			int size = dispText.size();
			for (int i = 0; i < size; i++) {
				GlyphArray stemp = null;
				Glyph currentStartGlyph = null;
				Glyph previousEndGlyph = null;
				Glyph nextEndGlyph = null;

				stemp = dispText.get(i).clone();
				currentStartGlyph = stemp.get(0);

				// Applies when the glyph has an incoming join point. If the previous glyph has an
				// outgoing one, the commands before the join point are removed. The in and out
				// indices move down with them, so both still name the same commands; for example
				// an in index of 2 means two removals.
				if (currentStartGlyph.connectedInStrokeIndex != -1 && currentStartGlyph.connectedInCommandIndex != -1) {

					if (i != 0) {
						previousEndGlyph = (dispText.get(i - 1)).get(0);
						if ((ga.isNextLine(currentStartGlyph, null, null, null) && previousEndGlyph.code == 0)) {
						}
						else if (previousEndGlyph.connectedOutStrokeIndex != -1 && previousEndGlyph.connectedOutCommandIndex != -1) {
							Stroke s = currentStartGlyph.get(currentStartGlyph.connectedInStrokeIndex);
							while (currentStartGlyph.connectedInCommandIndex > 0) {
								s.remove(0);
								currentStartGlyph.connectedInCommandIndex--;
								currentStartGlyph.connectedOutCommandIndex--;
							}
							// first command should be MoveTo
							s.get(0).type = PathCommand.CT_MOVETO;
							// save stroke of current glyph
							currentStartGlyph.set(currentStartGlyph.connectedInStrokeIndex, s);
						}
					}
					
					// Runs whether or not trimming happened: the glyph is left-aligned and its
					// advance set to its right edge.
					currentStartGlyph.Move(-currentStartGlyph.GetBounds().left, 0);
					currentStartGlyph.advance.x = currentStartGlyph.GetBounds().right;
					
				}

				// This is the same first glyph, now checked as the end of a join.
				Glyph currentEnderGlyph = stemp.get(0);
				if (currentEnderGlyph.connectedOutStrokeIndex != -1 && currentEnderGlyph.connectedOutCommandIndex != -1) {

					if (size - 1 != i) {
						nextEndGlyph = (dispText.get(i + 1)).get(0);
						if ((ga.isEndOfLineGlyph(currentEnderGlyph, nextEndGlyph) && nextEndGlyph.code == 0)) {
						}
						else if (nextEndGlyph.connectedInStrokeIndex != -1 && nextEndGlyph.connectedInCommandIndex != -1) {
							Stroke s = currentEnderGlyph.get(currentEnderGlyph.connectedOutStrokeIndex);
							// Removes commands after the outgoing join point; a 6-command stroke
							// with out index 3 keeps 4 commands.
							while ((s.size() - 1) > currentEnderGlyph.connectedOutCommandIndex) {
								s.remove(s.size() - 1);
							}
							// save stroke of current glyph
							currentEnderGlyph.set(currentEnderGlyph.connectedOutStrokeIndex, s);
						}
					}
					
					currentEnderGlyph.Move(-currentEnderGlyph.GetBounds().left, 0);
					currentEnderGlyph.advance.x = currentEnderGlyph.GetBounds().right;
					
				}

				ga.drawSyllable(stemp);
			}
		}
		Point textArea = ga.getTextArea();

		// The card grows to fit taller text, so the bitmap can be taller than the view.
		if (cardHeight < textArea.y) {
			cardHeight = textArea.y;
		}

		// Either scales the shared image to the card or starts from a blank ARGB bitmap.
		if (backgroundImg && backgroundBMP != null)
		{

			preDrawBMP = Bitmap.createScaledBitmap(backgroundBMP, cardWidth, cardHeight, true);

		} else
		{
			preDrawBMP = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(preDrawBMP);

		if (backgroundColor != 0) {
			canvas.drawColor(backgroundColor);
		}

		// All text is drawn in one call, so the paint colour, width, cap and join current at this
		// moment apply to every glyph.
		canvas.drawPath(ga.getPath(), mPaint);
	}

	public Bitmap getBitmap() {
		// Copies the card area into a new bitmap.
		return Bitmap.createBitmap(preDrawBMP, 0, 0, cardWidth, cardHeight);

	}

	public Bitmap getCroppedBitmap() {
		Point textArea = ga.getTextArea();
		// Crops to the laid-out text area, starting at the top-left corner.
		return Bitmap.createBitmap(preDrawBMP, 0, 0, textArea.x, textArea.y);

	}

	public Bitmap getBitmapTotal() {
		// Returns the cached bitmap itself; onDestroy recycles it.
		return preDrawBMP;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The method returns false in every case, so the touch event is never consumed.
		if (!modifyMode)
			return false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		int i = 0;
		for (; i < ga.sc.size(); i++) {
			CRFPoint lt = ga.sc.get(i).lt, rb = ga.sc.get(i).rb;
			// Bounds are inclusive. Tapping the selected syllable again clears the selection and
			// passes the matching original character to the hosting ViewFont activity. The cast
			// fails if the context is any other type.
			if (lt.x <= x && lt.y <= y && x <= rb.x && y <= rb.y) {
				if (selectedSyl == i) {
					selectedSyl = -1;

					((ViewFont) getContext()).modifySelectSyllable(originalStr.charAt(i));
				} else {
					selectedSyl = i;
				}
				invalidate();
				break;
			}
		}

		// After the loop, i is the hit index or ga.sc.size(). It is passed to printText, so a
		// re-render keeps the selection only when it matches.
		if (((ViewFont) getContext()).editMakeText.hasFocus()) {
			String tmpText = ((ViewFont) getContext()).editMakeText.getText().toString();
			printText(((ViewFont) getContext()).glyphs, tmpText, i);
			((ViewFont) getContext()).strText = tmpText;
			invalidate();
		}
		return false;
	}

	public void setHeightSize(double newSize) {
		ga.setHeightLine(newSize);
	}

	public void setHeight(int newSize) {
		ga.setHeight(newSize);
	}

	public void setModifyMode(boolean m) {
		modifyMode = m;
	}

	public void setCardWidth(int cardWidth) {
		this.cardWidth = cardWidth;
	}

	public void setCardHeigh(int cardHeight) {
		this.cardHeight = cardHeight;
	}

	public int getHeightLine() {
		return ga.getHeightLine();
	}

	public void setFontColor(int color) {
		mPaint.setColor(color);
	}

	public void setBgColor(int color) {
		backgroundColor = color;
	}

	public void changeStrokeCap() {
		// Cycles BUTT to ROUND to SQUARE and back to BUTT. The change shows at the next drawCard.
		if (cap == Cap.BUTT) {
			cap = Cap.ROUND;
		} else if (cap == Cap.ROUND) {
			cap = Cap.SQUARE;
		} else {
			cap = Cap.BUTT;
		}

		mPaint.setStrokeCap(cap);
	}

	public void changeStrokeJoin() {
		// Cycles BEVEL to MITER to ROUND and back to BEVEL.
		if (join == Join.BEVEL) {
			join = Join.MITER;
		} else if (join == Join.MITER) {
			join = Join.ROUND;
		} else {
			join = Join.BEVEL;
		}

		mPaint.setStrokeJoin(join);
	}

	public void onDestroy() {
		// preDrawBMP is this view's own, so other instances keep theirs.
		preDrawBMP.recycle();
		// Afterwards onDraw and the bitmap getters fail until drawCard creates a new bitmap.
		preDrawBMP = null;
	}

}
