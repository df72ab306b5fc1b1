/*
 * Lays out Hangul syllables glyph by glyph along lines of text, tracking a pen position that moves
 * right for each syllable and down for each line feed. drawSyllable sorts a syllable's glyphs by
 * type and picks a placement rule from the onset glyph's group. It fills three per-slot arrays (x
 * offset, y offset, glyph ID minus one) plus a width for the caller to read through the getters.
 * It appends the syllable's bounding box to sc. In underline mode the syllable is also centred on
 * y = 512 before its offsets are read.
 */
package draletra.editor.module;

import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.Stroke;
import draletra.editor.data.SylCoordinate;

/**
 * The slot arrays and glyphWidth are overwritten by every drawSyllable call, so callers must read
 * them through the getters before laying out the next syllable.
 */
public class TTFArrange {
    private static String TAG = "Jang";
    private int numLine = 0;
    /**
     * Static, so every instance shares one line height, and a setter called on any instance
     * changes the layout of all of them.
     */
    private static int heightLine;
    /**
     * Horizontal gap added to the pen after each syllable's box is recorded, so the gap is never
     * inside a recorded box.
     */
    public static int space = 8;

    private int dx, dy; //Coda-Onset
    private int bottomofWord; //bottom of whole syllable
    private int topofWord; //top of whole syllable
    private int adjustbottom;

    /**
     * Baseline y of the first line; line n sits at n * heightLine + initheight.
     */
    private int initheight = 512;
    private int initpoint = 0;
    private int leftOverOnset; //제일 왼쪽에 있는 onset과 A글자 사이의 온셋간 leftOver.
    private int rightOverOnset, rightOverCoda;
    int glyphWidth = 0;
    Stroke outlineStroke;
    Stroke wholeOutlineStroke = new Stroke();
    /**
     * Replaced with a new empty array on each editor-mode call.
     */
    private GlyphArray returnGlyphArray = new GlyphArray();
    public boolean underline = false;

    /**
     * Pen position: x is where the next syllable starts, y is the current line's baseline.
     */
    private CRFPoint sp = new CRFPoint();

    /**
     * In editor mode each call restarts at the origin, so a call lays out one syllable on its own;
     * in viewer mode the pen carries over between calls until reset().
     */
    private int mode = ARRANGE_MODE_VIEWER; // 1: viewer, 2: editor

    public static final int ARRANGE_MODE_VIEWER = 1;
    public static final int ARRANGE_MODE_EDITOR = 2;

    /**
     * Index 0 to 2 are the glyph slots in drawing order, which is not always onset, vowel, coda.
     */
    private int[] xOrg = { 0, 0, 0};
    private int[] yOrg = { 0, 0, 0};
    private int[] glyphID = { 0, 0, 0};
    private Path path;
    /**
     * One box per drawn syllable; cleared whenever a metric changes because boxes computed with
     * old metrics would be stale.
     */
    public ArrayList<SylCoordinate> sc = new ArrayList<>();

    /**
     * Starts the pen at (0, 0) rather than at initpoint and initheight; reset() moves it there.
     */
    public TTFArrange(int mode) {
        sp.x = 0;
        sp.y = 0;
        numLine = 0;
        path = new Path();
        this.mode = mode;
    }

    /**
     * Starts a new layout: pen back to the configured origin, first line, empty path.
     */
    public void reset() {
        sp.x = initpoint;
        sp.y = initheight;
        numLine = 0;
        path.reset();
    }

    public Path getPath() {
        return path;
    }

    public GlyphArray getGlyph() { return returnGlyphArray; }

    /**
     * Reads the glyph offsets, advances the pen past this syllable and records its box. Offsets
     * are worked out with onset anchor points (next, org, jongNext1/2, jongOrg1/2) to chain each
     * glyph to the one it attaches to.
     */
    public void drawSyllable(GlyphArray glyph) {
        SylCoordinate coordinate = new SylCoordinate();
        Glyph cGlyph = null;
        Glyph oGlyph = null;
        Glyph mGlyph = null;
        Glyph jGlyph = null;

        // Restarting here keeps editor output independent of any earlier calls.
        if (mode == ARRANGE_MODE_EDITOR) {
            returnGlyphArray = new GlyphArray();
            sp.x = initpoint;
            sp.y = initheight;
            numLine = 0;
        }

        // translate syllable
        dx = 0; dy = 0;
        // adjustbottom stays 0 unless underline is set, so yOrg[0] then carries no vertical shift.
        adjustbottom = 0;
        leftOverOnset = 0;

        // Offsets from the previous syllable would otherwise leak into slots this syllable does
        // not set.
        for (int i = 0; i < 3; i++) {
            xOrg[i] = 0; yOrg[i] = 0;
        }
        // If two glyphs share a type, the later one wins.
        for (int i = 0; i < glyph.size(); i++) {
            switch (glyph.get(i).type) {
                case Glyph.GT_NORMAL:
                    cGlyph = glyph.get(i);
                    break;
                case Glyph.GT_CHOSEONG:
                    oGlyph = glyph.get(i);
                    break;
                case Glyph.GT_JUNGSEONG:
                    mGlyph = glyph.get(i);
                    break;
                case Glyph.GT_JONGSEONG:
                    jGlyph = glyph.get(i);
                    break;
            }
        }

        // Copied, because sp keeps moving after this point.
        coordinate.lt = new CRFPoint(sp);
        if (cGlyph != null) {
            if (cGlyph.code == 10) {
                sp.x = 0;
                sp.y = ++numLine * heightLine + initheight;
            } else {
                sp.x += cGlyph.advance.x;
                sp.y = numLine * heightLine + initheight;
                // A space (code 32) has no outline, so its advance is used as its width instead of
                // its bounds.
                if (cGlyph.code == 32) {
                    glyphWidth = cGlyph.advance.x;
                } else {
                    glyphWidth = cGlyph.GetBounds().right;
                }

                glyphID[0] = cGlyph.glyphID - 1;

            }
        } else if (oGlyph == null) {
            // Centres the lone glyph on y = 512; e.g. top 100 and bottom 700 give a midpoint of
            // 400, so adjustbottom = 112. In this branch only the offsets and width are set.
            if (underline) {
                bottomofWord = mGlyph.GetBounds().bottom;
                topofWord = mGlyph.GetBounds().top;
                adjustbottom = 512 - (bottomofWord + topofWord) / 2;
                mGlyph.Move(0, adjustbottom);
                glyphWidth = mGlyph.GetBounds().right;

                glyphID[0] = mGlyph.glyphID - 1;
                xOrg[0] = 0;
                yOrg[0] = adjustbottom;
                // The opposite Move follows the one above, so the glyph is shifted only while its
                // bounds and offsets are read.
                mGlyph.Move(0, -adjustbottom);
            } else {
                // Without underline the pen advances by the glyph's ink width, not its advance.
                sp.x += mGlyph.GetBounds().right - mGlyph.GetBounds().left;
                sp.y = numLine * heightLine + initheight;
                glyphID[0] = mGlyph.glyphID - 1;
                glyphWidth = mGlyph.GetBounds().right - mGlyph.GetBounds().left;
            }
        } else if (mGlyph == null) {
            if (underline) {
                bottomofWord = oGlyph.GetBounds().bottom;
                topofWord = oGlyph.GetBounds().top;
                adjustbottom = 512 - (bottomofWord + topofWord) / 2;
                oGlyph.Move(0, adjustbottom);
                glyphWidth = oGlyph.GetBounds().right;

                glyphID[0] = oGlyph.glyphID - 1;
                xOrg[0] = 0;
                yOrg[0] = adjustbottom;
                oGlyph.Move(0, -adjustbottom);
            } else {
                sp.x += oGlyph.GetBounds().right - oGlyph.GetBounds().left;
                sp.y = numLine * heightLine+ initheight;
                glyphWidth = oGlyph.GetBounds().right - oGlyph.GetBounds().left;

                glyphID[0] = oGlyph.glyphID - 1;
            }
        } else {
            // For any group not listed below, no offsets are set and the pen does not move.
            switch (oGlyph.group) {
                //초성 + 중성
                case 1:
                    if (underline) {
                        // Projects the vowel's bottom and top into the onset's frame through the
                        // onset's next anchor; each edge of the word takes the larger of the onset
                        // and projected values.
                        int bottomofMiddle = oGlyph.next.y + (mGlyph.GetBounds().bottom - mGlyph.org.y);
                        int topofMiddle = oGlyph.next.y - (mGlyph.org.y - mGlyph.GetBounds().top);
                        if (oGlyph.GetBounds().top >= topofMiddle)
                            topofWord = oGlyph.GetBounds().top;
                        else
                            topofWord = topofMiddle;
                        if (oGlyph.GetBounds().bottom >= bottomofMiddle)
                            bottomofWord = oGlyph.GetBounds().bottom;
                        else
                            bottomofWord = bottomofMiddle;
                        // Integer halving; centres the combined box on y = 512.
                        adjustbottom = 512 - (bottomofWord + topofWord) / 2;

                        oGlyph.Move(0, adjustbottom);
                    }
                    if (underline) {
                        Log.d(TAG, "underline true");
                    } else {
                        Log.d(TAG, "underline false");
                    }

                    yOrg[0] = adjustbottom;
                    // dx is the vowel origin's distance from the onset's next anchor; e.g. org.x
                    // 50 and next.x 400 give dx = -350, so xOrg[1] = 350 and the width is the
                    // vowel advance plus 350.
                    dx += mGlyph.org.x - oGlyph.next.x;
                    dy += mGlyph.org.y - oGlyph.next.y;

                    glyphID[0] = oGlyph.glyphID - 1;

                    xOrg[1] = -dx;
                    yOrg[1] = -dy;
                    sp.x += mGlyph.advance.x - dx;
                    sp.y = numLine * heightLine + initheight;
                    glyphWidth = mGlyph.advance.x - dx;

                    glyphID[1] = mGlyph.glyphID - 1;
                    if (underline) {
                        oGlyph.Move(0, -adjustbottom);
                    }
                    break;

                // 초연결 + 중연결
                case 2:
                case 3:
                case 4:
                case 5:
                    // How far the onset reaches left of its origin, minus how far the vowel
                    // reaches left of its next anchor. E.g. (300 - 50) - (200 - 100) = 150 shifts
                    // the vowel and slot 0 right by 150 so the onset does not stick out past the
                    // syllable's left edge.
                    leftOverOnset = oGlyph.org.x - oGlyph.GetBounds().left - (mGlyph.next.x - mGlyph.GetBounds().left);
                    if (leftOverOnset > 0) {
                        // Here the vowel takes slot 0 and the onset slot 1, placed from the
                        // vowel's next anchor.
                        xOrg[0] = leftOverOnset;
                        mGlyph.Move(leftOverOnset, 0);
                    }

                    if (underline) {
                        bottomofWord = mGlyph.GetBounds().bottom;
                        // Projects the onset's top into the vowel's frame; the word top is the
                        // smaller of that and the vowel's own top.
                        int topofMiddle = mGlyph.next.y - (oGlyph.org.y - oGlyph.GetBounds().top);
                        if (mGlyph.GetBounds().top < topofMiddle)
                            topofWord = mGlyph.GetBounds().top;
                        else
                            topofWord = topofMiddle;
                        adjustbottom = 512 - (bottomofWord + topofWord) / 2;
                        mGlyph.Move(0, adjustbottom);
                    }

                    yOrg[0] = adjustbottom;
                    // Computed after the vowel was moved, so the onset offset follows the shifted
                    // vowel.
                    dx = oGlyph.org.x - mGlyph.next.x;
                    dy = oGlyph.org.y - mGlyph.next.y;
                    xOrg[1] = -dx;
                    yOrg[1] = -dy;
                    glyphID[0] = mGlyph.glyphID - 1;

                    // The onset's reach right of its origin beyond the vowel's room right of its
                    // next anchor. E.g. (500 - 300) - (600 - 450) = 50 widens the syllable to
                    // advance + 50.
                    rightOverOnset = oGlyph.GetBounds().right - oGlyph.org.x - (mGlyph.advance.x - mGlyph.next.x);
                    if (rightOverOnset > 0)
                        glyphWidth = mGlyph.advance.x + rightOverOnset;
                    else glyphWidth = mGlyph.advance.x;
                    sp.x += glyphWidth;

                    glyphID[1] = oGlyph.glyphID - 1;
                    if (underline) {
                        mGlyph.Move(0, -adjustbottom);
                    }
                    // Undone only after every offset and width has been read from the shifted
                    // vowel.
                    if (leftOverOnset > 0) {
                        mGlyph.Move(-leftOverOnset, 0);
                    }
                    break;
                // 초연결 + 중성 + 종성
                case 6:
                    if (underline) {
                        // Chains the bottom through all three glyphs: onset next to vowel origin,
                        // vowel jongNext1 to coda jongOrg1, then the coda's own depth below its
                        // anchor.
                        bottomofWord = oGlyph.next.y
                                + (mGlyph.jongNext1.y - mGlyph.org.y)
                                + (jGlyph.GetBounds().bottom - jGlyph.jongOrg1.y);

                        int topofMiddle = oGlyph.next.y - (mGlyph.org.y - mGlyph.GetBounds().top);
                        if (oGlyph.GetBounds().top >= topofMiddle) {
                            topofWord = oGlyph.GetBounds().top;
                        } else {
                            topofWord = topofMiddle;
                        }
                        adjustbottom = 512 - (bottomofWord + topofWord) / 2;
                        oGlyph.Move(0, adjustbottom);
                    }
                    yOrg[0] = adjustbottom;

                    // dx and dy accumulate, so after the second step slot 2 holds the coda's
                    // offset relative to the onset's frame, not to the vowel's.
                    dx += mGlyph.org.x - oGlyph.next.x;
                    dy += mGlyph.org.y - oGlyph.next.y;
                    xOrg[1] = -dx;
                    yOrg[1] = -dy;
                    glyphID[0] = oGlyph.glyphID - 1;

                    dx += jGlyph.jongOrg1.x - mGlyph.jongNext1.x;
                    dy += jGlyph.jongOrg1.y - mGlyph.jongNext1.y;
                    xOrg[2] = -dx;
                    yOrg[2] = -dy;
                    glyphID[1] = mGlyph.glyphID - 1;

                    // How far the coda's advance runs past its anchor beyond the vowel's advance
                    // past jongNext1; only a positive excess widens the syllable.
                    int leftDis = jGlyph.advance.x - jGlyph.jongOrg1.x - (mGlyph.advance.x - mGlyph.jongNext1.x);

                    if(leftDis > 0) {
                        // dx already includes the coda step here, so the coda anchor difference is
                        // counted once in dx and once again explicitly.
                        sp.x += (mGlyph.advance.x - dx) + leftDis + jGlyph.jongOrg1.x - mGlyph.jongNext1.x;
                        glyphWidth = (mGlyph.advance.x - dx) + leftDis + jGlyph.jongOrg1.x - mGlyph.jongNext1.x;
                    } else {
                        sp.x += (mGlyph.advance.x - dx) + jGlyph.jongOrg1.x - mGlyph.jongNext1.x;
                        glyphWidth = (mGlyph.advance.x - dx) + jGlyph.jongOrg1.x - mGlyph.jongNext1.x;
                    }
                    glyphID[2] = jGlyph.glyphID - 1;
                    sp.y = numLine * heightLine + initheight;
                    if (underline) {
                        oGlyph.Move(0, -adjustbottom);
                    }
                    break;
                // 초연결 + 중연결 + 좌종연결
                case 7:
                case 8:
                    // Same left overhang as groups 2 to 5; the vowel is again slot 0, the onset
                    // slot 1 and the coda slot 2.
                    leftOverOnset = oGlyph.org.x - oGlyph.GetBounds().left - (mGlyph.next.x - mGlyph.GetBounds().left);
                    if (leftOverOnset > 0) {
                        xOrg[0] = leftOverOnset;
                        mGlyph.Move(leftOverOnset, 0);
                    }

                    if (underline) {
                        // Bottom comes from the coda hanging off jongNext2; top from the onset
                        // projected through the vowel's next anchor.
                        bottomofWord = mGlyph.jongNext2.y + (jGlyph.GetBounds().bottom - jGlyph.jongOrg2.y);
                        topofWord = mGlyph.next.y - (oGlyph.org.y - oGlyph.GetBounds().top);
                        adjustbottom = 512 - (bottomofWord + topofWord) / 2;
                        mGlyph.Move(0, adjustbottom);
                    }
                    yOrg[0] = adjustbottom;

                    // Unlike group 6, dx is reassigned rather than accumulated, so slot 1 and slot
                    // 2 are each placed relative to the vowel.
                    dx = oGlyph.org.x - mGlyph.next.x;
                    dy = oGlyph.org.y - mGlyph.next.y;
                    xOrg[1] = -dx;
                    yOrg[1] = -dy;
                    glyphID[0] = mGlyph.glyphID - 1;

                    dx = jGlyph.jongOrg2.x - mGlyph.jongNext2.x;
                    dy = jGlyph.jongOrg2.y - mGlyph.jongNext2.y;
                    xOrg[2] = -dx;
                    yOrg[2] = -dy;
                    glyphID[1] = oGlyph.glyphID - 1;

                    // Onset and coda overhangs are measured the same way; the larger positive one
                    // sets the width.
                    rightOverOnset = oGlyph.GetBounds().right - oGlyph.org.x - (mGlyph.advance.x - mGlyph.next.x);
                    rightOverCoda = jGlyph.GetBounds().right - jGlyph.jongOrg2.x - (mGlyph.advance.x - mGlyph.jongNext2.x);

                    // Every sign combination assigns glyphWidth. E.g. onset 30 and coda 80 skip
                    // the first branch and take advance + 80; a tie goes to the onset; both at or
                    // below 0 leave the plain advance.
                    if (rightOverOnset > 0) {
                        if (rightOverOnset >= rightOverCoda)
                            glyphWidth = mGlyph.advance.x + rightOverOnset;
                    } if (rightOverCoda > 0) {
                        if (rightOverOnset < rightOverCoda)
                            glyphWidth = mGlyph.advance.x + rightOverCoda;
                    }
                    if (rightOverCoda <= 0 && rightOverOnset <= 0) {
                        glyphWidth = mGlyph.advance.x;
                    }
                    sp.x += glyphWidth;

                    glyphID[2] = jGlyph.glyphID - 1;
                    if (underline) {
                        mGlyph.Move(0, -adjustbottom);
                    }
                    if (leftOverOnset > 0) {
                        mGlyph.Move(-leftOverOnset, 0);
                    }
                    break;
                // 초연결 + 중연결 + 우종연결
                case 9:
                case 10:
                    leftOverOnset = oGlyph.org.x - oGlyph.GetBounds().left - (mGlyph.next.x - mGlyph.GetBounds().left);
                    if (leftOverOnset > 0) {
                        xOrg[0] = leftOverOnset;
                        mGlyph.Move(leftOverOnset, 0);
                    }

                    if (underline) {
                        bottomofWord = mGlyph.jongNext1.y + (jGlyph.GetBounds().bottom - jGlyph.jongOrg1.y);
                        int topofMiddle = mGlyph.next.y - (oGlyph.org.y - oGlyph.GetBounds().top);
                        if (mGlyph.GetBounds().top <= topofMiddle)
                            topofWord = mGlyph.GetBounds().top;
                        else
                            topofWord = topofMiddle;
                        adjustbottom = 512 - (bottomofWord + topofWord) / 2;
                        mGlyph.Move(0, adjustbottom);
                    }
                    yOrg[0] = adjustbottom;

                    dx = oGlyph.org.x - mGlyph.next.x;
                    dy = oGlyph.org.y - mGlyph.next.y;
                    xOrg[1] = -dx;
                    yOrg[1] = -dy;
                    glyphID[0] = mGlyph.glyphID - 1;

                    dx = jGlyph.jongOrg1.x - mGlyph.jongNext1.x;
                    dy = jGlyph.jongOrg1.y - mGlyph.jongNext1.y;
                    xOrg[2] = -dx;
                    yOrg[2] = -dy;
                    glyphID[1] = oGlyph.glyphID - 1;

                    // The pen moves by the vowel advance alone, while glyphWidth below may include
                    // an overhang.
                    sp.x += mGlyph.advance.x;
                    sp.y = numLine * heightLine + initheight;

                    // Same overhang rule as groups 7 and 8, but the coda is anchored through
                    // jongNext1 and jongOrg1.
                    rightOverOnset = oGlyph.GetBounds().right - oGlyph.org.x - (mGlyph.advance.x - mGlyph.next.x);
                    rightOverCoda = jGlyph.GetBounds().right - jGlyph.jongOrg1.x - (mGlyph.advance.x - mGlyph.jongNext1.x);

                    if (rightOverOnset > 0) {
                        if (rightOverOnset >= rightOverCoda)
                            glyphWidth = mGlyph.advance.x + rightOverOnset;
                    } if (rightOverCoda > 0) {
                        if (rightOverOnset < rightOverCoda)
                            glyphWidth = mGlyph.advance.x + rightOverCoda;
                    }
                    if (rightOverCoda <= 0 && rightOverOnset <= 0) {
                        glyphWidth = mGlyph.advance.x;
                    }

                    glyphID[2] = jGlyph.glyphID - 1;

                    if (underline) {
                        mGlyph.Move(0, -adjustbottom);
                    }
                    if (leftOverOnset > 0) {
                        mGlyph.Move(-leftOverOnset, 0);
                    }
                    break;
            }
        }
        // The box spans from the pen before this syllable to the pen after it, one line height
        // tall below the baseline.
        coordinate.rb = new CRFPoint(sp);
        coordinate.rb.y += heightLine;
        coordinate.glyph = glyph;

        sc.add(coordinate);
        // Added after the box is recorded, so the next syllable starts space units to the right.
        sp.x = sp.x + space;
    }

    /**
     * Clears sc because boxes already recorded used the old height.
     */
    public void setHeight(int height){
        heightLine = height;
        sc.clear();
    }
    /**
     * Scales the shared line height with truncation, e.g. 600 * 0.9 = 540; repeated scaling
     * compounds the rounding loss.
     */
    public void setHeightLine(double amount) {
        heightLine = (int) (heightLine * amount);
        sc.clear();
    }

    /**
     * The new baseline applies on the next reset() or editor-mode call, since sp is not moved
     * here.
     */
    public void setInitHeight(int height) {
        initheight = height;
        sc.clear();
    }

    public void setInitPoint(int point) {
        initpoint = point;
        sc.clear();
    }

    /**
     * Allows one line beyond the current one; e.g. numLine 0, heightLine 600 and initheight 512
     * give 1712.
     */
    public int getHeight() {
        return (numLine + 2) * heightLine + initheight;
    }
    public int getHeightLine() {
        return heightLine;
    }

    public int getGlyphWidth() {
        return glyphWidth;
    }

    public int[] getxOrg() {
        return xOrg;
    }

    public int[] getyOrg() {
        return yOrg;
    }

    public int[] getGlyphID() {
        return glyphID;
    }

    public Stroke getGlyphData() {
        return wholeOutlineStroke;
    }
}
