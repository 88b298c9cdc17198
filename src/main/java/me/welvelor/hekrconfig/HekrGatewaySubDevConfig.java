/*
 * Runs one attempt to add a sub-device to a gateway and reports the outcome to a
 * HekrConfigDeviceListener. startConfig reads the gateway and sub-device ids from the parameter
 * map and sends an appSend command to the gateway. It also registers a filter for addSubDev
 * messages about that gateway and sub-device; each match goes to the listener and clears
 * configTimeOut. A timer holding both flags and ConfigHandler ends the run, and the handler
 * reports success or failure code 20002 and then calls stopConfig. stopConfig needs a prior
 * startConfig, because it reuses the filter, ids and cmdId that start stored.
 */
package me.welvelor.hekrconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.hekrconfig.sub.SubDeviceConfig;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.IHekrClient;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.AndroidErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

class HekrGatewaySubDevConfig implements IConfig {
    /**
     * Message.what codes that ConfigHandler switches on; messages with any other what are ignored.
     */
    private static final int TIME_OUT_WHAT = 100861;
    private static final int GET_DEVICE_SUCCESS_WHAT = 100862;
    private       IHekrClient               hekrClient;
    private       String                    devTid;
    private       String                    ctrlKey;
    private       String                    subMid;
    private       String                    channel;
    /**
     * Shared with the timer: configTimeOut stays true until an addSubDev message arrives, and
     * configCancel turns true once stopConfig runs.
     */
    private       AtomicBoolean             configTimeOut;
    private       AtomicBoolean             configCancel;
    private       HekrConfigDeviceListener  hekrConfigDeviceListener;
    private       ConfigHandler             configHandler;
    /**
     * Kept so stopConfig sends its command with the same cmdId as the start.
     */
    private       int                       cmdId;
    /**
     * Kept so stopConfig can unregister the same filter that startConfig registered.
     */
    private       MessageFilter             messageFilter;

    HekrGatewaySubDevConfig() {
        hekrClient = Hekr.getHekrClient();
        configTimeOut = new AtomicBoolean(true);
        configCancel = new AtomicBoolean(false);
    }


    @Override
    public void startConfig(Context context, Map configParams, final HekrConfigDeviceListener listener) {
        // Defaults used when the map lacks the keys: overtime 80 and cmdId 2.
        int overtime = 80;
        cmdId = 2;
        // Only the presence of the three keys is checked, and this throws to the caller before
        // anything is sent.
        if (!configParams.containsKey("devTid") || !configParams.containsKey("ctrlKey") || !configParams
                .containsKey("subMid")) {
            throw new IllegalArgumentException("devTid|ctrlKey|subMid is null");
        }
        devTid = (String) configParams.get("devTid");
        ctrlKey = (String) configParams.get("ctrlKey");
        if (configParams.containsKey("cmdId")) {
            // Going through toString lets cmdId be given as an Integer or a numeric String such as
            // "5"; anything non-numeric throws NumberFormatException to the caller.
            cmdId = Integer.parseInt(configParams.get("cmdId").toString());
        }
        subMid = (String) configParams.get("subMid");
        if (configParams.containsKey("overtime")) {
            // overtime must be an Integer object; a String here makes the cast throw
            // ClassCastException, which reaches the caller because this runs before the try.
            overtime = (int) configParams.get("overtime");
        }
        if (configParams.containsKey("channel")) {
            channel = (String) configParams.get("channel");
        }
        this.hekrConfigDeviceListener = listener;
        // new Handler() binds to the Looper of the calling thread, so startConfig must be called
        // on a thread that has one, and the handler's work runs there.
        configHandler = new ConfigHandler();
        // Both flags are new on each start, so that a second start after a stop or a timeout does not
        // see the previous run's state, nor the previous run's timer this run's.
        configTimeOut = new AtomicBoolean(true);
        configCancel = new AtomicBoolean(false);
        // With the defaults the command is
        // {"action":"appSend","params":{"devTid":...,"ctrlKey":...,"data":{"cmdId":2,"subMid":...,"overtime":80}}}.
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
            // Replies to the command itself are ignored; the outcome comes only from the addSubDev
            // filter and the timer.
            hekrClient.sendMessage(jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            }, channel);

            // The filter is built from action addSubDev plus this devTid and subMid, and it is the
            // object stopConfig later unregisters.
            JSONObject filter = new JSONObject();
            JSONObject receiveParams = new JSONObject();
            receiveParams.put("devTid", devTid);
            receiveParams.put("subMid", subMid);
            filter.put("action", "addSubDev");
            filter.put("params", receiveParams);
            messageFilter = new MessageFilter(filter);
            hekrClient.receiveMessage(messageFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    // This is the same AtomicBoolean handed to the timer, so clearing it before
                    // parsing marks that a sub-device arrived even if the message then fails to
                    // parse.
                    configTimeOut.set(false);
                    try {
                        JSONObject gatewaySubDev = new JSONObject(message);
                        // Uses the listener parameter; every matching message until stopConfig
                        // unregisters the filter is passed on, so getNewDevice may be called more
                        // than once.
                        listener.getNewDevice(gatewaySubDev);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });

            // After the overtime, report failure if no sub-device arrived, otherwise success
            SubDeviceConfig.startOvertimeTimer(overtime, configCancel, configTimeOut, configHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopConfig() {
        // Unregistering first stops further addSubDev messages from reaching the listener after
        // the run ends.
        hekrClient.deceiveMessage(messageFilter);
        // Tells the timer, which holds this same flag, that the run was cancelled.
        configCancel.set(true);
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("cmdId", cmdId);
            data.put("subMid", subMid);
            // Same command as startConfig but with overtime 0, sent by devTid instead of through
            // the channel; its reply is ignored and any JSON failure is swallowed.
            data.put("overtime", 0);

            params.put("devTid", devTid);
            params.put("ctrlKey", ctrlKey);
            params.put("data", data);

            jsonObject.put("action", "appSend");
            jsonObject.put("params", params);
            hekrClient.sendMessage(devTid, jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {

                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Nothing to stop here; the run ends only through stopConfig or the handler.
     */
    @Override
    public void stopFindDevice() {

    }

    /**
     * Inner class so it can reach the listener field and stopConfig; it runs on the Looper
     * captured when startConfig created it.
     */
    @SuppressLint("HandlerLeak")
    private class ConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DEVICE_SUCCESS_WHAT:
                    HekrGatewaySubDevConfig.this.hekrConfigDeviceListener.getDeviceSuccess();
                    // Ends the run after reporting by unregistering the filter and sending the
                    // overtime 0 command.
                    stopConfig();
                    break;

                case TIME_OUT_WHAT:
                    // The message text is looked up in AndroidErrorMap under the same code 20002.
                    HekrGatewaySubDevConfig.this.hekrConfigDeviceListener.getDeviceFail(20002,
                            AndroidErrorMap.errMap.get(20002));
                    stopConfig();
                    break;
                default:
                    break;
            }
        }
    }
}
