/*
 * Pairs a device onto the phone's current Wi-Fi through the config object from
 * Hekr.getHekrConfig(), then registers the result with the app server. A connectivity receiver
 * registered in initData shows the SSID and fetches a PIN code for it from HEKR_URL. The commit
 * button starts config with SSID, password and PIN behind a progress dialog. When ConfigCallback
 * reports bind success, devTid and ctrlKey are saved to the same SharedPreferences file mendianId
 * came from, posted to SAVE_DEV_INFO, and the activity finishes with RESULT_OK. onStop halts
 * config and onDestroy unregisters the receiver.
 */
package aldafen.com.swimming.ui.activity;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_add_shebei)
public class AddShebeiActivity extends ActivityDirector {
    /**
     * Created and registered once by createReceiver; onDestroy unregisters it when non-null.
     */
    private BroadcastReceiver connectionReceiver;
    private ProgressDialog progressDialog;
    /**
     * Obtained in initData; onStop calls stopConfig on it, so initData must have run before the
     * activity stops.
     */
    private INewConfig config;
    @ViewInject(R.id.ssid)
    TextView ssid;
    @ViewInject(R.id.password_et)
    EditText password_et;
    @ViewInject(R.id.commit_btn)
    Button commit_btn;
    private Boolean isSuccess = false;
    /**
     * Current SSID with quotes stripped; it is set only by the receiver, and both the PIN request
     * and the config map send it.
     */
    String nowWifi;
    String password;
    /**
     * Stays null until a getPINCode reply is parsed; config() refuses to start while it is null.
     */
    String PINCode;
    /**
     * Read from the jmmendianId preferences in initData, or an empty string if never stored;
     * saveDevInfo posts it as id.
     */
    String mendianId;
    @Event(value = {R.id.commit_btn})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.commit_btn:
                // Whitespace-only input counts as empty here and goes to the confirm dialog, but
                // getConfiguation sends the untrimmed text. For example, "  " reaches config as
                // two spaces.
                if (!TextUtils.isEmpty(password_et.getText().toString().trim())) {
                    // Showing a dialog on a finishing activity can throw a window-token error, so
                    // that case is skipped.
                    if (!isFinishing()) {
                        progressDialog.show();
                        config();
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getResources().getString(R.string.app_name));
                    alert.setMessage("密码为空?");
                    alert.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only this confirm path checks netWorkCheck; a non-empty
                                    // password starts config directly.
                                    if(netWorkCheck()){
                                        if (!isFinishing()) {
                                            progressDialog.show();
                                            config();
                                        }
                                    }else {
                                        Toast.makeText(AddShebeiActivity.this, "无可用网络!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    alert.setNegativeButton("取消", null).create().show();
                }
                break;
        }
    }

    @Override
    public void initData() {
        // The same preferences file later receives ctrlKey and devTid in ConfigCallback.onUpdate.
        SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
        mendianId=settings.getString("mendianId", "");
        // COMMON_DEV selects the SDK's common-device config flow; every start and stop goes
        // through this one object.
        config = Hekr.getHekrConfig().getNewConfig(ConfigType.COMMON_DEV);
        // Registering for CONNECTIVITY_ACTION makes the receiver fire soon after registration with
        // the current state, which fills the SSID and requests a PIN without user action.
        createReceiver();
        // Keeps the screen on and shows it over the lock screen, so a long pairing run is not
        // interrupted by the device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void initView() {
        // Created here because clickEvent and the callbacks call show and dismiss on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在配网...");
        // Outside taps do not dismiss it; the back key still can, since cancelable is left at its
        // default.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setViewClickListener() {
        // password only mirrors the text to switch the button's look; getConfiguation reads
        // password_et directly.
        password=password_et.getText().toString();
        password_et.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password=s.toString();
                // Empty text gives the dimmed button style and any text the highlighted one; the
                // button stays clickable in both cases.
                if(password==null||password.equals("")){
                    commit_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    commit_btn.setBackgroundResource(R.drawable.background_btn);
                }else {
                    commit_btn.setTextColor(getResources().getColor(R.color.white));
                    commit_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    @Override
    public void showTitle() {
        initTitle("添加设备", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public void getDataLoc() {

    }

    /**
     * No values are exposed through IUpdateUIListener; this always returns null.
     */
    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object obj, Enum type) {

    }

    /**
     * Checks for null and for showing, so onStop, config and the callbacks can all call it whether
     * or not the dialog is up.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void createReceiver() {
        // The null guard stops a second registration, which would leave one receiver that
        // onDestroy never unregisters.
        if (connectionReceiver == null) {
            connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager mConnectivityManager =
                                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                        // Any available network counts here, not only Wi-Fi; with mobile data the
                        // Wi-Fi SSID may be empty, and then nothing is requested.
                        if (netInfo != null && netInfo.isAvailable()) {
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                            // getSSID wraps readable names in quotes, so "Home" with quotes
                            // becomes Home before display and before the PIN request.
                            nowWifi = wifiManager.getConnectionInfo().getSSID()
                                    .replace("\"", "");
                            if (!TextUtils.isEmpty(nowWifi)) {
                                ssid.setText(nowWifi);
                                // Fires on every connectivity change with a non-empty SSID, so
                                // PINCode is replaced by the reply for the latest network.
                                getPINCode();
                            }
                        } else {
                            // Losing connectivity clears the shown SSID and the typed password;
                            // nowWifi and PINCode keep their old values.
                            ssid.setText("");
                            password_et.setText("");
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, intentFilter);
        }
    }
    /**
     * Returns true only when the active network is available and is Wi-Fi; mobile data or no
     * network gives false.
     */
    private boolean netWorkCheck() {
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            return netInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }
    @Override
    public void onStop() {
        // Leaving the foreground dismisses the dialog and stops config, so pairing does not
        // continue in the background.
        super.onStop();
        cancelProgressDialog();
        config.stopConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    private void config() {
        if (PINCode == null) { // PIN 码未返回或获取失败：不带 PIN 无法配网
            cancelProgressDialog();
            showShortToast("未获取到PIN码，请稍后重试");
            return;
        }
        // Results arrive through ConfigCallback; the dialog stays up until onUpdate reports bind
        // success or onError runs.
        config.startConfig(this, getConfiguation(), new ConfigCallback());
    }

    /**
     * The key is pinCode here, while the server reply is read under PINCode; both spellings must
     * stay as they are.
     */
    private Map<String, String> getConfiguation() {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("ssid", nowWifi);
        configuration.put("password",password_et.getText().toString());
        configuration.put("pinCode",PINCode);
        return configuration;
    }

    /**
     * Only onUpdate on a bind-success status and onError change state. onResult only logs, and
     * onStop only shows a toast.
     */
    private class ConfigCallback implements HekrConfigCallback {
        @Override
        public void onStart() { }
        @Override
        public void onAdd(ConfigDevice device) { }
        @Override
        public void onUpdate(ConfigDevice device) {
            Log.e("---------hekr--:", device.toString());
            String stauts = device.getCurrentStatus().toString();
            device.getErrorStatus().toString();
            // The status is matched by its string name, so any other status, including errors, is
            // ignored here.
            if (stauts.equals("DEVICE_BIND_SUCCESS")) {
                String devTid = device.getDevTid();
                String json=String.valueOf(device.getJson());
                // ctrlKey is not a ConfigDevice getter; it is read from the device JSON and
                // becomes null if the key is absent.
                Map<String, Object> map = JsonUtils.readValue(json, Map.class);
                String ctrlKey=(String)map.get("ctrlKey");
                SharedPreferences settings = getSharedPreferences("jmmendianId", MODE_PRIVATE);
                SharedPreferences.Editor editor= settings .edit();
                editor.putString("ctrlKey", ctrlKey);
                editor.putString("devTid", devTid);
                Log.d("devTid",devTid+" ");
                // commit writes to disk synchronously, so the keys are saved before the server
                // post and finish.
                editor.commit();
                // Posts mendianId, which is an empty string if it was never stored, together with
                // the new devTid and ctrlKey.
                saveDevInfo(mendianId,devTid,ctrlKey);
                cancelProgressDialog();
                showShortToast("配网成功!");
                showShortToast("成功配置设备!");
                Intent i = new Intent();
                // An empty result Intent with RESULT_OK tells the calling screen that binding
                // succeeded.
                setResult(RESULT_OK, i);
                finish();
            }
        }
        @Override
        public void onResult(List<ConfigDevice> result) {
                Log.d("config==",result.size()+result.toString());
        }
        @Override
        public void onStop() {
                showShortToast("结束配网的回调");
        }
        @Override
        public void onError() {
            cancelProgressDialog();
                showShortToast("配网失败!");
        }
    }
    /**
     * Sends the three values as form parameters to SAVE_DEV_INFO. Failure shows the throwable's
     * message; success treats fromValue as a String and shows it.
     */
    public void saveDevInfo(String id, String devTid, String ctrlKey) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("devTid", devTid);
        params.put("ctrlKey", ctrlKey);
        AsyncHttpUtil.ParamsMsgPost(this, URLUtils.SAVE_DEV_INFO, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {
            }
            @Override
            public void onPostFailure(Throwable error, String content) {
                showShortToast(error.getMessage());
            }
            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                String msg=(String)fromValue;
                showShortToast(msg);
            }
        });
    }
    /**
     * Creates a new client on each call and authorizes it with the current Hekr user's token as a
     * Bearer header.
     */
    public void getPINCode(){
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("Authorization","Bearer " + Hekr.getHekrUser().getToken());
        RequestParams params=new RequestParams();
        params.put("ssid",nowWifi);
        client.get(this,URLUtils.HEKR_URL + "/getPINCode",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("-------getPINCode:",URLUtils.HEKR_URL + "/getPINCode"+"?"+params);
                // Decoded with the platform default charset before the JSON is parsed into a Map.
                String json = new String(responseBody);
                Log.e("-------getPINCode::",json);
                Map<String, Object> map = JsonUtils.readValue(json, Map.class);
                // A reply without PINCode sets the field to null, which blocks config() again.
                PINCode=(String)map.get("PINCode");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only logs the status code, so PINCode keeps its previous value, null if
                // no request has succeeded yet.
                Log.e("-------getPINCode::",""+statusCode);
            }
        });
    }
}
