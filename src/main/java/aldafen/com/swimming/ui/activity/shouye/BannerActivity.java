/*
 * Shows the web page behind a banner, titled with the banner's name. initData reads the url and
 * name extras, configures the WebView and calls getInfo. A successful person-info request then
 * loads the url and installs a client that keeps link navigation inside this WebView.
 */
package aldafen.com.swimming.ui.activity.shouye;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview)
public class BannerActivity extends ActivityDirector {
    /**
     * Both fields are filled from the intent extras in initData and are not changed afterwards.
     */
    String url;
    String name;

    @ViewInject(R.id.webview)
    WebView webview;

    @Override
    public void initData() {

        // Both extras are cast to String; a missing key yields null.
        url = (String) getIntent().getExtras().get("url");
        name = (String) getIntent().getExtras().get("name");
        WebSettings mWebSettings = webview.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        //允许加载http和https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows http resources on https pages; the setter exists only from API 21.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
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
        // The title comes from the name extra, so it reads whatever initData stored.
        initTitle(name, true);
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
    public void updateUI(Object params, Enum what) {

    }

    public void getInfo() {
        // The reply content is ignored, and an empty onPostFailure means a failed request leaves
        // the page blank.
        AsyncHttpUtil.noParamsPost(BannerActivity.this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                webview.loadUrl(url);
                webview.setWebViewClient(new WebViewClient() {
                    // Loading the link in the same view and returning true keeps every followed
                    // link inside this WebView instead of handing it to another app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //使用WebView加载显示url
                        view.loadUrl(url);
                        //返回true
                        return true;
                    }
                });
            }
        });
    }
}
