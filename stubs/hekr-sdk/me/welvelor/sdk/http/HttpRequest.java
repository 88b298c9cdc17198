// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.http;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest {
    final String method, url;
    final byte[] body;
    final HttpResponse response;
    Map<String, String> headers = new HashMap<>();
    private volatile boolean canceled;

    HttpRequest(String method, String url, byte[] body, HttpResponse response) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.response = response;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    /** A cancelled request is not sent, or if it already was, its answer calls neither callback. */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
