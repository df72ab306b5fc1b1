/*
 * Collects hand-drawn glyphs one input number at a time and derives the scaled and shifted
 * variants that fill the rest of the shared glyph table. setForNextGlyph aligns each incoming
 * glyph and stores it in glyphArray at the slot GlyphMap gives for its input number. Its anchor
 * points are taken from glyphs stored by earlier inputs, and it keeps reference copies in
 * writtenGlyphArray. When the input number equals directionSize or 40, autoMakeGlyph builds
 * derived jaum, derived vowels and final consonants, reading and writing glyphArray slots by fixed
 * offsets. The inputs that supply anchors (1, 2, 14 and 33) must be entered before the inputs that
 * read them.
 */
package draletra.editor.module;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;

public class GlyphMaker {

    /**
     * Maps each of the 19 jaum positions to a final-consonant offset from slot 328; -1 marks
     * positions 4, 8 and 13, which autoMakeGlyph skips. The 16 used offsets and the 11 targets in
     * jongCompoundIndex cover 0 to 26 once each, so slots 328 to 354 are all filled.
     */
    private static final int[] jongIndex =
            {
                    0, 1, 3, 6, -1, 7, 15, 16, -1, 18,
                    19, 20, 21, -1, 22, 23, 24, 25, 26
            };

    /**
     * Each row is {target, base, attached}, as offsets from 328, for a two-part final consonant.
     * Every base and attached offset is a value in jongIndex, so the single finals must be built
     * before these rows are read.
     */
    private static final int[][] jongCompoundIndex =
            {
                    {2, 0, 18},
                    {4, 3, 21},
                    {5, 3, 26},
                    {8, 7, 0},
                    {9, 7, 15},
                    {10, 7, 16},
                    {11, 7, 18},
                    {12, 7, 24},
                    {13, 7, 25},
                    {14, 7, 26},
                    {17, 16, 18}
            };

    /**
     * One shared zero point, passed to makeGlyph for every anchor an input does not set.
     */
    private static final CRFPoint NULL_POINT = new CRFPoint(0, 0);

    /**
     * Glyph table indexed by the slot numbers GlyphMap computes; it is read for anchors and
     * written with every result.
     */
    GlyphArray glyphArray;
    /**
     * Reference copies of inputs 1, 2, 14 and 33 at indices 0 to 3, plus three 0.8-scaled copies
     * of input 33 at 4 to 6 that group 3 to 5 vowels use as anchors.
     */
    GlyphArray writtenGlyphArray;

    /**
     * Input number that, besides 40, triggers autoMakeGlyph.
     */
    int directionSize;

    //default scale value (moum + hatchim)
    double jongScaleX;
    /**
     * jongScaleY is subtracted from the vowel and set-6 jaum offsets, so it must be set before
     * makeJaum and makeMoum run.
     */
    double jongScaleY;
    /**
     * ScaleX/ScaleY pairs numbered 6 to 10 resize vowel groups 1 to 5 in makeMoum; moum6ScaleY
     * also enters the set-6 jaum offset in makeJaum.
     */
    double moum6ScaleX = 1.0;
    double moum6ScaleY = 0.7;
    double moum7ScaleX = 1.0;
    double moum7ScaleY = 0.6;
    double moum8ScaleX = 1.0;
    double moum8ScaleY = 0.7;
    double moum9ScaleX = 1.0;
    double moum9ScaleY = 0.7;
    double moum10ScaleX = 1.0;
    double moum10ScaleY = 0.7;
    double moum6TransX = 0.8;
    double moum6TransY = 0.8;
    double moum7TransX = 0.8;
    double moum7TransY = 0.8;
    double moum8TransX = 0.8;
    double moum8TransY = 0.8;
    double moum9TransX = 0.8;
    double moum9TransY = 0.8;
    double moum10TransX = 0.8;
    double moum10TransY = 0.8;
    /**
     * The jaum pair numbered N resizes jaum set N; makeJaum writes sets 3 to 5 and 7 to 10 from
     * set 2, and set 6 from set 1.
     */
    double jaum3ScaleX = 0.8;
    double jaum3ScaleY = 0.8;
    double jaum4ScaleX = 0.9;
    double jaum4ScaleY = 0.9;
    double jaum5ScaleX = 0.8;
    double jaum5ScaleY = 0.8;
    double jaum6ScaleX = 0.8;
    double jaum6ScaleY = 0.8;
    double jaum7ScaleX = 0.8;
    double jaum7ScaleY = 0.8;
    double jaum8ScaleX = 0.7;
    double jaum8ScaleY = 0.7;
    double jaum9ScaleX = 0.7;
    double jaum9ScaleY = 0.7;
    double jaum10ScaleX = 0.7;
    double jaum10ScaleY = 0.7;
    /**
     * Extra shift for group 2 vowels: subtracted from their y move and added to the y of their
     * jongNext2 anchor.
     */
    double moum7loc = 100.0;
    double moum3loc = 0.8;
    /**
     * jongScaleY is this fraction of the reference height; single finals are resized horizontally
     * by jongHorizontalScale.
     */
    double jongVerticalScale = 0.7;
    double jongHorizontalScale = 1;

    public GlyphMaker(GlyphArray _glyphArray, GlyphArray _writtenGlyphArray, int _directionSize) {
        glyphArray = _glyphArray;
        writtenGlyphArray = _writtenGlyphArray;
        directionSize = _directionSize;
    }

    /**
     * The glyph argument is moved in place for most inputs, so the caller's object changes.
     */
    public void setForNextGlyph(int inputNumber, Glyph glyph) {
        // Example: a glyph 500 wide and 400 tall gives jongScaleX 500 and jongScaleY 280;
        // autoMakeGlyph recomputes both from slot 107.
        if (inputNumber == 28) {
            jongScaleX = (glyph.GetBounds().right - glyph.GetBounds().left) * jongHorizontalScale;
            jongScaleY = (glyph.GetBounds().bottom - glyph.GetBounds().top) * jongVerticalScale;
        }


        // glyphGroup is -1 for inputs 3 to 40, which are handled by the range branches before any
        // group test.
        int glyphIdx = GlyphMap.getGlyphIndex(inputNumber);
        int glyphGroup = GlyphMap.getGlyphGroup(inputNumber);

        if (inputNumber == 1) {
            glyphArray.makeGlyph(glyphIdx, glyph, NULL_POINT, glyph.getMRP(), NULL_POINT, glyph.getFTP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (inputNumber == 2) {
            // Shifts the glyph so its left bound is 0.
            glyph.Move(-glyph.GetBounds().left, 0);
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), glyph.getMRP(), glyph.getFTP(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (inputNumber >= 3 && inputNumber <= 21) {
            // Set 1 jaum (slots 96 to 114) take ㅓ's org point from slot 290, filled by input 1.
            // The point is shifted like the glyph so it keeps its relative place; example: left
            // bound 120 and org x 900 give anchor x 780.
            int moumIdx = GlyphMap.getMoumIndex("ㅓ", 1);
            int preXwidth = glyph.GetBounds().left;
            glyph.Move(-preXwidth, 0);

            CRFPoint tempP = glyphArray.get(moumIdx).org.clone();
            tempP.x -= preXwidth;
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), NULL_POINT, tempP, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (inputNumber >= 22 && inputNumber <= 40) {
            // Set 2 jaum (slots 115 to 133) take a copy of ㅗ's next point from slot 294, filled by
            // input 2; the glyph itself is not shifted.
            int moumIdx = GlyphMap.getMoumIndex("ㅗ", 1);
            glyphArray.makeGlyph(glyphIdx, glyph, NULL_POINT, glyph.getMRP(), NULL_POINT, glyphArray.get(moumIdx).next.clone(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (glyphGroup == 1) {
            // Group 1 vowels borrow the next point of ㅇ in set 1, slot 107, which input 14 fills.
            int jaumIdx = GlyphMap.getJaumIndex("ㅇ", 1);
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), glyph.getMRP(), NULL_POINT, glyphArray.get(jaumIdx).next.clone(), NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (glyphGroup == 2) {
            int moumIdx = GlyphMap.getMoumIndex("ㅗ", 1);
            int preXwidth = glyph.GetBounds().left;
            glyph.Move(-preXwidth, 0);

            // ㅛ and ㅡ use ㅗ's next point, shifted together with the glyph.
            CRFPoint tempP = glyphArray.get(moumIdx).next.clone();
            tempP.x -= preXwidth;
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), glyph.getMRP(), tempP, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (glyphGroup == 3) {
            int preXwidth = glyph.GetBounds().left;
            glyph.Move(-preXwidth, 0);

            // Groups 3, 4 and 5 read org from writtenGlyphArray indices 4, 5 and 6, which exist
            // only after input 33.
            CRFPoint tempP = writtenGlyphArray.get(4).org.clone();
            tempP.x -= preXwidth;
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), glyph.getMRP(), tempP, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (glyphGroup == 4) {
            int preXwidth = glyph.GetBounds().left;
            glyph.Move(-preXwidth, 0);

            CRFPoint tempP = writtenGlyphArray.get(5).org.clone();
            tempP.x -= preXwidth;
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), glyph.getMRP(), tempP, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        } else if (glyphGroup == 5) {
            int preXwidth = glyph.GetBounds().left;
            glyph.Move(-preXwidth, 0);

            CRFPoint tempP = writtenGlyphArray.get(6).org.clone();
            tempP.x -= preXwidth;
            glyphArray.makeGlyph(glyphIdx, glyph, glyph.getMLP(), glyph.getMRP(), tempP, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT, NULL_POINT);
        }

        // Each reference input truncates writtenGlyphArray to its own index and then appends, so
        // re-entering an input replaces its copy and drops every later one. If earlier copies are
        // missing, nothing is removed and the clone lands at a lower index.
        if (inputNumber == 1) {
            int temp = inputNumber;
            // Removing at temp - 1 until size drops below temp leaves exactly temp - 1 entries;
            // for input 1 that empties the list.
            while (temp <= writtenGlyphArray.size()) {
                writtenGlyphArray.remove(temp - 1);
            }
            writtenGlyphArray.Add(glyph.clone());
        } else if (inputNumber == 2) {
            int temp = inputNumber;
            while (temp <= writtenGlyphArray.size()) {
                writtenGlyphArray.remove(temp - 1);
            }
            writtenGlyphArray.Add(glyph.clone());
        } else if (inputNumber == 14) {
            // Input 14 goes to index 2 (temp 3).
            int temp = inputNumber - 11;
            while (temp <= writtenGlyphArray.size()) {
                writtenGlyphArray.remove(temp - 1);
            }
            writtenGlyphArray.Add(glyph.clone());
        } else if (inputNumber == 33) {
            // Input 33 goes to index 3 and is followed by three 0.8-scaled variants at 4, 5 and 6.
            int temp = inputNumber - 29;
            while (temp <= writtenGlyphArray.size()) {
                writtenGlyphArray.remove(temp - 1);
            }
            writtenGlyphArray.Add(glyph.clone());
            Glyph agl = glyph.clone();
            agl.Resize(0.8);
            // Variant for index 4: y shifted by a fifth of its top bound; top 500 gives a move of
            // 100, truncated to int.
            agl.Move(0, (int) (agl.GetBounds().top * 0.2));
            writtenGlyphArray.Add(agl.clone());
            agl = glyph.clone();
            agl.Resize(0.8);
            // Variant for index 5: x shifted by minus 30 percent of the left bound, y by 100 more
            // than the index 4 shift.
            agl.Move((int) (-agl.GetBounds().left * 0.3), (int) (agl.GetBounds().top * 0.2 + 100));
            writtenGlyphArray.Add(agl.clone());
            agl = glyph.clone();
            agl.Resize(0.8);
            // Variant for index 6: the index 5 x shift with the index 4 y shift.
            agl.Move((int) (-agl.GetBounds().left * 0.3), (int) (agl.GetBounds().top * 0.2));
            writtenGlyphArray.Add(agl.clone());
        }

        // Generation runs at input 40, the last jaum of set 2, and again at directionSize if that
        // differs.
        if (inputNumber == directionSize || inputNumber == 40) {
            autoMakeGlyph();
        }
    }


    //scale and move a copy, then store it into the glyph at the given index
    void transformGlyph(int number, Glyph glyph, double w, double h, int moveX, int moveY) {
        // glyph is changed in place, so callers pass a clone. The target keeps its own object,
        // strName, group and type, and its point fields then refer to glyph's points.
        glyph.Resize(w, h);
        glyph.Move(moveX, moveY);

        glyphArray.get(number).advance = glyph.advance;
        glyphArray.get(number).org = glyph.org;
        glyphArray.get(number).next = glyph.next;
        glyphArray.get(number).jongNext1 = glyph.jongNext1;
        glyphArray.get(number).jongNext2 = glyph.jongNext2;
        glyphArray.get(number).jongOrg1 = glyph.jongOrg1;
        glyphArray.get(number).jongOrg2 = glyph.jongOrg2;

        // Clearing before the loop replaces the old outline instead of appending to it.
        glyphArray.get(number).clear();

        for (int i = 0; i < glyph.size(); i++) {
            glyphArray.get(number).Add(glyph.get(i).clone());
        }
    }

    /**
     * Fills derived jaum sets of 19 slots each (set n starts at 77 + 19n). Example: i = 115 writes
     * 134, 153, 172, 210, 229, 248 and 267, leaving set 6 to the second loop.
     */
    void makeJaum() {
        for (int i = 115; i < 134; i++) {
            //each jaum set is offset by a multiple of 19
            transformGlyph(i + 19, glyphArray.get(i).clone(), jaum3ScaleX, jaum3ScaleY, 0, 0);
            transformGlyph(i + 38, glyphArray.get(i).clone(), jaum4ScaleX, jaum4ScaleY, 0, 0);
            transformGlyph(i + 57, glyphArray.get(i).clone(), jaum5ScaleX, jaum5ScaleY, 0, 0);
            transformGlyph(i + 95, glyphArray.get(i).clone(), jaum7ScaleX, jaum7ScaleY, 0, 0);
            transformGlyph(i + 114, glyphArray.get(i).clone(), jaum8ScaleX, jaum8ScaleY, 0, 0);
            transformGlyph(i + 133, glyphArray.get(i).clone(), jaum9ScaleX, jaum9ScaleY, 0, 0);
            transformGlyph(i + 152, glyphArray.get(i).clone(), jaum10ScaleX, jaum10ScaleY, 0, 0);
        }

        // Set 6 is scaled from set 1 instead of set 2 and then moved vertically.
        for (int i = 0; i < 19; i++) {
            int jaumIdx = GlyphMap.getJaumIndex(i, 1);
            int jaumIdx2 = GlyphMap.getJaumIndex(i, 6);

            transformGlyph(jaumIdx2, glyphArray.get(jaumIdx).clone(), jaum6ScaleX, jaum6ScaleY, 0, 0);

            // Offset = next.y × 0.3 + (getMBP().y − org.y) × 0.2 − jongScaleY. Example: next.y
            // 1000, difference 500 and jongScaleY 280 give 300 + 100 − 280 = 120, truncated to
            // int.
            double tempY =
                    glyphArray.get(jaumIdx2).next.y * (1.0 - moum6ScaleY) +
                            (glyphArray.get(jaumIdx2).getMBP().y
                                    - glyphArray.get(jaumIdx2).org.y) * (1.0 - jaum6ScaleY)
                            - jongScaleY;

            glyphArray.get(jaumIdx2).Move(0, (int) tempY);
        }

    }

    /**
     * Each of the 21 vowels copies its base at 286 + i, is resized and shifted by its group, gets
     * the anchors later glyphs attach to, and replaces slot 307 + i, keeping that slot's name.
     * Every vowel in the list has a group from 1 to 5, so one branch always applies.
     */
    void makeMoum() {
        for (int i = 0; i < 21; i++) {
            String strMoum = GlyphMap.getMoum(i);
            int group = GlyphMap.getGroup(strMoum);

            int baiscGlyphIdx = GlyphMap.getMoumBaiscGlyphIdx(i);
            int glyphIdx = GlyphMap.getMoumGlyphIdx(i);

            Glyph propGlyph = glyphArray.get(baiscGlyphIdx).clone();
            if (group == 1) {//ㅏ ㅑ ㅣ
                propGlyph.Resize(moum6ScaleX, moum6ScaleY);
                propGlyph.jongNext1 = propGlyph.getMBP();
            } else if (group == 2) {//ㅗ
                // MBP y is read before resizing so the move uses the unscaled position; example:
                // 1000 and jongScaleY 280 give 400 − 280 − 100 = 20.
                int tempY = propGlyph.getMBP().y;
                propGlyph.Resize(moum7ScaleX, moum7ScaleY);
                propGlyph.Move(0, (int) (tempY * (1.0 - moum7ScaleY) - jongScaleY - moum7loc));

                // jongNext2 sits at the horizontal centre of the bounds, with y at the bottom plus
                // moum7loc.
                propGlyph.jongNext2.x = (propGlyph.GetBounds().right - propGlyph.GetBounds().left) / 2 + propGlyph.GetBounds().left;
                propGlyph.jongNext2.y = (propGlyph.GetBounds().bottom + (int) ((moum7loc)));

                // advance.x becomes the right bound.
                propGlyph.advance.x = propGlyph.GetBounds().right;
            } else if (group == 3) {//ㅜ ㅠ
                int tempY = propGlyph.getMBP().y;
                propGlyph.Resize(moum8ScaleX, moum8ScaleY);
                propGlyph.Move(0, (int) (tempY * (1.0 - moum8ScaleY) - jongScaleY));
                propGlyph.jongNext2.x = (propGlyph.GetBounds().right - propGlyph.GetBounds().left) / 2 + propGlyph.GetBounds().left;
                propGlyph.jongNext2.y = propGlyph.GetBounds().bottom;

                propGlyph.advance.x = propGlyph.GetBounds().right;
            } else if (group == 4) {//ㅢ ㅚ ㅙ ㅘ
                int tempY = propGlyph.getMBP().y;
                propGlyph.Resize(moum9ScaleX, moum9ScaleY);
                propGlyph.Move(0, (int) (tempY * (1.0 - moum9ScaleY) - jongScaleY));

                // ㅘ and ㅙ place jongNext1 200 units left of the right bound; ㅚ and ㅢ use the right
                // bound itself.
                if (strMoum == "ㅘ" || strMoum == "ㅙ") {
                    propGlyph.jongNext1.x = propGlyph.GetBounds().right - 200;
                    propGlyph.jongNext1.y = propGlyph.GetBounds().bottom;
                    propGlyph.advance.x = propGlyph.GetBounds().right;
                }else {
                    propGlyph.jongNext1.x = propGlyph.GetBounds().right;
                    propGlyph.jongNext1.y = propGlyph.GetBounds().bottom;
                    propGlyph.advance.x = propGlyph.GetBounds().right;
                }
            } else if (group == 5) {//ㅝ ㅞ ㅟ
                int tempY = propGlyph.getMBP().y;
                propGlyph.Resize(moum10ScaleX, moum10ScaleY);
                propGlyph.Move(0, (int) (tempY * (1.0 - moum10ScaleY) - jongScaleY));
                propGlyph.jongNext1 = propGlyph.getMaxXYP();

                propGlyph.advance.x = propGlyph.GetBounds().right;
            }
            // Every derived vowel gets group 2, whatever its shape group.
            propGlyph.group = 2;
            propGlyph.strName = new String(glyphArray.get(glyphIdx).strName);
            glyphArray.set(glyphIdx, propGlyph.clone());
        }
    }

    /**
     * Adds ㄱ's set-1 advance (slot 96) to the set-1 vowels ㅏ to ㅖ and ㅣ and sets the
     * final-consonant scale from slot 107. It then runs makeJaum and makeMoum, then builds single
     * finals from set 2 jaum and compound finals from those singles.
     */
    void autoMakeGlyph() {
        int jaumIdx = GlyphMap.getJaumIndex("ㄱ", 1);

        // Offsets 0 to 7 are ㅏ to ㅖ; this runs before makeMoum, so the derived vowels inherit the
        // larger advance.
        for (int i = 0; i < 8; i++) {
            int moumIdx = GlyphMap.getMoumIndex(i, 1);
            glyphArray.get(moumIdx).advance.x += glyphArray.get(jaumIdx).advance.x;
        }

        { //ㅣ
            int moumIdx = GlyphMap.getMoumIndex("ㅣ", 1);
            glyphArray.get(moumIdx).advance.x += glyphArray.get(jaumIdx).advance.x;
        }


        //set jongseong scale value
        jongScaleX = (glyphArray.get(107).GetBounds().right - glyphArray.get(107).GetBounds().left) * jongHorizontalScale;
        // Example: slot 107 with height 1000 gives jongScaleY 700.
        jongScaleY = (glyphArray.get(107).GetBounds().bottom - glyphArray.get(107).GetBounds().top) * jongVerticalScale;

        //make jamo
        makeJaum();
        makeMoum();

        //make hatchim glyph
        Glyph iljong = glyphArray.get(107);
        // Single finals come from set 2 jaum at 115 + i and go to 328 + jongIndex[i].
        for (int i = 0; i < 19; i++) {
            if (i != 4 && i != 8 && i != 13) {
                Glyph propGlyph = glyphArray.get(i + 115).clone();
                double ys = propGlyph.GetBounds().bottom - propGlyph.GetBounds().top;

                // Brings each single final to a height of jongScaleY; example: height 400 and
                // jongScaleY 280 give yScale 0.7.
                double yScale = jongScaleY / ys;

                propGlyph.Resize(jongHorizontalScale, yScale);

                // jongOrg1 is the top-right corner and jongOrg2 the top centre of the resized
                // bounds.
                propGlyph.jongOrg1.x = propGlyph.GetBounds().right;
                propGlyph.jongOrg1.y = propGlyph.GetBounds().top;

                propGlyph.jongOrg2.x = (propGlyph.GetBounds().right - propGlyph.GetBounds().left) / 2 + propGlyph.GetBounds().left;
                propGlyph.jongOrg2.y = propGlyph.GetBounds().top;

                propGlyph.advance.x = propGlyph.GetBounds().right;
                propGlyph.group = 1; //set group
                propGlyph.type = Glyph.GT_JONGSEONG; //set hatchim
                propGlyph.strName = new String(glyphArray.get(jongIndex[i] + 328).strName);

                glyphArray.set(jongIndex[i] + 328, propGlyph.clone());
            }
        }

        // The attached part is moved so its left edge meets the base's right edge and the bottoms
        // line up.
        for (int i = 0; i < 11; i++) {
            Glyph baiscGlyph = glyphArray.get(jongCompoundIndex[i][1] + 328).clone();
            Glyph attachGlyph = glyphArray.get(jongCompoundIndex[i][2] + 328).clone();
            attachGlyph.Move(baiscGlyph.GetBounds().right - attachGlyph.GetBounds().left, baiscGlyph.GetBounds().bottom - attachGlyph.GetBounds().bottom);
            baiscGlyph.AddAll(attachGlyph);
            // The pair is squeezed to 80 percent of the width of writtenGlyphArray index 1 (input
            // 2); example: reference 600 and pair 1000 give factor 0.48 and width 480.
            double xs = writtenGlyphArray.get(1).GetBounds().right - writtenGlyphArray.get(1).GetBounds().left;
            xs /= baiscGlyph.GetBounds().right - baiscGlyph.GetBounds().left;
            baiscGlyph.Resize(xs * 0.8, 1);

            // jongOrg1.x is three quarters of the width measured from 0, not from the left bound
            // as jongOrg2 is.
            baiscGlyph.jongOrg1.x = (int) ((baiscGlyph.GetBounds().right - baiscGlyph.GetBounds().left) * 0.75);
            baiscGlyph.jongOrg1.y = baiscGlyph.GetBounds().top;

            baiscGlyph.jongOrg2.x = (baiscGlyph.GetBounds().right - baiscGlyph.GetBounds().left) / 2 + baiscGlyph.GetBounds().left;
            baiscGlyph.jongOrg2.y = baiscGlyph.GetBounds().top;

            baiscGlyph.advance.x = baiscGlyph.GetBounds().right;
            baiscGlyph.group = 0; //set group
            baiscGlyph.strName = new String(glyphArray.get(jongCompoundIndex[i][0] + 328).strName);


            glyphArray.set(jongCompoundIndex[i][0] + 328, baiscGlyph.clone());
        }

    }


}
