/*
 * Tests for the bundled fonts and for round-tripping a font through every save format. load()
 * copies a raw resource to a file and loads it, as the app does at start. ink() counts non-zero
 * pixels, and dump() turns each glyph's kind, anchors and command points into one text line. The
 * tests compare fonts through dump rather than object equality.
 */
package draletra.editor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import draletra.editor.ViewFont;
import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;

@RunWith(RobolectricTestRunner.class)
public class DefaultFontsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context app = RuntimeEnvironment.getApplication();
    GlyphInfoArray gia = new GlyphInfoArray(app);

    // a default font as Splash copies it from res/raw
    GlyphArray load(String name) throws Exception {
        File f = new File(tmp.getRoot(), name + ".rfb");
        // The raw resource is looked up by name at run time, so each name must match a file in
        // res/raw.
        Files.copy(app.getResources().openRawResource(app.getResources().getIdentifier(name, "raw", app.getPackageName())), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GlyphArray font = new GlyphArray();
        assertTrue(gia.LoadFont(font, f.getPath()));
        return font;
    }

    static int ink(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : px)
            if (p != 0) n++;
        return n;
    }

    static String dump(GlyphArray f) {
        StringBuilder sb = new StringBuilder();
        for (Glyph g : f) {
            sb.append(g.type).append(g.group).append(' ').append(g.code).append(g.strName).append(g.advance.x);
            for (CRFPoint p : new CRFPoint[]{g.next, g.org, g.jongNext1, g.jongOrg1, g.jongNext2, g.jongOrg2})
                sb.append(' ').append(p.x).append(',').append(p.y);
            for (Stroke s : g)
                for (PathCommand c : s)
                    sb.append(c.type).append(c.points[0].x).append(c.points[0].y).append(c.points[2].x).append(c.points[2].y);
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void defaultFontsHoldTheirSlotsAndDrawTheirSampleLines() throws Exception {
        String[] names = {"rf_default_eng", "rf_default_ko", "rf_default_sample_ko", "rf_default_ja"};
        int[] langs = {F.LANG_ENG, F.LANG_KO, F.LANG_KO, F.LANG_JA};
        String[] lines = {"Hello, my font!", "닭 곰 꽃 안녕하세요 ㄱㅏ", "다람쥐 헌 쳇바퀴에 타고파", "あいう カタカナ ヶ"};
        for (int i = 0; i < names.length; i++) {
            GlyphArray font = load(names[i]);
            assertEquals(langs[i], font.langPack);
            assertEquals(langs[i], F.getFontLangCode(names[i]));
            // The Japanese font has 669 slots; the others have the 355 Hangul and ASCII slots.
            assertEquals(i == 3 ? 669 : 355, font.size());
            FontView v = new FontView(app);
            v.fontPreviewInit(false);
            // The font is cloned before Resize so the loaded glyphs keep their own units.
            GlyphArray shown = font.clone();
            shown.Resize(v.fontSize);
            v.printText(shown, lines[i]);
            assertTrue(names[i], ink(v.getCroppedBitmap()) > 500);
        }
        // MakeSimple's template from the assets holds the same Korean slots
        GlyphArray simple = new GlyphArray();
        assertTrue(gia.LoadBinaryFontFromAssets(simple, app.getAssets(), "simple.rfb"));
        // The Korean raw font and the asset template must match slot for slot in every dumped
        // field.
        assertEquals(dump(load("rf_default_ko")), dump(simple));
    }

    @Test
    public void savedFontLoadsBackEqualWithItsPreviews() throws Exception {
        // The static ViewFont.bApplyDodol is turned off before any save in this test.
        ViewFont.bApplyDodol = false;
        GlyphArray font = load("rf_default_ja");
        // Despite setLang(F.LANG_ENG), both binary saves reload with langPack 6; the .rft reload
        // is not checked for langPack.
        font.setLang(F.LANG_ENG);
        for (String ext : new String[]{".rfb", ".rfb_tmp", ".rft"}) {
            String path = new File(tmp.getRoot(), "mine_ja" + ext).getPath();
            // The same font object is saved in each format in turn, and each file is loaded into a
            // fresh array.
            assertTrue(gia.SaveFont(font, path, false));
            GlyphArray back = new GlyphArray();
            assertTrue(new GlyphInfoArray(app).LoadFont(back, path));
            assertEquals(dump(font), dump(back));
            if (!ext.equals(".rft"))
                assertEquals(6, back.langPack);
        }
        // previews of the .rfb: an English and a Japanese line, the detail view one line more
        Bitmap preview = BitmapFactory.decodeFile(new File(tmp.getRoot(), "mine_ja.png").getPath());
        Bitmap detail = BitmapFactory.decodeFile(new File(tmp.getRoot(), "mine_ja_detail.png").getPath());
        assertTrue(ink(preview) > 500 && ink(detail) > 500);
        assertTrue(detail.getHeight() > preview.getHeight());
        // A mine_ja.png_tmp preview also exists after the loop.
        assertTrue(new File(tmp.getRoot(), "mine_ja.png_tmp").exists());
    }
}
