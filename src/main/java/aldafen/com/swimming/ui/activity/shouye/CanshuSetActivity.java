/*
 * Shows the on/off state of seven device parameters taken from the latest device-sent frame.
 * initData reads the device ids saved in the "jmmendianId" preferences and picks one of two
 * name/position tables, chosen by the "from" extra. getDataNet asks the Hekr cloud, with the Hekr
 * user's bearer token, for device-sent records from the last 30 days, page 0 of size 20. The raw
 * hex string of the first record is then cut into two-character bytes and shown one per row. A
 * missing or short frame shows a toast instead.
 */
package aldafen.com.swimming.ui.activity.shouye;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.http.httpContor.URLUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.welvelor.sdk.Hekr;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 参数设置：显示设备最近一次上报的状态帧中本缸的各项参数（大缸 / 中缸）
 */
@ContentView(R.layout.ac_canshu_set)
public class CanshuSetActivity extends ActivityDirector {
    @ViewInject(R.id.canshu_ll)
    LinearLayout canshu_ll;
    String ctrlKey, devTid;
    // 每个状态占一个字节（两个十六进制字符），第 N 字节取自字符位置 2*(N-1)
    String[] names;
    /**
     * names[i] and bytes[i] describe the same row, so both arrays must keep the same length and
     * order.
     */
    int[] bytes;

    @Override
    public void initData() {
        SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
        // Missing keys give empty strings, which are sent unchanged in the request.
        ctrlKey = settings.getString("ctrlKey", "");
        devTid = settings.getString("devTid", "");
        // Only the value "zhonggang" picks the second table; any other value picks the first.
        if ("zhonggang".equals(getIntent().getExtras().get("from"))) {
            names = new String[]{"中缸注水", "中缸排水", "小缸加热", "循环过滤", "循环加热", "自动控制", "紧急停止"};
            bytes = new int[]{25, 26, 24, 29, 32, 31, 33};
        } else {
            names = new String[]{"大缸注水", "大缸排水", "小缸加热", "循环过滤", "循环加热", "自动控制", "紧急停止"};
            bytes = new int[]{22, 23, 24, 28, 27, 30, 33};
        }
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
        initTitle("参数设置", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        devSendAndRecv();
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    public void devSendAndRecv() {
        // Z writes the zone as a numeric offset such as +0800, so both ends of the window carry
        // the phone's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String endTime = sdf.format(new Date());
        Calendar theCa = Calendar.getInstance();
        // The window starts 30 days before now.
        theCa.add(Calendar.DATE, -30);
        String startTime = sdf.format(theCa.getTime());
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + Hekr.getHekrUser().getToken());
        RequestParams params = new RequestParams();
        params.put("devTid", devTid);
        params.put("ctrlKey", ctrlKey);
        params.put("type", "devSend");
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("page", 0);
        params.put("size", 20);
        client.get(this, URLUtils.HEKR_URL + "/devSendAndRecv", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Map map = JsonUtils.readValue(new String(response), Map.class);
                HashMap[] content = JsonUtils.getObjectMapper().convertValue(map.get("content"), HashMap[].class);
                String raw = null;
                // Only the first record of the page is used.
                if (content != null && content.length > 0) {
                    Map data = JsonUtils.getObjectMapper().convertValue(content[0].get("data"), Map.class);
                    raw = data == null ? null : (String) data.get("raw");
                }
                // The highest position used is 33, which needs characters up to index 66 (2 × 33),
                // so a shorter raw string would make substring throw.
                if (TextUtils.isEmpty(raw) || raw.length() < 66) {
                    showShortToast("暂无设备数据");
                } else {
                    showParams(raw);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                showShortToast("获取设备参数失败");
            }
        });
    }

    public void showParams(String raw) {
        // Cleared first, so a second call replaces the rows instead of adding more.
        canshu_ll.removeAllViews();
        for (int i = 0; i < names.length; i++) {
            // Position N covers characters 2(N-1) to 2N; e.g. position 22 reads characters 42 and
            // 43.
            String value = raw.substring(2 * (bytes[i] - 1), 2 * bytes[i]);
            TextView tv = new TextView(this);
            tv.setPadding(0, 20, 0, 20);
            tv.setTextSize(16);
            // "01" shows 启动, "00" shows 关闭, and any other pair is shown as its raw hex.
            tv.setText(names[i] + "：" + ("01".equals(value) ? "启动" : "00".equals(value) ? "关闭" : value));
            canshu_ll.addView(tv);
        }
    }
}
