/*
 * Stand-in for the LeanCloud Android SDK (com.avos.avoscloud; not served by any registry):
 * callback of AVInstallation.saveInBackground; done(null) means saved.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
