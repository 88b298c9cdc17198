/*
 * Stand-in for the device cloud (its user API), for tests and local runs: plain JDK HTTP server on 127.0.0.1 with an
 * in-memory store seeded from the "cloud" section of the resource "/seed.json". Point the app at it with the system
 * property swimming.hekrUrl = url(). Devices are DeviceStandIn objects in the same process.
 * Every path but login needs the header "Authorization: Bearer <access_token>" (401 otherwise).
 *   POST login {username,password} -> {access_token, token_type}      POST logout -> {}
 *   GET getPINCode?ssid= -> {PINCode}                                   (a PIN issued to the signed-in user)
 *   GET getNewDeviceList?pinCode=&ssid= -> [device record + bindResultCode (0 bound to you, 1 bound elsewhere)]
 *   POST deviceBindStatus [{devTid,bindKey}] -> [{devTid,bindKey,forceBind,bindToUser,cidName,logo}]
 *   POST device {devTid,bindKey,deviceName,desc} -> device record     (binds it to the signed-in user)
 *   POST queryOwner {devTid,bindKey} -> {message}
 *   GET devSendAndRecv?devTid&ctrlKey&type=devSend&startTime&endTime&page&size -> {content:[{devTid,type,timestamp,data:{raw}}]}, newest first
 *   POST msg/send <message for params.devTid> -> the device's answer   GET msg/poll -> [messages devices pushed to you]
 */
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

public class CloudServer {
    static final ObjectMapper JSON = new ObjectMapper();

    static class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** The cloud's record of a device. */
    static class Device {
        String devTid, ctrlKey, bindKey, owner, pin, name;
        DeviceStandIn online;
        final LinkedList<ObjectNode> frames = new LinkedList<>(); // frames it sent, newest first
    }

    final Map<String, String> passwords = new HashMap<>();       // username -> password
    final Map<String, String> tokens = new HashMap<>();          // access token -> username
    final Map<String, String> pins = new HashMap<>();            // PIN -> username it was issued to
    final Map<String, Device> devices = new LinkedHashMap<>();   // devTid -> record
    final List<DeviceStandIn> awaiting = new ArrayList<>();      // devices waiting for a Wi-Fi configuration
    final Map<String, List<JsonNode>> inbox = new HashMap<>();   // username -> messages pushed by devices
    private final Random random = new Random();
    private HttpServer server;

    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer();
        try (InputStream in = CloudServer.class.getResourceAsStream("/seed.json")) {
            JsonNode seed = JSON.readTree(in).path("cloud");
            for (JsonNode u : seed.path("users")) cloud.passwords.put(u.path("username").asText(), u.path("password").asText());
            for (JsonNode d : seed.path("devices")) {
                cloud.addDevice(d.path("devTid").asText(), d.path("ctrlKey").asText(null), d.path("owner").asText(null));
            }
        }
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.server.createContext("/", cloud::serve);
        cloud.server.start();
        return cloud;
    }

    public String url() { return "http://127.0.0.1:" + port(); }

    public int port() { return server.getAddress().getPort(); }

    /** Registers a device the cloud knows (keys made up when null); owner null = not bound. */
    public synchronized void addDevice(String devTid, String ctrlKey, String owner) {
        Device d = devices.get(devTid);
        if (d == null) devices.put(devTid, d = new Device());
        d.devTid = devTid;
        d.ctrlKey = ctrlKey != null ? ctrlKey : d.ctrlKey != null ? d.ctrlKey : key();
        if (d.bindKey == null) d.bindKey = key();
        d.owner = owner;
        d.name = devTid;
    }

    // ---------------------------------------------------------------- device side

    /** The device comes online; with a PIN it was just configured and is bound to the user the PIN was issued to. */
    synchronized void online(DeviceStandIn device, String pin) {
        Device d = devices.get(device.devTid);
        d.online = device;
        awaiting.remove(device);
        if (pin != null) {
            d.pin = pin;
            if (d.owner == null) d.owner = pins.get(pin);
        }
        sent(d, device.status());
    }

    synchronized void offline(DeviceStandIn device) {
        awaiting.remove(device);
        Device d = devices.get(device.devTid);
        if (d != null && d.online == device) d.online = null;
    }

    /** A message the device pushes: while being configured (pin given) to the user who holds the PIN, else to its owner. */
    synchronized void push(DeviceStandIn device, String pin, ObjectNode message) {
        String to = pin != null ? pins.get(pin) : devices.get(device.devTid).owner;
        if (to != null) inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
    }

    private void sent(Device d, ObjectNode answer) {
        if (!"devSend".equals(answer.path("action").asText())) return;
        ObjectNode frame = JSON.createObjectNode().put("devTid", d.devTid).put("type", "devSend")
                .put("timestamp", System.currentTimeMillis());
        frame.set("data", answer.path("params").path("data").deepCopy());
        d.frames.addFirst(frame);
    }

    // ---------------------------------------------------------------- endpoints

    private Object route(String path, String user, Map<String, String> q, JsonNode body) throws Fail {
        switch (path) {
            case "getPINCode": {
                String pin;
                do pin = String.format("%06d", random.nextInt(1000000)); while (pins.containsKey(pin));
                pins.put(pin, user);
                return JSON.createObjectNode().put("PINCode", pin);
            }
            case "getNewDeviceList": {
                String pin = q.get("pinCode");
                ArrayNode list = JSON.createArrayNode();
                if (pin == null || !user.equals(pins.get(pin))) return list;
                // The phone's configuration packets can't reach a device here; the app's first poll with the PIN
                // stands for them: every device waiting for a configuration now joins and comes online with it.
                // It reports its steps first and is listed as bound from the next poll on.
                List<DeviceStandIn> joined = new ArrayList<>(awaiting);
                for (DeviceStandIn w : joined) w.join(pin);
                for (Device d : devices.values()) {
                    if (!pin.equals(d.pin) || joined.contains(d.online)) continue;
                    ObjectNode r = record(d).put("bindResultCode", user.equals(d.owner) ? 0 : 1);
                    if (!user.equals(d.owner)) r.put("bindResultMsg", "E001:" + ownerMessage(d));
                    list.add(r);
                }
                return list;
            }
            case "deviceBindStatus": {
                ArrayNode list = JSON.createArrayNode();
                for (JsonNode e : body) {
                    Device d = devices.get(e.path("devTid").asText());
                    if (d == null || !d.bindKey.equals(e.path("bindKey").asText())) continue;
                    list.addObject().put("devTid", d.devTid).put("bindKey", d.bindKey).put("forceBind", false)
                            .put("bindToUser", d.owner != null && !d.owner.equals(user))
                            .put("cidName", "water/" + d.devTid).put("logo", "");
                }
                return list;
            }
            case "device": {
                Device d = keyed(body);
                if (d.owner != null && !d.owner.equals(user)) throw new Fail(403, ownerMessage(d));
                d.owner = user;
                if (body.hasNonNull("deviceName")) d.name = body.path("deviceName").asText();
                return record(d);
            }
            case "queryOwner":
                return JSON.createObjectNode().put("message", ownerMessage(keyed(body)));
            case "devSendAndRecv": {
                Device d = devices.get(q.get("devTid"));
                if (d == null || !d.ctrlKey.equals(q.get("ctrlKey"))) throw new Fail(400, "设备不存在或 ctrlKey 错误");
                long from = time(q.get("startTime"), Long.MIN_VALUE), to = time(q.get("endTime"), Long.MAX_VALUE);
                int page = Integer.parseInt(q.getOrDefault("page", "0")), size = Integer.parseInt(q.getOrDefault("size", "20"));
                List<ObjectNode> hits = new ArrayList<>();
                for (ObjectNode f : d.frames) {
                    long t = f.path("timestamp").asLong();
                    if (t >= from && t <= to && (!q.containsKey("type") || q.get("type").equals("devSend"))) hits.add(f);
                }
                ObjectNode out = JSON.createObjectNode();
                ArrayNode content = out.putArray("content");
                for (int i = page * size; i < hits.size() && i < (page + 1) * size; i++) content.add(hits.get(i));
                return out.put("totalElements", hits.size());
            }
            case "msg/send": {
                JsonNode params = body.path("params");
                Device d = devices.get(params.path("devTid").asText());
                if (d == null || !d.ctrlKey.equals(params.path("ctrlKey").asText())) return answer(body, 403, "设备不存在或 ctrlKey 错误");
                if (d.online == null) return answer(body, 404, "设备离线");
                ObjectNode a = d.online.handle(body);
                sent(d, a);
                return a;
            }
            case "msg/poll": {
                List<JsonNode> box = inbox.remove(user);
                return box == null ? JSON.createArrayNode() : JSON.createArrayNode().addAll(box);
            }
            default:
                throw new Fail(404, "no such path: " + path);
        }
    }

    private ObjectNode login(JsonNode body) throws Fail {
        String user = body.path("username").asText();
        if (!passwords.containsKey(user) || !passwords.get(user).equals(body.path("password").asText())) {
            throw new Fail(400, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return JSON.createObjectNode().put("access_token", token).put("token_type", "bearer");
    }

    private Device keyed(JsonNode body) throws Fail {
        Device d = devices.get(body.path("devTid").asText());
        if (d == null || !d.bindKey.equals(body.path("bindKey").asText())) throw new Fail(400, "devTid 或 bindKey 错误");
        return d;
    }

    private static ObjectNode record(Device d) {
        return JSON.createObjectNode().put("devTid", d.devTid).put("ctrlKey", d.ctrlKey).put("bindKey", d.bindKey)
                .put("deviceName", d.name).put("ownerUid", d.owner).put("online", d.online != null);
    }

    static ObjectNode answer(JsonNode message, int code, String desc) {
        ObjectNode a = JSON.createObjectNode().put("action", message.path("action").asText() + "Resp").put("code", code).put("desc", desc);
        a.set("params", message.path("params").deepCopy());
        return a;
    }

    private static String ownerMessage(Device d) {
        if (d.owner == null) return "设备未绑定";
        String o = d.owner.length() > 7 ? d.owner.substring(0, 3) + "****" + d.owner.substring(d.owner.length() - 4) : d.owner;
        return "设备已被用户 " + o + " 绑定";
    }

    private static long time(String text, long absent) throws Fail {
        try {
            return text == null ? absent : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(text).getTime();
        } catch (ParseException e) {
            throw new Fail(400, "时间格式错误: " + text);
        }
    }

    private String key() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE); }

    // ---------------------------------------------------------------- plumbing

    private void serve(HttpExchange x) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = x.getRequestURI().getPath().substring(1);
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = x.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
            JsonNode body = in.size() == 0 ? JSON.createObjectNode() : JSON.readTree(in.toByteArray());
            synchronized (this) {
                String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
                String token = auth.startsWith("Bearer ") ? auth.substring(7) : null, user = tokens.get(token);
                if (path.equals("login")) out = login(body);
                else if (user == null) throw new Fail(401, "token 无效");
                else if (path.equals("logout")) out = JSON.createObjectNode().put("user", tokens.remove(token));
                else out = route(path, user, q, body);
            }
        } catch (Fail f) {
            status = f.code;
            out = JSON.createObjectNode().put("code", f.code).put("desc", f.getMessage());
        } catch (Exception e) {
            status = 400;
            out = JSON.createObjectNode().put("code", 400).put("desc", String.valueOf(e));
        }
        byte[] bytes = JSON.writeValueAsBytes(out);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(bytes);
        }
    }
}
