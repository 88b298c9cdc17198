/*
 * Collects an age, weight and height for a new growth record and posts them to the server. Age
 * comes only from a picker opened by tapping the age label. Height and weight come from two text
 * fields whose watchers switch the confirm button between a highlighted and a plain style,
 * depending on whether all three cached values are non-empty. Tapping confirm rereads both fields
 * and sends the three strings as form parameters; a successful reply shows a toast and closes the
 * screen. The fields age, tizhong and shengao are the state shared by the watchers, the picker
 * callback and the click handler.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.ZidianModel;
import aldafen.com.swimming.ui.adapter.Myspinner1Adapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.bigkoo.pickerview.OptionsPickerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_new_growdata)
public class NewGrowDataActivity extends ActivityDirector {
    @ViewInject(R.id.age_tv)
    TextView age_tv;
    @ViewInject(R.id.shengao_et)
    EditText shengao_et;
    @ViewInject(R.id.tizhong_et)
    EditText tizhong_et;
    @ViewInject(R.id.queding_btn)
    Button queding_btn;
    private Myspinner1Adapter adapter;
    List<ZidianModel> statuslist = new ArrayList<>();
    /**
     * Age choices for the picker; the callback's selected index is looked up in this same list, so
     * its order decides which value is chosen.
     */
    private ArrayList<Integer> options1Items = new ArrayList<>();
    /**
     * Stays null until a picker selection, since only the picker callback assigns it; the watchers
     * then treat the age as missing and keep the button plain.
     */
    String age;
    String tizhong;
    String shengao;

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setViewClickListener() {
        // Seeds the cached values from the current field text so that each watcher can test the
        // other field even before that field's own watcher has fired.
        shengao = shengao_et.getText().toString();
        tizhong = tizhong_et.getText().toString();
        shengao_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The char sequence here is the field's whole new text, so it replaces the cache;
                // for example, height "80" with weight still empty fails the check and gives the
                // plain style.
                shengao = charSequence.toString();
                if (shengao != null && !shengao.equals("") && tizhong != null && !tizhong.equals("") && age != null && !age.equals("")) {
                    queding_btn.setTextColor(getResources().getColor(R.color.white));
                    queding_btn.setBackgroundResource(R.drawable.background_liang_btn);
                } else {
                    queding_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    queding_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tizhong_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the height watcher, mirrored: the new weight text is cached first,
                // then all three values are tested together.
                tizhong = charSequence.toString();
                if (shengao != null && !shengao.equals("") && tizhong != null && !tizhong.equals("") && age != null && !age.equals("")) {
                    queding_btn.setTextColor(getResources().getColor(R.color.white));
                    queding_btn.setBackgroundResource(R.drawable.background_liang_btn);
                } else {
                    queding_btn.setTextColor(getResources().getColor(R.color.btn_word));
                    queding_btn.setBackgroundResource(R.drawable.background_btn);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("输入数据", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum value) {
        return null;
    }

    @Override
    public void updateUI(Object obj, Enum value) {

    }

    @Event({R.id.queding_btn, R.id.age_tv})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.queding_btn:
                // Rereads both fields rather than trusting the cached copies, so the request
                // carries exactly what is on screen; age may still be null if no age was picked.
                shengao = shengao_et.getText().toString();
                tizhong = tizhong_et.getText().toString();
                // Argument order matters: tizhong goes out as weight and shengao as height.
                newBabyInfo(age, tizhong, shengao);
                break;
            case R.id.age_tv:
                showPickerView();
                break;
            default:
                break;
        }
    }

    private void showPickerView() {
        // Cleared before refilling so that repeated openings do not append the values again; the
        // list ends up with nine entries, 1 to 6 then 8, 10 and 12.
        options1Items.clear();
        options1Items.add(1);
        options1Items.add(2);
        options1Items.add(3);
        options1Items.add(4);
        options1Items.add(5);
        options1Items.add(6);
        options1Items.add(8);
        options1Items.add(10);
        options1Items.add(12);
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                int opt1tx = options1Items.get(options1);
                // The first index maps through the list, for example index 6 gives 8; the label
                // and the value to be sent are set together so they always match.
                age_tv.setText(opt1tx + "");
                age = opt1tx + "";
            }
        }).setTitleText("")//标题
                .setDividerColor(getResources().getColor(R.color.et_text))//设置分割线的颜色
                .setTextColorCenter(getResources().getColor(R.color.et_text))//设置选中项的颜色
                .setCancelColor(getResources().getColor(R.color.quxiao_tv))//取消按钮颜色
                .setSubmitColor(getResources().getColor(R.color.queding_tv))//确定按钮颜色
                .setContentTextSize(16)//设置选中项文字字体大小
                .setOutSideCancelable(false)//点击外部不dismiss
                .build();
        // The picker shows the list built above, which is why the callback can index it directly.
        pvOptions.setPicker(options1Items);//添加年龄数据
        pvOptions.show();
    }

    public void newBabyInfo(String age, String weight, String height) {
        RequestParams params = new RequestParams();
        // Each value is sent as a form field under the server's names age, weight and height.
        params.put("age", age);
        params.put("weight", weight);
        params.put("height", height);
        AsyncHttpUtil.ParamsPost(this, URLUtils.BABYINFO_NEW, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable throwable, String error_msg) {

            }

            @Override
            public void onPostSuccess(int success, Object response) {
                showShortToast("添加成功");
                // Closing only after a success returns the user to the previous screen once the
                // record is stored.
                finish();
            }
        });
    }
}
