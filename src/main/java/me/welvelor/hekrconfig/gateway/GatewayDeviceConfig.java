/*
 * Binds one gateway device to the current user through cloud HTTP calls and keeps one
 * ConfigGatewayDevice per devTid in mConfigDevices, reporting changes to a
 * HekrConfigGatewayCallback. startConfig reads devTid and bindKey and calls config, which posts to
 * deviceBindStatus. Depending on that reply, config then either posts to device to bind it or
 * posts to queryOwner to report who holds it. Bind and owner results go through
 * handlerConfigDeviceFromCloud, and request or parse failures go through
 * handlerConfigErrorFromCloud with a step and a code. Both either update the stored device and
 * call onUpdate, or create and store one and call onAdd.
 */
package me.welvelor.hekrconfig.gateway;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welvelor.hekrconfig.HttpHelper;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.config.ConfigGatewayDevice;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.inter.HekrConfigGatewayCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayDeviceConfig implements INewGatewayConfig {
    private static final String TAG = GatewayDeviceConfig.class.getSimpleName();
    private IHttpClient iHttpClient;
    /**
     * Keyed by devTid; entries are added or updated by the two handler methods, read by
     * getConfigDevices and stopConfigSafely, and cleared by reset.
     */
    private ConcurrentHashMap<String, ConfigGatewayDevice> mConfigDevices;
    private HekrConfigGatewayCallback mCallback;
    private HttpHelper httpHelper;
    /**
     * Set by setParams and cleared by reset; the request callbacks use config's parameters
     * instead, which shadow these fields.
     */
    private String devTid;
    private String bindKey;

    public GatewayDeviceConfig(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
        mConfigDevices = new ConcurrentHashMap<>();
    }

    /**
     * The anonymous callbacks capture the devTid and bindKey passed here, so each reply is tied to
     * the values of the start that sent it.
     */
    private void config(String devTid, String bindKey) {
        try {
            // Shared singleton; if HttpHelper was created earlier, its first client is used rather
            // than iHttpClient.
            httpHelper = HttpHelper.getInstance(iHttpClient);

            if (mConfigDevices == null) {
                mConfigDevices = new ConcurrentHashMap<>();
            }
            // The body is a one-element array, [{"devTid":...,"bindKey":...}], so the JSONArray
            // overload of postRequest is used.
            CharSequence url = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "deviceBindStatus");
            JSONObject deviceBindStatusAndBindRequest = new JSONObject();
            deviceBindStatusAndBindRequest.put("devTid", devTid);
            deviceBindStatusAndBindRequest.put("bindKey", bindKey);
            final JSONArray jsonArray = new JSONArray();
            jsonArray.put(deviceBindStatusAndBindRequest);
            httpHelper.postRequest(url.toString(), jsonArray, new HttpHelper.HttpDataResp() {
                @Override
                public void success(int code, String resp) {
                    try {
                        JSONArray resultArray = new JSONArray(resp);
                        // Only the first status object is read; an empty array is reported as step
                        // 0, code -1.
                        if (resultArray.length() > 0) {
                            final JSONObject deviceStatusBean = resultArray.getJSONObject(0);
                            // Binding goes ahead when forceBind is true or bindToUser is false;
                            // otherwise the owner is queried. A missing key makes getBoolean
                            // throw, which is reported as step 0, code -1.
                            if (deviceStatusBean.getBoolean("forceBind") || !deviceStatusBean.getBoolean("bindToUser")) {
                                // The name is the part of cidName after the first slash, so
                                // "x/Lamp" gives "Lamp"; with no slash indexOf returns -1 and the
                                // whole cidName is kept.
                                String deviceName = deviceStatusBean.getString("cidName").substring(deviceStatusBean.getString("cidName").indexOf("/") + 1);
                                CharSequence deviceUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "device");
                                JSONObject deviceJson = new JSONObject();
                                deviceJson.put("devTid", devTid);
                                deviceJson.put("bindKey", bindKey);
                                deviceJson.put("deviceName", deviceName);
                                deviceJson.put("desc", "HekrSDK");
                                httpHelper.postRequest(deviceUrl.toString(), deviceJson, new HttpHelper.HttpDataResp() {
                                    @Override
                                    public void success(int code, String bindResp) {
                                        try {
                                            JSONObject bindSuccessNewDeviceBean = new JSONObject(bindResp);
                                            // Code 0 sends the reply down the success branch of
                                            // handlerConfigDeviceFromCloud, which also needs a
                                            // devTid key in this reply.
                                            bindSuccessNewDeviceBean.put("bindResultCode", 0);
                                            handlerConfigDeviceFromCloud(bindSuccessNewDeviceBean.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Step 1 stands for the bind or owner request; -2
                                            // marks a reply that could not be parsed.
                                            handlerConfigErrorFromCloud(devTid, 1, -2);
                                        }
                                    }

                                    @Override
                                    public void fail(int errorCode, String errorMsg) {
                                        Log.i("test", "errorCode:" + errorCode + "errorMsg:" + errorMsg);
                                        // An HTTP failure keeps the client's error code.
                                        handlerConfigErrorFromCloud(devTid, 1, errorCode);
                                    }
                                });
                            } else {
                                // Already bound to another user: look up the owner and report it as a bind failure
                                CharSequence queryOwnerUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "queryOwner");
                                JSONObject queryOwnerJsonObject = new JSONObject();
                                queryOwnerJsonObject.put("devTid", devTid);
                                queryOwnerJsonObject.put("bindKey", bindKey);
                                httpHelper.postRequest(queryOwnerUrl.toString(), queryOwnerJsonObject, new HttpHelper.HttpDataResp() {
                                    @Override
                                    public void success(int code, String ownerResp) {
                                        try {
                                            JSONObject result = new JSONObject(ownerResp);
                                            // Falls back to the whole reply body when it has no
                                            // message field, so {"message":"m"} gives "E001:m".
                                            String ownerMessage = ownerResp;
                                            if (result.has("message")) {
                                                ownerMessage = result.getString("message");
                                            }
                                            JSONObject newDeviceBean = new JSONObject();
                                            // A status reply without logo throws here and is
                                            // reported as step 1, code -2.
                                            newDeviceBean.put("logo", deviceStatusBean.getString("logo"));
                                            newDeviceBean.put("bindResultMsg", TextUtils.concat("E001:", ownerMessage).toString());
                                            // Code 1 sends this to the bind failure branch; devTid
                                            // is added because handlerConfigDeviceFromCloud reads
                                            // it.
                                            newDeviceBean.put("bindResultCode", 1);
                                            newDeviceBean.put("devTid", devTid);
                                            handlerConfigDeviceFromCloud(newDeviceBean.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            handlerConfigErrorFromCloud(devTid, 1, -2);
                                        }
                                    }

                                    @Override
                                    public void fail(int errorCode, String errorMsg) {
                                        handlerConfigErrorFromCloud(devTid, 1, errorCode);
                                    }
                                });
                            }
                        } else {
                            // Step 0 stands for the status request; -1 marks an empty or
                            // unparsable status reply.
                            handlerConfigErrorFromCloud(devTid, 0, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handlerConfigErrorFromCloud(devTid, 0, -1);
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    handlerConfigErrorFromCloud(devTid, 0, errorCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            handlerConfigErrorFromCloud(devTid, 0, -1);
        }
    }


    /**
     * synchronized on this instance, so two calls of this method cannot interleave their lookup
     * and insertion for the same devTid.
     */
    private synchronized void handlerConfigDeviceFromCloud(String response) {
        try {
            Log.i(TAG, "New device list: " + response);
            JSONObject object = new JSONObject(response);
            String devTid = object.getString("devTid");
            // Replies without bindResultCode are only logged; no device is stored or reported.
            if (object.has("bindResultCode")) {
                int bindResultCode = object.getInt("bindResultCode");
                Log.i(TAG, "get new device from cloud, devTid: " + devTid + "bindResultCode: " + bindResultCode);
                if (bindResultCode == 0) {
                    Log.i(TAG, "bind device success, devTid: " + devTid);
                    // A devTid already in the map is updated and reported with onUpdate, while a
                    // new one is created, stored and reported with onAdd. After reset mCallback is
                    // null, so only the map changes.
                    if (mConfigDevices.containsKey(devTid)) {
                        ConfigGatewayDevice device = mConfigDevices.get(devTid);
                        device.bindComplete(object);
                        if (mCallback != null) {
                            mCallback.onUpdate(device);
                        }
                    } else {
                        ConfigGatewayDevice device = new ConfigGatewayDevice(devTid);
                        device.bindComplete(object);
                        mConfigDevices.put(devTid, device);
                        if (mCallback != null) {
                            mCallback.onAdd(device);
                        }
                    }
                } else {
                    Log.i(TAG, "bind device fail, devTid: " + devTid);

                    if (mConfigDevices.containsKey(devTid)) {
                        ConfigGatewayDevice device = mConfigDevices.get(devTid);
                        // Any non-zero code is passed to the device as its bind error.
                        device.bindError(object, bindResultCode);

                        if (mCallback != null) {
                            mCallback.onUpdate(device);
                        }
                    } else {
                        ConfigGatewayDevice device = new ConfigGatewayDevice(devTid);
                        device.bindError(object, bindResultCode);
                        mConfigDevices.put(devTid, device);

                        if (mCallback != null) {
                            mCallback.onAdd(device);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A reply that fails to parse, such as one without devTid, is only printed and the
            // callback hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * devTid is the one the failed request was sent for, so a reply that comes after reset or a new
     * start is still kept under its own device.
     */
    private void handlerConfigErrorFromCloud(String devTid, int step, int code) {
        // Uses the same update-or-add rule as handlerConfigDeviceFromCloud, with device.error
        // recording which request failed and its code.
        if (mConfigDevices.containsKey(devTid)) {
            LogUtil.d(TAG, "Config devices list contains this devices, update status");
            ConfigGatewayDevice device = mConfigDevices.get(devTid);
            LogUtil.d(TAG, "Get error code from device when config: " + code);
            device.error(step, code);
            if (mCallback != null) {
                mCallback.onUpdate(device);
            }
        } else {
            LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
            ConfigGatewayDevice device = new ConfigGatewayDevice(devTid);
            LogUtil.d(TAG, "Get error code from device when config: " + code);
            device.error(step, code);
            mConfigDevices.put(devTid, device);
            if (mCallback != null) {
                mCallback.onAdd(device);
            }
        }
    }

    /**
     * Missing keys give null, which the isEmpty check in startConfig rejects; a non-String value
     * makes the cast throw to the caller.
     */
    private void setParams(Map configParams) {
        devTid = (String) configParams.get("devTid");
        bindKey = (String) configParams.get("bindKey");
    }

    @Override
    public void startConfig(Context context, Map configParams, HekrConfigGatewayCallback callback) {
        this.mCallback = callback;
        setParams(configParams);
        // Both values must be non-empty. onStart follows once config has handed the status request
        // to the client, and later request failures come through the handlers, never onError,
        // which is used only for missing parameters.
        if (!TextUtils.isEmpty(devTid) && !TextUtils.isEmpty(bindKey)) {
            config(devTid, bindKey);
            if (mCallback != null) {
                mCallback.onStart();
            }
        } else {
            LogUtil.d(TAG, "devTid or bindKey is null");
            if (mCallback != null) {
                mCallback.onError();
            }
        }
    }

    @Override
    public List<ConfigGatewayDevice> getConfigDevices() {
        // Returns a snapshot copy, so later map changes don't alter the list the caller holds.
        return new ArrayList<>(mConfigDevices.values());
    }

    @Override
    public void stopConfig() {
        // Ends without onResult; stopConfigSafely below reports the collected devices first.
        if (mCallback != null) {
            mCallback.onStop();
        }
        LogUtil.d(TAG, "stopConfig");
        reset();
    }

    @Override
    public void stopConfigSafely(long delay) {
        if (mCallback != null) {
            // The list is copied before reset empties the map, so the callback keeps its results.
            ArrayList<ConfigGatewayDevice> result = new ArrayList<>(mConfigDevices.values());
            mCallback.onResult(result);
            mCallback.onStop();
        }
        LogUtil.d(TAG, "stopConfig");
        reset();
    }

    /**
     * Dropping mCallback means replies that arrive after a stop still change the map but reach no
     * callback.
     */
    private void reset() {
        mConfigDevices.clear();
        mCallback = null;
        devTid = null;
        bindKey = null;
    }
}
