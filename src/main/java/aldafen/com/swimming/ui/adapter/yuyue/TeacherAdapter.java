/*
 * Binds YuyueModel entries to teacher rows in a RecyclerView, showing each teacher's name and
 * avatar. The avatar depends on headImg. If headImg is null or empty, nothing is loaded. If it is
 * "0", the local morenn drawable is loaded. Any other value is appended to URLUtils.BASE_URL_IMG
 * and fetched with Glide. Both loads use full disk caching.
 */
package aldafen.com.swimming.ui.adapter.yuyue;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;
import android.widget.ImageView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.YuyueModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TeacherAdapter extends BaseQuickAdapter<YuyueModel> {

    public TeacherAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, YuyueModel item) {
        helper.setIsRecyclable(false);

        helper.setText(R.id.teacher_tv,item.name);
        ImageView touxiang_iv = helper.getView(R.id.touxiang_iv);

        // The URL is built before the checks, but it is used only in the branch for a non-empty
        // value other than "0".
        String headUrl = URLUtils.BASE_URL_IMG+ item.headImg;
        // When no load happens, the image view keeps whatever the row layout gives it.
        if (item.headImg != null && !item.headImg.equals("")) {
            if (!item.headImg.equals("0")) {
                Glide.with(mContext).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(touxiang_iv);
            } else {
                Glide.with(mContext).load(R.drawable.morenn).diskCacheStrategy(DiskCacheStrategy.ALL).into(touxiang_iv);

            }

        }
    }

}
