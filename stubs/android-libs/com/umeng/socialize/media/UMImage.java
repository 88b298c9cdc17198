// Stand-in for UMeng Share 6.x's UMImage (share service, not rebuilt): a thumbnail given as a
// drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
