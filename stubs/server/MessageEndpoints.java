// Stand-in for the real-message and push-statistics parts of the app's own server:
// POST /realMessageCount_150points.php (ServerUtil_TTFnPartnership.checkRealmessageUsageCount) counts the shares of
// each userId and answers 1 on a user's first share (150 points granted), 0 after it (already granted), and refuses
// a request without a user (400 "fail"); POST /push/C2DMServlet (skp_c2dm, on C.SERVER_8080) takes the count packet
// "cmd=count&package=&debug=&action=&type=" and counts it per package/action/type, answering "OK".
// Both counts are kept in StubServer.root() (realMessageCounts.info, pushCounts.info) for the next start.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class MessageEndpoints {
    /** Shares per userId. */
    public static final Map<String, Integer> realMessageCounts = new ConcurrentHashMap<>();
    /** Count packets per "package/action/type". */
    public static final Map<String, Integer> pushCounts = new ConcurrentHashMap<>();

    public static void register() throws IOException {
        load("realMessageCounts.info", realMessageCounts);
        load("pushCounts.info", pushCounts);
        StubServer.handle("/realMessageCount_150points.php", MessageEndpoints::realMessageCount);
        StubServer.handle("/push/C2DMServlet", MessageEndpoints::push);
    }

    private static void realMessageCount(HttpExchange ex) throws IOException {
        String userId = StubServer.params(ex).get("userId");
        if (userId == null || userId.isEmpty() || userId.equals("null")) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String answer = count("realMessageCounts.info", realMessageCounts, userId) == 1 ? "1" : "0";
        StubServer.reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.US_ASCII));
    }

    private static void push(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (!"count".equals(p.get("cmd")) || p.get("package") == null) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        count("pushCounts.info", pushCounts, p.get("package") + "/" + p.get("action") + "/" + p.get("type"));
        StubServer.reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
    }

    private static void load(String name, Map<String, Integer> counts) throws IOException {
        Properties p = StubServer.load(name);
        for (String key : p.stringPropertyNames()) {
            counts.put(key, Integer.valueOf(p.getProperty(key)));
        }
    }

    /** Counts key once more, keeps the counts in root()/name and returns the new count. */
    private static synchronized int count(String name, Map<String, Integer> counts, String key) throws IOException {
        int n = counts.merge(key, 1, Integer::sum);
        Properties p = new Properties();
        counts.forEach((k, v) -> p.setProperty(k, String.valueOf(v)));
        StubServer.save(name, p);
        return n;
    }
}
