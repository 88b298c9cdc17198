// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.http;

public interface IHttpClient {
    /** Runs the request on a worker thread and answers its HttpResponse on the main thread. */
    void add(HttpRequest request);
}
