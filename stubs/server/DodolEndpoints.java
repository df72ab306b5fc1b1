// Stand-in for the Dodol-launcher font part of the app's own server (module/ServerUtil_Dodol, ServerUtil_StaticMethod):
// under C.APP_URL_PARTNERSHIP (/partnership) CMuploadRFB.php stores the uploaded .rfb under the client's key
// <userID>_<currentDate>_<currentTime>_<fontNameEn>; CM_convert_RFB_2_TTF_ciphered_methodDef.php converts it with the
// app's own loader and TTF maker (GlyphInfoArray.LoadFont, sized as Make_TTF does: fontSize percent, fontStrokeSize
// as the stroke width, then FontView.makeTTF into the native libTTFMaker) to <key>.ttfTemp and ciphers it with
// com.MIRENOR.TTFEncDecrypt_SplitMerger to <key>.cipdSM, answering "success" or "fail"; RFrequestFontAPI.php and
// CMrequestFontAPI.php send those two files back (the latter counts a download); CMuploadPreview_ciphered_methodDef.php
// stores the preview as draletraData/dodolLauncher_FontApply/preview/<key>.png (served as a static file) with the
// sharing, language and e-mail name; CMcheckMyDodolFont.php lists a user's applied fonts and CMcheckSharedDodolFont.php
// the shared ones of a language (search by font or user name, four orders, start/cnt paging) as XML items.
// At the root, isOverlappedFontNameEngOnDodolInfo.php answers how many other users' fonts have that English name.
// Fonts and their records (a .info properties file per key) are kept in dodolFonts/ under StubServer.root().
package server;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Paint;

import com.MIRENOR.TTFEncDecrypt_SplitMerger;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import draletra.editor.data.Glyph;
import draletra.editor.data.GlyphArray;
import draletra.editor.module.FontView;
import draletra.editor.module.GlyphInfoArray;

public class DodolEndpoints {
    static final String PART = "/partnership/";
    static final String FONTS = "dodolFonts/";
    static final String PREVIEW = "draletraData/dodolLauncher_FontApply/preview/";
    private static long time;

    public static void register() {
        StubServer.handle(PART + "CMuploadRFB.php", DodolEndpoints::uploadRFB);
        StubServer.handle(PART + "CM_convert_RFB_2_TTF_ciphered_methodDef.php", DodolEndpoints::convert);
        StubServer.handle(PART + "RFrequestFontAPI.php", ex -> sendFont(ex, ".ttfTemp"));
        StubServer.handle(PART + "CMrequestFontAPI.php", ex -> sendFont(ex, ".cipdSM"));
        StubServer.handle(PART + "CMuploadPreview_ciphered_methodDef.php", DodolEndpoints::uploadPreview);
        StubServer.handle(PART + "CMcheckMyDodolFont.php", DodolEndpoints::myFonts);
        StubServer.handle(PART + "CMcheckSharedDodolFont.php", DodolEndpoints::sharedFonts);
        StubServer.handle("/isOverlappedFontNameEngOnDodolInfo.php", DodolEndpoints::overlapped);
    }

    static File dir() {
        File dir = new File(StubServer.root(), FONTS);
        dir.mkdirs();
        return dir;
    }

    private static boolean plain(String s) {
        return s != null && s.matches("[A-Za-z0-9]+");
    }

    private static boolean validKey(String key) {
        return key != null && key.matches("[A-Za-z0-9]+_[0-9]{8}_[0-9]{6}_[A-Za-z0-9]+");
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        StubServer.reply(ex, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Properties record(String key) throws IOException {
        return StubServer.load(FONTS + key + ".info");
    }

    private static void save(String key, Properties p) throws IOException {
        StubServer.save(FONTS + key + ".info", p);
    }

    // A2: multipart userID, currentDate, currentTime, fontNameEn and the file part "rfb"
    private static void uploadRFB(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = StubServer.multipart(ex);
        String key = str(parts, "userID") + "_" + str(parts, "currentDate") + "_" + str(parts, "currentTime") + "_" + str(parts, "fontNameEn");
        if (!validKey(key) || parts.get("rfb") == null) {
            text(ex, 400, "fail");
            return;
        }
        Files.write(new File(dir(), key + ".rfb").toPath(), parts.get("rfb"));
        text(ex, 200, "success");
    }

    // A3: converts the stored .rfb at the given size and stroke, keeps the plain and the ciphered TTF, records the font
    private static void convert(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String key = p.get("fontFileName");
        File rfb = new File(dir(), key + ".rfb");
        if (!validKey(key) || !key.startsWith(p.get("userID") + "_") || !rfb.isFile()) {
            text(ex, 200, "fail");
            return;
        }
        try {
            File ttf = new File(dir(), key + ".ttfTemp");
            makeTTF(rfb, ttf, p.get("fontNameKo"), p.get("fontNameEn"), Integer.parseInt(p.get("fontSize")), Integer.parseInt(p.get("fontStrokeSize")));
            synchronized (TTFEncDecrypt_SplitMerger.class) {
                try (FileInputStream in = new FileInputStream(ttf); FileOutputStream out = new FileOutputStream(new File(dir(), key + ".cipdSM"))) {
                    new TTFEncDecrypt_SplitMerger(in).FileEncryptor(out);
                }
            }
            Properties r = record(key);
            r.setProperty("userID", p.get("userID"));
            r.setProperty("fontNameKo", p.get("fontNameKo"));
            r.setProperty("fontNameEn", p.get("fontNameEn"));
            r.setProperty("cipherMethod", p.get("cipherMethod"));
            save(key, r);
            text(ex, 200, "success");
        } catch (Exception e) {
            e.printStackTrace();
            text(ex, 200, "fail");
        }
    }

    /** The app's own TTF path, as Make_TTF runs it: fontSize is its size percent, stroke its stroke width. */
    static synchronized void makeTTF(File rfb, File ttf, String name, String nameEn, int fontSize, int stroke) throws IOException {
        Context context = ActivityThread.currentApplication();
        GlyphArray glyphs = new GlyphArray();
        if (!new GlyphInfoArray(context).LoadFont(glyphs, rfb.getPath())) {
            throw new IOException("not a font: " + rfb);
        }
        int balRect = ((Glyph) glyphs.get(315)).next.y - (glyphs.get(215).org.y - glyphs.get(215).GetBounds().top);
        double resize = ((Glyph) glyphs.get(315)).jongNext2.y + (glyphs.get(345).GetBounds().bottom - glyphs.get(345).GetBounds().top);
        double size = 0.25 * fontSize / 100.0 * 950 / (resize - balRect);
        glyphs.ResizeForTTF(size);
        ttf.delete();
        FontView fv = new FontView(context);
        fv.setTaUnderline(true);
        fv.setFontStrokeWidth(stroke);
        fv.makeTTF(context, glyphs, ttf.getPath(), name, nameEn, size, glyphs.langPack, Paint.Cap.ROUND);
        if (!ttf.isFile()) {
            throw new IOException("no TTF made");
        }
    }

    // A4/A5: the font file <key><suffix>, for the app's fixed account
    private static void sendFont(HttpExchange ex, String suffix) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String name = p.get("fontName");
        if (!"draletra".equals(p.get("username")) || !"YOUR_PASSWORD".equals(p.get("password"))) {
            text(ex, 403, "fail");
            return;
        }
        String key = name == null || !name.endsWith(suffix) ? null : name.substring(0, name.length() - suffix.length());
        File file = new File(dir(), name == null ? "" : name);
        if (!validKey(key) || !file.isFile()) {
            text(ex, 404, "fail");
            return;
        }
        if (suffix.equals(".cipdSM")) {
            synchronized (DodolEndpoints.class) {
                Properties r = record(key);
                r.setProperty("downloads", String.valueOf(Integer.parseInt(r.getProperty("downloads", "0")) + 1));
                save(key, r);
            }
        }
        StubServer.reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    // A6: multipart userID, emailName, fontName, fileName, fontLangCode, Public, cipherMethod and the file part "preview"
    private static void uploadPreview(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = StubServer.multipart(ex);
        String key = str(parts, "fileName");
        if (!validKey(key) || parts.get("preview") == null || !new File(dir(), key + ".info").isFile()
                || !key.startsWith(str(parts, "userID") + "_")) {
            text(ex, 200, "fail");
            return;
        }
        File png = new File(StubServer.root(), PREVIEW + key + ".png");
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), parts.get("preview"));
        synchronized (DodolEndpoints.class) {
            Properties r = record(key);
            r.setProperty("emailName", str(parts, "emailName"));
            r.setProperty("langCode", str(parts, "fontLangCode"));
            r.setProperty("public", str(parts, "Public"));
            r.setProperty("time", String.valueOf(time = Math.max(System.currentTimeMillis(), time + 1)));
            save(key, r);
        }
        text(ex, 200, "success");
    }

    /** Fonts that were applied (they have a preview), newest first. */
    private static List<Properties> applied() throws IOException {
        List<Properties> list = new ArrayList<>();
        String[] names = dir().list();
        for (String n : names == null ? new String[0] : names) {
            if (n.endsWith(".info")) {
                Properties r = record(n.substring(0, n.length() - 5));
                if (r.getProperty("time") != null) {
                    r.setProperty("key", n.substring(0, n.length() - 5));
                    list.add(r);
                }
            }
        }
        list.sort(Comparator.comparing((Properties r) -> Long.parseLong(r.getProperty("time"))).reversed());
        return list;
    }

    // A7: ?userID=
    private static void myFonts(HttpExchange ex) throws IOException {
        String user = StubServer.params(ex).get("userID");
        List<Properties> mine = new ArrayList<>();
        for (Properties r : applied()) {
            if (r.getProperty("userID").equals(user)) mine.add(r);
        }
        xml(ex, mine, false);
    }

    // A8: ?start&cnt&langCode&searchMode(0 font, 1 user)&search&sortType(0 downloads+newest, 1 newest, 2 oldest, 3 downloads)
    private static void sharedFonts(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        int lang = Integer.parseInt(p.getOrDefault("langCode", "0"));
        String search = p.getOrDefault("search", "").toLowerCase();
        boolean byUser = "1".equals(p.get("searchMode"));
        List<Properties> shared = new ArrayList<>();
        for (Properties r : applied()) {
            String hay = byUser ? r.getProperty("emailName", "") : r.getProperty("fontNameKo") + "\n" + r.getProperty("fontNameEn");
            if ("1".equals(r.getProperty("public")) && (Integer.parseInt(r.getProperty("langCode", "0")) & lang) != 0
                    && hay.toLowerCase().contains(search)) {
                shared.add(r);
            }
        }
        Comparator<Properties> downloads = Comparator.comparing((Properties r) -> -Integer.parseInt(r.getProperty("downloads", "0")));
        String sort = p.getOrDefault("sortType", "0");
        if (sort.equals("2")) Collections.reverse(shared);
        else if (sort.equals("0") || sort.equals("3")) shared.sort(downloads); // stable: newest first among equals
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int cnt = Integer.parseInt(p.getOrDefault("cnt", "4"));
        xml(ex, shared.subList(Math.min(start, shared.size()), Math.min(start + cnt, shared.size())), true);
    }

    private static void xml(HttpExchange ex, List<Properties> fonts, boolean withEmail) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fonts>\n");
        for (Properties r : fonts) {
            sb.append("<item><name>").append(r.getProperty("key")).append("</name><fontName>").append(esc(r.getProperty("fontNameKo")))
                    .append("</fontName>");
            if (withEmail) sb.append("<emailName>").append(esc(r.getProperty("emailName", ""))).append("</emailName>");
            sb.append("<cipherMethod>").append(esc(r.getProperty("cipherMethod"))).append("</cipherMethod></item>\n");
        }
        StubServer.reply(ex, 200, "text/xml; charset=UTF-8", sb.append("</fonts>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // A1: userID, fontNameEng; the number of other users' fonts with that English name (0 = free)
    private static void overlapped(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        int n = 0;
        String[] names = dir().list();
        for (String f : names == null ? new String[0] : names) {
            if (f.endsWith(".info")) {
                Properties r = record(f.substring(0, f.length() - 5));
                if (r.getProperty("fontNameEn", "").equalsIgnoreCase(p.get("fontNameEng")) && !r.getProperty("userID").equals(p.get("userID"))) n++;
            }
        }
        text(ex, 200, String.valueOf(n));
    }

    /** A text part; MultipartUploader URL-encodes text values. */
    private static String str(Map<String, byte[]> parts, String name) throws IOException {
        byte[] v = parts.get(name);
        return v == null ? null : URLDecoder.decode(new String(v, StandardCharsets.UTF_8), "UTF-8");
    }
}
