// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// what a Facebook dialog answers when the user cancels it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
