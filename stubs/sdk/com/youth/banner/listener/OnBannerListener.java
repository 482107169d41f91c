// Stand-in for the image banner library's tap callback (com.youth.banner.listener.OnBannerListener, 1.4.x).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
