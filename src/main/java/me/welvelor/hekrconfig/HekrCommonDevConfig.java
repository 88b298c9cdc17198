/*
 * Provisions a device onto Wi-Fi by sending the ssid, password and pinCode as UDP multicast
 * packets, while polling the server every second for devices bound under that pinCode and ssid.
 * startConfig hands off to sendMsgMain on a new thread. That method starts the polling Timer and a
 * sender thread that repeats sendMsgToDevice until the run's stop flag is set, then waits out the
 * timeout itself. Each Timer tick posts to SmartConfigHandler, which sends the HTTP query and
 * reports devices not yet reported with the same bind result. When the timeout or a stop ends the
 * run, it reports success or failure depending on whether any poll returned devices.
 */
package me.welvelor.hekrconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;
import me.welvelor.sdk.utils.AndroidErrorMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现对设备的配网
 */
class HekrCommonDevConfig implements IConfig {
    private static final String TAG = HekrCommonDevConfig.class.getSimpleName();
    private HekrConfigDeviceListener hekrConfigDeviceListener;
    /**
     * Length in milliseconds of one tick of the timeout loop in sendMsgMain; overtime is counted
     * in these ticks, so the default 80 gives about 80 seconds.
     */
    private static final int TIMEOUT = 1000;
    /**
     * Each run keeps its own reference, so stopConfig only sets the flag of the run current at
     * that moment; volatile makes the swapped reference visible to the worker threads and the
     * handler.
     */
    private volatile AtomicBoolean isConfigOK = new AtomicBoolean(false); // 本次配网的停止标志，每次开始换新
    private HekrAirKissEncoder airKissEncoder;
    /**
     * Set true by any poll that returns a non-empty list; read once when the run ends to choose
     * between the success and fail messages.
     */
    private AtomicBoolean isGetDevice = new AtomicBoolean(false); // 是否获取设备
    /**
     * Stop flag for polling: once true, the next PingTask tick cancels the Timer instead of
     * posting a query.
     */
    private AtomicBoolean isCheckDevice = new AtomicBoolean(false); // 是否停止查询设备
    /**
     * Null while polling is off.
     */
    private Timer timer;
    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that creates this object, and every query, success and fail message is handled there.
     */
    private SmartConfigHandler smartConfigHandler;

    /**
     * Message what codes for SmartConfigHandler: a poll tick, end of run with a device seen, and
     * end of run with none.
     */
    private static final int getDeviceCheckWhat = 10086;
    private static final int getDeviceSuccessWhat = 10087;
    private static final int getDeviceFailWhat = 10088;

    private String ssid;
    private String pinCode;
    private IHttpClient iHttpClient;
    private CopyOnWriteArrayList<JSONObject> deviceList = new CopyOnWriteArrayList<>(); // 查询设备列表
    private CopyOnWriteArrayList<JSONObject> localList = new CopyOnWriteArrayList<>(); // 已回调过的设备

    private WifiManager manager;
    /**
     * Shared by the sender thread, which acquires it while the field is null, and the end of
     * sendMsgMain, which releases it and clears the field; reference counting is on, so each
     * acquire needs its own release.
     */
    private WifiManager.MulticastLock lock = null;

    /**
     * Set by initConfig; the handler logs whole seconds elapsed since it.
     */
    private long startTime;

    /**
     * The Handler is created here, so this object must be constructed on a thread that has a
     * Looper or the constructor throws.
     */
    HekrCommonDevConfig(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
        this.smartConfigHandler = new SmartConfigHandler();
    }

    /**
     * Clears the per-run state so that devices and flags from an earlier run cannot leak into this
     * one. The run gets a stop flag of its own, so that the loops of a stopped run still asleep end
     * instead of resuming with this one.
     */
    private void initConfig(String ssid) {
        this.ssid = ssid;
        deviceList.clear();
        localList.clear();
        isConfigOK = new AtomicBoolean(false);
        // Cleared so a device seen in an earlier run cannot turn this run's end into success.
        isGetDevice.set(false);
        isCheckDevice.set(false);
        Log.i(TAG, "开始配网");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void startConfig(final Context context, Map configParams, HekrConfigDeviceListener listener) {
        // Only key presence is checked; a key present with a null value passes, and an empty
        // pinCode is caught further down.
        if (!configParams.containsKey("ssid") || !configParams.containsKey("password") || !configParams.containsKey("pinCode")) {
            throw new IllegalArgumentException("ssid|password|pinCode is null");
        }
        // The WifiManager is kept only so the sender thread can create the multicast lock.
        manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        hekrConfigDeviceListener = listener;
        ssid = (String) configParams.get("ssid");
        final String password = (String) configParams.get("password");
        // Timeout in TIMEOUT ticks; an overtime entry must be an Integer, otherwise the cast
        // throws ClassCastException.
        int overtime = 80;
        if (configParams.containsKey("overtime")) {
            overtime = (Integer) configParams.get("overtime");
        }
        initConfig(ssid);
        pinCode = (String) configParams.get("pinCode");
        final int finalOvertime = overtime;

        // With an empty or null pinCode nothing starts and the listener is never called. The work
        // runs on a new thread because sendMsgMain blocks for the whole timeout.
        if (!TextUtils.isEmpty(pinCode)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsgMain(ssid, password, pinCode, finalOvertime);
                }
            }).start();
        }
    }

    @Override
    public void stopConfig() {
        // Setting the current run's flag ends the sender loop and the timeout wait early;
        // sendMsgMain still posts this run's success or fail message afterwards.
        isConfigOK.set(true);
        stopFindDevice();
    }

    @Override
    public void stopFindDevice() {
        // Only polling stops; packets keep going until stopConfig or the timeout.
        isCheckDevice.set(true);
    }

    /**
     * 发送udp包及查询设备
     *
     * @param ssid
     * @param password
     * @param time
     */
    private void sendMsgMain(final String ssid, final String password, final String pinCode, int time) {
        // Built per run from the same three values; sendMsgToDevice reads its table each round to
        // size the packets.
        this.airKissEncoder = new HekrAirKissEncoder(ssid, password, pinCode);
        // This run's flag is captured so both loops keep watching it even after initConfig swaps
        // in a new one.
        final AtomicBoolean configOK = isConfigOK;
        // Polling starts before any packet is sent and runs alongside the sender.
        this.startCheckDevice();
        new Thread() {
            public void run() {
                // Only the length of this array is used, to size the pause between packets.
                byte[] data = (ssid + '\0' + password + '\0').getBytes();
                long beginTime = System.currentTimeMillis();
                long passTime = getPassTime(beginTime);
                while (!configOK.get()) {
                    // Taken lazily on the first pass and held until the end of sendMsgMain
                    // releases it; while the field is non-null it is not acquired again.
                    if (lock == null) {
                        lock = manager.createMulticastLock("localWifi");
                        lock.setReferenceCounted(true);
                        lock.acquire();
                    }
                    long sleeptime = 0;
                    // In the first second the divisor is one larger, giving a slightly shorter
                    // pause. Example: ssid "home" and an 8-character password give 14 bytes, so at
                    // 500 ms getSleepTime(500, 15) returns 100 / 15 = 6 ms.
                    if (passTime > 1000) {
                        sleeptime = getSleepTime(passTime, data.length);
                    } else {
                        sleeptime = getSleepTime(passTime, data.length + 1);
                    }
                    Log.i(TAG, "sleepTime:" + sleeptime);
                    try {
                        // Each call sends one full round with this pause between packets and
                        // returns early once the flag is set; the sleep after it spaces rounds
                        // apart. If a round throws, the sleep is skipped and the loop retries
                        // straight away.
                        sendMsgToDevice(ssid + "", password + "", pinCode + "", (int) sleeptime, configOK);
                        Thread.sleep(sleeptime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    passTime = getPassTime(beginTime);
                }
            }
        }.start();

        // 配网超时
        try {
            // count is in whole TIMEOUT ticks, so a stop is noticed within about one second.
            int count = 0;
            while (!configOK.get() && count < time) {
                Thread.sleep(TIMEOUT);
                count++;
            }
            // A newer run has started since this one was stopped: the result and the stop are its own.
            if (configOK != isConfigOK) {
                return;
            }
            // Sets this run's flag, which ends the sender loop after its current packet, and stops
            // polling.
            this.stopConfig();
            Message message = Message.obtain();
            // Success only means some poll during the run returned a non-empty list.
            if (!isGetDevice.get()) {
                message.what = getDeviceFailWhat;
            } else {
                message.what = getDeviceSuccessWhat;
            }
            smartConfigHandler.sendMessage(message);
            // Released only while held, and the field is cleared so the next run's sender acquires
            // a fresh lock.
            if (lock != null && lock.isHeld()) {
                lock.release();
                lock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送UDP组播包(小包)
     *
     * @throws IOException
     */
    private void sendMsgToDevice(String ssid, String password, String pinCode, int time, AtomicBoolean configOK) throws IOException {
        Log.i(TAG, "发送ssid:" + ssid + ">>>pinCode:" + pinCode);

        Log.i(TAG, "开始发包");
        // A new socket for each round; if creating it fails the IOException goes up to the sender
        // loop, which retries on its next pass.
        DatagramSocket ds = new DatagramSocket();
        // The fields are joined with newlines and encoded as UTF-8, so len counts bytes, not
        // characters.
        byte[] data = (ssid + "\n" + password + "\n" + pinCode).getBytes("utf-8");

        int len = data.length;
        int[] encoded_data = this.airKissEncoder.getEncodedData();
        try {
            Log.i(TAG, "encoded_data.length *(data.length+2):" + encoded_data.length * (data.length + 2));
            // One round sends encoded_data.length × (len + 2) packets; for example 10 encoder
            // entries and 20 data bytes give 220 packets. The two indices advance together, each
            // wrapping at its own length.
            for (int i = 0; i < encoded_data.length * (data.length + 2); i++) {
                if (configOK.get()) {
                    break;
                }

                int encoded_data_index = i % encoded_data.length;
                int data_index = i % (data.length + 2);
                // The payload size comes from the encoder's table; the content is filler, every
                // byte 0x01.
                int encoded_len = encoded_data[encoded_data_index];

                byte[] bytes = new byte[encoded_len];
                for (int j = 0; j < encoded_len; ++j) {
                    bytes[j] = 0x01;
                }

                String ip = "";
                // Positions 0 and len + 1 frame the data with a packet whose address carries len,
                // e.g. len 20 gives 224.127.20.255. Between them, position p sends data byte p - 1
                // in the third octet and its index in the second, e.g. position 1 with byte 0x41
                // gives 224.0.65.255.
                if (data_index == 0 || data_index == len + 1) {
                    ip = "224." + 127 + '.' + len + ".255"; // length段
                } else if (data_index > 0 && data_index < len + 1) {
                    ip = "224." + (data_index - 1) + '.' + unsignedByteToInt(data[data_index - 1]) + ".255"; // 数据段
                }
                DatagramPacket dp = new DatagramPacket(bytes, encoded_len, InetAddress.getByName(ip), 7001);
                ds.send(dp);

                // Pauses at least 4 ms after each packet; getSleepTime can return less, down to 0
                // once length exceeds 100.
                if (time > 4) {
                    Thread.sleep(time);
                } else {
                    Thread.sleep(4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(TAG, "单次发包结束");
            // Closed whether the round finishes, stops early or fails.
            ds.close();
        }
    }

    private int unsignedByteToInt(byte b) {
        // Masking keeps bytes above 0x7F positive, e.g. (byte) 0xE4 becomes 228 instead of -28, so
        // the address octet stays in 0..255.
        return (int) b & 0xFF;
    }

    /**
     * @param beginTime 开始时间
     * @return 与此时的间隔时间
     */
    private long getPassTime(long beginTime) {
        return System.currentTimeMillis() - beginTime;
    }

    /**
     * 按已发送时长和数据长度计算发包间隔
     */
    private long getSleepTime(long passTime, int length) {
        // The first three seconds add nothing; after that each six whole seconds adds one more
        // multiple of the base 100 / length, which is integer division. Example: length 14 and
        // passTime 15000 give time 12, 12 / 6 = 2, so 7 × 3 = 21 ms.
        long time = 0;
        if ((passTime / 1000 - 3) > 0) {
            time = passTime / 1000 - 3;
        }
        return 100 / length * (1 + (time / 6));
    }

    /**
     * 查询绑定的设备
     */
    private class PingTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message and leaves the query to the
            // handler's thread.
            if (!isCheckDevice.get()) {
                Message message = Message.obtain();
                message.what = getDeviceCheckWhat;
                smartConfigHandler.sendMessage(message);
            } else {
                Log.i(TAG, "停止查询设备");
                // Cancels the Timer from inside its own task, so this tick is the last.
                quitCheckDevice();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class SmartConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getDeviceCheckWhat:
                    // Without ssid or pinCode there is nothing to query, so the whole run is
                    // stopped.
                    if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid)) {
                        stopConfig();
                        break;
                    }
                    Log.i(TAG, "查询新设备");
                    String reallySsid = ssid;
                    try {
                        // The ssid goes into a query string, so it is URL-encoded; if that fails
                        // the raw ssid is sent.
                        reallySsid = URLEncoder.encode(ssid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    CharSequence url = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "getNewDeviceList?pinCode=", pinCode,
                            "&ssid=", reallySsid);
                    HttpRequest httpRequest = new GetRequest(url.toString(), new HttpResponse() {

                        @Override
                        public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                            String resp = new String(responseBody);
                            Log.i(TAG, "设备列表:" + resp);
                            try {
                                JSONArray list = new JSONArray(resp);
                                // An empty array leaves deviceList, isGetDevice and localList as
                                // they were.
                                if (list.length() > 0) {
                                    // deviceList is replaced by the latest non-empty list, not
                                    // merged with it.
                                    deviceList.clear();
                                    for (int i = 0; i < list.length(); i++) {
                                        deviceList.add(list.getJSONObject(i));
                                    }
                                    if (deviceList.isEmpty()) {
                                        isGetDevice.set(false);
                                    } else {
                                        isGetDevice.set(true);
                                    }
                                    // Removes from the response each entry already reported with
                                    // the same devTid and bindResultCode, so a device is reported
                                    // again only when its bindResultCode changes. Example:
                                    // localList holds A with code 1 and the response has A with
                                    // code 1 and B with code 0, so only B is reported. The inner
                                    // loop runs backwards so removing index n does not shift
                                    // entries still to be checked.
                                    for (int m = localList.size() - 1; m >= 0; m--) {
                                        JSONObject j = localList.get(m);
                                        for (int n = list.length() - 1; n >= 0; n--) {
                                            JSONObject inJ = list.getJSONObject(n);
                                            if (TextUtils.equals(j.getString("devTid"), inJ.getString("devTid"))
                                                    && (j.getInt("bindResultCode") == inJ.getInt("bindResultCode"))) {
                                                list.remove(n);
                                            }
                                        }
                                    }
                                    long endTime = System.currentTimeMillis();
                                    long spendTime = (endTime - startTime) / 1000;
                                    for (int k = 0; k < list.length(); k++) {
                                        JSONObject newDevice = list.getJSONObject(k);
                                        // bindResultCode 0 is logged as a successful bind and any
                                        // other value as a failed one; both are reported to the
                                        // listener alike.
                                        if (newDevice.getInt("bindResultCode") == 0) {
                                            Log.i(TAG, "绑定成功设备>>devTid:" + newDevice.getString("devTid") + "配网耗时：" + spendTime + "秒");
                                        } else {
                                            Log.i(TAG, "绑定失败设备>>devTid:" + newDevice.getString("devTid") + "配网耗时：" + spendTime + "秒");
                                        }

                                        Log.i(TAG, "回调新设备devTid:" + newDevice.getString("devTid") + "bindResultCode:" + newDevice.getInt("bindResultCode"));
                                        hekrConfigDeviceListener.getNewDevice(newDevice);

                                    }
                                    // Recorded only after every listener call, so the next poll
                                    // filters them out.
                                    for (int index = 0; index < list.length(); index++) {
                                        localList.add(list.getJSONObject(index));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Errors are dropped; the next timer tick simply queries again.
                        @Override
                        public void onError(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        }
                    });
                    Map<String, String> headers = new HashMap<>();
                    // The query carries the current user's token as a Bearer credential.
                    headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
                    httpRequest.setHeaders(headers);
                    iHttpClient.add(httpRequest);
                    break;
                case getDeviceSuccessWhat:
                    Log.i(TAG, "配网发送udp结束getDeviceSuccessWhat");
                    long successEndTime = System.currentTimeMillis();
                    long successSpendTime = (successEndTime - startTime) / 1000;
                    Log.i(TAG, "绑定成功>>配网发包耗时：" + successSpendTime + "秒");
                    // Posted by sendMsgMain when the timeout or a stop ends the run and some poll
                    // had returned devices.
                    hekrConfigDeviceListener.getDeviceSuccess();
                    break;

                case getDeviceFailWhat:
                    Log.i(TAG, "配网发送udp结束getDeviceFailWhat");
                    long failEndTime = System.currentTimeMillis();
                    long failSpendTime = (failEndTime - startTime) / 1000;
                    Log.i(TAG, "绑定失败>>配网发包耗时：" + failSpendTime + "秒");
                    hekrConfigDeviceListener.getDeviceFail(20001, AndroidErrorMap.errMap.get(20001));
                    break;
            }
        }
    }

    /**
     * 查询绑定的设备开始
     */
    private void startCheckDevice() {
        // Any previous Timer is cancelled first, so at most one polling task runs per object; the
        // first tick fires at once, then every 1000 ms.
        this.quitCheckDevice();
        if (timer == null) {
            timer = new Timer();
        }
        PingTask pingTask = new PingTask();
        if (timer != null) {
            timer.schedule(pingTask, 0, 1000);
        }
    }

    /**
     * 查询绑定的设备停止
     */
    private void quitCheckDevice() {
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks, and the field is nulled so startCheckDevice builds
            // a new Timer, since a cancelled one cannot schedule again.
            timer.purge();
            timer = null;
        }
    }
}
