/*
 * Growth data list for the signed-in user. The list reloads in onStart, so it refreshes on first
 * show and every time the user comes back from the add screen. Tapping a row asks for
 * confirmation, posts a delete with that row's id, then reloads the full list from the server. The
 * adapter and the activity share one list instance that the network callbacks clear and refill in
 * place.
 */
package aldafen.com.swimming.ui.activity.mine;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.http.httpContor.URLUtils;
import aldafen.com.swimming.model.GrowthDataModel;
import aldafen.com.swimming.ui.adapter.mine.GrowthDataAdapter;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 成长数据列表：点一条可删除，标题右侧“添加”录入新数据
 */
@ContentView(R.layout.ac_growth_data)
public class GrowthDataActivity extends ActivityDirector {
    @ViewInject(R.id.growth_lv)
    ListView growth_lv;
    GrowthDataAdapter adapter;
    /**
     * The adapter holds this same instance, so it must be changed in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    List<GrowthDataModel> list = new ArrayList<>();

    @Override
    public void initData() {
        // Created here because the base onCreate calls initData before setViewClickListener, which
        // attaches the click listener to this adapter.
        adapter = new GrowthDataAdapter(this, list);
        growth_lv.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again after returning from NewGrowDataActivity, so each
        // visit shows fresh data.
        babyInfoList();
    }

    @Override
    public void initView() {

    }

    @Override
    public void setViewClickListener() {
        adapter.setOnItemClickListener(new GrowthDataAdapter.OnCourseViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The model is captured when the row is tapped, so the dialog deletes that row's
                // id even if the list reloads meanwhile.
                final GrowthDataModel model = list.get(position);
                new AlertDialog.Builder(GrowthDataActivity.this)
                        .setMessage("确定删除这条成长数据吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delBabyInfo(model.id);
                            }
                        })
                        .setNegativeButton("取消", null).create().show();
            }
        });
    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {
        // Back icon on the left, the "添加" text on the right, and no right icon.
        initTitle("成长数据", R.drawable.return1, "添加", 0);
    }

    @Override
    public void rightTextClick() {
        // The base implementation is empty; the override only opens the add screen and keeps this
        // one.
        super.rightTextClick();
        skipIntent(NewGrowDataActivity.class, false);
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

    public void babyInfoList() {
        AsyncHttpUtil.noParamsPost(this, URLUtils.BABYINFO_LIST, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            // AsyncHttpUtil has already shown any error toast; the list is left as it was.
            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // Cleared first, so a null data value leaves an empty list rather than stale rows.
                list.clear();
                if (fromValue != null) {
                    // Jackson maps the data array to models; e.g. an array of three objects gives
                    // three rows.
                    GrowthDataModel[] models = JsonUtils.getObjectMapper().convertValue(fromValue, GrowthDataModel[].class);
                    list.addAll(Arrays.asList(models));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void delBabyInfo(int id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // MSG kind: success receives the server msg, not data, and it is not used here.
        AsyncHttpUtil.ParamsMsgPost(this, URLUtils.BABYINFO_DEL, params, new AsyncHttpUtil.InternetResultListener() {
            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                showShortToast("删除成功");
                // Reloads from the server instead of removing the row locally, so the list matches
                // the server afterwards.
                babyInfoList();
            }
        });
    }
}
