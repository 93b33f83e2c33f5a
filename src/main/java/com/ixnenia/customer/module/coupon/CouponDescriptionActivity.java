/*
 * Shows the coupon description page in a WebView. The address comes from Term.CouponDescription,
 * and the layout and title come from resources.
 */
package com.ixnenia.customer.module.coupon;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

public class CouponDescriptionActivity extends TitleActivity
{
	private WebView				mWebView;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_coupon_description;
	}

	@Override
	public String getTitleStr()
	{
		return getString(R.string.title_coupon_description);
	}

	@Override
	public String getRightBtnStr()
	{
		// Returns null as the right-button text, and the click handler does nothing.
		return null;
	}

	@Override
	public void onRightBtnClick()
	{
	}
	
	@Override
	public void onCreateInit(Bundle savedInstanceState)
	{
		// The request object is only used to build the absolute URL; it is never posted.
		String uri = new Term.CouponDescription().getAbsoluteUrl();
		Log.d(getClass().getSimpleName(), "Url: " + uri);
		
		mWebView = (WebView) findViewById(R.id.wv_coupon_description);
		mWebView.loadUrl(uri);
	}
}
