/*
 * Shows one news item in a WebView. initData reads the ShouyeModel passed under "model", sets up
 * the WebView and calls getInfo. getInfo posts to the personal-info endpoint and, once that
 * succeeds, loads the detail page with the stored access token and the item's id as query
 * parameters. The response body itself is not used.
 */
package aldafen.com.swimming.ui.activity.shouye;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.ShouyeModel;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview)
public class ZixunDetailActivity extends ActivityDirector {

    @ViewInject(R.id.webview)
    WebView webView;

    ShouyeModel shouyeModel;
    @Override
    public void initData() {

        shouyeModel = (ShouyeModel) getIntent().getExtras().get("model");
        // An empty model still lets the URL be built later; its id then goes into the query as
        // whatever the field defaults to.
        if (shouyeModel == null) shouyeModel = new ShouyeModel();
        WebSettings settings=webView.getSettings();
        // DOM storage and JavaScript are switched on so the detail page's scripts can run.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, hence the version check; it lets http
        // resources load inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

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

        initTitle("资讯详情", true);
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

    public void getInfo() {
        AsyncHttpUtil.noParamsPost(ZixunDetailActivity.this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostSuccess(int i, Object fromValue) {
                // The token is read when the response arrives, from the "userinfo" preferences,
                // with an empty string if none is stored.
                String access_token = getSharedPreferences("userinfo", MODE_PRIVATE).getString("access_token", "");

                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/detalinfo?token=" + access_token+"&id="+shouyeModel.id);
            }

            // On failure nothing is loaded and the WebView stays blank.
            @Override
            public void onPostFailure(Throwable error, String content) {

            }
        });
    }


}
