// Stand-in for ShareSDK's OnekeyShare (the SDK is not served by any registry). show() hands the
// title, text, link and image path to the system's share chooser (Intent.ACTION_SEND through
// Intent.createChooser): the title as EXTRA_SUBJECT, the text and link as EXTRA_TEXT, and the
// image path as the string extra IMAGE_PATH (a file: Uri may not leave the app).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    public static final String IMAGE_PATH = "cn.sharesdk.onekeyshare.IMAGE_PATH";

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String siteUrl;

    /**
     * This does nothing here; the real OnekeyShare turns off single sign-on when authorising.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        String link = url != null ? url : (titleUrl != null ? titleUrl : siteUrl);
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (link != null) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        send.putExtra(IMAGE_PATH, imagePath);
        context.startActivity(Intent.createChooser(send, title));
    }
}
