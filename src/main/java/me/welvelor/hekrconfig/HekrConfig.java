/*
 * Hands out configuration objects by passing each request and its ConfigType to DevConfigFactory.
 * The HTTP client saved by setHttp goes only to the plain and gateway factories, so setHttp must
 * be called before getConfig and getNewGatewayConfig, or they receive null.
 */
package me.welvelor.hekrconfig;

import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.IHekrConfig;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.http.IHttpClient;

/**
 * 获取配网类和设备操作类
 *
 */
public class HekrConfig implements IHekrConfig {
    private static final String TAG = HekrConfig.class.getSimpleName();
    private IHttpClient mHttpClient;

    @Override
    public void setHttp(IHttpClient iHttpClient) {
        mHttpClient = iHttpClient;
    }

    @Override
    public IConfig getConfig(ConfigType type) {
        return  DevConfigFactory.createDevConfig(mHttpClient,type);
    }

    @Override
    public INewConfig getNewConfig(ConfigType type) {
        return DevConfigFactory.createNewDevConfig(type);
    }

    @Override
    public INewSubConfig getNewSubConfig(ConfigType type) {
        return DevConfigFactory.createNewSubDevConfig(type);
    }

    @Override
    public INewGatewayConfig getNewGatewayConfig(ConfigType type) {
        return DevConfigFactory.createNewGatewayConfig(mHttpClient,type);
    }


}
