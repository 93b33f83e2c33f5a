/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud; not served by any registry):
 * the error passed to SaveCallback.done.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
