// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

/** Kinds of device configuration: a plain Wi-Fi device, a gateway, a sub-device added through a gateway. */
public enum ConfigType {
    COMMON_DEV, GATEWAY_DEV, GATEWAY_SUB_DEV
}
