/*
 * Binds points-history rows with the remark, the creation date and the points amount, prefixed
 * with a minus for status 0 and a plus for status 1.
 */
package aldafen.com.swimming.ui.adapter.mine;

import android.content.Context;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.JifenModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class JifenAdapter extends BaseQuickAdapter<JifenModel> {

    public JifenAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JifenModel item) {
        // Keeps this holder out of RecyclerView recycling.
        helper.setIsRecyclable(false);
        helper.setText(R.id.describe_tv, item.remark);
        helper.setText(R.id.time_tv, item.createDate);
        // Any other status leaves the points TextView untouched.
        int status = item.status;
        if (status == 0) {
            helper.setText(R.id.jifen_tv, "-" + item.points);
        }else if (status == 1) {
            helper.setText(R.id.jifen_tv, "+" + item.points);
        }
    }
}
