/*
 * Stand-in for a store's water-treatment controller, a device of the cloud stand-in (same process).
 * Frames (hex in params.data.raw): 48 len type msgId cmd ... checksum, checksum = sum of the bytes before it mod 256.
 *   status query 480602010051 -> the status frame 48 24 01 msgId 01 <state bytes 6..35> checksum (36 bytes);
 *   command 4808020102 nn vv cc -> state byte 21+nn (counted from 1, as the tank screens read them: s22 = nn 01) = vv,
 *   answered with the new status frame. Answers: {"action":"devSend","code":200,"params":{devTid,ctrlKey,data:{raw}}}.
 * As a gateway it answers appSend {cmdId, subMid, overtime}; while overtime > 0 the sub-device of that subMid joins
 * and the gateway pushes {"action":"addSubDev","params":{devTid,subDevTid,subMid}} to its owner.
 * Ways to start: start() = online now; awaitConfig() = waits for a Wi-Fi configuration and comes online with the PIN
 * of the first configuration the cloud sees (see CloudServer getNewDeviceList); awaitSoftAp() = listens on a loopback
 * TCP port (point the setting hekrconfig.softAp at softAp()) for "ssid=..&password=..&pinCode=..&end", answers its
 * devConfig JSON line and comes online with that PIN.
 */
package stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DeviceStandIn {
    public final String devTid, ctrlKey, bindKey;
    private final CloudServer cloud;
    private final byte[] frame = {0x48, 36, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private ServerSocket softAp;

    private DeviceStandIn(CloudServer cloud, String devTid) {
        this.cloud = cloud;
        synchronized (cloud) {
            if (!cloud.devices.containsKey(devTid)) cloud.addDevice(devTid, null, null);
            CloudServer.Device d = cloud.devices.get(devTid);
            this.devTid = devTid;
            ctrlKey = d.ctrlKey;
            bindKey = d.bindKey;
        }
    }

    public static DeviceStandIn start(CloudServer cloud, String devTid) {
        DeviceStandIn device = new DeviceStandIn(cloud, devTid);
        cloud.online(device, null);
        return device;
    }

    public static DeviceStandIn awaitConfig(CloudServer cloud, String devTid) {
        DeviceStandIn device = new DeviceStandIn(cloud, devTid);
        synchronized (cloud) {
            cloud.awaiting.add(device);
        }
        return device;
    }

    public static DeviceStandIn awaitSoftAp(CloudServer cloud, String devTid) throws IOException {
        final DeviceStandIn device = new DeviceStandIn(cloud, devTid);
        device.softAp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(device::serveSoftAp, "softap-" + devTid);
        t.setDaemon(true);
        t.start();
        return device;
    }

    /** host:port of the soft-AP listener, for the setting hekrconfig.softAp. */
    public String softAp() { return "127.0.0.1:" + softAp.getLocalPort(); }

    public void stop() throws IOException {
        cloud.offline(this);
        if (softAp != null) softAp.close();
    }

    /** Joins the Wi-Fi with the PIN it was configured with: reports its steps to the PIN's holder, then comes online. */
    void join(String pin) {
        for (int step = 1; step <= 3; step++) cloud.push(this, pin, devConfig(pin, step));
        cloud.online(this, pin);
    }

    /** Answers a message the cloud hands over (called under the cloud's lock). */
    ObjectNode handle(JsonNode message) {
        JsonNode data = message.path("params").path("data");
        if (data.has("subMid")) return gateway(message, data);
        byte[] b = hex(data.path("raw").asText(""));
        if (b == null || b.length < 6 || b[0] != 0x48 || (b[1] & 0xFF) != b.length || sum(b, b.length - 1) != b[b.length - 1]) {
            return CloudServer.answer(message, 400, "帧格式或校验错误");
        }
        if (b[4] == 0x02 && b.length == 8 && b[5] >= 1 && b[5] <= 14) frame[20 + b[5]] = b[6];
        else if (b[4] != 0x00) return CloudServer.answer(message, 400, "未知命令");
        frame[3] = b[3];
        return status();
    }

    /** The current status frame as the device sends it. */
    ObjectNode status() {
        frame[frame.length - 1] = sum(frame, frame.length - 1);
        StringBuilder raw = new StringBuilder();
        for (byte x : frame) raw.append(String.format("%02X", x & 0xFF));
        ObjectNode a = CloudServer.JSON.createObjectNode().put("action", "devSend").put("code", 200);
        a.putObject("params").put("devTid", devTid).put("ctrlKey", ctrlKey).putObject("data").put("raw", raw.toString());
        return a;
    }

    private ObjectNode gateway(JsonNode message, JsonNode data) {
        String subMid = data.path("subMid").asText();
        if (data.path("overtime").asInt() > 0) {
            ObjectNode add = CloudServer.JSON.createObjectNode().put("action", "addSubDev");
            add.putObject("params").put("devTid", devTid).put("subDevTid", devTid + "_" + subMid).put("subMid", subMid);
            cloud.push(this, null, add);
        }
        return CloudServer.answer(message, 200, "ok");
    }

    private ObjectNode devConfig(String pin, int step) {
        ObjectNode m = CloudServer.JSON.createObjectNode().put("action", "devConfig").put("ip", "127.0.0.1");
        m.putObject("params").put("devTid", devTid).put("STEP", step).put("code", 200).put("PIN", pin).put("bind", 1);
        return m;
    }

    private void serveSoftAp() {
        while (!softAp.isClosed()) {
            try (Socket s = softAp.accept()) {
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                String text = "";
                for (int c; !text.endsWith("&end") && (c = in.read()) >= 0; ) {
                    got.write(c);
                    text = new String(got.toByteArray(), StandardCharsets.UTF_8);
                }
                String pin = null;
                for (String kv : text.split("&")) if (kv.startsWith("pinCode=")) pin = kv.substring(8);
                if (pin == null || pin.isEmpty()) continue;
                s.getOutputStream().write((devConfig(pin, 3) + "\n").getBytes(StandardCharsets.UTF_8));
                cloud.online(this, pin);
            } catch (IOException e) {
                // closed by stop(), or a peer that went away
            }
        }
    }

    private static byte sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += b[i] & 0xFF;
        return (byte) s;
    }

    private static byte[] hex(String text) {
        if (text.length() % 2 != 0 || !text.matches("[0-9a-fA-F]*")) return null;
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
