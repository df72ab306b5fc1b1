/*
 * Tests for core slips across modules: langPack surviving a save, load and save failing on paths
 * that cannot be opened, unzip making folders, point-to-segment distance, and the connector's exit
 * point. Most tests drive HandleTool's hit testing, splitting, deleting and dragging.
 * curveThenLine gives one stroke with a known curve midpoint. selected() performs the start and
 * end of a stroke-mode drag so a stroke is selected. ends() lists each command's last point so the
 * edits can be compared as text.
 */
package draletra.editor.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import draletra.editor.data.PathCommand;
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
        // LoadFont reports success with true.
        assertEquals(true, gia.LoadFont(font, src.getPath()));
        String dst = new File(tmp.getRoot(), "b_eng.rfb").getPath();
        gia.SaveFont(font, dst, false);
        // langPack is checked both on the font object after saving and on a fresh load of the
        // saved file.
        assertEquals(2, font.langPack);
        GlyphArray back = new GlyphArray();
        new GlyphInfoArray(RuntimeEnvironment.getApplication()).LoadFont(back, dst);
        assertEquals(2, back.langPack);
    }

    @Test
    public void fontFilesThatCannotBeOpenedFailTheLoadOrSave() throws Exception {
        GlyphInfoArray gia = new GlyphInfoArray(RuntimeEnvironment.getApplication());
        // A missing file makes LoadFont return false instead of throwing.
        assertEquals(false, gia.LoadFont(new GlyphArray(), new File(tmp.getRoot(), "none.rft").getPath()));
        // a folder where the font file should go
        assertEquals(false, gia.SaveFont(new GlyphArray(), tmp.newFolder("a.rft").getPath(), false));
        // Both the .rft and the .rfb save paths return false when the target is a folder.
        assertEquals(false, gia.SaveFont(new GlyphArray(), tmp.newFolder("a.rfb").getPath(), false));
    }

    @Test
    public void unzipMakesTheFoldersOfFolderEntries() throws Exception {
        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The folder entry comes first and has no data; decompress must create the folder so
            // the file entry can be written into it.
            out.putNextEntry(new ZipEntry("font/"));
            out.putNextEntry(new ZipEntry("font/a.rfb"));
            out.write(7);
        }
        new ZipUtil().decompress(zip.getPath(), tmp.getRoot().getPath());
        // The single byte 7 written into the entry comes back as a one-byte file.
        assertEquals(1, Files.readAllBytes(new File(tmp.getRoot(), "font/a.rfb").toPath()).length);
    }

    @Test
    public void distanceToAVerticalSegment() {
        // The perpendicular from (5,3) meets the segment at (0,3), inside it, so the distance is
        // 5.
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
        // Command 2 is the LineTo from (100,0) to (100,100), the last line of the stroke.
        g.connectedOutCommandIndex = 2;
        GlyphArrange ga = new GlyphArrange(GlyphArrange.ARRANGE_MODE_VIEWER);
        ga.drawGlyph(g, 3);
        // The exit point is expected at glyph x 100, y 0, the start of that last line, offset by
        // initpoint and initheight.
        assertEquals(ga.initpoint + 100, ga.connectedOut.subPoint.x);
        assertEquals(ga.initheight, ga.connectedOut.subPoint.y);
    }

    // one stroke from (100,100): a curve to (400,100) bulging down to y 325, then a line to (700,100)
    static Glyph curveThenLine() {
        Glyph g = new Glyph();
        Stroke s = new Stroke();
        s.MoveTo(new CRFPoint(100, 100));
        // At t = 0.5 the curve is at x (100+300+1200+400)/8 = 250 and y (100+1200+1200+100)/8 =
        // 325.
        s.CubicTo(new CRFPoint(100, 400), new CRFPoint(400, 400), new CRFPoint(400, 100));
        s.LineTo(new CRFPoint(700, 100));
        g.Add(s);
        return g;
    }

    // the stroke under (x, y) selected, as the stroke mode's touch leaves it
    static HandleTool selected(Glyph g, int x, int y) {
        // The constructor takes two glyphs; only the first is edited in these tests.
        HandleTool h = new HandleTool(g, new Glyph());
        h.OnStartDrag_Stroke(x, y);
        h.OnEndDrag_Stroke();
        return h;
    }

    static String ends(Stroke s) {
        String out = "";
        for (PathCommand c : s) out += c.GetLastPoint().x + "," + c.GetLastPoint().y + " ";
        return out.trim();
    }

    @Test
    public void handleToolHitsAndSplitsTheLineAfterACurve() {
        // A point on the straight part after the curve still selects stroke 0.
        assertEquals(0, selected(curveThenLine(), 550, 100).getStroke());
        Glyph g = curveThenLine();
        // A double click at the curve's midpoint (250,325) splits the curve there, adding an end
        // point.
        selected(g, 250, 325).CheckDoubleClick(250, 325);
        assertEquals("100,100 250,325 400,100 700,100", ends(g.get(0)));
        g = curveThenLine();
        selected(g, 550, 100).CheckDoubleClick(550, 100);
        // A double click on the line at x 550 splits the line instead.
        assertEquals("100,100 400,100 550,100 700,100", ends(g.get(0)));
        for (int k = 2; k < 4; k++)
            for (CRFPoint p : g.get(0).get(k).points) assertEquals(100, p.y);
    }

    @Test
    public void handleToolDeletesAPointBeforeALine() {
        Glyph g = curveThenLine();
        HandleTool h = selected(g, 400, 100);
        h.OnStartDrag_Point(400, 100);
        h.OnEndDrag_Point();
        // With the point at (400,100) selected, a double click on it removes it, joining the curve
        // and the line into one command.
        h.CheckDoubleClick(400, 100);
        assertEquals("100,100 700,100", ends(g.get(0)));
        // The joined command keeps a handle at x 700.
        assertEquals(700, g.get(0).get(1).points[1].x);
    }

    @Test
    public void handleToolDragsOnlyWhatIsSelected() {
        Glyph g = curveThenLine();
        HandleTool h = selected(g, 400, 100);
        h.OnStartDrag_Point(400, 100);
        h.OnEndDrag_Point();
        // (400,400) is the curve's second control point; dragging it to x 410 moves only that
        // handle, so every end point stays.
        h.OnStartDrag_Point(400, 400);	// the curve's end-side handle
        h.OnDrag_Point(410, 400);
        h.OnEndDrag_Point();
        assertEquals("100,100 400,100 700,100", ends(g.get(0)));
        h.setGlyph(g);
        // After setGlyph there is no active drag, so OnDrag_Point changes nothing.
        h.OnDrag_Point(420, 400);
        h.OnStartDrag_Stroke(900, 900);
        // A stroke drag started on empty space (900,900) does not start a point drag either, so
        // the handle stays at 410.
        h.OnDrag_Point(430, 400);
        assertEquals(410, g.get(0).get(1).points[1].x);
        h = selected(g, 400, 100);
        h.unselect();
        h.OnStartDrag_Point(900, 900);
        // After unselect, a double click on empty space removes nothing; all 3 commands remain.
        h.CheckDoubleClick(900, 900);
        assertEquals(3, g.get(0).size());
    }

    @Test
    public void resetForgetsTheLastExitPoint() {
        Glyph g = curveThenLine();
        g.connectedOutStrokeIndex = 0;
        g.connectedOutCommandIndex = 2;
        GlyphArrange ga = new GlyphArrange(GlyphArrange.ARRANGE_MODE_VIEWER);
        ga.drawGlyph(g, 3);
        ga.reset();
        // reset() clears the exit point left by the last drawGlyph.
        assertFalse(ga.connectedOut.available);
    }
}
