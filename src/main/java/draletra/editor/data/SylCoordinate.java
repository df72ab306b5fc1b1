/*
 * Pairs a glyph array with the left-top and right-bottom corners of its box; rect turns those
 * corners into an android Rect.
 */
package draletra.editor.data;

import android.graphics.Rect;

public class SylCoordinate {
	public CRFPoint lt;
	public CRFPoint rb;
	public GlyphArray glyph;
	
	public SylCoordinate(CRFPoint lt, CRFPoint rb, GlyphArray glyph) {
		this.lt = lt;
		this.rb = rb;
		this.glyph = glyph;
	}
	
	public SylCoordinate() {
		this.lt = new CRFPoint();
		this.rb = new CRFPoint();
		this.glyph = new GlyphArray();
	}
	
	public Rect rect() {
		return new Rect(lt.x, lt.y, rb.x, rb.y);
	}
}
