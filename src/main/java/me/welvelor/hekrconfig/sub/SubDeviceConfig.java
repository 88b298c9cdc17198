/*
 * Runs one pairing session for sub-devices behind a gateway. startConfig reads the parameters and
 * sends an appSend command with cmdId, subMid and overtime to the gateway devTid. It also
 * registers a filter for addSubDev reports, and each matching report creates or updates a
 * ConfigSubDevice that is passed to the callback. A background timer posts to ConfigHandler after
 * overtime seconds; the handler then delivers the collected list and calls stopConfig, and
 * stopConfigSafely does the same on demand. Stopping unregisters the filter, sends appSend with
 * overtime 0, reports onStop, and then reset clears the session if no newer session has started.
 */
package me.welvelor.hekrconfig.sub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrClient;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.config.ConfigSubDevice;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.inter.HekrConfigSubCallback;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDeviceConfig implements INewSubConfig {
    private static final String TAG = SubDeviceConfig.class.getSimpleName();
    /**
     * Message codes dispatched by ConfigHandler: the first two are posted by the overtime timer,
     * the last three by the appSend reply callbacks in config.
     */
    private static final int TIME_OUT_WHAT = 100861;
    private static final int GET_DEVICE_SUCCESS_WHAT = 100862;
    private static final int APP_SEND_SUCCESS_WHAT = 100863;
    private static final int APP_SEND_FAIL_WHAT = 100864;
    private static final int APP_SEND_TIMEOUT_WHAT = 100865;

    private String subMid;
    private String channel;
    private int cmdId;
    /**
     * Stays true until the first addSubDev message passes the filter; the timer reads it to choose
     * between the timeout code and the success code.
     */
    private AtomicBoolean configTimeOut = new AtomicBoolean(true);
    /**
     * Seconds, not milliseconds: the timer sleeps overtime * 1000, so the default of 100 set by
     * setParams waits 100000 ms.
     */
    private int overtime;
    private HekrConfigSubCallback mCallback;
    private ConfigHandler configHandler;
    private IHekrClient hekrClient = Hekr.getHekrClient();
    private String devTid;
    /**
     * Registered in config and handed to deceiveMessage by both stop methods, so that the receive
     * callback stops firing for this session.
     */
    private MessageFilter messageFilter;
    private String ctrlKey;
    /**
     * Keyed by devTid concatenated with subDevTid. It is written from the receive callback and
     * read by ConfigHandler and getConfigSubDevices, which is why a concurrent map is used.
     */
    private ConcurrentHashMap<String, ConfigSubDevice> mConfigDevices = new ConcurrentHashMap<>();
    /**
     * Set to true by either stop method; the timer thread holding this instance then posts
     * nothing. The stop callbacks compare their captured instance with the field to tell whether a
     * newer session has begun.
     */
    private AtomicBoolean configCancel = new AtomicBoolean(false);


    /**
     * Needs configHandler to exist, because every reply callback only posts to it; startConfig
     * creates the handler before calling this.
     */
    public void config() {
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cmdId", cmdId);
            data.put("subMid", subMid);
            data.put("overtime", overtime);
            params.put("devTid", devTid);
            params.put("ctrlKey", ctrlKey);
            params.put("data", data);
            jsonObject.put("action", "appSend");
            jsonObject.put("params", params);
            // Each outcome is turned into a handler message, so the HekrConfigSubCallback methods
            // run on the handler's thread rather than on the client's callback thread.
            hekrClient.sendMessage(jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("resp", msg);
                    message.setData(data);
                    message.what = APP_SEND_SUCCESS_WHAT;
                    configHandler.sendMessage(message);
                }

                @Override
                public void onTimeout() {
                    configHandler.sendEmptyMessage(APP_SEND_TIMEOUT_WHAT);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("errorMsg", message);
                    data.putInt("errorCode", errorCode);
                    msg.setData(data);
                    msg.what = APP_SEND_FAIL_WHAT;
                    configHandler.sendMessage(msg);
                }

            }, channel);
            // The filter names the same gateway and subMid; handlerConfigFromDevice still rechecks
            // action, devTid and subMid itself before using a message.
            JSONObject filter = new JSONObject();
            JSONObject receiveParams = new JSONObject();
            receiveParams.put("devTid", devTid);
            receiveParams.put("subMid", subMid);
            filter.put("action", "addSubDev");
            filter.put("params", receiveParams);
            messageFilter = new MessageFilter(filter);
            hekrClient.receiveMessage(messageFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // The flag is cleared before parsing, so even a message that
                    // handlerConfigFromDevice then rejects makes the timer report
                    // GET_DEVICE_SUCCESS_WHAT instead of TIME_OUT_WHAT.
                    configTimeOut.set(false);
                    handlerConfigFromDevice(msg);
                }

                @Override
                public void onTimeout() {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
            // Started last, with this session's own flag instances and handler, so that a later
            // startConfig replacing those fields does not change what this timer reads or where it
            // posts.
            startOvertimeTimer(overtime, configCancel, configTimeOut, configHandler);
        } catch (Exception e) {
            LogUtil.d(TAG, "subDevice config params error");
            e.printStackTrace();
        }
    }

    /**
     * After the overtime, report failure if no sub-device arrived, otherwise success: unless
     * cancelled, sends TIME_OUT_WHAT or GET_DEVICE_SUCCESS_WHAT, the numbers the old API's
     * HekrGatewaySubDevConfig handles too.
     */
    public static void startOvertimeTimer(final int overtime, final AtomicBoolean configCancel,
                                          final AtomicBoolean configTimeOut, final Handler configHandler) {
        // The sleeping thread is never interrupted by a stop, so it always wakes after the full
        // overtime; only the cancel flag keeps it from posting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(overtime * 1000);
                    // After a stop, no result is delivered. Each run has its own flags, so a
                    // restart within the window does not clear them again.
                    if (!configCancel.get()) {
                        if (configTimeOut.get()) {
                            configHandler.sendEmptyMessage(TIME_OUT_WHAT);
                        } else {
                            configHandler.sendEmptyMessage(GET_DEVICE_SUCCESS_WHAT);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns silently when action is not addSubDev or when params lacks devTid, subDevTid or
     * subMid. Otherwise it adds or updates one entry and tells the callback with onAdd or
     * onUpdate.
     */
    private void handlerConfigFromDevice(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!json.has("action")
                    || !json.has("params")
                    || !TextUtils.equals(json.getString("action"), "addSubDev")) {
                return;
            }
            JSONObject params = json.getJSONObject("params");
            if (!params.has("devTid") || !params.has("subDevTid") || !params.has("subMid")) {
                return;
            }
            String devTid = params.getString("devTid");
            String subDevTid = params.getString("subDevTid");
            // For example, devTid "gw1" and subDevTid "s7" give the key "gw1s7", so the same
            // sub-device seen behind another gateway gets a separate entry.
            String devTidAndSubDevTid = TextUtils.concat(devTid, subDevTid).toString();
            String subMid = params.getString("subMid");
            // Compared with the current session fields; once reset has set both to null, string
            // values from later messages no longer match.
            if (TextUtils.equals(subMid, this.subMid) && TextUtils.equals(this.devTid, devTid)) {
                // Every accepted report, whether first or repeated, advances the device with the
                // same step value.
                int step = 3;
                // A repeated report changes the existing object in place, so lists already
                // returned by getConfigSubDevices or onResult, which share these objects, see the
                // new json.
                if (mConfigDevices.containsKey(devTidAndSubDevTid)) {
                    LogUtil.d(TAG, "Config devices list contains this devices, update status");
                    ConfigSubDevice device = mConfigDevices.get(devTidAndSubDevTid);
                    device.setJson(json);
                    device.next(step);
                    if (mCallback != null) {
                        mCallback.onUpdate(device);
                    }
                } else {
                    LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                    ConfigSubDevice device = new ConfigSubDevice(devTidAndSubDevTid);
                    device.setJson(json);
                    device.next(step);
                    mConfigDevices.put(devTidAndSubDevTid, device);
                    if (mCallback != null) {
                        mCallback.onAdd(device);
                    }
                }
            } else {
                LogUtil.d(TAG, "The device is not the same mid");
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "Config subDevice received msg parse error");
            e.printStackTrace();
        }
    }

    /**
     * The defaults are applied first, so a session that omits cmdId or overtime never inherits the
     * values of an earlier session. The required keys are checked only for presence; empty values
     * are caught later in startConfig. An IllegalArgumentException from here leaves startConfig
     * before the handler or flags are replaced and before any callback.
     */
    private void setParams(Map configParams) {
        overtime = 100;
        cmdId = 2;
        if (!configParams.containsKey("devTid")
                || !configParams.containsKey("ctrlKey")
                || !configParams.containsKey("subMid")) {
            throw new IllegalArgumentException("devTid|ctrlKey|subMid is null");
        }
        devTid = (String) configParams.get("devTid");
        ctrlKey = (String) configParams.get("ctrlKey");
        if (configParams.containsKey("cmdId")) {
            // Goes through toString, so both Integer 5 and "5" give 5; text that is not a number
            // throws NumberFormatException out of startConfig.
            cmdId = Integer.parseInt(configParams.get("cmdId").toString());
        }
        subMid = (String) configParams.get("subMid");
        if (configParams.containsKey("overtime")) {
            // Only Integer and String are read; a value of any other type leaves overtime at 100.
            if (configParams.get("overtime") instanceof Integer) {
                overtime = (int) configParams.get("overtime");
            } else if (configParams.get("overtime") instanceof String) {
                overtime = Integer.parseInt((String) configParams.get("overtime"));
            }
        }
        if (configParams.containsKey("channel")) {
            channel = (String) configParams.get("channel");
        }
    }

    @Override
    public void startConfig(Context context, Map configParams, HekrConfigSubCallback callback) {
        mCallback = callback;
        setParams(configParams);
        // The no-argument Handler binds to the Looper of the calling thread, so startConfig must
        // run on a thread that has one, and all results arrive there.
        configHandler = new ConfigHandler();
        // Both flags are new here so that a session started after a stop does not inherit the
        // old timeout or cancel state, and the old session's timer and stop reply keep to theirs.
        configTimeOut = new AtomicBoolean(true);
        configCancel = new AtomicBoolean(false);
        // On empty values the callback gets onError, and no command, filter or timer is started.
        if (TextUtils.isEmpty(devTid)
                || TextUtils.isEmpty(ctrlKey)
                || TextUtils.isEmpty(subMid)) {
            LogUtil.d(TAG, "devTid ctrlKey or subMid is null");
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            // Config subDevice
            config();
            if (mCallback != null) {
                mCallback.onStart();
            }
        }
    }

    @Override
    public List<ConfigSubDevice> getConfigSubDevices() {
        // A snapshot list: reports that arrive later do not change its size, but they do change
        // the shared ConfigSubDevice objects inside it.
        return new ArrayList<>(mConfigDevices.values());
    }

    @Override
    public void stopConfig() {
        // The filter is removed before the stop command, so no reports reach mConfigDevices while
        // the reply is pending.
        hekrClient.deceiveMessage(messageFilter);
        configCancel.set(true);
        // The cancel flag and the callback are captured because reset or a new startConfig may
        // replace the fields before the reply comes back.
        final AtomicBoolean cancel = configCancel;
        final HekrConfigSubCallback callback = mCallback;
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cmdId", cmdId);
            data.put("subMid", subMid);
            // The same appSend as config sends, but with overtime 0. It is sent through the
            // overload that takes devTid and no channel.
            data.put("overtime", 0);
            params.put("devTid", devTid);
            params.put("ctrlKey", ctrlKey);
            params.put("data", data);
            jsonObject.put("action", "appSend");
            jsonObject.put("params", params);
            // reset runs on every outcome, whether reply, timeout or error, so the session is
            // always cleared once the stop request finishes, unless a new one has started.
            hekrClient.sendMessage(devTid, jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // onStop goes to the stopped session's callback; reset clears the session only
                    // if no new one has started since the stop.
                    if (callback != null) {
                        callback.onStop();
                    }
                    if (cancel == configCancel) {
                        reset();
                    }
                }

                @Override
                public void onTimeout() {
                    if (callback != null) {
                        callback.onStop();
                    }
                    if (cancel == configCancel) {
                        reset();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onStop();
                    }
                    if (cancel == configCancel) {
                        reset();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "stopConfig params error");
        }
    }

    @Override
    public void stopConfigSafely(long delay) {
        // Reports keep coming in for the delay; then the result is taken and delivered before the
        // stop request goes out, because reset later clears mConfigDevices.
        if (delay > 0) {
            // Needs configHandler from an earlier startConfig. If reset runs first, for example
            // through a timer-driven stopConfig, removeCallbacksAndMessages drops this pending
            // runnable and the delayed stop never happens.
            configHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-enters with zero on the handler thread, which takes the immediate path
                    // below.
                    stopConfigSafely(0);
                }
            }, delay);
            return;
        }
        // Unlike stopConfig, this path delivers onResult itself, because no timer message is
        // involved.
        ArrayList<ConfigSubDevice> timeResult = new ArrayList<>(mConfigDevices.values());
        if (mCallback != null) {
            mCallback.onResult(timeResult);
        }
        hekrClient.deceiveMessage(messageFilter);
        configCancel.set(true);
        final AtomicBoolean cancel = configCancel;
        final HekrConfigSubCallback callback = mCallback;
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cmdId", cmdId);
            data.put("subMid", subMid);
            data.put("overtime", 0);
            params.put("devTid", devTid);
            params.put("ctrlKey", ctrlKey);
            params.put("data", data);
            jsonObject.put("action", "appSend");
            jsonObject.put("params", params);
            hekrClient.sendMessage(devTid, jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    if (callback != null) {
                        callback.onStop();
                    }
                    if (cancel == configCancel) {
                        reset();
                    }
                }

                @Override
                public void onTimeout() {
                    if (callback != null) {
                        callback.onStop();
                    }
                    if (cancel == configCancel) {
                        reset();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onStop();
                    }
                    if (cancel == configCancel) {
                        reset();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "stopConfig params error");
        }
    }

    /**
     * Clears every pending message and runnable on the current handler, including undelivered send
     * results, timer outcomes and a delayed stopConfigSafely. With mCallback set to null,
     * ConfigHandler ignores anything posted afterwards. It leaves cmdId, ctrlKey, channel, the
     * flags and messageFilter as they are; the next startConfig replaces most of them.
     */
    private void reset() {
        if (configHandler != null) {
            configHandler.removeCallbacksAndMessages(null);
        }
        devTid = null;
        subMid = null;
        mConfigDevices.clear();
        mCallback = null;
    }

    @SuppressLint("HandlerLeak")
    private class ConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After reset this drops every message, including timer outcomes from a session that
            // was already stopped.
            if (mCallback == null) {
                return;
            }
            switch (msg.what) {
                case TIME_OUT_WHAT:
                    // Both timer outcomes deliver a snapshot and then call stopConfig; they differ
                    // only in the code, which shows whether any report came in before the overtime
                    // elapsed.
                    ArrayList<ConfigSubDevice> timeResult = new ArrayList<>(mConfigDevices.values());
                    mCallback.onResult(timeResult);
                    stopConfig();
                    break;
                case GET_DEVICE_SUCCESS_WHAT:
                    ArrayList<ConfigSubDevice> result = new ArrayList<>(mConfigDevices.values());
                    mCallback.onResult(result);
                    stopConfig();
                    break;
                case APP_SEND_SUCCESS_WHAT:
                    // The bundle keys are checked before use, so a message with a missing key is
                    // dropped without reaching the callback.
                    if (msg.getData() != null && msg.getData().containsKey("resp")) {
                        mCallback.onAppSendSuccess(msg.getData().getString("resp"));
                    }
                    break;
                case APP_SEND_FAIL_WHAT:
                    if (msg.getData() != null
                            && msg.getData().containsKey("errorMsg")
                            && msg.getData().containsKey("errorCode")) {
                        mCallback.onAppSendFail(msg.getData().getInt("errorCode"),
                                msg.getData().getString("errorMsg"));
                    }
                    break;
                case APP_SEND_TIMEOUT_WHAT:
                    mCallback.onAppSendTimeout();
                    break;

                default:
                    break;
            }
        }
    }
}
