/*
 * Lists nearby stores 10 at a time with pull-to-refresh and load-more, and opens
 * MendianDetailActivity when a row is tapped. mendianList sends offset and limit together with the
 * longitude, latitude and city held in AppDataUtils. It fills the list shared with MendianAdapter,
 * replacing it for offset 0 and appending otherwise. The page counter is shared by onRefresh,
 * onLoadMoreRequested and the failure callback, which keep offset equal to page times 10. The
 * adapter built in initData must exist before setViewClickListener registers its listeners.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.app.AppDataUtils;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.ui.adapter.mine.MendianAdapter;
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

@ContentView(R.layout.ac_list)
public class NearbyMendianActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    MendianAdapter mAdapter;

    /**
     * The adapter holds this same list, so an adapter position is also an index into it.
     */
    List<MendianModel> list = new ArrayList<>();

    int total;
    int page = 0;


    @Override
    public void initData() {
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new MendianAdapter(this, R.layout.item_nearby_mendian, list);
        mAdapter.openLoadMore(pageSize, true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(layoutManager);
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
                // The tapped row's MendianModel is passed under the key "model" for the detail
                // screen to read.
                HashMap<String, Object> map = new HashMap<>();
                map.put("model", list.get(position));
                skipIntent(MendianDetailActivity.class, map, false);
            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("附近门店", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        mendianList(0, 10);
    }

    @Override
    public Object getValue(Enum aEnum) {
        return null;
    }

    @Override
    public void updateUI(Object o, Enum aEnum) {

    }

    @Override
    public void onRefresh() {
        // Clearing page to 0 restarts paging, so the next load-more requests offset 10.
        page = 0;
        mendianList(0, 10);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Each load-more advances one page, so page 3 requests rows from offset 30.
        page = page + 1;
        int offset = page * 10;
        mendianList(offset, 10);
    }


    public void mendianList(final int offset, int limit) {
        RequestParams rp = new RequestParams();
        rp.put("offset", offset);
        rp.put("limit", limit);
        // Appending "" turns the numeric coordinates into strings. They are read from AppDataUtils
        // on every call, so each page uses whatever location is current at that moment.
        rp.put("longitude", AppDataUtils.longitude + "");
        rp.put("latitude", AppDataUtils.latitude + "");
        rp.put("city", AppDataUtils.city);
        String url = URLUtils.MENDIAN_LIST;
        AsyncHttpUtil.ParamsPost(this, url, rp, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
                // Rolling page back after a failed load-more means the next load-more asks for the
                // same offset again. First-page failures change nothing.
                if (offset > 0) {
                    page--;
                    mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
                }
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                HashMap hashMap = JsonUtils.getObjectMapper().convertValue(fromValue, HashMap.class);
                // Without "rows" the response is ignored. "total" must decode as an Integer for
                // the cast to succeed.
                if (hashMap.get("rows") != null) {
                    total = (Integer) hashMap.get("total");
                    MendianModel[] helpModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), MendianModel[].class);

                    if (offset == 0) {
                        list.clear();
                        list.addAll(Arrays.asList(helpModels));
                        refreshPage(0, list, mAdapter, null,mRecyclerView,total);
                    } else {
                        // If offset has reached total there are no new rows to add. refreshPage
                        // still runs with the unchanged list, as it does when rows are appended.
                        if (offset < total) {
                            list.addAll(Arrays.asList(helpModels));
                            refreshPage(1, list, mAdapter, null,mRecyclerView,total);
                        } else {
                            refreshPage(1, list, mAdapter, null,mRecyclerView,total);
                        }
                    }
                }
            }

        });
    }
}
