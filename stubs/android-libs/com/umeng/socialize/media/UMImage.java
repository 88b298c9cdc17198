// Stand-in for UMeng Share 6.x's UMImage (share service, not rebuilt): a thumbnail given as a
// drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
