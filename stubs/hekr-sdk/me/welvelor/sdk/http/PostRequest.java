// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class PostRequest extends HttpRequest {
    public PostRequest(String url, JSONObject body, HttpResponse response) {
        this(url, body.toString(), response);
    }

    public PostRequest(String url, JSONArray body, HttpResponse response) {
        this(url, body.toString(), response);
    }

    public PostRequest(String url, String body, HttpResponse response) {
        super("POST", url, body.getBytes(Charset.forName("UTF-8")), response);
    }
}
