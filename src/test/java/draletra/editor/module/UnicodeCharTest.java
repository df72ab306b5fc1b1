/*
 * Tests for UnicodeChar's mapping from a character to slots in a template-shaped font. font(n)
 * builds n slots with the template types: ASCII, 10 onset sets of 19, vowels, codas, then type-0
 * slots up to 669. The tests check which slots a Latin letter, a Hangul syllable, kana and a line
 * feed resolve to. They also check that characters the font cannot hold throw.
 */
package draletra.editor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;

@RunWith(RobolectricTestRunner.class)
public class UnicodeCharTest {
    // Slots as the templates hold them: onsets of set k carry group k.
    static GlyphArray font(int n) {
        GlyphArray f = new GlyphArray();
        for (int i = 0; i < n; i++) {
            // Slots from 355 up are type 0 again, standing for the kana range.
            f.Add(new Glyph(i < 96 ? 0 : i < 286 ? 1 : i < 328 ? 2 : i < 355 ? 3 : 0, i >= 96 && i < 286 ? (i - 96) / 19 + 1 : 0, 0, "g" + i));
        }
        return f;
    }

    @Test
    public void latinLetterIsItsAsciiSlot() {
        GlyphArray f = font(96);
        GlyphArray s = new UnicodeChar(f, 'A').getSyllabel();
        assertEquals(1, s.size());
        // 'A' (65) lands in slot 65 - 31 = 34, and the same Glyph object comes back.
        assertSame(f.get(34), s.get(0));
    }

    @Test
    public void hangulWithoutCodaUsesTheVowelGroupsOnsetSet() {
        GlyphArray f = font(355);
        GlyphArray s = new UnicodeChar(f, '과').getSyllabel(); // ㄱ + ㅘ (group 4)
        // Onset set 4 starts at 96 + 19·3 = 153 and its first entry is ㄱ; ㅘ is vowel slot 286 + 9
        // = 295.
        assertEquals(Arrays.asList(f.get(96 + 19 * 3), f.get(286 + 9)), s);
    }

    @Test
    public void hangulWithCodaJoinsInTheTtfLayout() {
        GlyphArray f = font(355);
        GlyphArray s = new UnicodeChar(f, '닭').getSyllabel(); // ㄷ + ㅏ + ㄺ: onset set 6, vowel set 2, coda 9
        // ㄷ is entry 3 of onset set 6: 96 + 19·5 + 3 = 194. The vowel is slot 307 and the coda
        // slot 336.
        assertEquals(Arrays.asList(f.get(96 + 19 * 5 + 3), f.get(307), f.get(336)), s);
        TTFArrange ta = new TTFArrange(TTFArrange.ARRANGE_MODE_VIEWER);
        ta.drawSyllable(s);
        // TTFArrange reports the same three slot numbers as glyph IDs.
        assertEquals(Arrays.toString(new int[]{194, 307, 336}), Arrays.toString(ta.getGlyphID()));
    }

    @Test
    public void kanaAndLinefeed() {
        GlyphArray f = font(669);
        // あ maps to slot 501 and ヶ to the last slot, 668.
        assertSame(f.get(501), new UnicodeChar(f, 'あ').getSyllabel().get(0));
        assertSame(f.get(668), new UnicodeChar(f, 'ヶ').getSyllabel().get(0));
        // A line feed resolves to a glyph whose code is 0.
        assertEquals(0, new UnicodeChar(f, '\n').getSyllabel().get(0).code);
    }

    @Test
    public void unmappedCharactersThrow() {
        // A CJK ideograph, a compound jamo and any Hangul in a 96-slot font have no slot, and the
        // constructor throws IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, () -> new UnicodeChar(font(669), '中'));
        assertThrows(IndexOutOfBoundsException.class, () -> new UnicodeChar(font(669), 'ㄳ'));
        assertThrows(IndexOutOfBoundsException.class, () -> new UnicodeChar(font(96), '가'));
    }
}
