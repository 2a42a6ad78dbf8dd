// Stand-in for the Facebook SDK (Facebook sign-in can't be had here): see the README.
package com.facebook;

/**
 * An error that the Facebook login screen answers with.
 */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
