// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigDevice;

public interface HekrConfigCallback {
    void onStart();

    void onAdd(ConfigDevice device);

    void onUpdate(ConfigDevice device);

    void onResult(List<ConfigDevice> result);

    void onStop();

    void onError();
}
