/*
 * Fetches the profile from URLUtils.PERSON_INFO each time the fragment starts, and again from
 * getDataNet, then shows the avatar and userName from the returned UserModel. Taps on the avatar
 * and the menu rows are bound by the xUtils @Event annotation to clickEvent, which starts one
 * activity per view id through skipIntent. The only state is the two injected views, so each
 * successful load simply overwrites what they show.
 */
package aldafen.com.swimming.ui.fragment;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.FragmentDirector;
import aldafen.com.swimming.model.UserModel;
import aldafen.com.swimming.ui.activity.mine.AboutUsActivity;
import aldafen.com.swimming.ui.activity.mine.GrowthActivity;
import aldafen.com.swimming.ui.activity.mine.HuiyuankaActivity;
import aldafen.com.swimming.ui.activity.mine.MyJifenActivity;
import aldafen.com.swimming.ui.activity.mine.MyOrderActivity;
import aldafen.com.swimming.ui.activity.mine.NearbyMendianActivity;
import aldafen.com.swimming.ui.activity.mine.PersonalActivity;
import aldafen.com.swimming.ui.activity.mine.SettingActivity;
import aldafen.com.swimming.ui.activity.mine.SuggestActivity;
import aldafen.com.swimming.ui.activity.mine.Xiaoxi1Activity;
import aldafen.com.swimming.ui.activity.mine.YouhuijuanActivity;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nicodelee.utils.JsonUtils;
import com.nicodelee.view.SelectableRoundedImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends FragmentDirector {
    @ViewInject(R.id.headimg)
    SelectableRoundedImageView headimg;
    @ViewInject(R.id.nickname_tv)
    TextView nickname_tv;

    /**
     * xUtils binds only the ids listed here to this private method. A view id added to the switch
     * but not to this list would never reach it.
     */
    @Event({R.id.headimg,R.id.order_ll,R.id.jifen_ll,R.id.youhuijuan_ll,R.id.huiyuanka_rl,R.id.nearby_rl,
            R.id.quxian_rl,R.id.setting_rl,R.id.suggest_rl,R.id.xaoxi_rl,R.id.about_rl})
    private void clickEvent(View view){
        // Each case opens its screen with skipIntent(..., false). Any other id falls through and
        // nothing happens.
        switch (view.getId()){
            case R.id.headimg:
                skipIntent(PersonalActivity.class,false);
                break;
            case R.id.order_ll:
                skipIntent(MyOrderActivity.class,false);
                break;
            case R.id.jifen_ll:
                skipIntent(MyJifenActivity.class,false);
                break;
            case R.id.youhuijuan_ll:
                skipIntent(YouhuijuanActivity.class,false);
                break;
            case R.id.huiyuanka_rl:
                skipIntent(HuiyuankaActivity.class,false);
                break;
            case R.id.nearby_rl:
                skipIntent(NearbyMendianActivity.class,false);
                break;
            case R.id.quxian_rl:
                skipIntent(GrowthActivity.class,false);
                break;
            case R.id.setting_rl:
                skipIntent(SettingActivity.class,false);
                break;
            case R.id.suggest_rl:
                skipIntent(SuggestActivity.class,false);
                break;
            case R.id.xaoxi_rl:
                skipIntent(Xiaoxi1Activity.class,false);
                break;
            case R.id.about_rl:
                skipIntent(AboutUsActivity.class,false);
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Fetching on every start means the avatar and name are reloaded whenever the fragment
        // returns to the foreground.
        getInfo();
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
        getInfo();
    }

    @Override
    public void onNetChange() {

    }

    /**
     * Factory that stores position in the arguments bundle under "position". The arguments are set
     * right after construction, before the fragment is attached.
     */
    public static MineFragment instantiation(int position){
        MineFragment fragment = new MineFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the root view with GONE while the menu is not visible. This is skipped until the
        // view has been created.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public Object getValue(Enum uiDataCode) {
        return null;
    }

    @Override
    public void updateUI(Object fromValue, Enum uiDataCode) {

    }

    public void getInfo(){
        AsyncHttpUtil.noParamsPost(getActivity(), URLUtils.PERSON_INFO, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            // A failed request leaves the previously shown avatar and name as they were.
            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                UserModel userModel = JsonUtils.getObjectMapper().convertValue(fromValue, UserModel.class);
                // headUrl is concatenated before the check, but it is used only when headImg is
                // non-null and non-empty.
                String headUrl = URLUtils.BASE_URL_IMG + userModel.headImg;
                if (userModel.headImg != null && !userModel.headImg.equals("")) {
                    // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form
                    // in Glide's disk cache.
                    Glide.with(getActivity()).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(headimg);
                } else {
                    // A null or empty headImg falls back to the bundled drawable morenn.
                    Glide.with(getActivity()).load(R.drawable.morenn).diskCacheStrategy(DiskCacheStrategy.ALL).into(headimg);
                }
                // userName is set as received, without any null or empty check.
                nickname_tv.setText(userModel.userName);
            }
        });
    }
}
