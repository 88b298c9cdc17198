/*
 * Shows a coupon's detail page in a WebView and lets the user share a link to that coupon.
 * initData takes the coupon model from the intent, configures the WebView and calls getInfo.
 * getInfo posts to the person-info endpoint, and only when that succeeds does it read the stored
 * token, load the coupon-use page and set shareUrl. Tapping the title bar's right image opens a
 * bottom dialog with five share targets. Two send through the WeChat API object held in APP, and
 * three go through Umeng ShareAction, whose outcomes reach shareListener and, via
 * onActivityResult, UMShareAPI.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.APP;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.YouhuijuanModel;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview)
public class YouhuijuanDetailActivity extends ActivityDirector {

    @ViewInject(R.id.webview)
    WebView webView;
    /**
     * Supplies the id and logId for both URLs and the name and note used as the title and
     * description of every share.
     */
    YouhuijuanModel youhuijuanModel;

    @Override
    public void initData() {
        // The launching intent is expected to carry extras with a YouhuijuanModel under "model". A
        // missing model is replaced by an empty one, so later reads of its fields do not hit a
        // null reference.
        youhuijuanModel = (YouhuijuanModel) getIntent().getExtras().get("model");
        if (youhuijuanModel == null) {
            youhuijuanModel = new YouhuijuanModel();
        }
        // DOM storage and JavaScript are enabled, and network images are not blocked, so the
        // loaded page can run its scripts and show remote pictures.
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        //允许加载http和https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http sub-resources. The constant and setter exist only from
            // API 21, hence the version guard.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Nothing else loads the page. Until getInfo's request succeeds, the WebView stays empty
        // and shareUrl stays null.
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
        // A click on the right icon, the last argument, arrives in rightImgClick and opens the
        // share dialog.
        initTitle("优惠券详情", R.drawable.return1, null, R.drawable.afsdfsd);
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

    @Override
    public void rightImgClick() {
        super.rightImgClick();
        creatShareDialog();
    }

    /**
     * Builds a new dialog on every call. Each entry reads shareUrl and youhuijuanModel when it is
     * clicked, not when the dialog is built, so it uses whatever getInfo has set by then.
     */
    public void creatShareDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog1);// 创建dialog
        dialog.setContentView(R.layout.dialog_bottom_share);

        dialog.show();
        Window mWindow = dialog.getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog a
        // full-width sheet anchored to the bottom of the screen.
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.mystyle);
        mWindow.getDecorView().setPadding(0, 0, 0, 0);
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为自适应内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        mWindow.setAttributes(lp);

        LinearLayout wechat_ll = (LinearLayout) dialog.findViewById(R.id.wechat_ll);
        LinearLayout circle_ll = (LinearLayout) dialog.findViewById(R.id.circle_ll);

        LinearLayout weibo_ll = (LinearLayout) dialog.findViewById(R.id.weibo_ll);
        LinearLayout qq_ll = (LinearLayout) dialog.findViewById(R.id.qq_ll);
        LinearLayout qqzone_ll = (LinearLayout) dialog.findViewById(R.id.qqzone_ll);

        wechat_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks that the WeChat client is installed before building a request. If it is
                // not, only a toast is shown and nothing is sent.
                if (!APP.mWxApi.isWXAppInstalled()) {
                    Toast.makeText(YouhuijuanDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = youhuijuanModel.name;
                    msg.description = youhuijuanModel.note;
                    // The thumbnail comes from R.mipmap.haha. The cast requires that resource to
                    // resolve to a BitmapDrawable.
                    Drawable drawable = getResources().getDrawable(R.mipmap.haha);
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bmm = bd.getBitmap();
                    msg.setThumbImage(bmm);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request its own transaction
                    // string.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // WXSceneSession sends the link to a chat. The Moments entry below differs
                    // only in using WXSceneTimeline.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // Sent directly through the WeChat SDK, so shareListener never hears about
                    // this share.
                    APP.mWxApi.sendReq(req);
                }
            }

        });

        circle_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!APP.mWxApi.isWXAppInstalled()) {
                    Toast.makeText(YouhuijuanDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = youhuijuanModel.name;
                    msg.description = youhuijuanModel.note;
                    Drawable drawable = getResources().getDrawable(R.mipmap.haha);
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bmm = bd.getBitmap();
                    msg.setThumbImage(bmm);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    APP.mWxApi.sendReq(req);
                }
            }

        });

        weibo_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an Umeng link card from shareUrl, the same thumbnail, and the coupon name
                // and note. The QQ and QZone entries below differ only in their SHARE_MEDIA
                // platform.
                UMImage thumb = new UMImage(YouhuijuanDetailActivity.this, R.mipmap.haha);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(youhuijuanModel.name);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(youhuijuanModel.note);//描述
                new ShareAction(YouhuijuanDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            }
        });

        qq_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(YouhuijuanDetailActivity.this, R.mipmap.haha);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(youhuijuanModel.name);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(youhuijuanModel.note);//描述
                new ShareAction(YouhuijuanDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            }
        });
        qqzone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage thumb = new UMImage(YouhuijuanDetailActivity.this, R.mipmap.haha);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(youhuijuanModel.name);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(youhuijuanModel.note);//描述
                new ShareAction(YouhuijuanDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            }
        });

        TextView quxiao_tv = (TextView) dialog.findViewById(R.id.quxiao);
        quxiao_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel text closes the dialog; the share entries leave it open.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Umeng receives the results of the platform screens it opened only through this call, and
        // the shareListener callbacks depend on it.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 友盟分享的回调方法
         */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives outcomes only for the three ShareAction entries (Sina, QQ, QZone). onStart does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享开始的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(YouhuijuanDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param t        错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(YouhuijuanDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(YouhuijuanDetailActivity.this, "分享取消啦", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Assigned only in getInfo's success callback, so it is null before then.
     */
    String shareUrl;

    public void getInfo() {
        // The response body in fromValue is never read; a successful reply only gates the page
        // load. onPostFailure is empty, so a failed request leaves the page blank and shareUrl
        // null.
        AsyncHttpUtil.noParamsPost(YouhuijuanDetailActivity.this, URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
                // The token comes from the private "userinfo" preferences and defaults to an empty
                // string.
                String access_token = sp.getString("access_token", "");
                // For example, token "abc", id 5 and logId 9 give BASE_URL_APP +
                // "hfive/couponuse?token=abc&couponid=5&logId=9", with the values appended
                // unencoded.
                webView.loadUrl(URLUtils.BASE_URL_APP + "hfive/couponuse?token=" + access_token + "&couponid=" + youhuijuanModel.id + "&logId=" + youhuijuanModel.logId);
                // The shared link points to hfive/couponget and, unlike the page URL, carries no
                // logId.
                shareUrl = URLUtils.BASE_URL_APP + "hfive/couponget?token=" + access_token + "&couponid=" + youhuijuanModel.id;

            }
        });
    }
}
