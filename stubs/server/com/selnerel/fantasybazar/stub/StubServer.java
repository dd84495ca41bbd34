/*
 * Stand-in for the app's REST backend, which cannot be had here. It serves the paths of
 * Api/ApiInterface.java on 127.0.0.1, reads the form fields and query parameters the app sends and
 * answers in the JSON shapes the app's models read. Users, sessions, password resets, matches,
 * banners, contests, analyses, views and feedback are kept in memory, seeded at start from
 * stubs/server/seed.json (no users: registering makes them). The SMS gateway is stood in for by
 * printing "OTP for <mobile>: <code>" on the console.
 *
 * Start: mvn -B test-compile exec:java [-Dstub.port=8080]; tests start it in-process on a free port.
 */
package com.selnerel.fantasybazar.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class StubServer {
    private static final String[] SPORTS = {"CRICKET", "FOOTBALL", "BASKETBALL", "KABADDI", "HOCKEY"};

    public static class User {
        public String fullname, email, mobile, fantasyType, state, password, appid, image = "";
        public int verified;
        public boolean deactivated;
    }

    private static class Match {
        int id;
        String name, seriesname, team1name, team2name, sportType, launchStatus, description;
        long startMillis;
    }

    private static class Reset {
        String code, token;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final int version;
    /** Users by mobile number, sessions (auth key to mobile), resets by mobile. */
    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Reset> resets = new HashMap<>();
    private final List<Match> matches = new ArrayList<>();
    private final JsonArray banners;
    private final JsonArray contests;
    private final List<JsonObject> analyses = new ArrayList<>();
    private final Map<Integer, Set<String>> views = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public StubServer(int port, String seedFile) throws IOException {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, JsonObject.class);
        }
        version = Integer.getInteger("stub.version", seed.get("version").getAsInt());
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("matches")) {
            JsonObject o = e.getAsJsonObject();
            Match m = new Match();
            m.id = o.get("id").getAsInt();
            m.name = o.get("name").getAsString();
            m.seriesname = o.get("seriesname").getAsString();
            m.team1name = o.get("team1name").getAsString();
            m.team2name = o.get("team2name").getAsString();
            m.sportType = o.get("sport_type").getAsString();
            m.launchStatus = o.get("launch_status").getAsString();
            m.description = o.get("description").getAsString();
            m.startMillis = now + o.get("start_in_minutes").getAsLong() * 60000;
            matches.add(m);
        }
        banners = seed.getAsJsonArray("banners");
        contests = seed.getAsJsonArray("contests");
        for (JsonElement e : seed.getAsJsonArray("analyses")) {
            JsonObject o = e.getAsJsonObject();
            String png = o.remove("fantasy_expert_png_base64").getAsString();
            o.addProperty("fantasy_expert", png.isEmpty() ? "" : storeImage(png, "png"));
            addAnalysis(o);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port, System.getProperty("stub.seed", "stubs/server/seed.json"));
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer stub = start(port);
        System.out.println("Backend replacement listening on http://127.0.0.1:" + stub.getPort() + "/");
    }

    private static class Request {
        String path, method, host, key;
        boolean keySent;
        final Map<String, String> params = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        r.method = exchange.getRequestMethod();
        r.host = exchange.getRequestHeaders().getFirst("Host");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        r.keySent = auth != null && !auth.trim().isEmpty();
        r.key = r.keySent ? auth.trim().replaceFirst("(?i)^bearer\\s+", "") : null;
        parse(exchange.getRequestURI().getRawQuery(), r.params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (r.path.startsWith("images/") && images.containsKey(r.path.substring(7))) {
                body = images.get(r.path.substring(7));
                type = r.path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (r.keySent && !sessions.containsKey(r.key)) {
                status = 401;
                body = gson.toJson(list(result(false, "Session expired, please login again"))).getBytes(StandardCharsets.UTF_8);
            } else {
                JsonElement answer = answer(r);
                if (answer == null) {
                    status = 404;
                    answer = result(false, "Not found: " + r.path);
                }
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(Request r) {
        switch (r.path) {
            case "getversion":
                JsonObject v = new JsonObject();
                v.addProperty("version", version);
                return list(v);
            case "getmainbanner":
                return banners;
            case "registerusers":
                return list(register(r));
            case "loginuser":
                return list(login(r));
            case "forgotpassword":
                return sendCode(r.get("mobile"), "OTP sent to your mobile number");
            case "resendotp_forgot":
                return sendCode(r.get("mobile"), "OTP sent again");
            case "matchCodeForReset":
                return matchCode(r);
            case "resetpassword":
                return list(resetPassword(r));
            default:
                break;
        }
        User user = r.keySent ? users.get(sessions.get(r.key)) : null;
        if (user == null) {
            JsonObject refused = result(false, "Please login first");
            refused.addProperty("status", false);
            return list(refused);
        }
        switch (r.path) {
            case "userfulldetails":
                return list(details(user, r));
            case "editprofile":
                return list(editProfile(user, r));
            case "imageUploadUser":
                user.image = storeImage(r.get("image"), "jpg");
                return list(result(true, "Profile image updated successfully"));
            case "changepassword":
                return list(changePassword(user, r));
            case "logout":
                sessions.remove(r.key);
                return list(result(true, "Logout successfully"));
            case "user_feedback":
                JsonObject f = new JsonObject();
                f.addProperty("mobile", user.mobile);
                f.addProperty("name", r.get("name"));
                f.addProperty("contact", r.get("contact"));
                f.addProperty("description", r.get("description"));
                feedback.add(f);
                System.out.println("Feedback: " + f);
                return list(result(true, "Thank you for your feedback"));
            case "getmatchlistagain":
                return list(upcoming());
            case "get_match_sport_type":
                return list(matchNames(r));
            case "show_contest_byfantasytype":
                return contests(r);
            case "view_fantasyanalysis_details":
                return list(analysesOf(r));
            case "fantasy_expert_analysis":
                return list(submitAnalysis(r));
            case "seen_count":
                return list(seen(user, r));
            default:
                return null;
        }
    }

    private JsonObject register(Request r) {
        String mobile = r.get("mobile");
        if (!mobile.matches("[0-9]{10}") || r.get("password").length() < 4) {
            return result(false, "Please enter a valid mobile number and password");
        }
        if (users.containsKey(mobile)) {
            return result(false, "Mobile number already registered");
        }
        User u = new User();
        u.mobile = mobile;
        u.fullname = r.get("fullname");
        u.email = r.get("email");
        u.fantasyType = r.get("fantasy_type");
        u.state = r.get("state");
        u.password = r.get("password");
        u.appid = r.get("appid");
        users.put(mobile, u);
        return result(true, "Registered successfully, please login");
    }

    private JsonObject login(Request r) {
        User u = users.get(r.get("mobile"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return result(false, "Invalid mobile number or password");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u.mobile);
        u.appid = r.get("appid");
        JsonObject o = result(true, "Login successful");
        o.addProperty("auth_key", key);
        return o;
    }

    private JsonObject sendCode(String mobile, String message) {
        if (!users.containsKey(mobile)) {
            return result(false, "Mobile number is not registered");
        }
        Reset reset = new Reset();
        reset.code = String.format("%04d", random.nextInt(10000));
        resets.put(mobile, reset);
        System.out.println("OTP for " + mobile + ": " + reset.code);
        return result(true, message);
    }

    private JsonObject matchCode(Request r) {
        Reset reset = resets.get(r.get("mobile"));
        if (reset == null || !reset.code.equals(r.get("code"))) {
            return result(false, "Invalid OTP");
        }
        reset.token = UUID.randomUUID().toString();
        users.get(r.get("mobile")).verified = 1;
        JsonObject o = result(true, "OTP verified");
        o.addProperty("token", reset.token);
        return o;
    }

    private JsonObject resetPassword(Request r) {
        for (Map.Entry<String, Reset> e : resets.entrySet()) {
            Reset reset = e.getValue();
            if (reset.token != null && reset.token.equals(r.get("token")) && reset.code.equals(r.get("code"))) {
                if (r.get("password").length() < 4) {
                    return result(false, "Please enter valid password with at least 4 characters");
                }
                users.get(e.getKey()).password = r.get("password");
                resets.remove(e.getKey());
                return result(true, "Password reset successfully, please login");
            }
        }
        return result(false, "Invalid or expired reset request");
    }

    private JsonObject details(User u, Request r) {
        JsonObject o = result(true, null);
        o.addProperty("username", u.fullname);
        o.addProperty("email", u.email);
        o.addProperty("mobile", u.mobile);
        o.addProperty("dob", "");
        o.addProperty("image", u.image.isEmpty() ? "" : "http://" + r.host + "/images/" + u.image);
        o.addProperty("team", "");
        o.addProperty("refer_code", "FB" + u.mobile.substring(u.mobile.length() - 4));
        o.addProperty("verified", u.verified);
        o.addProperty("activation_status", u.deactivated ? "deactivated" : "active");
        o.addProperty("state", u.state);
        o.addProperty("sport_type", u.fantasyType);
        return o;
    }

    private JsonObject editProfile(User u, Request r) {
        String mobile = r.get("mobile");
        if (!mobile.matches("[0-9]{10}")) {
            return result(false, "Please enter valid mobile number");
        }
        if (!mobile.equals(u.mobile) && users.containsKey(mobile)) {
            return result(false, "Mobile number already registered");
        }
        users.remove(u.mobile);
        sessions.replaceAll((key, m) -> m.equals(u.mobile) ? mobile : m);
        u.mobile = mobile;
        users.put(mobile, u);
        u.fullname = r.get("fullname");
        u.email = r.get("email");
        u.state = r.get("state");
        u.fantasyType = r.get("sport_type");
        return result(true, "Profile updated successfully");
    }

    private JsonObject changePassword(User u, Request r) {
        if (!u.password.equals(r.get("oldpassword"))) {
            return result(false, "Old password is incorrect");
        }
        if (r.get("newpassword").length() < 4 || !r.get("newpassword").equals(r.get("confirmpassword"))) {
            return result(false, "Password & Confirm password didn't match");
        }
        u.password = r.get("newpassword");
        return result(true, "Password changed successfully");
    }

    private List<Match> upcomingMatches() {
        long now = System.currentTimeMillis();
        List<Match> upcoming = new ArrayList<>();
        for (Match m : matches) {
            if (m.startMillis > now) {
                upcoming.add(m);
            }
        }
        upcoming.sort(Comparator.comparingLong(m -> m.startMillis));
        return upcoming;
    }

    private JsonObject upcoming() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        JsonArray list = new JsonArray();
        for (Match m : upcomingMatches()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("seriesname", m.seriesname);
            o.addProperty("description", m.description);
            o.addProperty("team1name", m.team1name);
            o.addProperty("team2name", m.team2name);
            o.addProperty("team1logo", "");
            o.addProperty("team2logo", "");
            o.addProperty("time_start", format.format(new Date(m.startMillis)));
            o.addProperty("launch_status", m.launchStatus);
            o.addProperty("sport_type", m.sportType);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("upcoming", list);
        return o;
    }

    private JsonObject matchNames(Request r) {
        JsonArray names = new JsonArray();
        int sport = parseInt(r.get("sportid"));
        for (Match m : upcomingMatches()) {
            if (sport >= 1 && sport <= SPORTS.length && m.sportType.equals(SPORTS[sport - 1])) {
                JsonObject o = new JsonObject();
                o.addProperty("matchname", m.name);
                o.addProperty("matchid", m.id);
                names.add(o);
            }
        }
        JsonObject o = result(true, null);
        o.add("matchname", names);
        return o;
    }

    private JsonArray contests(Request r) {
        JsonArray found = new JsonArray();
        for (JsonElement e : contests) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("matchid").getAsInt() == parseInt(r.get("matchid"))
                    && c.get("fantasy_type").getAsString().equalsIgnoreCase(r.get("fantasy_type"))) {
                JsonObject o = c.deepCopy();
                o.addProperty("success", true);
                found.add(o);
            }
        }
        return found.size() > 0 ? found : list(result(false, "Data Not Available"));
    }

    private JsonObject analysesOf(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject a : analyses) {
            if (a.get("matchid").getAsInt() == parseInt(r.get("matchid"))) {
                JsonObject o = a.deepCopy();
                String image = o.get("fantasy_expert").getAsString();
                o.addProperty("fantasy_expert", image.isEmpty() ? "" : "http://" + r.host + "/images/" + image);
                o.addProperty("no_ofviews", views.getOrDefault(o.get("id").getAsInt(), new HashSet<>()).size());
                list.add(o);
            }
        }
        JsonObject o = result(true, list.size() > 0 ? null : "No analysis for this match yet");
        o.add("analysis", list);
        return o;
    }

    private JsonObject submitAnalysis(Request r) {
        int matchid = parseInt(r.get("matchid"));
        if (matches.stream().noneMatch(m -> m.id == matchid)) {
            return result(false, "Please select a match");
        }
        if (r.get("expert_name").trim().isEmpty()) {
            return result(false, "Please enter Expert Name");
        }
        JsonObject o = new JsonObject();
        o.addProperty("matchid", matchid);
        o.addProperty("sport_type", parseInt(r.get("sport_type")));
        o.addProperty("expert_name", r.get("expert_name"));
        o.addProperty("expert_analysis", r.get("expert_analysis"));
        o.addProperty("video_analysis", r.get("video_analysis"));
        o.addProperty("fantasy_expert", r.get("fantasy_expert").trim().isEmpty() ? "" : storeImage(r.get("fantasy_expert"), "jpg"));
        o.addProperty("telg_link", r.get("telg_link"));
        addAnalysis(o);
        return result(true, "Analysis submitted successfully");
    }

    private JsonObject seen(User u, Request r) {
        int id = parseInt(r.get("expertid"));
        if (analyses.stream().noneMatch(a -> a.get("id").getAsInt() == id && a.get("matchid").getAsInt() == parseInt(r.get("matchid")))) {
            return result(false, "Analysis not found");
        }
        views.computeIfAbsent(id, k -> new HashSet<>()).add(u.mobile);
        return result(true, null);
    }

    private void addAnalysis(JsonObject o) {
        o.addProperty("id", analyses.size() + 1);
        analyses.add(o);
    }

    /** Stores a Base64 image (line breaks allowed) and gives the name it is served under. */
    private String storeImage(String base64, String extension) {
        String name = UUID.randomUUID() + "." + extension;
        images.put(name, Base64.getMimeDecoder().decode(base64));
        return name;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private static JsonArray list(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
