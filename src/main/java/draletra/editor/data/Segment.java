/*
 * Joins two Points into a segment. It keeps the given Point objects, so moving them moves the
 * segment.
 */
package draletra.editor.data;

import android.graphics.Point;

public class Segment {
	public Point p1;
	public Point p2;

	public Segment(Point p1, Point p2) {
		this.p1 = p1;
		this.p2 = p2;
	}
}
