/*
 * Picks the device network-configuration implementation for a ConfigType. The IConfig path
 * switches on the type and gives the common and gateway kinds an HTTP client. The other three
 * factory methods ignore the type, and each always builds the same class.
 */
package me.welvelor.hekrconfig;

import me.welvelor.hekrconfig.common.CommonDeviceConfig;
import me.welvelor.hekrconfig.gateway.GatewayDeviceConfig;
import me.welvelor.hekrconfig.sub.SubDeviceConfig;
import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.http.IHttpClient;

/**
 * 按配网类型创建配网类：普通设备、网关、网关子设备
 */
class DevConfigFactory {

    static IConfig createDevConfig(IHttpClient httpClient, ConfigType type) {
        switch (type) {
            case COMMON_DEV:
                return new HekrCommonDevConfig(httpClient);
            case GATEWAY_DEV:
                return new HekrGatewayDevConfig(httpClient);
            // Every type other than COMMON_DEV and GATEWAY_DEV lands here, and this config is
            // built without an HTTP client.
            default:
                return new HekrGatewaySubDevConfig();
        }
    }

    static INewConfig createNewDevConfig(ConfigType type) {
        return new CommonDeviceConfig();
    }

    static INewSubConfig createNewSubDevConfig(ConfigType type) {
        return new SubDeviceConfig();
    }

    static INewGatewayConfig createNewGatewayConfig(IHttpClient httpClient, ConfigType type) {
        return new GatewayDeviceConfig(httpClient);
    }
}
