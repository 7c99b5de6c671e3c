/*
 * Stand-in for the maker's web services (update.example, feedback.example, list.example,
 * download.example), which can't be had. One small HTTP server answers all of them from the folder
 * it is given; stubs/hosts, passed as -Djdk.net.hosts.file, points those names at this machine.
 *
 * The folder may hold:
 *   release.properties  version (a.b.c), build (yyyyMMdd), force (0/1), tip, apk (a file in the folder)
 *   bg.jpg, dialogs.zip  the splash background and picture zip; their versions are the files' times
 *   any other file       served as it is
 * What the app sends to Feedback.aspx, UserData.aspx and track.aspx is appended to
 * <endpoint>.log in the folder, one request a line.
 *
 * Run: java stubs/server/com/um/player/stub/StubServer.java FOLDER [PORT]   (port 80 by default)
 */

package com.um.player.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class StubServer {

    private final File folder;
    private final HttpServer server;

    public StubServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        s.start();
        System.out.println("stub server on port " + s.server.getAddress().getPort() + ", folder " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            switch (path) {
            case "/dlldown.aspx":
                reply(ex, 200, release(ex));
                break;
            case "/Feedback.aspx":
                keep("Feedback.aspx", new String(body, StandardCharsets.UTF_8));
                reply(ex, 200, ByteBuffer.allocate(12).putInt(8, body.length == 0 ? 1 : 0).array());
                break;
            case "/apis/UserData.aspx":
                keep("UserData.aspx", ex.getRequestURI().getRawQuery() + " " + new String(body, StandardCharsets.UTF_8));
                reply(ex, 200, new byte[0]);
                break;
            case "/track.aspx":
                keep("track.aspx", ex.getRequestURI().getRawQuery());
                reply(ex, 200, new byte[0]);
                break;
            case "/apis/GetPic.aspx":
                reply(ex, 200, pictures(ex).getBytes(StandardCharsets.UTF_8));
                break;
            default:
                File file = new File(folder, path);
                boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    reply(ex, 200, Files.readAllBytes(file.toPath()));
                } else {
                    reply(ex, 404, new byte[0]);
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * VerUpdater's answer: two unused ints, tip, an unused int, update type, name, an unused int,
     * version bytes a.b.c.0 (0 with no release), build, apk size as text, download URL.
     */
    private byte[] release(HttpExchange ex) throws IOException {
        Properties p = new Properties();
        File props = new File(folder, "release.properties");
        if (props.isFile()) {
            try (InputStream in = new FileInputStream(props)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        String apk = p.getProperty("apk", "");
        ByteBuffer buf = ByteBuffer.allocate(4096);
        buf.putInt(0).putInt(0);
        putString(buf, p.getProperty("tip", ""));
        buf.putInt(0).putInt(Integer.parseInt(p.getProperty("force", "0")));
        putString(buf, apk);
        buf.putInt(0);
        String[] ver = p.getProperty("version", "0.0.0").split("\\.");
        buf.put(Byte.parseByte(ver[0])).put(Byte.parseByte(ver[1])).put(Byte.parseByte(ver[2])).put((byte) 0);
        buf.putInt(Integer.parseInt(p.getProperty("build", "0")));
        putString(buf, String.valueOf(new File(folder, apk).length()));
        putString(buf, apk.isEmpty() ? "" : url(ex, apk));
        byte[] out = new byte[buf.position()];
        buf.flip();
        buf.get(out);
        return out;
    }

    /**
     * SplashUpdater's answer: version and URL of bg.jpg and dialogs.zip, where they exist.
     */
    private String pictures(HttpExchange ex) {
        StringBuilder sb = new StringBuilder("{");
        String[][] files = { { "bg", "bg.jpg" }, { "dia", "dialogs.zip" } };
        for (String[] f : files) {
            File file = new File(folder, f[1]);
            if (file.isFile()) {
                String ver = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(file.lastModified()));
                sb.append(sb.length() > 1 ? "," : "").append('"').append(f[0]).append("Ver\":\"").append(ver)
                        .append("\",\"").append(f[0]).append("Url\":\"").append(url(ex, f[1])).append('"');
            }
        }
        return sb.append('}').toString();
    }

    private static String url(HttpExchange ex, String file) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + file;
    }

    private static void putString(ByteBuffer buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.putInt(b.length).put(b);
    }

    private synchronized void keep(String endpoint, String line) throws IOException {
        try (FileWriter w = new FileWriter(new File(folder, endpoint + ".log"), StandardCharsets.UTF_8, true)) {
            w.write(line + "\n");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
