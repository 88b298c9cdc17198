/*
 * Settings screen that opens password change, toggles push notifications on the server, clears the
 * local cache and logs out. clickEvent routes the four bound views to their handlers. The ispush
 * field holds the server's push flag: getInfo loads it and sets the switch icon, a tap flips it
 * and sends it through modifyInfo, and after that call succeeds getInfo runs again so the icon
 * follows the server. loginout posts the stored token and, on code 0 or 401, clears the saved
 * session, closes all activities and opens LoginActivity.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.APP;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.UserModel;
import aldafen.com.swimming.ui.activity.login.LoginActivity;
import aldafen.com.swimming.utils.ActivityCollector;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.DataCleanManager;
import aldafen.com.swimming.utils.JPushHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.Map;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_setting)
public class SettingActivity extends ActivityDirector {
    @ViewInject(R.id.huancunNum)
    TextView huancunNum;

    /**
     * Push flag as last read from the server, 0 for off and 1 for on; it is flipped locally before
     * being sent and flipped back if the request fails.
     */
    int ispush;

    @Event(value={R.id.modify_psd_rl,R.id.push_iv,R.id.clear_huancun_rl,R.id.exit_btn})
    private void clickEvent(View view){
        switch (view.getId()){
            case R.id.modify_psd_rl://修改密码
                skipIntent(ModifyPsdActivity.class,false);
                break;
            case R.id.push_iv:
                // Only the values 0 and 1 are flipped; any other value is sent unchanged.
                if(ispush==0){
                    ispush=1;
                }else if(ispush==1){
                    ispush=0;
                }
                RequestParams params=new RequestParams();
                params.put("ispush",ispush);
                // The icon is not changed here; it is redrawn only when the getInfo call that
                // follows a successful modifyInfo returns.
                modifyInfo(params);
                break;
            case R.id.clear_huancun_rl:
                creatDoubleDialog();
                break;
            case R.id.exit_btn:
                loginout();
                break;
        }
    }
    @ViewInject(R.id.push_iv)
    ImageView push_iv;
    public void creatDoubleDialog() {
        final Dialog dialog = new Dialog(this,R.style.MyDialog1);
        dialog.setContentView(R.layout.dialog_clearhuancun_double);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        TextView quxiao_tv=(TextView)dialog.findViewById(R.id.quxiao);
        TextView baocun_tv=(TextView)dialog.findViewById(R.id.baocun);
        quxiao_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        baocun_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataCleanManager.clearAllCache(SettingActivity.this);
                // After clearing, the label is set to a fixed string instead of measuring the
                // cache size again.
                huancunNum.setText("0k");
            }
        });
    }

    @Override
    public void initData() {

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
        initTitle("设置",true);
    }

    @Override
    public void showView() {
        // If reading the cache size throws, the stack trace is printed and the label keeps its
        // layout text.
        try {
              String   huancun = DataCleanManager.getTotalCacheSize(this);
            huancunNum.setText(huancun);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDataNet() {
        getInfo();
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    /**
     * Sends the token saved in the userinfo preferences as a "token" header and reads code and msg
     * from the JSON reply.
     */
    public void loginout() {

        AsyncHttpClient client = new AsyncHttpClient();
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
        String access_token = sharedPreferences.getString("access_token", "");
        client.addHeader("token", access_token);
        client.post(URLUtils.LOGIN_OUT, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Map map = JsonUtils.readValue(json,Map.class);
                int code = (Integer)map.get("code");
                String msg=(String)map.get("msg");
                // Code 0 clears the push alias, the in-memory user and token, and the saved user,
                // access_token and refresh_token, then finishes every activity and opens the login
                // screen.
                if (code == 0) {
                    JPushHelper.getInstance().setAlias(SettingActivity.this, "");
                    APP.getInstance().setUserModel(null);
                    APP.getInstance().setAccess_token("");
                    SharedPreferences settings = SettingActivity.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user", "");
                    editor.putString("access_token", "");
                    editor.putString("refresh_token", "");
                    editor.commit();
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else if(code==401){
                    APP.getInstance().setUserModel(null);
                    APP.getInstance().setAccess_token("");
                    SharedPreferences settings = SettingActivity.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user", "");
                    editor.putString("access_token", "");
                    editor.putString("refresh_token", "");
                    editor.commit();
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // Any other code shows the server's msg and keeps the user logged in.
                    showShortToast(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showShortToast("网络请求失败");
            }
        });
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
                UserModel userModel= JsonUtils.getObjectMapper().convertValue(fromValue, UserModel.class);
                // The flag from the profile response drives the icon: 0 shows the off image and 1
                // the on image, and any other value leaves the icon unchanged.
                ispush=userModel.ispush;
                if(ispush==0){//关闭
                    push_iv.setImageResource(R.drawable.aa);
                }else if(ispush==1){//开启
                    push_iv.setImageResource(R.drawable.open);
                }
            }
        });
    }
    public void modifyInfo(RequestParams params){
        AsyncHttpUtil.ParamsMsgPost(this, URLUtils.MODIFY_PERSONAL_INFO,params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {
            }

            @Override
            public void onPostFailure(Throwable error, String content) {
                // Undoes the flip made in clickEvent; for example, a flag of 0 was set to 1 before
                // sending, and 1 - 1 restores 0.
                ispush = 1 - ispush;  // 推送开关未改成，恢复原值
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The profile is fetched again so that ispush and the icon match what the server
                // stored.
                getInfo();
            }
        });
    }
}
