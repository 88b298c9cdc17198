// Stand-in for ConvenientBanner 2.0.x's OnItemClickListener (not served by any registry):
// told which banner page was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
