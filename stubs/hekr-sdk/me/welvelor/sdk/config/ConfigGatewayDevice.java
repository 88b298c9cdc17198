// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.config;

/** A gateway bound through the cloud; steps: 0 bind status check, 1 bind or owner look-up. */
public class ConfigGatewayDevice extends ConfigDevice {
    public ConfigGatewayDevice(String devTid) {
        super(devTid);
    }
}
