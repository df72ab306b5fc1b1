// Stand-in for the backup part of the app's own server (module/SyncUtil): POST /draletra/upload takes the
// multipart zip of the app folder (parts "userId" and a file part named after the user) and unzips it into
// draletraData/userData/<userId>/ under StubServer.root(), answering "success"; GET of that folder (C.USERDATA_URL)
// serves dir.dat and the files it lists, their names percent-decoded as a web server's path ('+' stays a plus).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SyncEndpoints {
    static final String USERDATA = "/draletraData/userData/";

    public static void register() {
        StubServer.handle("/draletra/upload", SyncEndpoints::upload);
        StubServer.handle(USERDATA, SyncEndpoints::serve);
    }

    private static void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = StubServer.multipart(ex);
        String userId = parts.get("userId") == null ? null : new String(parts.get("userId"), StandardCharsets.UTF_8);
        byte[] zip = parts.get(userId); // the file part is named after the user
        if (userId == null || zip == null || userId.isEmpty() || userId.contains("/") || userId.contains("..")) {
            StubServer.reply(ex, 400, "text/plain", "fail".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        File dir = new File(StubServer.root(), USERDATA + userId);
        delete(dir);
        dir.mkdirs();
        String base = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File out = new File(dir, e.getName());
                if (e.isDirectory() || !out.getCanonicalPath().startsWith(base)) continue;
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        StubServer.reply(ex, 200, "text/plain", "success".getBytes(StandardCharsets.US_ASCII));
    }

    /** GET of a stored backup file; 404 (which SyncUtil reads as "no data" for dir.dat) when missing. */
    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File(StubServer.root(), path);
        if (path.contains("..") || !file.isFile()) {
            StubServer.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        StubServer.reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }
}
