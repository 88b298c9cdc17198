// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigSubDevice;

public interface HekrConfigSubCallback {
    void onStart();

    void onAdd(ConfigSubDevice device);

    void onUpdate(ConfigSubDevice device);

    void onResult(List<ConfigSubDevice> result);

    void onStop();

    void onError();

    void onAppSendSuccess(String message);

    void onAppSendFail(int errorCode, String message);

    void onAppSendTimeout();
}
