/*
 * Stands in for the state of the app's REST backend: the catalogue read from
 * stubs/server-data.json and what users send (accounts, sessions, logs, favourites, orders,
 * subscriptions). Held in memory for the life of one ApiServer; callers hold its lock.
 */
package com.normetix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {
    static final String DATA_PROPERTY = "normetix.server.data";
    static final List<String> PROFILE = Arrays.asList("name", "email", "country_code", "phone_number", "gender", "age",
            "weight", "weight_unit", "height", "height_unit", "city", "bmi", "bio");
    static final List<String> GOAL = Arrays.asList("calorie_burnt", "calorie_eaten", "total_glass_per_day", "daily_step_count",
            "ideal_weight_range", "target_weight", "how_quick", "weeks", "days", "breakfast_cal", "dinner_cal", "lunch_cal",
            "morning_cal", "evening_cal", "protein", "carbs", "fat", "fiber", "initial_weight");
    static final Map<String, Integer> DAYS = new LinkedHashMap<>();
    static final Map<String, String> PRICE = new HashMap<>();

    static {
        String[][] durations = {{"Per Day", "1", "amount"}, {"Weekly", "7", "amount"}, {"Monthly", "30", "monthly_amount"},
                {"Quarterly", "90", "quarterly_amount"}, {"Half Yearly", "180", "half_yearly_amount"}, {"Yearly", "365", "yearly_amount"}};
        for (String[] d : durations) {
            DAYS.put(d[0], Integer.valueOf(d[1]));
            PRICE.put(d[0], d[2]);
        }
    }

    static class Session {
        final int userId;
        final String device;

        Session(int userId, String device) {
            this.userId = userId;
            this.device = device;
        }
    }

    final JsonObject cat;
    String base = "";
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, String> passwords = new HashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** kind ("meal", "glass", "workout", "weight", "health", "steps", "favourite", "favourite-category", "recent") -> user -> key -> record */
    final Map<String, Map<Integer, LinkedHashMap<String, JsonObject>>> records = new HashMap<>();
    final Map<String, Integer> watchCounts = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<Integer, JsonObject> subscriptions = new HashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    private int lastId;

    Store(JsonObject catalogue) {
        cat = catalogue;
    }

    static JsonObject readCatalogue() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(
                System.getProperty(DATA_PROPERTY, "stubs/server-data.json"))), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    // ---- small JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(key, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(key, (Number) v);
        else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
        else o.addProperty(key, v.toString());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** Copies of the objects in a JSON array, so callers may change them. */
    static List<JsonObject> list(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject().deepCopy());
        return out;
    }

    static String num(double d) {
        return BigDecimal.valueOf(Math.round(d * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    String media(String name) {
        return name == null || name.isEmpty() ? "" : base + "media/" + name;
    }

    List<JsonObject> catalogue(String key) {
        return list(cat.get(key));
    }

    JsonObject settings() {
        return cat.getAsJsonObject("settings");
    }

    /** The entry of a catalogue list whose id field equals id, or null. */
    static JsonObject byId(List<JsonObject> list, String field, String id) {
        for (JsonObject o : list) if (str(o, field).equals(id)) return o;
        return null;
    }

    String title(String settingsList, String id) {
        return str(byId(list(settings().get(settingsList)), "id", id), "title");
    }

    LinkedHashMap<String, JsonObject> records(String kind, int userId) {
        return records.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    synchronized int nextId() {
        return ++lastId;
    }

    // ---- accounts and sessions

    JsonObject newUser(String email, String password) {
        int id = nextId();
        JsonObject prefs = obj("diet_preference", new JsonArray(), "allergies", new JsonArray(), "preferred_cuisine", new JsonArray());
        JsonObject u = obj("name", "", "email", email, "role", "user", "is_mail_verified", "0", "is_phone_verified", "0",
                "is_blocked", "0", "is_approved", "1", "created_at", now(), "updated_at", now(), "goal", new JsonObject(),
                "food_preferences", prefs);
        u.addProperty("id", id);
        users.put(id, u);
        if (password != null) passwords.put(id, hash(id, password));
        return u;
    }

    static String hash(int id, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((id + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean passwordMatches(int id, String password) {
        return password != null && hash(id, password).equals(passwords.get(id));
    }

    JsonObject userWhere(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (str(u, field).equalsIgnoreCase(value)) return u;
        return null;
    }

    JsonObject userByPhone(String countryCode, String phone) {
        for (JsonObject u : users.values())
            if (!phone.isEmpty() && str(u, "phone_number").equals(phone) && str(u, "country_code").equals(countryCode)) return u;
        return null;
    }

    /** A new token for the user; an older session on the same device ends. */
    String openSession(int userId, String device) {
        if (device != null && !device.isEmpty())
            sessions.values().removeIf(s -> s.userId == userId && s.device.equals(device));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(userId, device == null ? "" : device));
        return token;
    }

    long devices(int userId) {
        return sessions.values().stream().filter(s -> s.userId == userId).map(s -> s.device).distinct().count();
    }

    /** The user as UserDTO reads it: profile, goal, preferences, weight log and the session token. */
    JsonObject userJson(int userId, String token) {
        JsonObject u = users.get(userId).deepCopy();
        u.addProperty("token", token);
        u.add("weight_log", array(new ArrayList<>(records("weight", userId).values())));
        return u;
    }

    // ---- catalogue views in the shapes the app's DTOs read

    /** A food as MealsDTO: nutrients per 100 g (or ml) in the first unit, per piece in the others. */
    JsonObject food(JsonObject f) {
        String id = str(f, "id");
        JsonArray n = f.getAsJsonArray("per_100g");
        boolean liquid = f.has("liquid") && f.get("liquid").getAsBoolean();
        JsonArray units = new JsonArray();
        units.add(unit(Integer.parseInt(id) * 10 + 1, id, liquid ? "Millilitre" : "Gram", liquid ? "ml" : "gram", 100, n));
        int i = 1;
        for (JsonElement e : f.getAsJsonArray("units")) {
            JsonArray u = e.getAsJsonArray();
            String name = u.get(0).getAsString();
            units.add(unit(Integer.parseInt(id) * 10 + 1 + i++, id, name, name.toLowerCase(), u.get(1).getAsDouble(), n));
        }
        String diet = str(f, "diet_preference"), cuisine = str(f, "preferred_cuisine"), type = str(f, "food_type");
        return obj("id", Integer.valueOf(id), "name", str(f, "name"), "detail", "", "image", "", "description", "",
                "keywords", str(f, "keywords"), "calorie", n.get(0).getAsDouble(), "status", "1", "diet_preference", diet,
                "diet_preference_name", title("diet_preference", diet), "preferred_cuisine", cuisine,
                "preferred_cuisine_name", title("preferred_cuisine", cuisine), "food_type", type,
                "food_type_name", title("food_type", type), "meal_type", f.get("meal_type"), "quantity", "1", "units", units,
                "updated_at", str(f, "updated"), "updated", str(f, "updated"));
    }

    private static JsonObject unit(int id, String foodId, String name, String value, double grams, JsonArray n) {
        double k = grams / 100;
        return obj("id", id, "foods_id", foodId, "unit", name, "in_grams", num(grams), "unit_value", value,
                "protein", num(n.get(1).getAsDouble() * k), "carbs", num(n.get(2).getAsDouble() * k),
                "fats", num(n.get(3).getAsDouble() * k), "fiber", num(n.get(4).getAsDouble() * k),
                "calories", num(n.get(0).getAsDouble() * k), "energy", num(n.get(0).getAsDouble() * k * 4.184),
                "moisture", "0", "minerals", "0", "calcium", "0", "phosphorous", "0", "iron", "0");
    }

    /** A unit of a catalogue food by its id (food id * 10 + position), or null. */
    JsonObject foodUnit(String foodId, String unitId) {
        JsonObject f = byId(catalogue("foods"), "id", foodId);
        return f == null ? null : byId(list(food(f).get("units")), "id", unitId);
    }

    /** A video as VideoCategoryDTO.Video, with this user's favourite mark and stop time. */
    JsonObject video(JsonObject v, int userId) {
        String id = str(v, "id");
        JsonObject recent = records("recent", userId).get(id);
        return obj("id", Integer.valueOf(id), "category_id", str(v, "category_id"), "subcategory_id", str(v, "subcategory_id"),
                "name", str(v, "name"), "content", str(v, "content"), "url", media(str(v, "url")),
                "youtube_id", str(v, "youtube_id"), "image", media(str(v, "image")), "thumbnail", media(str(v, "image")),
                "video_length", str(v, "video_length"), "calorie_burn", str(v, "calories"), "status", "1",
                "is_paid", str(v, "is_paid"), "is_favorite", records("favourite", userId).containsKey(id) ? "1" : "0",
                "stop_time", recent == null ? "" : str(recent, "stop_time"));
    }

    // ---- plans, orders and subscriptions

    /** The user's subscription when it is active and not past its end date, else null. */
    JsonObject activeSubscription(int userId) {
        JsonObject s = subscriptions.get(userId);
        if (s == null || !str(s, "status").equals("active")) return null;
        return LocalDate.parse(str(s, "end_date")).isBefore(LocalDate.now()) ? null : s;
    }

    /** What a plan for a duration costs this user now, as GetPlan's plan_data; null for an unknown duration. */
    JsonObject quote(int userId, JsonObject plan, String duration) {
        Integer days = DAYS.get(duration);
        boolean offered = false;
        for (JsonElement e : plan.getAsJsonArray("duration")) offered |= e.getAsString().equals(duration);
        if (days == null || !offered) return null;
        int price = Integer.parseInt(str(plan, PRICE.get(duration)));
        JsonObject sub = activeSubscription(userId);
        int remaining = 0;
        String status = "new";
        if (sub != null) {
            LocalDate start = LocalDate.parse(str(sub, "start_date")), end = LocalDate.parse(str(sub, "end_date"));
            long total = Math.max(1, ChronoUnit.DAYS.between(start, end));
            long left = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end));
            remaining = (int) (Integer.parseInt(str(sub, "paid_amount")) * left / total);
            status = price >= remaining ? "upgrade" : "downgrade";
        }
        int daysWillAdd = status.equals("downgrade") && price > 0 ? remaining * days / price : 0;
        return obj("days_will_add", daysWillAdd, "discount_amount", 0, "duration", String.valueOf(days),
                "new_plan_amount", price, "payble_amount", Math.max(0, price - remaining), "plan_amount", String.valueOf(price),
                "plan_status", status, "duration_text", duration, "remaining_amount", remaining, "plan_id", str(plan, "id"));
    }

    /** The discount a promo code gives on an amount for a plan, or an error message. */
    Object discount(String code, String planId, int amount) {
        JsonObject promo = null;
        for (JsonObject p : catalogue("promo_codes")) if (str(p, "code").equalsIgnoreCase(code.trim())) promo = p;
        if (promo == null) return "This promo code is not valid.";
        if (promo.has("valid_until") && LocalDate.parse(str(promo, "valid_until")).isBefore(LocalDate.now()))
            return "This promo code has expired.";
        boolean forPlan = !promo.has("plan_ids");
        if (!forPlan) for (JsonElement e : promo.getAsJsonArray("plan_ids")) forPlan |= e.getAsString().equals(planId);
        if (!forPlan) return "This promo code is not valid for this plan.";
        int off = promo.has("percent") ? Math.round(amount * promo.get("percent").getAsInt() / 100f) : promo.get("flat").getAsInt();
        return obj("promo_id", str(promo, "id"), "promocode", str(promo, "code"), "amount", String.valueOf(amount),
                "discount_amount", String.valueOf(Math.min(off, amount)), "payble_amount", String.valueOf(amount - Math.min(off, amount)));
    }
}
