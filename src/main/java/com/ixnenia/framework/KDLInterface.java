/*
 * Callback pair reporting whether a newer version is available.
 */
package com.ixnenia.framework;

public interface KDLInterface {
	
	public interface OnHasNewVersion {
		
		void onHasNewVersion();
		
		void onNoNewVersion();
	}
}
