/*
 * Shows a reminder dialog asking the user to set a password, without a layout of its own. The
 * positive button opens PwdSettingActivity and the negative button only closes the dialog. The
 * activity listens for the dialog's dismissal and finishes then, so either choice, or cancelling
 * the dialog, ends this activity instead of leaving it behind.
 */
package com.ixnenia.customer.module.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixnenia.customer.R;

public class ConfirmSettingPwdActivity extends Activity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("提醒");
        builder.setMessage("为了您的账户安全\n请设置密码");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ConfirmSettingPwdActivity.this, PwdSettingActivity.class));
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(this);
        dialog.show();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pressing either button dismisses the dialog, so this finish also runs after
        // PwdSettingActivity has been started.
        finish();
    }


}
