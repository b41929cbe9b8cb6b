/*
 * Stand-in for the version/upgrade server that AppVersionsInfoTask and ZipDownloader talk to (it cannot be
 * had here). A small working HTTP server on loopback: getInfo?platform=&versionMajor=&versionMinor= answers
 * {"success":true,"data":{CheckResult}} computed from the versions asked and the releases it holds, and it
 * serves the resource zips of those releases.
 */
package versionserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionServer {

    private static final String INFO_PATH = "/ltci-appServer/web/version/getInfo";
    private static final String ZIP_PATH = "/ltci-appServer/web/version/zip/";

    private final HttpServer server;
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private final List<JsonObject> resources = new ArrayList<>();
    private final Map<String, byte[]> zips = new HashMap<>();
    private JsonObject apk;
    private String apkVersion = "0";

    public VersionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(INFO_PATH, this::getInfo);
        server.createContext(ZIP_PATH, this::zip);
        server.start();
    }

    /** The getInfo address the app is pointed at (AppConfig.URL_CHECK_TEST). */
    public String getInfoUrl() {
        return base() + INFO_PATH;
    }

    /** The query strings the app sent to getInfo, in order. */
    public List<String> getQueries() {
        return queries;
    }

    /** Holds an apk release; upgradeType 2 reminds, 3 forces. */
    public synchronized void setApk(String version, int upgradeType, String message, String url) {
        apkVersion = version;
        apk = new JsonObject();
        apk.addProperty("upgradeType", upgradeType);
        apk.addProperty("upgradeMsg", message);
        apk.addProperty("upgradeUrl", url);
    }

    /** Holds a resource release; zip null: announced, but its archive is missing. */
    public synchronized void addResource(String version, int upgradeType, String message, byte[] zip) {
        String name = "www-" + version + ".zip";
        JsonObject info = new JsonObject();
        info.addProperty("upgradeType", upgradeType);
        info.addProperty("upgradeMsg", message);
        info.addProperty("upgradeVersion", version);
        info.addProperty("upgradeUrl", base() + ZIP_PATH + name);
        resources.add(info);
        if (zip != null) {
            zips.put(name, zip);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized void getInfo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(query);
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JsonObject reply = new JsonObject();
        String major = params.get("versionMajor");
        String minor = params.get("versionMinor");
        if (params.get("platform") == null || !isVersion(major) || !isVersion(minor)) {
            reply.addProperty("success", false);
            reply.addProperty("code", "400");
            reply.addProperty("content", "platform, versionMajor and versionMinor are required");
        } else {
            JsonObject data = new JsonObject();
            JsonObject appInfo = new JsonObject();
            if (apk != null && compare(apkVersion, major) > 0) {
                appInfo = apk;
            } else {
                appInfo.addProperty("upgradeType", 1);
            }
            data.add("appInfo", appInfo);
            List<JsonObject> newer = new ArrayList<>();
            for (JsonObject info : resources) {
                if (compare(info.get("upgradeVersion").getAsString(), minor) > 0) {
                    newer.add(info);
                }
            }
            newer.sort((a, b) -> compare(a.get("upgradeVersion").getAsString(), b.get("upgradeVersion").getAsString()));
            JsonArray list = new JsonArray();
            newer.forEach(list::add);
            data.add("minorResourceList", list);
            reply.addProperty("success", true);
            reply.add("data", data);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void zip(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = zips.get(path.substring(path.lastIndexOf('/') + 1));
        if (body == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, body);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isVersion(String version) {
        return version != null && version.matches("\\d+(\\.\\d+)*");
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
