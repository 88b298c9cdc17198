/*
 * Binds one device, given by devTid and bindKey, to the user through a chain of HTTP POSTs and
 * reports the outcome through the listener. It first asks deviceBindStatus about the device. If
 * the server allows a forced bind or the device has no user, it posts to device to bind it;
 * otherwise it posts to queryOwner and reports the device as bound elsewhere. Each step runs in
 * the callback of the one before, so startConfig returns at once and results arrive later.
 */
package me.welvelor.hekrconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import me.welvelor.sdk.Constants;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HekrGatewayDevConfig implements IConfig {

    /**
     * Set on each startConfig from HttpHelper.getInstance with the stored client.
     */
    private HttpHelper httpHelper;
    private IHttpClient iHttpClient;

    HekrGatewayDevConfig(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
    }

    @Override
    public void startConfig(Context context, Map configParams, final HekrConfigDeviceListener listener) {
        // Only key presence is checked; with org.json, putting a null value removes the key, so a
        // null devTid or bindKey is left out of the request.
        if (!configParams.containsKey("devTid") || !configParams.containsKey("bindKey")) {
            throw new IllegalArgumentException("devTid|bindKey is null");
        }
        try {
            final String devTid = (String) configParams.get("devTid");
            final String bindKey = (String) configParams.get("bindKey");
            httpHelper = HttpHelper.getInstance(iHttpClient);

            CharSequence url = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "deviceBindStatus");
            // The status endpoint takes an array, here holding just this one device.
            final JSONObject deviceBindStatusAndBindRequest = new JSONObject();
            deviceBindStatusAndBindRequest.put("devTid", devTid);
            deviceBindStatusAndBindRequest.put("bindKey", bindKey);
            JSONArray array = new JSONArray();
            array.put(deviceBindStatusAndBindRequest);

            httpHelper.postRequest(url.toString(), array, new HttpHelper.HttpDataResp() {

                @Override
                public void success(int statusCode, String resp) {
                    try {
                        JSONArray jsonArray = new JSONArray(resp);
                        // An empty array ends the flow without any listener call; a JSONException
                        // while parsing is printed and likewise ends it without a callback.
                        if (jsonArray.length()>0){
                            final JSONObject deviceStatusBean = jsonArray.getJSONObject(0);
                            // Binding goes ahead when the server reports forceBind, or when the
                            // device is not bound to a user.
                            if (deviceStatusBean.getBoolean("forceBind") || !deviceStatusBean.getBoolean("bindToUser")) {
                                // The name is the part of cidName after the first '/', e.g.
                                // "abc/Lamp" gives "Lamp"; with no '/' indexOf returns -1, so the
                                // whole cidName is used.
                                String name = deviceStatusBean.getString("cidName").substring(deviceStatusBean.getString("cidName").indexOf("/") + 1);
                                CharSequence deviceUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "device");
                                JSONObject deviceJson = new JSONObject();
                                deviceJson.put("devTid", devTid);
                                deviceJson.put("bindKey", bindKey);
                                deviceJson.put("deviceName", name);
                                deviceJson.put("desc", "HekrSDK");
                                httpHelper.postRequest(deviceUrl.toString(), deviceJson, new HttpHelper.HttpDataResp() {
                                    @Override
                                    public void success(int statusCode, String resp) {
                                        try {
                                            JSONObject bindSuccessNewDeviceBean = new JSONObject(resp);
                                            // The server's device object is passed on with
                                            // bindResultCode 0 added, the code HekrCommonDevConfig
                                            // also logs as a successful bind.
                                            bindSuccessNewDeviceBean.put("bindResultCode", 0);
                                            listener.getNewDevice(bindSuccessNewDeviceBean);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void fail(int errorCode, String errorMsg) {
                                        Log.i("test","errorCode:"+errorCode+"errorMsg:"+errorMsg);
                                        listener.getDeviceFail(errorCode, errorMsg);
                                    }
                                });
                            } else {
                                // Already bound to a user and not forceable: the owner is looked
                                // up instead of binding.
                                final CharSequence queryOwnerUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "queryOwner");
                                final JSONObject queryOwnerJsonObject = new JSONObject();
                                queryOwnerJsonObject.put("devTid", devTid);
                                queryOwnerJsonObject.put("bindKey", bindKey);
                                httpHelper.postRequest(queryOwnerUrl.toString(), queryOwnerJsonObject, new HttpHelper.HttpDataResp() {
                                    @Override
                                    public void success(int statusCode, String resp) {
                                        try {
                                            // A new object is built rather than passing the server
                                            // reply: it carries the logo from the status reply,
                                            // the queryOwner response prefixed with "E001:" as
                                            // bindResultMsg, and bindResultCode 1, and it goes
                                            // through getNewDevice, not getDeviceFail.
                                            JSONObject newDeviceBean = new JSONObject();
                                            newDeviceBean.put("logo", deviceStatusBean.getString("logo"));
                                            newDeviceBean.put("bindResultMsg", TextUtils.concat("E001:", resp).toString());
                                            newDeviceBean.put("bindResultCode", 1);
                                            listener.getNewDevice(newDeviceBean);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void fail(int errorCode, String errorMsg) {
                                        listener.getDeviceFail(errorCode, errorMsg);
                                    }
                                });
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    // A failed status request goes straight to getDeviceFail with the helper's
                    // code and message, as the two later requests do.
                    listener.getDeviceFail(errorCode, errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopConfig() {

    }

    @Override
    public void stopFindDevice() {

    }
}
