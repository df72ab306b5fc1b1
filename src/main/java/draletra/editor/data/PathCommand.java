/*
 * Holds one drawing step of a stroke outline: a type code plus three points. Move and line steps
 * use only points[0], while a cubic step uses all three and ends at points[2]. Commands are
 * deep-copied with clone and sent through a Parcel, which writes and reads the id, then the type,
 * then the three points.
 */
package draletra.editor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PathCommand implements Parcelable {
	public final static int CT_MOVETO = 0;
	public final static int CT_LINETO = 1;
	public final static int CT_CUBICTO= 3;
	
	public int			commandID = 0;
	public int			type = 0;
	/**
	 * Each instance gets its own three-slot array, and the shorter constructors fill unused slots
	 * with (0,0) so they are not left null.
	 */
	public CRFPoint[]	points = new CRFPoint[3];
	
	public PathCommand() {
		this.commandID		= 0;
		this.type			= CT_MOVETO;

		this.points[0]		= new CRFPoint(0, 0);
		this.points[1]		= new CRFPoint(0, 0);
		this.points[2]		= new CRFPoint(0, 0);
	}
	
	/**
	 * commandID keeps its field default of 0 here; Stroke.Add and InsertAt assign the real id.
	 */
	public PathCommand(int type, CRFPoint p0) {
		this.type			= type;

		this.points[0]		= p0;
		this.points[1]		= new CRFPoint(0, 0);
		this.points[2]		= new CRFPoint(0, 0);
	}
	
	public PathCommand(int type, CRFPoint p0, CRFPoint p1, CRFPoint p2) {
		this.type			= type;
		this.points[0] 		= p0;
		this.points[1] 		= p1;
		this.points[2] 		= p2;
	}

	public PathCommand(int idCommand, int type, CRFPoint p0, CRFPoint p1, CRFPoint p2) {
		this.commandID		= idCommand;
		this.type			= type;
		this.points[0] 		= p0;
		this.points[1] 		= p1;
		this.points[2] 		= p2;
	}
	
	public CRFPoint GetLastPoint()
	{
		switch(type)
		{
		case CT_MOVETO:
		case CT_LINETO:
			return this.points[0];
		case CT_CUBICTO:
			return this.points[2];
		}
	
		// Any type code other than the three constants falls through to a fresh (0,0) point
		// instead of a stored one.
		return new CRFPoint(0, 0);
	}
	
	@Override
	public PathCommand clone()
	{
		// Starts from the default constructor, then overwrites every field, giving each slot the
		// clone() of this command's point.
		PathCommand newPaCommand = new PathCommand();
		newPaCommand.commandID	 	= this.commandID;
		newPaCommand.type			= this.type;
		newPaCommand.points[0] 	= this.points[0].clone();
		newPaCommand.points[1] 	= this.points[1].clone();
		newPaCommand.points[2] 	= this.points[2].clone();
		
		return newPaCommand;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(commandID);
		dest.writeInt(type);
		dest.writeParcelable(points[0], flags);
		dest.writeParcelable(points[1], flags);
		dest.writeParcelable(points[2], flags);
	}

	public static final Parcelable.Creator<PathCommand> CREATOR 
	= new Parcelable.Creator<PathCommand>() {
		public PathCommand createFromParcel(Parcel in) {
			return new PathCommand(in);
		}

		public PathCommand[] newArray(int size) {
			return new PathCommand[size];
		}
	};
	
	/**
	 * Must read in exactly the order writeToParcel wrote; CRFPoint's class loader lets the parcel
	 * rebuild the point objects.
	 */
	private PathCommand(Parcel in) {
		commandID = in.readInt();
		type = in.readInt();
		points[0] = in.readParcelable(CRFPoint.class.getClassLoader());
		points[1] = in.readParcelable(CRFPoint.class.getClassLoader());
		points[2] = in.readParcelable(CRFPoint.class.getClassLoader());
	}
}
