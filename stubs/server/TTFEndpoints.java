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
import java.util.regex.Pattern;

public class TTFEndpoints {
    public static final String COLLECTED = "collectFile/";

    public static void register() {
        StubServer.handle("/collectFile.php", TTFEndpoints::collectFile);
    }

    private static void collectFile(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 keeps every byte as one char, so the file part survives the string handling.
        String body = "\r\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String name = null, file = null;
        if (type != null && type.contains("boundary=")) {
            String delim = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).trim();
            for (String part : body.split(Pattern.quote(delim))) {
                int data = part.indexOf("\r\n\r\n");
                if (data < 0) continue;
                String headers = part.substring(0, data);
                if (headers.contains("name=\"fileName\"")) name = URLDecoder.decode(part.substring(data + 4), "UTF-8");
                else if (headers.contains("name=\"file\"")) file = part.substring(data + 4);
            }
        }
        if (name == null || file == null || name.isEmpty() || name.contains("/") || name.contains("..")) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        File out = new File(StubServer.root(), COLLECTED + name);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), file.getBytes(StandardCharsets.ISO_8859_1));
        StubServer.reply(ex, 200, "text/plain", "success".getBytes(StandardCharsets.US_ASCII));
    }
}
