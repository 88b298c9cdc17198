/*
 * Binds each bookable item to a row showing its name and a tick image that is shown only while the
 * item's isClick flag is set. Nothing here sets isClick; the adapter only reflects it.
 */
package aldafen.com.swimming.ui.adapter.yuyue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.YuyueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 可预约的项目：项目名，选中的项目打勾。
 */
public class ProjectAdapter extends BaseQuickAdapter<YuyueModel> {

    public ProjectAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);
    }

    @Override
    protected void convert(BaseViewHolder helper, YuyueModel item) {
        helper.setText(R.id.project_name_tv, item.itemName);
        ImageView gou_iv = helper.getView(R.id.gou_iv);
        // INVISIBLE keeps the tick's space, so rows stay aligned whether or not they are ticked.
        gou_iv.setVisibility(item.isClick ? View.VISIBLE : View.INVISIBLE);
    }
}
