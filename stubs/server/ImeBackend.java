package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the keyboard's backend (ImeServiceApi: catalogues, dictionary info, config, daily
 * data, feedback and event reports), for the package file host that KeyCodes names
 * (203.0.113.10:108, under /files) and for the GIF search service (GiphyServiceApi), on this
 * machine. It answers from its data folder (stubs/server/data, or the system property
 * ime.server.data): each catalogue lists the .properties manifests of its folder (id, name, file,
 * preview, extra fields), with md5 and length computed from the package files.
 */
public final class ImeBackend {
    static final String[] KINDS = {"skins", "external", "stickers", "custom", "emoji", "languages", "dictionaries"};
    static ImeBackend shared;

    /** http://127.0.0.1:port */
    public final String address;
    /** Bodies (JSON) of the feedback ("load") and event ("submit") calls received, in order. */
    public final List<String> feedback = new CopyOnWriteArrayList<String>();
    public final List<String> events = new CopyOnWriteArrayList<String>();
    /** Names of the files asked for under /files (packages and previews), in order. */
    public final List<String> files = new CopyOnWriteArrayList<String>();
    final File data = new File(System.getProperty("ime.server.data", "stubs/server/data"));
    final HttpServer http;

    /** Starts the one server of this JVM (once) and points the app's settings at it. */
    public static synchronized ImeBackend startOnFreePort() throws IOException {
        if (shared == null) {
            shared = new ImeBackend(0);
        }
        System.setProperty("ime.api.baseUrl", shared.address + "/api");
        System.setProperty("ime.download.baseUrl", shared.address + "/files");
        System.setProperty("gif.service.url", shared.address);
        return shared;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("ImeBackend on " + new ImeBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8089).address);
    }

    public ImeBackend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        address = "http://127.0.0.1:" + http.getAddress().getPort();
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ImeBackend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", x -> {
            try {
                route(x, x.getRequestURI().getPath());
            } catch (Exception e) {
                reply(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    void route(HttpExchange x, String path) throws Exception {
        if (path.equals("/api") || path.startsWith("/api/")) {
            api(x, path.substring(4).replaceFirst("^/", ""));
        } else if (path.startsWith("/files/")) {
            String name = path.substring(7);
            files.add(name);
            File f = null;
            for (int i = 0; f == null && i < KINDS.length && !name.contains("/") && !name.endsWith(".properties"); i++) {
                f = new File(new File(data, KINDS[i]), name);
                f = f.isFile() ? f : null;
            }
            sendFile(x, f);
        } else if (path.equals("/v1/gifs/search")) {
            gifSearch(x, query(x));
        } else if (path.matches("/media/[A-Za-z0-9]+/200w\\.gif")) {
            File[] gifs = new File(data, "gifs").listFiles();
            File f = null;
            for (int i = 0; gifs != null && i < gifs.length; i++) {
                f = gifs[i].getName().endsWith("--" + path.split("/")[2] + ".gif") ? gifs[i] : f;
            }
            sendFile(x, f);
        } else {
            reply(x, 404, "text/plain", new byte[0]);
        }
    }

    /** The calls of ApiService by path; load, submit and loadData name themselves in the Method header. */
    void api(HttpExchange x, String name) throws Exception {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (name.isEmpty() || name.equals(System.getProperty("ime.api.servicePath", "service"))) {
            name = String.valueOf(x.getRequestHeaders().getFirst("Method"));
        }
        String ok = "{\"typeInfo\":{\"type\":0}";
        String json;
        if (!"1.0".equals(x.getRequestHeaders().getFirst("ApiVersion"))) {
            json = error(1, "ApiVersion 1.0 expected");
        } else if (name.equals("loadSkinPackageInfos")) {
            json = ok + ",\"skins\":" + list("skins") + ",\"externalSkins\":" + list("external") + "}";
        } else if (name.equals("loadEmotionPackageInfos")) {
            json = ok + ",\"packages\":" + list("stickers") + ",\"customPackages\":" + list("custom") + "}";
        } else if (name.equals("loadExternalEmotionEmojiPackageInfos")) {
            json = ok + ",\"packages\":" + list("emoji") + "}";
        } else if (name.equals("loadLanguagePackageInfos")) {
            json = ok + ",\"languages\":" + list("languages") + "}";
        } else if (name.equals("loadDictionaryPackageInfos")) {
            json = ok + dictionaries();
        } else if (name.equals(System.getProperty("ime.api.dictionaryPath", "loadDictionaryInfo"))) {
            // the one AES-wrapped answer: {code, data} under AES-128-CBC, key = IV = MD5("")
            byte[] key = MessageDigest.getInstance("MD5").digest(new byte[0]);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            reply(x, 200, "application/octet-stream", c.doFinal(("{\"code\":0,\"data\":" + ok + dictionaries() + "}").getBytes(StandardCharsets.UTF_8)));
            return;
        } else if (name.equals("requestConfig")) {
            json = ok + ",\"data\":" + text("config.json") + "}";
        } else if (name.equals("loadData")) {
            json = "{\"code\":0,\"data\":{\"items\":" + text("daily.json") + "}}";
        } else if (name.equals("load")) {
            feedback.add(body);
            json = body.contains("\"feedbackData\"") ? ok + "}" : "{\"typeInfo\":{\"type\":1},\"error\":{\"code\":1,\"msg\":\"no feedback\"}}";
        } else if (name.equals("submit")) {
            events.add(body);
            json = "{}";
        } else {
            json = error(404, "unknown call " + name);
        }
        reply(x, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String error(int code, String msg) {
        return "{\"res\":{\"code\":" + code + ",\"msg\":" + q(msg) + ",\"time\":" + System.currentTimeMillis() + "}}";
    }

    String dictionaries() throws Exception {
        StringBuilder cats = new StringBuilder();
        Properties p = load(new File(data, "dictionaries/categories.properties"));
        for (String id : p.stringPropertyNames()) {
            cats.append(cats.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"localeEntry\":{\"names\":{\"en\":")
                    .append(q(p.getProperty(id))).append("}}}");
        }
        return ",\"categories\":[" + cats + "],\"dictionaries\":" + list("dictionaries") + "}";
    }

    /** One catalogue: a struct per manifest (the item fields by the code's names), ordered by id. */
    String list(String kind) throws Exception {
        File[] files = new File(data, kind).listFiles();
        List<Properties> items = new ArrayList<Properties>();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".properties") && !files[i].getName().equals("categories.properties")) {
                items.add(load(files[i]));
            }
        }
        items.sort(Comparator.comparingInt((Properties p) -> Integer.parseInt(p.getProperty("id"))));
        StringBuilder out = new StringBuilder("[");
        for (Properties p : items) {
            String id = p.getProperty("id");
            String preview = p.containsKey("preview") ? q(address + "/files/" + p.getProperty("preview")) : null;
            out.append(out.length() == 1 ? "{" : ",{").append("\"id\":").append(id)
                    .append(",\"localeEntry\":{\"names\":{\"en\":").append(q(p.getProperty("name"))).append("}}");
            if (p.containsKey("file")) {
                File f = new File(new File(data, kind), p.getProperty("file"));
                byte[] bytes = Files.readAllBytes(f.toPath());
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                    md5.append(String.format("%02x", b));
                }
                out.append(",\"downloadInfo\":{\"id\":").append(q(id)).append(",\"url\":").append(q(address + "/files/" + f.getName()))
                        .append(",\"md5\":\"").append(md5).append("\",\"length\":").append(bytes.length)
                        .append(",\"updateTime\":").append(f.lastModified()).append(",\"downloads\":0}");
            }
            for (String k : preview == null ? new String[0] : new String[]{"url", "imageUrl", "iconImgUrl", "descImgUrl", "descImgUrl2", "descImgUrlLarge"}) {
                out.append(",\"").append(k).append("\":").append(preview);
            }
            for (String k : p.stringPropertyNames()) {
                String v = p.getProperty(k);
                if (!Arrays.asList("id", "name", "file", "preview").contains(k)) {
                    out.append(",\"").append(k).append("\":").append(k.equals("langs") ? "[" + q(v).replace(",", "\",\"") + "]"
                            : v.matches("\\d+") ? v : q(v));
                }
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    /** GIF files named <tags>--<media id>.gif; a query matches the tags, an empty one (trending) all. */
    void gifSearch(HttpExchange x, Map<String, String> params) throws IOException {
        if (params.get("api_key") == null || params.get("api_key").isEmpty()) {
            reply(x, 401, "application/json", "{\"message\":\"No API key found in request\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String q = params.containsKey("q") ? params.get("q").toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "") : "";
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
        String[] names = new File(data, "gifs").list();
        Arrays.sort(names);
        StringBuilder out = new StringBuilder("{\"data\":[");
        for (int i = 0, n = 0; i < names.length && n < limit; i++) {
            String[] tagAndId = names[i].replace(".gif", "").split("--");
            // Matching is a plain substring test on the file name's tag part, so results follow
            // file-name order; Giphy's search ranks results by relevance.
            if (tagAndId[0].replaceAll("[^\\p{L}\\p{N}]", "").contains(q)) {
                // Each result carries only an id and the fixed_width rendition; a Giphy response
                // also holds other renditions and fields such as title.
                out.append(n++ == 0 ? "" : ",").append("{\"id\":").append(q(tagAndId[1])).append(",\"images\":{\"fixed_width\":{\"url\":")
                        .append(q(address + "/media/" + tagAndId[1] + "/200w.gif")).append("}}}");
            }
        }
        reply(x, 200, "application/json", out.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    void sendFile(HttpExchange x, File f) throws IOException {
        if (f == null) {
            reply(x, 404, "text/plain", new byte[0]);
            return;
        }
        String n = f.getName();
        reply(x, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".jpg") ? "image/jpeg"
                : n.endsWith(".zip") ? "application/zip" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static Map<String, String> query(HttpExchange x) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        String raw = x.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return m;
    }

    Properties load(File f) throws IOException {
        Properties p = new Properties();
        Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
        try {
            p.load(r);
        } finally {
            r.close();
        }
        return p;
    }

    String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
