// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.PostRequest;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.LogUtil;

/**
 * Device messages through the cloud: POST msg/send hands a message to its device (params.devTid) and answers the
 * device's reply; GET msg/poll returns what devices pushed to the signed-in user, polled while receivers are registered.
 * Every reply and pushed message goes to each receiver whose filter passes it, on the main thread.
 */
class HekrClient implements IHekrClient {
    private static final String TAG = "HekrClient";
    private final Map<IMessageFilter, HekrMsgCallback> receivers = new LinkedHashMap<>();
    private Thread poller;

    @Override
    public void sendMessage(JSONObject message, final HekrMsgCallback callback) {
        HttpRequest request = new PostRequest(Constants.UrlUtil.BASE_USER_URL + "msg/send", message, new HttpResponse() {
            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                String reply = Hekr.text(body);
                if (callback != null) callback.onReceived(reply);
                dispatch(reply);
            }

            @Override
            public void onError(int code, Map<String, String> headers, byte[] body) {
                if (callback == null) return;
                if (code == 408) callback.onTimeout();
                else callback.onError(code, Hekr.text(body));
            }
        });
        request.setHeaders(Hekr.authorization());
        Hekr.getHttpClient().add(request);
    }

    /** There is one channel here, the cloud. */
    @Override
    public void sendMessage(JSONObject message, HekrMsgCallback callback, String channel) {
        sendMessage(message, callback);
    }

    /** The message names its device in params.devTid, as every caller's does. */
    @Override
    public void sendMessage(String devTid, JSONObject message, HekrMsgCallback callback) {
        sendMessage(message, callback);
    }

    @Override
    public synchronized void receiveMessage(IMessageFilter filter, HekrMsgCallback callback) {
        receivers.put(filter, callback);
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "hekr-msg-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    @Override
    public synchronized void deceiveMessage(IMessageFilter filter) {
        receivers.remove(filter);
    }

    private void dispatch(String message) {
        List<Map.Entry<IMessageFilter, HekrMsgCallback>> now;
        synchronized (this) {
            now = new ArrayList<>(receivers.entrySet());
        }
        for (Map.Entry<IMessageFilter, HekrMsgCallback> r : now) {
            if (r.getKey().doFilter(message)) r.getValue().onReceived(message);
        }
    }

    private void poll() {
        while (true) {
            synchronized (this) {
                if (receivers.isEmpty()) {
                    poller = null;
                    return;
                }
            }
            if (Hekr.getHekrUser().getToken() != null) {
                HttpRequest request = new GetRequest(Constants.UrlUtil.BASE_USER_URL + "msg/poll", new HttpResponse() {
                    @Override
                    public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                        try {
                            JSONArray messages = new JSONArray(Hekr.text(body));
                            for (int i = 0; i < messages.length(); i++) dispatch(messages.getJSONObject(i).toString());
                        } catch (JSONException e) {
                            LogUtil.e(TAG, String.valueOf(e));
                        }
                    }

                    @Override
                    public void onError(int code, Map<String, String> headers, byte[] body) {
                        LogUtil.e(TAG, "poll " + code + " " + Hekr.text(body));
                    }
                });
                request.setHeaders(Hekr.authorization());
                Hekr.getHttpClient().execute(request);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
