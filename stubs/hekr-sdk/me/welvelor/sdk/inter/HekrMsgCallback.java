// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.inter;

public interface HekrMsgCallback {
    void onReceived(String message);

    void onTimeout();

    void onError(int errorCode, String message);
}
