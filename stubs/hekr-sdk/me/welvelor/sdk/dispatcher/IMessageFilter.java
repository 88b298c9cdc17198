// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.dispatcher;

/** Decides whether a message (JSON text) reaches the receiver it was registered with. */
public interface IMessageFilter {
    boolean doFilter(String message);
}
