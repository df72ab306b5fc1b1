// Stand-in for the server's collectFile.php (Make_TTF.sendFile): a multipart POST with a part "fileName" (the
// URL-encoded UTF-8 name, e.g. RFmine_2024112_true.ttf) and a file part "file" (the TTF). The file is stored as
// collectFile/<fileName> under StubServer.root(); the answer "success" is ignored by the app.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class TTFEndpoints {
    public static final String COLLECTED = "collectFile/";

    public static void register() {
        StubServer.handle("/collectFile.php", TTFEndpoints::collectFile);
    }

    private static void collectFile(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = StubServer.multipart(ex);
        String name = parts.get("fileName") == null ? null : URLDecoder.decode(new String(parts.get("fileName"), StandardCharsets.ISO_8859_1), "UTF-8");
        byte[] file = parts.get("file");
        if (name == null || file == null || name.isEmpty() || name.contains("/") || name.contains("..")) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        File out = new File(StubServer.root(), COLLECTED + name);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), file);
        StubServer.reply(ex, 200, "text/plain", "success".getBytes(StandardCharsets.US_ASCII));
    }
}
