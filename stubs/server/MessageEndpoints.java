// Stand-in for the real-message and push-statistics parts of the app's own server:
// POST /realMessageCount_150points.php (ServerUtil_TTFnPartnership.checkRealmessageUsageCount) counts the shares of
// each userId and answers 1 on a user's first share (150 points granted), 0 after it (already granted), and refuses
// a request without a user (400 "fail"); POST /push/C2DMServlet (skp_c2dm, on C.SERVER_8080) takes the count packet
// "cmd=count&package=&debug=&action=&type=" and counts it per package/action/type, answering "OK".
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageEndpoints {
    /** Shares per userId. */
    public static final Map<String, Integer> realMessageCounts = new ConcurrentHashMap<>();
    /** Count packets per "package/action/type". */
    public static final Map<String, Integer> pushCounts = new ConcurrentHashMap<>();

    public static void register() {
        StubServer.handle("/realMessageCount_150points.php", MessageEndpoints::realMessageCount);
        StubServer.handle("/push/C2DMServlet", MessageEndpoints::push);
    }

    private static void realMessageCount(HttpExchange ex) throws IOException {
        String userId = StubServer.params(ex).get("userId");
        if (userId == null || userId.isEmpty() || userId.equals("null")) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String answer = realMessageCounts.merge(userId, 1, Integer::sum) == 1 ? "1" : "0";
        StubServer.reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.US_ASCII));
    }

    private static void push(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (!"count".equals(p.get("cmd")) || p.get("package") == null) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        pushCounts.merge(p.get("package") + "/" + p.get("action") + "/" + p.get("type"), 1, Integer::sum);
        StubServer.reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
    }
}
