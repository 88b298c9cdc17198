// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;

public interface INewConfig {
    void startConfig(Context context, Map params, HekrConfigCallback callback);

    void startSoftAPConfig(Context context, Map params, String token, HekrConfigCallback callback);

    void startSoftAPConfig(Context context, Map params, HekrConfigCallback callback);

    void stopConfig();

    void stopConfigSafely(long delay);

    List<ConfigDevice> getConfigDevices();
}
