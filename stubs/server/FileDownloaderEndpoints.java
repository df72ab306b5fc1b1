// Stand-in for the server's fileDownloader_140311.php (ServerUtil_StaticMethod.downloadFileFromServer and
// _Cut2Bytes), shared by the market and Dodol screens: a form POST whose fileSourceURL is the file's path from
// "draletraData/" on (e.g. draletraData/market/preview/<name>.png). It answers the file stored under
// StubServer.root(), else the data file of that path, and 404 for a missing file or a path outside draletraData/.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileDownloaderEndpoints {
    public static void register() {
        StubServer.handle("/fileDownloader_140311.php", FileDownloaderEndpoints::download);
    }

    private static void download(HttpExchange ex) throws IOException {
        String path = StubServer.params(ex).get("fileSourceURL");
        File file = null;
        if (path != null && path.startsWith("draletraData/") && !path.contains("..")) {
            file = new File(StubServer.root(), path);
            if (!file.isFile()) {
                file = new File(StubServer.data(), path);
            }
        }
        if (file == null || !file.isFile()) {
            StubServer.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        StubServer.reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
