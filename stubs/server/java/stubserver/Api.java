// Stands in for the app maker's server: the endpoints, each a query over the shipped content or over what was posted.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Bytes;
import stubserver.StubServer.Req;

class Api {

    private static final String APP = "/app/(\\d+)";
    private static final String STATE = "CREATE TABLE users(id INTEGER PRIMARY KEY, name TEXT, email TEXT UNIQUE,"
            + " hash TEXT, salt TEXT, avatar TEXT, company TEXT, workplace TEXT, social_fb TEXT, social_gp TEXT,"
            + " social_tw TEXT, social_lnkd TEXT);"
            + "CREATE TABLE tokens(token TEXT PRIMARY KEY, user_id INTEGER);"
            + "CREATE TABLE social(provider TEXT, subject TEXT, user_id INTEGER, PRIMARY KEY(provider, subject));"
            + "CREATE TABLE comments(id INTEGER PRIMARY KEY, app_id INTEGER, module TEXT, item_id INTEGER,"
            + " appuser_id INTEGER, added TEXT, modified TEXT, author TEXT, title TEXT, text TEXT, score INTEGER,"
            + " deleted INTEGER);"
            + "INSERT INTO comments SELECT id, app_id, module, item_id, appuser_id, added, modified, author, title,"
            + " text, score, deleted FROM c.comments;"
            // The authors of the shipped comments are users (who can't sign in).
            + "INSERT INTO users(id, name) SELECT appuser_id, min(author) FROM comments WHERE appuser_id IS NOT NULL"
            + " GROUP BY appuser_id;"
            + "CREATE TABLE votes(id INTEGER PRIMARY KEY, list_id INTEGER, list_element_id INTEGER,"
            + " appuser_id INTEGER, time TEXT);"
            + "CREATE TABLE poll_responses(id INTEGER PRIMARY KEY, poll_id INTEGER, user_id INTEGER, start TEXT,"
            + " stop TEXT, UNIQUE(poll_id, user_id));"
            + "CREATE TABLE poll_choices(response_id INTEGER, question_id INTEGER, answer_id INTEGER, text TEXT);"
            + "CREATE TABLE quest_results(id INTEGER PRIMARY KEY, user_id INTEGER, quest_id INTEGER,"
            + " start_time INTEGER, end_time INTEGER, score INTEGER, UNIQUE(user_id, quest_id));"
            + "CREATE TABLE quest_points(result_id INTEGER, point_id INTEGER, PRIMARY KEY(result_id, point_id));"
            + "CREATE TABLE coupons(id INTEGER PRIMARY KEY, deal INTEGER, user_id INTEGER, status TEXT);"
            + "CREATE TABLE push_devices(token TEXT PRIMARY KEY, user_id INTEGER, enabled INTEGER, categories TEXT);"
            + "CREATE TABLE push_commits(push_id TEXT, token TEXT, user_id INTEGER, time TEXT);"
            + "CREATE TABLE reports(id INTEGER PRIMARY KEY, user_id INTEGER, author TEXT, title TEXT, text TEXT,"
            + " item TEXT, item_id INTEGER, files INTEGER);";
    private static final String USER = "SELECT id, name, email, avatar, company, workplace, social_fb, social_gp,"
            + " social_tw, social_lnkd FROM users WHERE id = ?";

    private final StubServer.Db db;
    private final File content, uploads;
    private final SecureRandom random = new SecureRandom();

    Api(StubServer s, File dir, String contentSql, String seedSql) throws Exception {
        content = new File(dir, "content.sqlite");
        uploads = new File(dir, "uploads");
        uploads.mkdirs();
        StubServer.Db c = new StubServer.Db("jdbc:sqlite:" + content.getPath());
        c.script(contentSql);
        c.con.close();
        db = new StubServer.Db("jdbc:sqlite:" + new File(dir, "state.sqlite").getPath());
        db.exec("ATTACH DATABASE ? AS c", content.getPath());
        db.script(STATE);
        db.script(seedSql);

        s.route("POST", "api/user/register" + APP, this::register);
        s.route("POST", "api/user/login" + APP, this::login);
        s.route("POST", "api/user/login-(google|facebook)" + APP, this::socialLogin);
        s.route("POST", "api/user/avatar" + APP, this::avatar);
        s.route("GET", "images/\\w+/users/(\\d+)\\.jpg", r -> file("avatar-" + r.id(1)));
        s.route("GET", "images/\\w+/((?:[\\w-]+/)*[\\w-]+\\.\\w+)", this::image);
        s.route("GET", "api/user/all-users" + APP, this::allUsers);
        s.route("GET", "api/user/get-user" + APP + "/id/(\\d+)", this::getUser);
        s.route("POST", "api/user/update-profile" + APP, this::updateProfile);
        s.route("POST", "api/user/contact" + APP, this::contact);
        s.route("GET", "api/db/version" + APP, this::version);
        s.route("GET", "api/db/download" + APP + "/version/(\\d+)", this::download);
        s.route("GET", "api/db/lists-elements" + APP + "/list/(\\d+)", this::listElements);
        s.route("GET", "api/db/comments" + APP + "/module/(\\w+)/item/(\\d+)", this::comments);
        s.route("POST", "api/db/comments" + APP + "/module/(\\w+)/item/(\\d+)", this::postComments);
        s.route("POST", "api/db/vote" + APP + "/list/(\\d+)/element/(\\d+)", this::vote);
        s.route("GET", "api/poll/list" + APP, this::polls);
        s.route("GET", "api/poll/get" + APP + "/id/(\\d+)", this::poll);
        s.route("POST", "api/poll/send" + APP, this::sendPoll);
        s.route("GET", "api/quest/sync" + APP, this::questSync);
        s.route("POST", "api/quest/save" + APP, this::questSave);
        s.route("GET", "api/quest/summary" + APP, this::questSummary);
        s.route("GET", "api/weather/forecast" + APP, this::weather);
        s.route("POST", "api/push/register" + APP, this::pushRegister);
        s.route("POST", "api/push/commit" + APP + "/id/(\\w+)", this::pushCommit);
        s.route("GET", "api/db/deals" + APP, this::deals);
        s.route("GET", "api/db/coupon/deal/(\\d+)" + APP, this::coupon);
        s.route("GET", "(\\w+)/feed", this::pageFeed);
        s.route("POST", "oauth2/token", this::feedToken);
        s.route("GET", "1\\.1/statuses/user_timeline\\.json", this::timeline);
    }

    // ---- helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** The app of the path must be the shipped one. */
    private long app(Req r, int group) throws Exception {
        long app = r.id(group);
        if (db.row("SELECT id FROM c.apps WHERE id = ?", app) == null) {
            throw new ApiError(404, "unknown_app", "Unknown application");
        }
        return app;
    }

    private Long userOrNull(Req r) throws Exception {
        Map<String, Object> t = r.token == null ? null : db.row("SELECT user_id FROM tokens WHERE token = ?", r.token);
        return t == null ? null : ((Number) t.get("user_id")).longValue();
    }

    private long user(Req r) throws Exception {
        Long id = userOrNull(r);
        if (id == null) {
            throw new ApiError(401, "invalid_token", "Please sign in again");
        }
        return id;
    }

    private String required(Req r, String name) {
        String v = r.f(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, "bad_request", "Missing " + name);
        }
        return v;
    }

    private Bytes file(String name) throws Exception {
        File f = new File(uploads, name);
        if (!f.exists()) {
            throw new ApiError(404, "not_found", "No such file");
        }
        return new Bytes(Files.readAllBytes(f.toPath()));
    }

    /** The placeholder art of stubs/server/images at the content's image paths, whatever the size asked. */
    private Bytes image(Req r) throws Exception {
        File f = new File("stubs/server/images", r.p(1));
        if (!f.isFile()) {
            throw new ApiError(404, "not_found", "No such file");
        }
        return new Bytes(Files.readAllBytes(f.toPath()));
    }

    // ---- users

    private String hash(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
        return Base64.getEncoder().encodeToString(
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private Map<String, Object> signedIn(long userId) throws Exception {
        String token = randomHex(32);
        db.exec("INSERT INTO tokens(token, user_id) VALUES(?, ?)", token, userId);
        return map("token", token, "user", db.row("SELECT id, name, email, avatar FROM users WHERE id = ?", userId));
    }

    private Object register(Req r) throws Exception {
        app(r, 1);
        String name = required(r, "name"), email = required(r, "email").trim(), password = required(r, "password");
        if (db.row("SELECT id FROM users WHERE email = ?", email) != null) {
            throw new ApiError(409, "email_taken", "This e-mail is already registered");
        }
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        String s = Base64.getEncoder().encodeToString(salt);
        return signedIn(db.exec("INSERT INTO users(name, email, hash, salt) VALUES(?, ?, ?, ?)",
                name, email, hash(password, s), s));
    }

    private Object login(Req r) throws Exception {
        app(r, 1);
        Map<String, Object> u = db.row("SELECT id, hash, salt FROM users WHERE email = ?", required(r, "email").trim());
        String password = required(r, "password");
        if (u == null || u.get("hash") == null || !hash(password, (String) u.get("salt")).equals(u.get("hash"))) {
            throw new ApiError(401, "bad_credentials", "Wrong e-mail or password");
        }
        return signedIn(((Number) u.get("id")).longValue());
    }

    /**
     * Provider tokens can't be checked offline: the token string is the account's key at that provider. A Google
     * id token (a JWT) names the account: its subject is the key, and a new user takes its name and e-mail (an
     * e-mail already registered signs in that user).
     */
    private Object socialLogin(Req r) throws Exception {
        app(r, 2);
        String provider = r.p(1), subject = required(r, "token");
        JsonObject claims = new JsonObject();
        if (provider.equals("google") && subject.split("\\.").length > 1) {
            claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(subject.split("\\.")[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            subject = claims.has("sub") ? claims.get("sub").getAsString() : subject;
        }
        String name = claims.has("name") ? claims.get("name").getAsString() : null;
        String email = claims.has("email") ? claims.get("email").getAsString() : null;
        Map<String, Object> s = db.row("SELECT user_id FROM social WHERE provider = ? AND subject = ?", provider, subject);
        if (s == null && email != null && (s = db.row("SELECT id AS user_id FROM users WHERE email = ?", email)) != null) {
            db.exec("INSERT INTO social(provider, subject, user_id) VALUES(?, ?, ?)", provider, subject, s.get("user_id"));
        }
        long id;
        if (s == null) {
            id = db.exec("INSERT INTO users(name, email) VALUES(?, ?)",
                    name != null ? name : provider.equals("google") ? "Google user" : "Facebook user", email);
            db.exec("INSERT INTO social(provider, subject, user_id) VALUES(?, ?, ?)", provider, subject, id);
        } else {
            id = ((Number) s.get("user_id")).longValue();
        }
        return signedIn(id);
    }

    private Object avatar(Req r) throws Exception {
        app(r, 1);
        long id = user(r);
        byte[] image = r.files.get("avatar");
        if (image == null) {
            throw new ApiError(400, "bad_request", "Missing avatar");
        }
        Files.write(new File(uploads, "avatar-" + id).toPath(), image);
        String url = "http://" + r.host + "/images/n/users/" + id + ".jpg";
        db.exec("UPDATE users SET avatar = ? WHERE id = ?", url, id);
        return map("image", url);
    }

    private Object allUsers(Req r) throws Exception {
        app(r, 1);
        user(r);
        List<Map<String, Object>> users = db.rows(USER.replace("WHERE id = ?", "WHERE name IS NOT NULL ORDER BY name"));
        for (Map<String, Object> u : users) {
            // Every user has an image address (the app parses it); without an upload it answers 404.
            if (u.get("avatar") == null) {
                u.put("avatar", "http://" + r.host + "/images/n/users/" + u.get("id") + ".jpg");
            }
        }
        return map("users", users);
    }

    /** Public without a token; a token given must be valid. */
    private Object getUser(Req r) throws Exception {
        app(r, 1);
        if (r.token != null) {
            user(r);
        }
        Map<String, Object> u = db.row(USER, r.id(2));
        if (u == null) {
            throw new ApiError(404, "not_found", "No such user");
        }
        return map("user", u);
    }

    private Object updateProfile(Req r) throws Exception {
        app(r, 1);
        long id = user(r);
        for (String field : new String[]{"company", "workplace", "social_fb", "social_gp", "social_tw", "social_lnkd"}) {
            if (r.f(field) != null) {
                db.exec("UPDATE users SET " + field + " = ? WHERE id = ?", r.f(field), id);
            }
        }
        return db.row(USER, id);
    }

    private Object contact(Req r) throws Exception {
        app(r, 1);
        long id = db.exec("INSERT INTO reports(user_id, author, title, text, item, item_id, files) VALUES(?,?,?,?,?,?,?)",
                userOrNull(r), r.f("author"), required(r, "title"), r.f("text"), r.f("item"), r.f("item_id"),
                r.files.size());
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            Files.write(new File(uploads, "report-" + id + "-" + f.getKey()).toPath(), f.getValue());
        }
        return map("id", id);
    }

    // ---- content database

    private Object version(Req r) throws Exception {
        Map<String, Object> a = db.row("SELECT db_version AS version, db_name AS name, db_update AS updated"
                + " FROM c.apps WHERE id = ?", app(r, 1));
        a.put("size", content.length());
        return a;
    }

    private Object download(Req r) throws Exception {
        if (db.num("SELECT db_version FROM c.apps WHERE id = ?", app(r, 1)) != r.id(2)) {
            throw new ApiError(404, "not_found", "No such database version");
        }
        return new Bytes(Files.readAllBytes(content.toPath()));
    }

    private Object listElements(Req r) throws Exception {
        app(r, 1);
        Map<String, Object> list = db.row("SELECT id, name, type, voting FROM c.lists WHERE id = ?", r.id(2));
        if (list == null) {
            throw new ApiError(404, "not_found", "No such list");
        }
        return map("list", list, "elements",
                db.rows("SELECT * FROM c.lists_elements WHERE list_id = ? AND active = 1", r.id(2)));
    }

    /** since: seconds or milliseconds; with it, changed rows (deleted ones too) after that moment. */
    private List<Map<String, Object>> itemComments(Req r) throws Exception {
        String since = r.f("since");
        if (since == null || since.equals("0")) {
            return db.rows("SELECT * FROM comments WHERE module = ? AND item_id = ? AND deleted = 0 ORDER BY added, id",
                    r.p(2), r.id(3));
        }
        long t = Long.parseLong(since);
        return db.rows("SELECT * FROM comments WHERE module = ? AND item_id = ? AND modified > ? ORDER BY added, id",
                r.p(2), r.id(3), format(new Date(t > 100000000000L ? t : t * 1000)));
    }

    private Object comments(Req r) throws Exception {
        app(r, 1);
        return map("comments", itemComments(r));
    }

    private Object postComments(Req r) throws Exception {
        app(r, 1);
        long user = user(r);
        Map<String, Object> u = db.row("SELECT name, email FROM users WHERE id = ?", user);
        Object author = u.get("name") != null ? u.get("name") : u.get("email");
        List<Long> posted = new ArrayList<>();
        for (JsonElement e : r.json().getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.has("id") ? c.get("id").getAsLong() : 0;
            int score = Math.max(0, Math.min(5, c.has("score") ? c.get("score").getAsInt() : 0));
            String title = c.has("title") ? c.get("title").getAsString() : null;
            String text = c.has("text") ? c.get("text").getAsString() : "";
            int deleted = c.has("deleted") ? c.get("deleted").getAsInt() : 0;
            if (id <= 0) {
                id = db.exec("INSERT INTO comments(app_id, module, item_id, appuser_id, added, modified, author, title,"
                                + " text, score, deleted) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                        r.id(1), r.p(2), r.id(3), user, now(), now(), author, title, text, score, deleted);
            } else {
                Map<String, Object> old = db.row("SELECT appuser_id FROM comments WHERE id = ?", id);
                if (old == null) {
                    throw new ApiError(404, "not_found", "No such comment");
                }
                if (old.get("appuser_id") == null || ((Number) old.get("appuser_id")).longValue() != user) {
                    throw new ApiError(403, "forbidden", "This is another user's comment");
                }
                db.exec("UPDATE comments SET modified = ?, title = ?, text = ?, score = ?, deleted = ? WHERE id = ?",
                        now(), title, text, score, deleted, id);
            }
            posted.add(id);
        }
        // The posted rows come back even when "since" lies after them.
        List<Map<String, Object>> rows = itemComments(r);
        for (Map<String, Object> row : rows) {
            posted.remove(Long.valueOf(((Number) row.get("id")).longValue()));
        }
        for (long id : posted) {
            rows.add(db.row("SELECT * FROM comments WHERE id = ?", id));
        }
        return map("comments", rows);
    }

    private Object vote(Req r) throws Exception {
        app(r, 1);
        long user = user(r), list = r.id(2), element = r.id(3);
        if (db.row("SELECT l.id FROM c.lists l JOIN c.lists_elements e ON e.list_id = l.id"
                + " WHERE l.id = ? AND e.id = ? AND l.voting = 2", list, element) == null) {
            throw new ApiError(400, "bad_request", "This element can't be voted for");
        }
        String votes = "SELECT id, list_id, list_element_id, appuser_id, time FROM votes WHERE list_id = ? AND appuser_id = ?";
        if (db.row(votes, list, user) != null) {
            throw new ApiError(409, "already_voted", "You have already voted", map("votes", db.rows(votes, list, user)));
        }
        db.exec("INSERT INTO votes(list_id, list_element_id, appuser_id, time) VALUES(?,?,?,?)", list, element, user, now());
        return map("votes", db.rows(votes, list, user));
    }

    // ---- polls

    private Object polls(Req r) throws Exception {
        long app = app(r, 1);
        user(r);
        return map("polls", db.rows("SELECT id, name, active, start, finish, show, archive FROM polls WHERE app_id = ?"
                + " ORDER BY start DESC", app));
    }

    private List<Map<String, Object>> questions(long poll, boolean results) throws Exception {
        List<Map<String, Object>> questions = db.rows("SELECT id, question, type FROM poll_questions"
                + " WHERE poll_id = ? ORDER BY position", poll);
        long respondents = db.num("SELECT count(*) FROM poll_responses WHERE poll_id = ?", poll);
        for (Map<String, Object> q : questions) {
            List<Map<String, Object>> answers = db.rows("SELECT a.id, a.answer, count(ch.answer_id) AS chosen"
                    + " FROM poll_answers a LEFT JOIN poll_choices ch ON ch.answer_id = a.id"
                    + " WHERE a.question_id = ? GROUP BY a.id ORDER BY a.position", q.get("id"));
            for (Map<String, Object> a : answers) {
                long chosen = ((Number) a.remove("chosen")).longValue();
                if (results) {
                    a.put("percent", respondents == 0 ? 0.0 : Math.round(chosen * 1000.0 / respondents) / 10.0);
                }
            }
            q.put("answers", answers);
        }
        return questions;
    }

    private Object poll(Req r) throws Exception {
        app(r, 1);
        long user = user(r);
        Map<String, Object> poll = db.row("SELECT id, name, active, start, finish, show, archive FROM polls WHERE id = ?",
                r.id(2));
        if (poll == null) {
            throw new ApiError(404, "not_found", "No such poll");
        }
        String now = now();
        boolean answered = db.row("SELECT id FROM poll_responses WHERE poll_id = ? AND user_id = ?", r.id(2), user) != null;
        boolean open = now.compareTo((String) poll.get("start")) >= 0 && now.compareTo((String) poll.get("finish")) < 0;
        Map<String, Object> out = map("poll", poll);
        if ((answered || !open) && now.compareTo((String) poll.get("show")) >= 0) {
            out.put("results", questions(r.id(2), true));
        } else if (open && !answered) {
            out.put("questions", questions(r.id(2), false));
        }
        return out;
    }

    private Object sendPoll(Req r) throws Exception {
        app(r, 1);
        long user = user(r);
        JsonObject body = r.json();
        long poll = body.get("poll_id").getAsLong();
        if (db.row("SELECT id FROM polls WHERE id = ? AND active = 1 AND ? BETWEEN start AND finish", poll, now()) == null) {
            throw new ApiError(400, "bad_request", "This poll is not open");
        }
        if (db.row("SELECT id FROM poll_responses WHERE poll_id = ? AND user_id = ?", poll, user) != null) {
            throw new ApiError(409, "already_answered", "You have already answered this poll");
        }
        // Every question and answer is checked first; the response and its answers are then stored together.
        List<Object[]> choices = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("responses")) {
            JsonObject q = e.getAsJsonObject();
            long question = q.get("question_id").getAsLong();
            if (db.row("SELECT id FROM poll_questions WHERE id = ? AND poll_id = ?", question, poll) == null) {
                throw new ApiError(400, "bad_request", "No such question in this poll");
            }
            List<Long> chosen = new ArrayList<>();
            if (q.has("answer_id")) {
                chosen.add(q.get("answer_id").getAsLong());
            }
            if (q.has("answer_ids")) {
                for (JsonElement a : q.getAsJsonArray("answer_ids")) {
                    chosen.add(a.getAsLong());
                }
            }
            for (long a : chosen) {
                if (db.row("SELECT id FROM poll_answers WHERE id = ? AND question_id = ?", a, question) == null) {
                    throw new ApiError(400, "bad_request", "No such answer to this question");
                }
                choices.add(new Object[]{question, a, null});
            }
            if (q.has("answer")) {
                choices.add(new Object[]{question, null, q.get("answer").getAsString()});
            }
        }
        db.con.setAutoCommit(false);
        try {
            long response = db.exec("INSERT INTO poll_responses(poll_id, user_id, start, stop) VALUES(?,?,?,?)", poll,
                    user, body.has("start") ? body.get("start").getAsString() : null,
                    body.has("stop") ? body.get("stop").getAsString() : null);
            for (Object[] c : choices) {
                db.exec("INSERT INTO poll_choices(response_id, question_id, answer_id, text) VALUES(?,?,?,?)",
                        response, c[0], c[1], c[2]);
            }
            db.con.commit();
        } catch (Exception e) {
            db.con.rollback();
            throw e;
        } finally {
            db.con.setAutoCommit(true);
        }
        return map("results", questions(poll, true));
    }

    // ---- quests

    private Object questSync(Req r) throws Exception {
        app(r, 1);
        return map("quests", db.rows("SELECT quest_id, start_time AS startTime, end_time AS endTime FROM quest_results"
                + " WHERE user_id = ?", user(r)));
    }

    private Object questSave(Req r) throws Exception {
        app(r, 1);
        long user = user(r);
        JsonObject body = r.json();
        long quest = body.get("quest_id").getAsLong();
        if (db.row("SELECT id FROM c.quests WHERE id = ?", quest) == null) {
            throw new ApiError(404, "not_found", "No such quest");
        }
        Long start = body.has("start_time") ? body.get("start_time").getAsLong() : null;
        Long end = body.has("end_time") ? body.get("end_time").getAsLong() : null;
        db.exec("INSERT OR IGNORE INTO quest_results(user_id, quest_id, start_time) VALUES(?,?,?)", user, quest, start);
        long id = db.num("SELECT id FROM quest_results WHERE user_id = ? AND quest_id = ?", user, quest);
        if (body.has("points")) {
            for (JsonElement p : body.getAsJsonArray("points")) {
                db.exec("INSERT OR IGNORE INTO quest_points(result_id, point_id) SELECT ?, id FROM c.quests_points"
                        + " WHERE id = ? AND quest_id = ?", id, p.getAsLong(), quest);
            }
        }
        // Score: the shipped score of each answer of this quest that was right at the first try.
        long score = 0;
        if (body.has("answers")) {
            for (JsonElement e : body.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("first_try") && a.get("first_try").getAsBoolean()) {
                    score += db.num("SELECT a.score FROM c.quests_answers a JOIN c.quests_questions q"
                            + " ON a.quest_question_id = q.id JOIN c.quests_points p ON q.quest_point_id = p.id"
                            + " WHERE a.id = ? AND p.quest_id = ?", a.get("answer_id").getAsLong(), quest);
                }
            }
        }
        db.exec("UPDATE quest_results SET start_time = min(coalesce(start_time, ?), coalesce(?, start_time)),"
                + " end_time = coalesce(end_time, ?), score = ? WHERE id = ?", start, start, end, score, id);
        return map("result", db.row("SELECT id, quest_id, score, end_time IS NOT NULL AS finished FROM quest_results"
                + " WHERE id = ?", id));
    }

    private Object questSummary(Req r) throws Exception {
        app(r, 1);
        long user = user(r);
        String active = " FROM c.quests_points p JOIN c.quests qs ON p.quest_id = qs.id WHERE qs.active = 1";
        long totalPoints = db.num("SELECT count(*)" + active, new Object[0]);
        long totalScore = db.num("SELECT coalesce(sum(m), 0) FROM (SELECT max(a.score) AS m FROM c.quests_answers a"
                + " JOIN c.quests_questions q ON a.quest_question_id = q.id JOIN c.quests_points p"
                + " ON q.quest_point_id = p.id JOIN c.quests qs ON p.quest_id = qs.id WHERE qs.active = 1 GROUP BY q.id)");
        long userPoints = db.num("SELECT count(*) FROM quest_points qp JOIN quest_results qr ON qp.result_id = qr.id"
                + " WHERE qr.user_id = ?", user);
        long userScore = db.num("SELECT coalesce(sum(score), 0) FROM quest_results WHERE user_id = ?", user);
        // Each badge of a quest with a result, by the rule of its type as the app applies it (quests_badges
        // isReceived): visit = the points named in value (none named: all of the quest's) done; otherwise the quest's
        // seconds ("time"), the score's share of the quest's maximum ("percent") or the score lies in [min, max]
        // (null: open). A finish badge only for a finished quest.
        List<Map<String, Object>> badges = new ArrayList<>();
        for (Map<String, Object> b : db.rows("SELECT b.id, b.type, b.min, b.max, b.value, qr.id AS result, qr.quest_id,"
                + " coalesce(qr.score, 0) AS score,"
                + " CASE WHEN qr.start_time IS NULL THEN 0 ELSE coalesce(qr.end_time, ?) - qr.start_time END AS seconds,"
                + " (SELECT coalesce(sum((SELECT max(a.score) FROM c.quests_answers a WHERE a.quest_question_id = q.id)), 0)"
                + " FROM c.quests_questions q JOIN c.quests_points p ON q.quest_point_id = p.id"
                + " WHERE p.quest_id = qr.quest_id) AS most FROM c.quests_badges b JOIN quest_results qr"
                + " ON qr.quest_id = b.quest_id AND qr.user_id = ? WHERE b.active = 1"
                + " AND (coalesce(b.finish, 0) = 0 OR qr.end_time IS NOT NULL) ORDER BY b.id",
                System.currentTimeMillis() / 1000, user)) {
            String type = String.valueOf(b.get("type"));
            long score = ((Number) b.get("score")).longValue(), most = ((Number) b.get("most")).longValue();
            long measure = type.equalsIgnoreCase("time") ? ((Number) b.get("seconds")).longValue()
                    : type.equalsIgnoreCase("percent") ? (most > 0 ? score * 100 / most : 0) : score;
            boolean received = (b.get("min") == null || measure >= ((Number) b.get("min")).longValue())
                    && (b.get("max") == null || measure <= ((Number) b.get("max")).longValue());
            if (type.equalsIgnoreCase("visit")) {
                String value = b.get("value") == null ? "" : ((String) b.get("value")).trim();
                List<String> required = value.isEmpty() ? null : Arrays.asList(value.split("\\s*,\\s*"));
                received = true;
                for (Map<String, Object> p : db.rows("SELECT p.id, qp.point_id AS done FROM c.quests_points p"
                        + " LEFT JOIN quest_points qp ON qp.point_id = p.id AND qp.result_id = ? WHERE p.quest_id = ?",
                        b.get("result"), b.get("quest_id"))) {
                    received &= p.get("done") != null
                            || required != null && !required.contains(String.valueOf(p.get("id")));
                }
            }
            if (received) {
                badges.add(map("id", b.get("id")));
            }
        }
        return map("stats", map("points", map("user", userPoints, "total", totalPoints),
                        "score", map("user", userScore, "total", totalScore), "badges", badges),
                "standings", db.rows("SELECT u.id, coalesce(u.name, u.email) AS name, sum(qr.score) AS score"
                        + " FROM quest_results qr JOIN users u ON u.id = qr.user_id GROUP BY u.id"
                        + " ORDER BY score DESC, name"));
    }

    // ---- social feeds: a page's posts and an account's timeline, as the Graph and Twitter APIs give them

    private Object pageFeed(Req r) throws Exception {
        // Unlike the Graph API's page feed, this answers without any access token and gives only
        // the data array, with no paging object.
        return map("data", db.rows("SELECT id, message, permalink_url, created_time FROM page_posts WHERE page = ?"
                + " ORDER BY created_time DESC", r.p(1)));
    }

    /** Client credentials: a Basic key buys a bearer token for the timeline. */
    private Object feedToken(Req r) throws Exception {
        // Any Basic header passes here; the Twitter API also checks that it encodes a valid
        // consumer key and secret before it gives a bearer token.
        if (r.auth == null || !r.auth.startsWith("Basic ") || !"client_credentials".equals(r.f("grant_type"))) {
            throw new ApiError(403, "bad_credentials", "Unable to verify your credentials");
        }
        String token = randomHex(32);
        db.exec("INSERT INTO feed_tokens(token) VALUES(?)", token);
        return map("token_type", "bearer", "access_token", token);
    }

    private Object timeline(Req r) throws Exception {
        if (r.auth == null || db.row("SELECT token FROM feed_tokens WHERE token = ?",
                r.auth.replaceFirst("^Bearer ", "")) == null) {
            throw new ApiError(401, "invalid_token", "Invalid or expired token");
        }
        // Only screen_name selects the account and every stored tweet comes back; the Twitter API
        // also takes user_id, returns 20 tweets unless count asks for another number, and gives
        // many more fields for each tweet and its user.
        List<Map<String, Object>> tweets = db.rows("SELECT id, created_at, text, screen_name FROM tweets"
                + " WHERE screen_name = ? ORDER BY id DESC", required(r, "screen_name"));
        for (Map<String, Object> t : tweets) {
            t.put("user", map("screen_name", t.remove("screen_name")));
        }
        return tweets;
    }

    // ---- weather, push, deals

    /** The nearest shipped community within 50 km: its name and its forecast rows, days from today. */
    private Object weather(Req r) throws Exception {
        app(r, 1);
        double lat = Double.parseDouble(required(r, "lat")), lng = Double.parseDouble(required(r, "lng"));
        Map<String, Object> best = null;
        double bestKm = 50;
        for (Map<String, Object> g : db.rows("SELECT id, name, latitude, longitude FROM c.geo_community"
                + " WHERE latitude IS NOT NULL AND longitude IS NOT NULL")) {
            double la = Math.toRadians(((Number) g.get("latitude")).doubleValue() - lat) / 2;
            double lo = Math.toRadians(((Number) g.get("longitude")).doubleValue() - lng) / 2;
            double h = Math.sin(la) * Math.sin(la) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(((Number) g.get("latitude")).doubleValue())) * Math.sin(lo) * Math.sin(lo);
            double km = 12742 * Math.asin(Math.sqrt(h));
            if (km <= bestKm) {
                bestKm = km;
                best = g;
            }
        }
        if (best == null) {
            throw new ApiError(404, "not_found", "No forecast for this place");
        }
        List<Map<String, Object>> forecast = new ArrayList<>();
        for (Map<String, Object> f : db.rows("SELECT day, hour, temp, wind, conditions, symbol FROM forecast"
                + " WHERE community = ? ORDER BY day, hour", best.get("id"))) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, ((Number) f.get("day")).intValue());
            int hour = ((Number) f.get("hour")).intValue();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            forecast.add(map("date", format(cal.getTime()), "temp", f.get("temp"), "wind", f.get("wind"),
                    "conditions", f.get("conditions"),
                    "icon", "Symbol" + f.get("symbol") + (hour >= 8 && hour < 20 ? "-day" : "-night")));
        }
        return map("city", best.get("name"), "forecast", forecast);
    }

    private Object pushRegister(Req r) throws Exception {
        app(r, 1);
        String token = required(r, "token"), categories = r.f("categories") == null ? "" : r.f("categories");
        for (String c : categories.split(",")) {
            if (!c.isEmpty() && db.row("SELECT id FROM c.push_category WHERE id = ?", Long.parseLong(c)) == null) {
                throw new ApiError(400, "bad_request", "No such push category: " + c);
            }
        }
        db.exec("INSERT OR REPLACE INTO push_devices(token, user_id, enabled, categories) VALUES(?,?,?,?)",
                token, userOrNull(r), "1".equals(r.f("enabled")) || "true".equals(r.f("enabled")) ? 1 : 0, categories);
        return map();
    }

    private Object pushCommit(Req r) throws Exception {
        app(r, 1);
        db.exec("INSERT INTO push_commits(push_id, token, user_id, time) VALUES(?,?,?,?)", r.p(2), r.f("token"),
                userOrNull(r), now());
        return map();
    }

    private Object deals(Req r) throws Exception {
        return map("deals", db.rows("SELECT id, name, image, description, coupon_limit, coupon_type, active, start,"
                + " limitation, finish FROM deals WHERE app_id = ? AND active = 1 AND finish >= ?", app(r, 1), now()));
    }

    /** Without status: the user's open coupon of the deal, or a new one within the deal's limit. */
    private Object coupon(Req r) throws Exception {
        app(r, 2);
        long user = user(r), deal = r.id(1);
        Map<String, Object> d = db.row("SELECT coupon_limit, coupon_type FROM deals WHERE id = ? AND active = 1"
                + " AND ? BETWEEN start AND finish", deal, now());
        if (d == null) {
            throw new ApiError(404, "not_found", "This deal is not available");
        }
        String select = "SELECT id, deal, status FROM coupons WHERE deal = ? AND user_id = ? ORDER BY id DESC";
        Map<String, Object> last = db.row(select, deal, user);
        if ("realized".equals(r.f("status"))) {
            if (last == null || !"active".equals(last.get("status"))) {
                throw new ApiError(404, "not_found", "You have no coupon to use");
            }
            db.exec("UPDATE coupons SET status = 'realized' WHERE id = ?", last.get("id"));
            return map("coupon", db.row(select, deal, user));
        }
        boolean reusable = d.get("coupon_type") != null && !"single".equalsIgnoreCase((String) d.get("coupon_type"));
        if (last != null && ("active".equals(last.get("status")) || !reusable)) {
            return map("coupon", last);
        }
        long limit = d.get("coupon_limit") == null ? 0 : ((Number) d.get("coupon_limit")).longValue();
        if (limit > 0 && db.num("SELECT count(*) FROM coupons WHERE deal = ?", deal) >= limit) {
            throw new ApiError(409, "coupon_limit", "All coupons of this deal are gone");
        }
        db.exec("INSERT INTO coupons(deal, user_id, status) VALUES(?,?,'active')", deal, user);
        return map("coupon", db.row(select, deal, user));
    }
}
