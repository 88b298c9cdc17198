// Stand-in for UMeng Share 6.x's UMWeb (share service, not rebuilt): a web page to share, with
// its title, thumbnail and description.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
