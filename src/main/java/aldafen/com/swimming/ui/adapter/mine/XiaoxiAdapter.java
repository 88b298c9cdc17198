/*
 * Binds message rows with each message's title, content and creation date, with recycling turned
 * off for every holder.
 */
package aldafen.com.swimming.ui.adapter.mine;

import android.content.Context;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.XiaoxiModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class XiaoxiAdapter extends BaseQuickAdapter<XiaoxiModel> {

    public XiaoxiAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, XiaoxiModel item) {
        helper.setIsRecyclable(false);
        helper.setText(R.id.describe_tv, item.content);
        helper.setText(R.id.title_tv, item.title);
        helper.setText(R.id.time_tv, item.createDate);
    }
}
