/*
 * Lists the user's own coupons and lets each one be used after confirmation. The row's button
 * opens a centered two-button dialog that holds the coupon's logId. The cancel view only closes
 * the dialog. The confirm view closes it and calls useCoupon, which posts that id with the stored
 * access token and shows the server's message. On a success code, useCoupon also sends an ordered
 * "refresh_action" broadcast.
 */
package aldafen.com.swimming.ui.adapter.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.YouhuijuanModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class YouhuijuanAdapter extends BaseQuickAdapter<YouhuijuanModel> {

    public YouhuijuanAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final YouhuijuanModel item) {
        helper.setIsRecyclable(false);
        helper.setText(R.id.title_tv, item.name);
        helper.setText(R.id.userules_tv, item.note);
        helper.setText(R.id.endtime_tv, item.endTime);
        // Every row gets this listener, whatever the coupon's state.
        Button use_btn = helper.getView(R.id.use_btn);
        use_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logId, not id, identifies the coupon here, and it becomes the "id" field that
                // useCoupon sends.
                creatDoubleDialog("" + item.logId);
            }
        });
    }

    public void creatDoubleDialog(final String id) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog1);
        dialog.setContentView(R.layout.dialog_bottom_double);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        TextView quxiao_tv = (TextView) dialog.findViewById(R.id.quxiao);
        TextView baocun_tv = (TextView) dialog.findViewById(R.id.baocun);
        quxiao_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed before the request starts, so it is gone while the post is in
        // flight and cannot be confirmed a second time.
        baocun_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                useCoupon(id);
            }
        });
    }

    /**
     * The token is read from the "userinfo" preferences, defaulting to an empty string, and sent
     * in a "token" header. The coupon's log id goes in the "id" form field.
     */
    public void useCoupon(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String access_token = sp.getString("access_token", "");
        client.addHeader("token", access_token);
        RequestParams params = new RequestParams();
        params.put("id", id);
        client.post(URLUtils.USE_COUPON, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        // The response must be a JSON object with an integer "code" and a string
                        // "msg". The message is shown for both success and failure codes.
                        Map map = JsonUtils.readValue(json, Map.class);
                        int code = (int) map.get("code");
                        String msg = (String) map.get("msg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        // The row itself is not restyled here; only the broadcast is sent, for a
                        // receiver to reload the list.
                        if (code == URLUtils.RESULT_SUCCESS) {
                            Intent intent = new Intent();
                            intent.setAction("refresh_action");
                            mContext.sendOrderedBroadcast(intent, null);
                        }
                    }
                    // Covers transport errors and non-2xx responses with a fixed toast; no
                    // broadcast is sent.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_LONG).show();
                    }
                }

        );
    }
}
