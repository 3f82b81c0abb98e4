/*
 * Stands in for the app's REST backend: every endpoint of ApiInterface that the app calls, under
 * a base URL on 127.0.0.1 (JDK HttpServer). Each answer is worked out from the request, the
 * catalogue in stubs/server-data.json and the state in Store. There is no payment processor:
 * the payment page never reports success, so no order here turns into a plan.
 *
 * Tests: ApiServer.shared() starts one server and points the app's base URL setting
 * (system property normetix.api.baseUrl, read by ApiClient) at it.
 * Run: main([port]) prints the base URL.
 */
package com.normetix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.normetix.stubs.server.Store.array;
import static com.normetix.stubs.server.Store.byId;
import static com.normetix.stubs.server.Store.list;
import static com.normetix.stubs.server.Store.obj;
import static com.normetix.stubs.server.Store.str;

/**
 * Each request under the API path goes through exchange. exchange reads the query string, a
 * url-encoded or multipart body and any bearer token into a Request. It then routes the request on
 * the string of method and path while holding the Store's lock, so handlers run one at a time and
 * can change shared users, sessions, records, media and orders without more locking. Routes
 * matched before the session check need no token; the rest look the token up in store.sessions and
 * answer 401 when it is absent or unknown. A handler's JsonObject is sent as status 200 and a
 * ready Reply as it stands, while a RuntimeException becomes a 500 JSON reply. start must run
 * before baseUrl, because it creates the HttpServer and sets the store's base URL used in media
 * and payment links.
 */
public class ApiServer {
    public static final String BASE_URL_PROPERTY = "normetix.api.baseUrl";
    static final String PATH = "/app/api/v1/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    private static ApiServer shared;

    final Store store;
    private HttpServer http;

    public ApiServer() throws IOException {
        store = new Store(Store.readCatalogue());
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        store.base = baseUrl();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** One server for the test run, with the app's base URL setting pointed at it. */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = new ApiServer().start(0);
            System.setProperty(BASE_URL_PROPERTY, shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    // ---- HTTP

    static class Request {
        String method, path, token;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = read(ex);
            synchronized (store) {
                Object out = route(r);
                reply = out instanceof Reply ? (Reply) out : json(200, (JsonObject) out);
            }
        } catch (RuntimeException e) {
            reply = json(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().substring(PATH.length());
        form(ex.getRequestURI().getRawQuery(), r.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.params);
        else if (type != null && type.startsWith("multipart/form-data"))
            multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.trim().regionMatches(true, 0, "bearer ", 0, 7)) r.token = auth.trim().substring(7).trim();
        return r;
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Request r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher m = PART.matcher(part.substring(0, h));
            if (!m.find()) continue;
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(2) != null) {
                r.files.put(m.group(1), bytes);
                r.fileNames.put(m.group(1), m.group(2));
            } else r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static JsonObject ok(String message, Object... kv) {
        JsonObject o = obj("success", true, "message", message);
        for (int i = 0; i < kv.length; i += 2) Store.put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }

    // ---- routes

    private Object route(Request r) {
        String route = r.method + " " + r.path;
        switch (route) {
            case "GET baseurl": return settings(store.sessions.get(r.token));
            case "POST login": return login(r);
            case "POST register": return register(r);
            case "POST check-mobile": return mobileLogin(r);
            case "POST forgot-password": return forgotPassword(r);
            case "GET video-category": return foodCategories();
            case "GET video-suggestions": return foodVideos(r);
            case "GET faq": return ok("", "result", array(store.catalogue("faq")));
        }
        if (r.method.equals("GET") && r.path.startsWith("media/")) {
            byte[] b = store.media.get(r.path.substring(6));
            return b == null ? json(404, fail("No such file.")) : new Reply(200, "application/octet-stream", b);
        }
        if (r.method.equals("GET") && r.path.matches("payment(-cancel)?/[^/]+")) return paymentPage(r.path);
        Store.Session s = r.token == null ? null : store.sessions.get(r.token);
        if (s == null) return json(401, fail("Unauthenticated."));
        int uid = s.userId;
        JsonObject user = store.users.get(uid);
        switch (route) {
            case "POST logout":
                store.sessions.remove(r.token);
                return ok("You have been logged out.");
            case "POST logout-other": {
                int before = store.sessions.size();
                store.sessions.entrySet().removeIf(e -> e.getValue().userId == uid && !e.getKey().equals(r.token));
                return ok("Logged out from " + (before - store.sessions.size()) + " other device(s).");
            }
            case "POST user/update": {
                String error = updateProfile(user, r.params, true);
                return error != null ? fail(error) : ok("Your details have been saved.", "result", store.userJson(uid, r.token));
            }
            case "POST user/update-single": {
                if (!Store.PROFILE.contains(r.p("column"))) return fail("The column " + r.p("column") + " cannot be changed.");
                Map<String, String> one = new HashMap<>();
                one.put(r.p("column"), r.p("value"));
                String error = updateProfile(user, one, false);
                return error != null ? fail(error) : ok("Your " + r.p("column") + " has been saved.");
            }
            case "POST user/profile_image": return profileImage(r, uid);
            case "POST preference/update": return preferences(r, user);
            case "POST goal/commit":
                updateProfile(user, r.params, true);
                return ok("Your goal has been saved.");
            case "POST steps": {
                if (!r.p("steps").matches("\\d+")) return fail("The steps must be a whole number.");
                user.getAsJsonObject("goal").addProperty("daily_step_count", r.p("steps"));
                store.records("steps", uid).put(r.p("date"), obj("date", r.p("date"), "steps", r.p("steps")));
                return ok("Your daily steps goal is now " + r.p("steps") + ".");
            }
            case "POST weightlog": return weightLog(r, uid, user);
            case "POST glass/add": return saveLogs(r.p("json"), store.records("glass", uid), "glass");
            case "GET glass/add": return ok("", "result", array(new ArrayList<>(store.records("glass", uid).values())));
            case "POST foods/add/multiple": return saveLogs(r.p("options"), store.records("meal", uid), "meal");
            case "GET diet-plan": return meals(uid);
            case "GET recent-foods": return recentFoods(uid);
            case "GET foods": return foods(r);
            case "POST workout_log": return saveLogs(r.p("json"), store.records("workout", uid), "workout");
            case "GET workout_log": return workouts(uid);
            case "GET exercise": return exercises();
            case "POST add-health-log": return healthLog(r, uid);
            case "GET health/question": return healthQuestions(uid);
            case "POST add-recent-video": return recentVideo(r, uid);
            case "POST favorite-video/add":
            case "POST favorite-video/remove": return favourite(r, uid, route.endsWith("add"));
            case "GET category": return categories(r, uid);
            case "GET videos": return videos(r, uid);
            case "POST video": return video(r, uid);
            case "GET slider": return ok("", "result", array(sliders(r.p("slider_type"), uid)));
            case "POST help":
            case "POST inquiry":
            case "POST food/suggestion":
            case "POST workout/suggestion": return message(r, route.substring(5), user);
            case "GET plans": return plans(uid);
            case "POST get-plan": return plan(r, uid);
            case "POST apply-promocode": return promoCode(r, uid);
            case "POST get-payment-url": return paymentUrl(r, uid);
            case "GET get-current-plan": return currentPlan(uid);
            case "POST cancelSubscription": return cancel(r, uid);
            case "POST check-subscribed-mobile":
                return store.userByPhone(r.p("country_code"), r.p("phone_number")) != null
                        ? ok("This number belongs to a registered user.") : fail("No account uses this mobile number.");
        }
        if (r.method.equals("DELETE") && r.path.matches("(foods|workout_log)/[^/]+")) {
            String key = r.path.substring(r.path.indexOf('/') + 1);
            JsonObject gone = store.records(r.path.startsWith("foods") ? "meal" : "workout", uid).remove(key);
            return gone == null ? fail("Nothing is stored under " + key + ".") : ok("Deleted.");
        }
        return json(404, fail("No endpoint " + route + "."));
    }

    // ---- accounts

    private JsonObject settings(Store.Session s) {
        JsonObject set = store.settings();
        JsonObject result = new JsonObject();
        for (String k : new String[]{"allergies", "app_messages", "diet_preference", "formula", "goals", "how_quick",
                "daily_activity", "medical_conditions", "preferred_cuisine"}) result.add(k, set.get(k));
        JsonObject promo = set.getAsJsonObject("promotions").deepCopy();
        promo.addProperty("image", store.media(str(promo, "image")));
        result.add("promotions", promo);
        result.addProperty("is_plan_active", s != null && store.activeSubscription(s.userId) != null);
        if (s != null) result.add("current_plan", currentPlan(s.userId));
        return ok("", "app_version", str(set, "app_version"), "customer", str(set, "customer"), "base_url", store.base,
                "result", result);
    }

    private JsonObject loggedIn(JsonObject user, Request r, String message) {
        int id = user.get("id").getAsInt();
        return ok(message, "result", store.userJson(id, store.openSession(id, r.p("imei"))));
    }

    private JsonObject login(Request r) {
        String type = r.p("social_type").isEmpty() ? "email" : r.p("social_type");
        if (type.equals("google") || type.equals("facebook")) {
            JsonObject user = store.userWhere(type + "_id", r.p("social_id"));
            return user == null ? fail("No account is linked to this " + type + " sign-in.") : loggedIn(user, r, "Welcome back.");
        }
        JsonObject user = store.userWhere("email", r.p("email").isEmpty() ? r.p("username") : r.p("email"));
        if (user == null || !store.passwordMatches(user.get("id").getAsInt(), r.params.get("password")))
            return fail("These credentials do not match our records.");
        return loggedIn(user, r, "Welcome back.");
    }

    private JsonObject register(Request r) {
        String type = r.p("social_type").isEmpty() ? "email" : r.p("social_type");
        String email = r.p("email").toLowerCase();
        if (type.equals("google") || type.equals("facebook")) {
            if (r.p("social_id").isEmpty() && email.isEmpty()) return fail("The " + type + " account gave no id or e-mail.");
            JsonObject user = store.userWhere(type + "_id", r.p("social_id"));
            if (user == null) user = store.userWhere("email", email);
            if (user == null) user = store.newUser(email, null);
            if (!r.p("social_id").isEmpty()) user.addProperty(type + "_id", r.p("social_id"));
            if (str(user, "profile_image").isEmpty()) user.addProperty("profile_image", r.p("profile_image"));
            return loggedIn(user, r, "Signed in with " + type + ".");
        }
        JsonObject errors = new JsonObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("email", single("The email must be a valid email address."));
        else if (store.userWhere("email", email) != null) errors.add("email", single("The email has already been taken."));
        if (r.p("password").length() < 6) errors.add("password", single("The password must be at least 6 characters."));
        if (errors.size() > 0) return ok("The given data was invalid.", "success", false, "errors", errors);
        return loggedIn(store.newUser(email, r.params.get("password")), r, "Your account has been created.");
    }

    private static JsonArray single(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    private JsonObject mobileLogin(Request r) {
        String code = r.p("country_code").replace("+", ""), phone = r.p("phone_number");
        if (byId(store.catalogue("countries"), "phone-code", code) == null) return fail("Unknown country code " + code + ".");
        if (!phone.matches("\\d{6,15}")) return fail("The phone number must have 6 to 15 digits.");
        JsonObject user = store.userByPhone(code, phone);
        if (user == null) {
            user = store.newUser("", null);
            user.addProperty("country_code", code);
            user.addProperty("phone_number", phone);
        }
        user.addProperty("is_phone_verified", "1");
        return loggedIn(user, r, "Signed in with your mobile number.");
    }

    private JsonObject forgotPassword(Request r) {
        JsonObject user = store.userWhere("email", r.p("email"));
        if (user == null || !store.passwords.containsKey(user.get("id").getAsInt()))
            return fail("We can't find a user with that e-mail address.");
        user.addProperty("forgot_token", Long.toHexString(Double.doubleToLongBits(Math.random())));
        return ok("We have e-mailed a password reset link to " + str(user, "email") + ".", "result", obj("email", str(user, "email")));
    }

    /** Copies known profile and goal fields; activity and medical condition ids become their catalogue entries. */
    private String updateProfile(JsonObject user, Map<String, String> params, boolean goals) {
        String email = params.get("email");
        if (email != null && !email.trim().isEmpty()) {
            JsonObject other = store.userWhere("email", email.trim());
            if (other != null && other != user) return "The email has already been taken.";
        }
        Map<String, JsonObject> items = new HashMap<>();
        for (String k : new String[]{"daily_activity", "medical_condition"}) {
            if (!params.containsKey(k)) continue;
            JsonObject item = byId(list(store.settings().get(k.equals("daily_activity") ? k : "medical_conditions")), "id", params.get(k).trim());
            if (item == null) return "Unknown " + k.replace('_', ' ') + " " + params.get(k) + ".";
            items.put(k, item);
        }
        for (Map.Entry<String, JsonObject> e : items.entrySet()) user.add(e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey(), v = e.getValue().trim();
            if (Store.PROFILE.contains(k)) user.addProperty(k, v);
            else if (goals && Store.GOAL.contains(k)) user.getAsJsonObject("goal").addProperty(k, v);
        }
        user.addProperty("updated_at", Store.now());
        return null;
    }

    private JsonObject profileImage(Request r, int uid) {
        byte[] image = r.files.get("profile_image");
        if (image == null || image.length == 0) return fail("No image was sent.");
        String fileName = r.fileNames.get("profile_image"), ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = "profile-" + uid + "-" + store.nextId() + ext;
        store.media.put(name, image);
        store.users.get(uid).addProperty("profile_image", store.media(name));
        return ok("Your photo has been updated.", "result", store.userJson(uid, r.token));
    }

    private JsonObject preferences(Request r, JsonObject user) {
        JsonObject prefs = new JsonObject();
        String[][] lists = {{"diet_preference", "diet_preference"}, {"allergies", "allergies"}, {"preferred_cuisine", "preferred_cuisine"}};
        for (String[] l : lists) {
            JsonArray chosen = new JsonArray();
            for (String id : r.p(l[0]).replaceAll("[\\[\\] ]", "").split(",")) {
                if (id.isEmpty()) continue;
                JsonObject item = byId(list(store.settings().get(l[1])), "id", id);
                if (item == null) return fail("Unknown " + l[0].replace('_', ' ') + " " + id + ".");
                item = item.deepCopy();
                item.addProperty("is_selected", "1");
                chosen.add(item);
            }
            prefs.add(l[0], chosen);
        }
        user.add("food_preferences", prefs);
        return ok("Your food preferences have been saved.");
    }

    // ---- logs

    private JsonObject weightLog(Request r, int uid, JsonObject user) {
        if (!r.p("weight").matches("\\d+(\\.\\d+)?") || Double.parseDouble(r.p("weight")) <= 0) return fail("The weight must be a positive number.");
        String uuid = r.p("uid").isEmpty() ? Integer.toString(store.nextId()) : r.p("uid");
        String date = r.p("date").matches("\\d{4}-\\d{2}-\\d{2}") ? r.p("date") + Store.now().substring(10) : Store.now();
        store.records("weight", uid).put(uuid, obj("uid", uuid, "weight", r.p("weight"), "user_id", String.valueOf(uid), "created_at", date));
        user.addProperty("weight", r.p("weight"));
        return ok("Your weight has been logged.");
    }

    /** Stores each object of a JSON array under its uid, replacing an earlier copy; values are kept as text. */
    private static JsonObject saveLogs(String json, Map<String, JsonObject> into, String what) {
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(json);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonArray()) return fail("Expected a JSON array of " + what + " logs.");
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement e : parsed.getAsJsonArray()) {
            if (!e.isJsonObject() || str(e.getAsJsonObject(), "uid").isEmpty()) return fail("Every " + what + " log needs a uid.");
            JsonObject log = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) log.addProperty(f.getKey(), str(e.getAsJsonObject(), f.getKey()));
            logs.add(log);
        }
        for (JsonObject log : logs) {
            into.remove(str(log, "uid"));
            into.put(str(log, "uid"), log);
        }
        return ok(logs.size() + " " + what + " log(s) saved.");
    }

    private JsonObject meals(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : store.records("meal", uid).values()) {
            JsonObject food = byId(store.catalogue("foods"), "id", str(m, "foods_id"));
            JsonObject unit = store.foodUnit(str(m, "foods_id"), str(m, "units_id"));
            out.add(obj("uid", str(m, "uid"), "foods_id", str(m, "foods_id"), "quantity", str(m, "quantity"), "name", str(food, "name"),
                    "unit", str(unit, "unit"), "meal_type", str(m, "meal_type"), "date", str(m, "date")));
            for (String k : new String[]{"protein", "carbs", "fats", "fiber", "calories"})
                out.get(out.size() - 1).addProperty(k, str(m, k).isEmpty() ? "0" : str(m, k));
        }
        return ok("", "result", array(out));
    }

    private JsonObject recentFoods(int uid) {
        List<JsonObject> meals = new ArrayList<>(store.records("meal", uid).values()), out = new ArrayList<>();
        Collections.reverse(meals);
        List<String> seen = new ArrayList<>();
        for (JsonObject m : meals) {
            JsonObject food = byId(store.catalogue("foods"), "id", str(m, "foods_id"));
            if (food == null || seen.contains(str(food, "id")) || out.size() == 10) continue;
            seen.add(str(food, "id"));
            JsonObject f = store.food(food);
            f.addProperty("user_food_id", str(m, "uid"));
            out.add(f);
        }
        return ok("", "result", array(out));
    }

    /** Foods changed after updated_at (with the ids deleted since), or one page of all foods. */
    private JsonObject foods(Request r) {
        String since = r.p("updated_at");
        List<JsonObject> all = store.catalogue("foods"), live = new ArrayList<>();
        JsonArray deleted = new JsonArray();
        for (JsonObject f : all) {
            if (!f.has("deleted_at")) {
                if (str(f, "updated").compareTo(since) > 0) live.add(f);
            } else if (!since.isEmpty() && str(f, "deleted_at").compareTo(since) > 0) deleted.add(str(f, "id"));
        }
        int per = Math.min(500, Math.max(1, parse(r.p("per_page"), 500)));
        int from = since.isEmpty() ? (Math.max(1, parse(r.p("page"), 1)) - 1) * per : 0;
        if (!since.isEmpty()) live.sort(Comparator.comparing((JsonObject f) -> str(f, "updated")).thenComparing(f -> f.get("id").getAsInt()));
        List<JsonObject> out = new ArrayList<>();
        for (int i = from; i < Math.min(live.size(), from + per); i++) out.add(store.food(live.get(i)));
        JsonArray records = new JsonArray();
        records.add(obj("delete_ids", deleted));
        return ok("", "result", array(out), "deleted_records", records);
    }

    private static int parse(String s, int otherwise) {
        return s.matches("\\d{1,9}") ? Integer.parseInt(s) : otherwise;
    }

    private JsonObject workouts(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : store.records("workout", uid).values()) {
            JsonObject o = w.deepCopy(), ex = byId(store.catalogue("exercises"), "exercise_id", str(w, "exercise_id"));
            o.addProperty("exercise_id", parse(str(w, "exercise_id"), 0));
            o.addProperty("name", str(ex, "name"));
            o.addProperty("image", store.media(str(ex, "image")));
            out.add(o);
        }
        return ok("", "result", array(out));
    }

    private JsonObject exercises() {
        List<JsonObject> out = store.catalogue("exercises");
        for (JsonObject e : out) e.addProperty("image", store.media(str(e, "image")));
        return ok("", "result", array(out));
    }

    private JsonObject healthLog(Request r, int uid) {
        JsonObject q = byId(store.catalogue("health_questions"), "id", r.p("question_id"));
        if (q == null) return fail("Unknown health question " + r.p("question_id") + ".");
        if (!r.p("value").matches("-?\\d+(\\.\\d+)?")) return fail("The value must be a number.");
        JsonObject log = obj("id", store.nextId(), "question_id", r.p("question_id"), "value", r.p("value"),
                "unit", r.p("unit").isEmpty() ? str(q, "unit") : r.p("unit"), "created_at", Store.now());
        store.records("health", uid).put(r.p("question_id"), log);
        return ok(str(q, "name") + " has been logged.", "result", log);
    }

    private JsonObject healthQuestions(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : store.catalogue("health_questions")) {
            JsonObject last = store.records("health", uid).get(str(q, "id"));
            out.add(obj("id", q.get("id").getAsInt(), "name", str(q, "name"), "unit", last == null ? str(q, "unit") : str(last, "unit"),
                    "value", str(last, "value")));
        }
        return ok("", "result", array(out));
    }

    private Object message(Request r, String kind, JsonObject user) {
        boolean named = kind.endsWith("suggestion");
        if (kind.equals("help") && r.p("message").isEmpty()) return fail("Please write your message.");
        if (named && r.p("name").isEmpty()) return fail("Please give a name.");
        store.messages.add(obj("kind", kind, "user_id", str(user, "id"), "email", str(user, "email"), "name", r.p("name"),
                "description", r.p("description"), "message", r.p("message"), "created_at", Store.now()));
        if (kind.equals("inquiry")) return ok("Thanks for your interest. We will write to you at " + str(user, "email") + ".");
        return ok(named ? "Thanks, we will look at adding " + r.p("name") + "." : "Thanks, we will get back to you soon.");
    }

    // ---- videos

    private JsonObject recentVideo(Request r, int uid) {
        JsonObject v = byId(store.catalogue("videos"), "id", r.p("id"));
        if (v == null) return fail("No such video.");
        Map<String, JsonObject> recent = store.records("recent", uid);
        recent.remove(r.p("id"));
        recent.put(r.p("id"), obj("id", r.p("id"), "stop_time", r.p("stop_time")));
        store.watchCounts.merge(r.p("id"), 1, Integer::sum);
        return ok("Saved where you stopped.");
    }

    /** A video, or with type "category" a sub-category (the tiles of a category row). */
    private JsonObject favourite(Request r, int uid, boolean add) {
        boolean sub = r.p("type").equals("category");
        JsonObject c = byId(store.catalogue("video_categories"), "id", r.p("id"));
        if (sub ? c == null || !c.has("parent_id") : byId(store.catalogue("videos"), "id", r.p("id")) == null)
            return fail(sub ? "No such sub-category." : "No such video.");
        Map<String, JsonObject> favourites = store.records(sub ? "favourite-category" : "favourite", uid);
        if (add) favourites.put(r.p("id"), obj("id", r.p("id")));
        else if (favourites.remove(r.p("id")) == null) return fail("This " + (sub ? "sub-category" : "video") + " is not among your favourites.");
        return ok(add ? "Added to your favourites." : "Removed from your favourites.");
    }

    private List<JsonObject> videosWhere(String field, String id, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : store.catalogue("videos")) if (str(v, field).equals(id)) out.add(store.video(v, uid));
        return out;
    }

    private List<JsonObject> workoutCategories(boolean topOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.catalogue("video_categories"))
            if (str(c, "section").equals("workout") && (!topOnly || !c.has("parent_id"))) out.add(c);
        return out;
    }

    /** A sub-category as a tile of its category's row (VideoCategoryDTO.Video read with isVideo false). */
    private JsonObject subCategory(JsonObject c, int uid) {
        return obj("id", c.get("id").getAsInt(), "name", str(c, "name"), "image", store.media(str(c, "image")),
                "video_count", videosWhere("subcategory_id", str(c, "id"), uid).size(),
                "is_favorite", store.records("favourite-category", uid).containsKey(str(c, "id")) ? "1" : "0");
    }

    private static JsonObject section(String type, String name, List<JsonObject> videos) {
        return obj("type", type, "name", name, type, array(videos));
    }

    /** The browse screen (sliders, categories, favourites, recent, new, most watched) or the sub-categories of one. */
    private JsonObject categories(Request r, int uid) {
        List<JsonObject> out = new ArrayList<>();
        String id = r.p("category_id");
        if (!id.isEmpty()) {
            JsonObject c = byId(store.catalogue("video_categories"), "id", id);
            if (c == null) return fail("No such category.");
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject s : store.catalogue("video_categories")) if (str(s, "parent_id").equals(id)) subs.add(s);
            if (subs.isEmpty()) subs.add(c);
            for (JsonObject s : subs)
                out.add(obj("id", s.get("id").getAsInt(), "name", str(s, "name"), "type", "category", "image", store.media(str(s, "image")),
                        "subvideos", array(videosWhere("subcategory_id", str(s, "id"), uid))));
            return ok("", "result", array(out));
        }
        out.add(obj("type", "slider", "name", "", "slider", array(sliders("browse", uid))));
        List<JsonObject> workoutVideos = new ArrayList<>();
        for (JsonObject c : workoutCategories(true)) {
            List<JsonObject> videos = videosWhere("category_id", str(c, "id"), uid), subs = new ArrayList<>();
            workoutVideos.addAll(videos);
            // The row's tiles are its sub-categories: a tap opens one (VideosByCategory, sub_category_id).
            for (JsonObject s : store.catalogue("video_categories")) if (str(s, "parent_id").equals(str(c, "id"))) subs.add(subCategory(s, uid));
            out.add(obj("id", c.get("id").getAsInt(), "name", str(c, "name"), "type", "category", "image", store.media(str(c, "image")),
                    "videos_count", String.valueOf(videos.size()), "videos", array(subs)));
        }
        List<JsonObject> favourites = new ArrayList<>(), recent = new ArrayList<>();
        for (String v : store.records("favourite", uid).keySet()) favourites.add(store.video(byId(store.catalogue("videos"), "id", v), uid));
        // Without a category_id the app opens a favourite as a sub-category.
        for (String c : store.records("favourite-category", uid).keySet()) favourites.add(subCategory(byId(store.catalogue("video_categories"), "id", c), uid));
        for (String v : store.records("recent", uid).keySet()) recent.add(0, store.video(byId(store.catalogue("videos"), "id", v), uid));
        out.add(section("favorite_videos", "Favourites", favourites));
        out.add(section("recent_videos", "Continue watching", recent));
        List<JsonObject> newest = new ArrayList<>(workoutVideos), watched = new ArrayList<>();
        newest.sort(Comparator.comparing((JsonObject v) -> str(byId(store.catalogue("videos"), "id", str(v, "id")), "created_at")).reversed());
        out.add(section("recent_uploaded", "Recently uploaded", newest.subList(0, Math.min(5, newest.size()))));
        for (JsonObject v : workoutVideos) if (store.watchCounts.containsKey(str(v, "id"))) watched.add(v);
        watched.sort(Comparator.comparing((JsonObject v) -> store.watchCounts.get(str(v, "id"))).reversed());
        out.add(section("most_watched", "Most watched", watched.subList(0, Math.min(5, watched.size()))));
        return ok("", "result", array(out));
    }

    /** Videos of one category (category_id) and/or matching every word of keywords, grouped by category. */
    private JsonObject videos(Request r, int uid) {
        String id = r.p("category_id");
        String[] words = r.p("keywords").toLowerCase().split("\\s+");
        List<JsonObject> cats = id.isEmpty() ? workoutCategories(true) : new ArrayList<>();
        if (!id.isEmpty()) {
            JsonObject c = byId(store.catalogue("video_categories"), "id", id);
            if (c == null) return fail("No such category.");
            cats.add(c);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : cats) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : store.catalogue("videos")) {
                if (!str(v, "category_id").equals(str(c, "id")) && !str(v, "subcategory_id").equals(str(c, "id"))) continue;
                String text = (str(v, "name") + " " + str(v, "content")).toLowerCase();
                boolean all = true;
                for (String w : words) all &= text.contains(w);
                if (all) found.add(store.video(v, uid));
            }
            if (found.isEmpty() && !r.p("keywords").isEmpty()) continue;
            out.add(obj("id", c.get("id").getAsInt(), "name", str(c, "name"), "type", "category", "image", store.media(str(c, "image")),
                    "videos", array(found)));
        }
        return ok(out.isEmpty() ? "No videos match." : "", "result", array(out));
    }

    /** One video as ResultX. */
    private JsonObject video(Request r, int uid) {
        JsonObject v = byId(store.catalogue("videos"), "id", r.p("id"));
        if (v == null) return fail("No such video.");
        JsonObject o = store.video(v, uid);
        o.addProperty("video_id", str(v, "id"));
        o.addProperty("video_order", str(v, "id"));
        o.addProperty("video_type", str(v, "youtube_id").isEmpty() ? "url" : "youtube");
        o.addProperty("watch_count", String.valueOf(store.watchCounts.getOrDefault(str(v, "id"), 0)));
        o.addProperty("weight", "0");
        return ok("", "result", o);
    }

    private List<JsonObject> sliders(String type, int uid) {
        List<JsonObject> out = new ArrayList<>();
        if (!type.isEmpty() && !type.equals("browse")) return out;
        for (JsonObject s : store.catalogue("sliders")) {
            JsonObject o = s.deepCopy(), v = byId(store.catalogue("videos"), "id", str(s, "video_id"));
            o.remove("video_id");
            o.addProperty("image", store.media(str(s, "image")));
            if (v != null) o.add("video", store.video(v, uid));
            out.add(o);
        }
        return out;
    }

    private JsonObject foodCategories() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.catalogue("video_categories")) {
            if (!str(c, "section").equals("food")) continue;
            int count = 0;
            for (JsonObject v : store.catalogue("videos")) if (str(v, "category_id").equals(str(c, "id"))) count++;
            out.add(obj("id", c.get("id").getAsInt(), "name", str(c, "name"), "type", "category", "image", store.media(str(c, "image")),
                    "meal_type", c.get("meal_type"), "videos_count", String.valueOf(count)));
        }
        return ok("", "result", array(out));
    }

    /** Recipe videos of one food category, or of all, as VideoCategoryDTO items. */
    private JsonObject foodVideos(Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : store.catalogue("videos")) {
            JsonObject c = byId(store.catalogue("video_categories"), "id", str(v, "category_id"));
            if (!str(c, "section").equals("food") || (!r.p("category_id").isEmpty() && !r.p("category_id").equals(str(c, "id")))) continue;
            out.add(obj("id", v.get("id").getAsInt(), "name", str(v, "name"), "type", str(v, "url").isEmpty() && str(v, "youtube_id").isEmpty() ? "image" : "video",
                    "image", store.media(str(v, "image")), "thumbnail", store.media(str(v, "image")), "video_length", str(v, "video_length"),
                    "calorie_eaten", str(v, "calories"), "content", str(v, "content"), "is_paid", str(v, "is_paid"),
                    "youtube_id", str(v, "youtube_id"), "status", "1", "meal_type", c.get("meal_type")));
        }
        return ok("", "result", array(out));
    }

    // ---- plans and payment

    private JsonObject currentPlan(int uid) {
        JsonObject sub = store.activeSubscription(uid);
        JsonObject plan = sub == null ? null : byId(store.catalogue("plans"), "id", str(sub, "plan_id"));
        long devices = store.devices(uid);
        int allowed = plan == null ? 1 : Integer.parseInt(str(plan, "device_count"));
        JsonObject canPlay = obj("success", devices <= allowed ? "true" : "false", "message", devices <= allowed ? ""
                : "Your account is signed in on " + devices + " devices and " + (plan == null ? "one is allowed without a plan"
                : "your plan allows " + allowed) + ". Log out from the other devices to play videos.");
        JsonObject out = ok(sub == null ? "You have no active plan." : "Your plan is active.", "status", sub == null ? "inactive" : "active",
                "can_play_video", canPlay);
        if (sub != null) {
            JsonObject result = sub.deepCopy();
            for (String k : new String[]{"name", "description", "period", "no_of_users", "plan_type", "plan_users", "device_count"})
                result.addProperty(k, str(plan, k));
            result.addProperty("is_current", "1");
            out.add("result", result);
        }
        return out;
    }

    private JsonObject plans(int uid) {
        JsonObject sub = store.activeSubscription(uid);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : store.catalogue("plans")) {
            boolean current = sub != null && str(sub, "plan_id").equals(str(p, "id"));
            p.addProperty("is_current_plan", current ? "1" : "0");
            if (current) {
                p.addProperty("plan_id", str(sub, "id"));
                p.addProperty("start_date", str(sub, "start_date"));
                p.addProperty("end_date", str(sub, "end_date"));
            }
            out.add(p);
        }
        return ok("", "result", array(out));
    }

    private Object plan(Request r, int uid) {
        JsonObject plan = byId(store.catalogue("plans"), "id", r.p("plan_id"));
        JsonObject quote = plan == null ? null : store.quote(uid, plan, r.p("duration"));
        if (quote == null) return json(404, fail("No plan " + r.p("plan_id") + " for " + r.p("duration") + "."));
        return obj("success", true, "new_plan", plan, "plan_data", quote);
    }

    /** The plan's price for the chosen duration, less what is left of the current plan and any promo code. */
    private Object priced(Request r, int uid, boolean promoRequired) {
        JsonObject plan = byId(store.catalogue("plans"), "id", r.p("plan_id"));
        JsonObject quote = plan == null ? null : store.quote(uid, plan, r.p("duration_text"));
        if (quote == null) return "No plan " + r.p("plan_id") + " for " + r.p("duration_text") + ".";
        String code = r.p("promocode");
        if (code.isEmpty() && !promoRequired) return obj("amount", str(quote, "payble_amount"), "discount_amount", "0",
                "payble_amount", str(quote, "payble_amount"), "quote", quote);
        if (code.isEmpty()) return "Please enter a promo code.";
        Object d = store.discount(code, r.p("plan_id"), quote.get("payble_amount").getAsInt());
        if (d instanceof JsonObject) ((JsonObject) d).add("quote", quote);
        return d;
    }

    private JsonObject promoCode(Request r, int uid) {
        Object d = priced(r, uid, true);
        if (d instanceof String) return fail((String) d);
        ((JsonObject) d).remove("quote");
        return ok("The promo code has been applied.", "result", d);
    }

    private JsonObject paymentUrl(Request r, int uid) {
        Object d = priced(r, uid, false);
        if (d instanceof String) return fail((String) d);
        JsonObject price = (JsonObject) d, quote = price.getAsJsonObject("quote");
        String id = "order-" + store.nextId();
        store.orders.put(id, obj("id", id, "user_id", uid, "plan_id", r.p("plan_id"), "days", str(quote, "duration"),
                "days_will_add", str(quote, "days_will_add"), "amount", str(price, "amount"), "discount_amount", str(price, "discount_amount"),
                "payble_amount", str(price, "payble_amount"), "promocode", str(price, "promocode"), "platform_from", r.p("platform_from"),
                "status", "pending", "created_at", Store.now()));
        return ok("Open the payment page to pay " + str(price, "payble_amount") + ".", "url", store.base + "payment/" + id);
    }

    private Reply paymentPage(String path) {
        String id = path.substring(path.indexOf('/') + 1);
        JsonObject order = store.orders.get(id);
        String body;
        if (order == null) body = "<p>No such order.</p>";
        else if (path.startsWith("payment-cancel")) {
            if (str(order, "status").equals("pending")) order.addProperty("status", "cancelled");
            body = "<h1>Aborted</h1><p>Order " + id + " was not paid.</p>";
        } else body = "<h1>Order " + id + "</h1><p>Amount due: " + str(order, "payble_amount") + "</p>"
                + "<p>This server has no payment processor, so the order cannot be paid here.</p>"
                + "<p><a href=\"" + store.base + "payment-cancel/" + id + "\">Back to the app</a></p>";
        return new Reply(order == null ? 404 : 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private JsonObject cancel(Request r, int uid) {
        JsonObject sub = store.activeSubscription(uid);
        if (sub == null || !str(sub, "id").equals(r.p("subscription_id"))) return fail("No active subscription " + r.p("subscription_id") + ".");
        sub.addProperty("status", "cancelled");
        sub.addProperty("updated_at", Store.now());
        return ok("Your subscription has been cancelled.");
    }
}
