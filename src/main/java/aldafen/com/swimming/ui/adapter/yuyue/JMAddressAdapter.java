/*
 * Lists MendianModel store names in a RecyclerView and colors the one whose name equals the
 * "mendianname" value kept in the private "jmmendian" SharedPreferences file. That file is
 * separate from the "mendian" file that AddressAdapter reads, so the two lists track their
 * selections independently. The preference is read again on each convert call.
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

public class JMAddressAdapter extends BaseQuickAdapter<MendianModel> {

    public JMAddressAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, MendianModel item) {
        helper.setIsRecyclable(false);

        helper.setText(R.id.address_tv,item.name);
        TextView address_tv = helper.getView(R.id.address_tv);
        SharedPreferences sp = mContext.getSharedPreferences("jmmendian", Context.MODE_PRIVATE);
        String mendianname_save = sp.getString("mendianname", "");
        // item.name must not be null. Only a match changes the color, so other rows keep the
        // layout's text color.
        if (item.name.equals(mendianname_save)) {
            address_tv.setTextColor(mContext.getResources().getColor(R.color.big_bg));
        }
    }

}
