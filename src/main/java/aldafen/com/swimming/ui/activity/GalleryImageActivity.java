/*
 * First-run guide that shows three text pages in turn on one TextView and one button. Each button
 * press moves step forward and redraws through showView. On the last page the press stores
 * isFirstRun = false in the "userInfo" preferences and moves on to the login screen, closing the
 * guide.
 */
package aldafen.com.swimming.ui.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.ui.activity.login.LoginActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首次启动的引导页
 */
@ContentView(R.layout.ac_gallery)
public class GalleryImageActivity extends ActivityDirector {
    @ViewInject(R.id.guide_tv)
    TextView guide_tv;
    @ViewInject(R.id.guide_btn)
    Button guide_btn;
    /**
     * One entry per guide page; the button label switches to the final text on the last index.
     */
    String[] pages = {"在线预约游泳课程\n选择门店、时间、项目和教练", "记录宝宝成长数据\n查看成长曲线", "领取门店优惠券\n积分兑换好礼"};
    /**
     * Current page index, from 0 to pages.length - 1.
     */
    int step = 0;

    @Event(R.id.guide_btn)
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.guide_btn:
                // Example with three pages: from step 1 a press goes to step 2, and the next press
                // leaves the guide.
                if (step < pages.length - 1) {
                    step++;
                    showView();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                    editor.putBoolean("isFirstRun", false);
                    // commit writes synchronously, so the flag is stored before this screen
                    // closes.
                    editor.commit();
                    skipIntent(LoginActivity.class, false);
                    finish();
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
        // Called once by the base onCreate with step 0, and after every press.
        guide_tv.setText(pages[step]);
        guide_btn.setText(step < pages.length - 1 ? "下一步" : "立即体验");
    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum type) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }
}
