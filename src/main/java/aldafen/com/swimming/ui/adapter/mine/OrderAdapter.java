/*
 * Binds reservation rows (store name, project, arrival time, teacher) and makes the status icon
 * the action for each order state. Status 1 shows an icon that cancels the order, and status 2
 * shows one that opens OrderCommentActivity with the whole OrderModel. Status 3 shows a static
 * icon, status 4 an icon that deletes the order, and status 5 only its status text. deleteOrder
 * and cancelOrder each post to their endpoint with the order id appended and the stored access
 * token. Both toast the outcome and, on success, send an ordered "refresh_action" broadcast.
 */
package aldafen.com.swimming.ui.adapter.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.OrderModel;
import aldafen.com.swimming.ui.activity.mine.OrderCommentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nicodelee.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class OrderAdapter extends BaseQuickAdapter<OrderModel> {

    public OrderAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderModel item) {
        helper.setIsRecyclable(false);
        // With no storeInfo, the store name view keeps its layout text.
        if (item.storeInfo != null) {
            helper.setText(R.id.dianname_tv, "" + item.storeInfo.name);
        }
        helper.setText(R.id.project_tv, item.reservationProjectname);
        helper.setText(R.id.time_tv, item.arriveTime);
        helper.setText(R.id.teacher_tv, item.reservationTeachertname);
        ImageView status_iv = helper.getView(R.id.status_iv);
        int type=item.status;
        // Statuses outside 1 to 5 set neither the status text nor the icon.
        switch(type){
            case 1:
                helper.setText(R.id.status_tv,"未完成");
                status_iv.setImageResource(R.drawable.a);
                status_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(item.id);
                    }
                });
                break;
            case 2:
            // Statuses 2 and 3 share the status text; only 2 gets a clickable icon that leads to
            // the comment screen.
            case 3:
                helper.setText(R.id.status_tv,"已完成");
                if (type == 2) {
                    status_iv.setImageResource(R.drawable.b);
                    status_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, OrderCommentActivity.class);
                            // This putExtra overload means OrderModel is Serializable or
                            // Parcelable, so the whole order travels in the Intent.
                            intent.putExtra("model", item);
                            mContext.startActivity(intent);
                        }
                    });
                }else{
                    status_iv.setImageResource(R.drawable.yipingjia);
                }
                break;
            case 4:
                helper.setText(R.id.status_tv,"已过期");
                status_iv.setImageResource(R.drawable.c);
                status_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder(item.id);
                    }
                });
                break;
            // No icon listener is set here, so a cancelled order offers no action.
            case 5:
                helper.setText(R.id.status_tv,"已取消");
                break;
        }
    }

    /**
     * The id is appended straight to the endpoint path with no form body; for example, id 42 posts
     * to DELETE_ORDER followed by "42". The token from the "userinfo" preferences, or an empty
     * string, goes in a "token" header.
     */
    public void deleteOrder(int id) {
        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String access_token = sp.getString("access_token", "");
        client.addHeader("token", access_token);
        client.post(URLUtils.DELETE_ORDER+id, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        Map map = JsonUtils.readValue(json, Map.class);
                        int code = (int) map.get("code");
                        String msg = (String) map.get("msg");
                        // On success a fixed message is shown and the refresh broadcast is sent;
                        // otherwise only the server's "msg" is shown.
                        if (code == URLUtils.RESULT_SUCCESS) {
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction("refresh_action");
                            mContext.sendOrderedBroadcast(intent, null);
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_LONG).show();
                    }
                }

        );
    }
    /**
     * Same request shape as deleteOrder, sent to CANCEL_ORDER and used by the status 1 icon. The
     * success broadcast lets a receiver reload the list so the row can show its new status.
     */
    public void cancelOrder(int id) {
        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences sp = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String access_token = sp.getString("access_token", "");
        client.addHeader("token", access_token);
        client.post(URLUtils.CANCEL_ORDER+id, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        Map map = JsonUtils.readValue(json, Map.class);
                        // As in deleteOrder, the JSON object must hold an integer "code" and a
                        // string "msg".
                        int code = (int) map.get("code");
                        String msg = (String) map.get("msg");
                        if (code == URLUtils.RESULT_SUCCESS) {
                            Toast.makeText(mContext, "取消成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction("refresh_action");
                            mContext.sendOrderedBroadcast(intent, null);
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_LONG).show();
                    }
                }

        );
    }
}
