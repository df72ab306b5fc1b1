/*
 * Static geometry helpers for points, segments and bounding rectangles. GetSmoothControlPoint
 * carries its rounding remainder across calls in the static accFixDist, so each result depends on
 * earlier calls.
 */
package draletra.editor.module;

import android.graphics.Point;
import android.graphics.Rect;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Segment;

public class MathUtil {

	private static double accFixDist = 0.0;

	static public double Distance(Point pf1, Point pf2) {
		int ti_dx = pf2.x - pf1.x , ti_dy = pf2.y - pf1.y;
		return Math.sqrt(ti_dx * ti_dx + ti_dy * ti_dy);
	}

	/**
	 * Perpendicular distance to the infinite line through the segment's endpoints.
	 */
	static public double Distance(Point pf1, Segment sf2) {
		double td_dx = (double)sf2.p2.x - sf2.p1.x , td_dy = (double)sf2.p2.y - sf2.p1.y;
		
		// The cross product of the segment direction and the vector to the point, divided by the
		// segment length. Coinciding endpoints make the divisor zero.
		return Math.abs(td_dy * (pf1.x - sf2.p1.x) - td_dx * (pf1.y - sf2.p1.y)) / 
			Math.sqrt(td_dx * td_dx + td_dy * td_dy); 
	}
	
	static public boolean GetSmoothControlPoint(Point ps_curr, Point ps_prev, double df_dist_from_curr, Point ps_con) {
	    // 현재,이전 좌표를 이어주는 직선 위 or df_dist_from_curr거리만큼 떨어진 점을 return
	    Point ps_controlvv = new Point(ps_curr.x - ps_prev.x, ps_curr.y - ps_prev.y); 
	    
	    // Coinciding points give no direction, so ps_con is left unchanged and false is returned.
	    if (ps_controlvv.x == 0 && ps_controlvv.y == 0) return false;
	    
	    double td_vlen = Math.sqrt(ps_controlvv.x * ps_controlvv.x + ps_controlvv.y * ps_controlvv.y);
	    
	    // The unit vector from prev to curr is scaled by the distance, so ps_con lands beyond curr
	    // on that line. For example, prev (0,0), curr (3,4) and distance 2.5 give (1.5, 2.0),
	    // truncated to (1, 2) with 0.5 carried.
	    double tf_x = (ps_controlvv.x / td_vlen) * df_dist_from_curr;
	    double tf_y = (ps_controlvv.y / td_vlen) * df_dist_from_curr;
	    
	    ps_controlvv.x = (int) tf_x;
	    ps_controlvv.y = (int) tf_y;
	    
	    accFixDist += Math.abs(tf_x - ps_controlvv.x);
	    accFixDist += Math.abs(tf_y - ps_controlvv.y);
	    
	    // Once the carried truncation exceeds 2, each nonzero component moves one pixel away from
	    // zero and 1 is taken off the carry. This returns the lost fractions over a run of calls.
	    if (accFixDist > 2) {
	    	if (ps_controlvv.x != 0)  {
	    		accFixDist -= 1; 
	    		ps_controlvv.x = ps_controlvv.x > 0 ? ps_controlvv.x + 1 : ps_controlvv.x - 1;
	    	}
	    	if (ps_controlvv.y != 0)  {
	    		accFixDist -= 1;
	    		ps_controlvv.y = ps_controlvv.y > 0 ? ps_controlvv.y + 1 : ps_controlvv.y - 1;
	    	}
	    }
	    	
	    ps_con.x = ps_curr.x + ps_controlvv.x;
	    ps_con.y = ps_curr.y + ps_controlvv.y;
	    return true;
	}

	static public void UnionBounds(Rect pr, CRFPoint pfpoint) {
		pr.left = min(pr.left, pfpoint.x);
		pr.top = min(pr.top, pfpoint.y);
		pr.right = max(pr.right, pfpoint.x);
		pr.bottom = max(pr.bottom, pfpoint.y);
	}

	static public int max(int a, int b) {
		if(a > b) return a;
		return b;
	}

	static public int min(int a, int b) {
		if(a < b) return a;
		return b;
	}
}
