/*
 * Shows a reminder dialog asking the user to set a password, whose 设置 button opens
 * PwdSettingActivity.
 */
package com.ixnenia.customer.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixnenia.customer.R;

public class ConfirmSettingPwdActivity extends Activity implements
		DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.DialogTheme);
		builder.setTitle("提醒");
		builder.setMessage("为了您的账户安全\n请设置密码");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ConfirmSettingPwdActivity.this,
						PwdSettingActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		// Either button dismisses the dialog, and onDismiss then finishes this activity, so it
		// closes whichever way the dialog goes away.
		dialog.setOnDismissListener(this);
		dialog.show();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
