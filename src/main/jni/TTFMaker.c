/*
 * libTTFMaker: the native side of draletra.editor.TTFMaker.
 *
 * JSetSimpleGlyph hands over one glyph bitmap (ARGB pixels) for a glyph slot. Its dark pixels
 * are traced along the pixel edges into closed contours (outer clockwise, holes
 * counter-clockwise, only corner points kept) and kept as a TrueType simple glyph.
 * JSetCodeData hands over one code point: its component slots with x/y offsets and an advance
 * width, which become a composite glyph mapped from that code in cmap. JbuildTTF assembles
 * OS/2, cmap, gasp, glyf, head, hhea, hmtx, loca, maxp, name and post into one TrueType file that
 * JGetTTFData copies out. Its first 64 bytes are the ones com.MIRENOR.TTFEncDecrypt_SplitMerger
 * writes back when it decrypts (OS/2 88 bytes, cmap 100, gasp 8, those three records with zero
 * checksums), so a decrypted font is the very file made here, unless the cmap needs more than
 * 100 bytes (Korean and Japanese together): then only the bytes after those 64 match.
 *
 * Scale: a glyph bitmap is one em high (FontView draws them 256 px high and lays the code points
 * out at 4 units a pixel), so one pixel is UNITS_PER_EM / height units and x = 0 is the bitmap's
 * left edge. The em's top edge is the bitmap's top row and its bottom edge the bitmap's bottom
 * row; the baseline lies DESCENT units above the bottom.
 *
 * Glyph ids: 0 is an empty .notdef, slot s is glyph s + 1, then the composites in code order
 * (calls for the same code in call order), so each run of consecutive codes is one cmap segment.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define UNITS_PER_EM 1024
#define DESCENT 124
#define ASCENT (UNITS_PER_EM - DESCENT)

/* Growing byte buffer, big-endian writers. */
typedef struct { uint8_t *p; size_t len, cap; } Buf;

static void reserve(Buf *b, size_t n)
{
    if (b->len + n > b->cap) {
        size_t c = b->cap ? b->cap : 256;
        while (c < b->len + n) c *= 2;
        b->p = realloc(b->p, c);
        b->cap = c;
    }
}
static void put8(Buf *b, int v) { reserve(b, 1); b->p[b->len++] = (uint8_t)v; }
static void put16(Buf *b, int v) { put8(b, v >> 8); put8(b, v); }
static void put32(Buf *b, uint32_t v) { put16(b, (int)(v >> 16)); put16(b, (int)v); }
static void putBytes(Buf *b, const void *s, size_t n) { reserve(b, n); memcpy(b->p + b->len, s, n); b->len += n; }
static void pad4(Buf *b) { while (b->len & 3) put8(b, 0); }
static void set16(Buf *b, size_t at, int v) { b->p[at] = (uint8_t)(v >> 8); b->p[at + 1] = (uint8_t)v; }
static void set32(Buf *b, size_t at, uint32_t v) { set16(b, at, (int)(v >> 16)); set16(b, at + 2, (int)v); }

/* A traced bitmap: its glyf record and what the other tables need of it. */
typedef struct {
    Buf data;                       /* glyf record, empty for a blank bitmap */
    int advance;
    int xMin, yMin, xMax, yMax;
    int points, contours;
} Simple;

/* A code point: up to three components (slot, x offset, y offset) and its advance. */
typedef struct {
    int code, count, advance, order;
    int slot[3], dx[3], dy[3];
} Composite;

static Simple *simples;
static int numSimple;
static Composite *composites;
static int numComposite, capComposite;
static char *baseName;              /* bytes as given */
static uint16_t *displayName;       /* UTF-16, no trailing 0 */
static int displayLen;
static int64_t created;             /* seconds since 1904-01-01 */
static int haveCreated;
static int gsubType, gsubData;      /* kept; no GSUB table is written for them */
static Buf ttf;

static void clearAll(void)
{
    for (int i = 0; i < numSimple; i++) free(simples[i].data.p);
    free(simples); simples = NULL; numSimple = 0;
    free(composites); composites = NULL; numComposite = capComposite = 0;
    free(baseName); baseName = NULL;
    free(displayName); displayName = NULL; displayLen = 0;
    haveCreated = 0;
    gsubType = gsubData = 0;
    free(ttf.p); memset(&ttf, 0, sizeof ttf);
}

/* ---------------------------------------------------------------- tracing ---------------- */

/* Ink is an opaque pixel darker than mid grey; transparent or light pixels are background. */
static int isDark(jint p)
{
    unsigned a = ((unsigned)p >> 24) & 0xFF, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
    return a >= 128 && r * 299 + g * 587 + b * 114 < 128 * 1000;
}

typedef struct { int *v; int len, cap; } Ints;
static void addInt(Ints *a, int v)
{
    if (a->len == a->cap) { a->cap = a->cap ? a->cap * 2 : 256; a->v = realloc(a->v, a->cap * sizeof(int)); }
    a->v[a->len++] = v;
}

/* Directions on the vertex grid (column right, row down): east, south, west, north. */
enum { E, S, W, N };
static const int DCOL[4] = { 1, 0, -1, 0 };
static const int DROW[4] = { 0, 1, 0, -1 };

/* Writes a simple glyph's point flags, folding runs of equal flags into REPEAT. */
static void putFlags(Buf *b, const uint8_t *flags, int n)
{
    for (int i = 0; i < n;) {
        int run = 1;
        while (i + run < n && run < 256 && flags[i + run] == flags[i]) run++;
        if (run > 1) { put8(b, flags[i] | 0x08); put8(b, run - 1); }
        else put8(b, flags[i]);
        i += run;
    }
}
static int axisFlag(int d, int shortBit, int sameBit)
{
    if (d == 0) return sameBit;
    if (d > -256 && d < 256) return shortBit | (d > 0 ? sameBit : 0);
    return 0;
}
static int roundi(double v) { return (int)(v < 0 ? v - 0.5 : v + 0.5); }

static void putDelta(Buf *b, int d)
{
    if (d == 0) return;
    if (d > -256 && d < 256) put8(b, d < 0 ? -d : d);
    else put16(b, d);
}

/*
 * Traces the dark pixels of a w x h bitmap into g. Every pixel edge between ink and background
 * becomes a unit edge directed so the ink lies on its right in font space (y up): the top edge
 * of an ink pixel runs east, its right edge south, its bottom edge west, its left edge north.
 * Edges are chained into closed loops, and only the vertices where the direction changes are
 * kept. Outer loops come out clockwise and holes counter-clockwise, as TrueType wants.
 */
static void traceGlyph(Simple *g, const jint *px, int w, int h)      /* g starts zeroed */
{
    int vw = w + 1, vh = h + 1;
    uint8_t *ink = malloc((size_t)w * h), *out = calloc((size_t)vw * vh, 1);
    Ints xs = { 0 }, ys = { 0 }, ends = { 0 };
    double unit = (double)UNITS_PER_EM / h;

    for (int i = 0; i < w * h; i++) ink[i] = (uint8_t)isDark(px[i]);
#define INK(x, y) ((x) >= 0 && (y) >= 0 && (x) < w && (y) < h && ink[(y) * w + (x)])
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            if (!INK(x, y)) continue;
            if (!INK(x, y - 1)) out[y * vw + x] |= 1 << E;
            if (!INK(x + 1, y)) out[y * vw + x + 1] |= 1 << S;
            if (!INK(x, y + 1)) out[(y + 1) * vw + x + 1] |= 1 << W;
            if (!INK(x - 1, y)) out[(y + 1) * vw + x] |= 1 << N;
        }
#undef INK

    /* The first vertex in scan order that still has an edge is always a corner of its loop. */
    for (int v = 0; v < vw * vh; v++) {
        while (out[v]) {
            int d = out[v] & (1 << E) ? E : out[v] & (1 << S) ? S : out[v] & (1 << W) ? W : N;
            int col = v % vw, row = v / vw, cur = v;
            addInt(&xs, roundi(col * unit));
            addInt(&ys, roundi(ASCENT - row * unit));
            for (;;) {
                out[cur] &= (uint8_t)~(1 << d);
                col += DCOL[d]; row += DROW[d]; cur = row * vw + col;
                if (cur == v) break;
                /* Where two loops touch at a corner, turning toward the ink first keeps them apart. */
                int nd = out[cur] & (1 << ((d + 1) & 3)) ? (d + 1) & 3 : out[cur] & (1 << d) ? d : (d + 3) & 3;
                if (nd != d) {
                    addInt(&xs, roundi(col * unit));
                    addInt(&ys, roundi(ASCENT - row * unit));
                }
                d = nd;
            }
            addInt(&ends, xs.len - 1);
        }
    }
    free(ink); free(out);

    g->points = xs.len; g->contours = ends.len;
    if (xs.len) {
        uint8_t *flags = malloc(xs.len);
        g->xMin = g->xMax = xs.v[0]; g->yMin = g->yMax = ys.v[0];
        for (int i = 0; i < xs.len; i++) {
            if (xs.v[i] < g->xMin) g->xMin = xs.v[i];
            if (xs.v[i] > g->xMax) g->xMax = xs.v[i];
            if (ys.v[i] < g->yMin) g->yMin = ys.v[i];
            if (ys.v[i] > g->yMax) g->yMax = ys.v[i];
        }
        put16(&g->data, ends.len);
        put16(&g->data, g->xMin); put16(&g->data, g->yMin); put16(&g->data, g->xMax); put16(&g->data, g->yMax);
        for (int i = 0; i < ends.len; i++) put16(&g->data, ends.v[i]);
        put16(&g->data, 0);                                         /* no instructions */
        for (int i = 0; i < xs.len; i++) {
            int dx = xs.v[i] - (i ? xs.v[i - 1] : 0), dy = ys.v[i] - (i ? ys.v[i - 1] : 0);
            flags[i] = (uint8_t)(0x01 | axisFlag(dx, 0x02, 0x10) | axisFlag(dy, 0x04, 0x20));
        }
        putFlags(&g->data, flags, xs.len);
        for (int i = 0; i < xs.len; i++) putDelta(&g->data, xs.v[i] - (i ? xs.v[i - 1] : 0));
        for (int i = 0; i < xs.len; i++) putDelta(&g->data, ys.v[i] - (i ? ys.v[i - 1] : 0));
        free(flags);
    }
    free(xs.v); free(ys.v); free(ends.v);
}

static void setSimpleGlyph(JNIEnv *env, int slot, int w, int h, jintArray pixels)
{
    if (slot < 0) return;
    if (slot >= numSimple) {
        simples = realloc(simples, (size_t)(slot + 1) * sizeof(Simple));
        memset(simples + numSimple, 0, (size_t)(slot + 1 - numSimple) * sizeof(Simple));
        numSimple = slot + 1;
    }
    Simple *g = &simples[slot];
    free(g->data.p);
    memset(g, 0, sizeof *g);
    if (w <= 0 || h <= 0 || (int64_t)w * h > (*env)->GetArrayLength(env, pixels)) return;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    traceGlyph(g, px, w, h);
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    g->advance = (int)((double)w * UNITS_PER_EM / h + 0.5);
}

/* ---------------------------------------------------------------- tables ----------------- */

typedef struct { int advance, empty, xMin, yMin, xMax, yMax; } Metrics;

static int cmpPair(const void *a, const void *b)
{
    const int *p = a, *q = b;
    return p[0] != q[0] ? (p[0] < q[0] ? -1 : 1) : (p[2] < q[2] ? -1 : p[2] > q[2]);
}

static int cmpComposite(const void *a, const void *b)
{
    const Composite *p = a, *q = b;
    return p->code != q->code ? (p->code < q->code ? -1 : 1) : p->order - q->order;
}

static int floorLog2(int n) { int k = 0; while ((2 << k) <= n) k++; return k; }

static void putName(Buf *recs, Buf *strs, int id, const uint16_t *s, int len)
{
    put16(recs, 3); put16(recs, 1); put16(recs, 0x0409); put16(recs, id);
    put16(recs, len * 2); put16(recs, (int)strs->len);
    for (int i = 0; i < len; i++) put16(strs, s[i]);
}

static int64_t daysFromCivil(int64_t y, int m, int d)
{
    y -= m <= 2;
    int64_t era = (y >= 0 ? y : y - 399) / 400;
    int64_t yoe = y - era * 400;
    int64_t doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
    int64_t doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
    return era * 146097 + doe - 719468;
}

static uint32_t checksum(const uint8_t *p, size_t len)
{
    uint32_t sum = 0;
    for (size_t i = 0; i < len; i += 4)
        sum += (uint32_t)p[i] << 24 | (uint32_t)p[i + 1] << 16 | (uint32_t)p[i + 2] << 8 | p[i + 3];
    return sum;
}

static int build(void)
{
    int total = 1 + numSimple + numComposite;
    if (total > 65535) { numComposite = 65535 - 1 - numSimple; total = 65535; }
    qsort(composites, (size_t)numComposite, sizeof(Composite), cmpComposite);
    Metrics *m = calloc((size_t)total, sizeof(Metrics));
    uint32_t *loca = malloc((size_t)(total + 1) * sizeof(uint32_t));
    Buf glyf = { 0 };
    int maxPoints = 0, maxContours = 0, maxCompPoints = 0, maxCompContours = 0, maxElements = 0;

    /* .notdef */
    m[0].advance = UNITS_PER_EM / 2; m[0].empty = 1; loca[0] = 0;

    for (int i = 0; i < numSimple; i++) {
        Simple *g = &simples[i];
        Metrics *gm = &m[1 + i];
        loca[1 + i] = (uint32_t)glyf.len;
        gm->advance = g->advance;
        gm->empty = g->points == 0;
        gm->xMin = g->xMin; gm->yMin = g->yMin; gm->xMax = g->xMax; gm->yMax = g->yMax;
        if (g->points > maxPoints) maxPoints = g->points;
        if (g->contours > maxContours) maxContours = g->contours;
        putBytes(&glyf, g->data.p, g->data.len);
        pad4(&glyf);
    }

    for (int i = 0; i < numComposite; i++) {
        Composite *c = &composites[i];
        int gid = 1 + numSimple + i, use[3], n = 0, points = 0, contours = 0;
        Metrics *gm = &m[gid];
        loca[gid] = (uint32_t)glyf.len;
        gm->advance = c->advance;
        gm->empty = 1;
        /* Components without outlines (a space) or slots never set add nothing. */
        for (int k = 0; k < c->count; k++) {
            int s = c->slot[k];
            if (s < 0 || s >= numSimple || simples[s].points == 0) continue;
            Simple *g = &simples[s];
            if (gm->empty || g->xMin + c->dx[k] < gm->xMin) gm->xMin = g->xMin + c->dx[k];
            if (gm->empty || g->yMin + c->dy[k] < gm->yMin) gm->yMin = g->yMin + c->dy[k];
            if (gm->empty || g->xMax + c->dx[k] > gm->xMax) gm->xMax = g->xMax + c->dx[k];
            if (gm->empty || g->yMax + c->dy[k] > gm->yMax) gm->yMax = g->yMax + c->dy[k];
            gm->empty = 0;
            points += g->points; contours += g->contours;
            use[n++] = k;
        }
        if (n == 0) continue;
        if (points > maxCompPoints) maxCompPoints = points;
        if (contours > maxCompContours) maxCompContours = contours;
        if (n > maxElements) maxElements = n;
        put16(&glyf, -1);
        put16(&glyf, gm->xMin); put16(&glyf, gm->yMin); put16(&glyf, gm->xMax); put16(&glyf, gm->yMax);
        for (int j = 0; j < n; j++) {
            int k = use[j];
            /* ARG_1_AND_2_ARE_WORDS | ARGS_ARE_XY_VALUES | ROUND_XY_TO_GRID [| MORE_COMPONENTS] */
            put16(&glyf, 0x0007 | (j + 1 < n ? 0x0020 : 0));
            put16(&glyf, 1 + c->slot[k]);
            put16(&glyf, c->dx[k]);
            put16(&glyf, c->dy[k]);
        }
        pad4(&glyf);
    }
    loca[total] = (uint32_t)glyf.len;

    /* Font-wide metrics. */
    int xMin = 0, yMin = 0, xMax = 0, yMax = 0, anyInk = 0, advMax = 0, minLsb = 0, minRsb = 0, maxExtent = 0;
    int64_t advSum = 0; int advCount = 0;
    for (int i = 0; i < total; i++) {
        if (m[i].advance > advMax) advMax = m[i].advance;
        if (m[i].advance > 0) { advSum += m[i].advance; advCount++; }
        if (m[i].empty) continue;
        int rsb = m[i].advance - m[i].xMax;
        if (!anyInk || m[i].xMin < xMin) xMin = m[i].xMin;
        if (!anyInk || m[i].yMin < yMin) yMin = m[i].yMin;
        if (!anyInk || m[i].xMax > xMax) xMax = m[i].xMax;
        if (!anyInk || m[i].yMax > yMax) yMax = m[i].yMax;
        if (!anyInk || m[i].xMin < minLsb) minLsb = m[i].xMin;
        if (!anyInk || rsb < minRsb) minRsb = rsb;
        if (!anyInk || m[i].xMax > maxExtent) maxExtent = m[i].xMax;
        anyInk = 1;
    }

    /* cmap pairs: code, glyph, call order; the last call for a code wins. */
    int *pairs = malloc((size_t)(numComposite + 1) * 3 * sizeof(int)), np = 0;
    for (int i = 0; i < numComposite; i++) {
        if (composites[i].code < 0 || composites[i].code > 0xFFFE) continue;
        pairs[np * 3] = composites[i].code; pairs[np * 3 + 1] = 1 + numSimple + i; pairs[np * 3 + 2] = i;
        np++;
    }
    qsort(pairs, np, 3 * sizeof(int), cmpPair);
    int nu = 0;
    for (int i = 0; i < np; i++) {
        if (nu && pairs[(nu - 1) * 3] == pairs[i * 3]) nu--;
        memmove(pairs + nu * 3, pairs + i * 3, 3 * sizeof(int));
        nu++;
    }
    np = nu;

    /* OS/2 ranges from the mapped codes. */
    uint32_t uni[4] = { 0 }, codePages = 0;
    for (int i = 0; i < np; i++) {
        int c = pairs[i * 3], bit = -1;
        if (c >= 0x20 && c <= 0x7E) { bit = 0; codePages |= 1u << 0; }
        else if (c >= 0x1100 && c <= 0x11FF) bit = 28;
        else if (c >= 0x3000 && c <= 0x303F) bit = 48;
        else if (c >= 0x3040 && c <= 0x309F) { bit = 49; codePages |= 1u << 17; }
        else if (c >= 0x30A0 && c <= 0x30FF) { bit = 50; codePages |= 1u << 17; }
        else if (c >= 0x3130 && c <= 0x318F) { bit = 52; codePages |= 1u << 19; }
        else if (c >= 0xAC00 && c <= 0xD7AF) { bit = 56; codePages |= 1u << 19; }
        if (bit >= 0) uni[bit / 32] |= 1u << (bit % 32);
    }

    Buf t[11] = { { 0 } };
    static const char *tags[11] = { "OS/2", "cmap", "gasp", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "name", "post" };
    enum { T_OS2, T_CMAP, T_GASP, T_GLYF, T_HEAD, T_HHEA, T_HMTX, T_LOCA, T_MAXP, T_NAME, T_POST };

    /* OS/2, version 1: 86 bytes and 2 zero bytes, 88 long as the fixed header says */
    Buf *b = &t[T_OS2];
    put16(b, 1); put16(b, advCount ? (int)(advSum / advCount) : 0);
    put16(b, 400); put16(b, 5); put16(b, 0);
    put16(b, 666); put16(b, 614); put16(b, 0); put16(b, 143);        /* subscript */
    put16(b, 666); put16(b, 614); put16(b, 0); put16(b, 491);        /* superscript */
    put16(b, 51); put16(b, 264);                                      /* strikeout */
    put16(b, 0);
    for (int i = 0; i < 10; i++) put8(b, 0);                         /* panose */
    for (int i = 0; i < 4; i++) put32(b, uni[i]);
    putBytes(b, "NONE", 4);
    put16(b, 0x0040);                                                 /* regular */
    put16(b, np ? pairs[0] : 0);
    put16(b, np ? pairs[(np - 1) * 3] : 0);
    put16(b, ASCENT); put16(b, -DESCENT); put16(b, 0);
    put16(b, yMax > ASCENT ? yMax : ASCENT); put16(b, -yMin > DESCENT ? -yMin : DESCENT);
    put32(b, codePages); put32(b, 0);
    put16(b, 0);

    /* cmap: one format 4 subtable, listed for Unicode and Windows Unicode BMP */
    Ints segStart = { 0 }, segEnd = { 0 }, segDelta = { 0 };
    for (int i = 0; i < np;) {
        int j = i;
        while (j + 1 < np && pairs[(j + 1) * 3] == pairs[j * 3] + 1 && pairs[(j + 1) * 3 + 1] == pairs[j * 3 + 1] + 1) j++;
        addInt(&segStart, pairs[i * 3]); addInt(&segEnd, pairs[j * 3]);
        addInt(&segDelta, (pairs[i * 3 + 1] - pairs[i * 3]) & 0xFFFF);
        i = j + 1;
    }
    addInt(&segStart, 0xFFFF); addInt(&segEnd, 0xFFFF); addInt(&segDelta, 1);
    int segs = segStart.len, searchRange = 2 << floorLog2(segs);
    b = &t[T_CMAP];
    put16(b, 0); put16(b, 2);
    put16(b, 0); put16(b, 3); put32(b, 20);
    put16(b, 3); put16(b, 1); put32(b, 20);
    put16(b, 4); put16(b, 16 + segs * 8); put16(b, 0);
    put16(b, segs * 2); put16(b, searchRange); put16(b, floorLog2(segs)); put16(b, segs * 2 - searchRange);
    for (int i = 0; i < segs; i++) put16(b, segEnd.v[i]);
    put16(b, 0);
    for (int i = 0; i < segs; i++) put16(b, segStart.v[i]);
    for (int i = 0; i < segs; i++) put16(b, segDelta.v[i]);
    for (int i = 0; i < segs; i++) put16(b, 0);
    while (b->len < 100) put8(b, 0);                                  /* 100 long as the fixed header says */
    free(segStart.v); free(segEnd.v); free(segDelta.v);

    /* gasp, version 1: one range up to 0xFFFF ppem, smoothed (the glyphs have no instructions) */
    b = &t[T_GASP];
    put16(b, 1); put16(b, 1); put16(b, 0xFFFF); put16(b, 0x000A);

    t[T_GLYF] = glyf;

    /* head; checkSumAdjustment is filled in last */
    int64_t when = haveCreated ? created : (int64_t)time(NULL) + 2082844800;
    b = &t[T_HEAD];
    put16(b, 1); put16(b, 0); put32(b, 0x00010000); put32(b, 0); put32(b, 0x5F0F3CF5);
    put16(b, 0x000B); put16(b, UNITS_PER_EM);
    put32(b, (uint32_t)(when >> 32)); put32(b, (uint32_t)when);
    put32(b, (uint32_t)(when >> 32)); put32(b, (uint32_t)when);
    put16(b, xMin); put16(b, yMin); put16(b, xMax); put16(b, yMax);
    put16(b, 0); put16(b, 8); put16(b, 2); put16(b, 1); put16(b, 0);

    b = &t[T_HHEA];
    put16(b, 1); put16(b, 0); put16(b, ASCENT); put16(b, -DESCENT); put16(b, 0);
    put16(b, advMax); put16(b, minLsb); put16(b, minRsb); put16(b, maxExtent);
    put16(b, 1); put16(b, 0); put16(b, 0);
    for (int i = 0; i < 4; i++) put16(b, 0);
    put16(b, 0); put16(b, total);

    b = &t[T_HMTX];
    for (int i = 0; i < total; i++) { put16(b, m[i].advance); put16(b, m[i].empty ? 0 : m[i].xMin); }

    b = &t[T_LOCA];
    for (int i = 0; i <= total; i++) put32(b, loca[i]);

    b = &t[T_MAXP];
    put32(b, 0x00010000); put16(b, total);
    put16(b, maxPoints); put16(b, maxContours); put16(b, maxCompPoints); put16(b, maxCompContours);
    put16(b, 2); for (int i = 0; i < 6; i++) put16(b, 0);
    put16(b, maxElements); put16(b, maxElements ? 1 : 0);

    /* name: family and full name from the display name, PostScript and unique name from the
     * base name (printable ASCII only, as PostScript names must be). */
    uint16_t ps[64]; int psLen = 0;
    for (const char *s = baseName ? baseName : "DraleTra"; *s && psLen < 63; s++)
        if (*s > 32 && *s < 127 && !strchr("[](){}<>/%", *s)) ps[psLen++] = (uint16_t)*s;
    if (psLen == 0) for (const char *s = "DraleTra"; *s; s++) ps[psLen++] = (uint16_t)*s;
    const uint16_t *family = displayLen ? displayName : ps;
    int familyLen = displayLen ? displayLen : psLen;
    static const uint16_t regular[] = { 'R', 'e', 'g', 'u', 'l', 'a', 'r' };
    static const uint16_t version[] = { 'V', 'e', 'r', 's', 'i', 'o', 'n', ' ', '1', '.', '0', '0', '0' };
    Buf recs = { 0 }, strs = { 0 };
    putName(&recs, &strs, 1, family, familyLen);
    putName(&recs, &strs, 2, regular, 7);
    putName(&recs, &strs, 3, ps, psLen);
    putName(&recs, &strs, 4, family, familyLen);
    putName(&recs, &strs, 5, version, 13);
    putName(&recs, &strs, 6, ps, psLen);
    b = &t[T_NAME];
    put16(b, 0); put16(b, 6); put16(b, 6 + 6 * 12);
    putBytes(b, recs.p, recs.len); putBytes(b, strs.p, strs.len);
    free(recs.p); free(strs.p);

    b = &t[T_POST];
    put32(b, 0x00030000); put32(b, 0); put16(b, -75); put16(b, 50);
    for (int i = 0; i < 5; i++) put32(b, 0);

    /* The file: directory, then the tables 4-byte aligned. */
    free(ttf.p); memset(&ttf, 0, sizeof ttf);
    int nt = 11, es = floorLog2(nt);
    put32(&ttf, 0x00010000); put16(&ttf, nt); put16(&ttf, 16 << es); put16(&ttf, es); put16(&ttf, nt * 16 - (16 << es));
    size_t offset = 12 + 16 * (size_t)nt, headAt = 0;
    for (int i = 0; i < nt; i++) {
        size_t len = t[i].len;
        pad4(&t[i]);
        putBytes(&ttf, tags[i], 4);
        put32(&ttf, i <= T_GASP ? 0 : checksum(t[i].p, t[i].len));     /* zero, as the fixed header has */
        put32(&ttf, (uint32_t)offset);
        put32(&ttf, (uint32_t)len);
        if (i == T_HEAD) headAt = offset;
        offset += t[i].len;
    }
    for (int i = 0; i < nt; i++) { putBytes(&ttf, t[i].p, t[i].len); free(t[i].p); }
    set32(&ttf, headAt + 8, 0xB1B0AFBAu - checksum(ttf.p, ttf.len));

    free(m); free(loca); free(pairs);
    return (int)ttf.len;
}

/* ---------------------------------------------------------------- JNI -------------------- */

JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JbuildPrepare(JNIEnv *env, jobject obj)
{
    clearAll();
}

/* index = glyph slot; maxHeight and initRBearing (always 0 from the app) are not used. */
JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JSetSimpleGlyph(JNIEnv *env, jobject obj,
        jint index, jint w, jint h, jint maxHeight, jint initRBearing, jintArray pixels)
{
    setSimpleGlyph(env, index, w, h, pixels);
}

/* The handwriting variant traces the same way; its stroke weights do not change an outline. */
JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JSetSimpleGlyph4HandWritten(JNIEnv *env, jobject obj,
        jint index, jint w, jint h, jint maxHeight, jint initRBearing, jintArray pixels,
        jint wt1, jint wt2, jint wt3, jint wt4, jint wt5, jint wti)
{
    setSimpleGlyph(env, index, w, h, pixels);
}

/* (code point, component count, slots[], x offsets[], y offsets[] (y up), advance width) */
JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JSetCodeData(JNIEnv *env, jobject obj,
        jint code, jint count, jintArray slots, jintArray xOrg, jintArray yOrg, jint advance)
{
    if (numComposite == capComposite) {
        capComposite = capComposite ? capComposite * 2 : 1024;
        composites = realloc(composites, (size_t)capComposite * sizeof(Composite));
    }
    Composite *c = &composites[numComposite++];
    memset(c, 0, sizeof *c);
    c->code = code;
    c->order = numComposite - 1;
    c->advance = advance;
    c->count = count < 0 ? 0 : count > 3 ? 3 : count;
    if ((*env)->GetArrayLength(env, slots) < c->count) c->count = (*env)->GetArrayLength(env, slots);
    if ((*env)->GetArrayLength(env, xOrg) < c->count) c->count = (*env)->GetArrayLength(env, xOrg);
    if ((*env)->GetArrayLength(env, yOrg) < c->count) c->count = (*env)->GetArrayLength(env, yOrg);
    (*env)->GetIntArrayRegion(env, slots, 0, c->count, c->slot);
    (*env)->GetIntArrayRegion(env, xOrg, 0, c->count, c->dx);
    (*env)->GetIntArrayRegion(env, yOrg, 0, c->count, c->dy);
}

JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JSetFontName(JNIEnv *env, jobject obj,
        jbyteArray base, jshortArray display)
{
    int n = (*env)->GetArrayLength(env, base);
    free(baseName);
    baseName = calloc((size_t)n + 1, 1);
    (*env)->GetByteArrayRegion(env, base, 0, n, (jbyte *)baseName);

    n = (*env)->GetArrayLength(env, display);
    free(displayName);
    displayName = calloc((size_t)n + 1, sizeof(uint16_t));
    (*env)->GetShortArrayRegion(env, display, 0, n, (jshort *)displayName);
    for (displayLen = 0; displayLen < n && displayName[displayLen]; displayLen++);
}

JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JSetGSUBInfo(JNIEnv *env, jobject obj, jint type, jint data)
{
    gsubType = type;
    gsubData = data;
}

JNIEXPORT jint JNICALL Java_draletra_editor_TTFMaker_JbuildTTF(JNIEnv *env, jobject obj)
{
    return build();
}

JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JGetTTFData(JNIEnv *env, jobject obj, jint len, jbyteArray out)
{
    int n = len < (int)ttf.len ? len : (int)ttf.len;
    if ((*env)->GetArrayLength(env, out) < n) n = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)ttf.p);
}

/* month is 0-based (java.util.Calendar), day of month 1-based, local time taken as is. */
JNIEXPORT void JNICALL Java_draletra_editor_TTFMaker_JSetCreateDate(JNIEnv *env, jobject obj,
        jint year, jint month, jint day, jint hour, jint minute, jint second)
{
    created = (daysFromCivil(year, month + 1, day) - daysFromCivil(1904, 1, 1)) * 86400
            + (int64_t)hour * 3600 + minute * 60 + second;
    haveCreated = 1;
}
