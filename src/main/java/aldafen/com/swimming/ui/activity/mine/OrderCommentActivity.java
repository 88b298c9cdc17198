/*
 * Shows an order evaluation web page in a WebView for the order passed in the intent under
 * "model". initData sets up the WebView and then calls getInfo, which posts to the person info
 * endpoint. Only after that post succeeds does it build the page address from the stored access
 * token and the order id, and install a client. The client sends a marker address to the order
 * list screen and loads every other link in the same WebView.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.OrderModel;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview)
public class OrderCommentActivity extends ActivityDirector {

    @ViewInject(R.id.webview)
    WebView webView;
    OrderModel orderModel;

    @Override
    public void initData() {
        // getExtras() must be non-null here; if the "model" entry is absent, an empty OrderModel
        // is used, so reading its id later does not fail.
        orderModel = (OrderModel) getIntent().getExtras().get("model");
        if (orderModel == null) {
            orderModel = new OrderModel();
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);//设置是否启用了DOM Storage API。默认值false。
        settings.setJavaScriptEnabled(true);//设置JavaScrip可用
        settings.setBlockNetworkImage(false);//设置网页图片是否可用
        // The mixed content setting exists only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//WebView的一种模式。在此模式中，WebView将始终允许安全和不安全来源的混合内容（HTTP和HTTPS）。这是最不安全的模式。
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
        initTitle("订单评价", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum value) {
        return null;
    }

    @Override
    public void updateUI(Object obj, Enum value) {

    }

    public void getInfo() {
        AsyncHttpUtil.noParamsPost(this, URLUtils.PERSON_INFO, new AsyncHttpUtil
                .InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable throwable, String error_msg) {

            }

            @Override
            public void onPostSuccess(int success, Object response) {
                // The token is read at request time and becomes an empty string when none is
                // stored.
                String token = getSharedPreferences("userinfo", MODE_PRIVATE).getString("access_token","");
                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/assess?token=" + token + "&orderId=" + orderModel.id);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A substring match, so any URL that contains the marker leaves the page
                        // for the order list instead of loading it.
                        if (url.contains("https://www.baidu.com")) {
                            skipIntent(MyOrderActivity.class, false);
                        } else {
                            view.loadUrl(url);
                        }
                        // Returning true tells the WebView that the app handled the URL, which is
                        // why other links must be loaded explicitly on the line above.
                        return true;
                    }
                });
            }
        });
    }
}
