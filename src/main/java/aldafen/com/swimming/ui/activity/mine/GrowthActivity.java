/*
 * Shows the growth-curve page in a WebView for the logged-in user. getInfo posts a person-info
 * request and, on success, loads the growth page with the stored access token as a query
 * parameter. If the request fails, nothing is loaded. The title's right-hand text opens
 * GrowthDataActivity.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview)
public class GrowthActivity extends ActivityDirector{

    @ViewInject(R.id.webview)
    WebView webView;

    @Override
    public void initData() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        getInfo();
    }

    /**
     * onStart runs each time the screen becomes visible, so coming back from the growth-data
     * screen re-requests and reloads the page with the current token.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getInfo();
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("成长曲线",R.drawable.return1,"成长数据",0);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    @Override
    public void rightTextClick() {
        super.rightTextClick();
        skipIntent(GrowthDataActivity.class,false);
    }

    public void getInfo() {
        AsyncHttpUtil.noParamsPost(GrowthActivity.this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The token comes from the "userinfo" preferences. If it is absent, the default ""
                // leaves the URL ending in "token=".
                String access_token=getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("access_token","");
                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/growth?token="+access_token);
                // The log prints the page URL without the token.
                Log.e("---------html:",URLUtils.BASE_URL_APP + "hfive/growth");
            }
        });
    }
}
