/*
 * Hosts three tab fragments in one FrameLayout, switching them by hand with a FragmentPagerAdapter
 * rather than a ViewPager. The adapter is built in the constructor and is handed radio button ids
 * as positions. initView places the home fragment and checks its button. The RadioGroup listener
 * then detaches the current fragment and instantiates the one for the checked id, with the field
 * fragment tracking the one on screen.
 */
package aldafen.com.swimming.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.FragmentDirector;
import aldafen.com.swimming.app.MainBase;
import aldafen.com.swimming.ui.fragment.MineFragment;
import aldafen.com.swimming.ui.fragment.ShouYeFragment;
import aldafen.com.swimming.ui.fragment.YuyueFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_main)
public class MainActivity extends MainBase
{
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @ViewInject(R.id.main_content)
    private FrameLayout mContainer;

    @ViewInject(R.id.tab_menu)
    RadioGroup myTabRg;

    @ViewInject(R.id.rbHome)
    RadioButton rbHome;

    Fragment fragment;

    public MainActivity()
    {
        super();
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {// 底部按钮

            // Receives a radio button id, not an index, because instantiateItem is called with
            // R.id.rbHome and with checkedId. Each id maps to its own fragment and number, and an
            // unknown id yields a ShouYeFragment built with -1.
            @Override
            public Fragment getItem(int position)
            {
                FragmentDirector frag;
                switch (position)
                {
                    case R.id.rbHome:
                        frag = ShouYeFragment.instantiation(0);
                        break;
                    case R.id.yuyue_rb:
                        frag = YuyueFragment.instantiation(1);
                        break;
                    case R.id.rbMe:
                        frag = MineFragment.instantiation(2);
                        break;
                    default:
                        frag = ShouYeFragment.instantiation(-1);
                        break;
                }
                return frag;
            }

            @Override
            public int getCount()
            {
                // Matches the three tabs; the manual instantiateItem and destroyItem calls in this
                // class do not consult it.
                return 3;
            }


        };

    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initView()
    {
        // instantiateItem looks up a fragment tagged with the container id and this item id and
        // reuses it if found, otherwise it calls getItem. finishUpdate then commits the pending
        // transaction.
        fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.rbHome);
        rbHome.setChecked(true);
        //改变容器当中Fragmnet
        mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
        //确定这种改变
        mFragmentPagerAdapter.finishUpdate(mContainer);

        myTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 先移走当前的 Fragment，再放上选中的
                mFragmentPagerAdapter.destroyItem(mContainer, 0, fragment);
                // The support adapter's destroyItem detaches rather than removes, so returning to
                // a tab reattaches the same tagged fragment instead of calling getItem again.
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, checkedId);
                mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                mFragmentPagerAdapter.finishUpdate(mContainer);
            }

        });
    }

    @Override
    public void setViewClickListener()
    {

    }

    @Override
    public void getDataLoc()
    {

    }

    @Override
    public void showTitle()
    {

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


}
