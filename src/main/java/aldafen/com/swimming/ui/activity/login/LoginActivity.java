/*
 * Login screen with two modes, phone user and franchise account, switched by a text view; the flag
 * isCommonUser decides which input row is shown, which text is sent as the identifier, which
 * endpoint is posted to and which screen opens next. The watchers registered in
 * setViewClickListener keep the phone, account and password fields in step with the edit texts and
 * restyle the login button, grey or highlighted, by whether the current identifier and the
 * password are both non-empty; the style does not disable the button. A reply with code 0 stores
 * the user and tokens in the APP singleton and in "userinfo" preferences and sets a push alias.
 * The franchise path then also logs in through Hekr.getHekrUser(), and the common path requests
 * the store list, before the next screen opens and this one finishes.
 */
package aldafen.com.swimming.ui.activity.login;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.APP;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.app.AppDataUtils;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.model.UserModel;
import aldafen.com.swimming.ui.activity.JiaMengMainActivity;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.JPushHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrCallback;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录页面，包含加盟商登陆和普通用户登录，通过切换普通用户登录和加盟商登录来切换
 */

@ContentView(R.layout.ac_login)
public class LoginActivity extends ActivityDirector {
    /**
     * Hidden in franchise mode and shown again in common mode by the role toggle below.
     */
    @ViewInject(R.id.forget_psd_tv)
    TextView forget_psd_tv;

    /**
     * xUtils binds clicks on these four views to this method, and the switch dispatches on the
     * clicked view's id.
     */
    @Event(value = {R.id.forget_psd_tv,R.id.login_btn,R.id.regist_tv,R.id.role_login_tv})
    private void clickEvent(View v){
        switch (v.getId()){
            // 忘记密码
            case R.id.forget_psd_tv:
                skipIntent(ForgetPsdActivity.class,false);
                break;
            //登录
            case R.id.login_btn:
                // If injection left the password field null, it is looked up by id; the same guard
                // appears in the toggle branch and in setViewClickListener.
                if(password_et==null){
                    password_et= (EditText) findViewById(R.id.login_password_et);
                }
                // Password is read fresh from the field here rather than taken from the copy kept
                // by the watcher.
                password=password_et.getText().toString();
                //普通用户登录
                if (isCommonUser){
                    // In common mode the phone text is the identifier; both branches hand it to
                    // login, which sends it in the "phone" parameter.
                    phone=phone_et.getText().toString();
                    login(phone,password,"YOUR_CLIENT_ID");
                }else {
                    //加盟商登录
                    account=account_et.getText().toString();
                    // The franchise account also travels in the "phone" parameter; login picks the
                    // franchise endpoint from isCommonUser, so the flag must still be false when
                    // login runs.
                    login(account,password,"YOUR_CLIENT_ID");
                }
                break;
            //注册
            case R.id.regist_tv:
                skipIntent(RegistActivity.class,false);
                break;
            //角色登录
            case R.id.role_login_tv:
                //获取登录信息
                if(password_et==null){
                    password_et= (EditText) findViewById(R.id.login_password_et);
                }
                // All three fields are snapshotted before the mode flips so the style checks below
                // have current values for the mode being entered.
                password=password_et.getText().toString();
                phone=phone_et.getText().toString();
                account=account_et.getText().toString();
                //默认登录按钮为灰色
                login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                login_btn.setBackgroundResource(R.drawable.background_btn);
                // Clearing the password runs the password watcher, which sets the password field
                // to an empty string, so once the watchers are registered the checks below find an
                // empty password and keep the button grey.
                password_et.setText("");
                // Flip the mode: true means phone login, false means franchise account login.
                isCommonUser = !isCommonUser;
                // Franchise mode shows the account row and hides the phone row, registration and
                // forgot-password; the label then names the mode to switch back to.
                if (!isCommonUser){
                    role_login_tv.setText("普通用户登录");
                    regist_ll.setVisibility(View.INVISIBLE);
                    forget_psd_tv.setVisibility(View.INVISIBLE);
                    account_ll.setVisibility(View.VISIBLE);
                    phone_ll.setVisibility(View.GONE);
                    //账号密码有一个为空时，登录按钮为灰色
                    if (password==null||password.equals("")||account==null||account.equals("")){
                        login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                        login_btn.setBackgroundResource(R.drawable.background_btn);
                    }else {
                        login_btn.setTextColor(getResources().getColor(R.color.white));
                        login_btn.setBackgroundResource(R.drawable.background_liang_btn);
                    }
                }else {
                    // Common mode label offers franchise login, the other mode, and the phone row,
                    // registration and forgot-password come back.
                    role_login_tv.setText("加盟商登录");
                    regist_ll.setVisibility(View.VISIBLE);
                    forget_psd_tv.setVisibility(View.VISIBLE);
                    account_ll.setVisibility(View.GONE);
                    phone_ll.setVisibility(View.VISIBLE);
                    // Common mode checks phone and password instead of account.
                    if (password==null||password.equals("")||phone==null||phone.equals("")){
                        login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                        login_btn.setBackgroundResource(R.drawable.background_btn);
                    }else {
                        login_btn.setTextColor(getResources().getColor(R.color.white));
                        login_btn.setBackgroundResource(R.drawable.background_liang_btn);
                    }
                }
                break;
        }
    }

    @ViewInject(R.id.account_ll)
    LinearLayout account_ll;
    @ViewInject(R.id.regist_ll)
    LinearLayout regist_ll;
    @ViewInject(R.id.phone_ll)
    LinearLayout phone_ll;
    @ViewInject(R.id.login_btn)
    Button login_btn;
    @ViewInject(R.id.account_et)
    EditText account_et;
    @ViewInject(R.id.login_password_et)
    EditText password_et;
    @ViewInject(R.id.phone_et)
    EditText phone_et;
    @ViewInject(R.id.role_login_tv)
    TextView role_login_tv;
    //默认是普通用户登录
    boolean isCommonUser=true;
    /**
     * Mirrors of the three edit texts, written by the click handler and by the text watchers and
     * read by the style checks.
     */
    String phone;
    String account;
    String password;
    /**
     * Left empty; views come from the xUtils annotations and listeners are wired in
     * setViewClickListener.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initData() {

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

    /**
     * Seeds the three mirrors from the current text, then registers one watcher per field; each
     * watcher updates its mirror in onTextChanged and restyles the button, so styling follows
     * every keystroke.
     */
    @Override
    public void setViewClickListener() {
        if(password_et==null){
            password_et= (EditText) findViewById(R.id.login_password_et);
        }
        password=password_et.getText().toString();
        phone=phone_et.getText().toString();
        account=account_et.getText().toString();
        //监听账号文本框是否改变
        account_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果改变后，判断密码和账号是不是空的；
                account=s.toString();
                //当有一个为空时，登录按钮为灰色
                if (password==null||password.equals("")||account==null||account.equals("")){
                    login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    login_btn.setBackgroundResource(R.drawable.background_btn);
                }else {
                    //当密码和账号都不为空时的时候，有颜色显示
                    login_btn.setTextColor(getResources().getColor(R.color.white));
                    login_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //监听手机号文本框是否改变
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果改变后，判断密码和手机号是不是空的；
                phone=s.toString();
                //当有一个为空时，登录按钮为灰色
                if (password==null||password.equals("")||phone==null||phone.equals("")){
                    login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    login_btn.setBackgroundResource(R.drawable.background_btn);
                }else {
                    //当密码和手机号都不为空时的时候，有颜色显示
                    login_btn.setTextColor(getResources().getColor(R.color.white));
                    login_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //监听密码文本框是否改变
        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //如果改变后，判断密码和账号是不是空的；
                password=s.toString();
                //当有一个为空时，登录按钮为灰色
                if (!isCommonUser){
                    if (password==null||password.equals("")||account==null||account.equals("")){
                        login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                        login_btn.setBackgroundResource(R.drawable.background_btn);
                    }else {
                        //当密码和账号都不为空时的时候，有颜色显示
                        login_btn.setTextColor(getResources().getColor(R.color.white));
                        login_btn.setBackgroundResource(R.drawable.background_liang_btn);
                    }
                }else {
                    // Common mode: phone and password must both be non-empty.
                    if (password==null||password.equals("")||phone==null||phone.equals("")){
                        login_btn.setTextColor(getResources().getColor(R.color.btn_word));
                        login_btn.setBackgroundResource(R.drawable.background_btn);
                    }else {
                        //当密码和手机号都不为空时的时候，有颜色显示
                        login_btn.setTextColor(getResources().getColor(R.color.white));
                        login_btn.setBackgroundResource(R.drawable.background_liang_btn);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object obj, Enum type) {

    }

    /**
     * Set per request inside login so the anonymous response handler can read them: login_url for
     * logging and role_start for the saved "role" value.
     */
    String login_url;
    String role_start;

    /**
     * 登录
     * @param phone 手机号或加盟商账号
     * @param pwd 密码
     * @param clientId 客户端标识
     */
    public void login(final String phone, final String pwd, String clientId){
        // A new client is built for each login call.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Whatever identifier the caller passes, phone or franchise account, goes under the key
        // "phone".
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("clientId",clientId);
        // Franchise mode posts to JM_LOGIN and records "jiamen"; common mode posts to LOGIN and
        // records "commen".
        if (!isCommonUser){
            login_url=URLUtils.JM_LOGIN;
            role_start="jiamen";
        }else{
            login_url=URLUtils.LOGIN;
            role_start="commen";
        }
        // Posts asynchronously; navigation happens only inside the success callback.
        client.post(this,login_url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("-------"+login_url+":" ,login_url);
                // The body is decoded with the platform default charset.
                String json=new String(responseBody);
                Log.e("---------"+login_url+":",String.valueOf(statusCode));
                // The reply is expected to be a JSON object with "code", "msg" and "data"; "code"
                // is cast straight to int.
                Map resmap = JsonUtils.readValue(json, Map.class);
                int code=(int)resmap.get("code");
                String msg=(String)resmap.get("msg");
                // Only code 0 counts as success; any other code shows the server's msg as a toast
                // and stays on this screen.
                if(code==0){
                    // "data" holds access_token, refresh_token and the user object.
                    Map datamap= JsonUtils.getObjectMapper().convertValue(resmap.get("data"),HashMap.class);
                    String access_token=(String)datamap.get("access_token");
                    String refresh_token=(String)datamap.get("refresh_token");
                    // 保存userModel到全局变量  并且保存了access_token
                    UserModel userModel =JsonUtils.getObjectMapper().convertValue(datamap.get("user"),UserModel.class);
                    // The user model is re-serialised to JSON so it can be stored as a single
                    // preference string.
                    String user=JsonUtils.toJson(userModel);
                    APP.getInstance().setUserModel(userModel);
                    APP.getInstance().setAccess_token(access_token);
                    // Saves user, both tokens and the role string in "userinfo"; commit writes
                    // synchronously before navigation.
                    SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("user", user);
                    editor.putString("access_token", access_token);
                    editor.putString("refresh_token", refresh_token);
                    editor.putString("role", role_start);
                    editor.commit();
                    // 注册推送
                    String jpustAlias="YY_"+userModel.id;
                    JPushHelper.getInstance().setAlias(LoginActivity.this, jpustAlias);
                    if (!isCommonUser){
                        //调用hekr登录接口
                        Hekr.getHekrUser().login(phone, pwd, new HekrCallback() {
                            @Override
                            public void onSuccess() {
                                Log.d("-------hekr---login----","Success");
                            }
                            @Override
                            public void onError(int code, String error) {
                            }
                        });
                        skipIntent(JiaMengMainActivity.class,false);
                    }else{
                        // mendianList only starts an asynchronous request; the screen switch and
                        // finish run right after, without waiting for the store data.
                        mendianList();
                        skipIntent(MainActivity.class,false);
                    }
                    // Removes the login screen once either main screen has been started.
                    finish();
                }else{
                    showShortToast(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP or network failure gives the same toast.
                showShortToast("网络请求失败");
            }
        });
    }
    /**
     * Requests the first page of stores, offset 0 and limit 10, using the location and city held
     * in AppDataUtils, and saves the first row's name and id in "mendian" preferences. A reply
     * without "rows" or with an empty list stores nothing, so any earlier values stay.
     */
    public void mendianList() {
        RequestParams params = new RequestParams();
        params.put("offset",0);
        params.put("limit",10);
        // Coordinates are turned into strings by concatenation.
        params.put("longitude",AppDataUtils.longitude+"");
        params.put("latitude",AppDataUtils.latitude+"");
        params.put("city",AppDataUtils.city);

        AsyncHttpUtil.ParamsPost(this, URLUtils.MENDIAN_LIST, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostSuccess(int i, Object refs) {
                // The result object is converted into a map so "rows" can be read.
                Map resmap = JsonUtils.getObjectMapper().convertValue(refs,HashMap.class);
                if (resmap.get("rows")!=null){
                    MendianModel[] helpModels= JsonUtils.getObjectMapper().convertValue(resmap.get("rows"),MendianModel[].class);
                    List<MendianModel> mendianModelList=new ArrayList<>();
                    mendianModelList.addAll(Arrays.asList(helpModels));
                    // This return guards the get(0) calls below against an empty list.
                    if(mendianModelList.size()==0){
                        return;
                    }
                    String mendianname=mendianModelList.get(0).name;
                    // The numeric id is saved as text, so id 7 is stored as "7".
                    String storeId=mendianModelList.get(0).id+"";
                    SharedPreferences settings = getSharedPreferences("mendian", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("mendianname", mendianname);
                    editor.putString("storeId", storeId);
                    editor.commit();
                }
            }

            // Failures are ignored; the stored store, if any, is left unchanged.
            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostStart() {

            }
        });
    }
}
