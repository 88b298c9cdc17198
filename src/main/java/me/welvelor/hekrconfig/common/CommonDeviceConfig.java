package me.welvelor.hekrconfig.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.PostRequest;
import me.welvelor.sdk.inter.HekrConfigCallback;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通设备配网核心代码
 */
public class CommonDeviceConfig implements INewConfig {

    private static final String TAG = CommonDeviceConfig.class.getSimpleName();
    /** 配网设备列表 */
    private ConcurrentHashMap<String, ConfigDevice> mConfigDevices;
    private Handler mHandler;
    private String mSSID;
    private String mPassword;
    private String mPinCode;
    private DeviceAsyncTask mDeviceTask;
    private CloudAsyncTask mCloudTask;
    private SoftAPAsyncTask mSoftAPTask;
    private WifiManager.MulticastLock mLock;
    private ExecutorService mTaskService;
    private HekrConfigCallback mCallback;
    private IMessageFilter mFilter;
    private String mToken;

    public CommonDeviceConfig() {
        mToken = null;
        mConfigDevices = new ConcurrentHashMap<>();
        mTaskService = Executors.newCachedThreadPool();
    }

    /**
     * 开始配网的停止之前的配网，重新开始新的配网
     *
     * @param context 上下文对象
     * @param params  配置参数，这里需要"ssid"，"password"，"pinCode"这三个参数；"ssid"和"pinCode"不能为空
     * @param callback 回调函数对象
     */
    @Override
    public synchronized void startConfig(Context context, Map params, HekrConfigCallback callback) {
        if (!(params.containsKey("ssid") && params.containsKey("password") && params.containsKey("pinCode"))) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }
        stop();
        mHandler = new Handler(context.getMainLooper());
        mCallback = callback;
        setParams(params);
        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null)
                mCallback.onError();
        } else {
            acquireLock(context);
            addFilter();
            config(mSSID, mPassword, mPinCode);
            if (mCallback != null)
                mCallback.onStart();
        }
    }

    @Override
    public synchronized void startSoftAPConfig(Context context, Map params, String token, HekrConfigCallback callback) {
        if (!(params.containsKey("ssid") && params.containsKey("password") && params.containsKey("pinCode"))) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }
        stop();
        mToken = token;
        mHandler = new Handler(context.getMainLooper());
        mCallback = callback;
        setParams(params);
        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null)
                mCallback.onError();
        } else {
            acquireLock(context);
            addFilter();
            configAP(mSSID, mPassword, mPinCode);
            if (mCallback != null)
                mCallback.onStart();
        }
    }

    @Override
    public synchronized void startSoftAPConfig(Context context, Map params, HekrConfigCallback callback) {
        if (!(params.containsKey("ssid") && params.containsKey("password") && params.containsKey("pinCode"))) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }
        stop();
        mHandler = new Handler(context.getMainLooper());
        mCallback = callback;
        setParams(params);
        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null)
                mCallback.onError();
        } else {
            acquireLock(context);
            addFilter();
            configAP(mSSID, mPassword, mPinCode);
            if (mCallback != null)
                mCallback.onStart();
        }
    }

    /**
     * 停止配网
     */
    @Override
    public synchronized void stopConfig() {
        releaseLock();
        removeFilter();
        stopTasks();
        if (mCallback != null) {
            mCallback.onStop();
        }
        LogUtil.d(TAG, "stopConfig");
        reset();
    }

    /**
     * 立即停止设备配网任务，延迟一段时间后再停止云端轮询并返回配网结果
     *
     * @param delay 延迟时间（毫秒）
     */
    @Override
    public synchronized void stopConfigSafely(long delay) {
        releaseLock();
        removeFilter();
        stopDeviceTask();
        stopSoftAPTask();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopCloudTask();
                    if (mCallback != null) {
                        List<ConfigDevice> result = new ArrayList<>(mConfigDevices.values());
                        mCallback.onResult(result);
                        mCallback.onStop();
                    }
                    LogUtil.d(TAG, "stopConfigSafely");
                    reset();
                }
            }, delay);

        }
    }

    /**
     * 获取配网设备列表
     *
     * @return 配网设备列表
     */
    @Override
    public synchronized List<ConfigDevice> getConfigDevices() {
        return new ArrayList<>(mConfigDevices.values());
    }

    private void stop() {
        releaseLock();
        removeFilter();
        stopTasks();
        reset();
    }

    @SuppressWarnings("unchecked")
    private void setParams(Map params) {
        mSSID = (String) params.get("ssid");
        mPassword = (String) params.get("password");
        mPinCode = (String) params.get("pinCode");
    }

    /**
     * 申请wifi组播锁
     *
     * @param context 上下文对象
     */
    private void acquireLock(Context context) {
        releaseLock();
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mLock == null && manager != null) {
            mLock = manager.createMulticastLock("config");
            mLock.setReferenceCounted(true);
            mLock.acquire();
        }
    }

    /**
     * 释放wifi组播锁
     */
    private void releaseLock() {
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
            mLock = null;
        }
    }

    /**
     * 停止所有配网任务，包括组播、SoftAP和轮询云端设备列表
     */
    private void stopTasks() {
        stopDeviceTask();
        stopCloudTask();
        stopSoftAPTask();
    }

    /**
     * 停止设备配网任务
     */
    private void stopDeviceTask() {
        if (mDeviceTask != null && !mDeviceTask.isCancelled()) {
            mDeviceTask.cancel(true);
        }
        mDeviceTask = null;
    }

    /**
     * 停止云端请求任务
     */
    private void stopCloudTask() {
        if (mCloudTask != null && !mCloudTask.isCancelled()) {
            mCloudTask.cancel(true);
        }
        mCloudTask = null;
    }

    private void stopSoftAPTask() {
        if (mSoftAPTask != null && !mSoftAPTask.isCancelled()) {
            mSoftAPTask.cancel(true);
        }
        mSoftAPTask = null;
    }

    /**
     * 设备发送过来的信息过滤器
     */
    private void addFilter() {
        Hekr.getHekrLANControl().enableLANBroadcast(true);
        Hekr.getHekrLANControl().enableLANMulticast(true);
        try {
            JSONObject data = new JSONObject();
            data.put("action", "devConfig");
            mFilter = new MessageFilter(data);
            Hekr.getHekrClient().receiveMessage(mFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(final String msg) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handlerConfigFromDevice(msg);
                            }
                        });
                    }
                }

                @Override public void onTimeout() {
                    LogUtil.d(TAG, "Timeout");
                }

                @Override public void onError(int errorCode, String message) {
                    LogUtil.d(TAG, "ErrorCode: " + errorCode + "Message: " + message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除过滤器
     */
    private void removeFilter() {
        Hekr.getHekrLANControl().enableLANBroadcast(false);
        Hekr.getHekrLANControl().enableLANMulticast(false);
        if (mFilter != null) {
            Hekr.getHekrClient().deceiveMessage(mFilter);
        }
    }

    /**
     * 开始新的配网，分别配置设备和开始轮训云端数据
     *
     * @param ssid    Wi-Fi SSID
     * @param password Wi-Fi密码
     * @param pinCode 用户输入的PIN
     */
    private void config(String ssid, String password, String pinCode) {
        mDeviceTask = new DeviceAsyncTask(ssid, password, pinCode);
        mCloudTask = new CloudAsyncTask(ssid, pinCode);
        mDeviceTask.executeOnExecutor(mTaskService);
        mCloudTask.executeOnExecutor(mTaskService);
    }

    /**
     * 开始新的SoftAP配网，分别配置设备和开始轮训云端数据
     *
     * @param ssid    Wi-Fi SSID
     * @param password Wi-Fi密码
     * @param pinCode 用户输入的PIN
     */
    private void configAP(String ssid, String password, String pinCode) {
        mSoftAPTask = new SoftAPAsyncTask(ssid, password, pinCode);
        mCloudTask = new CloudAsyncTask(ssid, pinCode);
        mSoftAPTask.executeOnExecutor(mTaskService);
        mCloudTask.executeOnExecutor(mTaskService);
    }

    private synchronized void handlerConfigFromDevice(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            if (object.has("action") && object.has("params")) {
                String action = object.getString("action");
                String ip = object.getString("ip");
                if (TextUtils.equals(action, "devConfig")) {
                    JSONObject params = object.getJSONObject("params");
                    if (params.has("devTid") && params.has("STEP") && params.has("code") && params.has("PIN") && params.has("bind")) {
                        String deviceId = params.getString("devTid");
                        String PIN = params.getString("PIN");
                        int STEP = params.getInt("STEP");
                        int code = params.getInt("code");
                        int bind = params.getInt("bind");
                        if (!TextUtils.equals(PIN, mPinCode)) {
                            LogUtil.d(TAG, "PinCode is unmatched");
                            return;
                        }
                        if (bind == 0) {
                            LogUtil.d(TAG, "Not binding action");
                            return;
                        }
                        if (mConfigDevices.containsKey(deviceId)) {
                            LogUtil.d(TAG, "Config devices list contains this devices, update status");
                            ConfigDevice device = mConfigDevices.get(deviceId);
                            device.setIp(ip);
                            if (code != 200) {
                                LogUtil.d(TAG, "Get error code from device when config: " + code);
                                device.error(STEP, code);
                            } else {
                                device.next(STEP);
                            }
                            if (mCallback != null)
                                mCallback.onUpdate(device);
                        } else {
                            LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                            ConfigDevice device = new ConfigDevice(deviceId);
                            device.setIp(ip);
                            if (code != 200) {
                                LogUtil.d(TAG, "Get error code from device when config: " + code);
                                device.error(STEP, code);
                            } else {
                                device.next(STEP);
                            }
                            mConfigDevices.put(deviceId, device);
                            if (mCallback != null)
                                mCallback.onAdd(device);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized boolean handlerConfigFromAP(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            if (object.has("action") && object.has("params")) {
                String action = object.getString("action");
                if (TextUtils.equals(action, "devConfig")) {
                    JSONObject params = object.getJSONObject("params");
                    if (params.has("devTid") && params.has("STEP") && params.has("code") && params.has("PIN") && params.has("bind")) {
                        String deviceId = params.getString("devTid");
                        String PIN = params.getString("PIN");
                        int STEP = params.getInt("STEP");
                        int code = params.getInt("code");
                        int bind = params.getInt("bind");
                        if (!TextUtils.equals(PIN, mPinCode)) {
                            LogUtil.d(TAG, "PinCode is unmatched");
                            return false;
                        }
                        if (bind == 0) {
                            LogUtil.d(TAG, "Not binding action");
                            return false;
                        }
                        if (mConfigDevices.containsKey(deviceId)) {
                            LogUtil.d(TAG, "Config devices list contains this devices, update status");
                            ConfigDevice device = mConfigDevices.get(deviceId);
                            if (code != 200) {
                                LogUtil.e(TAG, "Get error code from device when config: " + code);
                                device.error(STEP, code);
                            } else {
                                device.next(STEP);
                            }
                            if (mCallback != null)
                                mCallback.onUpdate(device);
                        } else {
                            LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                            ConfigDevice device = new ConfigDevice(deviceId);
                            if (code != 200) {
                                LogUtil.e(TAG, "Get error code from device when config: " + code);
                                device.error(STEP, code);
                            } else {
                                device.next(STEP);
                            }
                            mConfigDevices.put(deviceId, device);
                            if (mCallback != null)
                                mCallback.onAdd(device);
                        }
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private synchronized void handlerConfigFromCloud(String msg) {
        try {
            Log.i(TAG, "New device list: " + msg);
            JSONArray jsonArray = new JSONArray(msg);
            for (int ii = jsonArray.length() - 1; ii >= 0; ii--) {
                JSONObject element = jsonArray.getJSONObject(ii);
                if (!element.has("devTid")) {
                    LogUtil.e(TAG, "No devTid in cloud message");
                    return;
                }
                String deviceId = element.getString("devTid");
                if (element.has("bindResultCode")) {
                    int bindResultCode = element.getInt("bindResultCode");
                    Log.i(TAG, "get new device from cloud, devTid: " + deviceId + "bindResultCode: " + bindResultCode);
                    if (bindResultCode == 0) {
                        Log.i(TAG, "bind device success, devTid: " + deviceId);
                        if (mConfigDevices.containsKey(deviceId)) {
                            ConfigDevice device = mConfigDevices.get(deviceId);
                            device.bindComplete(element);
                            if (mCallback != null)
                                mCallback.onUpdate(device);
                        } else {
                            ConfigDevice device = new ConfigDevice(deviceId);
                            device.bindComplete(element);
                            mConfigDevices.put(deviceId, device);
                            if (mCallback != null)
                                mCallback.onAdd(device);
                        }
                    } else {
                        Log.i(TAG, "bind device fail, devTid: " + deviceId);
                        if (mConfigDevices.containsKey(deviceId)) {
                            ConfigDevice device = mConfigDevices.get(deviceId);
                            device.bindError(element, bindResultCode);
                            if (mCallback != null)
                                mCallback.onUpdate(device);
                        } else {
                            ConfigDevice device = new ConfigDevice(deviceId);
                            device.bindError(element, bindResultCode);
                            mConfigDevices.put(deviceId, device);
                            if (mCallback != null)
                                mCallback.onAdd(device);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置Config类的状态
     */
    private void reset() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mToken = null;
        mHandler = null;
        mConfigDevices.clear();
        mCallback = null;
        mPinCode = null;
        mSSID = null;
        mPassword = null;
    }

    private void sendMsgToDevice(String ssid, String password, String pinCode, int[] encoded_data, int sleeptime_ms, DeviceAsyncTask msgTask) throws IOException, InterruptedException {
        Log.i(TAG, "发送ssid:" + ssid + ">>>pinCode:" + pinCode);
        byte[] data = (ssid + "\n" + password + "\n" + pinCode).getBytes("utf-8");
        InetAddress inetAddr;
        int len = data.length;
        try {
            DatagramSocket ds = null;
            try {
                ds = new DatagramSocket();
                int send_times = 0;
                if (encoded_data.length * (data.length + 2) >= 0) {
                    send_times = encoded_data.length * (data.length + 2);
                } else {
                    send_times = Integer.MAX_VALUE;
                }
                Log.i(TAG, "encoded_data.length *(data.length+2):" + send_times);

                for (int i = 0; i < send_times; i++) {
                    if (msgTask.isCancelled()) {
                        return;
                    }
                    int indexdata = i % encoded_data.length;
                    int indexIPData = i % (data.length + 2);
                    if (encoded_data[indexdata] >= 0) {
                        byte[] dataDummy = new byte[encoded_data[indexdata]];
                        for (int a = 0; a < encoded_data[indexdata]; a++) {
                            dataDummy[a] = 1;
                        }

                        String strAddr;
                        if (indexIPData == 0 || indexIPData == (len + 1)) {
                            strAddr = "224." + 127 + "." + len + ".255";
                        } else {
                            strAddr = "224." + (indexIPData - 1) + "." + unsignedByteToInt(data[indexIPData - 1]) + ".255";
                        }
                        inetAddr = InetAddress.getByName(strAddr);
                        DatagramPacket dp = new DatagramPacket(dataDummy, encoded_data[indexdata], inetAddr, 7001);
                        ds.send(dp);
                    }

                    if (sleeptime_ms > 4) {
                        SystemClock.sleep(sleeptime_ms);
                    } else {
                        SystemClock.sleep(4);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }

        } finally {
            Log.d(TAG, "Single sending task finish");
        }
    }

    private int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }

    private long getSleepTime(long millis, int length) {
        long time = 0;
        if (millis / 1000 - 3 > 0) {
            time = (millis / 1000 - 3);
        }
        return 100 / length * (1 + time / 6);
    }

    private long getPassTime(long begin) {
        return System.currentTimeMillis() - begin;
    }

    private class DeviceAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String ssid;

        private String password;

        private String pinCode;

        DeviceAsyncTask(String ssid, String password, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HekrAirKissEncoder deviceEncoder = new HekrAirKissEncoder(ssid, password, pinCode);
            int[] encoded_data = deviceEncoder.getEncodedData();
            byte[] data = (ssid + '\u0000' + password + '\u0000').getBytes();
            long beginTime = System.currentTimeMillis();
            long time = getPassTime(beginTime);
            try {
                while (!isCancelled() && !Thread.interrupted()) {
                    Log.i(TAG, "Start configuring new devices");
                    long sleepTime = 0;
                    if (time > 1000) {
                        sleepTime = getSleepTime(time, data.length);
                    } else {
                        sleepTime = getSleepTime(time, data.length + 1);
                    }
                    Log.i(TAG, "Sleep time: " + sleepTime);
                    try {
                        sendMsgToDevice("" + ssid, "" + password, "" + pinCode, encoded_data, (int) sleepTime, this);
                        Thread.sleep(sleepTime);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    time = getPassTime(beginTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.d(TAG, "Cancel device config");
        }
    }

    private class CloudAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String ssid;

        private String pinCode;

        private List<HttpRequest> requests;

        CloudAsyncTask(String ssid, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            requests = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid))
                return null;
            String realSsid = ssid;
            try {
                realSsid = URLEncoder.encode(ssid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                while (!isCancelled() && !Thread.interrupted()) {
                    LogUtil.d(TAG, "Start polling new devices");
                    //轮询设备配网信息
                    CharSequence url = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "getNewDeviceList?pinCode=", pinCode, "&ssid=", realSsid);
                    HttpRequest request = new GetRequest(url.toString(), new HttpResponse() {
                        @Override public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                            final String resp = new String(body);
                            if (mHandler != null && !isCancelled()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isCancelled()) {
                                            handlerConfigFromCloud(resp);
                                        }
                                    }
                                });
                            }
                        }

                        @Override public void onError(int code, Map<String, String> headers, byte[] body) {
                            LogUtil.e(TAG, "Error code: " + code);
                        }
                    });
                    Map<String,String> headers = new HashMap<>();
                    if(TextUtils.isEmpty(mToken)){
                        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
                    }else{
                        headers.put("Authorization", "Bearer " + mToken);
                    }
                    request.setHeaders(headers);
                    requests.add(request);
                    Hekr.getHttpClient().add(request);

                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (HttpRequest request : requests) {
                request.setCanceled(true);
            }
            requests.clear();
            return null;
        }
    }

    private class SoftAPAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String ssid;

        private String password;

        private String pinCode;

        private List<HttpRequest> requests;

        private boolean received;

        SoftAPAsyncTask(String ssid, String password, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            this.password = password;
            received = false;
            requests = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid))
                return null;
            String realSsid = ssid;
            try {
                while (!isCancelled() && !Thread.interrupted() && !received) {
                    Log.i(TAG, "Start AP config");
                    String msg = "ssid=" + realSsid + "&password=" + password + "&pinCode=" + pinCode + "&end";
                    Log.d(TAG, "Send message, ssid: " + realSsid);
                    sendByTcp(msg);
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (HttpRequest request : requests) {
                request.setCanceled(true);
            }
            requests.clear();
            return null;
        }

        private void sendByHttp(String msg) {
            String url = "http://" + System.getProperty("hekrconfig.softAp", "192.168.4.1:7001");
            HttpRequest request = new PostRequest(url, msg, new HttpResponse() {
                @Override public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                    final String resp = new String(body);
                    LogUtil.d(TAG, "AP response: " + resp);
                    if (mHandler != null && !isCancelled() && !received) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancelled()) {
                                    received = handlerConfigFromAP(resp);
                                }
                            }
                        });
                    }
                }

                @Override public void onError(int code, Map<String, String> headers, byte[] body) {
                    LogUtil.e(TAG, "Error code: " + code);
                }
            });
            requests.add(request);
            Hekr.getHttpClient().add(request);
        }

        private void sendByTcp(String msg) {
            try {
                String[] softAp = System.getProperty("hekrconfig.softAp", "192.168.4.1:7001").split(":");
                Socket socket = new Socket(softAp[0], Integer.parseInt(softAp[1]));
                try {
                    socket.setSoTimeout(5000);
                    OutputStream outStream = socket.getOutputStream();
                    InputStream inputStream = socket.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder total = new StringBuilder();
                    outStream.write(msg.getBytes(Charset.forName("UTF-8")));
                    outStream.flush();
                    String line = br.readLine();
                    if (line != null) {
                        total.append(line);
                    }
                    final String resp = total.toString();
                    LogUtil.d(TAG, "AP response: " + resp);
                    if (mHandler != null && !isCancelled() && !received) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancelled()) {
                                    received = handlerConfigFromAP(resp);
                                }
                            }
                        });
                    }
                } finally {
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
