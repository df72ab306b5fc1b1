package draletra.editor.module;

import android.graphics.Point;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Segment;
import draletra.editor.data.Stroke;

public class HandleTool
{
	private boolean sel_point_flag=false;/*!< true if user select a point*/
	private boolean move_stroke_flag=false;/*!< true if user move or resize a stroke*/
	private boolean move_point_flag=false;/*!< true if user move or resize a point*/
	/**
	 * -1 means no handle; 1 is points[1] of the selected command, 2 is points[0] of the command
	 * after it.
	 */
	private int num_selected_subpoint=-1;/*!< the sub number of selected point*/
	private int num_selected_stroke=-1;/*!< the number of selected stroke*/
	private int num_selected_point=-1;/*!< the number of selected point of stroke*/
	/**
	 * -1 means no drag position has been recorded yet.
	 */
	private int PosX=-1;/*!< x-coordinate of last drag position*/
	private int PosY=-1;/*!< y-coordinate of last drag position*/
	private int rangeStroke=5;/*!< distance limit to select stroke*/
	private int rangePoint=10;/*!< distance limit to select point*/
	
	private Glyph GlyphT;/*!< Glyph will be modify*/
	private Glyph writtenGlyph;/*!< reference to written glyph*/ 
	/** 
     * Create a new handle tool
     * set modified values to GlyphT
     * set reference to written glyph
     */
	public HandleTool(Glyph G,Glyph M)
	{
		// The references are stored as given, so all edits change G in place.
		GlyphT=G;
		writtenGlyph=M;
	}
	/**
	 * set Glyph modify
	 */
	public void setGlyph(Glyph G)
	{
		GlyphT=G;
		sel_point_flag=false;/// user has not select a point
		move_stroke_flag=false;/// user has not move a stroke yet
		move_point_flag=false;/// user has not move a point yet
		num_selected_stroke=-1;/// no stroke is selected
		num_selected_point=-1;/// no point is select
		PosX=-1;/// x-coordinate of last drag position
		PosY=-1;/// y-coordinate of last drag position
	}
	/**
	 * set distance limit to select stroke
	 * @param range -- distance limit
	 */
	public void setRangeStroke(int range)
	{
		this.rangeStroke=range;
	}
	/**
	 * set distance limit to select point
	 * @param range -- distance limit
	 */
	public void setRangePoint(int range)
	{
		this.rangePoint=range;
	}
	/**
	 * get number of selected stroke
	 * @return num_selected_stroke
	 */
	public int getStroke()
	{
		return num_selected_stroke;
	}
	/**
	 * get number of selected point
	 * @return num_selected_point
	 */
	public int getPoint()
	{
		return num_selected_point;
	}
	/**
	 * unselect index of point and stroke
	 */
	public void unselect()
	{
		// With no stroke selected there is no point to pick either.
		num_selected_stroke=-1;
		num_selected_point=-1;
		sel_point_flag=false;
	}
	/**
	 * check if a point is in stroke range
	 * @return number of stroke if success and -1 if false
	 */
	private int Check_Stroke(int X,int Y)
	{
		double d=0,range=rangeStroke;
		// The first stroke found within range wins, not the nearest one. Distances must be
		// strictly below rangeStroke, so with range 5 a touch exactly 5 away misses.
		for (int i=0;i<GlyphT.size();i++)
		{
			for (int j=0;j<GlyphT.get(i).size();j++)
			{
				/// check Moveto_c command
				if (GlyphT.get(i).get(j).type==PathCommand.CT_MOVETO)
				{
					Point P=new Point(GlyphT.get(i).get(j).points[0].x,GlyphT.get(i).get(j).points[0].y);
					Point T=new Point(X,Y);
					d=MathUtil.Distance(P,T);
				}
				/// check Lineto_c command
				else if (GlyphT.get(i).get(j).type==PathCommand.CT_LINETO)
				{
					Point P=new Point(GlyphT.get(i).get(j).points[0].x,GlyphT.get(i).get(j).points[0].y);
					Point P1=GlyphT.get(i).get(j-1).GetLastPoint().toPoint();
					Point T=new Point(X,Y);
					Segment S=new Segment(P,P1);
					d=MathUtil.Distance(T, S);
				}
				/// check Curveto_c command
				else if (GlyphT.get(i).get(j).type==PathCommand.CT_CUBICTO)
				{
					Point T=new Point(X,Y);
					float x,y;
					Stroke S=GlyphT.get(i);
					/// get previous point of current point
					if (S.get(j-1).type==PathCommand.CT_CUBICTO)
					{
						x=GlyphT.get(i).get(j-1).points[2].x;
						y=GlyphT.get(i).get(j-1).points[2].y;
					}
					else
					{
						x=GlyphT.get(i).get(j-1).points[0].x;
						y=GlyphT.get(i).get(j-1).points[0].y;
					}
					/// calculate points on curve
					for (float t=0;t<=1;t+=0.05)
					{
						// Samples run backwards along the curve: t=0 gives the end point
						// points[2], t=1 gives the previous anchor (x,y), so points[0] is the
						// handle on the start side and points[1] the handle on the end side.
						// Coordinates are truncated to int before measuring.
						float x_bz=(int)(x*t*t*t+GlyphT.get(i).get(j).points[0].x*3*t*t*(1-t)+GlyphT.get(i).get(j).points[1].x*3*t*(1-t)*(1-t)+GlyphT.get(i).get(j).points[2].x*(1-t)*(1-t)*(1-t));
						float y_bz=(int)(y*t*t*t+GlyphT.get(i).get(j).points[0].y*3*t*t*(1-t)+GlyphT.get(i).get(j).points[1].y*3*t*(1-t)*(1-t)+GlyphT.get(i).get(j).points[2].y*(1-t)*(1-t)*(1-t));
						Point P=new Point((int)x_bz,(int)y_bz);
						/// check distance between curve points and given point
						d=MathUtil.Distance(P,T);
						/// if d<range return this stroke
						if (d<range)
						{
							return i;
						}
					}
				}
				if (d<range)
				{
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * start drag to select stroke to move or resize
	 */
	public void OnStartDrag_Stroke(int X,int Y)
	{
		int num_stroke=Check_Stroke(X,Y);
		/// if a point is in stroke range
		if (num_stroke!=-1)
		{
			// A stroke only becomes movable when it is touched a second time; the first touch just
			// selects it.
			if (num_selected_stroke==num_stroke) move_stroke_flag=true;
			num_selected_point=-1;
			move_point_flag=false;
			sel_point_flag=false;
			num_selected_stroke=num_stroke;
			PosX=X;PosY=Y;
		}
		/// if no point is in stroke range
		else
		{
			num_selected_point=-1;
			sel_point_flag=false;
			move_stroke_flag=false;
			move_point_flag=false;
			num_selected_stroke=-1;
		}
	}
	/**
	 * while drag to move or resize stroke
	 * @param X -- current x-position
	 * @param Y -- current y-position
	 */
	public void OnDrag_Stroke(int X,int Y)
	{
		if (move_stroke_flag==true)
		{
			// Deltas are incremental because PosX and PosY advance after every call: start
			// (10,10), then (13,15) shifts by (3,5), then (14,15) by (1,0).
			int dX=X-PosX,dY=Y-PosY;
			for (int j=0;j<GlyphT.get(num_selected_stroke).size();j++)
			{
				if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_MOVETO)
				{
					GlyphT.get(num_selected_stroke).get(j).points[0].x+=dX;
					GlyphT.get(num_selected_stroke).get(j).points[0].y+=dY;
				}
				else if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_LINETO)
				{
					GlyphT.get(num_selected_stroke).get(j).points[0].x+=dX;
					GlyphT.get(num_selected_stroke).get(j).points[0].y+=dY;
				}
				else if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_CUBICTO)
				{
					GlyphT.get(num_selected_stroke).get(j).points[0].x+=dX;
					GlyphT.get(num_selected_stroke).get(j).points[0].y+=dY;
					GlyphT.get(num_selected_stroke).get(j).points[1].x+=dX;
					GlyphT.get(num_selected_stroke).get(j).points[1].y+=dY;
					GlyphT.get(num_selected_stroke).get(j).points[2].x+=dX;
					GlyphT.get(num_selected_stroke).get(j).points[2].y+=dY;
				}				
			}	
			PosX=X;
			PosY=Y;
		}
		
	}
	/**
	 * when end drag to move or resize stroke
	 * @return true if user has just completed move or resize a stroke
	 */
	public boolean OnEndDrag_Stroke()
	{
		if (num_selected_stroke!=-1)
		{
			// Leaving sel_point_flag set lets the next touch pick a point of the selected stroke.
			sel_point_flag=true;
		}
		else sel_point_flag=false;
		move_point_flag=false;
		if (move_stroke_flag==true)
		{
			move_stroke_flag=false;
			return true;
		}
		else
		{
			move_stroke_flag=false;
			return false;
		}
		
	}
	/**
	 * delete the stroke near the given position
	 * @return true if sucessfully delete
	 */
	public boolean Delete(int X,int Y)
	{
		num_selected_stroke=Check_Stroke(X,Y);
		if (num_selected_stroke!=-1)
		{
			Glyph temp=new Glyph();
			for (int i=0;i<GlyphT.size();i++)
			{
				if (i!=num_selected_stroke) temp.add(GlyphT.get(i));
			}
			// Clearing and refilling keeps the same Glyph instance in GlyphT; only its contents
			// change.
			GlyphT.clear();
			for (int i=0;i<temp.size();i++)
				GlyphT.add(temp.get(i));
			num_selected_stroke=-1;
			sel_point_flag=false;
			return true;
		}
		else
		{
			return false;
		}
	}	
	/**
	 * check if a point is in selected stroke
	 * @return number of point if sucess and -1 if false
	 */
	private int Check_Point(int X,int Y)
	{
		// Precondition: num_selected_stroke must be a valid index; at -1 the get call fails.
		// Handles are checked before the anchor, so a handle lying on top of an anchor is picked
		// first.
		double d=rangePoint+1,d1=rangePoint+1,d2=rangePoint+1,range=rangePoint;
		num_selected_subpoint=-1;
		for (int j=0;j<GlyphT.get(num_selected_stroke).size();j++)
		{
			/// check if is a Moveto_c command
			if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_MOVETO)
			{
				Point P=new Point(GlyphT.get(num_selected_stroke).get(j).points[0].x,GlyphT.get(num_selected_stroke).get(j).points[0].y);
				Point T=new Point(X,Y);
				d=MathUtil.Distance(P,T);
			}
			/// check if is a Lineto_c command
			else if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_LINETO)
			{
				Point P=new Point(GlyphT.get(num_selected_stroke).get(j).points[0].x,GlyphT.get(num_selected_stroke).get(j).points[0].y);
				Point T=new Point(X,Y);
				d=MathUtil.Distance(P,T);
			}
			/// check if is a Curveto_c command
			else if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_CUBICTO)
			{
				// Handles are tested only next to the already selected anchor: points[1] of
				// command j is the incoming handle of anchor j (subpoint 1), points[0] of command
				// j is the outgoing handle of anchor j-1 (subpoint 2). d1 and d2 start at
				// rangePoint+1 so they cannot match until measured.
				if (num_selected_point==j)
				{
					Point Puncon1=new Point(GlyphT.get(num_selected_stroke).get(j).points[1].x,GlyphT.get(num_selected_stroke).get(j).points[1].y);
					Point T=new Point(X,Y);
					d1=MathUtil.Distance(Puncon1,T);
				}
				if (num_selected_point==j-1)
				{
					Point Punscon=new Point(GlyphT.get(num_selected_stroke).get(j).points[0].x,GlyphT.get(num_selected_stroke).get(j).points[0].y);
					Point T=new Point(X,Y);
					d2=MathUtil.Distance(Punscon,T);
				}
				Point Pcon=new Point(GlyphT.get(num_selected_stroke).get(j).points[2].x,GlyphT.get(num_selected_stroke).get(j).points[2].y);
				Point T=new Point(X,Y);
				d=MathUtil.Distance(Pcon,T);
			}
			/// check if subpoint1 is in selected stroke
			if (d1<range)
			{
				if (num_selected_point==j) 
				{
					num_selected_subpoint=1;
					return j;
				}
				else
				{
					num_selected_subpoint=-1;
				    return -1;
				}    
			}
			if (d2<range)
			{
				if (num_selected_point==j-1) 
				{
					num_selected_subpoint=2;
					return j-1;
				}
				else
				num_selected_subpoint=-1;
				return -1;
			}
			if (d<range)
			{
				num_selected_subpoint=-1;
				return j;
			}
		}
		return -1;
	}
	/**
	 * start drag to move or resize a point when user select a point
	 */
	public void OnStartDrag_Point(int X,int Y)
	{
		// Nothing happens unless a stroke drag ended with a stroke selected.
		if (sel_point_flag==true)
		{
			int num_point=Check_Point(X,Y);
			/// if a point must be move or resize
			if (num_point!=-1)
			{
				sel_point_flag=false;
				move_stroke_flag=false;
				move_point_flag=true;
				PosX=X;
				PosY=Y;
				num_selected_point=num_point;
			}
			/// if no point move or resize
			else
			{
				num_selected_point=-1;
			}			
		}

	}
	/**
	 * while drag to move or resize the point
	 * @param X -- current x-position of Glyph position
	 * @param Y -- current y-position of Glyph position
	 */
	public void OnDrag_Point(int X,int Y)
	{
		float dX=X-PosX,dY=Y-PosY;
		if (num_selected_subpoint!=-1 && num_selected_point!=-1)
		{
			// The incoming handle moves by the drag delta; the opposite handle in the next command
			// is then recomputed from the anchor and this handle, keeping its previous length, and
			// written only if GetSmoothControlPoint returns true.
			if (num_selected_subpoint==1)
			{
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].x+=dX;
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].y+=dY;
				if (num_selected_point+1<GlyphT.get(num_selected_stroke).size() && GlyphT.get(num_selected_stroke).get(num_selected_point+1).type==PathCommand.CT_CUBICTO)
				{
					double distance=MathUtil.Distance(GlyphT.get(num_selected_stroke).get(num_selected_point).points[2].toPoint(), GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].toPoint());
					Point P=new Point();
					if (MathUtil.GetSmoothControlPoint(GlyphT.get(num_selected_stroke).get(num_selected_point).points[2].toPoint(),GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].toPoint(),distance,P) == true)
					{
						GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].x=P.x;
						GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].y=P.y;
					}				
				}
			}
			else if (num_selected_subpoint==2)
			{
				GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].x+=dX;
				GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].y+=dY;
				// Subpoint 2 is only set when Check_Point found command num_selected_point+1, so
				// that index exists here. The incoming handle is recomputed at its existing
				// length.
				double distance=MathUtil.Distance(GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].toPoint(),GlyphT.get(num_selected_stroke).get(num_selected_point).points[2].toPoint());
				Point P=new Point();
				if (MathUtil.GetSmoothControlPoint(GlyphT.get(num_selected_stroke).get(num_selected_point).points[2].toPoint(),GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].toPoint(),distance,P) == true)
				{
					GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].x=P.x;
					GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].y=P.y;
				}
			}
		}
		else if (move_point_flag==true)
		{
			if (GlyphT.get(num_selected_stroke).get(num_selected_point).type==PathCommand.CT_MOVETO)
			{
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[0].x+=dX;
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[0].y+=dY;
				// A moveto anchor carries the following curve's first handle with it.
				if (GlyphT.get(num_selected_stroke).get(num_selected_point+1).type==PathCommand.CT_CUBICTO)
				{
					GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].x+=dX;
					GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].y+=dY;
				}
			}
			else if (GlyphT.get(num_selected_stroke).get(num_selected_point).type==PathCommand.CT_LINETO)
			{
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[0].x+=dX;
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[0].y+=dY;
			}
			else if (GlyphT.get(num_selected_stroke).get(num_selected_point).type==PathCommand.CT_CUBICTO)
			{
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].x+=dX;
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[1].y+=dY;
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[2].x+=dX;
				GlyphT.get(num_selected_stroke).get(num_selected_point).points[2].y+=dY;
				// Moving a curve anchor drags its incoming handle and the next command's outgoing
				// handle by the same delta, so the handle shape around the anchor is kept.
				if (num_selected_point+1<GlyphT.get(num_selected_stroke).size() && GlyphT.get(num_selected_stroke).get(num_selected_point+1).type==PathCommand.CT_CUBICTO)
				{
					GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].x+=dX;
					GlyphT.get(num_selected_stroke).get(num_selected_point+1).points[0].y+=dY;
				}
			}
		}
		// The position advances even when nothing was moved.
		PosX=X;
		PosY=Y;
	}
	/**
	 * when end drag to move or resize point
	 * @return true if user just completed move or resize a point
	 */
	public boolean OnEndDrag_Point()
	{
		if (num_selected_stroke!=-1)
			sel_point_flag=true;
		else sel_point_flag=false;
		move_stroke_flag=false;
		// Returns true only when a point was actually moved during this drag.
		if (move_point_flag==true)
		{
			move_point_flag=false;
			return true;
		}
		else 
		{
			move_point_flag=false;
			return false;
		}
		
	}
	/**
	 * add or delete the point when user double clicks
	 */
	public void CheckDoubleClick(int X,int Y)
	{
		// Acts only after a stroke drag has ended with a selection and the click hits that same
		// stroke: clicking the selected point deletes it, anything else inserts a point.
		if (sel_point_flag==true)
		{
			int s=num_selected_stroke;
			int p=num_selected_point;
			int s1=Check_Stroke(X,Y);
			if (s==s1)
			{
				int p1=Check_Point(X,Y);
				if (p==p1 && p!=-1) 
				{
					DeletePoint();
				}
				else InsertPoint(X,Y);
			}
		}
	}
	/**
	 * insert a new point to next or previous of selected point
	 * calculate two new control points
	 * create two new commands
	 * update current command
	 */
	private void InsertPoint(int X,int Y)
	{
		Point Sub1=new Point(),Sub2=new Point();
		// Only line and curve commands closer than 5 to (X,Y) count, independent of rangeStroke.
		// If none qualifies, j_min stays -1 and the stroke is rebuilt unchanged.
		double d=5,x=0;
		int j_min=-1;
		float x_bz=0,y_bz=0;
		for (int j=0;j<GlyphT.get(num_selected_stroke).size();j++)
		{
			/// if is a Moveto_c command
			if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_MOVETO)
			{
				Point P=new Point(GlyphT.get(num_selected_stroke).get(j).points[0].x,GlyphT.get(num_selected_stroke).get(j).points[0].y);
				Point T=new Point(X,Y);
				x=MathUtil.Distance(P,T);
			}
			/// if is a Lineto_c command
			else if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_LINETO)
			{
				Point P=new Point(GlyphT.get(num_selected_stroke).get(j).points[0].x,GlyphT.get(num_selected_stroke).get(j).points[0].y);
				Point P1=GlyphT.get(num_selected_stroke).get(j-1).GetLastPoint().toPoint();
				Point T=new Point(X,Y);
				Segment S=new Segment(P,P1);
				x=MathUtil.Distance(T, S);
				if (x<d) {Sub1.set((P1.x+X)/2,(P1.y+Y)/2); Sub2.set((P.x+X)/2,(P.y+Y)/2);}
			}
			/// if is a Curveto_c command
			else if (GlyphT.get(num_selected_stroke).get(j).type==PathCommand.CT_CUBICTO)
			{
				Point T=new Point(X,Y);
				float x_init,y_init;
				Stroke S=GlyphT.get(num_selected_stroke);
				/// get previous point of selected point
				if (S.get(j-1).type==PathCommand.CT_CUBICTO)
				{
					x_init=GlyphT.get(num_selected_stroke).get(j-1).points[2].x;
					y_init=GlyphT.get(num_selected_stroke).get(j-1).points[2].y;
				}
				else
				{
					x_init=GlyphT.get(num_selected_stroke).get(j-1).points[0].x;
					y_init=GlyphT.get(num_selected_stroke).get(j-1).points[0].y;
				}
				/// get the point of curve has minimum distance form X,Y
				for (float t=0;t<=1;t+=0.05)
				{
					x_bz=(int)(x_init*t*t*t+GlyphT.get(num_selected_stroke).get(j).points[0].x*3*t*t*(1-t)+GlyphT.get(num_selected_stroke).get(j).points[1].x*3*t*(1-t)*(1-t)+GlyphT.get(num_selected_stroke).get(j).points[2].x*(1-t)*(1-t)*(1-t));
					y_bz=(int)(y_init*t*t*t+GlyphT.get(num_selected_stroke).get(j).points[0].y*3*t*t*(1-t)+GlyphT.get(num_selected_stroke).get(j).points[1].y*3*t*(1-t)*(1-t)+GlyphT.get(num_selected_stroke).get(j).points[2].y*(1-t)*(1-t)*(1-t));
					Point P=new Point((int)x_bz,(int)y_bz);
					x=MathUtil.Distance(P,T);
					if (x<d)
					{
						d=x;
						j_min=j;
						// Sub1 is sampled halfway in parameter between the hit and the start
						// anchor, Sub2 halfway between the hit and the end; for t=0.4, Sub1 uses
						// s=0.7 and Sub2 uses s=0.2. Each becomes both handles of one of the two
						// curves that replace this one.
						float s=(float) (t+(1-t)*0.5);
						Sub1.x=(int)(x_init*s*s*s+GlyphT.get(num_selected_stroke).get(j).points[0].x*3*s*s*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[1].x*3*s*(1-s)*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[2].x*(1-s)*(1-s)*(1-s));
						Sub1.y=(int)(y_init*s*s*s+GlyphT.get(num_selected_stroke).get(j).points[0].y*3*s*s*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[1].y*3*s*(1-s)*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[2].y*(1-s)*(1-s)*(1-s));
						s=(float) (t*0.5);
						Sub2.x=(int)(x_init*s*s*s+GlyphT.get(num_selected_stroke).get(j).points[0].x*3*s*s*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[1].x*3*s*(1-s)*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[2].x*(1-s)*(1-s)*(1-s));
						Sub2.y=(int)(y_init*s*s*s+GlyphT.get(num_selected_stroke).get(j).points[0].y*3*s*s*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[1].y*3*s*(1-s)*(1-s)+GlyphT.get(num_selected_stroke).get(j).points[2].y*(1-s)*(1-s)*(1-s));
					}
				}
				
			}
			if (x<d && j>0)
			{
				d=x;
				j_min=j;
			}
		}
		/// update GlyphT and commands list
		Stroke ste=new Stroke();
		PathCommand Pc;
		for (int j=0;j<GlyphT.get(num_selected_stroke).size();j++)
		{
			if (j==j_min)
			{
				
				CRFPoint[] point=new CRFPoint[]{new CRFPoint(),new CRFPoint(),new CRFPoint()};
				point[0].x=Sub1.x;
				point[0].y=Sub1.y;
				point[1].x=Sub1.x;
				point[1].y=Sub1.y;
				point[2].x=X;
				point[2].y=Y;
				Pc=new PathCommand(j,PathCommand.CT_CUBICTO,point[0],point[1],point[2]);
				ste.Add(Pc);

				point=new CRFPoint[]{new CRFPoint(),new CRFPoint(),new CRFPoint()};
				point[0].x=Sub2.x;
				point[0].y=Sub2.y;
				point[1].x=Sub2.x;
				point[1].y=Sub2.y;
				point[2].x=GlyphT.get(num_selected_stroke).get(j).GetLastPoint().x;
				point[2].y=GlyphT.get(num_selected_stroke).get(j).GetLastPoint().y;
				Pc=new PathCommand(j,PathCommand.CT_CUBICTO,point[0],point[1],point[2]);
				ste.Add(Pc);
				
			}
			else
			{
				ste.Add(GlyphT.get(num_selected_stroke).get(j));
			}
		}
		// The Stroke instance inside GlyphT is reused; only its command list is replaced.
		GlyphT.get(num_selected_stroke).clear();
		for (int j=0;j<ste.size();j++)
		{
			GlyphT.get(num_selected_stroke).Add(ste.get(j));
		}
		j_min=-1;/// the split is in place, so the pass below must not split again
		int j=0;
		for(j=0;j<GlyphT.get(num_selected_stroke).size();j++)
		{
			if (j==j_min)
			{
				
				CRFPoint[] point=new CRFPoint[]{new CRFPoint(),new CRFPoint(),new CRFPoint()};
				point[0].x=Sub1.x;
				point[0].y=Sub1.y;
				point[1].x=Sub1.x;
				point[1].y=Sub1.y;
				point[2].x=X;
				point[2].y=Y;
				Pc=new PathCommand(j,PathCommand.CT_CUBICTO,point[0],point[1],point[2]);
				GlyphT.get(num_selected_stroke).InsertAt(j, Pc);

				point=new CRFPoint[]{new CRFPoint(),new CRFPoint(),new CRFPoint()};
				point[0].x=Sub2.x;
				point[0].y=Sub2.y;
				point[1].x=Sub2.x;
				point[1].y=Sub2.y;
				point[2].x=GlyphT.get(num_selected_stroke).get(j+1).points[2].x;
				point[2].y=GlyphT.get(num_selected_stroke).get(j+1).points[2].y;
				Pc=new PathCommand(j,PathCommand.CT_CUBICTO,point[0],point[1],point[2]);
				GlyphT.get(num_selected_stroke).SetAt(j+1,Pc);
				break;
				
			}
		}
		num_selected_point=-1;
	}
	/**
	 * delete the selected point
	 * note that a stroke must hold two or more points
	 */
	private void DeletePoint()
	{
		// Strokes with two or fewer commands are left untouched.
		if (GlyphT.get(num_selected_stroke).size()>2)
		{
			int i;
			Stroke S=new Stroke();
			// Removing the first point turns the next command into the moveto. A lineto already
			// has its anchor in points[0]; a curve's end anchor is copied from points[2] to
			// points[0] and its handles are zeroed.
			if (num_selected_point==0) /// check for starting point
			{
				if (GlyphT.get(num_selected_stroke).get(num_selected_point+1).type==PathCommand.CT_LINETO)/// check for the command after starting point
				{
					for (i=1;i<GlyphT.get(num_selected_stroke).size();i++)
						S.Add(GlyphT.get(num_selected_stroke).get(i));
					GlyphT.get(num_selected_stroke).clear();
					// In this branch the stroke object itself is replaced in the glyph.
					GlyphT.set(num_selected_stroke, S);
					GlyphT.get(num_selected_stroke).get(0).type=PathCommand.CT_MOVETO;
				}
				else
				{
					for (i=1;i<GlyphT.get(num_selected_stroke).size();i++)
						S.Add(GlyphT.get(num_selected_stroke).get(i));
					GlyphT.get(num_selected_stroke).clear();
					GlyphT.set(num_selected_stroke, S);
					GlyphT.get(num_selected_stroke).get(0).type=PathCommand.CT_MOVETO;
					GlyphT.get(num_selected_stroke).get(0).points[0].x=GlyphT.get(num_selected_stroke).get(0).points[2].x;
					GlyphT.get(num_selected_stroke).get(0).points[0].y=GlyphT.get(num_selected_stroke).get(0).points[2].y;
					GlyphT.get(num_selected_stroke).get(0).points[1].x=0;
					GlyphT.get(num_selected_stroke).get(0).points[1].y=0;
					GlyphT.get(num_selected_stroke).get(0).points[2].x=0;
					GlyphT.get(num_selected_stroke).get(0).points[2].y=0;
				}
			}
			else if (num_selected_point==GlyphT.get(num_selected_stroke).size()-1)/// if num_selected_point is last point
			{
				for (i=0;i<GlyphT.get(num_selected_stroke).size();i++)
				{
					if (i!=num_selected_point)
						S.Add(GlyphT.get(num_selected_stroke).get(i));
				}
				GlyphT.get(num_selected_stroke).clear();
				for (i=0;i<S.size();i++)
					GlyphT.get(num_selected_stroke).Add(S.get(i));
				num_selected_point=-1;
			}
			else 
			{
				// A middle point is merged with the following command into one curve: the
				// start-side handle comes from command i, the end-side handle and end point from
				// command i+1, and i++ skips the consumed command.
				for (i=0;i<GlyphT.get(num_selected_stroke).size();i++)
				{
					if (i!=num_selected_point)
					{
						S.Add(GlyphT.get(num_selected_stroke).get(i));
					}
					else
					{
						CRFPoint[] point=new CRFPoint[]{new CRFPoint(),new CRFPoint(),new CRFPoint()};
						point[0].x=GlyphT.get(num_selected_stroke).get(i).points[0].x;
						point[0].y=GlyphT.get(num_selected_stroke).get(i).points[0].y;
						point[1].x=GlyphT.get(num_selected_stroke).get(i+1).points[GlyphT.get(num_selected_stroke).get(i+1).type==PathCommand.CT_CUBICTO?1:0].x;
						point[1].y=GlyphT.get(num_selected_stroke).get(i+1).points[GlyphT.get(num_selected_stroke).get(i+1).type==PathCommand.CT_CUBICTO?1:0].y;
						point[2].x=GlyphT.get(num_selected_stroke).get(i+1).GetLastPoint().x;
						point[2].y=GlyphT.get(num_selected_stroke).get(i+1).GetLastPoint().y;
						S.Add(new PathCommand(i, PathCommand.CT_CUBICTO, point[0], point[1], point[2]));
						i++;
					}
				}
				GlyphT.get(num_selected_stroke).clear();
				for (i=0;i<S.size();i++)
					GlyphT.get(num_selected_stroke).Add(S.get(i));
				num_selected_point=-1;
			}
		}
	}
	/**
	 * start drag to move glyph
	 */
	public void OnStartDrag_Glyph(int X,int Y)
	{
		PosX=X;
		PosY=Y;
	}
	/**
	 * while drag glyph
	 */
	public void OnDrag_Glyph(int X,int Y)
	{
		int dX=X-PosX,dY=Y-PosY;
		// Type 3 glyphs whose written glyph is in group 6, 9 or 10 use ModifyOrg1, groups 7 or 8
		// use ModifyOrg2; everything else is moved with ModifyMove.
		if ((GlyphT.type==Glyph.GT_JONGSEONG) && ((writtenGlyph.group==6) || (writtenGlyph.group==9) || (writtenGlyph.group==10)))
			GlyphT.ModifyOrg1(dX, dY);
		else if ((GlyphT.type==Glyph.GT_JONGSEONG) && (writtenGlyph.group==7 || writtenGlyph.group==8))
			GlyphT.ModifyOrg2(dX, dY);
		else
			GlyphT.ModifyMove(dX, dY);
		PosX=X;
		PosY=Y;
	}
	/**
	 * end drag to move glyph
	 */
	public boolean OnEndDrag_Glyph(int X,int Y)
	{
		// Applies the delta since the last drag call: last drag at (50,20) and end at (52,20)
		// gives dX=2. Always returns true.
		int dX=X-PosX,dY=Y-PosY;
		if ((GlyphT.type==Glyph.GT_JONGSEONG) && ((writtenGlyph.group==6) || (writtenGlyph.group==9) || (writtenGlyph.group==10)))
			GlyphT.ModifyOrg1(dX, dY);
		else if ((GlyphT.type==Glyph.GT_JONGSEONG) && (writtenGlyph.group==7 || writtenGlyph.group==8))
			GlyphT.ModifyOrg2(dX, dY);
		else
			GlyphT.ModifyMove(dX, dY);
		return true;
	}
}
