// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.inter;

import org.json.JSONObject;

public interface HekrConfigDeviceListener {
    void getNewDevice(JSONObject device);

    void getDeviceSuccess();

    void getDeviceFail(int code, String message);
}
