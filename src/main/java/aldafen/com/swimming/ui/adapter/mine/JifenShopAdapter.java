/*
 * Binds points-shop rows with the item's name, points cost, remaining stock and a picture. Glide
 * loads the picture from the image base URL followed by the item's path. The exchange button on
 * each row only opens a centered one-button dialog, which that button closes.
 */
package aldafen.com.swimming.ui.adapter.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.JifenModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class JifenShopAdapter extends BaseQuickAdapter<JifenModel> {

    public JifenShopAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JifenModel item) {
        // Keeps this holder out of RecyclerView recycling, so the button listener set below stays
        // with this row.
        helper.setIsRecyclable(false);
        helper.setText(R.id.title_tv, item.commodityName);
        helper.setText(R.id.jifen_tv, item.exchangepoints);
        helper.setText(R.id.shengyu_tv, "剩余"+item.remaining+"件");
        ImageView pic = helper.getView(R.id.pic);
        // Caches both the original and the transformed image on disk, so showing the row again
        // does not refetch the picture.
        Glide.with(mContext).load(URLUtils.BASE_URL_IMG + item.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(pic);
        Button duihuan_btn = helper.getView(R.id.duihuan_btn);
        duihuan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatDoubleDialog();
            }
        });
    }

    /**
     * Window gravity and animations are applied after show(). The Dialog reference is final so the
     * confirm listener can dismiss it.
     */
    public void creatDoubleDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog1);
        dialog.setContentView(R.layout.dialog_bottom_single1);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        TextView queding_tv = (TextView) dialog.findViewById(R.id.queding);
        queding_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
