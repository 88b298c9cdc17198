/*
 * Base fragment with the same seven-hook sequence as ActivityDirector, started from onViewCreated
 * instead of onCreate. xUtils inflates the annotated layout and binds fields in onCreateView.
 * Unlike the activity base, it does not register with ActivityCollector and adds an abstract
 * onNetChange. Its navigation and paging helpers delegate to ActivityDirector's static putExtras
 * and refresh, so both bases build extras and update lists the same way.
 */
package aldafen.com.swimming.app.ActivityBuilder.Impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import aldafen.com.swimming.presenter.IUpdateUIListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

import org.xutils.x;

/**
 * 所有 Fragment 的基类：xUtils 注入视图，视图建好后按顺序调用各个钩子。
 */
public abstract class FragmentDirector extends Fragment implements IUpdateUIListener {

    /** 每页条数，与请求里的 limit 10 一致 */
    public int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inject inflates the annotated layout into container, binds the @ViewInject fields and
        // returns the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks start only once the view exists, so injected fields are already bound when
        // initData runs.
        initData();
        initView();
        showTitle();
        setViewClickListener();
        getDataLoc();
        showView();
        getDataNet();
    }

    public abstract void initData();

    public abstract void initView();

    public abstract void showTitle();

    public abstract void setViewClickListener();

    public abstract void getDataLoc();

    public abstract void showView();

    public abstract void getDataNet();

    public abstract void onNetChange();

    public void skipIntent(Class<?> cls, boolean finishSelf) {
        startActivity(new Intent(getActivity(), cls));
        if (finishSelf) {
            // finishSelf closes the host activity, not just this fragment.
            getActivity().finish();
        }
    }

    /** 每个值以原来的类型放入 Intent（String、Integer、Serializable 的 model） */
    public void skipIntent(Class<?> cls, HashMap<String, Object> extras, boolean finishSelf) {
        startActivity(ActivityDirector.putExtras(new Intent(getActivity(), cls), extras));
        if (finishSelf) {
            getActivity().finish();
        }
    }

    public void showShortToast(String msg) {
        // getActivity is null when the fragment is detached; the toast is then skipped.
        if (msg != null && getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 同 ActivityDirector.refreshPage */
    @SuppressWarnings("rawtypes")
    public void refreshPage(int mode, List list, BaseQuickAdapter adapter, View emptyView, RecyclerView recyclerView, int total) {
        ActivityDirector.refresh(mode, list, adapter, total);
    }
}
