// Stand-in for ShareSDK (cn.sharesdk; not served by any registry): the one-call share. show()
// gathers the fields into ShareParams for the one platform there is here, Android's share sheet
// (named "SystemShare"), lets the customize callback adjust them (the app's callback only acts on
// QQ, QZone, Wechat and WechatMoments, so it leaves them alone), and then shares them unless the
// callback already did, reporting to the callback listener.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private String text;
    private String titleUrl;
    private String site;
    private String siteUrl;
    private String url;
    private String comment;
    private String imagePath;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** Single sign-on is a platform-app login; there is none to turn off here. */
    public void disableSSOWhenAuthorize() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
        final boolean[] shared = {false};
        Platform platform = new Platform(context, "SystemShare") {
            @Override
            public void share(ShareParams params) {
                shared[0] = true;
                super.share(params);
            }
        };
        platform.setPlatformActionListener(callback);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setTitleUrl(titleUrl);
        params.setSite(site);
        params.setSiteUrl(siteUrl);
        params.setUrl(url);
        params.setComment(comment);
        params.setImagePath(imagePath);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        if (!shared[0]) {
            platform.share(params);
        }
    }
}
