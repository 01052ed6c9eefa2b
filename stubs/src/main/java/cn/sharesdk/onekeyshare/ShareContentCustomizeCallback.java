// Stand-in for ShareSDK (cn.sharesdk; not served by any registry): changes what is shared to
// one platform just before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
