/*
 * Holds a named section of string key/value properties and converts glyph data to and from them.
 * Every typed read and write goes through the same string map, and ReadInt decodes both decimal
 * and "0x" hex text, so values stored by either WriteInt overload read back. WritePath and
 * ReadPath turn a glyph's strokes into a single "path" property and rebuild them from it.
 * WriteConnectedPoints and ReadConnectedPoints do the same for four connection indexes.
 * GlyphInfoUtil then writes the name and map out as text or binary.
 */
package draletra.editor.module;

import java.util.HashMap;
import java.util.StringTokenizer;

import draletra.editor.data.CRFPoint;
import draletra.editor.data.Glyph;
import draletra.editor.data.PathCommand;
import draletra.editor.data.Stroke;

public class GlyphInfo {
    public String strName = null;
    /**
     * Property store keyed by name; values are kept as strings, so a later write to a key replaces
     * the earlier value.
     */
    public HashMap<String, String> m_props = new HashMap<String, String>();

	public static final String KEY_NAME = "font name";
	public static final String KEY_TIME = "creation time";
	public static final String KEY_VER = "version";
	public static final String KEY_LANGPACK = "language pack";

	public static final byte GLOBAL_NAME = 0;
	public static final byte GLOBAL_TIME = 1;
	public static final byte GLOBAL_VER = 2;
	public static final byte GLOBAL_LANGPACK = 3;

    /**
     * Default for connection indexes that were never written; ReadConnectedPoints treats it as not
     * connected.
     */
    public static final int NULL_INDEX = -1;

    public void RemoveAll()
    {
        strName = null;
        m_props.clear();
    }

    public int ReadInt(String key)
    {
        // A missing key gives 0; Integer.decode accepts hex, so "0x00FF" reads as 255, and a
        // present but non-numeric value throws NumberFormatException.
        return m_props.get(key) == null ? 0 : Integer.decode(m_props.get(key));
    }

    public int ReadInt(String key, int def_value)
    {
        return m_props.get(key) != null ? Integer.decode(m_props.get(key)) : def_value;
    }

    public String ReadString(String key)
    {
        // A missing key returns the empty string rather than null.
        return m_props.get(key) == null ? "" : m_props.get(key);
    }
    public String ReadString(String key, String def_value)
    {
        return m_props.get(key) != null ? m_props.get(key) : def_value;
    }

    // Parses the "path" property: "M x y", "L x y" and "C x1 y1 x2 y2 x3 y3" commands
    boolean ReadPath(Glyph glyph)
    {
        // Without a path property the glyph is left unchanged; otherwise strokes are appended
        // after whatever the glyph already holds.
        if (!m_props.containsKey("path"))
        {
            return false;
        }

        String str = m_props.get("path");

        Stroke stroke = null;
        PathCommand path = null;
        CRFPoint[] p = { new CRFPoint(), new CRFPoint(), new CRFPoint() };

        StringTokenizer st;
        st = new StringTokenizer(str);
        while (st.hasMoreTokens()) {
            // Only the first character of each token selects the command, and tokens starting with
            // anything else are skipped; a known command takes its coordinates with nextToken,
            // which throws NoSuchElementException if too few remain.
            char c = st.nextToken().charAt(0);
            switch (c)
            {
                case ('C'):
                    // New points for each command so every PathCommand keeps its own coordinates
                    // instead of sharing objects with the next command.
                    p[0] = new CRFPoint();
                    p[1] = new CRFPoint();
                    p[2] = new CRFPoint();
                    p[0].x = Integer.parseInt(st.nextToken());
                    p[0].y = Integer.parseInt(st.nextToken());
                    p[1].x = Integer.parseInt(st.nextToken());
                    p[1].y = Integer.parseInt(st.nextToken());
                    p[2].x = Integer.parseInt(st.nextToken());
                    p[2].y = Integer.parseInt(st.nextToken());
                    // C and L append to the stroke opened by the most recent M, so a path must
                    // begin with M.
                    stroke.Add(new PathCommand(CT_CUBICTO, p[0], p[1], p[2]));
                    break;
                case ('L'):
                    p[0] = new CRFPoint();
                    p[0].x = Integer.parseInt(st.nextToken());
                    p[0].y = Integer.parseInt(st.nextToken());
                    stroke.Add(new PathCommand(CT_LINETO, p[0]));
                    break;
                case ('M'):
                    p[0] = new CRFPoint();
                    p[0].x = Integer.parseInt(st.nextToken());
                    p[0].y = Integer.parseInt(st.nextToken());
                    path = new PathCommand(CT_MOVETO, p[0]);

                    // Each M starts a new stroke: "M 0 0 L 5 5 M 9 9" gives two strokes, the first
                    // holding a move and a line, the second a move only.
                    int sub_path_index = glyph.Add(new Stroke());
                    stroke = glyph.get(sub_path_index);
                    stroke.Add(path);
                    break;
            }	
        }

        return true;
    }

    boolean ReadConnectedPoints(Glyph glyph)
    {
        glyph.connectedInStrokeIndex = ReadInt("connectedInStroke", NULL_INDEX);
        glyph.connectedInCommandIndex = ReadInt("connectedInCommand", NULL_INDEX);
        glyph.connectedOutStrokeIndex = ReadInt("connectedOutStroke", NULL_INDEX);
        glyph.connectedOutCommandIndex = ReadInt("connectedOutCommand", NULL_INDEX);

        // True only when both stroke indexes were stored; the command indexes may still be
        // NULL_INDEX.
        return (glyph.connectedInStrokeIndex != NULL_INDEX && glyph.connectedOutStrokeIndex != NULL_INDEX);
    }

    public void WriteInt(String key, int value)
    {
        WriteString(key, Integer.toString(value));
    }
    public void WriteInt(String key, int value, boolean is_hex)
    {
        // The hex form pads to four digits, so 255 becomes "0x00FF", which ReadInt decodes back to
        // 255.
        WriteString(key, is_hex ? String.format("0x%04X", value) : String.format("%d",value));
    }

    public void WriteString(String key, String value)
    {
        m_props.put(key, value);
    }

    void WritePath(Glyph glyph)
    {
        int stroke_count = glyph.size();
        String strPath = "";
        for (int i=0; i<stroke_count; i++)
        {
            Stroke stroke = glyph.get(i);
            int command_count = stroke.size();
            for (int j=0; j<command_count; j++)
            {
                PathCommand path = stroke.get(j);
                switch (path.type)
                {
                    case (CT_MOVETO):
                        strPath += String.format("M %d %d ", path.points[0].x, path.points[0].y);
                        break;
                    case (CT_CUBICTO):
                        strPath += String.format("C %d %d %d %d %d %d ", path.points[0].x, path.points[0].y, path.points[1].x, path.points[1].y, path.points[2].x, path.points[2].y);
                        break;
                    case (CT_LINETO):
                        strPath += String.format("L %d %d ", path.points[0].x, path.points[0].y);
                        break;
                }
            }
        }
        // Every fragment ends with a space and trim drops the last one, giving for example "M 0 0
        // L 10 20".
        WriteString("path", strPath.trim());
    }

    void WriteConnectedPoints(Glyph glyph)
    {
        WriteInt("connectedInStroke", glyph.connectedInStrokeIndex);
        WriteInt("connectedInCommand", glyph.connectedInCommandIndex);
        WriteInt("connectedOutStroke", glyph.connectedOutStrokeIndex);
        WriteInt("connectedOutCommand", glyph.connectedOutCommandIndex);
    }
	
	static final int CT_MOVETO = 0;
	static final int CT_LINETO = 1;
	static final int CT_CUBICTO = 3;
}
