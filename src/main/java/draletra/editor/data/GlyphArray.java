/*
 * Holds a font as a list of glyphs indexed by slot, together with its language flags and name, and
 * applies edits over ranges of slots. Add numbers glyphs as they are appended, while SetAt and
 * makeGlyph replace a slot and keep its number. clone gives an independent deep copy, which
 * ViewFont scales for display. The jongseong methods walk the 27 coda slots and use DOUBLE_JONG to
 * split them into single and double codas, so each kind can be moved or scaled on its own.
 */
package draletra.editor.data;

import java.util.ArrayList;

/**
 * The glyphs of one font, in slot order: 0..95 ASCII (index = code - 31), 96..285 ten onset sets of
 * 19, 286..306 and 307..327 two vowel sets of 21, 328..354 the 27 codas in jongseong order,
 * 500..582 hiragana and 583..668 katakana.
 */
public class GlyphArray extends ArrayList<Glyph> {
    private static final long serialVersionUID = 1L;

    public static final int JONG_FIRST = 328;
    public static final int JONG_COUNT = 27;
    // 종성 중 겹받침(ㄳ ㄵ ㄶ ㄺ ㄻ ㄼ ㄽ ㄾ ㄿ ㅀ ㅄ)의 위치, JONG_FIRST 기준
    private static final int[] DOUBLE_JONG = {2, 4, 5, 8, 9, 10, 11, 12, 13, 14, 17};

    /**
     * Bit flags, combined by setLang and tested by isLang; a font with Korean and Japanese holds
     * 5.
     */
    public int langPack; // 1 ko, 2 eng, 4 ja
    public String fontName;

    // 글자를 추가함, glyphID는 1부터 (인덱스 + 1)
    public void Add(Glyph glyph) {
        super.add(glyph);
        // Only Add sets glyphID. Plain add, used by clone and UnicodeChar, leaves glyphID as the
        // glyph already has it.
        glyph.glyphID = size();
    }

    // 해당 위치의 글자를 변경하지만 본래의 glyphID는 유지함
    public void SetAt(int index, Glyph glyph) {
        // Read before set, because set drops the old glyph. An index outside the list throws here,
        // before anything changes.
        int glyphID = get(index).glyphID;
        set(index, glyph);
        glyph.glyphID = glyphID;
    }

    @Override
    public GlyphArray clone() {
        GlyphArray out = new GlyphArray();
        out.langPack = langPack;
        out.fontName = fontName;
        for (int i = 0; i < size(); i++) {
            // Uses add, not Add, so glyphID is not renumbered while copying.
            out.add(get(i).clone());
        }
        return out;
    }

    public void Resize(double scale) {
        for (int i = 0; i < size(); i++) {
            get(i).Resize(scale);
        }
    }

    public void ResizeForTTF(double scale) {
        Resize(scale);
    }

    /**
     * Stores a written glyph in a slot. The slot keeps its type, group, code, name and ID; the
     * points (base, advance, next, org, jongNext1, jongOrg1, jongNext2, jongOrg2) are copied into
     * the glyph, so live stroke points and shared constants are never moved later.
     */
    public void makeGlyph(int index, Glyph glyph, CRFPoint base, CRFPoint advance, CRFPoint next, CRFPoint org,
                          CRFPoint jongNext1, CRFPoint jongOrg1, CRFPoint jongNext2, CRFPoint jongOrg2) {
        // The slot must already exist; its old glyph supplies the identity fields before SetAt
        // replaces it.
        Glyph slot = get(index);
        glyph.type = slot.type;
        glyph.group = slot.group;
        glyph.code = slot.code;
        glyph.strName = slot.strName;
        glyph.handwriteMap = slot.handwriteMap;
        glyph.SetMarkerPoint(Glyph.MP_BASE, base.clone());
        glyph.SetMarkerPoint(Glyph.MP_ADVANCE, advance.clone());
        glyph.SetMarkerPoint(Glyph.MP_NEXT, next.clone());
        glyph.SetMarkerPoint(Glyph.MP_ORG, org.clone());
        glyph.SetMarkerPoint(Glyph.MP_JONGNEXT1, jongNext1.clone());
        glyph.SetMarkerPoint(Glyph.MP_JONGORG1, jongOrg1.clone());
        glyph.SetMarkerPoint(Glyph.MP_JONGNEXT2, jongNext2.clone());
        glyph.SetMarkerPoint(Glyph.MP_JONGORG2, jongOrg2.clone());
        // SetAt comes last, so it still reads the old glyphID from the slot that holds the old
        // glyph.
        SetAt(index, glyph);
    }

    public void setCuttingPoint(int index) {
        get(index).detectCuttingPoint();
    }

    public void clearCuttingPoint(int index) {
        get(index).clearCuttingPoint();
    }

    public void setLang(int lang) {
        // OR keeps the flags already set, so setting the same language twice changes nothing.
        langPack |= lang;
    }

    public boolean isLang(int lang) {
        return (langPack & lang) != 0;
    }

    /**
     * Takes an absolute slot: 330 (328 + 2) is a double coda, while 328 is not.
     */
    private static boolean isDoubleJong(int index) {
        for (int d : DOUBLE_JONG) {
            if (index == JONG_FIRST + d) return true;
        }
        return false;
    }

    // 홑받침을 (x, y)만큼 이동: ㅏ류(jongOrg1로 붙는 그룹 6, 9, 10)에서의 위치만 바뀜
    public void Jong1Trans(int x, int y) {
        for (int i = JONG_FIRST; i < JONG_FIRST + JONG_COUNT; i++) {
            // Moves by the negated argument: Jong1Trans(3, 0) calls MoveJongOrg1(-3, 0) on each
            // single coda.
            if (!isDoubleJong(i)) get(i).MoveJongOrg1(-x, -y);
        }
    }

    // 홑받침을 (x, y)만큼 이동: ㅗ류(jongOrg2로 붙는 그룹 7, 8)에서의 위치만 바뀜
    public void Jong2Trans(int x, int y) {
        for (int i = JONG_FIRST; i < JONG_FIRST + JONG_COUNT; i++) {
            if (!isDoubleJong(i)) get(i).MoveJongOrg2(-x, -y);
        }
    }

    // 겹받침을 (x, y)만큼 이동 (jongOrg1로 붙는 그룹)
    public void doubleJongTrans(int x, int y) {
        // Touches only the 11 slots listed in DOUBLE_JONG, each found by absolute index JONG_FIRST
        // + d.
        for (int d : DOUBLE_JONG) {
            get(JONG_FIRST + d).MoveJongOrg1(-x, -y);
        }
    }

    /**
     * Scales only the 16 single codas, which is 27 minus the 11 in DOUBLE_JONG.
     */
    public void JongResize(double scalex, double scaley) {
        for (int i = JONG_FIRST; i < JONG_FIRST + JONG_COUNT; i++) {
            if (!isDoubleJong(i)) get(i).Resize(scalex, scaley);
        }
    }

    public void doubleJongResize(double scalex, double scaley) {
        for (int d : DOUBLE_JONG) {
            get(JONG_FIRST + d).Resize(scalex, scaley);
        }
    }
}
