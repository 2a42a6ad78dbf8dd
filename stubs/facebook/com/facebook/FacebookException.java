// Stand-in for the Facebook SDK (Facebook sign-in can't be had here): see the README.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
