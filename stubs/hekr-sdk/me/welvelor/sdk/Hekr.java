// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

import me.welvelor.sdk.http.HttpClient;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.PostRequest;
import me.welvelor.sdk.inter.HekrCallback;

/** The SDK's entry: the signed-in cloud user, the message client, LAN switches, HTTP client and configuration plug-in. */
public final class Hekr {
    private static final HttpClient HTTP = new HttpClient();
    private static final User USER = new User();
    private static final HekrClient CLIENT = new HekrClient();
    private static final LANControl LAN = new LANControl();
    private static IHekrConfig config;
    private static SharedPreferences store;

    /** Takes the app's context at start: the signed-in token is kept in the app's private storage and read from it. */
    public static void init(Context context) {
        store = context.getSharedPreferences("hekr_sdk", Context.MODE_PRIVATE);
        USER.token = store.getString("token", null);
    }

    /** Loads the configuration plug-in by name, as a host loads its plug-ins, and hands it the HTTP client. */
    public static synchronized IHekrConfig getHekrConfig() {
        if (config == null) {
            try {
                config = (IHekrConfig) Class.forName("me.welvelor.hekrconfig.HekrConfig").newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("configuration plug-in not found", e);
            }
            config.setHttp(getHttpClient());
        }
        return config;
    }

    public static User getHekrUser() {
        return USER;
    }

    public static IHekrClient getHekrClient() {
        return CLIENT;
    }

    public static LANControl getHekrLANControl() {
        return LAN;
    }

    public static HttpClient getHttpClient() {
        return HTTP;
    }

    static Map<String, String> authorization() {
        return Collections.singletonMap("Authorization", "Bearer " + USER.getToken());
    }

    static String text(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }

    /** The user signed in to the device cloud; the token is kept from login to logout, across starts. */
    public static class User {
        private volatile String token;

        public String getToken() {
            return token;
        }

        public void login(String username, String password, final HekrCallback callback) {
            JSONObject body = new JSONObject();
            try {
                body.put("username", username).put("password", password);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            HTTP.add(new PostRequest(Constants.UrlUtil.BASE_USER_URL + "login", body, new HttpResponse() {
                @Override
                public void onSuccess(int code, Map<String, String> headers, byte[] answer) {
                    try {
                        keep(new JSONObject(text(answer)).getString("access_token"));
                        if (callback != null) callback.onSuccess();
                    } catch (JSONException e) {
                        onError(code, headers, String.valueOf(e).getBytes());
                    }
                }

                @Override
                public void onError(int code, Map<String, String> headers, byte[] answer) {
                    if (callback != null) callback.onError(code, text(answer));
                }
            }));
        }

        /** Signs out at the cloud (which drops the token) and forgets the token here. */
        public void logout(final HekrCallback callback) {
            PostRequest request = new PostRequest(Constants.UrlUtil.BASE_USER_URL + "logout", "{}", new HttpResponse() {
                @Override
                public void onSuccess(int code, Map<String, String> headers, byte[] answer) {
                    if (callback != null) callback.onSuccess();
                }

                @Override
                public void onError(int code, Map<String, String> headers, byte[] answer) {
                    if (callback != null) callback.onError(code, text(answer));
                }
            });
            request.setHeaders(authorization());
            keep(null);
            HTTP.add(request);
        }

        private void keep(String value) {
            token = value;
            store.edit().putString("token", value).apply();
        }
    }

    /** Switches for the device messages of the local network. Here devices reach the app through the cloud only. */
    public static class LANControl {
        public void enableLANBroadcast(boolean enable) {
        }

        public void enableLANMulticast(boolean enable) {
        }
    }
}
