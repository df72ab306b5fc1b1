package draletra.editor.module;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.data.Segment;
import draletra.editor.data.Stroke;

@RunWith(RobolectricTestRunner.class)
public class CoreSlipsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savingKeepsTheFontsLanguage() throws Exception {
        // font "A", language pack 2, one glyph 'A' with a single line
        File src = tmp.newFile("a_eng.rfb");
        Files.write(src.toPath(), new BigInteger("524642320001410113323032302d30312d30312030303a30303a30300203312e30"
                + "030132000100004101410802580b00098100000000087d0000ff", 16).toByteArray());
        GlyphArray font = new GlyphArray();
        GlyphInfoArray gia = new GlyphInfoArray(RuntimeEnvironment.getApplication());
        assertEquals(true, gia.LoadFont(font, src.getPath()));
        String dst = new File(tmp.getRoot(), "b_eng.rfb").getPath();
        gia.SaveFont(font, dst, false);
        assertEquals(2, font.langPack);
        GlyphArray back = new GlyphArray();
        new GlyphInfoArray(RuntimeEnvironment.getApplication()).LoadFont(back, dst);
        assertEquals(2, back.langPack);
    }

    @Test
    public void unzipMakesTheFoldersOfFolderEntries() throws Exception {
        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("font/"));
            out.putNextEntry(new ZipEntry("font/a.rfb"));
            out.write(7);
        }
        new ZipUtil().decompress(zip.getPath(), tmp.getRoot().getPath());
        assertEquals(1, Files.readAllBytes(new File(tmp.getRoot(), "font/a.rfb").toPath()).length);
    }

    @Test
    public void distanceToAVerticalSegment() {
        assertEquals(5.0, MathUtil.Distance(new Point(5, 3), new Segment(new Point(0, 0), new Point(0, 10))), 1e-9);
    }

    @Test
    public void connectorLeavesAlongTheLastLine() {
        // a freshly written stroke: its third command (a line) has commandID 3
        Glyph g = new Glyph();
        Stroke s = new Stroke();
        s.MoveTo(new CRFPoint(0, 0));
        s.LineTo(new CRFPoint(100, 0));
        s.LineTo(new CRFPoint(100, 100));
        g.Add(s);
        g.connectedOutStrokeIndex = 0;
        g.connectedOutCommandIndex = 2;
        GlyphArrange ga = new GlyphArrange(GlyphArrange.ARRANGE_MODE_VIEWER);
        ga.drawGlyph(g, 3);
        assertEquals(ga.initpoint + 100, ga.connectedOut.subPoint.x);
        assertEquals(ga.initheight, ga.connectedOut.subPoint.y);
    }
}
