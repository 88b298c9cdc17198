// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.config;

/** A sub-device added through a gateway; its id is the gateway's devTid followed by the sub-device's. */
public class ConfigSubDevice extends ConfigDevice {
    public ConfigSubDevice(String id) {
        super(id);
    }
}
