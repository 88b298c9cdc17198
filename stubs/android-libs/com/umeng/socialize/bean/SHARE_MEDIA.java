// Stand-in for UMeng Share 6.x's SHARE_MEDIA (share service, not rebuilt): the share targets used.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, QZONE
}
