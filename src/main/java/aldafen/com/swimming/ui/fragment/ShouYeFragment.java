/*
 * Shows the home screen: an auto-turning image banner on top and a paged list of information items
 * below, with pull-to-refresh and load-more. getDataNet fetches both the banner entries and the
 * first ten items. bannerList fills lunboModelList and hands its image URLs to showLubotu, while
 * helpList fills list, the data behind mAdapter. The page counter is shared by onRefresh,
 * onLoadMoreRequested and the helpList callback, which uses it to choose between replacing and
 * appending rows. Tapping a row opens ZixunDetailActivity with that row's model, and tapping a
 * banner page opens BannerActivity with that entry's url and name.
 */
package aldafen.com.swimming.ui.fragment;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.FragmentDirector;
import aldafen.com.swimming.model.LunboModel;
import aldafen.com.swimming.model.ShouyeModel;
import aldafen.com.swimming.ui.activity.shouye.BannerActivity;
import aldafen.com.swimming.ui.activity.shouye.ZixunDetailActivity;
import aldafen.com.swimming.ui.adapter.shouye.ZixunAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;
import aldafen.com.swimming.utils.NetworkImageHolderView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_shouye)
public class ShouYeFragment extends FragmentDirector implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.convenientBanner)
	ConvenientBanner convenientBanner;
	@ViewInject(R.id.recycler_view)
	RecyclerView mRecyclerView;
	/**
	 * Built in initData over the same list instance, so later changes to list show through it;
	 * setViewClickListener dereferences it, so initData must run first.
	 */
	ZixunAdapter mAdapter;
	@ViewInject(R.id.swipeLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	List<ShouyeModel> list = new ArrayList<>();
	/**
	 * Zero-based page index; each request asks for ten rows, so a page's offset is page * 10.
	 */
	int page = 0;
	/**
	 * Row count reported by the last successful list response.
	 */
	int total;
	/**
	 * Kept in the same order as the image URLs given to the banner, so a banner position indexes
	 * this list directly.
	 */
	List<LunboModel> lunboModelList = new ArrayList<>();

	@Override
	public void initData() {
		initAdapter();
	}

	private void initAdapter() {
		mAdapter = new ZixunAdapter(getActivity(), R.layout.item_shouye, list);
		// The load-more page size comes from the inherited pageSize field, while helpList requests
		// always ask for ten rows.
		mAdapter.openLoadMore(pageSize, true);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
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
				HashMap<String, Object> map = new HashMap<>();
				map.put("model", list.get(position));
				// The detail screen receives the tapped row under the key "model".
				skipIntent(ZixunDetailActivity.class, map, false);
			}
		});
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
		bannerList();
		// First page: offset 0, limit 10.
		helpList(0, 10);
	}

	@Override
	public void onNetChange() {

	}

	public static ShouYeFragment instantiation(int position) {
		ShouYeFragment fragment = new ShouYeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null until the fragment's view exists, so visibility is only toggled once
		// it does.
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public Object getValue(Enum valueType) {
		return null;
	}

	@Override
	public void updateUI(Object value, Enum valueType) {

	}

	@Override
	public void onResume() {
		super.onResume();
		//开始自动翻页
		convenientBanner.startTurning(5000);
	}

	// 停止自动翻页
	@Override
	public void onPause() {
		super.onPause();
		// 停止翻页
		convenientBanner.stopTurning();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	@Override
	public void onItemClick(int position) {
		Intent intent = new Intent();
		intent.setClass(getContext(), BannerActivity.class);
		// The position is the banner page index, which matches lunboModelList because bannerList
		// built the URL list in the same order.
		intent.putExtra("url", lunboModelList.get(position).url);
		intent.putExtra("name", lunboModelList.get(position).name);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Resetting page makes the helpList callback take its page == 0 branch and replace the
		// list instead of appending.
		page = 0;
		helpList(0, 10);
		// The spinner is hidden as soon as the request is sent, not when its response arrives.
		if (mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// For example, page 0 becomes 1 and the request asks for rows from offset 10; the next
		// call uses page 2 and offset 20.
		page++;
		int offset = page * 10;
		helpList(offset, 10);
	}

	public void bannerList() {
		AsyncHttpUtil.noParamsPost(getActivity(), URLUtils.BANNERLIST, new AsyncHttpUtil.InternetResultListener() {
			@Override
			public void onPostStart() {

			}

			@Override
			public void onPostFailure(Throwable t, String strMsg) {

			}

			@Override
			public void onPostSuccess(int statusCode, Object values) {
				// Cleared first so a repeated banner load replaces the entries rather than adding
				// to them.
				lunboModelList.clear();
				LunboModel[] helpModels = JsonUtils.getObjectMapper().convertValue(values, LunboModel[].class);
				lunboModelList.addAll(Arrays.asList(helpModels));
				// One image URL per banner entry, taken from its img field, in list order.
				List<String> urllist = new ArrayList<>();
				for (int i = 0; i < lunboModelList.size(); i++) {
					urllist.add(lunboModelList.get(i).img);
				}
				showLubotu(urllist);
			}
		});
	}

	public void showLubotu(List<String> urllist) {
		// Each page is drawn by a new NetworkImageHolderView; the two drawables serve as
		// page-indicator images, and page taps come back to onItemClick(int).
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, urllist).setPageIndicator(new int[]{R.drawable.yuan, R.drawable.yuan2}).setOnItemClickListener(this);
	}

	public void helpList(int offset, int limit) {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		AsyncHttpUtil.ParamsPost(getActivity(), URLUtils.INFORMATION_LIST, params, new AsyncHttpUtil.InternetResultListener() {
			@Override
			public void onPostStart() {

			}

			@Override
			public void onPostFailure(Throwable t, String strMsg) {

			}

			@Override
			public void onPostSuccess(int statusCode, Object values) {
				HashMap hashMap = JsonUtils.getObjectMapper().convertValue(values, HashMap.class);
				// A response without rows leaves the list and the total untouched.
				if (hashMap.get("rows") != null) {
					total = (int) hashMap.get("total");
					ShouyeModel[] helpModels = JsonUtils.getObjectMapper().convertValue(hashMap.get("rows"), ShouyeModel[].class);
					// Page 0 replaces the rows and passes 0 to refreshPage; a later page passes 1
					// with the grown list.
					if (page == 0) {
						list.clear();
						list.addAll(Arrays.asList(helpModels));
						refreshPage(0, list, mAdapter, null, mRecyclerView, total);
					} else {
						// For example, with total 25, offset 20 appends its rows, while offset 30
						// adds nothing.
						if (offset < total) {
							list.addAll(Arrays.asList(helpModels));
							refreshPage(1, list, mAdapter, null, mRecyclerView, total);
						} else {
							// Past the end, refreshPage is still called with the unchanged list.
							refreshPage(1, list, mAdapter, null, mRecyclerView, total);
						}
					}
				}
			}
		});
	}

}
