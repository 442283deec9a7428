// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// a button that, when clicked, logs out an open active session or opens one (with the login dialog)
// through the stand-in Session, reporting to the callback set on it.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {
    private Session.StatusCallback sessionStatusCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else if (getContext() instanceof Activity) {
                    Session.openActiveSession((Activity) getContext(), true, sessionStatusCallback);
                }
            }
        });
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        sessionStatusCallback = callback;
    }
}
