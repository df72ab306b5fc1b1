/*
 * Holds the ordered path commands of one stroke and gives each appended or inserted command a
 * fresh id from a per-stroke counter, so ids stay unique within the stroke after edits.
 * GetCommandIndex finds a command by id. The counter travels with clone and with the parcel form,
 * so copies keep issuing new ids.
 */
package draletra.editor.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import draletra.editor.module.MathUtil;

public class Stroke extends ArrayList<PathCommand> implements Parcelable {
	private static final long serialVersionUID = -9094733338445752154L;
	
	// command type
	final static int CT_MOVETO	= 0;
	final static int CT_LINETO	= 1;
	final static int CT_CUBICTO	= 3;
	
	public int m_strokeID = 0;
	
	/**
	 * Next id to hand out; it starts at 1, so a command still carrying 0 has not been through Add
	 * or InsertAt.
	 */
	private int m_nextID = 1;
	
	public Stroke() {
		super();
	}
	
	public int GetCommandIndex(int idCommand) {
		int size = super.size();
		
		for(int i = 0; i < size; ++i)
			if(idCommand == get(i).commandID)
				return i;
		
		return -1;
	}
	
	/**
	 * Replaces the command but keeps the old slot's id, so lookups by id still find this position;
	 * the new object's own id is overwritten.
	 */
	public void SetAt(int index, PathCommand newPathCommand) 
	{
		int idCommand = get(index).commandID;
		super.set(index, newPathCommand);
		get(index).commandID = idCommand;
	}
	
	public int Add(PathCommand newPathCommand) 
	{
		super.add(newPathCommand);
		int index = super.size() - 1;
		get(index).commandID =  GetNextID();
		
		return index; // return size()-1
		
	}
		
	/**
	 * Shifts later commands right; ids are never renumbered, so id order need not match list
	 * order.
	 */
	public void InsertAt(int index, PathCommand newPathCommand)
	{
		super.add(index, newPathCommand);
		get(index).commandID = GetNextID();
	}
	
	public PathCommand MoveTo(CRFPoint p0)
	{
		return get(Add(new PathCommand(CT_MOVETO, p0)));
	}

	public PathCommand LineTo(CRFPoint p0)
	{
		return get(Add(new PathCommand(CT_LINETO, p0)));
	}

	public PathCommand CubicTo(CRFPoint p0, CRFPoint p1, CRFPoint p2)
	{
		return get(Add(new PathCommand(CT_CUBICTO, p0, p1, p2)));
	}
	
	/**
	 * Seeds bounds from the first command's points[0]. It then feeds MathUtil.UnionBounds
	 * points[0] of each later command, plus points[1] and points[2] for cubic steps. An empty
	 * stroke leaves bounds empty.
	 */
	void GetBounds(Rect bounds)
	{
		int size = this.size();
		bounds.setEmpty();
		if(size == 0) return;
		
		bounds.left		= get(0).points[0].x;
		bounds.top		= get(0).points[0].y;
		bounds.right	= get(0).points[0].x;
		bounds.bottom	= get(0).points[0].y;
		for(int i = 1; i < size; i++)
		{
			MathUtil.UnionBounds(bounds, get(i).points[0]);
			if( get(i).type == CT_CUBICTO)
			{
				MathUtil.UnionBounds(bounds, get(i).points[1]); // cubic control point
				MathUtil.UnionBounds(bounds, get(i).points[2]); // cubic end point
			}		
		}	
	}
	
	int GetNextID() {
		return m_nextID++;
	}

	@Override
	public Stroke clone()
	{
		Stroke stroke = new Stroke();
		stroke.m_strokeID = this.m_strokeID;
		stroke.m_nextID = this.m_nextID;
		
		// Uses ArrayList.add rather than Add, so the cloned commands keep their ids instead of
		// drawing new ones.
		for (int i = 0; i < this.size() ; i++)
		{
			stroke.add(this.get(i).clone());
		}
		
		return stroke;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_strokeID);
		dest.writeInt(m_nextID);
		
		dest.writeInt(this.size());
		for (int i = 0; i < this.size(); ++i)
		{
			dest.writeParcelable(get(i), flags);
		}
	}

	public static final Parcelable.Creator<Stroke> CREATOR 
	= new Parcelable.Creator<Stroke>() {
		public Stroke createFromParcel(Parcel in) {
			return new Stroke(in);
		}
		
		public Stroke[] newArray(int size) {
			return new Stroke[size];
		}
	};
	
	/**
	 * Reads in the order writeToParcel wrote: stroke id, id counter, count, then that many
	 * commands.
	 */
	private Stroke(Parcel in) {
		m_strokeID = in.readInt();
		m_nextID = in.readInt();
		
		int size = in.readInt();
		
		for (int i = 0; i < size; ++i)
		{
			add(in.readParcelable(PathCommand.class.getClassLoader()));
		}
	}
}
