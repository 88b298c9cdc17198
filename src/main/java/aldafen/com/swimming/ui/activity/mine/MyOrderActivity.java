/*
 * Order list with four tabs, built by driving a FragmentPagerAdapter by hand on a FrameLayout
 * instead of a ViewPager. The radio button ids serve as adapter positions: getItem maps each tab
 * id to its fragment, and any other id gives AllFragment. initView shows the "all" tab first.
 * After that, each checked-change fetches or creates the tab's fragment, marks it primary and
 * commits the change.
 */
package aldafen.com.swimming.ui.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.ui.fragment.AllFragment;
import aldafen.com.swimming.ui.fragment.FinishFragment;
import aldafen.com.swimming.ui.fragment.GuoqiFragment;
import aldafen.com.swimming.ui.fragment.UnFinishFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单：全部、未完成、已完成、已过期
 */
@ContentView(R.layout.ac_my_order)
public class MyOrderActivity extends ActivityDirector {
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @ViewInject(R.id.order_content)
    FrameLayout mContainer;
    @ViewInject(R.id.order_tab_rg)
    RadioGroup order_tab_rg;
    @ViewInject(R.id.all_rb)
    RadioButton all_rb;

    @Override
    public void initData() {
        // instantiateItem looks up a fragment by a tag built from the container id and the
        // position, here a radio id; it calls getItem only when none exists yet, so each tab's
        // fragment is created once.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    // The positions are resource ids, not 0 to 3, so they must match the ids
                    // passed to instantiateItem below.
                    case R.id.unfinish_rb:
                        return new UnFinishFragment();
                    case R.id.finish_rb:
                        return new FinishFragment();
                    case R.id.guoqi_rb:
                        return new GuoqiFragment();
                    default:
                        return new AllFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        };
    }

    @Override
    public void initView() {
        // all_rb's id falls through to the default branch, so the first screen is AllFragment.
        Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.all_rb);
        // Checked before setViewClickListener installs the listener, so this does not start a
        // second transaction.
        all_rb.setChecked(true);
        mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
        // finishUpdate commits the pending fragment transaction.
        mFragmentPagerAdapter.finishUpdate(mContainer);
    }

    @Override
    public void setViewClickListener() {
        order_tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the radio button id, used as the position just as in getItem.
                Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, checkedId);
                mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                mFragmentPagerAdapter.finishUpdate(mContainer);
            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("我的订单", true);
    }

    @Override
    public void showView() {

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
