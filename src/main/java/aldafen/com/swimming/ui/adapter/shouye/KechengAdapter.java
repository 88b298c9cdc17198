/*
 * Binds each ShouyeModel in the list to one RecyclerView row through BaseQuickAdapter, which calls
 * convert once per bound position with that position's item. The title, content and course date go
 * into three text views. The picture is fetched with Glide from URLUtils.BASE_URL_IMG joined to
 * the item's imgUrl.
 */
package aldafen.com.swimming.ui.adapter.shouye;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;
import android.widget.ImageView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.ShouyeModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class KechengAdapter extends BaseQuickAdapter<ShouyeModel> {

    /**
     * The untyped list goes straight to BaseQuickAdapter as the item source, and itemLayoutId
     * chooses the row layout that is inflated.
     */
    public KechengAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, ShouyeModel item) {
        // Marks the row non-recyclable, which keeps its view out of RecyclerView's reuse pool.
        helper.setIsRecyclable(false);

        helper.setText(R.id.title_tv,item.title);
        helper.setText(R.id.describe_tv,item.content);
        helper.setText(R.id.date_tv,item.courseDate);
        ImageView pic = helper.getView(R.id.pic);

        String headUrl = URLUtils.BASE_URL_IMG+ item.imgUrl;
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so the same
        // URL can be shown again without another download.
        Glide.with(mContext).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(pic);
    }

}
