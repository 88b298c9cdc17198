// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.http;

public class GetRequest extends HttpRequest {
    public GetRequest(String url, HttpResponse response) {
        super("GET", url, null, response);
    }
}
