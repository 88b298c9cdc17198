/*
 * Shows the feedback web page inside a WebView. initData enables DOM storage, JavaScript and
 * network images (plus mixed content on newer systems) and then calls getInfo. Only after the
 * profile request succeeds does it load the advice page, passing the saved access token as a query
 * parameter. Links followed inside the page stay in the same WebView, except a URL containing one
 * fixed address, which closes the screen.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Activity;
import android.content.SharedPreferences;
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
public class SuggestActivity extends ActivityDirector {
    @ViewInject(R.id.webview)
    WebView webView;

    @Override
    public void initData() {
        //WebView加载web资源
        WebSettings webSettings=    webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode is available from Lollipop (API 21) onward, so older systems keep
        // their default handling.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The page is loaded from getInfo's success callback, so if that request fails the WebView
        // stays empty.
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
        initTitle("意见反馈",true);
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
    public void getInfo(){
        AsyncHttpUtil.noParamsPost(this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {
            }

            @Override
            public void onPostFailure(Throwable error, String content) {
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The response content is not used; the token for the page URL is read from the
                // userinfo preferences instead.
                SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
                String access_token = sharedPreferences.getString("access_token", "");
                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/advice?token="+access_token);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Page navigations go through this method: a URL containing this address
                        // closes the screen, and any other URL is loaded in the same view.
                        if(url.contains("https://www.baidu.com")){
                            finish();
                        }else {
                            //加载需要显示的网页
                            view.loadUrl(url);
                        }
                        // Returning true marks the navigation as handled here, so the system does
                        // not open the URL itself.
                        return true;
                    }
                });
            }
        });
    }
}
