/*
 * Static entry point. register binds one AuthenticationClient, and each list getter lazily creates
 * and caches a single instance, but only while that client reports authenticated; otherwise it
 * returns null. Preferences are returned without any authentication check. Every public call
 * except unRegister checks the license first, and all state is shared process-wide.
 */
package com.obdator.secureweb.client;

import android.content.Context;

public class SecureWeb {
	
    private static AuthenticationClient m_authClient = null;
    private static CategoryList m_categoryList = null;
    private static IgnoredUrlList m_ignoredUrlList = null;
    private static BlockedUrlList m_blockedUrlList = null;
    private static VisitedUrlList m_visitedUrlList = null;
    private static Preferences m_preferences = null;
	
	public static BlockedUrlList getBlockedUrlList(Context context) {
		SecureWebLicenseManager.checkLicenseValid(context);
		if (isAuthenticated()) {
			if (m_blockedUrlList == null) {
				m_blockedUrlList = new BlockedUrlList(context);
			}
			return m_blockedUrlList;
		} else {
			return null;
		}
	}

	public static CategoryList getCategoryList(Context context) {
		SecureWebLicenseManager.checkLicenseValid(context);
		if (isAuthenticated()) {
			if (m_categoryList == null) {
				m_categoryList = new CategoryList(context);
			}
			return m_categoryList;
		} else {
			return null;
		}
	}

	public static IgnoredUrlList getIgnoredUrlList(Context context) {
		SecureWebLicenseManager.checkLicenseValid(context);
		if (isAuthenticated()) {
			if (m_ignoredUrlList == null) {
				m_ignoredUrlList = new IgnoredUrlList(context);
			}
			return m_ignoredUrlList;
		} else {
			return null;
		}
	}
	
	public static Preferences getPreferences(Context context) {
		SecureWebLicenseManager.checkLicenseValid(context);
		if( m_preferences == null) {
			m_preferences = new Preferences(context);
		}
		return m_preferences;
	}
	
	/**
	 * rescan discards the cached list before the authentication check, so even an unauthenticated
	 * rescan forgets the old list.
	 */
	public static VisitedUrlList getVisitedUrlList(Context context, boolean rescan) {
		SecureWebLicenseManager.checkLicenseValid(context);
		if(rescan) {
			m_visitedUrlList = null;
		}
		if (isAuthenticated()) {
			if (m_visitedUrlList == null) {
				m_visitedUrlList = new VisitedUrlList(context);
			}
			return m_visitedUrlList;
		} else {
			return null;
		}
	}

    /**
     * Stays false until register creates a client, and again after unRegister nulls it.
     */
    private static boolean isAuthenticated() {
    	if(m_authClient != null) {
    		return m_authClient.isAuthenticated();
    	} else {
    		return false;
    	}
    }
		
	public static void register(Context context, CallbacksSecureWeb cb) {
		SecureWebLicenseManager.checkLicenseValid(context);
	    // A second register is ignored while a client exists, so the first callbacks stay in
	    // effect until unRegister is called.
	    if(m_authClient == null) {
			m_authClient = new AuthenticationClient(context);
			m_authClient.setCallbacks(cb);
			m_authClient.doBindService();
	    }
	}
	
	public static void unRegister(Context context) {
	    if(m_authClient != null) {
	    	m_authClient.doUnbindService();
		}
		// The cached lists are not cleared, so after re-registering and authenticating the getters
		// return the same instances.
		m_authClient = null;
	}
}
