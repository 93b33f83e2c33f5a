/*
 * Shows a terms page in a WebView inside a titled screen. At init it loads a fixed URL constant
 * and logs it, and it takes the title from a string resource. The right button has no text and no
 * action.
 */
package com.ixnenia.customer.module.bws;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

/**
 * bws条款页
 *
 */
public class BwsTermsActivity extends TitleActivity {

	private WebView mWebView;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_bws_terms;
	}
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		String url = AppConst.RequestTerms.ACTION_BWS_TERMS_URL;
		Log.d(getClass().getSimpleName(), "Url: " + url);
		mWebView = (WebView) findViewById(R.id.wv_bws_terms);
		mWebView.loadUrl(url);
	}
	@Override
	public String getRightBtnStr() {
		// Returns null as the right button text, and onRightBtnClick below is empty, so no
		// right-hand action exists.
		return null;
	}
	@Override
	public String getTitleStr() {
		return getString(R.string.bws_send_goods_in_a_same_city);
	}
	@Override
	public void onRightBtnClick() {
	}
}
