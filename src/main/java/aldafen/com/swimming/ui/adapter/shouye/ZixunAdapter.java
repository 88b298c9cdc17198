/*
 * Binds each ShouyeModel to one RecyclerView row with a title, a content text and a picture.
 * BaseQuickAdapter calls convert for each bound item. The picture URL is URLUtils.BASE_URL_IMG
 * followed by imgUrl, and Glide loads it with full disk caching. Unlike KechengAdapter, this row
 * shows no course date.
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

public class ZixunAdapter extends BaseQuickAdapter<ShouyeModel> {

    public ZixunAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, ShouyeModel item) {
        // Keeps this row's view out of RecyclerView's reuse pool.
        helper.setIsRecyclable(false);

        helper.setText(R.id.title_tv,item.title);
        helper.setText(R.id.describe_tv,item.content);
        ImageView pic = helper.getView(R.id.pic);

        String headUrl = URLUtils.BASE_URL_IMG+ item.imgUrl;
        Glide.with(mContext).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(pic);


    }

}
