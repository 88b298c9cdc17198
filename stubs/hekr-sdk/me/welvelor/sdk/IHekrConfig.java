// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import me.welvelor.sdk.http.IHttpClient;

/** The configuration plug-in's entry, loaded by Hekr.getHekrConfig(). */
public interface IHekrConfig {
    void setHttp(IHttpClient httpClient);

    IConfig getConfig(ConfigType type);

    INewConfig getNewConfig(ConfigType type);

    INewSubConfig getNewSubConfig(ConfigType type);

    INewGatewayConfig getNewGatewayConfig(ConfigType type);
}
