// Stand-in for ConvenientBanner 2.0.x's CBViewHolderCreator (not served by any registry):
// makes one page holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
