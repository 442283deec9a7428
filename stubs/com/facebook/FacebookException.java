// Plain stand-in for the Facebook Android SDK 3.x (a sign-in service that can't be reached here):
// the SDK's unchecked exception, nothing more.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
