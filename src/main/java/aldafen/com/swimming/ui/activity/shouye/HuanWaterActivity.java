/*
 * Entry screen for choosing between the large and middle tank controls, enabled only while the
 * device answers. Each onResume reloads the device identity and sends a fixed raw frame through
 * the cloud client. A reply with code 200 shows the active tank images, makes them clickable and
 * labels the title action to view the device; any other reply, a timeout or an error shows the
 * alternate images, blocks clicks and offers to connect a device. Clicking a tank image opens
 * DagangActivity or ZhonggangActivity, and the title's right text opens AddShebeiActivity for a
 * result.
 */
package aldafen.com.swimming.ui.activity.shouye;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.DeviceCommitModel;
import aldafen.com.swimming.model.DeviceFanhuiModel;
import aldafen.com.swimming.model.DeviceModel;
import aldafen.com.swimming.model.RawModel;
import aldafen.com.swimming.ui.activity.AddShebeiActivity;

import com.nicodelee.utils.JsonUtils;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrMsgCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_huan_water)
public class HuanWaterActivity extends ActivityDirector {
    @ViewInject(R.id.dagang_iv)
    ImageView dagang_iv;
    @ViewInject(R.id.zhonggang_iv)
    ImageView zhonggang_iv;

    /**
     * Clicks are gated by the clickable state set in sendMessage's callbacks.
     */
    @Event({R.id.dagang_iv, R.id.zhonggang_iv})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.dagang_iv:
                skipIntent(DagangActivity.class, false);
                break;
            case R.id.zhonggang_iv:
                skipIntent(ZhonggangActivity.class, false);
                break;
        }
    }

    String ctrlKey, devTid;
    /**
     * Request code for AddShebeiActivity, checked in onActivityResult.
     */
    private static final int CONFIG_WHAT = 1;

    @Override
    public void initData() {
        // Missing keys become empty strings here, but onResume reads them again with null defaults
        // and overwrites these values.
        SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
        ctrlKey = settings.getString("ctrlKey", "");
        devTid = settings.getString("devTid", "");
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

    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on every resume means returning from a tank screen or from adding a device
        // refreshes the connection state.
        SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
        ctrlKey = settings.getString("ctrlKey", null);
        devTid = settings.getString("devTid", null);
        sendMessage();
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    @Override
    public void rightTextClick() {
        super.rightTextClick();
        // The right title text opens the add-device screen whichever label it currently shows.
        startActivityForResult(new Intent(this, AddShebeiActivity.class), CONFIG_WHAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONFIG_WHAT:
                    break;
            }
        }
    }

    /**
     * The fixed raw frame is sent only to get a reply; the reply's code alone decides the screen
     * state and its payload is not read.
     */
    private void sendMessage() {
        DeviceCommitModel deviceCommitModel = new DeviceCommitModel();
        deviceCommitModel.action = "appSend";
        deviceCommitModel.params = new DeviceModel();
        deviceCommitModel.params.devTid = devTid;
        deviceCommitModel.params.ctrlKey = ctrlKey;
        deviceCommitModel.params.data = new RawModel();
        deviceCommitModel.params.data.raw = "480602010051";
        String command = JsonUtils.toJson(deviceCommitModel);
        try {
            JSONObject object = new JSONObject(command);
            Hekr.getHekrClient().sendMessage(object, new HekrMsgCallback() {
                @Override
                public void onReceived(String data) {
                    Log.e("-----hekr--appSend--:", data);
                    DeviceFanhuiModel deviceFanhuiModel = JsonUtils.readValue(data, DeviceFanhuiModel.class);
                    // Code 200 counts as connected; any other code is handled like a failure.
                    if (deviceFanhuiModel.code==200) {
                        dagang_iv.setImageResource(R.drawable.dagang);
                        zhonggang_iv.setImageResource(R.drawable.zhonggang);
                        dagang_iv.setClickable(true);
                        initTitle("智能控制系统", R.drawable.return1, "查看设备", 0);
                        zhonggang_iv.setClickable(true);
                        showShortToast("连接成功");
                    } else {
                        dagang_iv.setClickable(false);
                        dagang_iv.setImageResource(R.drawable.dagang2);
                        zhonggang_iv.setImageResource(R.drawable.zhonggang2);
                        initTitle("智能控制系统", R.drawable.return1, "连接设备", 0);
                        zhonggang_iv.setClickable(false);
                        showShortToast("连接失败");
                    }
                }

                @Override
                public void onTimeout() {
                    dagang_iv.setClickable(false);
                    dagang_iv.setImageResource(R.drawable.dagang2);
                    zhonggang_iv.setImageResource(R.drawable.zhonggang2);
                    initTitle("智能控制系统", R.drawable.return1, "连接设备", 0);
                    zhonggang_iv.setClickable(false);
                    showShortToast("连接超时");
                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    // Same disconnected state as a timeout, but logged instead of shown as a
                    // toast.
                    dagang_iv.setClickable(false);
                    dagang_iv.setImageResource(R.drawable.dagang2);
                    zhonggang_iv.setImageResource(R.drawable.zhonggang2);
                    zhonggang_iv.setClickable(false);
                    initTitle("智能控制系统", R.drawable.return1, "连接设备", 0);
                    Log.d("error==", errorMsg + "," + errorType);
                }
            });

        } catch (JSONException e) {
            // If the JSON cannot be built, only the trace is printed and images and title keep
            // their previous state.
            e.printStackTrace();
        }
    }
}
