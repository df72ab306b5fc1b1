/*
 * An integer point that can travel in an Intent or Bundle as a Parcelable, with conversions to and
 * from android.graphics.Point.
 */
package draletra.editor.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class CRFPoint implements Parcelable {
	public int x = 0;
	public int y = 0;

	public CRFPoint() {
	}

	public CRFPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public CRFPoint(CRFPoint p) {
		this(p.x, p.y);
	}

	public CRFPoint(Point p) {
		this(p.x, p.y);
	}

	/**
	 * Returns a new object, so a stored copy does not move when the source point changes;
	 * GlyphArray.makeGlyph relies on this.
	 */
	public CRFPoint clone() {
		return new CRFPoint(x, y);
	}

	public Point toPoint() {
		return new Point(x, y);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
	}

	public static final Parcelable.Creator<CRFPoint> CREATOR
	= new Parcelable.Creator<CRFPoint>() {
		public CRFPoint createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first int read becomes x, which
			// matches the write order of x then y.
			return new CRFPoint(in.readInt(), in.readInt());
		}

		public CRFPoint[] newArray(int size) {
			return new CRFPoint[size];
		}
	};
}
