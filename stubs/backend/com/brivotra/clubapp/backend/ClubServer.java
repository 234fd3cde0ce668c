/*
 * Stand-in for the club's server, which can't be had here: a small HTTP server on 127.0.0.1 that the
 * tests and the start run in-process. Its members, club settings and app version come from the
 * files in stubs/backend/data. It answers the OTP login, the club settings and the app-version
 * check, and GETs of the files in the folder its caller names.
 */
package com.brivotra.clubapp.backend;

import com.brivotra.clubapp.util.ApiUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClubServer {
    public static final File DATA = new File("stubs/backend/data");

    /** The last OTP sent to each member, by username: what the member's SMS carries. */
    public final Map<String, String> inbox = new ConcurrentHashMap<>();
    /** What version/controller.php answers with as its data; a test may rewrite it. */
    public final JSONObject version;
    /** GETs of any other path are answered with the file at that path in this folder. */
    public File folder = DATA;

    private final Map<String, JSONObject> members = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public ClubServer() throws IOException, JSONException {
        JSONArray list = new JSONArray(Files.readString(new File(DATA, "members.json").toPath()));
        for (int i = 0; i < list.length(); i++) {
            members.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
        }
        version = new JSONObject(Files.readString(new File(DATA, "version.json").toPath()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Points the app's login, club-settings and app-update addresses at this server. */
    public ClubServer connectApp() {
        ApiUtil.BASE_LOGIN = url("login-otp.php");
        ApiUtil.BASE_ADDITIONAL_DETAILS = url("club_additional_data/" + ApiUtil.REG_ID + ".json");
        ApiUtil.BASE_GET_APP_UPDATE = url("version/controller.php?regId=" + ApiUtil.REG_ID);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] reply;
            if (path.equals("/login-otp.php")) {
                reply = login(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/version/controller.php")) {
                reply = new JSONObject().put("code", 10).put("data", version).toString().getBytes(StandardCharsets.UTF_8);
            } else if (new File(folder, path).isFile()) {
                reply = Files.readAllBytes(new File(folder, path).toPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, reply.length);
            out.write(reply);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        }
    }

    /** Type 1 sends the member a new OTP; any other type checks the OTP and opens a session. */
    private JSONObject login(JSONObject request) throws JSONException {
        String username = request.optString("username");
        JSONObject member = members.get(username);
        if (member == null) {
            return new JSONObject().put("code", 3).put("message", "This username is not registered with the club.");
        }
        if (request.optInt("type") == 1) {
            String otp = String.format("%04d", random.nextInt(10000));
            inbox.put(username, otp);
            System.out.println("SMS to " + username + ": your club OTP is " + otp);
            return new JSONObject().put("code", 10).put("message", "An OTP has been sent.");
        }
        if (!request.optString("otp").equals(inbox.get(username))) {
            return new JSONObject().put("code", 6).put("description", "The OTP you entered is incorrect.");
        }
        return new JSONObject(member.toString()).put("code", 10).put("token", new BigInteger(130, random).toString(32));
    }
}
