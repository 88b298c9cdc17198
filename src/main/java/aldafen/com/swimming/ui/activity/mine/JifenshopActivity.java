/*
 * Shows one store's points-mall items in a pull-to-refresh list that loads more rows on demand,
 * ten rows per request. initData builds the adapter and reads the store id from preferences.
 * getDataNet and onRefresh request offset 0, and onLoadMoreRequested requests offset page*10. The
 * shopList callback replaces the list for offset 0 or appends for later offsets, then hands the
 * list and total to refreshPage. The list, page and total fields are shared by these callbacks,
 * and storeId must be read before any request goes out.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.JifenModel;
import aldafen.com.swimming.ui.adapter.mine.JifenShopAdapter;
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
public class JifenshopActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * The same instance is given to the adapter and is only cleared and appended to, never
     * replaced, so the adapter always sees the current rows.
     */
    List<JifenModel> list = new ArrayList<>();
    JifenShopAdapter mAdapter;
    /**
     * Zero-based page number; the offset sent is page*10, so page 2 asks for rows from 20 onward.
     */
    int page = 0;
    /**
     * Row count from the last response that had rows; later offsets are compared against it.
     */
    int total;

    String storeId;

    @Override
    public void initData() {
        initAdapter();
        SharedPreferences preferences = getSharedPreferences("mendian", Context.MODE_PRIVATE);
        // Store id saved under the "mendian" preferences; when nothing was saved the default is
        // sent as the shop parameter instead.
        storeId = preferences.getString("storeId", "");
    }

    private void initAdapter() {
        mAdapter = new JifenShopAdapter(this, R.layout.item_jifen_shop, list);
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
        // mAdapter is created only in initAdapter, so this needs initData to have run first.
        mAdapter.setOnLoadMoreListener(this);
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("积分商城", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        shopList(0, 10, storeId);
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
        // Resetting page makes later load-mores start again after the first page.
        page = 0;
        shopList(0, 10, storeId);
        // The spinner is switched off as soon as the request is sent, not when its response
        // arrives.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMoreRequested() {
        // Page is advanced before the request, and onPostFailure steps it back so the same page is
        // asked for next time; for example page 1 becomes 2 and offset 20 is sent, and on failure
        // page returns to 1.
        page++;
        int index = page * 10;
        shopList(index, 10, storeId);
    }

    /**
     * 积分商城列表
     */
    public void shopList(final int index, int limit,String shop) {
        RequestParams params = new RequestParams();
        params.put("offset", index);
        params.put("limit", limit);
        params.put("shop", shop);

        AsyncHttpUtil.ParamsPost(this, URLUtils.POINTS_MALL_LIST, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable e, String s) {
                // A failed offset-0 request changes nothing and the rows already shown stay; only
                // load-more failures roll back page and end the loading state.
                if (index > 0) {
                    page--;
                    mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
                }
            }

            @Override
            public void onPostSuccess(int code, Object object) {
                HashMap map = JsonUtils.getObjectMapper().convertValue(object, HashMap.class);
                // With no rows the response is ignored, so total and the list keep their earlier
                // values.
                if (map.get("rows") == null)
                    return;

                total = (Integer) map.get("total");

                JifenModel[] models = JsonUtils.getObjectMapper().convertValue(map.get("rows"), JifenModel[].class);

                // Offset 0 replaces the list, so a refresh or first load never shows stale rows;
                // later pages append.
                if (index == 0) {
                    list.clear();
                    list.addAll(Arrays.asList(models));
                    refreshPage(0, list, mAdapter, null, mRecyclerView, total);
                } else {

                    // With total 25, offset 20 appends the last five rows; with total 20, offset
                    // 20 adds nothing and refreshPage gets the unchanged list.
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
}
