/*
 * Lists MendianModel store names in a RecyclerView and highlights the store whose name matches the
 * "mendianname" value saved in the private "mendian" SharedPreferences file. Each convert call
 * reads that value again, so a newly saved choice shows on the next bind. When nothing is saved,
 * the empty default matches only an item whose name is empty.
 */
package aldafen.com.swimming.ui.adapter.yuyue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.MendianModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<MendianModel> {

    public AddressAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, MendianModel item) {
        helper.setIsRecyclable(false);

        helper.setText(R.id.address_tv,item.name);
        TextView address_tv = helper.getView(R.id.address_tv);
        SharedPreferences sp = mContext.getSharedPreferences("mendian", Context.MODE_PRIVATE);
        String mendianname_save = sp.getString("mendianname", "");

        // item.name must not be null, because equals is called on it. Matching rows get the big_bg
        // color, and all other rows keep the color from the layout.
        if (item.name.equals(mendianname_save)) {
            address_tv.setTextColor(mContext.getResources().getColor(R.color.big_bg));
        }
    }

}
