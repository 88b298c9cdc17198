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
            default:
                return new HekrGatewaySubDevConfig();
        }
    }

    static INewConfig createNewDevConfig(ConfigType type) {
        check(type, ConfigType.COMMON_DEV);
        return new CommonDeviceConfig();
    }

    static INewSubConfig createNewSubDevConfig(ConfigType type) {
        check(type, ConfigType.GATEWAY_SUB_DEV);
        return new SubDeviceConfig();
    }

    static INewGatewayConfig createNewGatewayConfig(IHttpClient httpClient, ConfigType type) {
        check(type, ConfigType.GATEWAY_DEV);
        return new GatewayDeviceConfig(httpClient);
    }

    private static void check(ConfigType type, ConfigType expected) {
        if (type != expected) throw new IllegalArgumentException("config type " + type + " needs " + expected);
    }
}
