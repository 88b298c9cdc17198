// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigGatewayDevice;

public interface HekrConfigGatewayCallback {
    void onStart();

    void onAdd(ConfigGatewayDevice device);

    void onUpdate(ConfigGatewayDevice device);

    void onResult(List<ConfigGatewayDevice> result);

    void onStop();

    void onError();
}
