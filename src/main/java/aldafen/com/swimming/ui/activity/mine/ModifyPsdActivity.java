/*
 * Keeps three text entries in step with three String fields, brightens the confirm button only
 * while all three are non-empty, and on click posts them to URLUtils.MODIFY_PSD. The fields are
 * shared state. setViewClickListener seeds them and attaches one TextWatcher per EditText, each
 * rewriting its own field before re-testing all three. clickEvent re-reads the EditTexts, and if
 * none is empty it hands the values to modifyPwd. That sends the request and closes the screen on
 * success.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_modify_psd)
public class ModifyPsdActivity extends ActivityDirector {


    @ViewInject(R.id.old_psd_et)
    EditText old_psd_et;

    @ViewInject(R.id.new_psd_et)
    EditText new_psd_et;

    @ViewInject(R.id.newagain_psd_et)
    EditText newagain_psd_et;

    @ViewInject(R.id.queding_btn)
    Button queding_btn;


    /**
     * Mirrors of the three EditTexts. Each watcher updates only its own field, so the button check
     * reads the other two from their last stored values.
     */
    String old_psd;
    String new_psd;
    String newagain_psd;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        // Seeding from the current text means the first keystroke in one field is judged against
        // what the other fields already hold. Without it they would be null, which the checks
        // treat the same as empty.
        old_psd = old_psd_et.getText().toString();
        new_psd = new_psd_et.getText().toString();
        newagain_psd = newagain_psd_et.getText().toString();
        old_psd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                old_psd = s.toString();
                // Only emptiness is tested here, and the two new entries are not compared with
                // each other. For example, "a", "b" and "" gives the default btn_word colour and
                // background_btn drawable. Filling the third field switches the button to white on
                // background_liang_btn.
                if (old_psd != null && !old_psd.equals("") && new_psd != null && !new_psd.equals("") &&
                        newagain_psd != null && !newagain_psd.equals("")) {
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
        new_psd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same test as the first watcher, triggered by edits to the second field.
                new_psd = s.toString();
                if (old_psd != null && !old_psd.equals("") && new_psd != null && !new_psd.equals("") &&
                        newagain_psd != null && !newagain_psd.equals("")) {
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
        newagain_psd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same test again, triggered by edits to the third field. The button's look always
                // reflects all three fields after any single edit.
                newagain_psd = s.toString();
                if (old_psd != null && !old_psd.equals("") && new_psd != null && !new_psd.equals("") &&
                        newagain_psd != null && !newagain_psd.equals("")) {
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
    }


    /**
     * xUtils binds this private method to the button's click through the annotation, so nothing in
     * this class calls it directly.
     */
    @Event(R.id.queding_btn)
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.queding_btn:
                // The values are read fresh from the views rather than taken from the watcher
                // fields, so the request carries exactly what is on screen. If any field is empty
                // the click does nothing and shows no message.
                old_psd = old_psd_et.getText().toString();
                new_psd = new_psd_et.getText().toString();
                newagain_psd = newagain_psd_et.getText().toString();
                if (old_psd != null && !old_psd.equals("") && new_psd != null && !new_psd.equals("") &&
                        newagain_psd != null && !newagain_psd.equals("")) {
                    modifyPwd(old_psd, new_psd, newagain_psd);
                }
                break;
        }
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("修改密码", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum aEnum) {
        return null;
    }

    @Override
    public void updateUI(Object o, Enum aEnum) {

    }

    /**
     * Sends the three values as form parameters named pwd, newPwd and newPwds. The start and
     * failure callbacks are empty, so this class gives no feedback when the request fails.
     */
    public void modifyPwd(String pwd, String newPwd, String newPwds) {
        RequestParams rp = new RequestParams();
        rp.put("pwd", pwd);
        rp.put("newPwd", newPwd);
        rp.put("newPwds", newPwds);
        String url = URLUtils.MODIFY_PSD;
        AsyncHttpUtil.ParamsMsgPost(this, url, rp, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // finish() only schedules the activity's end and does not stop this method, so the
                // toast call after it still runs.
                finish();
                showShortToast("密码修改成功");

            }

        });
    }
}
