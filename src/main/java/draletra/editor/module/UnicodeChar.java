/*
 * Maps one character code to slots of a GlyphArray by its Unicode range and collects the matching
 * glyphs; a newline gives a blank glyph instead. The glyphs are the font's own objects, added with
 * add rather than Add, so their glyphID is not renumbered. getSyllabel returns this list.
 */
package draletra.editor.module;

import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;

/**
 * The glyphs of one character, as references into the font. A Hangul syllable gives its onset,
 * vowel and coda: with no coda the onset comes from set 1..5 (the vowel's group) and the vowel from
 * set 1; with a coda the onset comes from set 6..10 and the vowel from set 2. A character the font
 * has no slot for throws IndexOutOfBoundsException.
 */
public class UnicodeChar {
    private GlyphArray syllable = new GlyphArray();

    public UnicodeChar(GlyphArray font, int code) {
        if (code == '\n') {
            // 줄바꿈: GlyphArrange와 FontView는 code 0인 글자를 줄바꿈으로 봄
            syllable.add(new Glyph());
        } else if (code >= 0x20 && code <= 0x7E) {
            // Space (0x20) lands in slot 1, and '~' (0x7E) in slot 95.
            syllable.add(font.get(code - 31));
        } else if (code >= 0xAC00 && code <= 0xD7A3) {
            int s = code - 0xAC00;
            // Hangul syllables are ordered as onset × 588 + vowel × 28 + coda. For U+AC01, s = 1,
            // which gives cho 0, jung 0 and jong 1.
            int cho = s / 588, jung = s % 588 / 28, jong = s % 28;
            int group = GlyphMap.getGroup(GlyphMap.getMoum(jung));
            if (jong == 0) {
                syllable.add(font.get(GlyphMap.getJaumIndex(cho, group)));
                syllable.add(font.get(GlyphMap.getMoumIndex(jung, 1)));
            } else {
                syllable.add(font.get(GlyphMap.getJaumIndex(cho, group + 5)));
                syllable.add(font.get(GlyphMap.getMoumIndex(jung, 2)));
                // Codas 1..27 map to slots 328..354, so U+AC01 takes slot 328.
                syllable.add(font.get(GlyphArray.JONG_FIRST + jong - 1));
            }
        } else if (code >= 0x3131 && code <= 0x314E) {
            // 겹받침(ㄳ 등)은 초성 글자가 없음
            int index = GlyphMap.getJaumIndex(String.valueOf((char) code), 1);
            // Slots below 96 are not onsets, so a low index means the font has no onset glyph for
            // this letter.
            if (index < 96) throw new IndexOutOfBoundsException("no onset for U+" + Integer.toHexString(code));
            syllable.add(font.get(index));
        } else if (code >= 0x314F && code <= 0x3163) {
            syllable.add(font.get(GlyphMap.getMoumIndex(code - 0x314F, 1)));
        } else if (code >= 0x3041 && code <= 0x3093) {
            // The 83 hiragana, U+3041..U+3093, fill slots 500..582.
            syllable.add(font.get(code - 0x3041 + 500));
        } else if (code >= 0x30A1 && code <= 0x30F6) {
            // The 86 katakana, U+30A1..U+30F6, fill slots 583..668.
            syllable.add(font.get(code - 0x30A1 + 583));
        } else {
            throw new IndexOutOfBoundsException("no glyph for U+" + Integer.toHexString(code));
        }
    }

    public GlyphArray getSyllabel() {
        return syllable;
    }
}
