// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here).
// Instead of a web page, the feed dialog is an empty Dialog: show() shows it, and on the main looper
// (after the calling code has set its listener) dismisses it and answers as nextError says:
// null posts it (values hold a new "post_id"), a FacebookOperationCanceledException cancels it,
// any other FacebookException is an error. nextError is used once.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /** How the user answers the next dialog shown. */
    public static FacebookException nextError;
    private static int lastPostId;

    private OnCompleteListener onCompleteListener;

    private WebDialog(Context context) {
        super(context);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    @Override
    public void show() {
        super.show();
        final FacebookException error = nextError;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dismiss();
                Bundle values = null;
                if (error == null) {
                    values = new Bundle();
                    values.putString("post_id", "1_" + ++lastPostId);
                }
                if (onCompleteListener != null) onCompleteListener.onComplete(values, error);
            }
        });
    }

    public static class FeedDialogBuilder {
        private final Context context;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
        }

        public WebDialog build() {
            return new WebDialog(context);
        }
    }
}
