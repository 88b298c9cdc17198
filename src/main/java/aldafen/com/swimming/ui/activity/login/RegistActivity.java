/*
 * Drives a phone-number registration screen. The user enters a phone number, an SMS code and a
 * password, and the three are posted to the server together. Three text watchers share the phone,
 * yanzhengma and password fields and restyle the register button whenever all three are non-empty.
 * A get-code tap that passes the mobile check increments the counter i. Up to five such taps go
 * straight to the SMS endpoint; after that, a dialog asks for an image captcha, which must be
 * accepted before the SMS request is sent. A successful SMS send starts a 60-second countdown on
 * the get-code text, and a successful registration opens LoginActivity.
 */
package aldafen.com.swimming.ui.activity.login;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.CodeUtils;
import aldafen.com.swimming.utils.JudgeUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.Map;

import org.apache.http.Header;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_regist)
public class RegistActivity extends ActivityDirector {

    /**
     * Returns null for every type, so this screen exposes no values through this hook.
     */
    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

    @ViewInject(R.id.phone_et)
    EditText phone_et;
    @ViewInject(R.id.yanzhengma_et)
    EditText yanzhengma_et;
    @ViewInject(R.id.huoqu_yanzhengma_tv)
    TextView huoqu_yanzhengma_tv;
    @ViewInject(R.id.password_et)
    EditText password_et;
    @ViewInject(R.id.psd_yesorno_iv)
    ImageView psd_yesorno_iv;
    @ViewInject(R.id.regist_btn)
    Button regist_btn;
/**
 * True while the password is shown as plain text. It starts false so the field begins masked, and
 * each tap on psd_yesorno_iv flips it.
 */
boolean isSeePsd=false;
    @Override
    public void showTitle() {

    }

    /**
     * Latest text of the three inputs, shared by the watchers, clickEvent, the timer's listener
     * and the dialog. The watchers test all three together to pick the button style.
     */
    String phone,yanzhengma,password;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
    /**
     * Counts get-code requests that passed the mobile-number check. It is only ever incremented,
     * so once it exceeds 5, every later valid request opens the captcha dialog first.
     */
    int i=0;
    @Override
    public void setViewClickListener() {
        // Seeds the cached strings with the current field text, so the first watcher event
        // compares real text for the two fields it did not change.
        phone=phone_et.getText().toString();
        yanzhengma = yanzhengma_et.getText().toString();
        password = password_et.getText().toString();

        // Besides the shared button check, this watcher tints the get-code text: the highlight
        // color when JudgeUtils.isMobile accepts the number, the hint color otherwise.
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                phone = s.toString();
                if (JudgeUtils.isMobile(phone)) {

                    huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.tv_yanzhengma));
                } else {
                    huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.et_hint));
                }
                // Example: phone and password filled but the code empty takes the else branch, and
                // the button keeps the btn_word/background_btn look. This only changes style;
                // clicks still reach clickEvent, which repeats the check.
                if (phone != null && !phone.equals("")
                        && yanzhengma != null && !yanzhengma.equals("")
                        && password != null && !password.equals("")) {
                    regist_btn.setTextColor(getResources().getColor(R.color.white));
                    regist_btn.setBackgroundResource(R.drawable.background_liang_btn);
                } else {
                    regist_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    regist_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same all-three test as the phone watcher, triggered by edits to the SMS code field.
        yanzhengma_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                yanzhengma = s.toString();
                if (phone != null && !phone.equals("")
                        && yanzhengma != null && !yanzhengma.equals("")
                        && password != null && !password.equals("")) {
                    regist_btn.setTextColor(getResources().getColor(R.color.white));
                    regist_btn.setBackgroundResource(R.drawable.background_liang_btn);
                } else {
                    regist_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    regist_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same all-three test again, triggered by edits to the password field.
        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                password = s.toString();
                if (phone != null && !phone.equals("")
                        && yanzhengma != null && !yanzhengma.equals("")
                        && password != null && !password.equals("")) {
                    regist_btn.setTextColor(getResources().getColor(R.color.white));
                    regist_btn.setBackgroundResource(R.drawable.background_liang_btn);
                } else {
                    regist_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    regist_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void getDataNet() {

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showView() {

    }
    @Event({R.id.fanhui_iv, R.id.regist_btn, R.id.huoqu_yanzhengma_tv, R.id.psd_yesorno_iv, R.id.huoqu_yanzhengma_rl})
    private void clickEvent(View view) {
        // Dispatches by view id among the ids listed in @Event.
        switch (view.getId()) {
            case R.id.fanhui_iv:
                finish();
                break;
            case R.id.huoqu_yanzhengma_tv:
               // Rereads the field instead of trusting the cached phone. An invalid number is
               // ignored here without a message, unlike the listener installed in onFinish.
               phone =phone_et.getText().toString();
               if(JudgeUtils.isMobile(phone)){
                   // Example: the sixth valid tap makes i equal 6, so i>5 opens the captcha dialog
                   // instead of calling the SMS endpoint.
                   i++;
                   // 获取次数过多时先弹出图形验证码
                   if(i>5){
                       creatDoubleDialog();
                   }else{
                       getValidCode(phone);
                   }
               }
                break;
            case R.id.psd_yesorno_iv:
                // HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them; the icon is swapped to match.
                isSeePsd=!isSeePsd;
                if(isSeePsd){
                    psd_yesorno_iv.setImageResource(R.drawable.visiblepasswords);
                    password_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    psd_yesorno_iv.setImageResource(R.drawable.passwordisnotvisible);
                    password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.regist_btn:
                // Fields are reread at submit time so the request carries exactly what is on
                // screen. If any of them is empty, nothing is sent and no message appears.
                phone=phone_et.getText().toString();
                yanzhengma = yanzhengma_et.getText().toString();
                password = password_et.getText().toString();
                if (phone != null && !phone.equals("")
                        && yanzhengma != null && !yanzhengma.equals("")
                        && password != null && !password.equals("")) {
                    regist(phone,yanzhengma,password);

                }
                break;
        }

    }
    /**
     * Runs 60000 ms in 1000 ms ticks, so the label counts down from about 60s. It is started only
     * by a code-0 response in getValidCode(String).
     */
    CountDownTimer timer=new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates; for example, 59400 ms remaining shows as 59s.
            huoqu_yanzhengma_tv.setText(millisUntilFinished/1000+"s");
            huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.et_hint));
            Log.v("CountDown",""+millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Re-enables the text and installs a plain OnClickListener that repeats the counter
            // and captcha logic, this time with a toast when the number fails the mobile check.
            huoqu_yanzhengma_tv.setText("重新获取");
            huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.tv_yanzhengma));
            huoqu_yanzhengma_tv.setEnabled(true);
            huoqu_yanzhengma_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phone=phone_et.getText().toString();
                    if(JudgeUtils.isMobile(phone)){
                        // 倒计时在短信验证码发送成功后开始
                        i++;
                        // Same threshold as in clickEvent, sharing the same counter i, so taps
                        // made before and after a countdown add up.
                        if(i>5){
                            creatDoubleDialog();
                        }else{
                            getValidCode(phone);
                        }

                    }else{
                        showShortToast("非有效的手机号！！");
                    }
                }
            });
        }
    };
   /**
    * Builds a centered captcha dialog. It fetches a captcha image immediately, fetches a new one
    * when the image is tapped, and submits the typed text when the confirm button is pressed. The
    * dialog is dismissed only when the server accepts the captcha.
    */
   public void creatDoubleDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog1);
        dialog.setContentView(R.layout.dialog_bottom_single);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        final Button queding_btn=(Button) dialog.findViewById(R.id.queding_btn);
        final TextView error_tishi=(TextView) dialog.findViewById(R.id.error_tishi);
        // Starts with an empty error line, which is filled only when the server rejects the typed
        // captcha.
        error_tishi.setText("");
        // This local yanzhengma_et shadows the activity's SMS-code field, so the watcher and the
        // confirm button below read the dialog's input.
        final EditText yanzhengma_et = (EditText) dialog.findViewById(R.id.yanzhengma_et);
        yanzhengma_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only restyles the confirm button; an empty captcha can still be submitted.
                String yanzhengma=s.toString();
                if (yanzhengma != null && !yanzhengma.equals("")) {
                    queding_btn.setTextColor(getResources().getColor(R.color.white));
                    queding_btn.setBackgroundResource(R.drawable.background_liang_btn);
                } else {
                    queding_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    queding_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final ImageView yanzhengma_iv = (ImageView) dialog.findViewById(R.id.yanzhengma_iv);
        // Refreshes the shared phone field. The image and confirm listeners read that field when
        // they fire, not at dialog creation.
        phone = phone_et.getText().toString();
        getValidCode(phone, yanzhengma_iv);

        yanzhengma_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidCode(phone, yanzhengma_iv);
            }
        });
        queding_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidCode(phone,  yanzhengma_et.getText().toString(),error_tishi,dialog);



            }
        });
    }



    // 获取注册短信验证码，成功后开始倒计时
    public void getValidCode(String phone) {
        // Posts the phone as a form parameter to URLUtils.REGISTER_CODE.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        client.post(this, URLUtils.REGISTER_CODE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and parsed into a Map. A
                // code of 0 means success; for any other code, msg carries the server's text,
                // which is toasted.
                String json = new String(responseBody);
                Map map = JsonUtils.readValue(json, Map.class);
                int code = (int) map.get("code");
                String msg = (String) map.get("msg");
                if (code == 0) {
                    timer.start();
                    // 倒计时期间不能再次获取
                    huoqu_yanzhengma_tv.setEnabled(false);
                    showShortToast("发送成功");

                } else {
                    showShortToast(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // HTTP errors and transport failures both produce the same generic toast. The
                // counter i has already been incremented by then, and the timer does not start.
                showShortToast("网络请求失败");
            }
        });
    }
    // 获取图形验证码，返回的 data 由 CodeUtils 绘制成图片
    public void getValidCode(String phone, final ImageView yanzhengma_iv) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // Requests a captcha for the phone from URLUtils.VALIDATE_CODE.
        client.post(this, URLUtils.VALIDATE_CODE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Map map = JsonUtils.readValue(json, Map.class);
                int code = (int) map.get("code");

               // Only code 0 replaces the image. Any other code leaves the previous image in place
               // and shows no message.
               if (code == 0) {
                   String data=(String) map.get("data");
                   // The data string is passed to CodeUtils, which renders it into the bitmap
                   // shown in the dialog.
                   yanzhengma_iv.setImageBitmap(CodeUtils.getInstance().createBitmap(data));
               }
           }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showShortToast("网络请求失败");
            }
        });
    }

    // 注册，成功后跳转到登录页
    public void regist(String phone,String validCode,String pwd){
        // Sends phone, validCode and pwd to URLUtils.REGISTER.
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("validCode", validCode);
        params.put("pwd", pwd);
        client.post(this,URLUtils.REGISTER,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json=new String(responseBody);
                Map map=JsonUtils.readValue(json,Map.class);
                int code = (int) map.get("code");
                String msg = (String) map.get("msg");
               // The server's msg is toasted for every parsed response, whether success or error,
               // before the code is checked.
               showShortToast(msg);
               if(code==0){
                   // Moves to LoginActivity only on code 0; otherwise the user stays here with the
                   // fields intact.
                   skipIntent(LoginActivity.class,false);

               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showShortToast("网络请求失败");
            }
        });
    }
    // 校验图形验证码，通过后关闭对话框并发送短信验证码
    public void getValidCode(final String phone, String code, final TextView error_tishi, final Dialog dialog){
        // Sends the phone and the typed captcha to URLUtils.CHECK_VALIDATE_CODE. Here code is the
        // user's input, while the code inside onSuccess is the server's status.
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("phone",phone);
        params.put("code",code);
        client.post(this,URLUtils.CHECK_VALIDATE_CODE,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json=new String(responseBody);
                Map map=JsonUtils.readValue(json,Map.class);
                int code= (int) map.get("code");

                // Only an accepted captcha closes the dialog and triggers the SMS request. That
                // call goes straight to getValidCode(String), so it does not increment i again.
                if (code == 0) {
                    dialog.dismiss();
                    getValidCode(phone);
                } else {

                   // On rejection the dialog stays open for another try, and tapping the image
                   // fetches a fresh captcha.
                   error_tishi.setText("验证码输入错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure leaves the dialog open and the error line unchanged; only the
                // toast reports it.
                showShortToast("网络请求失败");
            }
        });
    }



}
