/*
 * The state and the endpoints of the app-server stand-in (see AppServer), in memory.
 *
 * Identity: the Facebook stand-in hands the app the token "fb:<user>"; sign-up and login carry it
 * as their token, and "<user>" (lowercased) becomes the profile username, which is also the XMPP
 * localpart. Login returns a session token that every other call carries
 * ("Authorization: Token <t>", or a "token" field).
 *
 * Chat accounts: sign-up runs the command in the system property chat.register.cmd with the
 * arguments <username> chat.service.example <password>, e.g.
 *   -Dchat.register.cmd="prosodyctl --config stubs/chat/prosody.cfg.lua register"
 * and account deletion runs chat.deluser.cmd with <username>@chat.service.example, e.g.
 *   -Dchat.deluser.cmd="prosodyctl --config stubs/chat/prosody.cfg.lua deluser"
 * Unset, they only log a line.
 *
 * Distances are in km (haversine). Two users whose reported positions are within MEET_KM of each
 * other cross paths: that is a daily-luck meeting, listed for a day.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.server.AppServer.Part;
import stubs.server.AppServer.Reply;
import stubs.server.AppServer.Req;

final class Backend {

    static final String CHAT_HOST = "chat.service.example";
    static final String MEDIA_URL = "http://api.service.example/media/";
    static final double MEET_KM = 0.5;
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final Map<String, List<String>> SENTENCES = Map.of(
            "enM", List.of("Do you have a map? I keep getting lost in your eyes.", "Is your name Wi-Fi? I'm feeling a connection.", "Are you a magician? Whenever I look at you, everyone else disappears."),
            "enF", List.of("Do you believe in love at first sight, or should I walk by again?", "Your smile just made my day.", "If you were a song, you'd be the one I play on repeat."),
            "frM", List.of("Tu as un plan ? Je me perds dans tes yeux.", "Tu crois au coup de foudre, ou je repasse ?", "Ton sourire devrait être interdit."),
            "frF", List.of("Tu crois au coup de foudre, ou je repasse ?", "Ton sourire a illuminé ma journée.", "Si tu étais une chanson, je t'écouterais en boucle."));

    static final class User {
        int id, ageMin = 18, ageMax = 55, credits;
        String fbToken, username, token, xmppPassword, first = "", last = "", birthday = "", email = "", pseudo = "";
        String desc = "", education = "", location = "", relationship, religion, timeZone = "UTC", phone, city = "", country = "", countryCode = "";
        boolean male = true, plusMale = true, plusFemale, smoker, coffee, viewsUnlocked, wantMale = true, wantFemale, radarVisible = true;
        boolean pushMessage = true, pushChatRequest = true, pushDailyLuck = true;
        Double lat, lon;
        LocalDate unlimitedTo;
        long joined, lastLogin;
        List<Map<String, Object>> album = new ArrayList<>();
        Set<Integer> zapped = new LinkedHashSet<>();
        Map<Integer, long[]> wishes = new LinkedHashMap<>();  // target id -> {times added, first, last}
    }

    /** A like, a profile view, a meeting or a chat request (status pending/accepted). */
    static final class Event {
        final int from, to;
        long date = System.currentTimeMillis();
        String status = "pending";

        Event(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    static final class Msg {
        int from, to;
        String body = "", image = "", audio = "";
        long date = System.currentTimeMillis();
        boolean read;
    }

    static final class Conv {
        final int a, b;
        final List<Msg> msgs = new ArrayList<>();
        final Map<Integer, Long> cleared = new HashMap<>();
        final Set<Integer> hidden = new HashSet<>();

        Conv(int a, int b) {
            this.a = Math.min(a, b);
            this.b = Math.max(a, b);
        }
    }

    record Notice(int to, String kind, String title, String content, long date) {
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Event> requests = new ArrayList<>(), likes = new ArrayList<>(), views = new ArrayList<>(), meetings = new ArrayList<>();
    final Map<String, Conv> convs = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>(), invites = new ArrayList<>();
    final Map<String, byte[]> media = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Reply handle(Req r) throws Exception {
        String route = r.method + " " + r.path;
        switch (route) {
            case "POST /login": return login(r);
            case "POST /signup": return signUp(r);
            case "GET /checkPseudo": return ok("available", users.values().stream().noneMatch(u -> u.pseudo.equalsIgnoreCase(p(r, "PSEUDO"))));
            case "GET /sentence": {
                List<String> list = SENTENCES.getOrDefault(p(r, "lang") + p(r, "gender"), SENTENCES.get("en" + ("F".equals(p(r, "gender")) ? "F" : "M")));
                return ok("sentence", list.get(random.nextInt(list.size())));
            }
        }
        User me = r.token == null ? null : users.values().stream().filter(u -> r.token.equals(u.token)).findFirst().orElse(null);
        if (me == null) return new Reply(401, err(401, "not signed in"));
        switch (route) {
            case "GET /me/profile": return ok("result", List.of(profile(me, me)));
            case "PUT /me/profile": return saveProfile(r, me);
            case "GET /profile": {
                User u = byName(p(r, "USERNAME"));
                if (u == null) return ok200(err(7, "unknown user"));
                Map<String, Object> p = profile(u, me);
                p.put("success", 1);
                return new Reply(200, p);
            }
            case "POST /me/location": return setLocation(r, me);
            case "POST /me/nearby": return nearby(r, me);
            case "GET /me/meetings": return ok("results", meetings.stream()
                    .filter(m -> (m.from == me.id || m.to == me.id) && m.date > now() - DAY)
                    .sorted(Comparator.comparingLong((Event m) -> m.date).reversed())
                    .map(m -> new Object[]{users.get(m.from == me.id ? m.to : m.from), m})
                    .filter(o -> o[0] != null && matches(me, (User) o[0]) && !me.zapped.contains(((User) o[0]).id))
                    .map(o -> {
                        Map<String, Object> p = profile((User) o[0], me);
                        p.put("dateSaw", iso(((Event) o[1]).date));
                        return obj("saw", p, "date_saw", iso(((Event) o[1]).date));
                    }).toList());
            case "GET /me/wizzlist": return ok("result", users.values().stream().filter(o -> o.wishes.containsKey(me.id))
                    .sorted(Comparator.comparingLong((User o) -> o.wishes.get(me.id)[2]).reversed())
                    .map(o -> {
                        long[] w = o.wishes.get(me.id);
                        return obj("user_id", profile(o, me), "count", w[0], "date_added", LOCAL.format(Instant.ofEpochMilli(w[1])),
                                "last_date", LOCAL.format(Instant.ofEpochMilli(w[2])), "visible", true);
                    }).toList());
            case "POST /me/wishlist": {
                User t = byName(p(r, "NAME"));
                if (t == null || t == me) return ok200(err(7, "unknown user"));
                if ("remove".equals(p(r, "ACTION"))) {
                    me.wishes.remove(t.id);
                } else {
                    long[] w = me.wishes.computeIfAbsent(t.id, k -> new long[]{0, now(), 0});
                    w[0]++;
                    w[2] = now();
                    notice(t, "wizzlist", "Wizzlist", me.pseudo + " added you to his wizzlist");
                }
                return ok("result", profile(t, me));
            }
            case "GET /me/conversations": return ok("result", convs.values().stream()
                    .filter(c -> (c.a == me.id || c.b == me.id) && !c.hidden.contains(me.id))
                    .sorted(Comparator.comparingLong((Conv c) -> c.msgs.isEmpty() ? 0 : c.msgs.get(c.msgs.size() - 1).date).reversed())
                    .map(c -> {
                        User peer = users.get(c.a == me.id ? c.b : c.a);
                        long from = c.cleared.getOrDefault(me.id, 0L);
                        return obj("username", peer.username, "user_profile", profile(peer, me), "messages", c.msgs.stream()
                                .filter(m -> m.date > from).map(m -> message(c, m, me)).toList());
                    }).toList());
            case "PUT /me/conversations": {
                User peer = byName(p(r, "friend_username"));
                if (peer == null) return new Reply(404, err(7, "unknown user"));
                conv(me, peer).hidden.remove(me.id);
                return ok();
            }
            case "PATCH /me/conversations", "POST /me/conversations/delete": {
                if (p(r, "MESSAGE_DATE") != null) {
                    // One message: the app dates it by its own clock and this server by the time it was
                    // mirrored, so it is the one between the two users nearest that date, within a minute
                    User from = byName(p(r, "MESSAGE_FROM")), to = byName(p(r, "MESSAGE_TO"));
                    if (from == null || to == null || (from != me && to != me)) return ok200(err(7, "unknown user"));
                    long date = Long.parseLong(p(r, "MESSAGE_DATE"));
                    List<Msg> msgs = conv(from, to).msgs;
                    msgs.stream().filter(m -> m.from == from.id && Math.abs(m.date - date) < 60000)
                            .min(Comparator.comparingLong(m -> Math.abs(m.date - date))).ifPresent(msgs::remove);
                    return ok();
                }
                String name = p(r, "MESSAGE_TO", "friend_username");
                User peer = byName(name);
                if (peer == null) return ok200(err(7, "unknown user"));
                Conv c = conv(me, peer);
                c.hidden.add(me.id);
                c.cleared.put(me.id, now());
                return ok("name", name);
            }
            case "POST /me/conversations/read": {
                User peer = byName(p(r, "CONVERSATION"));
                if (peer == null) return ok200(err(7, "unknown user"));
                conv(me, peer).msgs.stream().filter(m -> m.to == me.id).forEach(m -> m.read = true);
                return ok();
            }
            case "PUT /me/friend", "POST /me/friend": return message(r, me);
            case "POST /me/push": {
                User t = byName(p(r, "NAME"));
                if (t == null) return ok200(err(7, "unknown user"));
                notice(t, "message", "New message", me.pseudo + ": " + p(r, "MESSAGE"));
                return ok();
            }
            case "GET /search": {
                String q = p(r, "QUERY");
                if (q == null && p(r, "q") != null) q = URLDecoder.decode(p(r, "q"), StandardCharsets.UTF_8);  // the app encodes q twice
                String query = q == null ? "" : q.trim().toLowerCase();
                List<Map<String, Object>> found = users.values().stream().filter(u -> u != me && !query.isEmpty()
                        && Stream.of(u.pseudo, u.first, u.last, u.username, u.first + " " + u.last).anyMatch(s -> s.toLowerCase().contains(query)))
                        .map(u -> profile(u, me)).toList();
                return ok("result", found, "results", found);
            }
            case "GET /me/notifications": return ok("notifications", notices.stream().filter(n -> n.to() == me.id)
                    .sorted(Comparator.comparingLong(Notice::date).reversed())
                    .map(n -> obj("icon", "/media/icons/" + n.kind() + ".png", "title", n.title(), "content", n.content(), "sended_at", iso(n.date()))).toList());
            case "PUT /setFilters": {
                Map<String, String> f = new HashMap<>(r.params);
                if (f.containsKey("FILTER_ME")) AppServer.flatten(new JsonParser().parse(f.get("FILTER_ME")), f);
                me.ageMin = (int) num(f.get("age_min"), me.ageMin);
                me.ageMax = (int) num(f.get("age_max"), me.ageMax);
                me.wantMale = f.containsKey("male") ? Boolean.parseBoolean(f.get("male")) : me.wantMale;
                me.wantFemale = f.containsKey("female") ? Boolean.parseBoolean(f.get("female")) : me.wantFemale;
                me.radarVisible = f.containsKey("visible_in_radar") ? Boolean.parseBoolean(f.get("visible_in_radar")) : me.radarVisible;
                return ok();
            }
            case "GET /me/zaplist": return ok("results", me.zapped.stream().map(users::get).filter(u -> u != null).map(u -> profile(u, me)).toList());
            case "PUT /me/zaplist": {
                User t = byId(p(r, "user_id", "ID"));
                if (t == null || t == me) return ok200(err(7, "unknown user"));
                boolean remove = "remove".equals(p(r, "action", "ACTION"));
                if (remove != me.zapped.contains(t.id)) return ok200(with(err(remove ? 14 : 13, remove ? "not removed" : "already removed"), "name", t.username));
                if (remove) me.zapped.remove(t.id); else me.zapped.add(t.id);
                return ok("name", t.username);
            }
            case "PUT /me/notification_settings": {
                me.pushMessage = flag(p(r, "message"), me.pushMessage);
                me.pushChatRequest = flag(p(r, "chat_request"), me.pushChatRequest);
                me.pushDailyLuck = flag(p(r, "daily_luck"), me.pushDailyLuck);
                return ok("results", obj("user", me.id, "message", me.pushMessage, "chat_request", me.pushChatRequest,
                        "daily_luck", me.pushDailyLuck, "last_update", iso(now()), "is_active", true));
            }
            case "PUT /userPoints": return points(r, me);
            case "POST /viewProfile": {
                Map<Integer, List<Event>> byViewer = views.stream().filter(v -> v.to == me.id && users.containsKey(v.from))
                        .collect(Collectors.groupingBy(v -> v.from, LinkedHashMap::new, Collectors.toList()));
                return ok("total_viewed", byViewer.values().stream().mapToInt(List::size).sum(), "results", byViewer.entrySet().stream()
                        .sorted(Comparator.comparingLong((Map.Entry<Integer, List<Event>> e) -> last(e.getValue())).reversed())
                        .map(e -> with(profile(users.get(e.getKey()), me), "viewed", obj("viewed_count", e.getValue().size(), "last_viewed", iso(last(e.getValue())))))
                        .toList());
            }
            case "GET /viewProfile": {
                User t = byId(p(r, "profile_id"));
                if (t == null) return new Reply(404, err(7, "unknown user"));
                if (t != me) {
                    views.add(new Event(me.id, t.id));
                    notice(t, "view", "Profile view", me.pseudo + " viewed your profile");
                }
                return ok();
            }
            case "POST /userLike", "POST /me/userLike": {
                User t = byId(p(r, "user_id"));
                if (t == null || t == me) return ok200(err(7, "unknown user"));
                if (likes.stream().noneMatch(l -> l.from == me.id && l.to == t.id)) {
                    likes.add(new Event(me.id, t.id));
                    notice(t, "like", "New like", me.pseudo + " likes you");
                }
                return ok();
            }
            case "GET /chatRequest": return ok(
                    "received", requests.stream().filter(q -> q.to == me.id && q.status.equals("pending") && users.containsKey(q.from))
                            .map(q -> with(profile(users.get(q.from), me), "sent_date", iso(q.date))).toList(),
                    "sent", requests.stream().filter(q -> q.from == me.id && q.status.equals("pending") && users.containsKey(q.to))
                            .map(q -> with(profile(users.get(q.to), me), "sent_date", iso(q.date))).toList(),
                    "count_sent", requests.stream().filter(q -> q.from == me.id && q.date > now() - DAY).count());
            case "POST /chatRequest": return chatRequest(r, me);
            case "POST /me/report": {
                User t = byId(p(r, "ID"));
                if (t == null) return ok200(err(7, "unknown user"));
                reports.add(Map.of("from", me.username, "user", t.username, "code", String.valueOf(p(r, "CODE")), "comment", String.valueOf(p(r, "COMMENT"))));
                return ok();
            }
            case "POST /me/delete": {
                String id = p(r, "id");
                if (id != null && !id.equals(String.valueOf(me.id))) return ok200(err(9, "not your account"));
                String failure = chat("chat.deluser.cmd", me.username + "@" + CHAT_HOST);
                if (failure != null) return ok200(err(5, failure));
                delete(me);
                return ok();
            }
            case "POST /me/invite": {
                Map<String, String> invite = new HashMap<>(r.params);
                invite.put("from", me.username);
                invites.add(invite);
                return ok();
            }
            case "POST /me/photo": {
                byte[] data = r.files.isEmpty() ? Base64.getMimeDecoder().decode(String.valueOf(p(r, "PHOTO"))) : r.files.values().iterator().next().data();
                String name = me.username + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
                media.put("profile/" + name, data);
                me.album.add(picture(name, me.album.size() + 1, me.album.isEmpty()));
                return ok("result", List.of(profile(me, me)));
            }
            case "POST /me/photo/delete": {
                String name = p(r, "NAME"), order = p(r, "ORDER");
                me.album.removeIf(pic -> pic.get("name").equals(name) || String.valueOf(pic.get("order")).equals(order));
                for (int i = 0; i < me.album.size(); i++) {
                    me.album.get(i).put("order", i + 1);
                    me.album.get(i).put("profile", i == 0);
                }
                return ok("result", List.of(profile(me, me)));
            }
            default: return new Reply(404, err(404, "no such path: " + route));
        }
    }

    private Reply login(Req r) {
        if (r.token == null || !r.token.startsWith("fb:")) return ok200(err(2, "no Facebook session"));
        User u = users.values().stream().filter(x -> r.token.equals(x.fbToken)).findFirst().orElse(null);
        if (u == null) return ok200(err(1, "not registered"));
        if (u.token == null) u.token = hex(16);
        u.lastLogin = now();
        return ok("token", u.token, "pseudo", u.pseudo, "xmppUsername", u.username, "xmppPassword", u.xmppPassword);
    }

    private Reply signUp(Req r) {
        if (r.token == null || !r.token.startsWith("fb:")) return ok200(err(2, "no Facebook session"));
        if (users.values().stream().anyMatch(x -> r.token.equals(x.fbToken))) return ok200(err(3, "already registered"));
        User u = new User();
        u.id = nextId++;
        u.fbToken = r.token;
        String name = r.token.substring(3).toLowerCase().replaceAll("[^a-z0-9._-]", "");
        u.username = name.isEmpty() || byName(name) != null ? (name.isEmpty() ? "user" : name) + u.id : name;
        u.first = String.valueOf(p(r, "first_name")).replace("null", "");
        u.last = String.valueOf(p(r, "last_name")).replace("null", "");
        u.birthday = String.valueOf(p(r, "birthday")).replace("null", "");
        u.email = String.valueOf(p(r, "email")).replace("null", "");
        u.pseudo = u.first.isEmpty() ? u.username : u.first;
        u.male = !"false".equals(p(r, "gender_male"));
        u.plusFemale = u.wantFemale = "true".equals(p(r, "interested_in_female"));
        u.xmppPassword = hex(12);
        u.joined = u.lastLogin = now();
        u.album.add(picture(u.username + "_1.jpg", 1, true));
        String failure = chat("chat.register.cmd", u.username, CHAT_HOST, u.xmppPassword);
        if (failure != null) return ok200(err(5, failure));
        users.put(u.id, u);
        return ok("id", u.id, "username", u.username);
    }

    /** The body is the app's UserProfile JSON; what a user can edit is taken from it. */
    private Reply saveProfile(Req r, User me) {
        String json = p(r, "profile");
        if (json == null) return ok200(err(6, "no profile"));
        JsonObject o = new JsonParser().parse(json).getAsJsonObject();
        me.pseudo = text(o, "pseudonime", me.pseudo);
        me.first = text(o, "first_name", me.first);
        me.last = text(o, "last_name", me.last);
        me.desc = o.has("desc") ? text(o, "desc", "") : me.desc;
        me.education = o.has("education") ? text(o, "education", "") : me.education;
        me.timeZone = text(o, "time_zone", me.timeZone);
        me.phone = text(o, "phone_number", me.phone);
        me.relationship = o.has("relationship") && o.get("relationship").isJsonObject() ? text(o.getAsJsonObject("relationship"), "name", null) : me.relationship;
        me.religion = o.has("religion") && o.get("religion").isJsonObject() ? text(o.getAsJsonObject("religion"), "name", null) : me.religion;
        me.smoker = flag(text(o, "smoker", null), me.smoker);
        me.coffee = flag(text(o, "coffee", null), me.coffee);
        me.plusMale = flag(text(o, "interested_plus_male", null), me.plusMale);
        me.plusFemale = flag(text(o, "interested_plus_female", null), me.plusFemale);
        if (o.has("profile_picture") && o.get("profile_picture").isJsonArray()) {
            List<Map<String, Object>> album = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("profile_picture")) {
                JsonObject pic = e.getAsJsonObject();
                String url = text(pic, "url", "");
                if (!url.isEmpty()) album.add(obj("order", (int) num(text(pic, "order", null), album.size() + 1), "name", text(pic, "name", ""),
                        "width", (int) num(text(pic, "width", null), 480), "height", (int) num(text(pic, "height", null), 480),
                        "profile", flag(text(pic, "profile", null), false), "visible", flag(text(pic, "visible", null), true), "url", url));
            }
            if (!album.isEmpty()) me.album = album;
        }
        if (o.has("filter") && o.get("filter").isJsonObject()) {
            JsonObject f = o.getAsJsonObject("filter");
            me.ageMin = (int) num(text(f, "age_min", null), me.ageMin);
            me.ageMax = (int) num(text(f, "age_max", null), me.ageMax);
            me.wantMale = flag(text(f, "male", null), me.wantMale);
            me.wantFemale = flag(text(f, "female", null), me.wantFemale);
            me.radarVisible = flag(text(f, "visible_in_radar", null), me.radarVisible);
        }
        return ok("result", List.of(profile(me, me)));
    }

    private Reply setLocation(Req r, User me) {
        double lat = num(p(r, "LATITUDE"), Double.NaN), lon = num(p(r, "LONGITUDE"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) return ok200(err(8, "no position"));
        me.lat = lat;
        me.lon = lon;
        me.city = String.valueOf(p(r, "ADDRESS_CITY")).replace("null", "");
        me.country = String.valueOf(p(r, "ADDRESS_COUNTRY")).replace("null", "");
        me.countryCode = String.valueOf(p(r, "ADDRESS_COUNTRY_CODE")).replace("null", "");
        me.location = me.city.isEmpty() ? me.country : me.city;
        for (User v : users.values()) {
            if (v == me || v.lat == null || distance(me, v) > MEET_KM) continue;
            Event m = meetings.stream().filter(e -> ((e.from == me.id && e.to == v.id) || (e.from == v.id && e.to == me.id)) && e.date > now() - DAY)
                    .findFirst().orElse(null);
            if (m != null) {
                m.date = now();
            } else {
                meetings.add(new Event(me.id, v.id));
                notice(me, "daily_luck", "Daily luck", "You crossed paths with " + v.pseudo);
                notice(v, "daily_luck", "Daily luck", "You crossed paths with " + me.pseudo);
            }
        }
        return ok();
    }

    /** Users within the distance asked (km), nearest first, at most the number asked. */
    private Reply nearby(Req r, User me) {
        if (me.lat == null) return ok200(err(8, "your position is unknown"));
        double max = num(p(r, "DISTANCE", "distance"), 500);
        long count = (long) num(p(r, "NUMBER", "number"), 10);
        boolean withRemoved = "true".equals(p(r, "view_blocked"));
        return ok("results", users.values().stream()
                .filter(v -> v != me && v.lat != null && v.radarVisible && matches(me, v) && distance(me, v) <= max
                        && (withRemoved || !me.zapped.contains(v.id)))
                .sorted(Comparator.comparing((User v) -> me.zapped.contains(v.id)).thenComparingDouble(v -> distance(me, v)))
                .limit(count).map(v -> profile(v, me)).toList());
    }

    /** Mirrors of chat messages: text (PUT, JSON) or an image/audio file (POST, multipart). */
    private Reply message(Req r, User me) {
        User peer = byName(p(r, "friend_username"));
        if (peer == null || peer == me) return new Reply(404, err(7, "unknown user"));
        Msg m = new Msg();
        m.from = me.id;
        m.to = peer.id;
        if (r.method.equals("PUT")) {
            m.body = String.valueOf(p(r, "message")).replace("null", "");
        } else {
            Part part = r.files.get("file");
            if (part == null) return new Reply(400, err(10, "no file"));
            boolean audio = "audio".equals(p(r, "type"));
            String path = "chat/" + (audio ? "audio/" : "image/") + UUID.randomUUID() + (audio ? ".3gp" : ".jpg");
            media.put(path, part.data());
            if (audio) m.audio = path; else m.image = path;
        }
        Conv c = conv(me, peer);
        c.msgs.add(m);
        c.hidden.clear();
        return ok("name", peer.username);
    }

    private Reply points(Req r, User me) {
        String points = p(r, "points"), purchase = p(r, "purchase");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (points == null) return new Reply(400, err(10, "no points"));
        if (points.matches("\\d{2}/\\d{2}/\\d{4}")) {
            LocalDate to = LocalDate.parse(points, MDY);
            if (to.isBefore(today)) return new Reply(400, err(11, "unlimited plan over"));
            if (me.unlimitedTo == null || to.isAfter(me.unlimitedTo)) me.unlimitedTo = to;
        } else {
            int n = Integer.parseInt(points.replace("+", "").trim());
            boolean unlimited = me.unlimitedTo != null && !me.unlimitedTo.isBefore(today);
            if (n < 0 && !unlimited && me.credits + n < 0) return new Reply(400, with(err(11, "not enough credits"), "total_points", String.valueOf(me.credits)));
            if (n > 0 || !unlimited) me.credits += n;
        }
        if ("1".equals(purchase)) me.viewsUnlocked = true;
        return ok("user_id", me.id, "purchase", purchase, "points", points, "purchase_date", today.toString(),
                "total_points", String.valueOf(me.credits), "unlimited_to_date", me.unlimitedTo == null ? null : me.unlimitedTo.toString());
    }

    /** Sends a chat request (status "send"), or accepts / declines one received from the user named. */
    private Reply chatRequest(Req r, User me) {
        User t = byId(p(r, "user_id"));
        if (t == null || t == me) return ok200(err(7, "unknown user"));
        String status = String.valueOf(p(r, "status"));
        boolean accept = status.equals("accept"), decline = status.equals("decline");
        if (!accept && !decline && !status.equals("send")) return new Reply(400, err(10, "status is send, accept or decline"));
        Event q = requests.stream().filter(e -> e.status.equals("pending") && ((accept || decline) ? e.from == t.id && e.to == me.id : e.from == me.id && e.to == t.id))
                .findFirst().orElse(null);
        if (accept || decline) {
            if (q == null) return ok200(err(12, "no such chat request"));
            if (decline) {
                requests.remove(q);
                return ok();
            }
            q.status = "accepted";
            conv(me, t).hidden.clear();
            notice(t, "chat_accepted", "Chat request accepted", me.pseudo + " accepted your chat request");
        } else if (q == null) {
            requests.add(new Event(me.id, t.id));
            notice(t, "chat_request", "New chat request", me.pseudo + " would like to chat with you");
        }
        return ok();
    }

    /** One profile as both of the app's parsers read it; the user's own carries its private parts. */
    Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> p = obj("id", u.id, "username", u.username, "pseudonime", u.pseudo, "pseudo", u.pseudo,
                "first_name", u.first, "last_name", u.last, "age", age(u), "birthday", u.birthday, "desc", u.desc,
                "education", u.education, "location", u.location, "gender_male", u.male,
                "interested_plus_male", u.plusMale, "interested_plus_female", u.plusFemale,
                "relationship", obj("name", u.relationship), "religion", obj("name", u.religion),
                "smoker", u.smoker, "coffee", u.coffee, "phone_number", u.phone, "time_zone", u.timeZone, "timeZone", u.timeZone,
                "profile_picture", u.album, "position", u.lat == null ? List.of() : List.of(obj("city", u.city, "country", u.country,
                        "country_code", u.countryCode, "latitude", u.lat, "longtitude", u.lon, "coord", obj("type", "Point", "coordinates", List.of(u.lat, u.lon)))),
                "user_account", obj("id", u.id, "is_stuff", false, "is_active", true, "date_joined", iso(u.joined), "last_login", iso(u.lastLogin)),
                "userAccount", u.id, "last_login", iso(u.lastLogin), "connected", false, "friends_in_common", 0,
                "visibility", viewer.zapped.contains(u.id) ? 0 : 1, "views_count", views.stream().filter(v -> v.to == u.id).count());
        if (u != viewer && u.lat != null && viewer.lat != null) p.put("distance", Math.round(distance(viewer, u) * 1000) / 1000.0);
        if (u == viewer) {
            p.put("filter", obj("me", true, "age_min", u.ageMin, "age_max", u.ageMax, "male", u.wantMale, "female", u.wantFemale, "visible_in_radar", u.radarVisible));
            p.put("notification", obj("message", u.pushMessage, "chat_request", u.pushChatRequest, "daily_luck", u.pushDailyLuck));
            boolean unlimited = u.unlimitedTo != null && !u.unlimitedTo.isBefore(LocalDate.now(ZoneOffset.UTC));
            p.put("credits", obj("credits", u.credits, "unlimited_to_date", unlimited ? u.unlimitedTo.toString() : ""));
            p.put("view_profile_views", u.viewsUnlocked);
            p.put("wish_list", u.wishes.keySet().stream().map(users::get).filter(t -> t != null).map(t -> profile(t, u)).toList());
            p.put("chat_request", requests.stream().filter(q -> q.from == u.id && q.status.equals("pending") && users.containsKey(q.to))
                    .map(q -> obj(String.valueOf(q.to), users.get(q.to).pseudo)).toList());
            p.put("likes", likes.stream().filter(l -> l.from == u.id && users.containsKey(l.to)).map(l -> obj(String.valueOf(l.to), users.get(l.to).pseudo)).toList());
        }
        return p;
    }

    private Map<String, Object> message(Conv c, Msg m, User me) {
        return obj("conversationid", users.get(c.a).username + "_" + users.get(c.b).username,
                "fromjid", users.get(m.from).username + "@" + CHAT_HOST, "tojid", users.get(m.to).username + "@" + CHAT_HOST,
                "image", m.image, "audio", m.audio, "body", m.body, "sentdate", m.date, "read", m.to != me.id || m.read);
    }

    private Map<String, Object> picture(String name, int order, boolean profile) {
        return obj("order", order, "name", name, "width", 480, "height", 480, "profile", profile, "visible", true, "url", MEDIA_URL + "profile/" + name);
    }

    private void delete(User me) {
        users.remove(me.id);
        for (List<Event> list : List.of(requests, likes, views, meetings)) list.removeIf(e -> e.from == me.id || e.to == me.id);
        convs.values().removeIf(c -> c.a == me.id || c.b == me.id);
        notices.removeIf(n -> n.to() == me.id);
        for (User o : users.values()) {
            o.zapped.remove(me.id);
            o.wishes.remove(me.id);
        }
    }

    /** Runs the chat-account command held in the property; returns an error text or null. */
    private static String chat(String property, String... args) {
        String cmd = System.getProperty(property);
        if (cmd == null || cmd.isBlank()) {
            System.out.println("[app-server] " + property + " unset: no chat account change for " + args[0]);
            return null;
        }
        try {
            List<String> argv = new ArrayList<>(List.of(cmd.trim().split("\\s+")));
            argv.addAll(List.of(args));
            Process process = new ProcessBuilder(argv).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            process.waitFor();
            return process.exitValue() == 0 ? null : "chat account: " + out;
        } catch (Exception e) {
            return "chat account: " + e;
        }
    }

    private void notice(User to, String kind, String title, String content) {
        notices.add(new Notice(to.id, kind, title, content, now()));
    }

    private Conv conv(User x, User y) {
        return convs.computeIfAbsent(Math.min(x.id, y.id) + ":" + Math.max(x.id, y.id), k -> new Conv(x.id, y.id));
    }

    private User byName(String name) {
        if (name == null) return null;
        String local = name.toLowerCase().replaceAll("@.*$", "");
        return users.values().stream().filter(u -> u.username.equals(local)).findFirst().orElse(null);
    }

    private User byId(String id) {
        try {
            return id == null ? null : users.get((int) Double.parseDouble(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean matches(User me, User v) {
        Integer age = age(v);
        return (v.male ? me.wantMale : me.wantFemale) && (age == null || (age >= me.ageMin && age <= me.ageMax));
    }

    static Integer age(User u) {
        try {
            return Period.between(LocalDate.parse(u.birthday, MDY), LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (Exception e) {
            return null;
        }
    }

    static double distance(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static long last(List<Event> events) {
        return events.stream().mapToLong(e -> e.date).max().orElse(0);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    static String p(Req r, String... keys) {
        for (String k : keys) if (r.params.get(k) != null) return r.params.get(k);
        return null;
    }

    static String text(JsonObject o, String key, String otherwise) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? otherwise : e.getAsString();
    }

    static double num(String s, double otherwise) {
        try {
            return s == null ? otherwise : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static boolean flag(String s, boolean otherwise) {
        return s == null ? otherwise : Boolean.parseBoolean(s.trim());
    }

    /** An ordered map of the pairs given, leaving out null values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }

    static Map<String, Object> err(int code, String desc) {
        return obj("success", 0, "error", code, "desc", desc);
    }

    static Reply ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "success";
        all[1] = 1;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return new Reply(200, obj(all));
    }

    static Reply ok200(Map<String, Object> body) {
        return new Reply(200, body);
    }
}
