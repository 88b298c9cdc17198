/*
 * Sends authenticated JSON GET and POST requests through one shared IHttpClient and turns each raw
 * byte reply into a string for a two-method HttpDataResp callback. getInstance creates the single
 * instance lazily with double-checked locking. Each request method builds a request with an
 * HttpResponse adapter, attaches the same JSON and bearer-token headers, and hands it to the
 * client. The user token is read each time a request is built, so every request carries the token
 * current at that moment.
 */
package me.welvelor.hekrconfig;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.http.PostRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送http请求
 */

public class HttpHelper {
    private IHttpClient iHttpClient;
    /**
     * volatile makes the constructed instance visible to other threads before they skip the lock
     * in getInstance.
     */
    private volatile static HttpHelper instance = null;

    private HttpHelper(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
    }


    /**
     * The client argument is used only by the first call; later calls return the existing instance
     * with its first client, whatever they pass.
     */
    public static HttpHelper getInstance(IHttpClient iHttpClient) {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper(iHttpClient);
                }
            }
        }
        return instance;
    }


    public void getRequest(String url, final HttpDataResp httpDataResp) {
        HttpRequest request = new GetRequest(url, new HttpResponse() {

            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                // new String uses the platform default charset, which is UTF-8 on Android.
                String response = new String(body);
                httpDataResp.success(code, response);
            }

            @Override
            public void onError(int errorCode, Map<String, String> headers, byte[] errorResponse) {
                String response = new String(errorResponse);
                httpDataResp.fail(errorCode, response);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // For a token abc this header is "Bearer abc"; the token is fetched per request, not
        // cached.
        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
        request.setHeaders(headers);
        // The result reaches httpDataResp only through the adapter above: success gets the HTTP
        // code and body text, and fail gets the error code and error body text.
        iHttpClient.add(request);
    }

    /**
     * Object body; the JSONArray overload below is the same apart from the body type.
     */
    public void postRequest(String url, JSONObject jsonBody, final HttpDataResp httpDataResp) {
        HttpRequest request = new PostRequest(url, jsonBody, new HttpResponse() {
            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                String response = new String(body);
                httpDataResp.success(code, response);
            }

            @Override
            public void onError(int errorCode, Map<String, String> headers, byte[] errorResponse) {
                String response = new String(errorResponse);
                httpDataResp.fail(errorCode, response);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
        request.setHeaders(headers);
        iHttpClient.add(request);
    }

    /**
     * Array body, used by GatewayDeviceConfig for the deviceBindStatus request.
     */
    public void postRequest(String url, JSONArray jsonBody, final HttpDataResp httpDataResp) {
        HttpRequest request = new PostRequest(url, jsonBody, new HttpResponse() {

            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                String response = new String(body);
                httpDataResp.success(code, response);
            }

            @Override
            public void onError(int errorCode, Map<String, String> headers, byte[] errorResponse) {
                String response = new String(errorResponse);
                httpDataResp.fail(errorCode, response);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
        request.setHeaders(headers);
        iHttpClient.add(request);
    }

    /**
     * Implemented by callers such as GatewayDeviceConfig, which chains further requests from
     * inside success.
     */
    public interface HttpDataResp {
        void success(int code, String response);

        void fail(int errorCode, String errorMsg);
    }
}
