// Stand-in for the app's backend, another program that can't be had here. It keeps its data in
// memory and serves, on this machine's loopback: the HTTP API (form posts to /api/<call>, JSON
// answers) on one port, the WebSocket relay ("name:{json}" frames) on the next port, and the
// TalleVia media server (HTTPS with a self-signed certificate made at start, Basic authorization,
// /config, /api/sessions, /api/tokens, and a secure WebSocket for joining and leaving sessions)
// on a third port and the one after it. Register and login are the licence check: as a licence
// server it always refuses them. Start: java backend.Backend [apiPort] [talleViaPort]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    static class Contact {
        String id, phone, name, extra;
        Contact(String id, String phone, String name, String extra) { this.id = id; this.phone = phone; this.name = name; this.extra = extra; }
    }

    static class Group {
        String host;
        final Map<String, Contact> contacts = new LinkedHashMap<>();
        final Set<String> talkA = new LinkedHashSet<>(), talkB = new LinkedHashSet<>();
        final Set<String> talkingA = new LinkedHashSet<>(), talkingB = new LinkedHashSet<>();
        String servers = "[]";
    }

    static class Account {
        String phone, realname, extra, isoA, isoB;
    }

    /** Registered phones (members that synced), by number. */
    final Map<String, Account> accounts = new HashMap<>();
    final List<Group> groups = new ArrayList<>();
    /** Phone to its private call room, while in one. */
    final Map<String, String> isoRooms = new HashMap<>();
    /** Media-server sessions: session id to its tokens and joined participants. */
    final Map<String, Set<String>> mediaTokens = new HashMap<>();
    final Map<String, Set<String>> mediaParticipants = new HashMap<>();
    public String version;
    final String secret;
    private final JSONArray regions;
    private int nextId = 1;

    private HttpServer api;
    private Relay relay;
    private HttpsServer media;
    private MediaSocket mediaSocket;

    public Backend(String version, String secret) throws IOException {
        this.version = version;
        this.secret = secret;
        try (InputStream in = Backend.class.getResourceAsStream("regions.json")) {
            regions = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        String version = "1.0";
        File manifest = new File("src/main/AndroidManifest.xml");
        if (manifest.exists()) {
            Matcher m = Pattern.compile("versionName=\"([^\"]*)\"").matcher(Files.readString(manifest.toPath()));
            if (m.find()) version = m.group(1);
        }
        Backend backend = new Backend(version, "MY_SECRET");
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8880, args.length > 1 ? Integer.parseInt(args[1]) : 4443);
        System.out.println("backend stand-in: API on 127.0.0.1:" + backend.api.getAddress().getPort() + ", relay on the next port, media server on "
                + backend.media.getAddress().getPort() + " and the next; version " + version);
    }

    public void start(int apiPort, int mediaPort) throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        api.createContext("/api/", this::serveApi);
        api.setExecutor(Executors.newCachedThreadPool());
        api.start();
        relay = new Relay(apiPort + 1);
        relay.setReuseAddr(true);
        relay.start();
        SSLContext ssl = selfSignedContext();
        media = HttpsServer.create(new InetSocketAddress("127.0.0.1", mediaPort), 0);
        media.setHttpsConfigurator(new HttpsConfigurator(ssl));
        media.createContext("/", this::serveMedia);
        media.setExecutor(Executors.newCachedThreadPool());
        media.start();
        mediaSocket = new MediaSocket(mediaPort + 1);
        mediaSocket.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        mediaSocket.setReuseAddr(true);
        mediaSocket.start();
    }

    public void stop() throws InterruptedException {
        api.stop(0);
        media.stop(0);
        relay.stop(1000);
        mediaSocket.stop(1000);
    }

    /** Whether a phone is logged in on the relay. */
    public boolean online(String phone) {
        return relay.online(phone);
    }

    /** How many phones have joined a media-server session. */
    public synchronized int participants(String session) {
        return mediaParticipants.getOrDefault(session, Set.of()).size();
    }

    /** A fresh certificate for this run, made by the JDK's keytool. */
    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("media", ".p12");
        store.delete();
        char[] pass = "changeit".toCharArray();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "media", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---------------------------------------------------------------- data

    synchronized Group groupOf(String phone) {
        for (Group g : groups) if (g.contacts.values().stream().anyMatch(c -> c.phone.equals(phone))) return g;
        return null;
    }

    private Contact contactOf(Group g, String phone) {
        for (Contact c : g.contacts.values()) if (c.phone.equals(phone)) return c;
        return null;
    }

    private Contact addContact(Group g, String phone, String name, String extra) {
        Contact c = new Contact(String.valueOf(nextId++), phone, name, extra);
        g.contacts.put(c.id, c);
        return c;
    }

    private String nameOf(String phone) {
        Group g = groupOf(phone);
        Contact c = g == null ? null : contactOf(g, phone);
        return c == null ? phone : c.name;
    }

    private Account account(String phone) {
        return accounts.computeIfAbsent(phone, p -> {
            Account a = new Account();
            a.phone = p;
            a.realname = p;
            a.extra = "";
            return a;
        });
    }

    private static JSONObject reply(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Object orNull(String s) {
        return s == null ? JSONObject.NULL : s;
    }

    /** One API call: its name and form fields in, the JSON answer's text out. */
    public synchronized String call(String name, Map<String, String> p) {
        try {
            return answer(name, p).toString();
        } catch (JSONException | RuntimeException e) {
            return "{\"code\":\"400\",\"msg\":\"bad request\"}";
        }
    }

    private JSONObject answer(String name, Map<String, String> p) throws JSONException {
        String phone = p.get("phone_number");
        Group g = phone == null ? null : groupOf(phone);
        switch (name) {
            case "get_version":
                return reply("200", "ok").put("version_code", version).put("download_url", "http://127.0.0.1/multicall.apk");
            case "register":
                return reply("105", "licence refused").put("version_code", version);
            case "login":
                boolean known = accounts.containsKey(phone) || g != null;
                return known ? reply("106", "payment needed").put("version_code", version)
                        : reply("105", "unknown number").put("version_code", version);
            case "check_phone_register":
                return accounts.containsKey(phone) ? reply("200", "registered") : reply("100", "not registered");
            case "get_profile": {
                Account a = accounts.get(phone);
                return reply("200", "ok").put("realname", a == null ? phone : a.realname).put("extra", a == null ? "" : a.extra)
                        .put("main_phone_number", orNull(g == null ? null : g.host));
            }
            case "get_contacts": {
                JSONArray data = new JSONArray();
                String search = p.getOrDefault("search", "");
                if (g != null) for (Contact c : g.contacts.values()) {
                    if (c.phone.contains(search) || c.name.contains(search)) data.put(contactJson(c));
                }
                return reply("200", "ok").put("data", data);
            }
            case "get_talka_list":
            case "get_talkb_list": {
                JSONArray data = new JSONArray();
                if (g != null) for (String member : talk(g, name.equals("get_talka_list"))) {
                    Contact c = contactOf(g, member);
                    if (c != null) data.put(contactJson(c));
                }
                return reply("200", "ok").put("data", data);
            }
            case "get_iso_info": {
                Account a = accounts.get(phone);
                JSONObject data = new JSONObject();
                isoJson(data, "isoa", g, a == null ? null : a.isoA);
                isoJson(data, "isob", g, a == null ? null : a.isoB);
                return reply("200", "ok").put("data", data);
            }
            case "new_contact":
                if (g == null || !phone.equals(g.host)) return reply("109", "not the main user");
                return addChecked(g, p.get("contact_number"), p.get("contact_name"), p.get("contact_extra"), null);
            case "batch_new_contact": {
                if (g == null || !phone.equals(g.host)) return reply("109", "not the main user");
                JSONArray list = new JSONArray(p.get("contacts"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject one = list.getJSONObject(i);
                    JSONObject refused = refusal(g, one.getString("telephone"), one.getString("username"), null);
                    if (refused != null) return refused;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject one = list.getJSONObject(i);
                    addContact(g, one.getString("telephone"), one.getString("username"), "");
                }
                return reply("200", "ok");
            }
            case "update_contact": {
                Contact c = g == null ? null : g.contacts.get(p.get("id"));
                if (c == null || !phone.equals(g.host)) return reply("104", "no such contact");
                return addChecked(g, p.get("contact_number"), p.get("contact_name"), p.get("contact_extra"), c);
            }
            case "delete_contact": {
                if (g == null || !phone.equals(g.host)) return reply("109", "not the main user");
                JSONArray list = new JSONArray(p.get("contacts"));
                for (int i = 0; i < list.length(); i++) removeMember(g, list.getJSONObject(i).getString("phone_number"));
                return reply("200", "ok");
            }
            case "send_member_info": {
                String host = p.get("host_number");
                if (!accounts.containsKey(host)) return reply("108", "no such host");
                Group hg = groupOf(host);
                if (hg == null || !host.equals(hg.host)) return reply("106", "not a host");
                if (contactOf(hg, phone) != null) return reply("107", "already in the group");
                if (g != null) removeMember(g, phone);
                Account a = account(phone);
                a.realname = p.get("realname");
                a.extra = p.get("extra");
                addContact(hg, phone, a.realname, a.extra);
                return reply("200", "ok");
            }
            case "data_sync": {
                Account a = account(phone);
                a.realname = p.get("realname");
                a.extra = p.get("extra");
                if (g == null) {
                    g = new Group();
                    groups.add(g);
                    addContact(g, phone, a.realname, a.extra);
                }
                g.host = phone;
                g.servers = p.get("servers");
                Contact self = contactOf(g, phone);
                self.name = a.realname;
                self.extra = a.extra;
                return reply("200", "ok");
            }
            case "update_user_role": {
                if (g == null) return reply("105", "not in a group");
                if ("1".equals(p.get("is_main"))) g.host = phone;
                else if (phone.equals(g.host)) g.host = null;
                return reply("200", "ok").put("main_userid", orNull(g.host));
            }
            case "change_phone": {
                String newPhone = p.get("new_phone_number");
                if (accounts.containsKey(newPhone) || groupOf(newPhone) != null) return reply("106", "number in use");
                Account a = accounts.remove(phone);
                if (a != null) { a.phone = newPhone; accounts.put(newPhone, a); }
                for (Account other : accounts.values()) {
                    if (phone.equals(other.isoA)) other.isoA = newPhone;
                    if (phone.equals(other.isoB)) other.isoB = newPhone;
                }
                if (g != null) {
                    contactOf(g, phone).phone = newPhone;
                    if (phone.equals(g.host)) g.host = newPhone;
                    if (g.talkA.remove(phone)) g.talkA.add(newPhone);
                    if (g.talkB.remove(phone)) g.talkB.add(newPhone);
                }
                return reply("200", "ok");
            }
            case "get_regions": {
                JSONArray data = new JSONArray();
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject r = regions.getJSONObject(i);
                    data.put(new JSONObject().put("id", r.getString("id")).put("title", r.getString("title")));
                }
                return reply("200", "ok").put("data", data);
            }
            case "get_seller_info": {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject r = regions.getJSONObject(i);
                    if (r.getString("id").equals(p.get("region_id"))) return reply("200", "ok").put("data", r.getJSONArray("sellers"));
                }
                return reply("104", "no such region");
            }
            default:
                return reply("404", "no such call");
        }
    }

    private JSONObject contactJson(Contact c) throws JSONException {
        return new JSONObject().put("id", c.id).put("phone_number", c.phone).put("contact_name", c.name).put("contact_extra", c.extra);
    }

    private void isoJson(JSONObject data, String slot, Group g, String member) throws JSONException {
        Contact c = g == null || member == null ? null : contactOf(g, member);
        data.put(slot + "_phone_number", orNull(member));
        data.put(slot + "_username", orNull(c == null ? member : c.name));
        data.put(slot + "_extra", orNull(c == null ? null : c.extra));
    }

    /** 106: number already in this group, 107: name already in it, 108: number in another group. */
    private JSONObject refusal(Group g, String number, String name, Contact self) throws JSONException {
        for (Contact c : g.contacts.values()) {
            if (c == self) continue;
            if (c.phone.equals(number)) return reply("106", "number exists");
            if (c.name.equals(name)) return reply("107", "name exists");
        }
        Group other = groupOf(number);
        if (other != null && other != g) return reply("108", "number in another group");
        return null;
    }

    private JSONObject addChecked(Group g, String number, String name, String extra, Contact existing) throws JSONException {
        JSONObject refused = refusal(g, number, name, existing);
        if (refused != null) return refused;
        if (existing == null) {
            addContact(g, number, name, extra);
        } else {
            existing.phone = number;
            existing.name = name;
            existing.extra = extra;
        }
        return reply("200", "ok");
    }

    /** A talk group's members: the group's main user, then those added. */
    private Set<String> talk(Group g, boolean a) {
        Set<String> members = new LinkedHashSet<>();
        if (g.host != null) members.add(g.host);
        members.addAll(a ? g.talkA : g.talkB);
        return members;
    }

    private void removeMember(Group g, String phone) {
        Contact c = contactOf(g, phone);
        if (c == null || phone.equals(g.host)) return;
        g.contacts.remove(c.id);
        g.talkA.remove(phone);
        g.talkB.remove(phone);
        for (Account a : accounts.values()) {
            if (phone.equals(a.isoA)) a.isoA = null;
            if (phone.equals(a.isoB)) a.isoB = null;
        }
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new HashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        send(ex, 200, call(name, params));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- relay

    class Relay extends WebSocketServer {
        Relay(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }

        @Override
        public void onMessage(WebSocket conn, String frame) {
            int colon = frame.indexOf(':');
            if (colon < 0) return;
            try {
                JSONObject json = colon + 1 < frame.length() ? new JSONObject(frame.substring(colon + 1)) : new JSONObject();
                synchronized (Backend.this) {
                    relay(conn, frame.substring(0, colon), json);
                }
            } catch (JSONException e) {
                conn.send("error:{}");
            }
        }

        void sendTo(String phone, String name, JSONObject json) {
            for (WebSocket c : getConnections()) if (phone.equals(c.getAttachment()) && c.isOpen()) c.send(name + ":" + json);
        }

        boolean online(String phone) {
            return getConnections().stream().anyMatch(c -> phone.equals(c.getAttachment()) && c.isOpen());
        }
    }

    private void toMembers(Iterable<String> phones, String name, JSONObject json) {
        for (String phone : phones) relay.sendTo(phone, name, json);
    }

    private static Set<String> memberPhones(Group g) {
        Set<String> phones = new LinkedHashSet<>();
        for (Contact c : g.contacts.values()) phones.add(c.phone);
        return phones;
    }

    void relay(WebSocket conn, String name, JSONObject m) throws JSONException {
        String phone = m.optString("phone_number", m.optString("phone1", null));
        if (name.equals("login")) {
            conn.setAttachment(phone);
            return;
        }
        Group g = phone == null ? null : groupOf(phone);
        if (g == null) return;
        boolean a = name.endsWith("a");
        switch (name) {
            case "start_talka":
            case "start_talkb":
                if (!talk(g, a).contains(phone)) return;
                (a ? g.talkingA : g.talkingB).add(phone);
                toMembers(talk(g, a), name, new JSONObject());
                break;
            case "stop_talka":
            case "stop_talkb": {
                Set<String> talking = a ? g.talkingA : g.talkingB;
                talking.remove(phone);
                toMembers(talk(g, a), name, new JSONObject().put("remain", String.valueOf(talking.size())));
                break;
            }
            case "start_isoa":
            case "start_isob": {
                String callee = m.getString("phone2");
                String room = "iso_" + phone + "_" + callee;
                if (!relay.online(callee) || isoRooms.containsKey(callee) || isoRooms.containsKey(phone)) {
                    relay.sendTo(phone, name, new JSONObject().put("result", "0").put("initiator", "null").put("roomname", "null"));
                    return;
                }
                isoRooms.put(phone, room);
                isoRooms.put(callee, room);
                // The caller keeps its slot's labels ("null"); the callee's slot shows the caller.
                relay.sendTo(phone, name, new JSONObject().put("result", "1").put("initiator", "null").put("roomname", room));
                relay.sendTo(callee, name, new JSONObject().put("result", "1").put("initiator", nameOf(phone)).put("roomname", room));
                break;
            }
            case "stop_isoa":
            case "stop_isob": {
                String room = isoRooms.get(phone);
                if (room == null) return;
                isoRooms.values().removeIf(room::equals);
                JSONObject stop = new JSONObject().put("roomname", room);
                relay.sendTo(phone, name, stop);
                relay.sendTo(m.getString("phone2"), name, stop);
                break;
            }
            case "add_talka":
            case "add_talkb": {
                if (!phone.equals(g.host)) return;
                JSONArray list = new JSONArray(m.getString("phone_list"));
                for (int i = 0; i < list.length(); i++) {
                    String member = list.getJSONObject(i).getString("phone_number");
                    if (contactOf(g, member) != null) (a ? g.talkA : g.talkB).add(member);
                }
                toMembers(memberPhones(g), name, new JSONObject());
                break;
            }
            case "del_talka":
            case "del_talkb":
                if (!phone.equals(g.host)) return;
                (a ? g.talkA : g.talkB).remove(m.getString("del_number"));
                (a ? g.talkingA : g.talkingB).remove(m.getString("del_number"));
                toMembers(memberPhones(g), name, new JSONObject());
                break;
            case "add_isoa":
            case "add_isob":
            case "del_isoa":
            case "del_isob": {
                Account acc = account(phone);
                String value = name.startsWith("add") ? m.getString("phone2") : null;
                if (a) acc.isoA = value; else acc.isoB = value;
                relay.sendTo(phone, name, new JSONObject());
                break;
            }
            case "stop_all_talk":
                if (!phone.equals(g.host)) return;
                g.talkingA.clear();
                g.talkingB.clear();
                toMembers(memberPhones(g), name, new JSONObject());
                break;
            case "change_user_role":
            case "data_sync":
                for (String member : memberPhones(g)) {
                    relay.sendTo(member, name, new JSONObject().put("is_main", member.equals(g.host) ? "1" : "0").put("main_userid", orNull(g.host)));
                }
                break;
            case "want_change_role":
                if (g.host != null) relay.sendTo(g.host, name, new JSONObject().put("phone_number", phone).put("user_name", nameOf(phone)));
                break;
            case "allow_change_role":
                relay.sendTo(phone, name, new JSONObject().put("result", m.getString("result")));
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- media server

    private void serveMedia(HttpExchange ex) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(("OPENVIDUAPP:" + secret).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "{\"message\":\"unauthorized\"}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(in);
        try {
            synchronized (this) {
                if (path.equals("/config")) {
                    send(ex, 200, new JSONObject().put("version", version).put("sessions", mediaTokens.size()).toString());
                } else if (path.equals("/api/sessions") && ex.getRequestMethod().equals("POST")) {
                    String id = new JSONObject(in.toString("UTF-8")).getString("customSessionId");
                    boolean exists = mediaTokens.containsKey(id);
                    mediaTokens.putIfAbsent(id, new LinkedHashSet<>());
                    mediaParticipants.putIfAbsent(id, new LinkedHashSet<>());
                    send(ex, exists ? 409 : 200, new JSONObject().put("id", id).toString());
                } else if (path.equals("/api/tokens") && ex.getRequestMethod().equals("POST")) {
                    String id = new JSONObject(in.toString("UTF-8")).getString("session");
                    if (!mediaTokens.containsKey(id)) {
                        send(ex, 404, "{\"message\":\"no such session\"}");
                        return;
                    }
                    String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
                    String token = "wss://" + host + ":" + mediaSocket.getPort() + "?sessionId=" + id + "&token=tok_" + nextId++;
                    mediaTokens.get(id).add(token);
                    send(ex, 200, new JSONObject().put("id", token).put("token", token).toString());
                } else {
                    send(ex, 404, "{\"message\":\"not found\"}");
                }
            }
        } catch (JSONException e) {
            send(ex, 400, "{\"message\":\"bad request\"}");
        }
    }

    class MediaSocket extends WebSocketServer {
        MediaSocket(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            leave(conn);
        }

        private void leave(WebSocket conn) {
            String[] joined = conn.getAttachment();
            if (joined == null) return;
            synchronized (Backend.this) {
                mediaParticipants.get(joined[0]).remove(joined[1]);
            }
            conn.setAttachment(null);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject rpc = new JSONObject(message);
                JSONObject params = rpc.optJSONObject("params");
                JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", rpc.getInt("id"));
                if (rpc.getString("method").equals("joinRoom")) {
                    String session = params.getString("session");
                    String token = params.getString("token");
                    synchronized (Backend.this) {
                        if (!mediaTokens.getOrDefault(session, Set.of()).contains(token)) {
                            conn.send(answer.put("error", new JSONObject().put("message", "bad token")).toString());
                            return;
                        }
                        mediaParticipants.get(session).add(token);
                    }
                    conn.setAttachment(new String[]{session, token});
                    conn.send(answer.put("result", new JSONObject().put("id", token).put("sessionId", session)).toString());
                } else if (rpc.getString("method").equals("leaveRoom")) {
                    leave(conn);
                    conn.send(answer.put("result", new JSONObject()).toString());
                }
            } catch (JSONException e) {
                conn.send("{\"error\":{\"message\":\"bad request\"}}");
            }
        }
    }
}
