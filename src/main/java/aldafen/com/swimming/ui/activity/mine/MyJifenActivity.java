/*
 * Shows the user's points balance above a paged list of points records that supports
 * pull-to-refresh and load-more. getInfo posts to PERSON_INFO and writes remainingPoints into
 * jifen_tv, and it runs from both onStart and getDataNet. jifenList fetches 10 rows at a time by
 * offset into the list shared with the adapter. The page counter is shared by onRefresh,
 * onLoadMoreRequested and the failure callback, which together keep offset equal to page times 10.
 * initData must build mAdapter before setViewClickListener attaches the load-more listener to it.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.JifenModel;
import aldafen.com.swimming.model.UserModel;
import aldafen.com.swimming.ui.adapter.mine.JifenAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_my_jifen)
public class MyJifenActivity extends ActivityDirector implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    JifenAdapter mAdapter;


    @ViewInject(R.id.jifen_tv)
    TextView jifen_tv;


    /**
     * The same list object is handed to the adapter, so it is changed in place. It is cleared for
     * the first page and appended to for later pages.
     */
    List<JifenModel> list = new ArrayList<>();

    /**
     * total is the row count from the latest response. page is the index of the last page
     * requested, starting at 0 for the first page.
     */
    int total;
    int page = 0;

    @Event({R.id.rule_iv, R.id.duihuan_iv})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case  R.id.rule_iv:
                skipIntent(JifenRuleActivity.class,false);
                break;

            case R.id.duihuan_iv:
                skipIntent(JifenshopActivity.class, false);
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart refreshes the balance each time the screen becomes visible again,
        // for example after returning from JifenshopActivity.
        getInfo();
    }

    @Override
    public void initData() {
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new JifenAdapter(this, R.layout.item_jifen_record, list);
        mAdapter.openLoadMore(pageSize, true);
        // A GridLayoutManager with one span lays the rows out as a single vertical column.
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
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        initTitle("我的积分", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {
        getInfo();
        jifenList(0, 10);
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
        // Resetting page makes the next load-more ask for offset 10 again instead of continuing
        // from the old position.
        page = 0;
        jifenList(0, 10);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Starting from page 0, the first load-more sets page to 1 and requests offset 10, and the
        // next one requests offset 20.
        page = page + 1;
        int offset = page * 10;
        jifenList(offset, 10);
    }


    public void jifenList(final int offset, int limit) {
        RequestParams rp = new RequestParams();
        rp.put("offset", offset);
        rp.put("limit", limit);
        String url = URLUtils.POINTS_RECORD_LIST;
        AsyncHttpUtil.ParamsPost(this, url, rp, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {
                // Only a failed load-more rolls page back, so the next load-more retries the same
                // offset. For example, if offset 20 fails, page drops from 2 to 1 and the
                // following request is again offset 20. A failed first page leaves the list and
                // page unchanged.
                if (offset > 0) {
                    page--;
                    mAdapter.notifyDataChangedAfterLoadMore(false); // 不自动重试；刷新时再从第一页取
                }
            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The response must contain "rows" and an Integer "total". When "rows" is missing
                // the whole success path is skipped, and the list and total keep their old values.
                HashMap hashMap = JsonUtils.getObjectMapper().convertValue(fromValue, HashMap.class);
                if (hashMap.get("rows") != null) {
                    total = (Integer) hashMap.get("total");
                    JifenModel[] helpModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), JifenModel[].class);

                    if (offset == 0) {
                        list.clear();
                        list.addAll(Arrays.asList(helpModels));
                        refreshPage(0, list, mAdapter, null,mRecyclerView,total);
                    } else {
                        // With total 25, offset 20 appends the last 5 rows. Offset 30 appends
                        // nothing but still calls refreshPage with the unchanged list and total.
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

    public void getInfo(){
        String url = URLUtils.PERSON_INFO;
        AsyncHttpUtil.noParamsPost(this,url,new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                UserModel userModel = JsonUtils.getObjectMapper().convertValue(fromValue,UserModel.class);
                jifen_tv.setText(userModel.remainingPoints);
            }
        });
    }
}
