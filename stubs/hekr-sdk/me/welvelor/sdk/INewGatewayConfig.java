// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.config.ConfigGatewayDevice;
import me.welvelor.sdk.inter.HekrConfigGatewayCallback;

public interface INewGatewayConfig {
    void startConfig(Context context, Map params, HekrConfigGatewayCallback callback);

    List<ConfigGatewayDevice> getConfigDevices();

    void stopConfig();

    void stopConfigSafely(long delay);
}
