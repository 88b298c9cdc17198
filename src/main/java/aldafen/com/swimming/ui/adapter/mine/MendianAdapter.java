/*
 * Binds store rows with the name, the rating as text and as a StarBar mark, popularity, travel
 * time, location text and a Glide-loaded picture. Tapping the map area starts MapActivity. The
 * store's longitude and latitude are passed as extras, and its name is passed under the "address"
 * extra.
 */
package aldafen.com.swimming.ui.adapter.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.MendianModel;
import aldafen.com.swimming.ui.activity.mine.MapActivity;
import aldafen.com.swimming.utils.StarBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MendianAdapter extends BaseQuickAdapter<MendianModel> {

    public MendianAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    /**
     * item is final because the map click listener captures it, so the extras come from the item
     * bound to this row.
     */
    @Override
    protected void convert(BaseViewHolder helper, final MendianModel item) {
        // Keeps this holder out of RecyclerView recycling, so the map listener set below stays
        // with this row.
        helper.setIsRecyclable(false);
        helper.setText(R.id.title_tv, item.name);
        helper.setText(R.id.level_tv, ""+item.rating);
        helper.setText(R.id.popularity_tv, "人气"+item.popularity);
        helper.setText(R.id.awaytime_tv, item.awaytime);
        helper.setText(R.id.lnglat_tv, item.lnglat);
        StarBar starBar = helper.getView(R.id.starBar);
        starBar.setStarMark(item.rating);
        ImageView pic = helper.getView(R.id.pic);
        Glide.with(mContext).load(URLUtils.BASE_URL_IMG + item.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(pic);
        LinearLayout map_ll = helper.getView(R.id.map_ll);
        map_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.putExtra("longitude",item.longitude);
                intent.putExtra("latitude",item.latitude);
                intent.putExtra("address",item.name);
                mContext.startActivity(intent);
            }
        });
    }


}
