/*
 * Exercises the Hekr configuration plug-in obtained through Hekr.getHekrConfig() against the local
 * cloud server and DeviceStandIn devices. It covers SoftAP and the older polling API for ordinary
 * devices, gateway binding, sub-devices joining through a gateway, the AirKiss encoder and
 * MessageFilter. Before each test the franchisee signs in to the cloud. The callback classes write
 * every reported device into the shared seen map and set volatile flags. The test thread polls
 * these with Stands.waitFor while the main looper is pumped.
 */
package me.welvelor.hekrconfig;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.config.ConfigGatewayDevice;
import me.welvelor.sdk.config.ConfigSubDevice;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.inter.HekrConfigCallback;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;
import me.welvelor.sdk.inter.HekrConfigGatewayCallback;
import me.welvelor.sdk.inter.HekrConfigSubCallback;
import stubs.cloud.DeviceStandIn;

import static aldafen.com.swimming.Stands.*;
import static me.welvelor.sdk.config.ConfigDevice.Status.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The configuration plug-in as the SDK stand-in loads it (Hekr.getHekrConfig()), against the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HekrConfigTest {
    /**
     * The application context passed to every configuration start.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The last report of each device, by devTid. */
    private final Map<String, ConfigDevice> seen = new ConcurrentHashMap<>();
    /**
     * error is set by Common.onError and stopped by Sub.onStop; both are volatile because
     * callbacks may arrive on other threads.
     */
    private volatile boolean error, stopped;
    /**
     * The gateway's answer to the message the sub-device session sends, set by
     * Sub.onAppSendSuccess.
     */
    private volatile String appSendAnswer;
    /**
     * Set by Sub.onResult each time a sub-device session reports its list.
     */
    private volatile List<ConfigSubDevice> subResult;

    @Before
    public void cloudLogin() {
        cloud.url(); // starts the stand-ins before the SDK reads its address
        // Blocks until the SDK reports a successful login, so pin() has a token to send.
        cloudSignIn();
    }

    @Test
    public void softApConfigurationBindsTheDevice() throws Exception {
        // The device waits for SoftAP credentials; its address reaches the plug-in through the
        // "hekrconfig.softAp" property, which is cleared at the end.
        DeviceStandIn device = DeviceStandIn.awaitSoftAp(cloud, "APDEV01");
        System.setProperty("hekrconfig.softAp", device.softAp());
        INewConfig config = Hekr.getHekrConfig().getNewConfig(ConfigType.COMMON_DEV);
        config.startSoftAPConfig(app, params("ssid", "StoreWifi", "password", "pw", "pinCode", ""), new Common());
        // Asserted with no wait, so the refusal of an empty PIN must happen inside
        // startSoftAPConfig itself.
        assertTrue(error); // no PIN: refused, nothing sent

        config.startSoftAPConfig(app, params("ssid", "StoreWifi", "password", "pw", "pinCode", pin()), new Common());
        // Later updates for the same devTid overwrite earlier ones, so this waits for the last
        // status to be a bind success.
        waitFor(() -> seen.containsKey("APDEV01") && seen.get("APDEV01").getCurrentStatus() == DEVICE_BIND_SUCCESS);
        assertEquals(device.ctrlKey, seen.get("APDEV01").getJson().getString("ctrlKey"));
        assertEquals(FRANCHISEE, seen.get("APDEV01").getJson().getString("ownerUid"));
        config.stopConfigSafely(0);
        // Stopping must release every Wi-Fi lock the run took.
        assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
        device.stop();
        System.clearProperty("hekrconfig.softAp");
    }

    @Test
    public void oldApiConfigurationReportsTheNewDevice() throws Exception {
        DeviceStandIn device = DeviceStandIn.awaitConfig(cloud, "OLDDEV01");
        // A thread-safe list, because getNewDevice may be called off the test thread.
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        boolean[] done = {false};
        // overtime is in seconds; the run ends after 3 s.
        Map<String, Object> params = params("ssid", "StoreWifi", "password", "pw", "pinCode", pin(), "overtime", 3);
        Hekr.getHekrConfig().getConfig(ConfigType.COMMON_DEV).startConfig(app, params, new HekrConfigDeviceListener() {
            public void getNewDevice(JSONObject device) {
                found.add(device);
            }

            public void getDeviceSuccess() {
                done[0] = true;
            }

            public void getDeviceFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> done[0]);
        assertEquals(1, found.size()); // reported once although every poll lists it
        assertEquals("OLDDEV01", found.get(0).getString("devTid"));
        assertEquals(0, found.get(0).getInt("bindResultCode"));
        assertEquals(device.ctrlKey, found.get(0).getString("ctrlKey"));
    }

    @Test
    public void oldApiRestartIsNotEndedByTheStoppedRun() throws Exception {
        // Both success and failure add one, so the count is the number of runs that ended.
        int[] results = {0};
        HekrConfigDeviceListener count = new HekrConfigDeviceListener() {
            public void getNewDevice(JSONObject device) {
            }

            public void getDeviceSuccess() {
                results[0]++;
            }

            public void getDeviceFail(int code, String message) {
                results[0]++;
            }
        };
        IConfig config = Hekr.getHekrConfig().getConfig(ConfigType.COMMON_DEV);
        Map<String, Object> params = params("ssid", "StoreWifi", "password", "pw", "pinCode", pin(), "overtime", 4);
        config.startConfig(app, params, count);
        // Timeline: the first run starts at about 0 s with a 4 s overtime and is stopped at about
        // 1.5 s. The second starts then and should end near 5.5 s. The check below falls near 4.8
        // s, past the first run's deadline but before the second's.
        Thread.sleep(1500);
        config.stopConfig();
        config.startConfig(app, params, count); // while the stopped run's loops still sleep
        Thread.sleep(3300); // the stopped run would end both at its own fourth second
        // Delivers any end callback already posted to the main looper before the count is checked.
        ShadowLooper.idleMainLooper();
        // Nothing has ended yet, so the stopped run did not end the new one.
        assertEquals(0, results[0]);
        // Only the second run's own end arrives, exactly once.
        waitFor(() -> results[0] == 1);
    }

    @Test
    public void gatewayIsBoundUnlessAnotherUserOwnsIt() throws Exception {
        // Two gateways connect. GW0002 is then registered to another phone number, so only GW0001
        // is free to bind.
        DeviceStandIn free = DeviceStandIn.start(cloud, "GW0001"), taken = DeviceStandIn.start(cloud, "GW0002");
        cloud.addDevice("GW0002", null, "13700000009");
        Hekr.getHekrConfig().getNewGatewayConfig(ConfigType.GATEWAY_DEV)
                .startConfig(app, params("devTid", "GW0001", "bindKey", free.bindKey), new Gateway());
        Hekr.getHekrConfig().getNewGatewayConfig(ConfigType.GATEWAY_DEV)
                .startConfig(app, params("devTid", "GW0002", "bindKey", taken.bindKey), new Gateway());
        waitFor(() -> seen.containsKey("GW0001") && seen.containsKey("GW0002"));
        assertEquals(DEVICE_BIND_SUCCESS, seen.get("GW0001").getCurrentStatus());
        assertEquals(FRANCHISEE, seen.get("GW0001").getJson().getString("ownerUid"));
        assertEquals(DEVICE_BIND_FAIL, seen.get("GW0002").getCurrentStatus());
        // The owner's number is masked in its middle four digits: 13700000009 becomes 137****0009.
        assertEquals("E001:设备已被用户 137****0009 绑定", seen.get("GW0002").getJson().getString("bindResultMsg"));

        INewGatewayConfig late = Hekr.getHekrConfig().getNewGatewayConfig(ConfigType.GATEWAY_DEV);
        // No device answers for GW0009, and "none" is not a real bind key, so its bind can only
        // fail.
        late.startConfig(app, params("devTid", "GW0009", "bindKey", "none"), new Gateway());
        late.stopConfig(); // the unknown device's failure comes after the stop, for that device
        // The failure arrives after stopConfig and still lands in this session's device list.
        waitFor(() -> !late.getConfigDevices().isEmpty());
        assertEquals("GW0009", late.getConfigDevices().get(0).getDevTid());
    }

    @Test
    public void subDeviceJoinsThroughItsGateway() throws Exception {
        // The gateway is registered as the franchisee's before it connects.
        cloud.addDevice("GW0003", null, FRANCHISEE);
        DeviceStandIn gateway = DeviceStandIn.start(cloud, "GW0003");
        INewSubConfig config = Hekr.getHekrConfig().getNewSubConfig(ConfigType.GATEWAY_SUB_DEV);
        config.startConfig(app, params("devTid", "GW0003", "ctrlKey", gateway.ctrlKey, "subMid", "01", "overtime", 30), new Sub());
        // Waits for both the sub-device report and the gateway's answer to the app's message. The
        // seen key is the sub-device's getDevTid: the gateway devTid followed by the subDevTid.
        waitFor(() -> seen.containsKey("GW0003GW0003_01") && appSendAnswer != null);
        assertEquals("GW0003_01", seen.get("GW0003GW0003_01").getJson().getJSONObject("params").getString("subDevTid"));
        config.stopConfig();
        waitFor(() -> stopped);
        // After a plain stop, the session's sub-device list is empty.
        assertTrue(config.getConfigSubDevices().isEmpty());

        // The "02" session is stopped at once and "03" starts right away, so the stop reply for
        // "02" arrives during the "03" session.
        config.startConfig(app, params("devTid", "GW0003", "ctrlKey", gateway.ctrlKey, "subMid", "02", "overtime", 30), new Sub());
        config.stopConfig();
        config.startConfig(app, params("devTid", "GW0003", "ctrlKey", gateway.ctrlKey, "subMid", "03", "overtime", 30), new Sub());
        config.stopConfigSafely(5000); // what joins in the delay is in the result
        waitFor(() -> seen.containsKey("GW0003GW0003_03")); // the late stop reply left the new session alone
        // Advances the looper's clock past the 5000 ms delay so the delayed stop runs and onResult
        // fires.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("GW0003GW0003_03", subResult.get(0).getDevTid());
    }

    @Test
    public void subDeviceSessionEndsByItselfAfterItsOvertime() throws Exception {
        cloud.addDevice("GW0004", null, FRANCHISEE);
        DeviceStandIn gateway = DeviceStandIn.start(cloud, "GW0004");
        Hekr.getHekrConfig().getNewSubConfig(ConfigType.GATEWAY_SUB_DEV)
                .startConfig(app, params("devTid", "GW0004", "ctrlKey", gateway.ctrlKey, "subMid", "01", "overtime", 2), new Sub());
        waitFor(() -> stopped);
        assertEquals("GW0004GW0004_01", subResult.get(0).getDevTid());

        // Reset because the flag is shared with the session that just ended.
        stopped = false; // a wrong ctrlKey: the gateway never hears of it, no sub-device joins
        Hekr.getHekrConfig().getNewSubConfig(ConfigType.GATEWAY_SUB_DEV)
                .startConfig(app, params("devTid", "GW0004", "ctrlKey", "wrong", "subMid", "01", "overtime", 1), new Sub());
        waitFor(() -> stopped);
        // The result is an empty list, not null.
        assertTrue(subResult.isEmpty());
    }

    @Test
    public void airKissEncodesATinyInputByTheProtocol() {
        // payload = password "p" + PIN "12" + ssid "AB" = 70 31 32 41 42 (5 bytes). CRC-8/MAXIM (reflected 0x8C, init 0):
        // crc(41 42) = A5, crc(01) = 5E, crc(00 70 31 32 41) = 79, crc(01 42) = 3E.
        List<Integer> want = new ArrayList<>();
        // 50 rounds of four values give 200 entries.
        for (int i = 0; i < 50; i++) add(want, 1, 2, 3, 4); // guide code
        // 20 rounds of four values give 80 entries.
        for (int i = 0; i < 20; i++) add(want, 0x08, 0x15, 0x2A, 0x35); // magic: length 0|5 (high 0 -> 8), ssid crc A5
        for (int i = 0; i < 15; i++) {
            add(want, 0x40, 0x51, 0x65, 0x7E); // prefix: password length 1, its crc 5E
            // Data bytes are marked with 0x100, so password byte 0x70 is sent as 0x170. The index
            // value is 0x80 plus the sequence number.
            add(want, 0x80 | 0x79, 0x80, 0x170, 0x131, 0x132, 0x141); // sequence 0: crc & 7F, index, four bytes
            add(want, 0x80 | 0x3E, 0x81, 0x142); // sequence 1: the last byte
        }
        int[] got = new HekrAirKissEncoder("AB", "p", "12").getEncodedData();
        // 200 + 80 + 15 × (4 + 6 + 3) = 475 values.
        assertEquals(475, got.length);
        for (int i = 0; i < got.length; i++) assertEquals("length " + i, (int) want.get(i), got[i]);
    }

    @Test
    public void messageFilterPassesWhatHoldsItsTemplate() throws Exception {
        // A message passes when every template key is present with an equal value, nested keys
        // included. Extra keys such as msgId and subDevTid are allowed. org.json accepts the
        // single-quoted strings.
        MessageFilter f = new MessageFilter(new JSONObject("{'action':'addSubDev','params':{'devTid':'GW1','subMid':'01'}}"));
        assertTrue(f.doFilter("{'action':'addSubDev','msgId':3,'params':{'devTid':'GW1','subMid':'01','subDevTid':'S7'}}"));
        assertFalse(f.doFilter("{'action':'addSubDev','params':{'devTid':'GW1'}}")); // nested key missing
        assertFalse(f.doFilter("{'params':{'devTid':'GW1','subMid':'01'}}")); // key missing
        assertFalse(f.doFilter("{'action':'addSubDev','params':{'devTid':'GW2','subMid':'01'}}")); // other nested value
        assertFalse(f.doFilter("{'action':'devSend','params':{'devTid':'GW1','subMid':'01'}}")); // other value
    }

    private static void add(List<Integer> list, int... values) {
        for (int v : values) list.add(v);
    }

    /**
     * Builds a map from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A PIN the cloud issues to the signed-in user, as the add-device screen asks for one. */
    private static String pin() throws Exception {
        // Asks the cloud for a PIN with the SDK user's bearer token, so cloudSignIn must have run
        // first.
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + "/getPINCode?ssid=StoreWifi").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + Hekr.getHekrUser().getToken());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter reads the whole body as one token, which is parsed as JSON.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("PINCode");
        }
    }

    /**
     * Records each added or updated device in seen by devTid; only onError sets a flag.
     */
    private class Common implements HekrConfigCallback {
        public void onStart() {
        }

        public void onAdd(ConfigDevice device) {
            seen.put(device.getDevTid(), device);
        }

        public void onUpdate(ConfigDevice device) {
            seen.put(device.getDevTid(), device);
        }

        public void onResult(List<ConfigDevice> result) {
        }

        public void onStop() {
        }

        public void onError() {
            error = true;
        }
    }

    /**
     * Records gateway reports in seen; a refusal fails the test through onError.
     */
    private class Gateway implements HekrConfigGatewayCallback {
        public void onStart() {
        }

        public void onAdd(ConfigGatewayDevice device) {
            seen.put(device.getDevTid(), device);
        }

        public void onUpdate(ConfigGatewayDevice device) {
            seen.put(device.getDevTid(), device);
        }

        public void onResult(List<ConfigGatewayDevice> result) {
        }

        public void onStop() {
        }

        public void onError() {
            fail("gateway configuration refused");
        }
    }

    /**
     * Records sub-devices in seen, keeps the final list and the stop, and stores the gateway's
     * answer. A failed or timed-out send fails the test.
     */
    private class Sub implements HekrConfigSubCallback {
        public void onStart() {
        }

        public void onAdd(ConfigSubDevice device) {
            seen.put(device.getDevTid(), device);
        }

        public void onUpdate(ConfigSubDevice device) {
            seen.put(device.getDevTid(), device);
        }

        public void onResult(List<ConfigSubDevice> result) {
            subResult = result;
        }

        public void onStop() {
            stopped = true;
        }

        public void onError() {
            fail("sub-device configuration refused");
        }

        public void onAppSendSuccess(String message) {
            appSendAnswer = message;
        }

        public void onAppSendFail(int errorCode, String message) {
            fail(message);
        }

        public void onAppSendTimeout() {
            fail("timeout");
        }
    }
}
