package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * the app reaches through the JVM's proxy settings (http.proxyHost / http.proxyPort). It answers by
 * path from the data file it is given (a match list and a menu) and keeps praise in memory.
 *
 * Run alone: java stubserver.WorldcupServer DATA_FILE [PORT]
 */
public class WorldcupServer {

    private static final Pattern LIST = Pattern.compile("/Home/Worldcup/list/key/2014WC");
    private static final Pattern SITUATION = Pattern.compile("/Home/Worldcup/situation/key/2014WC");
    private static final Pattern PRAISE = Pattern.compile("/Home/Worldcup/praise/match/(\\d+)/team/(\\d+)/num/(-?\\d+)");
    private static final Pattern MENU = Pattern.compile(
            "/Home/Index/menu/key/release/platform/android/version_num/(\\d+)/version_way/(\\w+)/update_time/(\\d+)");

    private final JSONArray matchList;
    private final JSONObject menu;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public WorldcupServer(String dataFile, int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        matchList = data.getJSONArray("matchList");
        menu = data.getJSONObject("menu");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and points this JVM's HTTP proxy at it. */
    public WorldcupServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The paths asked for so far, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String type = "application/json";
        String body;
        try {
            Matcher m;
            if (LIST.matcher(path).matches()) {
                body = ok(new JSONObject().put("matchList", matchList));
            } else if ((m = PRAISE.matcher(path)).matches()) {
                body = praise(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Long.parseLong(m.group(3)));
            } else if ((m = MENU.matcher(path)).matches()) {
                body = menu(Long.parseLong(m.group(3)));
            } else if (SITUATION.matcher(path).matches()) {
                type = "text/html";
                body = situation();
            } else {
                body = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String ok(JSONObject body) throws JSONException {
        return new JSONObject().put("code", 200).put("body", body).toString();
    }

    /** Adds num to the team's praise, never below 0; an unknown match or team gives code 404. */
    private synchronized String praise(int matchId, int teamId, long num) throws JSONException {
        for (int i = 0; i < matchList.length(); i++) {
            JSONObject match = matchList.getJSONObject(i);
            if (match.optInt("match_id") != matchId) {
                continue;
            }
            for (String side : new String[] { "team_one", "team_two" }) {
                JSONObject team = match.optJSONObject(side);
                if (team != null && team.optInt("team_id") == teamId) {
                    team.put("praise", Math.max(0, team.optLong("praise") + num));
                    return ok(new JSONObject().put("praise", team.getLong("praise")));
                }
            }
        }
        return new JSONObject().put("code", 404).toString();
    }

    /** The menu's update time, and its items when they are newer than the caller's update time. */
    private String menu(long updateTime) throws JSONException {
        long serverTime = menu.getLong("update_time");
        JSONObject body = new JSONObject().put("update_time", serverTime);
        if (serverTime > updateTime) {
            body.put("menu", menu.getJSONArray("items"));
        }
        return ok(body);
    }

    private synchronized String situation() throws JSONException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><table>");
        for (int i = 0; i < matchList.length(); i++) {
            JSONObject match = matchList.getJSONObject(i);
            JSONObject one = match.getJSONObject("team_one");
            JSONObject two = match.getJSONObject("team_two");
            html.append("<tr><td>").append(match.optString("match_group"))
                    .append("</td><td>").append(one.optString("team_key")).append(" (").append(one.optLong("praise")).append(")")
                    .append("</td><td>").append(match.optString("match_score", "-"))
                    .append("</td><td>").append(two.optString("team_key")).append(" (").append(two.optLong("praise")).append(")")
                    .append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    public static void main(String[] args) throws Exception {
        WorldcupServer server = new WorldcupServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("WorldcupServer on 127.0.0.1:" + server.getPort());
    }
}
