/*
 * Routes the launch screen to the next activity after a two-second delay. onResume runs well
 * before the delay ends and loads isFirstRun. When that flag is false and a saved user exists,
 * checkToken posts the stored access token. If the server rejects it, refreshToken trades the
 * stored refresh token for a new pair and saves it. The saved role picks JiaMengMainActivity or
 * MainActivity. Network failures or a refused refresh lead to LoginActivity, and every branch
 * shown ends with finish().
 */
package aldafen.com.swimming.ui.activity;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.APP;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.ui.activity.login.LoginActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_launch)
public class LaunchActivity extends ActivityDirector {

    /**
     * Set in onResume from the "userInfo" preferences, defaulting to true when the key is absent.
     * A device with no stored flag is therefore sent straight to GalleryImageActivity by the
     * delayed task.
     */
    boolean isFirstRun;

    /**
     * Hold the endpoints last used by checkToken and refreshToken; each call overwrites them from
     * URLUtils.
     */
    String check_token_url;
    String get_token_url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Delay in milliseconds before routing. A Handler created here runs the Runnable on the
        // main thread, so the navigation calls inside touch the UI from the right thread.
        Integer time = 2000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run() {

                // By the time 2000 ms pass, the lifecycle has long since reached onResume, so the
                // flag read there is already in place.
                if (!isFirstRun)
                {
                    // Session data comes from the "userinfo" file, which refreshToken also writes;
                    // every key defaults to an empty string.
                    SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
                    String user = settings.getString("user", "");
                    String access_token = settings.getString("access_token", "");
                    String refresh_token = settings.getString("refresh_token", "");
                    String role = settings.getString("role", "");

                    // An empty user means no saved login, so the gallery opens instead of
                    // validating tokens.
                    if (!user.equals(""))
                    {
                        checkToken(access_token, refresh_token, role);
                    }
                    else
                    {
                        skipIntent(GalleryImageActivity.class, false);
                        finish();
                    }

                }
                else
                {
                    skipIntent(GalleryImageActivity.class, false);
                    finish();
                }

            }
        }, time);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences sf = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        isFirstRun = sf.getBoolean("isFirstRun", true);
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initView()
    {

    }

    @Override
    public void setViewClickListener()
    {

    }

    @Override
    public void getDataLoc()
    {

    }

    @Override
    public void showTitle()
    {

    }

    @Override
    public void showView()
    {

    }

    @Override
    public void getDataNet()
    {

    }

    @Override
    public Object getValue(Enum valueType)
    {
        return null;
    }

    @Override
    public void updateUI(Object fromValue, Enum type)
    {

    }

    /**
     * Posts the access token to the check endpoint. A success code routes by role; any other code
     * falls through to refreshToken with the refresh token. An HTTP failure shows a toast and goes
     * to LoginActivity. The role is passed on unchanged so the refresh path routes the same way.
     */
    public void checkToken(final String token, final String refresh_token, final String role)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("token", token);
        check_token_url = URLUtils.CHECK_TOKEN;
        client.post(this, check_token_url, params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String json = new String(responseBody);
                // The body is parsed as a generic map. The code is cast to Integer and unboxed, so
                // a missing or non-numeric code throws before any navigation.
                Map map = JsonUtils.readValue(json, Map.class);
                int code = (Integer) map.get("code");
                String msg = (String) map.get("msg");

                if (code == URLUtils.RESULT_SUCCESS)
                {
                    // Only the exact role "jiamen" opens JiaMengMainActivity; any other value,
                    // including the empty default, opens MainActivity.
                    if (role.equals("jiamen"))
                    {
                        skipIntent(JiaMengMainActivity.class, false);
                        finish();
                    }
                    else
                    {
                        skipIntent(MainActivity.class, false);
                        finish();
                    }

                }
                else
                {
                   refreshToken(refresh_token, role);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                showShortToast("网络请求失败");
                skipIntent(LoginActivity.class, false);
                finish();
            }
        });
    }

    /**
     * Exchanges a refresh token for a new token pair. On a success code it stores the new access
     * token in APP and both tokens in "userinfo" before routing by role, so later launches check
     * the new token. Any other code, or an HTTP failure, leads to LoginActivity.
     */
    public void refreshToken(String token, final String role)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("refreshToken", token);
        get_token_url = URLUtils.GET_TOKEN;

        client.post(this, get_token_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] _header, byte[] responseBody) {
            String json = new String(responseBody);
            Map map = JsonUtils.readValue(json, Map.class);
            int code = (Integer) map.get("code");
            String msg = (String) map.get("msg");
            if (code == URLUtils.RESULT_SUCCESS)
            {
                // The data object is converted to a HashMap through the shared ObjectMapper, and
                // both tokens are read from it as strings.
                HashMap data = JsonUtils.getObjectMapper().convertValue(map.get("data"), HashMap.class);
                String access_token = (String) data.get("access_token");
                String refresh_token = (String) data.get("refresh_token");
                APP.getInstance().setAccess_token(access_token);
                SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("access_token", access_token);
                editor.putString("refresh_token", refresh_token);
                // commit writes synchronously, so the tokens are stored before finish() ends this
                // activity.
                editor.commit();

                if (role.equals("jiamen"))
                {
                    skipIntent(JiaMengMainActivity.class, false);
                    finish();
                }
                else
                {
                    skipIntent(MainActivity.class, false);
                    finish();
                }
            }
            else
            {
                skipIntent(LoginActivity.class, false);
                finish();
            }
            }

            @Override
            public void onFailure(int statusCode, Header[] _header, byte[] responseBody, Throwable _throwable) {
                showShortToast("网络请求失败");
                skipIntent(LoginActivity.class, false);
                finish();
            }
        });
    }

}
