/*
 * Lets the user change their name. The left text view closes the screen, and the right one sends
 * the entered text as userName through modifyInfo. An empty entry shows a prompt instead of
 * sending. On success the screen closes and a toast confirms the change. A failed request does
 * nothing, so the screen stays open for another try.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.view.View;
import android.widget.EditText;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.loopj.android.http.RequestParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressWarnings("All")
@ContentView(R.layout.ac_modify_name)
public class ModifyNameActivity extends ActivityDirector {

    @ViewInject(R.id.name_et)
    EditText name_et;

    @Event({R.id.zuo_tv, R.id.you_tv})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.zuo_tv:
                finish();
                break;
            case R.id.you_tv:
                String name = name_et.getText().toString();
                // Only an empty string is refused; a name made only of spaces is sent as entered.
                if (name.equals("") || name == null) {
                    showShortToast("请输入姓名");
                } else {
                    RequestParams params = new RequestParams();
                    params.put("userName", name);
                    modifyInfo(params);
                }
                break;
        }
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

    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum enumValue) {
        return null;
    }

    @Override
    public void updateUI(Object object, Enum enumType) {

    }


    /**
     * 修改个人信息
     */
    public void modifyInfo(final RequestParams params) {
        // The params built in clickEvent are sent unchanged, and only a successful response is
        // acted on.
        AsyncHttpUtil.ParamsMsgPost(this, URLUtils.MODIFY_PERSONAL_INFO, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable e, String s) {

            }

            @Override
            public void onPostSuccess(int code, Object object) {
                ModifyNameActivity.this.finish();
                // finish() only schedules closing, so the activity can still show the toast right
                // after it.
                showShortToast("修改成功");
            }
        });
    }
}
