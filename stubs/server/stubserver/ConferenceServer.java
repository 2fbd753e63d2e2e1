/*
 * STAND-IN for the conference web service (the PHP API behind CValues.WEBSERVICE_URL), which can't
 * be had here. It serves the paths in shared/API.md on 127.0.0.1, reads its seed data from
 * stubs/seed.json and keeps users, tokens, agendas, ratings, quiz attempts, push ids and password
 * requests in memory. Every reply is computed from that data and state.
 *
 * Alone: java -cp <test classes>:<android-all jar, for org.json> stubserver.ConferenceServer [port] [seed]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class ConferenceServer {
    final JSONObject seed;
    final HttpServer http;
    final Map<String, JSONObject> usersByEmail = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Set<String>> agendas = new HashMap<>();
    final Map<String, Map<String, String>> ratings = new HashMap<>();
    final Map<String, Map<String, Integer>> quizScores = new HashMap<>();
    final Map<String, String> pushIds = new HashMap<>();
    final List<String> passwordRequests = new ArrayList<>();

    public ConferenceServer(int port, String seedFile) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            usersByEmail.put(users.getJSONObject(i).getString("email"), users.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        ConferenceServer server = new ConferenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Conference stand-in at " + server.start());
    }

    /** Starts serving and returns the base URL the app's requests are appended to. */
    public String start() {
        http.start();
        return baseUrl();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized Set<String> agendaOf(String email) {
        return new LinkedHashSet<>(agenda(userId(email)));
    }

    public synchronized String ratingOf(String email, String agendaId) {
        return ratings(userId(email)).get(agendaId);
    }

    public synchronized Integer quizScoreOf(String email, String quizId) {
        return quizScores(userId(email)).get(quizId);
    }

    public synchronized String pushIdOf(String email) {
        return pushIds.get(userId(email));
    }

    public synchronized List<String> passwordRequests() {
        return new ArrayList<>(passwordRequests);
    }

    String userId(String email) {
        return usersByEmail.get(email).optString("id");
    }

    void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(readBody(exchange.getRequestBody())));
            synchronized (this) {
                reply = route(path, params, exchange.getRequestHeaders().getFirst("token"));
            }
        } catch (Exception ex) {
            reply = fail("Bad request: " + ex.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    JSONObject route(String path, Map<String, String> p, String token) throws Exception {
        switch (path) {
            case "user/login": return login(p.get("email"), p.get("password"));
            case "user/register": return register(p);
            case "user/forgot_password": return forgotPassword(p.get("email"));
            case "user/get_latest_app_version": return ok().put("version", seed.getString("latest_version"));
        }
        if (path.startsWith("users/push_notification/")) {
            return notifications(path.substring("users/push_notification/".length()).split("/"));
        }
        String user = token == null ? null : tokens.get(token);
        if (user == null) {
            return fail("Session expired, please login again");
        }
        switch (path) {
            case "event/event_agenda": return ok().put("data", days(user, null));
            case "event/my_agendas": return ok().put("data", days(user, agenda(user)));
            case "event/agenda_detail": {
                JSONObject session = session(p.get("agenda_id"));
                return session == null ? fail("Agenda not found") : ok().put("data", item(user, session));
            }
            case "event/speaker_detail": return ok().put("data", days(user, sessionsOf(p.get("speaker_id"))));
            case "event/event_speaker": return ok().put("data", people("speakers"));
            case "event/event_committee": return ok().put("data", people("committee"));
            case "event/event_exhibitor": return ok().put("data", people("exhibitors"));
            case "event/add_my_agenda":
                if (session(p.get("agenda_id")) == null) return fail("Agenda not found");
                agenda(user).add(p.get("agenda_id"));
                return ok().put("msg", "Added to your agenda");
            case "event/remove_my_agenda":
                agenda(user).remove(p.get("agenda_id"));
                return ok().put("msg", "Removed from your agenda");
            case "event/sync_my_agenda": {
                JSONArray ids = new JSONArray(p.get("agenda_ids"));
                agenda(user).clear();
                for (int i = 0; i < ids.length(); i++) agenda(user).add(ids.getString(i));
                return ok().put("msg", "Agenda synced");
            }
            case "event/submit_rating": return submitRating(user, p.get("agenda_id"), p.get("rating"));
            case "quiz/quiz_listing": return quizList();
            case "quiz/quiz_questions": return quizQuestions(user, p.get("quiz_id"));
            case "quiz/submit_quiz": return submitQuiz(user, p.get("quiz_id"), p.get("answers"));
            case "user/update_gcm_id":
                pushIds.put(user, p.get("gcm_id"));
                return ok().put("msg", "Device registered");
        }
        return fail("Unknown path " + path);
    }

    JSONObject login(String email, String password) throws JSONException {
        JSONObject user = usersByEmail.get(email);
        if (user == null || !user.getString("password").equals(password)) {
            return fail("Invalid email id or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("id"));
        JSONObject detail = new JSONObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "phone", "designation"}) {
            detail.put(key, user.getString(key));
        }
        return ok().put("token", token).put("user_detail", detail);
    }

    JSONObject register(Map<String, String> p) throws JSONException {
        if (usersByEmail.containsKey(p.get("email"))) {
            return fail("Email id is already registered");
        }
        String name = p.get("name").trim();
        int space = name.indexOf(' ');
        JSONObject user = new JSONObject()
                .put("id", String.valueOf(usersByEmail.size() + 1))
                .put("first_name", space < 0 ? name : name.substring(0, space))
                .put("last_name", space < 0 ? "" : name.substring(space + 1))
                .put("email", p.get("email")).put("password", p.get("password"))
                .put("phone", p.get("phone")).put("designation", "");
        usersByEmail.put(p.get("email"), user);
        return login(p.get("email"), p.get("password"));
    }

    JSONObject forgotPassword(String email) throws JSONException {
        if (!usersByEmail.containsKey(email)) {
            return fail("Email id is not registered");
        }
        passwordRequests.add(email);
        return ok().put("msg", "Password sent to your email id");
    }

    JSONObject submitRating(String user, String agendaId, String rating) throws JSONException {
        if (session(agendaId) == null) return fail("Agenda not found");
        int stars;
        try {
            stars = Integer.parseInt(rating);
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) return fail("Please select a rating from 1 to 5");
        ratings(user).put(agendaId, String.valueOf(stars));
        return ok().put("msg", "Thank you for rating");
    }

    JSONObject quizList() throws JSONException, ParseException {
        JSONArray list = new JSONArray();
        JSONArray quizzes = seed.getJSONArray("quizzes");
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject quiz = quizzes.getJSONObject(i);
            JSONObject row = new JSONObject();
            for (String key : new String[]{"id", "title", "time_per_question", "image", "start_on", "end_on", "max_delay_allowed", "description"}) {
                row.put(key, quiz.getString(key));
            }
            list.put(row.put("status", quizStatus(quiz)));
        }
        return ok().put("data", list);
    }

    JSONObject quizQuestions(String user, String quizId) throws JSONException, ParseException {
        JSONObject quiz = quiz(quizId);
        if (quiz == null) return fail("Quiz not found");
        String refusal = quizRefusal(user, quiz);
        if (refusal != null) return fail(refusal);
        JSONArray list = new JSONArray();
        JSONArray questions = quiz.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            JSONObject row = new JSONObject().put("id", q.getString("id")).put("question", q.getString("question"));
            JSONArray options = q.getJSONArray("options");
            for (int o = 0; o < 6; o++) {
                row.put("option_" + (o + 1), o < options.length() ? options.getString(o) : "");
            }
            list.put(row.put("image", q.getString("image").isEmpty() ? "" : baseUrl() + q.getString("image")));
        }
        return ok().put("data", list);
    }

    JSONObject submitQuiz(String user, String quizId, String answers) throws JSONException, ParseException {
        JSONObject quiz = quiz(quizId);
        if (quiz == null) return fail("Quiz not found");
        if (quizScores(user).containsKey(quizId)) return fail("You have already attempted this quiz");
        Map<String, String> correct = new HashMap<>();
        JSONArray questions = quiz.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            correct.put(questions.getJSONObject(i).getString("id"), questions.getJSONObject(i).getString("correct"));
        }
        int score = 0;
        JSONArray given = new JSONArray(answers);
        for (int i = 0; i < given.length(); i++) {
            JSONObject answer = given.getJSONObject(i);
            if (answer.getString("answer").equals(correct.get(answer.getString("question_id")))) score++;
        }
        quizScores(user).put(quizId, score);
        return ok().put("msg", "Your answer submitted successfully").put("score", score).put("total", questions.length());
    }

    JSONObject notifications(String[] parts) throws JSONException, ParseException {
        if (parts.length != 4) return fail("Expected device/limit/page/type");
        int limit, page;
        try {
            limit = Integer.parseInt(parts[1]);
            page = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return fail("Limit and page must be numbers");
        }
        if (limit < 1 || page < 1) return fail("Limit and page start at 1");
        List<JSONObject> matching = new ArrayList<>();
        JSONArray all = seed.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("type").equals(parts[3])) matching.add(all.getJSONObject(i));
        }
        final Map<JSONObject, Date> added = new HashMap<>();
        for (JSONObject n : matching) added.put(n, time(n.getString("added_on")));
        Collections.sort(matching, (a, b) -> added.get(b).compareTo(added.get(a)));
        JSONArray pageItems = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(matching.size(), page * limit); i++) {
            pageItems.put(matching.get(i));
        }
        return ok().put("data", pageItems);
    }

    /** Sessions grouped by day in date order; only those whose id is in onlyIds when it is given. */
    JSONArray days(String user, Set<String> onlyIds) throws JSONException, ParseException {
        TreeMap<Date, JSONArray> byDay = new TreeMap<>();
        List<JSONObject> sessions = new ArrayList<>();
        JSONArray all = seed.getJSONArray("sessions");
        for (int i = 0; i < all.length(); i++) sessions.add(all.getJSONObject(i));
        final Map<JSONObject, Date> starts = new HashMap<>();
        for (JSONObject s : sessions) starts.put(s, time(s.getString("time_from")));
        Collections.sort(sessions, (a, b) -> starts.get(a).compareTo(starts.get(b)));
        for (JSONObject s : sessions) {
            if (onlyIds != null && !onlyIds.contains(s.getString("id"))) continue;
            Date day = time(day(s));
            if (!byDay.containsKey(day)) byDay.put(day, new JSONArray());
            byDay.get(day).put(item(user, s));
        }
        JSONArray days = new JSONArray();
        for (Map.Entry<Date, JSONArray> e : byDay.entrySet()) {
            days.put(new JSONObject().put("agenda_date", format().format(e.getKey())).put("agenda_items", e.getValue()));
        }
        return days;
    }

    JSONObject item(String user, JSONObject s) throws JSONException {
        JSONObject item = new JSONObject().put("event_id", seed.getJSONObject("event").getString("id"));
        for (String key : new String[]{"id", "title", "location", "time_from", "time_to", "status", "description", "is_break", "added_on", "updated_on"}) {
            item.put(key, s.getString(key));
        }
        item.put("date", day(s));
        item.put("is_added", agenda(user).contains(s.getString("id")) ? "1" : "0");
        String rating = ratings(user).get(s.getString("id"));
        item.put("rating", rating == null ? "0" : rating);
        for (String role : new String[]{"speakers", "moderators", "chair_persons"}) {
            JSONArray ids = s.getJSONArray(role);
            JSONArray persons = new JSONArray();
            for (int i = 0; i < ids.length(); i++) persons.put(person(ids.getString(i)));
            item.put(role, persons);
        }
        return item;
    }

    Set<String> sessionsOf(String personId) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray all = seed.getJSONArray("sessions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            for (String role : new String[]{"speakers", "moderators", "chair_persons"}) {
                if (s.getJSONArray(role).toString().contains("\"" + personId + "\"")) ids.add(s.getString("id"));
            }
        }
        return ids;
    }

    /** The seed list of that name, with each image path turned into a URL on this server. */
    JSONArray people(String list) throws JSONException {
        JSONArray people = new JSONArray();
        JSONArray all = seed.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = new JSONObject(all.getJSONObject(i).toString());
            for (String key : new String[]{"image", "icon"}) {
                if (p.has(key)) p.put(key, baseUrl() + p.getString(key));
            }
            people.put(p);
        }
        return people;
    }

    JSONObject person(String id) throws JSONException {
        JSONArray speakers = people("speakers");
        for (int i = 0; i < speakers.length(); i++) {
            if (speakers.getJSONObject(i).getString("id").equals(id)) return speakers.getJSONObject(i);
        }
        throw new JSONException("No speaker " + id);
    }

    JSONObject session(String id) throws JSONException {
        return find(seed.getJSONArray("sessions"), id);
    }

    JSONObject quiz(String id) throws JSONException {
        return find(seed.getJSONArray("quizzes"), id);
    }

    JSONObject find(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    String quizStatus(JSONObject quiz) throws JSONException, ParseException {
        Date now = new Date();
        if (now.before(time(quiz.getString("start_on")))) return "upcoming";
        if (now.after(time(quiz.getString("end_on")))) return "closed";
        return "active";
    }

    String quizRefusal(String user, JSONObject quiz) throws JSONException, ParseException {
        String status = quizStatus(quiz);
        if (status.equals("upcoming")) return "This quiz has not started yet";
        if (status.equals("closed")) return "This quiz has ended";
        if (quizScores(user).containsKey(quiz.getString("id"))) return "You have already attempted this quiz";
        return null;
    }

    Set<String> agenda(String user) {
        if (!agendas.containsKey(user)) agendas.put(user, new LinkedHashSet<String>());
        return agendas.get(user);
    }

    Map<String, String> ratings(String user) {
        if (!ratings.containsKey(user)) ratings.put(user, new HashMap<String, String>());
        return ratings.get(user);
    }

    Map<String, Integer> quizScores(String user) {
        if (!quizScores.containsKey(user)) quizScores.put(user, new HashMap<String, Integer>());
        return quizScores.get(user);
    }

    static String day(JSONObject session) throws JSONException {
        return session.getString("time_from").substring(0, 10) + " 00:00:00";
    }

    static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static Date time(String text) throws ParseException {
        return format().parse(text);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "1");
    }

    static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("status", "0").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
