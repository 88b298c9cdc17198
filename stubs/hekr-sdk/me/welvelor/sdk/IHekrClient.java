// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import org.json.JSONObject;

import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrMsgCallback;

public interface IHekrClient {
    void sendMessage(JSONObject message, HekrMsgCallback callback);

    void sendMessage(JSONObject message, HekrMsgCallback callback, String channel);

    void sendMessage(String devTid, JSONObject message, HekrMsgCallback callback);

    void receiveMessage(IMessageFilter filter, HekrMsgCallback callback);

    void deceiveMessage(IMessageFilter filter);
}
