/*
 * Every public entry point funnels into post. They differ only in whether a RequestParams or an
 * HttpEntity body is sent and in which payload kind onPostSuccess receives. post reads the stored
 * token, sends it, and unpacks the JSON envelope inside the response handler. On an expired token
 * it calls endSession, which resets the stored login and the in-memory copy in APP before
 * reopening the login screen.
 */
package aldafen.com.swimming.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import aldafen.com.swimming.app.APP;
import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.ui.activity.login.LoginActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.Collection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 请求服务器：带上保存的 access_token（请求头 token），解析 {code, msg, data}。
 * code 0 调 onPostSuccess；code 401 结束登录、回到登录页；其它 code 提示 msg 并调 onPostFailure；
 * 网络失败提示“网络请求失败”并调 onPostFailure。
 */
public class AsyncHttpUtil {

    /**
     * onPostStart fires before sending; then one of success or failure follows, except on code
     * 401, where neither is called.
     */
    public interface InternetResultListener {
        void onPostStart();

        void onPostFailure(Throwable error, String content);

        void onPostSuccess(int statusCode, Object fromValue);
    }

    /** onPostSuccess 收到 data */
    private static final int DATA = 0;
    /** onPostSuccess 收到 msg */
    private static final int MSG = 1;
    /** onPostSuccess 收到 data，data 为空时收到 msg（服务器的 "OK"） */
    private static final int KONG = 2;

    public static void ParamsPost(Context context, String url, RequestParams params, InternetResultListener listener) {
        post(context, url, params, null, DATA, listener);
    }

    public static void ParamsMsgPost(Context context, String url, RequestParams params, InternetResultListener listener) {
        post(context, url, params, null, MSG, listener);
    }

    public static void ParamsPostKong(Context context, String url, RequestParams params, InternetResultListener listener) {
        post(context, url, params, null, KONG, listener);
    }

    /**
     * Posts with no parameters; data is handed to onPostSuccess.
     */
    public static void noParamsPost(Context context, String url, InternetResultListener listener) {
        post(context, url, null, null, DATA, listener);
    }

    /**
     * Sends the entity as the body with the entity's own content type.
     */
    public static void FormPost(Context context, String url, HttpEntity entity, InternetResultListener listener) {
        post(context, url, null, entity, DATA, listener);
    }

    private static void post(final Context context, String url, RequestParams params, HttpEntity entity,
                             final int kind, final InternetResultListener listener) {
        // Read at send time and kept, so the 401 branch can tell whether the stored token has
        // changed since; a missing token is sent as an empty header.
        final String token = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("access_token", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Map map = null;
                try {
                    // A body that is not valid JSON goes to onPostFailure with the raw text and no
                    // toast.
                    map = JsonUtils.readValue(new String(responseBody, "UTF-8"), Map.class);
                } catch (Exception e) {
                    listener.onPostFailure(e, responseBody == null ? null : new String(responseBody));
                    return;
                }
                // code must be a JSON number; e.g. {"code":"0"} is reported as a bad response.
                if (map == null || !(map.get("code") instanceof Number)) {
                    listener.onPostFailure(new IllegalStateException("bad response"), new String(responseBody));
                    return;
                }
                int code = ((Number) map.get("code")).intValue();
                String msg = map.get("msg") == null ? null : String.valueOf(map.get("msg"));
                Object data = map.get("data");
                if (code == URLUtils.RESULT_SUCCESS) {
                    if (kind == MSG) {
                        listener.onPostSuccess(statusCode, msg);
                    } else if (kind == KONG && isEmpty(data)) {
                        listener.onPostSuccess(statusCode, msg != null ? msg : "OK");
                    } else {
                        listener.onPostSuccess(statusCode, data);
                    }
                } else if (code == URLUtils.TOKEN_SHIXIAO) {
                    // 同一登录的多个请求都过期时，只结束一次
                    if (token.equals(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("access_token", ""))) {
                        endSession(context);
                    }
                } else {
                    // The server message is shown before the listener hears of the failure; with a
                    // null msg only the listener is told.
                    if (msg != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    listener.onPostFailure(new Exception(msg), msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors always show the same toast, whatever the listener does.
                Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                listener.onPostFailure(error, responseBody == null ? null : new String(responseBody));
            }
        };
        listener.onPostStart();
        if (entity != null) {
            // An entity without a content type is posted with a null type.
            String contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
            client.post(context, url, entity, contentType, handler);
        } else {
            client.post(context, url, params, handler);
        }
    }

    /**
     * Only null, an empty collection and an empty string count as empty; an empty JSON object {}
     * is passed on as data.
     */
    private static boolean isEmpty(Object data) {
        return data == null
                || (data instanceof Collection && ((Collection) data).isEmpty())
                || (data instanceof String && ((String) data).isEmpty());
    }

    /** 与设置页、加盟商主页的退出处理一样：清空登录信息，关闭所有界面，打开登录页 */
    private static void endSession(Context context) {
        // Resets the in-memory login in APP as well as the stored one, so neither copy keeps the
        // expired session.
        APP.getInstance().setUserModel(null);
        APP.getInstance().setAccess_token("");
        SharedPreferences.Editor editor = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
        editor.putString("user", "");
        editor.putString("access_token", "");
        editor.putString("refresh_token", "");
        editor.commit();
        // All screens are closed before the login screen starts, so the new screen is not among
        // those finished.
        ActivityCollector.finishAll();
        Intent intent = new Intent(context, LoginActivity.class);
        // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
