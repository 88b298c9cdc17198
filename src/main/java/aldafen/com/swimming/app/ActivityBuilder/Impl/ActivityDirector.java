/*
 * Base activity that drives every screen through a fixed sequence. onCreate binds the @ContentView
 * layout and @ViewInject fields, registers the activity with ActivityCollector, then calls the
 * seven abstract hooks from initData to getDataNet; onDestroy unregisters it. Subclasses build
 * their title bar through initTitle, whose right-side clicks go to the overridable rightTextClick
 * and rightImgClick. putExtras turns a map into typed Intent extras and refresh turns a page
 * result into adapter updates; FragmentDirector reuses both.
 */
package aldafen.com.swimming.app.ActivityBuilder.Impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import aldafen.com.swimming.R;
import aldafen.com.swimming.presenter.IUpdateUIListener;
import aldafen.com.swimming.utils.ActivityCollector;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 所有界面的基类：注入 xUtils 视图，登记到 ActivityCollector，再按顺序调用各个钩子。
 */
public abstract class ActivityDirector extends AppCompatActivity implements IUpdateUIListener {

    /** 每页条数，与请求里的 limit 10 一致 */
    public int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the hooks, because they read injected views; e.g.
        // GrowthDataActivity.initData calls setAdapter on an injected ListView.
        x.view().inject(this);
        // Registering here lets ActivityCollector.finishAll close this screen on logout.
        ActivityCollector.addActivity(this);
        // Hook order is a contract: initData runs before setViewClickListener, so
        // GrowthDataActivity can create its adapter in initData and attach a listener to it
        // afterwards.
        initData();
        initView();
        showTitle();
        setViewClickListener();
        getDataLoc();
        showView();
        getDataNet();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the collector no longer holds a destroyed activity.
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    public abstract void initData();

    public abstract void initView();

    public abstract void showTitle();

    public abstract void setViewClickListener();

    public abstract void getDataLoc();

    public abstract void showView();

    public abstract void getDataNet();

    /** 标题栏：标题 + 可选的返回图标 */
    public void initTitle(String title, boolean showBack) {
        // A false showBack passes icon 0, which hides the back view; the right side is hidden
        // through null text and icon 0.
        initTitle(title, showBack ? R.drawable.return1 : 0, null, 0);
    }

    /** 标题栏：标题、左侧图标、右侧文字、右侧图标；0 / null 表示不显示 */
    public void initTitle(String title, int leftIconRes, String rightText, int rightIconRes) {
        // The layout must contain all four title views, otherwise findViewById returns null and
        // the calls below throw.
        ImageView back = (ImageView) findViewById(R.id.title_back_iv);
        TextView name = (TextView) findViewById(R.id.title_name_tv);
        TextView rightTv = (TextView) findViewById(R.id.title_right_tv);
        ImageView rightIv = (ImageView) findViewById(R.id.title_right_iv);

        name.setText(title);

        if (leftIconRes != 0) {
            back.setImageResource(leftIconRes);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever icon is shown on the left, clicking it closes this screen.
                    finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        if (rightText != null) {
            rightTv.setText(rightText);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightTextClick();
                }
            });
        } else {
            rightTv.setVisibility(View.GONE);
        }

        if (rightIconRes != 0) {
            rightIv.setImageResource(rightIconRes);
            rightIv.setVisibility(View.VISIBLE);
            rightIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightImgClick();
                }
            });
        } else {
            rightIv.setVisibility(View.GONE);
        }
    }

    /** 标题栏右侧文字被点击 */
    public void rightTextClick() {
    }

    /** 标题栏右侧图标被点击 */
    public void rightImgClick() {
    }

    /**
     * The new screen is started first; finishSelf then also closes the current one.
     */
    public void skipIntent(Class<?> cls, boolean finishSelf) {
        startActivity(new Intent(this, cls));
        if (finishSelf) {
            finish();
        }
    }

    /** 每个值以原来的类型放入 Intent（String、Integer、Serializable 的 model） */
    public void skipIntent(Class<?> cls, HashMap<String, Object> extras, boolean finishSelf) {
        startActivity(putExtras(new Intent(this, cls), extras));
        if (finishSelf) {
            finish();
        }
    }

    /**
     * Values that are neither String nor Integer go through the Serializable overload, so a value
     * that is not Serializable throws ClassCastException; a null value takes that branch too.
     */
    static Intent putExtras(Intent intent, HashMap<String, Object> extras) {
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                intent.putExtra(e.getKey(), (String) v);
            } else if (v instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) v);
            } else {
                intent.putExtra(e.getKey(), (Serializable) v);
            }
        }
        return intent;
    }

    /**
     * A null message is ignored rather than shown.
     */
    public void showShortToast(String msg) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 列表分页后刷新适配器。list 是适配器所持有的整个列表（调用方已替换或追加）；
     * mode 0：第一页或刷新，换上新数据；mode 1：加载更多结束。list 少于 total 时还有下一页。
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void refreshPage(int mode, List list, BaseQuickAdapter adapter, View emptyView, RecyclerView recyclerView, int total) {
        // Only mode, list, adapter and total are used to update the list.
        refresh(mode, list, adapter, total);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void refresh(int mode, List list, BaseQuickAdapter adapter, int total) {
        // Example: with total 25 and 20 items held, hasMore is true; with all 25 held it is false.
        boolean hasMore = list.size() < total;
        // Only mode 0 swaps in the list; any other mode assumes the caller already appended to the
        // adapter's own list.
        if (mode == 0) {
            adapter.setNewData(list);
        }
        // Passes hasMore so the adapter knows whether another page may still be loaded.
        adapter.notifyDataChangedAfterLoadMore(hasMore);
    }
}
