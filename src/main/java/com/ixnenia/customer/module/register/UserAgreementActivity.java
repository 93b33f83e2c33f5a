/*
 * Static user agreement screen whose confirm button closes it; RegisterActivity opens it after
 * ticking the agreement checkbox.
 */
package com.ixnenia.customer.module.register;

import android.os.Bundle;
import android.view.View;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

public class UserAgreementActivity extends TitleActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_user_agreement;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {

	}

	@Override
	public void onBtnClick(View view) {
		switch (view.getId()) {
		// Confirm only closes this screen; other buttons fall through to TitleActivity's handling.
		case R.id.btn_confirm:
			finish();
			break;

		default:
			super.onBtnClick(view);
			break;
		}
	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return "用户协议";
	}

	@Override
	public void onRightBtnClick() {
	}

}
