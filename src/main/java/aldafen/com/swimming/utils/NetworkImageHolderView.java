/*
 * Serves as one banner page. createView builds a single centre-cropped ImageView and keeps it, and
 * each UpdateUI call loads the server image for the given relative path into that same view with
 * Glide.
 */
package aldafen.com.swimming.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import aldafen.com.swimming.http.httpContor.URLUtils;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 轮播图的一页：服务器图片地址 + 相对路径。
 */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Relies on createView having already set imageView. The path is appended to BASE_URL_IMG
        // unchanged, and DiskCacheStrategy.ALL keeps the loaded images in Glide's disk cache.
        Glide.with(context).load(URLUtils.BASE_URL_IMG + data).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
