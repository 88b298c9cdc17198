/*
 * Remote control screen for a device reached through the Hekr SDK, identified by devTid and
 * ctrlKey from shared preferences. getDataNet first asks the Hekr HTTP API for the latest state
 * the device reported in the past 30 days, then subscribes to live device messages. Both paths
 * pass the device's hex raw frame to handleRaw, which reads one-byte flags, redraws seven toggle
 * icons and the status text, and disables buttons that conflict with running functions. Tapping an
 * enabled icon sends an appSend command built by sendMessage with a sum checksum. The subscription
 * filter is kept so onDestroy can unregister it.
 */
package aldafen.com.swimming.ui.activity.shouye;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.DeviceCommitModel;
import aldafen.com.swimming.model.DeviceFanhuiModel;
import aldafen.com.swimming.model.DeviceModel;
import aldafen.com.swimming.model.RawModel;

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
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrMsgCallback;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_zhong_gang)
public class ZhonggangActivity extends ActivityDirector implements View.OnClickListener {

    @ViewInject(R.id.img1)
    ImageView img1;
    @ViewInject(R.id.img2)
    ImageView img2;
    @ViewInject(R.id.img3)
    ImageView img3;
    @ViewInject(R.id.img4)
    ImageView img4;
    @ViewInject(R.id.img5)
    ImageView img5;
    @ViewInject(R.id.img6)
    ImageView img6;
    @ViewInject(R.id.img7)
    ImageView img7;
    @ViewInject(R.id.img8)
    ImageView img8;
    @ViewInject(R.id.status_tv)
    TextView status_tv;
    private ProgressDialog progressDialog;
    /**
     * Two-character hex flags cut from the last raw frame. onClick compares them with "00" and
     * "01" to pick the value to send, so they hold values only after handleRaw has run.
     */
    String s22, s23, s24, s25, s26, s27, s28, s29, s30, s31, s32, s33, s34, s35;
    /**
     * Status text, rebuilt from a fixed prefix on every frame; each active function is appended
     * with a trailing separator.
     */
    String status;
    String devTid;
    String ctrlKey;
    /**
     * Kept in a field because onDestroy must pass this same instance to deceiveMessage to end the
     * subscription.
     */
    IMessageFilter filter;

    @Event(R.id.setting_ll)
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.setting_ll:
                HashMap<String, Object> map = new HashMap<>();
                // The "from" value identifies this screen to CanshuSetActivity as the caller.
                map.put("from", "zhonggang");
                skipIntent(CanshuSetActivity.class, map, false);
                break;
        }
    }


    @Override
    public void initData() {
        SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
        // Empty strings are the fallback when nothing was stored; requests then go out with an
        // empty devTid and ctrlKey.
        ctrlKey = settings.getString("ctrlKey", "");
        devTid = settings.getString("devTid", "");


    }

    @Override
    public void initView() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setViewClickListener() {

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {

        initTitle("中缸控制", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

        // The history query fills the screen with the last known state, and the live subscription
        // then supplies later changes.
        devSendAndRecv();
        receiveAllMessage();
    }

    @Override
    public Object getValue(Enum type) {

        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }


    private void receiveAllMessage() {

        filter = new IMessageFilter() {
            @Override
            public boolean doFilter(String msg) {
                // Every message passes the filter, so the callback below filters by action itself.
                return true;
            }
        };
        Hekr.getHekrClient().receiveMessage(filter, new HekrMsgCallback() {
            @Override
            public void onReceived(String result) {
                Log.e("-----hekr--:", result);
                DeviceFanhuiModel deviceModel = JsonUtils.readValue(result, DeviceFanhuiModel.class);
                // Only devSend messages carry device state; every other action is logged and then
                // ignored.
                if (deviceModel.action.equals("devSend")) {
                    String raw = deviceModel.params.data.raw;
                    // A device report counts as the answer to a pending command, so the dialog
                    // shown by sendMessage is closed here.
                    cancelProgressDialog();
                    handleRaw(raw);
                }
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onError(int i, String s) {
            }
        });

    }

    /**
     * 查询设备最近 30 天的 devSend 记录，并用第一条的 raw 数据刷新界面
     */
    public void devSendAndRecv() {

        String type = "devSend";
        // Produces timestamps with milliseconds and a numeric zone offset such as +0800, for both
        // ends of the query window.
        SimpleDateFormat endformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String endTime = endformat.format(new Date());

        Calendar theCa = Calendar.getInstance();
        // The window starts exactly 30 days before now, by the local calendar.
        theCa.add(Calendar.DATE, -30);
        String startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(theCa.getTime());

        String url = URLUtils.HEKR_URL + "/devSendAndRecv";

        AsyncHttpClient client = new AsyncHttpClient();

        // The logged-in Hekr user's token authenticates the call as a bearer token.
        client.addHeader("Authorization", "Bearer " + Hekr.getHekrUser().getToken());

        RequestParams params = new RequestParams();
        params.put("devTid", devTid);
        params.put("ctrlKey", ctrlKey);
        params.put("type", type);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Only the first page of at most 20 records is requested, and only its first entry is used
        // below.
        params.put("page", 0);
        params.put("size", 20);

        client.get(ZhonggangActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {

                Log.e("-hekr-gdevSendAndRecv:", url);
                String result = new String(data);
                Log.e("-hekr-devSendAndRecv:", result);

                Map map = JsonUtils.readValue(result, Map.class);
                HashMap[] mapArray = JsonUtils.getObjectMapper().convertValue(map.get("content"), HashMap[].class);
                if (mapArray.length == 0) {
                    return; // 30 天内没有记录：状态等设备上报
                }

                // The first entry of content is treated as the latest report.
                HashMap okmap = mapArray[0];
                Map devSendMap = JsonUtils.getObjectMapper().convertValue(okmap.get("data"), Map.class);

                // raw must be the hex string that handleRaw expects.
                String raw = (String) devSendMap.get("raw");

                cancelProgressDialog();
                handleRaw(raw);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {

                Log.e("-------getPINCode::", statusCode + "");
            }
        });

    }

    /**
     * Reads one device state frame and redraws the controls. raw must hold at least 70 hex
     * characters; a shorter string makes substring throw. Listeners for img1 to img7 are attached
     * at the start of every call before the interlock block removes some of them. So a button
     * disabled by one frame is enabled again by the next frame that no longer blocks it.
     */
    public void handleRaw(String raw) {

        status = "当前状态：";

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        img5.setOnClickListener(this);
        img6.setOnClickListener(this);
        img7.setOnClickListener(this);

        // 每个状态占一个字节（两个十六进制字符），sN 取自字符位置 2*(N-1)
        s22 = raw.substring(42, 44);
        s23 = raw.substring(44, 46);
        s24 = raw.substring(46, 48);
        s25 = raw.substring(48, 50);
        s26 = raw.substring(50, 52);
        s27 = raw.substring(52, 54);
        s28 = raw.substring(54, 56);
        s29 = raw.substring(56, 58);
        s30 = raw.substring(58, 60);
        s31 = raw.substring(60, 62);
        s32 = raw.substring(62, 64);
        s33 = raw.substring(64, 66);
        s34 = raw.substring(66, 68);
        s35 = raw.substring(68, 70);


        // First pass: a flag of "01" shows the active icon and adds the function to the status
        // text; any other value shows the idle icon.
        if (s25.equals("01")) {
            img1.setImageResource(R.drawable.icon11);
            status = status + "中缸注水、";
        } else {
            img1.setImageResource(R.drawable.icon_blue);
        }
        if (s26.equals("01")) {
            img2.setImageResource(R.drawable.icon12);
            status = status + "中缸排水、";

        } else {
            img2.setImageResource(R.drawable.icon12_blue);

        }
        if (s24.equals("01")) {
            img3.setImageResource(R.drawable.icon3);
            status = status + "小缸加热、";

        } else {
            img3.setImageResource(R.drawable.icon3_blue);

        }
        if (s29.equals("01")) {
            img4.setImageResource(R.drawable.icon4);
            status = status + "循环过滤、";

        } else {
            img4.setImageResource(R.drawable.icon4_blue);

        }
        if (s32.equals("01")) {
            img5.setImageResource(R.drawable.icon5);
            status = status + "循环加热、";

        } else {
            img5.setImageResource(R.drawable.icon5_blue);

        }
        // img6 gets the same icon either way; only the status text reflects this flag.
        if (s33.equals("01")) {
            img6.setImageResource(R.drawable.icon6_blue);
            status = status + "紧急停止、";

        } else {
            img6.setImageResource(R.drawable.icon6_blue);

        }

        if (s31.equals("01")) {
            img7.setImageResource(R.drawable.zz);
            status = status + "自动控制、";
        } else {
            img7.setImageResource(R.drawable.icon7_blue);

        }
        // The text ends with a separator when at least one function is on, and is just the prefix
        // when none is.
        status_tv.setText(status);

        // The second pass applies the interlocks and must come after the first, because its gray
        // icons overwrite the ones just set. Example: with s25 at "01", img4 and img5 turn gray
        // and lose their listeners, so those functions cannot be toggled while it is on.
        if (s25.equals("01")) {
            img4.setImageResource(R.drawable.icon4_gray);
            img5.setImageResource(R.drawable.icon5_gray);
            img4.setOnClickListener(null);
            img5.setOnClickListener(null);
        }
        if (s26.equals("01")) {
        }
        if (s24.equals("01")) {
            img5.setImageResource(R.drawable.icon5_gray);
            img5.setOnClickListener(null);
        }
        if (s29.equals("01")) {
            img1.setImageResource(R.drawable.icon1_gray);
            img5.setImageResource(R.drawable.icon5_gray);
            img1.setOnClickListener(null);
            img5.setOnClickListener(null);
        }
        if (s32.equals("01")) {
            img1.setImageResource(R.drawable.icon1_gray);
            img3.setImageResource(R.drawable.icon3_gray);
            img4.setImageResource(R.drawable.icon4_gray);

            img1.setOnClickListener(null);
            img3.setOnClickListener(null);
            img4.setOnClickListener(null);
        }
        if (s33.equals("01")) {
        }

        // With s31 at "01", img1, img3, img4 and img5 are all locked, leaving img2, img6 and img7
        // tappable.
        if (s31.equals("01")) {
            img1.setImageResource(R.drawable.icon_gray);
            img3.setImageResource(R.drawable.icon3_gray);
            img4.setImageResource(R.drawable.icon4_gray);
            img5.setImageResource(R.drawable.icon5_gray);

            img1.setOnClickListener(null);
            img3.setOnClickListener(null);
            img4.setOnClickListener(null);
            img5.setOnClickListener(null);

        }


    }


    @Override
    public void onClick(View v) {
        // Each button toggles its flag: "00" sends "01", "01" sends "00", and any other value
        // sends nothing. The first argument is the command number as decimal text, which
        // sendMessage converts to hex.
        switch (v.getId()) {
            case R.id.img1:

                if (s25.equals("00")) {
                    sendMessage("04", "01");

                } else if (s25.equals("01")) {
                    sendMessage("04", "00");
                }
                break;
            case R.id.img2:
                if (s26.equals("00")) {
                    sendMessage("05", "01");

                } else if (s26.equals("01")) {
                    sendMessage("05", "00");
                }
                break;
            case R.id.img3:
                if (s24.equals("00")) {
                    sendMessage("03", "01");

                } else if (s24.equals("01")) {
                    sendMessage("03", "00");
                }
                break;
            case R.id.img4:
                if (s29.equals("00")) {
                    sendMessage("08", "01");

                } else if (s29.equals("01")) {
                    sendMessage("08", "00");
                }
                break;
            case R.id.img5:
                if (s32.equals("00")) {
                    sendMessage("11", "01");

                } else if (s32.equals("01")) {
                    sendMessage("11", "00");
                }
                break;
            case R.id.img6:
                if (s33.equals("00")) {
                    sendMessage("12", "01");

                } else if (s33.equals("01")) {
                    sendMessage("12", "00");
                }
                // The screen closes after the img6 branch, whichever value was sent and whether or
                // not sending succeeds.
                finish();

                break;
            case R.id.img7:

                if (s31.equals("00")) {
                    sendMessage("10", "01");

                } else if (s31.equals("01")) {
                    sendMessage("10", "00");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds and sends one appSend command. Example for sendMessage("11", "01"): "11" parses as
     * decimal 11, which becomes "0b". The checked part is "4808020102" + "0b" + "01", whose bytes
     * sum to 97, so "61" is appended to give "48080201020b0161". This frame is wrapped with devTid
     * and ctrlKey. A reply alone does not close the dialog; a devSend report, a timeout, an error
     * or a JSON failure does.
     */
    private void sendMessage(String flag, String isOpen) {
        progressDialog.show();
        // 指令 = 固定头 + 指令号（十六进制）+ 开关值 + 和校验
        String top_s = "4808020102";
        // flag must be decimal digits; a value such as "0a" would make parseInt throw.
        Integer flag11 = Integer.parseInt(flag);
        String flag16 = Integer.toHexString(flag11);
        // Pads a single hex digit so the command number always fills one byte; 4 becomes "04".
        if (flag16.length() < 2)
            flag16 = "0" + flag16;

        String aftertwo16 = makeChecksum(top_s + flag16 + isOpen);
        String alls = top_s + flag16 + isOpen + aftertwo16;
        DeviceCommitModel model = new DeviceCommitModel();
        model.action = "appSend";
        model.params = new DeviceModel();
        model.params.devTid = devTid;
        model.params.ctrlKey = ctrlKey;
        model.params.data = new RawModel();
        model.params.data.raw = alls;

        // The model is turned into text and parsed again because the SDK's sendMessage takes a
        // JSONObject.
        String commit = JsonUtils.toJson(model);
        try {
            JSONObject commitJson = new JSONObject(commit);
            Hekr.getHekrClient().sendMessage(commitJson, new HekrMsgCallback() {
                @Override
                public void onReceived(String result) {

                    Log.e("-----hekr--appSendda--:", result);

                }

                @Override
                public void onTimeout() {
                    cancelProgressDialog();
                    showShortToast("指令发送失败");
                }

                @Override
                public void onError(int i, String s) {
                    cancelProgressDialog();
                    showShortToast("指令发送失败");
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
            showShortToast("指令发送失败");
        }
    }


    /**
     * Sums the bytes of the string, read as pairs of hex characters, and returns the low byte as
     * two lowercase hex digits. The input must have even length, since a trailing single character
     * makes substring throw; null or empty input returns "". Example: "0102ff" sums 1 + 2 + 255 =
     * 258, and 258 % 256 = 2 gives "02".
     */
    public String makeChecksum(String data) {
        if (data == null || data.equals("")) {
            return "";
        }
        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            System.out.println(s);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        /**
         * 用256求余最大是255，即16进制的FF
         */
        int mod = total % 256;
        String hex = Integer.toHexString(mod);
        // Pads so the checksum always fills one byte; 10 becomes "0a".
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes a dialog still waiting for a device report once the screen is no longer visible.
        cancelProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in receiveAllMessage, using the same filter instance.
        Hekr.getHekrClient().deceiveMessage(filter);
    }


}
