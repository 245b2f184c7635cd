// Stand-in for the app's backend servers (appApi.php, purchase_api_v1.php, vip_games.php, account_api.php, the
// images they link and the web pages in stubs/backend/pages): HTTPS on port 443 of the address stubs/hosts gives the hosts (127.0.0.1), replies computed from stubs/backend/data.json and in-memory users,
// settings and tickets. Tests use requests(), reset(), data(), settings() and fail() (they reach the started copy from any class loader).
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    static final String[] HOSTS = {"www.sportapp.example", "www.sports-api.example", "www.betapp.example", "api.sportsfeed.example",
            "www.tips-backend.example", "www.sample-host.example", "www.sportstips.example", "api-host.example"};
    static final String IMG = "https://www.sportapp.example/clients/main/apps/ai1/img/";
    static final String[] KEYS = {"odd_1", "odd_x", "odd_2", "odd_1x", "odd_12", "odd_x2", "bts_yes", "bts_no", "o/u_over_+2.5", "o/u_under_+2.5"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    static final Map<String, String> SETTINGS = new HashMap<>();
    static final Map<String, JSONObject> users = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, List<JSONObject>> tickets = new HashMap<>();
    static JSONObject data;
    static volatile String failing;
    static int seq;
    static SSLServerSocket server;

    /** Starts the server once per JVM; makes the keystore (also the JVM's truststore) first when it is missing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        File ks = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12"));
        if (!ks.exists()) {
            ks.getAbsoluteFile().getParentFile().mkdirs();
            String san = "SAN=dns:localhost";
            for (String h : HOSTS) san += ",dns:" + h;
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit", "-ext", san).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        reset();
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(HOSTS[0]));
        ctx.createSSLEngine();
        System.getProperties().put("standin.backend", Backend.class);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException ignored) {
            }
        }, "standin-backend");
        t.setDaemon(true);
        t.start();
    }

    // Test hooks. A copy of this class loaded by another class loader (the Robolectric sandbox) forwards to the started one.
    private static Object real(String name, Object... args) {
        Object c = System.getProperties().get("standin.backend");
        if (c == null || c == Backend.class) return Backend.class;
        try {
            for (java.lang.reflect.Method m : ((Class<?>) c).getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException(name);
    }

    /** Requests received so far: "METHOD /path?query" plus " body" (a form's data field) when there is one. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        Object r = real("requests");
        return r == Backend.class ? REQUESTS : (List<String>) r;
    }

    /** Forgets requests, users, tokens, transactions, tickets and settings, and reloads data.json. */
    public static synchronized void reset() throws IOException, JSONException {
        if (real("reset") != Backend.class) return;
        REQUESTS.clear();
        failing = null;
        SETTINGS.clear();
        users.clear();
        tokens.clear();
        tickets.clear();
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
    }

    /** The data the replies are computed from, as JSON text. */
    public static synchronized String data() {
        Object r = real("data");
        return r == Backend.class ? data.toString() : (String) r;
    }

    /** Replaces the data (e.g. a test turning on settings.popup_on). */
    public static synchronized void data(String json) throws JSONException {
        if (real("data", json) == Backend.class) data = new JSONObject(json);
    }

    /** Stores the settings JSON text getSettings returns for a user id. */
    public static synchronized void settings(String userId, String json) {
        if (real("settings", userId, json) == Backend.class) SETTINGS.put(userId, json);
    }

    /** Requests whose path and query contain this text answer 500, as a server in trouble would; null ends it. */
    public static void fail(String contains) {
        if (real("fail", contains) == Backend.class) failing = contains;
    }

    static void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            int len = 0;
            boolean form = false;
            for (String h; !(h = readLine(in).toLowerCase(Locale.ROOT)).isEmpty(); ) {
                if (h.startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
                if (h.startsWith("content-type:")) form = h.contains("x-www-form-urlencoded");
            }
            String body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
            String target = line[1], path = target.replaceAll("\\?.*", "");
            if (form) body = params(body).getOrDefault("data", "");
            byte[] out;
            String type = "application/json", status = "200 OK";
            Path page = Paths.get("stubs/backend/pages", path.substring(path.lastIndexOf('/') + 1));
            if (path.endsWith(".png")) {
                out = image(path);
                type = "image/png";
            } else if (path.equals("/clients/main/apps/ai1/" + page.getFileName()) && Files.isRegularFile(page)) {
                out = Files.readAllBytes(page);
                type = "text/html";
            } else {
                REQUESTS.add(line[0] + " " + target + (body.isEmpty() ? "" : " " + body));
                String f = failing, reply = f != null && target.contains(f) ? null : reply(path, params(target.contains("?") ? target.substring(target.indexOf('?') + 1) : ""), body);
                if (reply == null) status = f != null && target.contains(f) ? "500 Internal Server Error" : "404 Not Found";
                out = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            o.write(out);
            o.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c >= 0; ) if (c != '\r') b.append((char) c);
        return b.toString();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.putIfAbsent(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 255) / 255f, .6f, .85f));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    static synchronized String reply(String path, Map<String, String> q, String body) throws JSONException {
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        if (path.endsWith("/appApi.php")) return appApi(q.getOrDefault("fn", ""), q, in);
        if (path.endsWith("/purchase_api_v1.php")) return account(in);
        if (path.endsWith("/vip_games.php")) return vip(tokens.get(in.optString("token", q.get("token"))));
        if (path.endsWith("/account/account_api.php")) return deleteAccount(in);
        return null;
    }

    static String appApi(String fn, Map<String, String> q, JSONObject in) throws JSONException {
        String uid = q.get("user_id");
        switch (fn) {
            case "generateGuestUserId":
                return new JSONObject().put("user_id", "g" + (100000 + ++seq)).toString();
            case "getSettings":
                return new JSONObject().put("settings", SETTINGS.containsKey(uid) ? SETTINGS.get(uid) : JSONObject.NULL).toString();
            case "getGamesList": {
                LocalDate day = q.containsKey("day") ? LocalDate.parse(q.get("day")) : LocalDate.now();
                JSONArray games = new JSONArray();
                for (JSONObject m : matches(day.minusDays(num(q, "daysBefore")), day.plusDays(num(q, "daysAfter")))) games.put(game(m));
                return new JSONObject().put("games", games).put("settings", data.getJSONObject("settings"))
                        .put("nomenclator", data.getJSONObject("nomenclator"))
                        .put("banners", new JSONObject().put("smart_banners", data.getJSONArray("smart_banners"))).toString();
            }
            case "paramLeagues": {
                Set<Integer> ids = new HashSet<>();
                for (JSONObject m : matches(LocalDate.now().minusDays(num(q, "daysBefore")), LocalDate.now().plusDays(num(q, "daysAfter"))))
                    ids.add(m.getInt("league"));
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject lg : list(data.getJSONArray("leagues"))) {
                    if (!ids.contains(lg.getInt("id"))) continue;
                    JSONObject c = byId("countries", lg.getInt("country"));
                    out.add(new JSONObject().put("league_id", "" + lg.getInt("id")).put("league_name", lg.getString("name"))
                            .put("country_name", c.opt("name")).put("league_favorite", lg.getInt("favorite"))
                            .put("country_logo", IMG + "flag_" + c.getInt("id") + ".png"));
                }
                if ("true".equals(q.get("order")))
                    out.sort(Comparator.comparing((JSONObject l) -> l.optString("country_name")).thenComparing(l -> l.optString("league_name")));
                return new JSONObject().put("leagues", new JSONArray(out)).toString();
            }
            case "getGameDetails":
                return new JSONObject().put("games", new JSONArray(details(match(num(q, "match_id"))))).toString();
            case "generateTicketMatches":
                return generate(in);
            case "saveTicket": {
                List<JSONObject> list = tickets.computeIfAbsent(uid, k -> new ArrayList<>());
                String hash = in.optString("hash");
                list.removeIf(t -> t.optString("hash").equals(hash));
                JSONArray games = in.optJSONArray("games"), keep = new JSONArray();
                for (int i = 0; games != null && i < games.length(); i++) {
                    JSONObject g = games.getJSONObject(i);
                    keep.put(new JSONObject().put("match_id", g.getString("match_id")).put("prediction", g.getString("prediction")).put("odd", g.getString("odd")));
                }
                if (keep.length() > 0) list.add(0, new JSONObject().put("hash", hash).put("user_id", uid).put("games", keep));
                return ticketsReply(Collections.singletonList(uid));
            }
            case "getTickets": {
                List<String> ids = new ArrayList<>(Collections.singletonList(uid));
                if (q.containsKey("others_ids")) ids.addAll(strings(new JSONArray(q.get("others_ids"))));
                return ticketsReply(ids);
            }
        }
        return null;
    }

    static long num(Map<String, String> q, String k) {
        return Long.parseLong(q.getOrDefault(k, "0"));
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    static JSONObject byId(String arr, int id) throws JSONException {
        for (JSONObject o : list(data.getJSONArray(arr))) if (o.getInt("id") == id) return o;
        return null;
    }

    static String team(int id) throws JSONException {
        JSONArray t = data.getJSONArray("teams");
        for (int i = 0; i < t.length(); i++) if (t.getJSONArray(i).getInt(0) == id) return t.getJSONArray(i).getString(1);
        return "";
    }

    static JSONObject match(long id) throws JSONException {
        for (JSONObject m : list(data.getJSONArray("matches"))) if (m.getLong("id") == id) return m;
        return null;
    }

    static LocalDate date(JSONObject m) throws JSONException {
        return LocalDate.now().plusDays(m.getInt("day"));
    }

    /** Matches between two days (inclusive), by date and time. */
    static List<JSONObject> matches(LocalDate from, LocalDate to) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list(data.getJSONArray("matches")))
            if (!date(m).isBefore(from) && !date(m).isAfter(to)) out.add(m);
        out.sort(Comparator.comparing((JSONObject m) -> m.optInt("day")).thenComparing(m -> m.optString("time")));
        return out;
    }

    static boolean finished(JSONObject m) {
        return m.has("score") && !m.optBoolean("postponed");
    }

    static int[] score(JSONObject m, String k) throws JSONException {
        String[] s = m.getString(k).split("-");
        return new int[]{Integer.parseInt(s[0]), Integer.parseInt(s[1])};
    }

    /** Probability in percent of each odds key, from the match's [1, X, 2, GG, over 2.5]. */
    static double prob(JSONObject m, String key) throws JSONException {
        JSONArray p = m.getJSONArray("probs");
        int i = Arrays.asList(KEYS).indexOf(key);
        int[][] parts = {{0}, {1}, {2}, {0, 1}, {0, 2}, {1, 2}, {3}, {}, {4}, {}};
        double v = 0;
        for (int j : parts[i]) v += p.getDouble(j);
        return key.equals("bts_no") ? 100 - p.getDouble(3) : key.equals("o/u_under_+2.5") ? 100 - p.getDouble(4) : v;
    }

    static String odd(JSONObject m, String key) throws JSONException {
        return String.format(Locale.ROOT, "%.2f", Math.max(1.01, 94 / prob(m, key)));
    }

    static String pct(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** A match as the app's RemoteGame. */
    static JSONObject game(JSONObject m) throws JSONException {
        JSONObject lg = byId("leagues", m.getInt("league")), odds = new JSONObject();
        for (String k : KEYS) odds.put(k, new JSONObject().put("odd", odd(m, k)).put("prob", pct(prob(m, k))));
        int h = m.getInt("home"), a = m.getInt("away");
        boolean fin = finished(m), pen = fin && m.has("pen");
        return new JSONObject().put("match_id", m.getLong("id")).put("league_id", lg.getInt("id")).put("league_name", lg.getString("name"))
                .put("country_name", byId("countries", lg.getInt("country")).getString("name"))
                .put("league_star", lg.getInt("star")).put("league_favorite", lg.getInt("favorite"))
                .put("match_date", date(m).toString()).put("match_time", m.getString("time"))
                .put("match_status", m.optBoolean("postponed") ? "Postponed" : fin ? "Finished" : "")
                .put("match_hometeam_id", h).put("match_awayteam_id", a)
                .put("match_hometeam_name", team(h)).put("match_awayteam_name", team(a))
                .put("match_hometeam_score", fin ? "" + score(m, "score")[0] : "").put("match_awayteam_score", fin ? "" + score(m, "score")[1] : "")
                .put("match_hometeam_penalty_score", pen ? "" + score(m, "pen")[0] : "").put("match_awayteam_penalty_score", pen ? "" + score(m, "pen")[1] : "")
                .put("team_home_badge", IMG + "team_" + h + ".png").put("team_away_badge", IMG + "team_" + a + ".png")
                .put("base_prediction", m.getString("pred")).put("odds_cmp", odds)
                .put("probabilities", new JSONObject().put("prob_HW", pct(prob(m, "odd_1"))).put("prob_D", pct(prob(m, "odd_x"))).put("prob_AW", pct(prob(m, "odd_2"))));
    }

    /** The match as RemoteGameEx: standings and h2h/form from the finished matches, statistics. */
    static List<JSONObject> details(JSONObject m) throws JSONException {
        if (m == null) return Collections.emptyList();
        int h = m.getInt("home"), a = m.getInt("away"), lg = m.getInt("league");
        Map<Integer, int[]> table = new LinkedHashMap<>(); // team -> W D L GF GA PTS
        List<JSONObject> past = new ArrayList<>(matches(LocalDate.MIN, LocalDate.MAX));
        Collections.reverse(past);
        JSONArray vs = new JSONArray(), first = new JSONArray(), second = new JSONArray();
        for (JSONObject x : past) {
            int xh = x.getInt("home"), xa = x.getInt("away");
            if (x.getInt("league") == lg) {
                table.putIfAbsent(xh, new int[6]);
                table.putIfAbsent(xa, new int[6]);
            }
            if (!finished(x)) continue;
            if (x != m) {
                if ((xh == h || xa == h) && (xh == a || xa == a)) vs.put(game(x));
                if (xh == h || xa == h) first.put(game(x));
                if (xh == a || xa == a) second.put(game(x));
            }
            if (x.getInt("league") != lg) continue;
            int[] s = score(x, "score");
            for (int side = 0; side < 2; side++) {
                int[] r = table.get(side == 0 ? xh : xa);
                int gf = s[side], ga = s[1 - side];
                r[gf > ga ? 0 : gf == ga ? 1 : 2]++;
                r[3] += gf;
                r[4] += ga;
                r[5] += gf > ga ? 3 : gf == ga ? 1 : 0;
            }
        }
        List<Map.Entry<Integer, int[]>> rows = new ArrayList<>(table.entrySet());
        rows.sort((x, y) -> x.getValue()[5] != y.getValue()[5] ? y.getValue()[5] - x.getValue()[5]
                : (y.getValue()[3] - y.getValue()[4]) - (x.getValue()[3] - x.getValue()[4]));
        JSONArray standing = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            int[] r = rows.get(i).getValue();
            standing.put(new JSONObject().put("team_id", rows.get(i).getKey()).put("team_name", team(rows.get(i).getKey())).put("league_round", "")
                    .put("overall_league_W", "" + r[0]).put("overall_league_D", "" + r[1]).put("overall_league_L", "" + r[2])
                    .put("overall_league_GF", "" + r[3]).put("overall_league_GA", "" + r[4]).put("overall_league_PTS", "" + r[5])
                    .put("overall_promotion", i == 0 ? "Promotion - Champions Cup" : i == rows.size() - 1 && i > 0 ? "Relegation" : ""));
        }
        JSONArray stats = new JSONArray();
        JSONArray st = m.optJSONArray("stats");
        for (int i = 0; st != null && i < st.length(); i++)
            stats.put(new JSONObject().put("type", st.getJSONArray(i).getString(0)).put("home", st.getJSONArray(i).getString(1)).put("away", st.getJSONArray(i).getString(2)));
        return Collections.singletonList(game(m).put("standing", standing).put("statistics", stats)
                .put("h2h", new JSONObject().put("firstTeam_VS_secondTeam", vs).put("firstTeam_lastResults", first).put("secondTeam_lastResults", second)));
    }

    /** Best prediction (highest probability within the odds range) of each match to come on the dates and leagues asked. */
    static String generate(JSONObject in) throws JSONException {
        List<String> dates = strings(in.optJSONArray("dates")), leagues = strings(in.optJSONArray("leagues")), preds = strings(in.optJSONArray("predictions"));
        JSONArray range = in.optJSONArray("odds");
        double min = range == null ? 1 : range.getDouble(0), max = range == null ? 1000 : range.getDouble(1);
        TreeMap<Double, JSONObject> picks = new TreeMap<>(Collections.reverseOrder());
        for (JSONObject m : matches(LocalDate.MIN, LocalDate.MAX)) {
            if (m.has("score") || m.optBoolean("postponed") || !dates.contains(date(m).toString())) continue;
            if (!leagues.isEmpty() && !leagues.contains("" + m.getInt("league"))) continue;
            String best = null;
            for (String k : KEYS) {
                double o = Double.parseDouble(odd(m, k));
                if ((preds.isEmpty() || preds.contains(k)) && o >= min && o <= max && (best == null || prob(m, k) > prob(m, best))) best = k;
            }
            if (best != null) picks.put(prob(m, best) + m.getLong("id") * 1e-9,
                    new JSONObject().put("match_id", "" + m.getLong("id")).put("prediction", best).put("odd", odd(m, best)).put("match", game(m)));
        }
        JSONArray games = new JSONArray();
        for (JSONObject p : picks.values()) if (games.length() < in.optInt("limit", 15)) games.put(p);
        return new JSONObject().put("hash", UUID.randomUUID().toString().replace("-", "")).put("games", games).toString();
    }

    /** "1" won, "0" lost, "2" push (postponed), null while the match is to come. */
    static String win(JSONObject m, String key) throws JSONException {
        if (m.optBoolean("postponed")) return "2";
        if (!finished(m)) return null;
        int[] s = score(m, "score");
        int h = s[0], a = s[1];
        boolean[] won = {h > a, h == a, h < a, h >= a, h != a, h <= a, h > 0 && a > 0, h == 0 || a == 0, h + a > 2, h + a < 3};
        int i = Arrays.asList(KEYS).indexOf(key);
        return i < 0 ? null : won[i] ? "1" : "0";
    }

    /** The tickets of these user ids, newest first, with each game's match and result as they are now. */
    static String ticketsReply(List<String> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : ids)
            for (JSONObject t : tickets.getOrDefault(id, Collections.emptyList())) {
                JSONArray games = new JSONArray();
                String all = "1";
                for (JSONObject g : list(t.getJSONArray("games"))) {
                    JSONObject m = match(Long.parseLong(g.getString("match_id")));
                    String w = win(m, g.getString("prediction"));
                    all = "0".equals(all) || "0".equals(w) ? "0" : w == null ? null : all;
                    games.put(new JSONObject(g.toString()).put("match", game(m)).put("win", w == null ? JSONObject.NULL : w));
                }
                out.put(new JSONObject().put("hash", t.getString("hash")).put("user_id", id).put("games", games).put("win", all == null ? JSONObject.NULL : all));
            }
        return new JSONObject().put("tickets", out).toString();
    }

    static String error(int code, String message) throws JSONException {
        return new JSONObject().put("status_code", code).put("message", message).toString();
    }

    static String user(JSONObject u, String token) throws JSONException {
        return new JSONObject().put("status_code", 200).put("user", new JSONObject().put("id", u.getString("id"))
                .put("username", u.getString("username")).put("token", token).put("transactions", u.getJSONArray("transactions"))).toString();
    }

    static String newToken(JSONObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    static String account(JSONObject in) throws JSONException {
        String fn = in.optString("function"), name = in.optString("user");
        if (fn.equals("register")) {
            if (users.containsKey(name)) return error(409, "This username is already taken");
            JSONObject u = new JSONObject().put("id", "" + (1000 + ++seq)).put("username", name).put("pass", in.optString("pass"))
                    .put("transactions", new JSONArray());
            users.put(name, u);
            return user(u, newToken(u));
        }
        if (fn.equals("signin")) {
            JSONObject u = users.get(name);
            return u == null || !u.getString("pass").equals(in.optString("pass")) ? error(401, "Wrong username or password") : user(u, newToken(u));
        }
        JSONObject u = tokens.get(in.optString("token"));
        if (u == null) return error(401, "Please log in again");
        switch (fn) {
            case "resetpass":
                u.put("pass", in.optString("pass"));
                tokens.remove(in.getString("token"));
                return user(u, newToken(u));
            case "checkin":
                return user(u, in.getString("token"));
            case "purchase":
                if (in.optInt("productid") == 0 || in.optString("purchase_token").isEmpty()) return error(400, "No purchase");
                u.getJSONArray("transactions").put(new JSONObject().put("productid", in.getInt("productid"))
                        .put("time_end", LocalDateTime.now().plusDays(30).format(TIME)));
                return user(u, in.getString("token"));
        }
        return error(400, "Unknown function");
    }

    /** VIP tips (RemoteGameSimple) of the last and next two days whose base prediction is at least 55% likely. */
    static String vip(JSONObject u) throws JSONException {
        if (u == null) return error(401, "Please log in");
        boolean valid = false;
        String now = LocalDateTime.now().format(TIME);
        for (JSONObject t : list(u.getJSONArray("transactions")))
            valid |= t.getInt("productid") == 11 && t.getString("time_end").compareTo(now) >= 0;
        if (!valid) return error(403, "VIP tips need a valid VIP subscription");
        List<JSONObject> tips = new ArrayList<>();
        for (JSONObject m : matches(LocalDate.now().minusDays(2), LocalDate.now().plusDays(2))) {
            String p = m.getString("pred");
            if (m.optBoolean("postponed") || prob(m, p) < 55) continue;
            JSONObject g = game(m);
            String w = win(m, p);
            tips.add(new JSONObject().put("id", m.getLong("id")).put("external_match_id", "" + m.getLong("id")).put("ref_match_id", "" + m.getLong("id"))
                    .put("league", g.getString("country_name") + ": " + g.getString("league_name"))
                    .put("title", g.getString("match_hometeam_name") + " - " + g.getString("match_awayteam_name"))
                    .put("prediction", p).put("ref_match_odd", p.toUpperCase(Locale.ROOT)).put("odd", odd(m, p))
                    .put("score", finished(m) ? m.getString("score") : "?").put("match_date", g.getString("match_date"))
                    .put("match_time", g.getString("match_time")).put("time", g.getString("match_time")).put("time_v2", g.getString("match_time"))
                    .put("team_home_badge", g.getString("team_home_badge")).put("team_away_badge", g.getString("team_away_badge"))
                    .put("win", w == null ? "-1" : w).put("sport", 1).put("app", "ai1"));
        }
        tips.sort(Comparator.comparing((JSONObject t) -> t.optString("league")).thenComparing(t -> t.optString("match_date")));
        return new JSONObject().put("status_code", 200).put("games", new JSONArray(tips)).toString();
    }

    static String deleteAccount(JSONObject in) throws JSONException {
        JSONObject u = "delete_account".equals(in.optString("action")) ? tokens.get(in.optString("token")) : null;
        if (u == null) return error(401, "Please log in again");
        users.remove(u.getString("username"));
        tokens.values().removeIf(x -> x == u);
        tickets.remove(u.getString("id"));
        SETTINGS.remove(u.getString("id"));
        return error(200, "Account deleted");
    }
}
