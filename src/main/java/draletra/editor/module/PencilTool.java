/*
 * Turns a drag gesture into a smooth stroke and adds it to a glyph. Calls must run in order:
 * OnStartDrag resets the raw point buffer, OnDrag appends to it, and OnEndDrag appends the last
 * point. OnEndDrag then thins the points in two passes: a minimum-spacing filter, then
 * Douglas–Peucker recursion, both using nTol. It then builds a Stroke from what remains: a
 * straight line for two points, or a chain of cubic curves whose control points come from
 * GetControlPoints.
 */
package draletra.editor.module;

import android.graphics.Point;

import java.util.ArrayList;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.Segment;
import draletra.editor.data.Stroke;

public class PencilTool {
	/**
	 * Tolerance used twice in Simplify: as the minimum spacing between kept points and as the
	 * largest allowed deviation from a chord in SimplifyDP.
	 */
	public double		nTol				= 5.0;

	/**
	 * Used only on the last span: if its two end points are closer than this, no curve is drawn
	 * for that span.
	 */
	private double lastBBICHIMLimit = 120;
	// 최근 곡률조절용

	public PencilTool() {
	}

	/**
	 * Raw points of the current drag, shared by the three drag methods; OnEndDrag empties it when
	 * done.
	 */
	public ArrayList<Point>	m_inputPoints = new ArrayList<Point>();

	/**
	 * Clearing here drops any points left from an earlier drag that never ended.
	 */
	public void OnStartDrag(int x, int y) {
		m_inputPoints.clear();
		m_inputPoints.add(new Point(x, y));
	}

	public void OnDrag(int x, int y) {
		m_inputPoints.add(new Point(x, y));
	}

	/**
	 * @param glyph
	 * @return
	 */
	public boolean OnEndDrag(int x, int y, Glyph glyph) {
		Stroke stroke;
		m_inputPoints.add(new Point(x, y));

		ArrayList<Point> simplePoints = new ArrayList<Point>();
		// m_inputPoints always has at least the end point here, so Simplify's get(0) has data.
		Simplify(nTol, simplePoints, m_inputPoints);



		// Cleared before the size check, so a rejected gesture also leaves nothing behind.
		m_inputPoints.clear();
		// A tap with no movement, such as points (3,3) and (3,3), thins to one point, so false is
		// returned and the glyph is left unchanged.
		if(simplePoints.size() < 2)
			return false;


		// start point
		stroke = new Stroke();
		stroke.MoveTo(new CRFPoint(simplePoints.get(0)));

		if(simplePoints.size() == 2)
			stroke.LineTo(new CRFPoint(simplePoints.get(1)));
		else {
			Point p1 = new Point();
			Point p2 = new Point();
			// Each pass draws one cubic from point i to point i+1, ending exactly on nextS.
			for(int i=0; i<simplePoints.size()-1; ++i) {
				if(i == simplePoints.size()-2) {
					int xd = simplePoints.get(i).x - simplePoints.get(i+1).x;
					int yd = simplePoints.get(i).y - simplePoints.get(i+1).y;
					// Example: if the last two points are (0,0) and (60,80), they are 100 apart,
					// which is below 120, so the stroke ends at the earlier point.
					if(Math.sqrt((xd * xd) + (yd * yd)) < lastBBICHIMLimit) {
						continue;
					}
				}

				Point prevS, prevP, nextP, nextS;
				// Neighbours are clamped at both ends. With 4 points, i=0 uses indices 0,0,1,2 and
				// i=2 uses 1,2,3,3.
				prevS = (i==0?simplePoints.get(0):simplePoints.get(i-1));
				prevP = simplePoints.get(i);
				nextP = simplePoints.get(i + (i+1==simplePoints.size()-1?1:2));
				nextS = simplePoints.get(i + 1);
				GetControlPoints(prevS, prevP, nextS, nextP, p1, p2);
				stroke.CubicTo(new CRFPoint(p1), new CRFPoint(p2), new CRFPoint(nextS));
			}
		}
		glyph.Add(stroke);
		return true;
	}

	/**
	 * A negative value, or one equal to the current value, is ignored; the tolerance in effect is
	 * always returned.
	 */
	public	double	setNtol(double ntol)
	{
		if(nTol != ntol && 0 <= ntol)
			nTol = ntol;
		return nTol;
	}

	/**
	 * Needs a non-empty data list. The first pass keeps a point only if it is at least tol from
	 * the last kept point. The final raw point is added if it is not already the last kept point.
	 */
	private void Simplify(double tol, ArrayList<Point> output, ArrayList<Point> data) {
		int mnSize = data.size();
		ArrayList<Point> simple = new ArrayList<Point>();

		Point p = data.get(0);
		simple.add(p);

		for(int i=1; i<mnSize; ++i){
			if(MathUtil.Distance(p, data.get(i))>=tol){
				simple.add(data.get(i));
				p = data.get(i);
			}
		}
		if(p.x != data.get(mnSize-1).x || p.y != data.get(mnSize-1).y) {
			simple.add(data.get(mnSize-1));
		}

		int nSize = simple.size();
		// 중요한 데이터를 표시하기 위해 플래그 사용 (임시)
		ArrayList<Boolean> isPoint = new ArrayList<Boolean>();

		// 기본적으로 처음과 끝은 포함되어야 한다.
		isPoint.add(true);
		// Only the two end points start out flagged as kept; SimplifyDP flags interior points as
		// it needs them.
		for(int i=1; i<nSize-1; ++i) {
			isPoint.add(false);
		}
		isPoint.add(true);

		SimplifyDP(tol, simple, 0, nSize-1, isPoint);

		for(int i=0; i<nSize; ++i){
			if(isPoint.get(i)){
				output.add(simple.get(i));
			}
		}
	}

	/**
	 * Finds the interior point farthest from the chord between i and j. The strict > keeps the
	 * first one on ties. If that distance is over tol, the point is flagged and both halves are
	 * handled by recursion. Spans with no interior point stop at once.
	 */
	private void SimplifyDP(double tol, ArrayList<Point> data, int i, int j, ArrayList<Boolean> isPoint){
		Segment seg = new Segment(data.get(i), data.get(j));
		int nIndex = i;
		double dDist = 0;

		if(j<=(i+1))
			return;

		for(int k=i+1; k<j; ++k) {
			double distance = MathUtil.Distance(data.get(k), seg);
			if(distance > dDist) {
				dDist = distance;
				nIndex = k;
			}
		}

		if(dDist > tol) {
			isPoint.set(nIndex, true);
			SimplifyDP(tol, data, i, nIndex, isPoint);
			SimplifyDP(tol, data, nIndex, j, isPoint);
		}
	}


	/**
	 * Scd(source control), Tcd(next control)
	 *
	 * sP ------ sp ------ tp ------ tP
	 */
	private void GetControlPoints(Point sP, Point sp, Point tp, Point tP, Point Scd, Point Tcd) {
		// Writes the results into Scd and Tcd. The midpoints of the three spans are truncated to
		// ints.
		double	Ass = 1.0;
		Point	smcp1, mcp1mcp2, mcp2tcp;

		smcp1 = new Point((int)((sP.x + sp.x) / 2.0), (int)((sP.y + sp.y) / 2.0));
		mcp1mcp2 = new Point((int)((sp.x + tp.x) / 2.0), (int)((sp.y + tp.y) / 2.0));
		mcp2tcp = new Point((int)((tp.x + tP.x) / 2.0), (int)((tp.y + tP.y) / 2.0));

		double sp_sP_Distance = Math.sqrt((sp.x - sP.x) * (sp.x - sP.x) + (sp.y - sP.y) * (sp.y - sP.y));
		double tp_sp_Distance = Math.sqrt((tp.x - sp.x) * (tp.x - sp.x) + (tp.y - sp.y) * (tp.y - sp.y));
		double tP_tp_Distance = Math.sqrt((tP.x - tp.x) * (tP.x - tp.x) + (tP.y - tp.y) * (tP.y - tp.y));

		// Each ratio is the first span's share of the two spans' total length. It picks a point on
		// the line between two midpoints.
		double R1 = sp_sP_Distance / (sp_sP_Distance + tp_sp_Distance);
		double R2 = tp_sp_Distance / (tp_sp_Distance + tP_tp_Distance);

		Point temp1 = new Point((int)(smcp1.x + (mcp1mcp2.x - smcp1.x) * R1), (int)(smcp1.y + (mcp1mcp2.y - smcp1.y) * R1));
		Point temp2 = new Point((int)(mcp1mcp2.x + (mcp2tcp.x - mcp1mcp2.x) * R2), (int)(mcp1mcp2.y + (mcp2tcp.y - mcp1mcp2.y) * R2));


		// With Ass at 1.0 this reduces to mcp1mcp2 + sp − temp1. Example: sP=sp=(0,0), tp=(10,0),
		// tP=(20,0) gives R1=0, temp1=(0,0), Scd=(5,0); R2=0.5, temp2=(10,0), Tcd=(5,0).
		Scd.x = (int)(temp1.x + ((mcp1mcp2.x - temp1.x) * Ass) + sp.x - temp1.x);
		Scd.y = (int)(temp1.y + ((mcp1mcp2.y - temp1.y) * Ass) + sp.y - temp1.y);

		Tcd.x = (int)(temp2.x + ((mcp1mcp2.x - temp2.x) * Ass) + tp.x - temp2.x);
		Tcd.y = (int)(temp2.y + ((mcp1mcp2.y - temp2.y) * Ass) + tp.y - temp2.y);


	}
}
