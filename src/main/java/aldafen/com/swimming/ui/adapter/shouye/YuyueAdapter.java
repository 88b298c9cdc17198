/*
 * Binds each ShouyeModel to one reservation row in a RecyclerView. BaseQuickAdapter calls convert
 * for each bound item, and convert fills in the project name, user name, arrival time and teacher
 * name. It then loads the avatar into a SelectableRoundedImageView with Glide, using
 * URLUtils.BASE_URL_IMG joined to item.img.
 */
package aldafen.com.swimming.ui.adapter.shouye;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.ShouyeModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nicodelee.view.SelectableRoundedImageView;

import java.util.List;

public class YuyueAdapter extends BaseQuickAdapter<ShouyeModel> {

    public YuyueAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, ShouyeModel item) {
        // Keeps this row out of RecyclerView's reuse pool, so its view is not handed to another
        // position.
        helper.setIsRecyclable(false);

        helper.setText(R.id.project_tv,item.reservationProjectname);
        helper.setText(R.id.user_name_tv,item.reservationUsername);
        helper.setText(R.id.time_tv,item.arriveTime);
        helper.setText(R.id.teacher_tv,item.reservationTeachertname);

        SelectableRoundedImageView touxiang_iv = helper.getView(R.id.touxiang_iv);

        String headUrl = URLUtils.BASE_URL_IMG+ item.img;
        if (headUrl != null && !headUrl.equals("")) {
            // Glide loads the image in the background and caches both the source and the resized
            // image on disk.
            Glide.with(mContext).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(touxiang_iv);
        }

    }

}
