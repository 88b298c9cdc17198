/*
 * Lists one store's coupons with pull-to-refresh and load-more, ten rows per request. The store
 * model comes from the intent. youhuijuanList sends the offset, limit and store id, and its
 * callback replaces the list for offset 0 or appends for later offsets before calling refreshPage.
 * A refresh_action broadcast reloads the first page, and tapping a row opens
 * YouhuijuanDetailActivity with that coupon. The receiver is registered in initData and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.model.YouhuijuanModel;
import aldafen.com.swimming.ui.adapter.mine.MendianYouhuijuanAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressWarnings("All")
@ContentView(R.layout.ac_list)
public class MendianYouhuijuanActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * The same instance is given to the adapter and is only cleared and appended to, so a tapped
     * position indexes straight into it.
     */
    List<YouhuijuanModel> list = new ArrayList<>();
    MendianYouhuijuanAdapter mAdapter;
    /**
     * Zero-based page number; the offset sent is page*10.
     */
    int page = 0;
    int total;

    MendianModel mendianModel;

    /**
     * Created and registered in initData, and unregistered in onDestroy.
     */
    Receiver broadcastReceiver = null;

    @Override
    public void initData() {
        // A missing "model" entry gives an empty model, so mendianModel.id can still be read when
        // requests are built.
        mendianModel = (MendianModel) getIntent().getExtras().get("model");
        if (mendianModel == null) {
            mendianModel = new MendianModel();
        }

        initAdapter();
        broadcastReceiver = new Receiver();
        IntentFilter filter = new IntentFilter("refresh_action");
        registerReceiver(broadcastReceiver, filter);
    }

    private void initAdapter() {
        mAdapter = new MendianYouhuijuanAdapter(this, R.layout.item_youhuijuan, list);
        mAdapter.openLoadMore(pageSize, true);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HashMap<String, Object> params = new HashMap<>();
                // The tapped coupon object itself is passed on under the "model" key.
                params.put("model", list.get(position));
                skipIntent(YouhuijuanDetailActivity.class, params, false);
            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("门店优惠券", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        youhuijuanList(0, 10);
    }

    @Override
    public Object getValue(Enum enumValue) {
        return null;
    }

    @Override
    public void updateUI(Object object, Enum enumType) {

    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the success handler clear the list rather than append.
        page = 0;
        youhuijuanList(0, 10);
        // The spinner is switched off as soon as the request is sent, not when its response
        // arrives.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMoreRequested() {
        // After the first page, page becomes 1 and offset 10 is requested; if that fails,
        // onPostFailure returns page to 0.
        page++;
        int index = page * 10;
        youhuijuanList(index, 10);
    }

    @Override
    public void rightImgClick() {
        super.rightImgClick();
        showShortToast("分享");
    }

    public void youhuijuanList(final int index, int limit) {
        RequestParams params = new RequestParams();
        params.put("offset", index);
        params.put("limit", limit);
        // The store id is sent under the key sore.
        params.put("sore", mendianModel.id);

        AsyncHttpUtil.ParamsPost(this, URLUtils.COUPON_LIST, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable e, String s) {
                // Only load-more requests roll back; a failed first page, refresh or broadcast
                // reload keeps the rows already shown.
                if (index > 0) {
                    page--;
                    mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
                }
            }

            @Override
            public void onPostSuccess(int code, Object object) {
                HashMap map = JsonUtils.getObjectMapper().convertValue(object, HashMap.class);
                if (map.get("rows") == null)
                    return;

                // total is replaced on each response that has rows, so offsets are compared with
                // the latest count.
                total = (Integer) map.get("total");

                YouhuijuanModel[] models = JsonUtils.getObjectMapper().convertValue(map.get("rows"), YouhuijuanModel[].class);

                // Decided by this request's offset, as page is shared with later requests.
                if (index == 0) {
                    list.clear();
                    list.addAll(Arrays.asList(models));
                    refreshPage(0, list, mAdapter, null, mRecyclerView, total);
                } else {

                    // For total 15, offset 10 appends the last five rows; offset 20 adds nothing,
                    // and refreshPage still gets the current list.
                    if (index < total) {
                        list.addAll(Arrays.asList(models));
                        refreshPage(1, list, mAdapter, null, mRecyclerView, total);
                    } else {
                        refreshPage(1, list, mAdapter, null, mRecyclerView, total);
                    }
                }
            }
        });
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, the same thread as the
     * refresh and load-more callbacks that also change page.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reload from the first page so the list is replaced, not appended
            page = 0;
            youhuijuanList(0,10);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData; without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(broadcastReceiver);
    }
}
