/*
 * Base Application that keeps process-wide settings and session state in static fields, so any
 * code can read them without a reference to the app. On creation it records the context and
 * process name. Only in the process named by REAL_PACKAGE_NAME does it then install the subclass's
 * database helper and cache its server URLs and login activity. In that process it also loads the
 * environment, customization URL and log-file settings from the process-named preferences file,
 * restores login and carrier state, and listens to that file so later edits apply at once.
 */
package com.ixnenia.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixnenia.framework.model.Account;

import java.io.IOException;

public abstract class KDLApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Process name that marks the main process; onCreate does its full setup only when the running
	 * process name equals it, so any other process gets just the context and process name.
	 */
	public static final String REAL_PACKAGE_NAME = "com.ixnenia.customer";

	public enum KDLEnv {CUSTOMIZATION, DEV, TEST, PRODUCTION}
	
	public enum CarrierStatus {
		nonCarrier(10),
		requestFailed(20),
		requesting(50),
		isCarrier(100),
		locked(200);

		private int value;
		
		private CarrierStatus(int value) {
			this.value = value;
		}
		
		/**
		 * Maps a stored numeric code back to its constant, e.g. 50 gives requesting; a code
		 * outside the five listed, such as 30, yields null rather than an exception.
		 */
		public static CarrierStatus valueOf(int value) {
			CarrierStatus status = null;
			switch (value) {
			case 10:
				status = nonCarrier;
				break;
			case 20:
				status = requestFailed;
				break;				
			case 50:
				status = requesting;
				break;				
			case 100:
				status = isCarrier;
				break;					
			case 200:
				status = locked;
				break;				
			}
		    return status;
		}
		
		public int value() {
		    return value;
		}
	}
	
	private static String mDevServerUrl;
	private static String mTestServerUrl;
	private static String mProductionServerUrl;
	private static String mCustomizationServerUrl;
	
	private static KDLEnv mEnv = KDLEnv.PRODUCTION;
	
	private static boolean mIsOutputLogfile = false;
	
	private static Context mContext;

	private static Process mOutputLogfileProcess;
	
	private static String mProcessName;
	private static Class<? extends KDLActivity> mLoginActivity;
	
	private static boolean mIsUserLogin;
	private static String mUserPhoneNumber;	
	
	private static CarrierStatus mCarrierStatus = CarrierStatus.nonCarrier;
	private static boolean mIsBwsCarrierWorking = false;
	
	protected abstract KDLSQLHelper getSqlHelper();
	public abstract String getDevServerUrl();
	public abstract String getTestServerUrl();
	public abstract String getProductionServerUrl();
	public abstract Class<? extends KDLActivity> getApplicationLoginActivity();
	
	public static KDLEnv getEnv() {
		return mEnv;
	}
	
	/**
	 * CUSTOMIZATION falls back to the production URL while no customization URL is set. The URL
	 * fields are filled only by onCreate in the main process, so in other processes every branch
	 * returns null.
	 */
	public static String getServerUrl() {
		String ret = null;
		switch (mEnv) {
		case CUSTOMIZATION:
			ret = (mCustomizationServerUrl == null) ? mProductionServerUrl :mCustomizationServerUrl;
			break;
		case DEV:
			ret = mDevServerUrl;
			break;
		case TEST:
			ret = mTestServerUrl;
			break;
		default:
			ret = mProductionServerUrl;
		}
		return ret;
	}
	
	public static boolean isOutputLogfile() {
		return mIsOutputLogfile;
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	public static String getProcessName() {
		return mProcessName;
	}
	
	public static String getDefaultSharedPreferencesName() {
		return getProcessName();
	}
	
	/**
	 * Opens the private preferences file named after the process, so each process has its own
	 * file; mContext is set in onCreate, so this must not be called before that.
	 */
	public static SharedPreferences getSharedPreferences() {
		return getContext().getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
	}
	
	protected static String getSharedPreferencesName() {
		return getDefaultSharedPreferencesName();
	}
	
	public static Class<? extends KDLActivity> getLoginActivity() {
		return mLoginActivity;
	}
	
	public static Account getAccount() {
		return KDLSQLHelper.getInstance().getAccount();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i(getClass().getSimpleName(), "onCreate");
		
		mContext = getApplicationContext();
		mProcessName = getApplicationInfo().processName;
		
		boolean isMainProcess = mProcessName.equals(KDLApplication.REAL_PACKAGE_NAME);
		if (isMainProcess) {
		
			KDLSQLHelper.setSQLHelper(getSqlHelper());
			
			mDevServerUrl = getDevServerUrl();
			mTestServerUrl = getTestServerUrl();
			mProductionServerUrl = getProductionServerUrl();
			mLoginActivity = getApplicationLoginActivity();
			
			getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			initWhitSharedPreferences();
			
			initUserInfo();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		switch(key) {
		case "serverEnv":
			updateEnvWithBySharedPreferences();
			break;
		case "customizationServerUrl":
			updateCustomationServerUrlBySharedPreferences();
			break;
		case "isOutputLogfile":
			updateIsOutputLogfilelBySharedPreferences();
			break;
		} 
	}
	
	/**
	 * Applies the stored settings once at startup. The customization URL is read before the
	 * environment because setEnv refuses CUSTOMIZATION while that URL is null or empty.
	 * hasNewVersion is cleared on every start of the main process.
	 */
	protected void initWhitSharedPreferences() {
		updateCustomationServerUrlBySharedPreferences();
		updateEnvWithBySharedPreferences();
		updateIsOutputLogfilelBySharedPreferences();
		getSharedPreferences().edit().putBoolean("hasNewVersion", false).apply();
	}
	
	@Override
	public void onLowMemory() {
		Log.i(getClass().getSimpleName(), "onLowMemory");
		
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		Log.i(getClass().getSimpleName(), "onTrimMemory");
		
		super.onTrimMemory(level);
	}
	
	/**
	 * Any running logcat process is destroyed first, which also clears the flag. Returns false
	 * only when exec fails, and the flag then stays false: enabling with an IOException leaves
	 * mIsOutputLogfile false and no process running.
	 */
	private static synchronized boolean setIsOutputLogfile(boolean isOutputLogfile) {
		boolean ret = true;
		
		if (mIsOutputLogfile != isOutputLogfile) {
			terminateOutputLogfile();
			if (isOutputLogfile) {
				String logfile = FileHelper.getLogPath(mProcessName);
				if (logfile != null) {
					try {
						// mirror the whole logcat output into the log file
						String[] cmd = {"logcat", "-f", logfile, "-v", "long", "*:V"};
						mOutputLogfileProcess = Runtime.getRuntime().exec(cmd);
					} catch (IOException e) {
						ret = false;
					}
				}
			} 
			if (ret) {
				mIsOutputLogfile = isOutputLogfile;
			}
		}
		
		return ret;
	}
		
	/**
	 * Accepts every environment except CUSTOMIZATION without a non-empty customization URL; on
	 * refusal the current environment stays unchanged and false is returned.
	 */
	private static synchronized boolean setEnv(KDLEnv env) {
		boolean ret = true;
		
		switch (env) {
		case CUSTOMIZATION:
			if ((mCustomizationServerUrl == null) || (mCustomizationServerUrl.length() == 0)) {
				ret = false;
			}
			break;
		}
		
		if (ret) {
			mEnv = env;
		}
		
		return ret;
	}
	
	private static synchronized void terminateOutputLogfile() {
		if (mOutputLogfileProcess != null) {
			mOutputLogfileProcess.destroy();
			mOutputLogfileProcess = null;
		}
		
		mIsOutputLogfile = false;
	}
	
	private void setCustomizationServerUrl(String customizationServerUrl) {
		mCustomizationServerUrl = customizationServerUrl;
	}
	
	/**
	 * When the key is absent, the production URL is stored as the customization URL, so
	 * CUSTOMIZATION then points at production.
	 */
	private void updateCustomationServerUrlBySharedPreferences() {
		setCustomizationServerUrl(getSharedPreferences().getString(
										"customizationServerUrl", 
										mProductionServerUrl));
	}
	
	private void updateIsOutputLogfilelBySharedPreferences() {
		boolean isOutputLogfile = getSharedPreferences().getBoolean("isOutputLogfile", false);
		if (mIsOutputLogfile != isOutputLogfile) {
			setIsOutputLogfile(isOutputLogfile);
		}
	}
	
	/**
	 * An unknown stored name such as "STAGING" makes valueOf throw, and the environment becomes
	 * PRODUCTION. setEnv may still refuse CUSTOMIZATION, which keeps the old environment.
	 */
	private void updateEnvWithBySharedPreferences() {
		KDLEnv newEnv = KDLEnv.PRODUCTION;
		try {
			newEnv = KDLEnv.valueOf(getSharedPreferences().getString("serverEnv", KDLEnv.PRODUCTION.name()));
		} catch (Exception e) {
			// unknown value: fall back to production
		} 
		if (mEnv != newEnv) {
			setEnv(newEnv);
		}
	}	

	public static boolean isUserLogin() {
		return mIsUserLogin;
	}
	public static void setUserLogin(boolean isUserLogin) {
		mIsUserLogin = isUserLogin;
	}
	
	public static CarrierStatus getBwsCarrierStatus() {
		return mCarrierStatus;
	}
	public static void setBwsCarrierStatus(CarrierStatus carrierStatus) {
		mCarrierStatus = carrierStatus;
	}
	
	public static boolean getIsBwsCarrierWorking() {
		return mIsBwsCarrierWorking;
	}
	
	public static void setIsBwsCarrierWorking(boolean IsBwsCarrierWorking) {
		mIsBwsCarrierWorking = IsBwsCarrierWorking;
	}
	
	public static String getUserPhoneNumber() {
		return mUserPhoneNumber;
	}
	public static void setUserPhoneNumber(String phoneNumber) {
		mUserPhoneNumber = phoneNumber;
	}

	/**
	 * Login state comes from whether an account row exists, and carrier state is restored from
	 * preferences; a stored carrier code that CarrierStatus.valueOf does not know leaves the
	 * status null.
	 */
	private void initUserInfo() {
		Account account = KDLSQLHelper.getInstance().getAccount();
		if (account == null) {
			setUserLogin(false);
			setUserPhoneNumber("");
		} else {
			setUserLogin(true);
			setUserPhoneNumber(account.getPhoneNum());
		}
		int carrierStatusInt = getSharedPreferences().getInt("bwsCarrierStatus", CarrierStatus.nonCarrier.value());
		setBwsCarrierStatus(CarrierStatus.valueOf(carrierStatusInt));
		
		setIsBwsCarrierWorking(getSharedPreferences().getBoolean("isCarrierWorking", false));
	}
	
	/**
	 * Clears session state in memory and persists the carrier defaults with commit, which writes
	 * synchronously. The account row is not touched, so the next main-process start derives login
	 * state from it again.
	 */
	public static void resetVariables() {
		setUserLogin(false);
		setUserPhoneNumber("");
		
		setBwsCarrierStatus(CarrierStatus.nonCarrier);
		setIsBwsCarrierWorking(false);
		getSharedPreferences().edit().
				putInt("bwsCarrierStatus", CarrierStatus.nonCarrier.value()).
				putBoolean("isCarrierWorking", false).
			commit();
	}
}
