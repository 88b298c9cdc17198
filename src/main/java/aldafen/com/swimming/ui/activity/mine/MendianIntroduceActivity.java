/*
 * Shows a store's introduction as a web page. initData takes the store model from the intent,
 * enables JavaScript, DOM storage and network images, and then calls getInfo. When that request
 * succeeds, the WebView loads a page under the app's base URL with the store id as the id query
 * parameter. If the request fails, nothing is loaded. getDataNet is empty, so the request comes
 * only from initData.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressWarnings("All")
@ContentView(R.layout.ac_webview)
public class MendianIntroduceActivity extends ActivityDirector {

    @ViewInject(R.id.webview)
    WebView webView;

    @Override
    public void initData() {
        // A missing "model" entry gives an empty model, so mendianModel.id can still be read when
        // the URL is built.
        mendianModel = (MendianModel) getIntent().getExtras().get("model");
        if (mendianModel == null) {
            mendianModel = new MendianModel();
        }

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so older versions keep the WebView's
            // default handling.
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
        initTitle("门店信息", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum enumValue) {
        return null;
    }

    @Override
    public void updateUI(Object object, Enum enumType) {

    }

    MendianModel mendianModel;


    /**
     * 用户个人信息
     */
    public void getInfo() {
        // The response body is not read; a successful response only triggers the page load.
        AsyncHttpUtil.noParamsPost(this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable e, String s) {

            }

            @Override
            public void onPostSuccess(int code, Object object) {
                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/mdxx?id=" + mendianModel.id);
            }
        });
    }
}
