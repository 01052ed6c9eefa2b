// Stand-in for ShareSDK (cn.sharesdk; not served by any registry): the name of the WechatMoments
// platform, which the app compares with Platform.getName().
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
