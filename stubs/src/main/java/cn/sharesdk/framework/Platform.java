// Stand-in for ShareSDK (cn.sharesdk; not served by any registry): a place to share to. No
// sharing service is rebuilt: share(params) hands the title, the text (and link) and the image to
// Android's share sheet (ACTION_SEND through Intent.createChooser) and reports onComplete, or
// onError when no activity takes it. The image is imagePath (a content:, file: or plain file path,
// put into MediaStore for a content Uri when it can be) or else the bitmap given to setImageData.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener platformActionListener;

    protected Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    /**
     * Unlike ShareSDK, which shares through the named platform's own client or service and reports
     * the outcome later, this stub calls onComplete, with an empty map, as soon as the chooser
     * activity starts. The user may not have shared anything yet.
     */
    public void share(ShareParams params) {
        Intent send = new Intent(Intent.ACTION_SEND);
        Uri image = imageUri(params);
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        if (params.title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String text = params.text;
        if (params.url != null) {
            text = text == null ? params.url : text + "\n" + params.url;
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(send, params.title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            if (platformActionListener != null) {
                platformActionListener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    private Uri imageUri(ShareParams params) {
        String path = params.imagePath;
        try {
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("content:") || path.startsWith("file:")) {
                    return Uri.parse(path);
                }
                File file = new File(path);
                if (file.isFile()) {
                    String stored = MediaStore.Images.Media.insertImage(
                            context.getContentResolver(), path, file.getName(), null);
                    return stored != null ? Uri.parse(stored) : Uri.fromFile(file);
                }
            }
            if (params.imageData != null) {
                String stored = MediaStore.Images.Media.insertImage(
                        context.getContentResolver(), params.imageData, params.title, null);
                if (stored != null) {
                    return Uri.parse(stored);
                }
            }
        } catch (Exception e) {
            // No image then: the text is shared alone.
        }
        return null;
    }

    /**
     * titleUrl, site, siteUrl, comment, shareType and shareTencentWeibo are stored, but share
     * never reads them. ShareSDK hands them to the platforms that use them.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String site;
        private String siteUrl;
        private String url;
        private String comment;
        private String imagePath;
        private Bitmap imageData;
        private int shareType;
        private boolean shareTencentWeibo;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setShareTencentWeibo(boolean shareTencentWeibo) {
            this.shareTencentWeibo = shareTencentWeibo;
        }
    }
}
