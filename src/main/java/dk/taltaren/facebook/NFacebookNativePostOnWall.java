package dk.taltaren.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class NFacebookNativePostOnWall {

    private static String TAG = NFacebookNativePostOnWall.class.getSimpleName();
    /**
     * Use this method, if you want to use the native Facebook pop up for posting messages etc..
     * 
     * @param mActivity
     *            The current active context
     * @param params
     *            ex: builde with buildParams from NFacebookNativePostOnWall with to, name, caption,
     *            description, link, picture
     * @param mNFacebookNativePostOnWallListener
     *            interface callback
     */
    public static void execute(Activity mActivity, Bundle params, final NFacebookNativePostOnWallListener mNFacebookNativePostOnWallListener) {
        // A session that is not closed is accepted, which includes one that is still opening. With
        // no active session, only onError is called.
        if (Session.getActiveSession() != null && !Session.getActiveSession().isClosed()) {
            if (params == null) {
                // With no params, the dialog is shown with every field empty.
                params = new Bundle();
            }
            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), params)).build();

            feedDialog.show();

            // The listener is attached after show(). Completion is reported through it only, not
            // through a return value.
            feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // Exactly one listener method is called per completion.
                    if (error == null) {
                        // A post id means the story was posted
                        final String postId = values.getString("post_id");
                        // Without an error, the story counts as posted only when a post_id came
                        // back. A dialog closed with no post_id is treated as a cancel.
                        if (postId != null) {
                            if (mNFacebookNativePostOnWallListener != null) mNFacebookNativePostOnWallListener.onSuccess();
                        } else {
                            if (mNFacebookNativePostOnWallListener != null) mNFacebookNativePostOnWallListener.onCancel();
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        if (mNFacebookNativePostOnWallListener != null) mNFacebookNativePostOnWallListener.onCancel();
                    } else {
                        if (mNFacebookNativePostOnWallListener != null) mNFacebookNativePostOnWallListener.onError();
                    }
                }

            });
        } else {
            Log.e(TAG + " execute", "No session was active, log in first");
            if (mNFacebookNativePostOnWallListener != null) mNFacebookNativePostOnWallListener.onError();
        }
    }

    public interface NFacebookNativePostOnWallListener {
        public void onSuccess();

        public void onCancel();

        public void onError();
    }

    /**
     * Builds a params for FB
     * 
     * @param to
     *            (Optional) The user who the story is meant for. This can be either a profile ID or a
     *            username. Note, this is not yet available in iOS SDK.
     * @param name
     *            (Optional) The name of the link attachment.
     * @param caption
     *            (Optional) The caption of the link (appears beneath the link name). If not specified,
     *            defaults to the domain name from the link.
     * @param description
     *            (Optional) A description of the link (appears beneath the link caption). If not specified,
     *            this field is automatically populated by information scraped from the link, typically the
     *            title of the page.
     * @param link
     *            (Optional) The link for the attachment.
     * @param picture
     *            (Optional) The URL of a picture attachment. Note, if using native dialog option, this is
     *            replaced with the icon parameter.
     * @return the params Bundle holding the non-null values
     */
    public static Bundle buildParam(String to, String name, String caption, String description, String link, String picture) {
        // Only non-null arguments are put into the bundle, so omitted fields are absent rather
        // than empty. Empty strings are still added.
        Bundle params = new Bundle();
        if (to != null) {
            params.putString("to", to);
        }
        if (name != null) {
            params.putString("name", name);
        }
        if (caption != null) {
            params.putString("caption", caption);
        }
        if (description != null) {
            params.putString("description", description);
        }
        if (link != null) {
            params.putString("link", link);
        }
        if (picture != null) {
            params.putString("picture", picture);
        }
        return params;
    }
}
