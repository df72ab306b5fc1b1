// Stand-in for the TTF-market part of the app's own server (ManageTTF_NewMarket, ManageTTF_MakePreview,
// ServerUtil_TTFnPartnership), on C.APP_URL_POST:
// - NewMarket_uploadPreview.php: multipart (URL-encoded text parts userID, userName, fontNameEng, fontName, fileName,
//   langPack; file parts ttf and preview) stores draletraData/market/ttf/<fileName>.ttf and .../preview/<fileName>.png
//   under StubServer.root() (fetched through fileDownloader_140311.php) and lists the font; "success" or "fail".
// - NewMarket_checkSharedTTF.php?start&cnt&langCode&searchMode&search&sortType: the fonts whose language pack has the
//   langCode bit, whose font name (searchMode 0) or user name (1) contains search, sorted (0 downloads then newest,
//   1 newest, 2 oldest, 3 downloads, 4 recommendations then newest), rows [start, start+cnt), as XML items
//   <id/><userName/><userID/><fontName/><fileName/><langPack/>.
// - NewMarket_TTFPurchase.php (userID, itemID, commercialUse) records a purchase and counts a download:
//   "<orderID>Success"; NewMarket_purchaseConfirm.php (userID, itemID) answers "true" once that user bought it.
// The list and the purchases are kept in StubServer.root()/market.info and loaded again at the next start.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MarketEndpoints {
    public static final String MARKET = "draletraData/market/";
    private static final String KEPT = "market.info";

    /** A font on sale. */
    public static class Item {
        public int id, userID, langPack, downCnt, recommend;
        public String userName, fontName, fontNameEng, fileName;
        long time;
    }

    public static final List<Item> items = new ArrayList<>();
    /** Purchases as "userID/itemID". */
    public static final Set<String> purchases = ConcurrentHashMap.newKeySet();
    private static int lastId, lastOrder;
    private static long clock;

    public static void register() throws IOException {
        Properties p = StubServer.load(KEPT);
        for (String key : p.stringPropertyNames()) {
            if (key.matches("item\\.\\d+")) {
                String[] n = p.getProperty(key).split(" ");
                Item item = new Item();
                item.id = Integer.parseInt(key.substring(5));
                item.userID = Integer.parseInt(n[0]);
                item.langPack = Integer.parseInt(n[1]);
                item.downCnt = Integer.parseInt(n[2]);
                item.recommend = Integer.parseInt(n[3]);
                item.time = Long.parseLong(n[4]);
                item.userName = p.getProperty(key + ".userName");
                item.fontName = p.getProperty(key + ".fontName");
                item.fontNameEng = p.getProperty(key + ".fontNameEng");
                item.fileName = p.getProperty(key + ".fileName");
                items.add(item);
                lastId = Math.max(lastId, item.id);
                clock = Math.max(clock, item.time);
            } else if (key.startsWith("purchase.")) {
                purchases.add(key.substring(9));
            }
        }
        lastOrder = Integer.parseInt(p.getProperty("lastOrder", "0"));
        StubServer.handle("/NewMarket_uploadPreview.php", MarketEndpoints::upload);
        StubServer.handle("/NewMarket_checkSharedTTF.php", MarketEndpoints::list);
        StubServer.handle("/NewMarket_TTFPurchase.php", MarketEndpoints::purchase);
        StubServer.handle("/NewMarket_purchaseConfirm.php", MarketEndpoints::purchaseConfirm);
    }

    /** Stores a font's TTF and preview and lists it; a font uploaded again under its fileName replaces the old one. */
    public static synchronized Item store(int userID, String userName, String fontName, String fontNameEng,
            String fileName, int langPack, byte[] ttf, byte[] preview) throws IOException {
        write(MARKET + "ttf/" + fileName + ".ttf", ttf);
        write(MARKET + "preview/" + fileName + ".png", preview);
        Item item = null;
        for (Item i : items) {
            if (i.fileName.equals(fileName)) item = i;
        }
        if (item == null) {
            item = new Item();
            item.id = ++lastId;
            items.add(item);
        }
        item.userID = userID;
        item.userName = userName;
        item.fontName = fontName;
        item.fontNameEng = fontNameEng;
        item.fileName = fileName;
        item.langPack = langPack;
        item.time = ++clock;
        keep();
        return item;
    }

    /** Writes the list and the purchases to root()/market.info. */
    private static synchronized void keep() throws IOException {
        Properties p = new Properties();
        for (Item i : items) {
            String key = "item." + i.id;
            p.setProperty(key, i.userID + " " + i.langPack + " " + i.downCnt + " " + i.recommend + " " + i.time);
            String[][] names = {{".userName", i.userName}, {".fontName", i.fontName}, {".fontNameEng", i.fontNameEng}, {".fileName", i.fileName}};
            for (String[] name : names) {
                if (name[1] != null) p.setProperty(key + name[0], name[1]);
            }
        }
        for (String bought : purchases) {
            p.setProperty("purchase." + bought, "");
        }
        p.setProperty("lastOrder", String.valueOf(lastOrder));
        StubServer.save(KEPT, p);
    }

    private static void write(String path, byte[] data) throws IOException {
        File file = new File(StubServer.root(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> files = StubServer.multipart(ex);
        Map<String, String> text = new HashMap<>();
        for (String key : new String[] {"userID", "userName", "fontNameEng", "fontName", "fileName", "langPack"}) {
            if (files.get(key) != null) text.put(key, URLDecoder.decode(new String(files.get(key), StandardCharsets.ISO_8859_1), "UTF-8"));
        }
        String fileName = text.get("fileName");
        String answer = "fail";
        if (fileName != null && !fileName.isEmpty() && !fileName.contains("/") && !fileName.contains("..")
                && isNumber(text.get("userID")) && isNumber(text.get("langPack")) && text.get("fontName") != null
                && files.get("ttf") != null && files.get("preview") != null) {
            store(Integer.parseInt(text.get("userID")), text.get("userName"), text.get("fontName"), text.get("fontNameEng"),
                    fileName, Integer.parseInt(text.get("langPack")), files.get("ttf"), files.get("preview"));
            answer = "success";
        }
        StubServer.reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.US_ASCII));
    }

    private static void list(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (!isNumber(p.get("start")) || !isNumber(p.get("cnt")) || !isNumber(p.get("langCode"))) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        int start = Integer.parseInt(p.get("start")), cnt = Integer.parseInt(p.get("cnt"));
        int langCode = Integer.parseInt(p.get("langCode"));
        String search = p.getOrDefault("search", "").toLowerCase();
        boolean byUser = "1".equals(p.get("searchMode"));
        List<Item> found = new ArrayList<>();
        synchronized (MarketEndpoints.class) {
            for (Item i : items) {
                String name = byUser ? i.userName : i.fontName + "\n" + i.fontNameEng;
                if ((i.langPack & langCode) != 0 && String.valueOf(name).toLowerCase().contains(search)) found.add(i);
            }
        }
        Comparator<Item> newest = Comparator.comparingLong(i -> -i.time);
        Comparator<Item> downloads = Comparator.comparingInt(i -> -i.downCnt);
        switch (p.getOrDefault("sortType", "0")) {
            case "1": found.sort(newest); break;
            case "2": found.sort(newest.reversed()); break;
            case "3": found.sort(downloads); break;
            case "4": found.sort(Comparator.<Item>comparingInt(i -> -i.recommend).thenComparing(newest)); break;
            default: found.sort(downloads.thenComparing(newest));
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<market>\n");
        for (Item i : found.subList(Math.min(start, found.size()), Math.min(start + cnt, found.size()))) {
            xml.append("<item><id>").append(i.id).append("</id><userName>").append(xml(i.userName))
                    .append("</userName><userID>").append(i.userID).append("</userID><fontName>").append(xml(i.fontName))
                    .append("</fontName><fileName>").append(xml(i.fileName)).append("</fileName><langPack>")
                    .append(i.langPack).append("</langPack></item>\n");
        }
        xml.append("</market>\n");
        StubServer.reply(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void purchase(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        Item item = byId(p.get("itemID"));
        String answer = "fail";
        if (item != null && isNumber(p.get("userID"))) {
            synchronized (MarketEndpoints.class) {
                purchases.add(Integer.parseInt(p.get("userID")) + "/" + item.id);
                item.downCnt++;
                answer = ++lastOrder + "Success";
                keep();
            }
        }
        StubServer.reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.US_ASCII));
    }

    private static void purchaseConfirm(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        Item item = byId(p.get("itemID"));
        boolean bought = item != null && isNumber(p.get("userID"))
                && purchases.contains(Integer.parseInt(p.get("userID")) + "/" + item.id);
        StubServer.reply(ex, 200, "text/plain", String.valueOf(bought).getBytes(StandardCharsets.US_ASCII));
    }

    private static synchronized Item byId(String id) {
        for (Item i : items) {
            if (String.valueOf(i.id).equals(id)) return i;
        }
        return null;
    }

    /** A non-negative int, such as every userId that sign-in gives. */
    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d{1,10}") && Long.parseLong(s) <= Integer.MAX_VALUE;
    }

    private static String xml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
