/*
 * Stand-in for the IPTV portal (Stalker middleware), the Xtream-style player server (player_api.php and its
 * streams), the vendor endpoints (fast code, update check, portal report, TMDB images) and the weather
 * service, none of which can be had here. Everything is computed from one data file (data.txt) and the request.
 * Run: java stubs/server/stubserver/StubServer.java [port] [data]   (defaults: 8080, stubs/server/data.txt)
 * Tests: StubServer s = StubServer.start(0, "stubs/server/data.txt"); s.port(); s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class StubServer {

    record Cat(String type, String id, String title, String censored) {}
    record Channel(int id, String number, String genre, String name, int archiveDays, boolean radio) {}
    record Prog(int ch, int minute, String title, String descr) {}
    record Show(Prog p, long start, long end) {}
    record Vod(boolean series, int id, String cat, String name, String year, String added, String ext, int minutes,
               String rating, String director, String cast, String descr, String kind, int[] counts, boolean nested) {}

    static class Account {
        final int id;
        final String mac, user, pass;
        final LocalDate expiry;
        final boolean login;
        volatile String parentPassword;
        final List<Integer> favs = new CopyOnWriteArrayList<>();
        final List<String> log = new CopyOnWriteArrayList<>();

        Account(int id, String mac, String user, String pass, LocalDate expiry, boolean login, String parentPassword) {
            this.id = id; this.mac = mac; this.user = user; this.pass = pass; this.expiry = expiry; this.login = login; this.parentPassword = parentPassword;
        }
    }

    static class Session {
        final String mac;
        volatile boolean authed;
        Session(String mac) { this.mac = mac; }
    }

    /**
     * Every image request, whether it names a logo, screenshot, backdrop or TMDB path, gets these
     * same bytes, where the real servers send the picture it names.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Every stream request that passes the checks in stream and is not a playlist gets this same
     * fixed body, whether it names a channel, movie, episode or timeshift, where the real servers
     * send the media it names.
     */
    static final byte[] TS = new byte[188 * 4];
    /**
     * The update download is always this archive, which holds no package an installer could use,
     * unlike a real update file.
     */
    static final byte[] APK = {0x50, 0x4B, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // empty zip
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    static {
        Arrays.fill(TS, (byte) 0xFF);
        for (int i = 0; i < TS.length; i += 188) { TS[i] = 0x47; TS[i + 1] = 0x1F; TS[i + 2] = (byte) 0xFF; TS[i + 3] = 0x10; }
    }

    /** Portal reports received at POST /vendor/portal, as their form fields. */
    public final List<Map<String, String>> portalReports = new CopyOnWriteArrayList<>();

    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    final Map<String, String> settings = new HashMap<>();
    final Map<String, List<String[]>> rows = new HashMap<>();
    final List<Account> accounts = new CopyOnWriteArrayList<>();
    final List<Cat> cats = new ArrayList<>();
    final List<Channel> channels = new ArrayList<>();
    final List<Prog> progs = new ArrayList<>();
    final List<Vod> vods = new ArrayList<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final ZoneId zone;
    final int pageSize;

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String data = args.length > 1 ? args[1] : "stubs/server/data.txt";
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, data);
        System.out.println("StubServer on http://localhost:" + s.port() + "/ serving " + data);
    }

    StubServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Path.of(dataFile))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            switch (f[0]) {
                case "setting" -> settings.put(f[1], f[2]);
                case "account" -> accounts.add(new Account(accounts.size() + 1, f[1].equals("-") ? null : f[1], f[2], f[3],
                        f[4].equals("-") ? null : LocalDate.parse(f[4]), f[5].equals("yes"), f[6]));
                case "genre", "vodcat", "seriescat" -> cats.add(new Cat(f[0], f[1], f[2], f[3]));
                case "channel" -> channels.add(new Channel(Integer.parseInt(f[1]), f[2], f[3], f[4], Integer.parseInt(f[5]), false));
                case "radio" -> channels.add(new Channel(Integer.parseInt(f[1]), f[2], "", f[3], 0, true));
                case "programme" -> progs.add(new Prog(Integer.parseInt(f[1]),
                        Integer.parseInt(f[2].substring(0, 2)) * 60 + Integer.parseInt(f[2].substring(3)), f[3], f[4]));
                case "movie", "series" -> {
                    String kind = f.length > 12 ? f[12] : "-";
                    String[] k = kind.split("[= ]");
                    int[] counts = k.length > 1 ? Arrays.stream(k[1].split(",")).mapToInt(Integer::parseInt).toArray() : new int[0];
                    vods.add(new Vod(f[0].equals("series"), Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6],
                            Integer.parseInt(f[7]), f[8], f[9], f[10], f[11], k[0], counts, kind.endsWith("nested")));
                }
                default -> rows.computeIfAbsent(f[0], x -> new ArrayList<>()).add(f);
            }
        }
        progs.sort(Comparator.comparingInt(Prog::minute));
        zone = ZoneId.of(settings.getOrDefault("timezone", "UTC"));
        pageSize = Integer.parseInt(settings.getOrDefault("page_size", "14"));
        // Listening on the loopback address means only clients on this machine can connect, unlike
        // the public servers.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port());
            if (path.endsWith("/server/load.php") || path.endsWith("/portal.php"))
                portal(ex, q, base);
            else if (path.matches("(.*/)?c(/|/index\\.html)?"))
                send(ex, 200, "text/html", "<html><head><title>Stalker portal</title><script type=\"text/javascript\">\n"
                        + "var ajax_loader = \"" + base + "/stalker_portal/server/load.php\";\n</script></head>"
                        + "<body>Stand-in Stalker portal</body></html>");
            else if (path.equals("/player_api.php"))
                playerApi(ex, q, base);
            else if (path.startsWith("/vendor/") && !path.startsWith("/vendor/tmdb/"))
                vendor(ex, path, q, base);
            else if (path.startsWith("/weather"))
                weather(ex, q);
            else if (path.endsWith(".png") || path.endsWith(".jpg") || path.startsWith("/vendor/tmdb/"))
                send(ex, 200, "image/png", PNG);
            else
                stream(ex, path);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : List.of(Objects.toString(ex.getRequestURI().getRawQuery(), ""), body))
            for (String kv : s.split("&"))
                if (!kv.isEmpty()) {
                    int i = kv.indexOf('=');
                    m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
        return m;
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
        ex.close();
    }

    static void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json(o));
    }

    static String json(Object o) {
        if (o == null)
            return "null";
        if (o instanceof Map<?, ?> m)
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c)
            return c.stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        if (o instanceof Number || o instanceof Boolean)
            return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray())
            b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return b.append('"').toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    // ---- data look-ups ----

    boolean expired(Account a) {
        return a.expiry != null && LocalDate.now(zone).isAfter(a.expiry);
    }

    Account line(String user, String pass) {
        return accounts.stream().filter(a -> a.user.equals(user) && a.pass.equals(pass)).findFirst().orElse(null);
    }

    Account byMac(String mac) {
        return accounts.stream().filter(a -> a.mac != null && a.mac.equalsIgnoreCase(mac)).findFirst().orElse(null);
    }

    Channel channel(int id) {
        return channels.stream().filter(c -> c.id() == id).findFirst().orElse(null);
    }

    Vod vod(int id) {
        return vods.stream().filter(v -> v.id() == id).findFirst().orElse(null);
    }

    Cat cat(String type, String id) {
        return cats.stream().filter(c -> c.type().equals(type) && c.id().equals(id)).findFirst().orElse(null);
    }

    List<Cat> cats(String type) {
        return cats.stream().filter(c -> c.type().equals(type)).toList();
    }

    /** Each programme of the channel's daily schedule on the local days from-1 .. to; a programme runs until the next one starts. */
    List<Show> shows(int ch, LocalDate from, LocalDate to) {
        // Each channel's guide is one daily list repeated on every date, so yesterday, today and
        // tomorrow show the same programmes at the same times; a real portal's guide holds
        // separate programmes for each date.
        List<Prog> day = progs.stream().filter(p -> p.ch() == ch).toList();
        List<Show> out = new ArrayList<>();
        for (LocalDate d = from.minusDays(1); !d.isAfter(to); d = d.plusDays(1))
            for (int i = 0; i < day.size(); i++) {
                ZonedDateTime start = d.atStartOfDay(zone).plusMinutes(day.get(i).minute());
                ZonedDateTime end = i + 1 < day.size() ? d.atStartOfDay(zone).plusMinutes(day.get(i + 1).minute())
                        : d.plusDays(1).atStartOfDay(zone).plusMinutes(day.get(0).minute());
                out.add(new Show(day.get(i), start.toEpochSecond(), end.toEpochSecond()));
            }
        return out;
    }

    List<Show> upcoming(Channel c, long now) {
        LocalDate today = LocalDate.now(zone);
        return shows(c.id(), today, today.plusDays(1)).stream().filter(s -> s.end() > now).toList();
    }

    boolean archived(Channel c, Show s, long now) {
        return c.archiveDays() > 0 && s.end() <= now && s.start() >= now - c.archiveDays() * 86400L;
    }

    String time(long epoch, DateTimeFormatter f) {
        return f.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(epoch), zone));
    }

    /** Valid stream target: a whole movie (id < 1000) or an episode/file node owner*1000 + season*100 + episode. */
    boolean validNode(int n, boolean series) {
        Vod v = vod(n < 1000 ? n : n / 1000);
        if (v == null || v.series() != series)
            return false;
        if (n < 1000)
            return !series;
        int s = n / 100 % 10, e = n % 100;
        if (v.kind().equals("seasons"))
            return s >= 1 && s <= v.counts().length && e >= 1 && e <= v.counts()[s - 1];
        return s == 0 && v.counts().length > 0 && e >= 1 && e <= v.counts()[0];
    }

    static List<String> numbers(int n) {
        return IntStream.rangeClosed(1, n).mapToObj(String::valueOf).toList();
    }

    Map<String, Object> page(List<?> all, Map<String, String> q) {
        int p = Math.max(1, num(q.get("p"), 1));
        List<?> data = all.subList(Math.min(all.size(), (p - 1) * pageSize), Math.min(all.size(), p * pageSize));
        return obj("total_items", all.size(), "max_page_items", pageSize, "selected_item", 0, "cur_page", p, "data", data);
    }

    // ---- Stalker portal ----

    void portal(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        String type = q.getOrDefault("type", ""), action = q.getOrDefault("action", "");
        if (type.equals("stb") && action.equals("handshake")) {
            String mac = null;
            for (String c : Objects.toString(ex.getRequestHeaders().getFirst("Cookie"), "").split(";"))
                if (c.trim().startsWith("mac="))
                    mac = dec(c.trim().substring(4));
            // an unknown MAC gets an unlimited account (username = password = MAC without colons) if the data allows it
            if (mac != null && byMac(mac) == null && settings.getOrDefault("allow_unknown_macs", "no").equals("yes"))
                accounts.add(new Account(accounts.size() + 1, mac, mac.replace(":", ""), mac.replace(":", ""), null, false, "0000"));
            String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(token, new Session(mac));
            sendJson(ex, obj("js", obj("token", token)));
            return;
        }
        String authz = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "");
        Session s = authz.startsWith("Bearer ") ? sessions.get(authz.substring(7).trim()) : null;
        if (s == null) {
            send(ex, 403, "text/plain", "Authorization failed.");
            return;
        }
        Account a = s.mac == null ? null : byMac(s.mac);
        int status = a == null || expired(a) ? 1 : a.login && !s.authed ? 2 : 0;
        String expiry = a == null || a.expiry == null ? "0000-00-00 00:00:00" : a.expiry + " 23:59:59";
        switch (type + "/" + action) {
            case "stb/get_profile" -> sendJson(ex, obj("js", obj("id", a == null ? null : a.id, "name", a == null ? null : a.user,
                    "mac", s.mac, "status", status, "blocked", status == 1 ? "1" : "0",
                    "parent_password", a == null ? "" : a.parentPassword, "expire_billing_date", expiry,
                    "phone", a == null ? "" : a.expiry == null ? "Unlimited" : a.expiry.toString())));
            case "stb/do_auth" -> {
                s.authed = a != null && a.user.equals(q.get("login")) && a.pass.equals(q.get("password"));
                sendJson(ex, obj("js", s.authed));
            }
            case "account_info/get_main_info" -> sendJson(ex, obj("js", obj("mac", s.mac, "phone",
                    a == null ? "" : a.expiry == null ? "Unlimited" : a.expiry.toString(), "end_date", expiry)));
            default -> {
                Object js = status == 0 ? portalAction(type, action, q, a, base) : null;
                if (js == null)
                    send(ex, status != 0 ? 403 : 404, "text/plain", status != 0 ? "Account not active." : "Unknown action.");
                else
                    sendJson(ex, obj("js", js));
            }
        }
    }

    Object portalAction(String type, String action, Map<String, String> q, Account a, String base) {
        long now = System.currentTimeMillis() / 1000;
        String creds = "/" + a.user + "/" + a.pass + "/";
        if (action.equals("log") || action.equals("set_played") || action.equals("set_last_id")) // play/stop logs
            return a.log.add(type + " " + q.getOrDefault("real_action", action) + " " + q.getOrDefault("param", q.getOrDefault("id", "")));
        switch (type + "/" + action) {
            case "stb/set_parent_password": {
                boolean ok = a.parentPassword.equals(q.get("parent_password")) && q.getOrDefault("pass", "").equals(q.get("repeat_pass"));
                if (ok)
                    a.parentPassword = q.get("pass");
                return ok;
            }
            case "itv/get_genres": case "vod/get_categories": case "series/get_categories": {
                List<Object> l = new ArrayList<>(List.of(obj("id", "*", "title", "All", "alias", "*", "censored", 0)));
                for (Cat c : cats(type.equals("itv") ? "genre" : type.equals("vod") ? "vodcat" : "seriescat"))
                    l.add(obj("id", c.id(), "title", c.title(), "alias", c.title().toLowerCase(), "censored", num(c.censored(), 0)));
                return l;
            }
            case "itv/get_ordered_list": case "itv/get_all_fav_channels": case "radio/get_ordered_list": {
                String genre = q.getOrDefault("genre", "*");
                boolean fav = action.equals("get_all_fav_channels") || "1".equals(q.get("fav"));
                List<Channel> l = new ArrayList<>();
                if (fav && !type.equals("radio"))
                    a.favs.forEach(id -> { if (channel(id) != null) l.add(channel(id)); });
                else
                    channels.stream().filter(c -> c.radio() == type.equals("radio") && (genre.equals("*") || c.genre().equals(genre))).forEach(l::add);
                if (!fav)
                    l.sort(Comparator.comparing(c -> "name".equals(q.get("sortby")) ? c.name() : String.format("%09d", num(c.number(), 0))));
                List<Object> data = new ArrayList<>();
                for (Channel c : l) {
                    if (c.radio()) {
                        data.add(obj("id", "" + c.id(), "name", c.name(), "number", c.number(), "cmd", "ffmpeg " + base + creds + c.id(), "use_http_tmp_link", "0"));
                        continue;
                    }
                    Cat g = cat("genre", c.genre());
                    String censored = g == null ? "0" : g.censored(), cmd = "ffmpeg http://localhost/ch/" + c.id() + "_";
                    List<Show> up = upcoming(c, now);
                    data.add(obj("id", "" + c.id(), "name", c.name(), "number", c.number(), "cmd", cmd, "tv_genre_id", c.genre(),
                            "use_http_tmp_link", "1", "censored", censored, "lock", censored, "logo", c.id() + ".png",
                            "archive", c.archiveDays() > 0 ? "1" : "0", "tv_archive_duration", c.archiveDays() * 24,
                            "cmds", List.of(obj("id", "" + c.id(), "ch_id", "" + c.id(), "url", cmd)),
                            "cur_playing", up.isEmpty() ? "[No channel info]" : up.get(0).p().title()));
                }
                if (action.equals("get_all_fav_channels"))
                    return obj("total_items", data.size(), "max_page_items", data.size(), "data", data);
                return page(data, q);
            }
            case "itv/set_fav": {
                a.favs.clear();
                for (String id : q.getOrDefault("fav_ch", "").split(","))
                    if (num(id, -1) >= 0)
                        a.favs.add(num(id, -1));
                return true;
            }
            case "itv/create_link": {
                Matcher m = Pattern.compile("(\\d+)\\D*$").matcher(q.getOrDefault("cmd", ""));
                Channel c = m.find() ? channel(Integer.parseInt(m.group(1))) : null;
                if (c == null)
                    return obj("id", 0, "cmd", "", "error", "nothing_to_play");
                return obj("id", c.id(), "cmd", "ffmpeg " + base + (c.radio() ? creds + c.id() : "/live" + creds + c.id() + ".ts"), "error", "");
            }
            case "itv/get_short_epg": {
                Channel c = channel(num(q.get("ch_id"), -1));
                List<Object> l = new ArrayList<>();
                if (c != null)
                    upcoming(c, now).stream().limit(num(q.get("size"), 2)).forEach(s -> l.add(prog(c, s, now)));
                return l;
            }
            case "itv/get_simple_data_table": {
                Channel c = channel(num(q.get("ch_id"), -1));
                LocalDate d = q.containsKey("date") && !q.get("date").isEmpty() ? LocalDate.parse(q.get("date")) : LocalDate.now(zone);
                List<Show> day = c == null ? List.of() : shows(c.id(), d, d).stream()
                        .filter(s -> time(s.start(), FULL).startsWith(d.toString())).toList();
                int cur = -1;
                for (int i = 0; i < day.size(); i++)
                    if (day.get(i).start() <= now && now < day.get(i).end())
                        cur = i;
                int p = num(q.get("p"), 0) > 0 ? num(q.get("p"), 0) : Math.max(cur, 0) / pageSize + 1;
                List<Object> data = new ArrayList<>();
                day.stream().skip((long) (p - 1) * pageSize).limit(pageSize).forEach(s -> data.add(prog(c, s, now)));
                return obj("cur_page", p, "selected_item", cur >= 0 && cur / pageSize + 1 == p ? cur % pageSize + 1 : 0,
                        "total_items", day.size(), "max_page_items", pageSize, "data", data);
            }
            case "tv_archive/create_link": {
                // cmd names a programme ("auto /media/<ch>_<start>.mpg") or a channel; else ch_id; the start defaults to now
                Matcher m = Pattern.compile("(\\d+)_(\\d+)").matcher(q.getOrDefault("cmd", ""));
                Matcher m2 = Pattern.compile("(\\d+)\\D*$").matcher(q.getOrDefault("cmd", ""));
                boolean byProg = m.find();
                Channel c = channel(byProg ? Integer.parseInt(m.group(1)) : m2.find() ? Integer.parseInt(m2.group(1)) : num(q.get("ch_id"), -1));
                if (c == null || c.archiveDays() == 0)
                    return obj("id", 0, "cmd", "", "error", "nothing_to_play");
                long at = byProg ? Long.parseLong(m.group(2)) : now;
                LocalDate d = LocalDate.now(zone);
                Show s = shows(c.id(), d.minusDays(c.archiveDays()), d).stream().filter(x -> x.start() <= at && at < x.end()).findFirst().orElse(null);
                if (s == null)
                    return obj("id", 0, "cmd", "", "error", "nothing_to_play");
                return obj("id", c.id(), "cmd", "ffmpeg " + base + "/timeshift" + creds + (s.end() - s.start()) / 60 + "/"
                        + time(s.start(), DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")) + "/" + c.id() + ".ts", "error", "");
            }
            case "vod/get_ordered_list": case "series/get_ordered_list": {
                boolean series = type.equals("series");
                if (num(q.get("movie_id"), 0) != 0)
                    return page(files(vod(num(q.get("movie_id"), 0)), num(q.get("season_id"), 0), num(q.get("episode_id"), 0)), q);
                String category = q.getOrDefault("category", "*"), search = q.getOrDefault("search", "").toLowerCase(), abc = q.getOrDefault("abc", "*");
                List<Object> data = new ArrayList<>();
                for (Vod v : vods)
                    if (v.series() == series && (category.equals("*") || v.cat().equals(category)) && v.name().toLowerCase().contains(search)
                            && (abc.isEmpty() || abc.equals("*") || v.name().toUpperCase().startsWith(abc.toUpperCase())))
                        data.add(vodJson(v));
                return page(data, q);
            }
            case "vod/create_link": case "series/create_link": {
                Matcher m = Pattern.compile("/media/(?:file_)?(\\d+)").matcher(q.getOrDefault("cmd", ""));
                int node = m.find() ? Integer.parseInt(m.group(1)) : -1, series = num(q.get("series"), 0);
                node = node >= 0 && node < 1000 ? node * 1000 : node;
                if (node % 100 == 0 && series > 0)
                    node += series;
                int target = node % 1000 == 0 ? node / 1000 : node;
                Vod v = vod(target < 1000 ? target : target / 1000);
                if (v == null || !validNode(target, v.series()))
                    return obj("id", 0, "cmd", "", "error", "nothing_to_play");
                return obj("id", target, "cmd", "ffmpeg " + base + (v.series() ? "/series" : "/movie") + creds + target + "." + v.ext(), "error", "");
            }
            default:
                return null;
        }
    }

    Map<String, Object> prog(Channel c, Show s, long now) {
        String id = c.id() + "_" + s.start();
        return obj("id", id, "ch_id", "" + c.id(), "name", s.p().title(), "descr", s.p().descr(), "time", time(s.start(), FULL),
                "time_to", time(s.end(), FULL), "duration", s.end() - s.start(), "real_id", id, "category", "",
                "start_timestamp", s.start(), "stop_timestamp", s.end(), "t_time", time(s.start(), HM), "t_time_to", time(s.end(), HM),
                "mark_archive", archived(c, s, now) ? 1 : 0);
    }

    Map<String, Object> vodJson(Vod v) {
        Cat c = cat(v.series() ? "seriescat" : "vodcat", v.cat());
        Map<String, Object> m = obj("id", "" + v.id(), "name", v.name(), "cmd", "/media/" + v.id() + ".mpg", "category_id", v.cat(),
                "description", v.descr(), "screenshot_uri", "/stalker_portal/screenshots/" + v.id() + ".png",
                "censored", c == null ? "0" : c.censored(), "protocol", "custom", "director", v.director(), "actors", v.cast(),
                "year", v.year(), "time", "" + v.minutes(), "rating_imdb", v.rating(), "added", v.added() + " 00:00:00",
                "has_files", v.kind().equals("files") || v.kind().equals("seasons") ? 1 : 0);
        if (v.kind().equals("series"))
            m.put("series", numbers(v.counts()[0]));
        return m;
    }

    /** Seasons (both ids 0), the episodes of a season, or an episode's file; a "files" item lists its files at the top. */
    List<Object> files(Vod v, int season, int episode) {
        List<Object> l = new ArrayList<>();
        if (v == null)
            return l;
        boolean seasons = v.kind().equals("seasons");
        if (episode != 0) {
            if (episode / 1000 == v.id() && validNode(episode, v.series()))
                l.add(file(v, episode));
        } else if (season != 0 && seasons && season / 1000 == v.id() && validNode(season + 1, v.series())) {
            for (String e : numbers(v.counts()[season / 100 % 10 - 1]))
                l.add(obj("id", "" + (season + num(e, 0)), "video_id", "" + v.id(), "season_id", "" + season,
                        "series_number", e, "name", "Episode " + e, "is_episode", true));
        } else if (season == 0 && seasons) {
            for (int s = 1; s <= v.counts().length; s++) {
                int sid = v.id() * 1000 + s * 100;
                l.add(obj("id", "" + sid, "video_id", "" + v.id(), "season_id", "" + sid, "name", "Season " + s, "season_name", "Season " + s,
                        "is_season", true, "cmd", v.nested() ? "" : "/media/" + sid + ".mpg", "series", numbers(v.counts()[s - 1])));
            }
        } else if (season == 0 && v.kind().equals("files")) {
            for (int e = 1; e <= v.counts()[0]; e++)
                l.add(file(v, v.id() * 1000 + e));
        }
        return l;
    }

    Map<String, Object> file(Vod v, int n) {
        int s = n / 100 % 10, e = n % 100;
        String path = "/media/file_" + n + ".mpg";
        return obj("id", "" + n, "video_id", "" + v.id(), "season_id", "" + (s == 0 ? 0 : n - e), "series_id", "" + n,
                "series_number", "" + e, "name", v.name() + (s == 0 ? " part " + e : " S" + s + "E" + e) + "." + v.ext(),
                "protocol", "custom", "url", path, "cmd", path, "tmp_link_type", "", "is_file", true);
    }

    // ---- Xtream-style player API ----

    void playerApi(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        Account a = line(q.get("username"), q.get("password"));
        String action = q.getOrDefault("action", "");
        long now = System.currentTimeMillis() / 1000;
        if (a == null || expired(a) || action.isEmpty()) {
            String host = base.substring(7);
            // is_trial and max_connections are the same fixed values for every line, and user_info
            // lacks fields a real Xtream-style server sends, such as created_at, active_cons and
            // allowed_output_formats.
            sendJson(ex, obj("user_info", a == null ? obj("auth", 0) : obj("username", a.user, "password", a.pass, "auth", 1,
                            "status", expired(a) ? "Expired" : "Active", "is_trial", "0", "max_connections", "1",
                            "exp_date", a.expiry == null ? null : "" + a.expiry.atTime(23, 59, 59).atZone(zone).toEpochSecond()),
                    "server_info", obj("url", host.replaceAll(":\\d+$", ""), "port", "" + port(), "https_port", "",
                            "server_protocol", "http", "timezone", zone.getId(), "timestamp_now", now)));
            return;
        }
        String catId = q.get("category_id");
        List<Object> l = new ArrayList<>();
        sendJson(ex, switch (action) {
            case "get_live_categories", "get_vod_categories", "get_series_categories" -> {
                for (Cat c : cats(action.equals("get_live_categories") ? "genre" : action.equals("get_vod_categories") ? "vodcat" : "seriescat"))
                    l.add(obj("category_id", c.id(), "category_name", c.title(), "parent_id", 0));
                yield l;
            }
            case "get_live_streams" -> {
                for (Channel c : channels)
                    if (catId == null || catId.equals(c.genre()))
                        l.add(obj("num", num(c.number(), 0), "name", c.name(), "stream_type", c.radio() ? "radio_streams" : "live",
                                "stream_id", c.id(), "stream_icon", base + "/logos/" + c.id() + ".png", "epg_channel_id", "ch" + c.id(),
                                "category_id", c.genre(), "tv_archive", c.archiveDays() > 0 ? 1 : 0, "tv_archive_duration", "" + c.archiveDays()));
                yield l;
            }
            case "get_vod_streams", "get_series" -> {
                boolean series = action.equals("get_series");
                for (Vod v : vods)
                    if (v.series() == series && (catId == null || catId.equals(v.cat())))
                        l.add(series ? seriesInfo(v, base, l.size() + 1) : obj("num", l.size() + 1, "name", v.name(), "stream_type", "movie",
                                "stream_id", v.id(), "stream_icon", base + "/logos/vod" + v.id() + ".png", "rating", v.rating(),
                                "added", "" + LocalDate.parse(v.added()).atStartOfDay(zone).toEpochSecond(), "category_id", v.cat(),
                                "container_extension", v.ext()));
                yield l;
            }
            case "get_vod_info" -> {
                Vod v = vod(num(q.get("vod_id"), -1));
                if (v == null || v.series())
                    yield obj("info", l, "movie_data", l);
                Cat c = cat("vodcat", v.cat());
                // The trailer and age fields are always empty, whatever the title, while a real
                // server fills them from the title's metadata where it has it.
                yield obj("info", obj("movie_image", base + "/logos/vod" + v.id() + ".png", "backdrop_path", List.of(base + "/logos/back" + v.id() + ".png"),
                        "youtube_trailer", "", "genre", c == null ? "" : c.title(), "plot", v.descr(), "cast", v.cast(), "director", v.director(),
                        "rating", v.rating(), "releasedate", v.year(), "duration_secs", v.minutes() * 60,
                        "duration", String.format("%02d:%02d:00", v.minutes() / 60, v.minutes() % 60), "age", ""),
                        "movie_data", obj("stream_id", v.id(), "name", v.name(), "added", v.added(), "category_id", v.cat(), "container_extension", v.ext()));
            }
            case "get_series_info" -> {
                Vod v = vod(num(q.get("series_id"), -1));
                if (v == null || !v.series())
                    yield obj("seasons", l, "info", l, "episodes", l);
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (int s = 1; s <= v.counts().length; s++) {
                    l.add(obj("season_number", s, "name", "Season " + s, "episode_count", v.counts()[s - 1]));
                    List<Object> eps = new ArrayList<>();
                    // Episode ids use this server's owner*1000 + season*100 + episode scheme, so
                    // title 7, season 2, episode 3 is 7203; every episode shares the title's
                    // image, rating and duration, and its plot is a line built from its numbers,
                    // where a real server stores each episode with its own id and details.
                    for (int e = 1; e <= v.counts()[s - 1]; e++)
                        eps.add(obj("id", "" + (v.id() * 1000 + s * 100 + e), "episode_num", e, "title", String.format("%s S%02dE%02d", v.name(), s, e),
                                "container_extension", v.ext(), "season", s, "info", obj("movie_image", base + "/logos/vod" + v.id() + ".png",
                                        "releasedate", v.added(), "rating", v.rating(), "duration_secs", v.minutes() * 60,
                                        "duration", String.format("%02d:%02d:00", v.minutes() / 60, v.minutes() % 60),
                                        "plot", "Season " + s + ", episode " + e + " of " + v.name() + ".")));
                    episodes.put("" + s, eps);
                }
                yield obj("seasons", l, "info", seriesInfo(v, base, 1), "episodes", episodes);
            }
            case "get_simple_data_table" -> {
                Channel c = channel(num(q.get("stream_id"), -1));
                LocalDate today = LocalDate.now(zone);
                if (c != null && !c.radio())
                    for (Show s : shows(c.id(), today.minusDays(c.archiveDays()), today.plusDays(1)))
                        if (s.start() >= today.minusDays(c.archiveDays()).atStartOfDay(zone).toEpochSecond())
                            l.add(obj("id", c.id() + "_" + s.start(), "epg_id", "" + c.id(), "title", b64(s.p().title()), "lang", "en",
                                    "start", time(s.start(), FULL), "end", time(s.end(), FULL), "description", b64(s.p().descr()),
                                    "channel_id", "ch" + c.id(), "start_timestamp", "" + s.start(), "stop_timestamp", "" + s.end(),
                                    "now_playing", s.start() <= now && now < s.end() ? 1 : 0, "has_archive", archived(c, s, now) ? 1 : 0));
                yield obj("epg_listings", l);
            }
            default -> l;
        });
    }

    Map<String, Object> seriesInfo(Vod v, String base, int n) {
        Cat c = cat("seriescat", v.cat());
        return obj("num", n, "name", v.name(), "series_id", v.id(), "cover", base + "/logos/vod" + v.id() + ".png", "plot", v.descr(),
                "cast", v.cast(), "director", v.director(), "genre", c == null ? "" : c.title(), "releaseDate", v.year(),
                "last_modified", "" + LocalDate.parse(v.added()).atStartOfDay(zone).toEpochSecond(), "rating", v.rating(),
                "category_id", v.cat(), "youtube_trailer", "", "backdrop_path", List.of(base + "/logos/back" + v.id() + ".png"));
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- streams: /<u>/<p>/<id>[.ext], /live|movie|series/<u>/<p>/<id>.<ext>, /timeshift/<u>/<p>/<min>/<date>/<id>.ts ----

    void stream(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(1).split("/");
        String kind = seg.length == 3 ? "live" : seg[0];
        boolean known = seg.length == 3 || seg.length == 4 && List.of("live", "movie", "series").contains(kind) || seg.length == 6 && kind.equals("timeshift");
        Account a = known ? line(seg[seg.length == 3 ? 0 : 1], seg[seg.length == 3 ? 1 : 2]) : null;
        if (!known || a == null || expired(a)) {
            send(ex, known ? 403 : 404, "text/plain", known ? "Forbidden" : "Not found");
            return;
        }
        String last = seg[seg.length - 1];
        String ext = last.contains(".") ? last.substring(last.indexOf('.') + 1) : "";
        int id = num(last.contains(".") ? last.substring(0, last.indexOf('.')) : last, -1);
        Channel c = channel(id);
        boolean ok = switch (kind) {
            case "live" -> c != null;
            case "timeshift" -> c != null && c.archiveDays() > 0;
            default -> validNode(id, kind.equals("series"));
        };
        if (!ok)
            send(ex, 404, "text/plain", "Not found");
        else if (ext.equals("m3u8")) {
            // The playlist always lists a single segment, the same fixed bytes as any stream; the
            // live one has no end tag, so by HLS rules players keep reloading it, while a real
            // server lists new segments as they are made.
            int secs = List.of("movie", "series").contains(kind) ? vod(id < 1000 ? id : id / 1000).minutes() * 60 : 10; // a VOD playlist spans the title
            send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs + "\n#EXTINF:" + secs + ".0,\n"
                    + id + ".ts\n" + (kind.equals("live") ? "" : "#EXT-X-ENDLIST\n"));
        } else
            send(ex, 200, switch (ext) {
                case "mp4" -> "video/mp4";
                case "mkv" -> "video/x-matroska";
                case "mp3" -> "audio/mpeg";
                default -> c != null && c.radio() ? "audio/mpeg" : "video/mp2t";
            }, TS);
    }

    // ---- vendor endpoints and weather ----

    void vendor(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
        String[] update = rows.getOrDefault("update", List.<String[]>of(new String[]{"update", "0", "app.apk"})).get(0);
        switch (path) {
            case "/vendor/fastcode" -> {
                for (String[] f : rows.getOrDefault("fastcode", List.of()))
                    if (f[1].equals(q.get("code"))) {
                        sendJson(ex, obj("current_portal", f[3].startsWith("/") ? base + f[3] : f[3], "portal_name", f[2]));
                        return;
                    }
                send(ex, 200, "application/json", "[]");
            }
            case "/vendor/update" -> {
                String v = q.getOrDefault("version", "");
                send(ex, 200, "application/json", compare(v, update[1]) >= 0 ? "[]" : json(obj("file", base + "/vendor/" + update[2])));
            }
            case "/vendor/portal" -> {
                portalReports.add(new HashMap<>(q));
                sendJson(ex, obj("status", "ok", "reports", portalReports.size()));
            }
            default -> {
                if (path.equals("/vendor/" + update[2]))
                    send(ex, 200, "application/vnd.android.package-archive", APK);
                else
                    send(ex, 404, "text/plain", "Not found");
            }
        }
    }

    /** Compares dotted version numbers, e.g. "1.10" > "1.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        // The weather row gives one city with readings that never change with the time; the real
        // service answers for any city it knows and with current values.
        String[] w = rows.get("weather").get(0);
        String city = q.getOrDefault("q", w[1]).split(",")[0].trim();
        // Only the data's city matches, case-insensitively and on the part before the first comma,
        // so "Paris,FR" matches a Paris row; any other city gets this not-found answer.
        if (!city.equalsIgnoreCase(w[1])) {
            send(ex, 404, "application/json", json(obj("cod", "404", "message", "city not found")));
            return;
        }
        // The answer carries only these fields, fewer than the real service returns.
        sendJson(ex, obj("weather", List.of(obj("main", w[3], "description", w[3].toLowerCase(), "icon", w[4])),
                "main", obj("temp", Double.parseDouble(w[5]), "temp_min", Double.parseDouble(w[6]), "temp_max", Double.parseDouble(w[7])),
                "name", w[1], "sys", obj("country", w[2]), "cod", 200));
    }
}
