/*
 * Keeps one editable character as an ordered list of strokes, each a list of path commands whose
 * points the transform methods scale or shift in place, together with marker points such as the
 * origin, next origin, the jong origin/next pairs and the advance. Add and InsertAt give each
 * stroke an ID from a per-glyph counter, and SetAt keeps the replaced stroke's ID, so
 * GetStrokeIndex can find a stroke by ID. GetBounds caches the union of stroke bounds until a
 * mutating method of this class clears it. detectCuttingPoint fills the four connected indices and
 * clearCuttingPoint resets them to -1.
 */
package draletra.editor.data;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import draletra.editor.module.MathUtil;

/**
 * Being an ArrayList, the glyph also exposes inherited add, remove and set; those store strokes
 * without assigning an m_strokeID or clearing the cached bounds, which only this class's own
 * methods do.
 */
public class Glyph extends ArrayList<Stroke> implements Parcelable {
    private static final long serialVersionUID = 4448705213029751988L;

    // 패스 명령 타입
    public static final int CT_MOVETO = 0;
    /**
     * The transforms touch points[0] to points[2] of a cubic command and only points[0] of a move
     * or line, and the scans below treat points[2] as a cubic's end point.
     */
    public static final int CT_LINETO = 1;
    public static final int CT_CUBICTO = 3;

    // 문자 타입
    public static final int GT_CHOSEONG = 1;
    public static final int GT_JUNGSEONG = 2;
    public static final int GT_JONGSEONG = 3;
    /**
     * GT_NORMAL glyphs have all six composition markers reset to (0,0) by AlignOrgs, while the
     * other types keep their set values.
     */
    public static final int GT_NORMAL = 0;

    // 파일을 위한 태그
    public static final int MP_NONE = 0;
    /**
     * GetMarkerPoint and SetMarkerPoint accept MP_BASE through MP_ADVANCE; any other tag falls
     * through their switches, returning NULL_POINT or changing nothing. MP_NULL and MP_NONE share
     * the value 0.
     */
    public static final int MP_BASE = 1;
    public static final int MP_NEXT = 2;
    public static final int MP_ORG = 3;
    public static final int MP_JONGNEXT1 = 4;
    public static final int MP_JONGORG1 = 5;
    public static final int MP_JONGNEXT2 = 6;
    public static final int MP_JONGORG2 = 7;
    public static final int MP_ADVANCE = 8;
    public static final int MP_CONNECTEDOUT = 9;
    public static final int MP_CONNECTEDIN = 10;
    public static final int MP_PATH = 11;
    public static final int MP_HANDWRITE_MAP = 12;
    public static final int MP_NULL = 0;
    public static final byte MP_FINISH  = -1;

    public static final int NULL_INDEX = -1;

    /**
     * Sentinel for an unset marker. Each glyph has its own instance and the marker checks compare
     * references, so a marker counts as unset only when it is this very object, for example after
     * SetMarkerPoint stores what GetMarkerPoint returned for an unknown tag; a separate point with
     * the same coordinates is scaled and moved like any other.
     */
    CRFPoint NULL_POINT = new CRFPoint(-32768, -32768);

    // 글자의 획이 쓰기 불가능한 경우에 사용
	public ArrayList<Integer> handwriteMap = null;

    /**
     * Copied by clone and carried through the parcel; nothing in this class assigns it.
     */
    public int glyphID;
    public int type; // 글자 타입
	public int group; // 글자가 속해있는 그룹 문자 예 "k" 그룹
	public int code; // 유니코드 값
	public String strName;// 글자 이름
	public CRFPoint base;
	public CRFPoint next;
	public CRFPoint org;
	public CRFPoint jongNext1;
	public CRFPoint jongOrg1;
	public CRFPoint jongNext2;
    public CRFPoint jongOrg2;
    public CRFPoint advance;
    /**
     * All four hold -1 after construction and after clearCuttingPoint; detectCuttingPoint sets all
     * four, with the in-command index always 0.
     */
    public int connectedOutStrokeIndex; // 붙어쓰기에서 끊어 낼 때 사용하는 파라메터
    public int connectedOutCommandIndex;// 붙어쓰기에서 끊어 낼 때 사용하는 파라메터
    public int connectedInStrokeIndex;// 붙어쓰기에서 끊어 낼 때 사용하는 파라메터
	public int connectedInCommandIndex;// 붙어쓰기에서 끊어 낼 때 사용하는 파라메터
    /**
     * Next stroke ID to hand out; it starts at 1, so the first Add gives ID 1, and it is only
     * incremented here, so IDs are not reused after a stroke leaves the list.
     */
    private int m_nextID;

	/**
	 * Valid only while existBound is true; GetBounds returns this object itself, so a caller that
	 * edits the returned Rect changes the cached value.
	 */
	private Rect rcBounds = new Rect(); // 글자의 바운딩 rect
	private boolean existBound = false;// 글자의 바운딩 rect의 존재여부
	/**
	 * Scratch rect reused for each stroke after the first in GetBounds.
	 */
	private Rect rcStrokeBounds = new Rect();// 글자의 획의 바운딩 rect


    /**
     * Starts with no strokes, every marker at a fresh (0,0) point distinct from NULL_POINT, and
     * each cutting index at -1 meaning not set.
     */
    public Glyph() {
        type = GT_NORMAL;
        group = 0;
        code = 0;
        strName = null;
        base = new CRFPoint(0, 0);
        next = new CRFPoint(0, 0);
        org = new CRFPoint(0, 0);
        jongNext1 = new CRFPoint(0, 0);
        jongOrg1 = new CRFPoint(0, 0);
        jongNext2 = new CRFPoint(0, 0);
        jongOrg2 = new CRFPoint(0, 0);
        advance = new CRFPoint(0, 0);
        connectedOutStrokeIndex = -1;
        connectedOutCommandIndex = -1;
        connectedInStrokeIndex = -1;
        connectedInCommandIndex = -1;
        m_nextID = 1;
    }

    /**
     * Same defaults as the no-argument constructor, with the identity fields taken from the
     * arguments.
     */
    public Glyph(int type, int group, int code, String strName) {
        this.type = type;
        this.group = group;
        this.code = code;
        this.strName = strName;
        base = new CRFPoint(0, 0);
        next = new CRFPoint(0, 0);
        org = new CRFPoint(0, 0);
        jongNext1 = new CRFPoint(0, 0);
        jongOrg1 = new CRFPoint(0, 0);
        jongNext2 = new CRFPoint(0, 0);
        jongOrg2 = new CRFPoint(0, 0);
        advance = new CRFPoint(0, 0);
        connectedOutStrokeIndex = -1;
        connectedOutCommandIndex = -1;
        connectedInStrokeIndex = -1;
        connectedInCommandIndex = -1;
        m_nextID = 1;
    }
    
    /**
     * Linear search for the stroke whose m_strokeID matches, returning -1 when absent. IDs are
     * unique as long as strokes enter through Add or InsertAt, since each call takes a new counter
     * value; if duplicates exist, the first match wins.
     */
    public int GetStrokeIndex(int strokeID) {
        int n = size();
        for(int i=0; i<n; i++) {
            if (strokeID == get(i).m_strokeID) {
                return i;
            }
        }
        return -1;
    }

    // 해당 위치의 획을 변경하지만 본래의 m_strokeID는 유지함
    public void SetAt(int index, Stroke stroke) {
        // Reads the old ID before set replaces the element; the new stroke object then has its own
        // m_strokeID overwritten with it. An index outside 0..size()-1 throws from get.
        int strokeID = get(index).m_strokeID;
        set(index, stroke);
        get(index).m_strokeID = strokeID;
        this.existBound = false;
    }

    // 새로운 획을 추가함, 새로운 m_strokeID가 할당됨, 추가된 획의 인덱스를 반환함
    public int Add(Stroke stroke) {
        // The stroke object itself is stored, not a copy, and whatever m_strokeID it carried is
        // replaced.
        super.add(stroke);
        int index = size() - 1;
        get(index).m_strokeID = GetNextID();
        this.existBound = false;
        return index;
    }


    /**
     * Appends a clone of every source stroke; each clone gets a fresh ID from this glyph's
     * counter, so the source IDs are not kept.
     */
    public void AddAll(Glyph glyphSrc) {
        for(int i=0; i<glyphSrc.size(); i++) {
            Add(glyphSrc.get(i).clone());
        }
        existBound = false;
    }

    /**
     * Strokes from index onward shift up by one and keep their IDs; only the inserted stroke gets
     * a new one. Valid index range is 0..size().
     */
    public void InsertAt(int index, Stroke stroke) {
        super.add(index, stroke);
        get(index).m_strokeID = GetNextID();
        this.existBound = false;
    }

    // 글자의 바운딩 rect 반환
    public Rect GetBounds() {
        // Recomputes only when the cache is invalid. For strokes bounded by (10,20,50,60) and
        // (40,0,90,30) the union is (10,0,90,60).
        if (this.existBound == true)
        {
            return this.rcBounds;
        }
        int n = size();
        rcBounds.setEmpty();
        if (n == 0)
        {
            // An empty glyph returns the rect (0,0,0,0) without setting existBound, so every call
            // recomputes it.
            return rcBounds;
        }
        get(0).GetBounds(rcBounds);

        for(int i=1; i<n; i++) {
            get(i).GetBounds(rcStrokeBounds);
            rcBounds.left = Math.min(rcBounds.left, rcStrokeBounds.left);
            rcBounds.top = Math.min(rcBounds.top, rcStrokeBounds.top);
            rcBounds.right = Math.max(rcBounds.right, rcStrokeBounds.right);
            rcBounds.bottom = Math.max(rcBounds.bottom, rcStrokeBounds.bottom);
        }
        existBound = true;
        return rcBounds;
    }

    // type, group, code를 하나의 코드(3Byte)로 묶어서 반환
    public int GetPackedCode() {
        // Type goes in bits 20-23, group in bits 16-19 and code in bits 0-15; only the low four
        // bits of type and group survive the masks. Example: type 1, group 2, code 0xAC00 gives
        // 0x100000 | 0x20000 | 0xAC00 = 0x12AC00.
        int pc = 0;
        pc |= type << 20;
        pc |= (group << 16) & 0xF0000;
        pc |= code & 0xFFFF;
        pc &= 0xFFFFFF;
        return pc;
    }

    // 글자의 advance 계산
    public int CalculateAdvance() {
        // Bounds are read before the empty check. An empty glyph returns 1024 even if its code is
        // 0x20, and a glyph with strokes whose packed code is exactly 0x20 (type and group 0)
        // returns 384. Otherwise the advance is the right edge of the bounds, so any space between
        // x=0 and the strokes counts toward it.
        int ret = 0;
        int defaultAdvance = 1024;
        int spaceAdvance = 384;

        int width = GetBounds().right;

        if (size() == 0)
        {
            return defaultAdvance;
        }

        int packedCode = GetPackedCode();

        if (packedCode == 0x0020)
        {
            return spaceAdvance;
        }
        ret = width;

        return ret;
    }

    // base, advance, orgs, next 모든 스트로크의 모든 점을 scale 만큼 스케일 시킴
    public void Resize(double scalex, double scaley) {
        // Multiplies each coordinate and casts to short, truncating toward zero and keeping 16
        // bits: x 101 at scale 0.5 gives 50, and a product past 32767 wraps. Markers equal to
        // NULL_POINT are skipped and advance scales only in x. Cubic commands scale all three
        // points; other command types are left as they are.
        int n = size();
        PathCommand pc;
        Stroke stroke;

        if (base != NULL_POINT)
        {
            base.x = (short) (base.x * scalex);
            base.y = (short) (base.y * scaley);
        }
        if (next != NULL_POINT)
        {
            next.x = (short) (next.x * scalex);
            next.y = (short) (next.y * scaley);
        }
        if (org != NULL_POINT)
        {
            org.x = (short) (org.x * scalex);
            org.y = (short) (org.y * scaley);
        }
        if (jongNext1 != NULL_POINT)
        {
            jongNext1.x = (short) (jongNext1.x * scalex);
            jongNext1.y = (short) (jongNext1.y * scaley);
        }
        if (jongOrg1 != NULL_POINT)
        {
            jongOrg1.x = (short) (jongOrg1.x * scalex);
            jongOrg1.y = (short) (jongOrg1.y * scaley);
        }
        if (jongNext2 != NULL_POINT)
        {
            jongNext2.x = (short) (jongNext2.x * scalex);
            jongNext2.y = (short) (jongNext2.y * scaley);
        }
        if (jongOrg2 != NULL_POINT)
        {
            jongOrg2.x = (short) (jongOrg2.x * scalex);
            jongOrg2.y = (short) (jongOrg2.y * scaley);
        }
        if (advance != NULL_POINT)
        {
            advance.x = (short) (advance.x * scalex);
        }

        for (int i = 0; i < n; i++)
        {
            stroke = get(i);
            int nn = stroke.size();

            for(int j=0; j<nn; j++) {
                pc = stroke.get(j);
                switch (pc.type)
                {
                    case CT_MOVETO:
                    case CT_LINETO:
                        pc.points[0].x = (short) (pc.points[0].x * scalex);
                        pc.points[0].y = (short) (pc.points[0].y * scaley);
                        break;
                    case CT_CUBICTO:
                        pc.points[0].x = (short) (pc.points[0].x * scalex);
                        pc.points[0].y = (short) (pc.points[0].y * scaley);
                        pc.points[1].x = (short) (pc.points[1].x * scalex);
                        pc.points[1].y = (short) (pc.points[1].y * scaley);
                        pc.points[2].x = (short) (pc.points[2].x * scalex);
                        pc.points[2].y = (short) (pc.points[2].y * scaley);
                        break;
                }
            }
        }
        this.existBound = false;
    }

    // base, advance, orgs, next 모든 스트로크의 모든 점을 scale 만큼 스케일 시킴
    public void Resize(double scale) {
        // Uniform scale; 2.0 doubles every stroke coordinate and every set marker except the
        // advance y.
        Resize(scale, scale);
    }

    // advance, orgs, next 모든 스트로크의 모든 점을 상하좌우이동
    public void Move(int xPos, int yPos) {
        // Shifts every marker except base, plus all stroke points; advance shifts only in x.
        // Marker sums are not cast, while stroke points are cast to short after adding.
        PathCommand pc;
        Stroke stroke;
        int nn = super.size();

        if (next != NULL_POINT)
        {
            next.x += xPos;
            next.y += yPos;
        }
        if (org != NULL_POINT)
        {
            org.x += xPos;
            org.y += yPos;
        }
        if (jongNext1 != NULL_POINT)
        {
            jongNext1.x += xPos;
            jongNext1.y += yPos;
        }
        if (jongOrg1 != NULL_POINT)
        {
            jongOrg1.x += xPos;
            jongOrg1.y += yPos;
        }
        if (jongNext2 != NULL_POINT)
        {
            jongNext2.x += xPos;
            jongNext2.y += yPos;
        }
        if (jongOrg2 != NULL_POINT)
        {
            jongOrg2.x += xPos;
            jongOrg2.y += yPos;
        }
        if (advance != NULL_POINT)
        {
            advance.x += xPos;
        }
        for (int i = 0; i < nn; i++)
        {
            stroke = get(i);
            int n = stroke.size();

            for(int j=0; j<n; j++) {
                pc = stroke.get(j);
                switch (pc.type)
                {
                    case CT_MOVETO:
                    case CT_LINETO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        break;
                    case CT_CUBICTO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        pc.points[1].x = (short) (pc.points[1].x + xPos);
                        pc.points[1].y = (short) (pc.points[1].y + yPos);
                        pc.points[2].x = (short) (pc.points[2].x + xPos);
                        pc.points[2].y = (short) (pc.points[2].y + yPos);
                        break;
                }
            }
        }
        this.existBound = false;
    }

    /**
     * Shifts all stroke points; the markers stay put except advance.x, and that only for a
     * jungseong glyph.
     */
    public void ModifyMove(int xPos, int yPos) {
        PathCommand pc;
        Stroke stroke;
        int nn = super.size();

        if (type == GT_JUNGSEONG && advance != NULL_POINT)
        {
            advance.x += xPos;
        }
        for (int i = 0; i < nn; i++)
        {
            stroke = get(i);
            int n = stroke.size();

            for(int j=0; j<n; j++) {
                pc = stroke.get(j);
                switch (pc.type)
                {
                    case CT_MOVETO:
                    case CT_LINETO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        break;
                    case CT_CUBICTO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        pc.points[1].x = (short) (pc.points[1].x + xPos);
                        pc.points[1].y = (short) (pc.points[1].y + yPos);
                        pc.points[2].x = (short) (pc.points[2].x + xPos);
                        pc.points[2].y = (short) (pc.points[2].y + yPos);
                        break;
                }
            }
        }
        this.existBound = false;
    }

    /**
     * Shifts all stroke points together with jongOrg1 only, so the strokes keep their offset from
     * that origin while every other marker stays fixed.
     */
    public void ModifyOrg1(int xPos, int yPos) {
        PathCommand pc;
        Stroke stroke;
        int nn = super.size();


        if (jongOrg1 != NULL_POINT)
        {
            jongOrg1.x += xPos;
            jongOrg1.y += yPos;
        }
        for (int i = 0; i < nn; i++)
        {
            stroke = get(i);
            int n = stroke.size();

            for(int j=0; j<n; j++) {
                pc = stroke.get(j);
                switch (pc.type)
                {
                    case CT_MOVETO:
                    case CT_LINETO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        break;
                    case CT_CUBICTO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        pc.points[1].x = (short) (pc.points[1].x + xPos);
                        pc.points[1].y = (short) (pc.points[1].y + yPos);
                        pc.points[2].x = (short) (pc.points[2].x + xPos);
                        pc.points[2].y = (short) (pc.points[2].y + yPos);
                        break;
                }
            }
        }
        this.existBound = false;
    }

    /**
     * Same as ModifyOrg1 but carries jongOrg2 along with the strokes.
     */
    public void ModifyOrg2(int xPos, int yPos) {
        PathCommand pc;
        Stroke stroke;
        int nn = super.size();

        if (jongOrg2 != NULL_POINT)
        {
            jongOrg2.x += xPos;
            jongOrg2.y += yPos;
        }
        for (int i = 0; i < nn; i++)
        {
            stroke = get(i);
            int n = stroke.size();

            for(int j=0; j<n; j++) {
                pc = stroke.get(j);
                switch (pc.type)
                {
                    case CT_MOVETO:
                    case CT_LINETO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        break;
                    case CT_CUBICTO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        pc.points[1].x = (short) (pc.points[1].x + xPos);
                        pc.points[1].y = (short) (pc.points[1].y + yPos);
                        pc.points[2].x = (short) (pc.points[2].x + xPos);
                        pc.points[2].y = (short) (pc.points[2].y + yPos);
                        break;
                }
            }
        }
        existBound = false;
    }

    /**
     * Shifts only the jongOrg1 marker, leaving the strokes in place.
     */
    void MoveJongOrg1(int xPos, int yPos) {
        if (jongOrg1 != NULL_POINT)
        {
            jongOrg1.x += xPos;
            jongOrg1.y += yPos;
        }
        existBound = false;
    }

    /**
     * Shifts only the jongOrg2 marker, leaving the strokes in place.
     */
    void MoveJongOrg2(int xPos, int yPos) {
        if (jongOrg2 != NULL_POINT)
        {
            jongOrg2.x += xPos;
            jongOrg2.y += yPos;
        }
        existBound = false;
    }

    // advance, orgs, next 를 제외한 모든 스트로크의 모든 점을 상하좌우이동
    void MoveStroke(int xPos, int yPos) {
        // Shifts stroke points alone; followed by MoveJongOrg1 or MoveJongOrg2 it gives the same
        // result as ModifyOrg1 or ModifyOrg2.
        PathCommand pc;
        Stroke stroke;
        int nn = super.size();

        for (int i = 0; i < nn; i++)
        {
            stroke = get(i);
            int n = stroke.size();

            for(int j=0; j<n; j++) {
                pc = stroke.get(j);
                switch (pc.type)
                {
                    case CT_MOVETO:
                    case CT_LINETO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        break;
                    case CT_CUBICTO:
                        pc.points[0].x = (short) (pc.points[0].x + xPos);
                        pc.points[0].y = (short) (pc.points[0].y + yPos);
                        pc.points[1].x = (short) (pc.points[1].x + xPos);
                        pc.points[1].y = (short) (pc.points[1].y + yPos);
                        pc.points[2].x = (short) (pc.points[2].x + xPos);
                        pc.points[2].y = (short) (pc.points[2].y + yPos);
                        break;
                }
            }
        }
        existBound = false;
    }

    /**
     * For composed types only markers that are the NULL_POINT sentinel become fresh (0,0) points
     * and set markers keep their values; for GT_NORMAL all six are replaced by (0,0), discarding
     * their values. base and advance are never touched.
     */
    void AlignOrgs()
    {
        if (type != GT_NORMAL)
        {
            if (next == NULL_POINT)
                next = new CRFPoint(0, 0);
            if (org == NULL_POINT)
                org = new CRFPoint(0, 0);

            if (jongNext1 == NULL_POINT)
                jongNext1 = new CRFPoint(0, 0);
            if (jongOrg1 == NULL_POINT)
                jongOrg1 = new CRFPoint(0, 0);
            if (jongNext2 == NULL_POINT)
                jongNext2 = new CRFPoint(0, 0);
            if (jongOrg2 == NULL_POINT)
                jongOrg2 = new CRFPoint(0, 0);
        }
        else
        {
            next = new CRFPoint(0, 0);
            org = new CRFPoint(0, 0);
            jongNext1 = new CRFPoint(0, 0);
            jongOrg1 = new CRFPoint(0, 0);
            jongNext2 = new CRFPoint(0, 0);
            jongOrg2 = new CRFPoint(0, 0);
        }
    }

    /**
     * Returns the stored marker itself, so changes to the result move the glyph's origin.
     */
    CRFPoint GetOrg()
    {
        return org;
    }

    CRFPoint GetNext()
    {
        return next;
    }

    CRFPoint GetAdvance()
    {
        return advance;
    }

    /**
     * Bounds width, left edge excluded: bounds (10,0,90,60) give (80,0). Unlike CalculateAdvance,
     * space left of the strokes does not count.
     */
    CRFPoint GetWidth()
    {
        return new CRFPoint(GetBounds().right - GetBounds().left, 0);
    }

    /**
     * End point of the last command of the last stroke, as PathCommand.GetLastPoint reports it; an
     * empty glyph gives a new (0,0) point. The last stroke must hold at least one command.
     */
    CRFPoint GetLastPoint()
    {
        CRFPoint pt = new CRFPoint(0, 0);
        int n = size();
        if (n <= 0)
            return pt;

        Stroke stroke = get(n - 1);

        pt = stroke.get(stroke.size() - 1).GetLastPoint();

        return pt;
    }

    /**
     * Returns the marker object itself, not a copy; tags outside MP_BASE..MP_ADVANCE return
     * NULL_POINT, which the transform methods treat as unset if it is stored back.
     */
    CRFPoint GetMarkerPoint(int markerType)
    {
        CRFPoint pt = NULL_POINT;
        switch (markerType)
        {
            case MP_BASE:
                pt = base;
                break;
            case MP_NEXT:
                pt = next;
                break;
            case MP_ORG:
                pt = org;
                break;
            case MP_JONGNEXT1:
                pt = jongNext1;
                break;
            case MP_JONGORG1:
                pt = jongOrg1;
                break;
            case MP_JONGNEXT2:
                pt = jongNext2;
                break;
            case MP_JONGORG2:
                pt = jongOrg2;
                break;
            case MP_ADVANCE:
                pt = advance;
                break;
        }
        return pt;
    }

    /**
     * Stores the given point by reference, so caller and glyph share it afterward; unknown tags
     * are ignored. The bounds cache is not cleared, as markers take no part in it.
     */
    void SetMarkerPoint(int markerType, CRFPoint pt)
    {
        switch (markerType)
        {
            case MP_BASE:
                base = pt;
                break;
            case MP_NEXT:
                next = pt;
                break;
            case MP_ORG:
                org = pt;
                break;
            case MP_JONGNEXT1:
                jongNext1 = pt;
                break;
            case MP_JONGORG1:
                jongOrg1 = pt;
                break;
            case MP_JONGNEXT2:
                jongNext2 = pt;
                break;
            case MP_JONGORG2:
                jongOrg2 = pt;
                break;
            case MP_ADVANCE:
                advance = pt;
                break;
        }
    }

    /**
     * Post-increment: returns the current value and then advances the counter, so IDs run 1, 2, 3
     * in the order of Add and InsertAt calls.
     */
    int GetNextID()
    {
        return m_nextID++;
    }

    public void getItems()
    {

    }
    /**
     * Applies one key/value pair from a text description. Point keys expect "x y" split at the
     * first space: "120 -40" gives t = 3, x 120, y -40. A value with no space makes substring(0,
     * -1) throw, and non-numeric text throws NumberFormatException. Coordinates are written into
     * the existing marker objects, "advance" sets only x, "path" is ignored, and unlisted keys
     * change nothing.
     */
    public void setItems(String key, String val)
    {
        if(key.equals("connectedInCommand"))
            connectedInCommandIndex = Integer.parseInt(val);

        else if(key.equals("jong org 1")){
            int t = val.indexOf(" ");
            jongOrg1.x = Integer.parseInt(val.substring(0,t));
            jongOrg1.y = Integer.parseInt(val.substring(t+1,val.length()));

        }
        else if(key.equals("jong next 1")){
            int t = val.indexOf(" ");
            jongNext1.x = Integer.parseInt(val.substring(0,t));
            jongNext1.y = Integer.parseInt(val.substring(t+1,val.length()));

        }
        else if(key.equals("connectedOutStroke"))
            connectedOutStrokeIndex = Integer.parseInt(val);

        else if(key.equals("jong org 2")){
            int t = val.indexOf(" ");
            jongOrg2.x = Integer.parseInt(val.substring(0,t));
            jongOrg2.y = Integer.parseInt(val.substring(t+1,val.length()));

        }
        else if(key.equals("jong next 2")){
            int t = val.indexOf(" ");
            jongNext2.x = Integer.parseInt(val.substring(0,t));
            jongNext2.y = Integer.parseInt(val.substring(t+1,val.length()));
        }
        else if(key.equals("origin")){
            int t = val.indexOf(" ");
            org.x = Integer.parseInt(val.substring(0,t));
            org.y = Integer.parseInt(val.substring(t+1,val.length()));

        }
        else if(key.equals("path")){
            // path는 여기서 처리하지 않음
        }
        else if(key.equals("next origin")){
            int t = val.indexOf(" ");
            next.x = Integer.parseInt(val.substring(0,t));
            next.y = Integer.parseInt(val.substring(t+1,val.length()));

        }
        else if(key.equals("group"))
            group = Integer.parseInt(val);

        else if(key.equals("type"))
            type = Integer.parseInt(val);

        else if(key.equals("connectedOutCommand"))
            connectedOutCommandIndex = Integer.parseInt(val);

        else if(key.equals("code"))
            code = Integer.parseInt(val);

        else if(key.equals("advance"))
            advance.x = Integer.parseInt(val);

        else if(key.equals("connectedInStroke"))
            connectedInStrokeIndex = Integer.parseInt(val);
    }
    /**
     * Returns the stored first point of the first command of the first stroke, not a copy; an
     * empty glyph or empty first stroke throws IndexOutOfBoundsException.
     */
    public CRFPoint getFTP(){
        CRFPoint ftp = new CRFPoint();

        Log.d("ch","Size : "+Integer.toString(size()));
        ftp = get(0).get(0).points[0];

        return  ftp;
    }
    /**
     * Top-center of the bounds with integer halving: left 100, right 301 gives x 100 + 100 = 200.
     */
    public CRFPoint getMTCP(){
        CRFPoint mtcp = new CRFPoint();
        mtcp.x = GetBounds().left + (GetBounds().right - GetBounds().left)/2;
        mtcp.y = GetBounds().top;
        return mtcp;
    }
    /**
     * Top-right corner of the bounds, as a new point.
     */
    public CRFPoint getMTRP(){
        CRFPoint mtrp = new CRFPoint();
        mtrp.x = GetBounds().right;
        mtrp.y = GetBounds().top;
        return mtrp;
    }
    /**
     * Scans command end points only (points[2] for a cubic, points[0] otherwise, control points
     * ignored) and returns the stored point with the smallest x; ties keep the first found.
     * Because the search starts at 999, if no end point has x below 999 the result is a fresh
     * CRFPoint().
     */
    public CRFPoint getMLP(){
        CRFPoint mlp = new CRFPoint();
        CRFPoint temp = new CRFPoint();

        int min = 999;

        for(int i = 0; i<size(); i++){
            for(int j = 0; j<get(i).size(); j++){
                if(get(i).get(j).type == CT_CUBICTO) temp = get(i).get(j).points[2]; //curve인 경우
                else temp = get(i).get(j).points[0];
                if(temp.x < min) {
                    min = temp.x;
                    mlp = temp;
                }
            }
        }
        return  mlp;
    }
    /**
     * Mirror of getMLP: returns the stored end point with the largest x, first found on ties, or a
     * fresh CRFPoint() if none exceeds -999.
     */
    public CRFPoint getMRP() {
        CRFPoint mrp = new CRFPoint();
        CRFPoint temp = new CRFPoint();

        int max = -999;
        for(int i =0; i<size(); i++){
            for(int j =0; j<get(i).size(); j++){
                if(get(i).get(j).type == CT_CUBICTO) temp = get(i).get(j).points[2];
                else temp = get(i).get(j).points[0];

                if(temp.x > max){
                    max = temp.x;
                    mrp = temp;
                }
            }
        }
        return mrp;
    }
    /**
     * Same end-point scan keeping the largest y. Coordinates are copied into a new point rather
     * than returning the stored one, and the comparison starts from a new CRFPoint(), so no point
     * whose y is not above that start is chosen.
     */
    public CRFPoint getMBP() {
        CRFPoint mbp = new CRFPoint();
        CRFPoint temp = new CRFPoint();

        for(int i =0; i<size(); i++){
            for(int j =0; j<get(i).size(); j++){
                if(get(i).get(j).type == CT_CUBICTO) temp = get(i).get(j).points[2];
                else temp = get(i).get(j).points[0];

                if(mbp.y < temp.y) {
                    mbp.x = temp.x;
                    mbp.y = temp.y;
                }
            }
        }
        return mbp;
    }
    /**
     * Keeps the end point with the largest x + y: with (10,50) and (40,30), sums 60 and 70, the
     * second wins. Like getMBP it copies into a new point that starts from CRFPoint().
     */
    public CRFPoint getMaxXYP() {
        CRFPoint maxXYP = new CRFPoint();
        CRFPoint temp = new CRFPoint();

        for (int i = 0; i < size(); i++) {
            for (int j = 0; j < get(i).size(); j++) {
                if (get(i).get(j).type == CT_CUBICTO) temp = get(i).get(j).points[2];
                else temp = get(i).get(j).points[0];

                if (maxXYP.x + maxXYP.y < temp.x + temp.y) {
                    maxXYP.x = temp.x;
                    maxXYP.y = temp.y;
                }
            }
        }
        return maxXYP;
    }

    /**
     * Cut-in: the first stroke whose polyline length (sum of distances between consecutive command
     * end points) reaches 150, else the last stroke; lengths 40, 200, 30 give index 1. Cut-out:
     * scanning backward, the last stroke that reaches 150, else stroke 0; the same lengths give 1.
     * An empty glyph makes get(-1) throw.
     */
    public void detectCuttingPoint() {
        // detect cut-in
        int connectedInStrokeIndex = 0;
        Stroke stroke;

        for (int i = 0; i < size(); i++) {
            stroke = get(i);
            // 획마다 길이를 새로 계산함
            double inLineLength = 0;
            int pathlength = stroke.size();

            for (int j = 0; j < pathlength - 1; j++) {
                PathCommand[] pathcmd = new PathCommand[2];
                pathcmd[0] = stroke.get(j);
                pathcmd[1] = stroke.get(j + 1);
                Point[] targetpt = new Point[2];

                for (int k = 0; k < pathcmd.length; k++) {
                    switch (pathcmd[k].type) {
                        case CT_MOVETO:
                            targetpt[k] = pathcmd[k].points[0].toPoint();
                            break;
                        case CT_LINETO:
                            targetpt[k] = pathcmd[k].points[0].toPoint();
                            break;
                        case CT_CUBICTO:
                            targetpt[k] = pathcmd[k].points[2].toPoint();
                            break;
                        default:
                            break;
                    }
                }

                // Straight-line distance between end points; a cubic counts as its chord, not its
                // curved length.
                inLineLength += MathUtil.Distance(targetpt[0], targetpt[1]);

            }
            // The second test stops at the last stroke, so the index never exceeds size() - 1 when
            // no stroke is long enough.
            if ((inLineLength >= 150) || (connectedInStrokeIndex >= size() - 1)) {
                break;
            }
            connectedInStrokeIndex++;
        }
        // detect cut-out
        int connectedOutStrokeIndex = size() - 1;

        // The loop stops at i = 1; if none reaches 150, the decrement after stroke 1 leaves the
        // index at 0, and a one-stroke glyph skips the loop with index 0.
        for (int i = size() - 1; i > 0; i--) {
            stroke = get(i);
            double outLineLength = 0;
            int pathlength = stroke.size();
            for (int j = 0; j < pathlength - 1; j++) {
                PathCommand[] pathcmd = new PathCommand[2];
                pathcmd[0] = stroke.get(j);
                pathcmd[1] = stroke.get(j + 1);
                Point[] targetpt = new Point[2];

                for (int k = 0; k < pathcmd.length; k++) {

                    switch (pathcmd[k].type) {
                        case CT_MOVETO:
                            targetpt[k] = pathcmd[k].points[0].toPoint();
                            break;
                        case CT_LINETO:
                            targetpt[k] = pathcmd[k].points[0].toPoint();
                            break;
                        case CT_CUBICTO:
                            targetpt[k] = pathcmd[k].points[2].toPoint();
                            break;
                        default:
                            break;
                    }
                }

                outLineLength += MathUtil.Distance(targetpt[0], targetpt[1]);

            }
            if ((outLineLength >= 150) || (connectedOutStrokeIndex <= 0)) {
                break;
            }
            connectedOutStrokeIndex--;
        }

        this.connectedInStrokeIndex = connectedInStrokeIndex;
        // The cut-in always falls on the chosen stroke's first command.
        this.connectedInCommandIndex = 0;
        this.connectedOutStrokeIndex = connectedOutStrokeIndex;
        int prevDir = 0, commandLength;

        // Walks the cut-out stroke backward, classifying each segment's end direction into
        // quadrants 1-4, and stops at the first command whose quadrant differs from the last
        // segment's. Example: M(0,0), L(100,0), L(100,100): index 2 heads +y (dir 2), index 1
        // heads +x (dir 1), so the cut is command 1.
        stroke = get(connectedOutStrokeIndex);
        commandLength = stroke.size();

        for (int i = commandLength - 1; i >= 0; i--) {
            PathCommand cmd = stroke.get(i);
            CRFPoint pt1 = cmd.GetLastPoint();
            CRFPoint pt2 = null;

            // For a line the direction runs from the previous command's end point to this one; for
            // a cubic, from its second control point to its end, the end tangent. A move, or a
            // line at index 0, has no direction.
            switch (cmd.type) {
                case CT_LINETO:
                    if (i != 0) {
                        pt2 = stroke.get(i - 1).GetLastPoint();
                    }
                    break;
                case CT_CUBICTO:
                    pt2 = cmd.points[1];
                    break;
                default:
                    break;
            }
            int dir = 0;
            if (pt2 != null) {
                double tangent = Math.atan2(pt1.y - pt2.y, pt1.x - pt2.x);

                // atan2 returns values in (-π, π], taken here into [0, 2π). So dx 10, dy 10 gives 1.
                // dx -10, dy 10 gives 2. dx -10, dy 0 (exactly π) or dx -10, dy -10 gives 3, and
                // dx 10, dy -10 gives 4.
                if (tangent < 0) tangent += Math.PI * 2;
                if ((tangent >= 0) && (tangent < Math.PI / 2)) dir = 1;
                else if ((tangent >= Math.PI / 2) && (tangent < Math.PI)) dir = 2;
                else if ((tangent >= Math.PI) && (tangent < Math.PI * 3 / 2)) dir = 3;
                else dir = 4;

                // The first directed command from the end sets the reference quadrant; later ones
                // are only compared with it, never replace it.
                if (prevDir == 0)
                    prevDir = dir;
                else if (prevDir != dir) {
                    this.connectedOutCommandIndex = i;
                    return;
                }
            } else {
                // A command with no direction sets the cut to the stroke's last command and the
                // walk goes on. If the walk ends with no quadrant change, the field holds that
                // last index when any such command was met, typically the leading move, and
                // otherwise the value it had before.
                this.connectedOutCommandIndex = get(connectedOutStrokeIndex).size() - 1;
            }
        }
    }

    /**
     * Back to the constructor state, where -1 marks each index as not set.
     */
    public void clearCuttingPoint(){
        this.connectedOutStrokeIndex = -1;
        this.connectedOutCommandIndex = -1;
        this.connectedInStrokeIndex = -1;
        this.connectedInCommandIndex = -1;
    }

    /**
     * Records a font code for which this glyph cannot be handwritten; the list is created on first
     * use and duplicates are kept.
     */
    public void setDisableHandwrite(int fontCode){
        if(handwriteMap == null) handwriteMap = new ArrayList<>();

        handwriteMap.add(fontCode);
    }
    /**
     * True unless fontCode was recorded; a null or empty list allows every code. contains compares
     * the boxed Integers by value.
     */
    public boolean isHandwritable(int fontCode){
        if(handwriteMap == null || handwriteMap.size() < 1) return true;

        return !handwriteMap.contains(fontCode);

    }
    /**
     * Deep-copies markers and strokes, but handwriteMap is assigned by reference, so once the list
     * exists setDisableHandwrite on either glyph affects both. Every marker must be non-null. A
     * source marker that is its NULL_POINT becomes an ordinary (-32768,-32768) point in the copy,
     * which has its own sentinel. The copy's bounds cache starts invalid.
     */
    @Override
    public Glyph clone() {
        int n = size();
        Glyph glyphOut = new Glyph();
        glyphOut.glyphID = this.glyphID;
        glyphOut.type = this.type;
        glyphOut.group = this.group;
        glyphOut.code = this.code;
        glyphOut.strName = this.strName;
        glyphOut.base = this.base.clone();
        glyphOut.next = this.next.clone();
        glyphOut.org = this.org.clone();

        glyphOut.jongNext1 = this.jongNext1.clone();
        glyphOut.jongOrg1 = this.jongOrg1.clone();
        glyphOut.jongNext2 = this.jongNext2.clone();
        glyphOut.jongOrg2 = this.jongOrg2.clone();

        glyphOut.advance = this.advance.clone();
        glyphOut.connectedOutStrokeIndex = this.connectedOutStrokeIndex;
        glyphOut.connectedOutCommandIndex = this.connectedOutCommandIndex;
        glyphOut.connectedInStrokeIndex = this.connectedInStrokeIndex;
        glyphOut.connectedInCommandIndex = this.connectedInCommandIndex;
        glyphOut.m_nextID = this.m_nextID;
        glyphOut.handwriteMap = this.handwriteMap;

        // The strokes keep their IDs, and the copied m_nextID goes on from the source's.
        for(int i=0; i<n; i++) {
            glyphOut.add(this.get(i).clone());
        }
        return glyphOut;
    }

    // parcel
    @Override
    public int describeContents() {
        // The parcel holds only ints, strings and parcelables, so no content flags are reported.
        return 0;
    }
    /**
     * Field order here must match createFromParcel exactly: ints, name, eight marker points, four
     * cutting indices, the ID counter, then the stroke count and each stroke. handwriteMap and the
     * bounds cache are not written, so a glyph read back has handwriteMap null and recomputes its
     * bounds.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeInt(glyphID);
        dst.writeInt(type);
        dst.writeInt(group);
        dst.writeInt(code);
        dst.writeString(strName);
        dst.writeParcelable(base, flags);
        dst.writeParcelable(next, flags);
        dst.writeParcelable(org, flags);
        dst.writeParcelable(jongNext1, flags);
        dst.writeParcelable(jongOrg1, flags);
        dst.writeParcelable(jongNext2, flags);
        dst.writeParcelable(jongOrg2, flags);
        dst.writeParcelable(advance, flags);

        dst.writeInt(connectedOutStrokeIndex);
        dst.writeInt(connectedOutCommandIndex);
        dst.writeInt(connectedInStrokeIndex);
        dst.writeInt(connectedInCommandIndex);
        dst.writeInt(m_nextID);

        // The count tells the reader how many strokes follow.
        dst.writeInt(size());
        for(int i=0; i<size(); i++) {
            dst.writeParcelable(get(i), flags);
        }
    }
    public static final Parcelable.Creator<Glyph> CREATOR
            = new Parcelable.Creator<Glyph>() {
        // Reads in the write order. Strokes go in through the inherited add, and restoring
        // m_nextID lets later Add calls hand out IDs past those already read.
        @Override
        public Glyph createFromParcel(Parcel src) {
            Glyph glyph = new Glyph();
            glyph.glyphID = src.readInt();
            glyph.type = src.readInt();
            glyph.group = src.readInt();
            glyph.code = src.readInt();
            glyph.strName = src.readString();
            glyph.base = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.next = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.org = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.jongNext1 = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.jongOrg1 = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.jongNext2 = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.jongOrg2 = src.readParcelable(CRFPoint.class.getClassLoader());
            glyph.advance = src.readParcelable(CRFPoint.class.getClassLoader());

            glyph.connectedOutStrokeIndex = src.readInt();
            glyph.connectedOutCommandIndex = src.readInt();
            glyph.connectedInStrokeIndex = src.readInt();
            glyph.connectedInCommandIndex = src.readInt();
            glyph.m_nextID = src.readInt();

            int n = src.readInt();
            for(int i=0; i<n; i++) {
                // Each stroke keeps the ID it was written with.
                glyph.add(src.<Stroke>readParcelable(Stroke.class.getClassLoader()));
            }
            return glyph;
        }
        @Override
        public Glyph[] newArray(int size) {
            return new Glyph[size];
        }
    };

}
