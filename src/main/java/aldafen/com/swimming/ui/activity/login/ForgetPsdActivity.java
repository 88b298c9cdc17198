/*
 * Runs a password reset by phone: the user requests a verification code, then submits phone, code
 * and new password. setViewClickListener attaches watchers that keep the phone, yanzhengma and
 * password fields in step with the inputs and restyle find_btn once all three are non-empty.
 * clickEvent sends the code request through forgetPwdValidCode, whose success starts a 60-second
 * countdown that blocks repeat requests. It sends the reset through forgetPwd, which returns to
 * LoginActivity on success.
 */
package aldafen.com.swimming.ui.activity.login;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;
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

@ContentView(R.layout.ac_forget_psd)
public class ForgetPsdActivity extends ActivityDirector
{

    /**
     * The first three mirror the inputs and are written by the watchers, and again by clickEvent
     * before each request. The two urls are set from URLUtils on each call.
     */
    String phone, yanzhengma, password, forget_psd_url, forgetpsd_code_url;

    @ViewInject(R.id.huoqu_yanzhengma_tv)
    TextView huoqu_yanzhengma_tv;

    @ViewInject(R.id.phone_et)
    EditText phone_et;

    @ViewInject(R.id.yanzhengma_et)
    EditText yanzhengma_et;

    @ViewInject(R.id.password_et)
    EditText password_et;

    @ViewInject(R.id.find_btn)
    Button find_btn;

    @Override
    public void initData()
    {

    }

    @Override
    public void initView()
    {

    }

    @Override
    public void setViewClickListener()
    {
        // Seeds the mirrors with the current text, so each watcher's button check sees real values
        // for fields not yet edited.
        phone = phone_et.getText().toString();
        yanzhengma = yanzhengma_et.getText().toString();
        password = password_et.getText().toString();

        phone_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                phone = s.toString();
                // The get-code label is tinted active only while the phone passes
                // JudgeUtils.isMobile. The tint is only visual; clickEvent checks the number again
                // before requesting.
                if (JudgeUtils.isMobile(phone))
                {
                    huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.tv_yanzhengma));
                }
                else
                {
                    huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.et_hint));
                }

                // find_btn is highlighted only when all three values are non-empty. The same test
                // repeats in the other two watchers, each run after updating its own value, so the
                // style follows whichever field changed last.
                if (phone != null && !phone.equals("") && yanzhengma != null && !yanzhengma.equals("") && password != null && !password.equals(""))
                {
                    find_btn.setTextColor(getResources().getColor(R.color.white));
                    find_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
                else
                {
                    find_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    find_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        yanzhengma_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                yanzhengma = s.toString();

                if (phone != null && !phone.equals("") && yanzhengma != null && !yanzhengma.equals("") && password != null && !password.equals(""))
                {
                    find_btn.setTextColor(getResources().getColor(R.color.white));
                    find_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
                else
                {
                    find_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    find_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        password_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                password = s.toString();

                if (phone != null && !phone.equals("") && yanzhengma != null && !yanzhengma.equals("") && password != null && !password.equals(""))
                {
                    find_btn.setTextColor(getResources().getColor(R.color.white));
                    find_btn.setBackgroundResource(R.drawable.background_liang_btn);
                }
                else
                {
                    find_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    find_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void getDataLoc()
    {

    }

    @Override
    public void showTitle()
    {
        initTitle("忘记密码", true);
    }

    @Override
    public void showView()
    {

    }

    @Override
    public void getDataNet()
    {

    }

    @Override
    public Object getValue(Enum valueType)
    {
        return null;
    }

    @Override
    public void updateUI(Object fromValue, Enum type)
    {

    }

    /**
     * xUtils binds this handler to the code row and the reset button by id. The code request goes
     * out only for a number accepted by isMobile and is skipped without a message otherwise. The
     * reset reads all three inputs fresh and sends them as typed.
     */
    @Event(value = {R.id.huoqu_yanzhengma_rl, R.id.find_btn})
    private void clickEvent(View v)
    {
        switch (v.getId())
        {
            case R.id.huoqu_yanzhengma_rl:
                phone = phone_et.getText().toString();
                if (JudgeUtils.isMobile(phone))
                {
                    forgetPwdValidCode(phone);
                }
                break;
            case R.id.find_btn:
                phone = phone_et.getText().toString();
                yanzhengma = yanzhengma_et.getText().toString();
                password = password_et.getText().toString();
                forgetPwd(phone, yanzhengma, password);
                break;
        }
    }


    /**
     * Counts 60 s in 1 s steps, and each tick shows whole seconds left. For example, 42500 ms left
     * gives 42500 / 1000 = 42, shown as "42s". It is started only by a successful code request.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000)
    {

        @Override
        public void onTick(long millisUntilFinished)
        {
            huoqu_yanzhengma_tv.setText(millisUntilFinished / 1000 + "s");
            huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.et_hint));
            Log.v("CountDown", millisUntilFinished + "");

        }

        @Override
        public void onFinish()
        {
            // Re-enables the label and its parent row that the success handler disabled. It then
            // puts a click listener on the label itself, which checks the number, toasting on an
            // invalid one, before requesting a new code.
            huoqu_yanzhengma_tv.setText("重新获取");
            huoqu_yanzhengma_tv.setTextColor(getResources().getColor(R.color.tv_yanzhengma));
            huoqu_yanzhengma_tv.setEnabled(true);
            ((View) huoqu_yanzhengma_tv.getParent()).setEnabled(true);
            huoqu_yanzhengma_tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    phone = phone_et.getText().toString();
                    if (JudgeUtils.isMobile(phone))
                    {
                        // 倒计时在验证码发送成功后开始
                        forgetPwdValidCode(phone);
                    }
                    else
                    {
                        showShortToast("非有效的手机号！！");
                    }

                }
            });
        }
    };

    /**
     * Posts the phone to the code endpoint. A response code of 0 starts the countdown and disables
     * the label and its parent row, so the row cannot fire clickEvent again until onFinish. Any
     * other code shows the server's msg, and an HTTP failure shows a network toast.
     */
    public void forgetPwdValidCode(String phone)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("phone", phone);

        forgetpsd_code_url = URLUtils.GET_FORGETPSD_CODE;

        client.post(this, forgetpsd_code_url, params, new AsyncHttpResponseHandler()
        {


            @Override
            public void onSuccess(int statusCode, Header[] _header, byte[] responseBody)
            {
                String json = new String(responseBody);
                Map map = JsonUtils.readValue(json, Map.class);
                // A missing or non-integer code throws on unboxing before any toast is shown.
                int code = (Integer) map.get("code");
                String msg = (String) map.get("msg");
                if (code == 0)
                {
                    timer.start();
                    // 倒计时期间不能再次获取
                    huoqu_yanzhengma_tv.setEnabled(false);
                    ((View) huoqu_yanzhengma_tv.getParent()).setEnabled(false);
                    showShortToast("发送成功");
                }
                else
                {
                    showShortToast(msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] _header, byte[] responseBody, Throwable _throwable)
            {
                showShortToast("网络请求失败");
            }
        });
    }

    /**
     * Sends phone, validCode and newPwd through AsyncHttpUtil.ParamsMsgPost, which decides what
     * counts as success. On success it opens LoginActivity, finishes and shows a toast; the start
     * and failure callbacks do nothing here.
     */
    public void forgetPwd(String phone, String validCode, String newPwd)
    {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("validCode", validCode);
        params.put("newPwd", newPwd);

        forget_psd_url = URLUtils.FORGET_PSD;

        AsyncHttpUtil.ParamsMsgPost(this, forget_psd_url, params, new AsyncHttpUtil.InternetResultListener()
        {
            @Override
            public void onPostStart()
            {

            }

            @Override
            public void onPostFailure(Throwable e, String errorResponse)
            {
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue)
            {
                skipIntent(LoginActivity.class, false);
                finish();
                showShortToast("密码修改成功");
            }
        });
    }
}
