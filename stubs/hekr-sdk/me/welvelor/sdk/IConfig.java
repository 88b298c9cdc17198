// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import android.content.Context;

import java.util.Map;

import me.welvelor.sdk.inter.HekrConfigDeviceListener;

public interface IConfig {
    void startConfig(Context context, Map params, HekrConfigDeviceListener listener);

    void stopConfig();

    void stopFindDevice();
}
