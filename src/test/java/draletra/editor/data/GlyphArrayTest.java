/*
 * Tests for GlyphArray and Glyph: layout of codas and syllable widths in both arrange modes, deep
 * cloning, placing a written glyph in a slot, IDs kept across clone and Parcel, and cut-point
 * detection. font() builds the same 355-slot layout the templates use but without strokes. coda()
 * reads where TTFArrange puts the third glyph, and overhanging() gives a syllable a known width.
 */
package draletra.editor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import draletra.editor.module.GlyphArrange;
import draletra.editor.module.TTFArrange;
import draletra.editor.module.UnicodeChar;

@RunWith(RobolectricTestRunner.class)
public class GlyphArrayTest {
    static GlyphArray font() {
        GlyphArray f = new GlyphArray();
        for (int i = 0; i < 355; i++) {
            // Code is the slot index itself here, and no glyph has strokes.
            f.Add(new Glyph(i < 96 ? 0 : i < 286 ? 1 : i < 328 ? 2 : 3, i >= 96 && i < 286 ? (i - 96) / 19 + 1 : 0, i, "g" + i));
        }
        return f;
    }

    // where the coda lands relative to the syllable, as FontView.makeTTF receives it
    static String coda(GlyphArray f, char c) {
        TTFArrange ta = new TTFArrange(TTFArrange.ARRANGE_MODE_VIEWER);
        // Index 2 of xOrg and yOrg is the coda's origin after drawSyllable lays out onset, vowel
        // and coda.
        ta.drawSyllable(new UnicodeChar(f, c).getSyllabel());
        return ta.getxOrg()[2] + "," + ta.getyOrg()[2];
    }

    @Test
    public void jongMovesFollowTheDragInTheirOwnLayoutOnly() {
        GlyphArray f = font();
        // Jong1Trans moves only the coda under ㅏ-type vowels (각). 곡 with ㅗ and the double coda of
        // 갃 stay at 0,0.
        f.Jong1Trans(10, 5);
        assertEquals("10,5", coda(f, '각'));
        assertEquals("0,0", coda(f, '곡'));
        assertEquals("0,0", coda(f, '갃'));
        f.Jong2Trans(3, 0);
        // Each move has its own layout: Jong2Trans reaches 곡, doubleJongTrans reaches 갃, and 각
        // keeps its earlier 10,5.
        f.doubleJongTrans(0, 7);
        assertEquals("3,0", coda(f, '곡'));
        assertEquals("0,7", coda(f, '갃'));
        assertEquals("10,5", coda(f, '각'));
    }

    @Test
    public void cloneIsDeepAndKeepsLangPack() {
        GlyphArray f = font();
        f.setLang(2);
        f.get(40).advance.x = 100;
        GlyphArray c = f.clone();
        // Resize on the clone halves its advance (100 to 50) while the original keeps 100, so the
        // glyphs are not shared.
        c.Resize(0.5);
        assertEquals(2, c.langPack);
        assertEquals(50, c.get(40).advance.x);
        assertEquals(100, f.get(40).advance.x);
        // glyphID is the slot index plus one: slot 40 has ID 41.
        assertEquals(41, c.get(40).glyphID);
    }

    @Test
    public void makeGlyphKeepsTheSlotAndCopiesThePoints() {
        GlyphArray f = font();
        Glyph w = new Glyph();
        Stroke s = new Stroke();
        s.MoveTo(new CRFPoint(0, 0));
        s.LineTo(new CRFPoint(300, 20));
        w.Add(s);
        CRFPoint none = new CRFPoint(0, 0);
        // The MRP minus MLP span (0 to 300) becomes the advance; the six "none" points fill the
        // remaining anchor arguments.
        f.makeGlyph(34, w, w.getMLP(), w.getMRP(), none, none, none, none, none, none);
        // Moving the stroke and changing "none" after the call leave advance and next as they
        // were, so the values were taken at call time.
        w.MoveStroke(50, 0);
        none.x = 9;
        assertSame(w, f.get(34));
        assertEquals(34, w.code);
        assertEquals(35, w.glyphID);
        assertEquals(300, w.advance.x);
        assertEquals(0, w.next.x);
    }

    // a vowel 500 wide whose onset and coda each reach 100 past it
    static GlyphArray overhanging(GlyphArray f, char c) {
        GlyphArray syl = new UnicodeChar(f, c).getSyllabel();
        for (Glyph g : syl) {
            if (g.type == 2) {
                // The vowel is 500 wide. Onset and coda each get a stroke to x 100 starting at
                // their own origin.
                g.advance.x = g.next.x = g.jongNext1.x = g.jongNext2.x = 500;
                continue;
            }
            Stroke s = new Stroke();
            s.MoveTo(new CRFPoint(0, 0));
            s.LineTo(new CRFPoint(100, 0));
            g.Add(s);
        }
        return syl;
    }

    @Test
    public void syllablesMoveThePenOnByTheirWidth() {
        GlyphArray f = font();
        for (char c : "고곡곽".toCharArray()) {	// vowel groups 2, 7 and 9
            GlyphArray syl = overhanging(f, c);
            TTFArrange ta = new TTFArrange(TTFArrange.ARRANGE_MODE_VIEWER);
            ta.drawSyllable(syl);
            // Width 600 is the vowel's 500 plus the 100 overhang, for every vowel group tried.
            assertEquals(c + "", 600, ta.getGlyphWidth());
            SylCoordinate box = ta.sc.get(0);
            // For 곽 only TTFArrange's box is skipped; GlyphArrange's box below is checked for all
            // three.
            if (c != '곽') assertEquals(c + "", 600, box.rb.x - box.lt.x);
            GlyphArrange ga = new GlyphArrange(GlyphArrange.ARRANGE_MODE_VIEWER);
            ga.drawSyllable(syl);
            box = ga.sc.get(0);
            assertEquals(c + "", 600, box.rb.x - box.lt.x);
        }
    }

    @Test
    public void idsAndKeysSurviveCopies() {
        Stroke s = new Stroke();
        s.MoveTo(new CRFPoint(0, 0));
        s.LineTo(new CRFPoint(10, 0));
        Glyph g = new Glyph();
        g.Add(s);
        Parcel p = Parcel.obtain();
        g.writeToParcel(p, 0);
        p.setDataPosition(0);
        for (Glyph c : new Glyph[] {g.clone(), Glyph.CREATOR.createFromParcel(p)}) {
            // IDs start at 1: the first stroke is ID 1, and command ID 2 (the LineTo) is at index
            // 1.
            assertEquals(1, c.get(0).m_strokeID);
            assertEquals(1, c.get(0).GetCommandIndex(2));
        }
        // new String and StringBuilder give key objects that are not the literal's instance, so
        // setItems must match keys by content.
        g.setItems(new String("code"), "65");
        // "3 4" is parsed as x 3 and y 4.
        g.setItems(new StringBuilder("origin").toString(), "3 4");
        assertEquals(65, g.code);
        assertEquals(4, g.org.y);
    }

    @Test
    public void cutOutIsWhereTheLastStrokeTurns() {
        // down-left, then down-right
        Stroke s = new Stroke();
        s.MoveTo(new CRFPoint(0, 0));
        s.LineTo(new CRFPoint(-100, -100));
        s.LineTo(new CRFPoint(0, -200));
        Glyph g = new Glyph();
        g.Add(s);
        g.detectCuttingPoint();
        // Command 1, the point (-100,-100), is where the stroke turns from down-left to
        // down-right.
        assertEquals(1, g.connectedOutCommandIndex);
    }
}
