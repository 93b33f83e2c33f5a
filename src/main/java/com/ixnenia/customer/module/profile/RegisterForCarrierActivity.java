/*
 * Collects a carrier registration form (name, birth date, sex, address, ID number, an ID photo
 * taken with the camera, and an emergency contact) and submits it in two steps. The camera writes
 * the photo to the path held in mIdImagePath. updateIdImage then decodes it on a worker thread,
 * saves the result back to that path and shows it. On submit, uploadImgAndRegister posts the file
 * from a worker thread and passes the raw reply through mHandler to handleMessage on the main
 * thread. handleMessage reads the picture id from the reply and hands it to register, which posts
 * the form as JSON. The mIdImageBmpUpdating flag, guarded by the activity's monitor, tells
 * onDestroy when a worker thread is still writing the bitmap.
 */
package com.ixnenia.customer.module.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.BmpUtil;
import com.android.framework.nan.util.FileUtil;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterForCarrierActivity extends TitleActivity implements DatePickerDialog.OnDateSetListener,
        RadioGroup.OnCheckedChangeListener, Handler.Callback {

    private static final String TAG = "RegisterForCarrierActivity";

    /**
     * Request code for the camera capture; onActivityResult matches it to decide whether to decode
     * the new photo or clear the path.
     */
    private static final int REQUEST_PICK_PIC = 11291609;
    /**
     * Request code for the login screen opened when no account is stored; onActivityResult has no
     * case for it, so that result only reaches the superclass.
     */
    private static final int REQUEST_LOGIN = 12071120;
    /**
     * Bundle key that carries mIdImagePath across recreation, so the path the camera is writing to
     * survives if the activity is rebuilt while the camera app is open.
     */
    private static final String KEY_ID_IMAGE_PATH = "idImagePath";

    /** 证件图片 */
    private ImageButton mIdImageIb;
    private TextView mPicInfoTv; //点击拍照
    /**
     * Path of the ID photo file, where null or empty means no photo. It is set before the camera
     * starts and cleared on cancel, delete or decode failure. Validation, upload and register all
     * read it.
     */
    private String mIdImagePath;
    /**
     * Decoded bitmap shown in mIdImageIb. The decode worker writes it and the upload worker reads
     * it, and it is recycled when replaced, deleted or on destroy.
     */
    private Bitmap mIdImageBmp;
    /** 删除图片 */
    private ImageButton mDeletePicIb;

    /** 拿照片 */
    private ImageButton mTakePicIb;

    /** 姓名 */
    private EditText mNameEt;
    /** 出生日期 */
    private TextView mBirthDateTv;
    /** 性别 */
    private RadioGroup mSexSelector;
    /** 常住地址 */
    private EditText mAddress;
    /** 身份证号 */
    private EditText mIdNum;
    /** 紧急联系人姓名*/
    private EditText mEmergencyName;
    /** 紧急联系人电话 */
    private EditText mEmergencyPhone;
    /**紧急联系人与当事人关系 */
    private EditText mEmergencyRelationShip;

    /**
     * Created once in onCreateInit. After recreation, the copy still held by the fragment manager
     * is found again through DATEPICKER_TAG.
     */
    private DatePickerDialog mDatePickerDialog;
    private static final String DATEPICKER_TAG = "datepicker";

    private enum Sex {male, female};
    /**
     * Stays male until the radio group reports a change; register sends male as 1 and female as 2.
     */
    private Sex mSex = Sex.male;


    /**
     * Message codes posted from the upload worker; handleMessage treats the two error codes the
     * same way, with one network-error toast.
     */
    private static final int WHAT_CLIENT_ERROR = 12071750;
    private static final int WHAT_IO_ERROR = 12071751;
    private static final int WHAT_POST_SUCC = 12071752;

    /**
     * Built on the main thread in onCreateInit, so handleMessage runs there and may touch views
     * and start register.
     */
    private Handler mHandler;

    /**
     * True while a worker thread is writing mIdImageBmp to disk; onDestroy skips the recycle while
     * it is set.
     */
    private boolean mIdImageBmpUpdating = false;

    /**
     * Binds the form views, prepares the date picker and restores the photo path. It must run
     * before any click or result, since every handler uses these fields.
     */
    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mNameEt=(EditText)findViewById(R.id.et_name);
        //性别
        mSexSelector = (RadioGroup) findViewById(R.id.rg_sex_selector);
        mSexSelector.setOnCheckedChangeListener(this);
        //出生日期
        mBirthDateTv = (TextView) findViewById(R.id.tv_birth_date);
        //地址
        mAddress = (EditText) findViewById(R.id.et_common_address);
        //身份证号
        mIdNum=(EditText)findViewById(R.id.et_id_number);
        //相机
        mTakePicIb = (ImageButton) findViewById(R.id.take_pic_ib);
        //删除图片按钮
        mDeletePicIb = (ImageButton) findViewById(R.id.delete_pic_ib);
        //手机或身份证图片
        mIdImageIb = (ImageButton) findViewById(R.id.pic_ib);
        //手机或身份证图片下面提示信息
        mPicInfoTv = (TextView) findViewById(R.id.pic_info_tv);
        //紧急联系人姓名
        mEmergencyName = (EditText) findViewById(R.id.et_emergency_person_name);
        //紧急联系人电话
        mEmergencyPhone = (EditText) findViewById(R.id.et_emergency_person_phone);
        //紧急联系人与当事人关系
        mEmergencyRelationShip = (EditText) findViewById(R.id.et_emergency_person_relationship);
        // The picker opens on today's date; the year range and tap behaviour are only set when it
        // is shown.
        final Calendar calendar = Calendar.getInstance();
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), false);
        // On recreation the photo path comes back from the bundle. A date picker still attached
        // under DATEPICKER_TAG gets this new instance as its listener, so a date chosen in it
        // reaches mBirthDateTv.
        if(savedInstanceState != null) {
            mIdImagePath = savedInstanceState.getString(KEY_ID_IMAGE_PATH);
            DatePickerDialog dpd = (DatePickerDialog) getFragmentManager()
                    .findFragmentByTag(DATEPICKER_TAG);
            if(dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
        // Created after the views, because upload messages go to handleMessage, which uses them.
        mHandler = new Handler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is put into the bundle; the bitmap is not saved.
        outState.putString(KEY_ID_IMAGE_PATH, mIdImagePath);
    }

    @Override
    protected void onDestroy() {
        // Not recycled while the decoding or upload thread is saving it, see mIdImageBmpUpdating.
        synchronized (this) {
            if ((mIdImageBmp != null) && (!mIdImageBmpUpdating) && (!mIdImageBmp.isRecycled())) {
                mIdImageBmp.recycle();
                mIdImageBmp = null;
            }
        }
        super.onDestroy();
    }


    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.bws_register_for_carrier);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {

            // Opens the full-size view only when a photo path exists; otherwise the click does
            // nothing.
            case R.id.pic_ib://查看大图
                Intent intent = new Intent(this, PictureActivity.class);
                if (!TextUtils.isEmpty(mIdImagePath)) {
                    intent.putExtra("picturePath", mIdImagePath);
                    startActivity(intent);
                }
                break;

            case R.id.delete_pic_ib:
                // Clearing the path first sends updateIdImage down its empty branch, which
                // recycles the bitmap and brings the camera button back.
                mIdImagePath = null;
                updateIdImage();
                break;

            case R.id.take_pic_ib:
                // A null temp path ends in the storage toast. Otherwise the path is stored before
                // the camera starts, so that onActivityResult and onSaveInstanceState know where
                // the photo will land through EXTRA_OUTPUT.
                String fileName1 = FileHelper.getTempImagePath();
                if (fileName1 != null) {
                    mIdImagePath = fileName1;
                    File file = new File(fileName1);
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(it, REQUEST_PICK_PIC);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.check_sdcard), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_register:
                // Fields are checked in form order, and the first empty one shows its toast and
                // stops. Only when all pass does the upload begin. The birth date counts as
                // missing while its label still shows the prompt string.
                if (mNameEt.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, R.string.name_hint, Toast.LENGTH_SHORT).show();
                } else if (mBirthDateTv.getText().toString().trim().equals(getString(R.string.bws_select_birth_date))) {
                    Toast.makeText(this, R.string.bws_select_birth_date, Toast.LENGTH_SHORT).show();
                } else if (mAddress.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, R.string.bws_input_common_address, Toast.LENGTH_SHORT).show();
                } else if (mIdNum.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, R.string.bws_input_id_number, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mIdImagePath)) {
                    Toast.makeText(this, R.string.bws_upload_id_pic, Toast.LENGTH_SHORT).show();
                } else if (mEmergencyName.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, R.string.bws_input_emergency_person_name, Toast.LENGTH_SHORT).show();
                } else if (mEmergencyPhone.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, R.string.bws_input_emergency_person_phone, Toast.LENGTH_SHORT).show();
                } else if (mEmergencyRelationShip.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, R.string.bws_input_emergency_person_relationship, Toast.LENGTH_SHORT).show();
                } else {
                    uploadImgAndRegister();
                }
                break;

            case R.id.tv_birth_date:
                // Years 1950 to 2028 can be picked, and one tap on a day closes the dialog. The
                // tag lets onCreateInit find the dialog again after recreation.
                mDatePickerDialog.setVibrate(false);
                mDatePickerDialog.setYearRange(1950, 2028);
                mDatePickerDialog.setCloseOnSingleTapDay(true);
                mDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
                break;

            default:
                super.onBtnClick(view);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids other than the two buttons leave mSex unchanged.
        switch (checkedId) {
            case R.id.rb_male:
                mSex = Sex.male;
                break;
            case R.id.rb_female:
                mSex = Sex.female;
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_for_carrier;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On camera success the file at mIdImagePath is decoded and shown. On cancel the path is
        // cleared so validation counts no photo. The superclass still receives every result,
        // including REQUEST_LOGIN.
        switch (requestCode) {
            case REQUEST_PICK_PIC:
                if (resultCode == RESULT_OK) {
                    updateIdImage();
                } else {
                    mIdImagePath = null;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty path resets the view to the camera prompt and frees the bitmap. Otherwise the old
     * bitmap is freed, the prompt is hidden and a worker decodes the new file; the preview and
     * delete button appear only when that worker finishes.
     */
    private void updateIdImage() {
        Log.i(TAG, "mIdImagePath:" + mIdImagePath);
        if (mIdImagePath == null || mIdImagePath.isEmpty()) {
            if ((mIdImageBmp != null) && (!mIdImageBmp.isRecycled())) {
                mIdImageBmp.recycle();
                mIdImageBmp = null;
            }
            mTakePicIb.setVisibility(View.VISIBLE);
            mPicInfoTv.setVisibility(View.VISIBLE);
            mIdImageIb.setVisibility(View.GONE);
            mIdImageIb.setImageBitmap(null);
            mDeletePicIb.setVisibility(View.GONE);
        } else {
            if ((mIdImageBmp != null) && (!mIdImageBmp.isRecycled())) {
                mIdImageBmp.recycle();
                mIdImageBmp = null;
            }
            mTakePicIb.setVisibility(View.GONE);
            mPicInfoTv.setVisibility(View.GONE);
            // Decoding and re-saving run off the main thread. The bitmap from getBmp is written
            // back to the same path, so the later upload sends this version of the file. View
            // changes go back through runOnUiThread. The flag holds off the recycle in onDestroy
            // until the file is written.
            mIdImageBmpUpdating = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "mIdImagePath:" + mIdImagePath);
                    mIdImageBmp = BmpUtil.getBmp(mIdImagePath , 500.0F, 500.0F, 100);
                    BmpUtil.saveBmpAsFile(mIdImageBmp, new File(mIdImagePath));
                    // Cleared once the file is saved and before the views are updated, so
                    // onDestroy may recycle from here on.
                    mIdImageBmpUpdating = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap means decoding failed. The path is cleared, so the
                            // camera button comes back for another try.
                            if (mIdImageBmp != null) {
                                Log.i(TAG, "photo height:" + mIdImageBmp.getHeight());
                                mIdImageIb.setVisibility(View.VISIBLE);
                                mIdImageIb.setImageBitmap(mIdImageBmp);
                                mDeletePicIb.setVisibility(View.VISIBLE);
                            } else {
                                mIdImageIb.setVisibility(View.GONE);
                                mDeletePicIb.setVisibility(View.GONE);
                                mIdImagePath = null;
                                updateIdImage();
                                Toast.makeText(RegisterForCarrierActivity.this, "Picture error",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }



    /**
     * 先上传图片成功才可以提交注册，返回图片id
     */
    private void uploadImgAndRegister() {
        // Validation already requires a non-empty path, and this check stops the worker from
        // building a File from null.
        if (mIdImagePath == null) {
            return;
        }
        final SQLOpenHelper sqlHelper = SQLOpenHelper.getInstance(this);
        final Account account = sqlHelper.getAccount();
        // With no stored account, the app state is reset and login opens. The form keeps its
        // contents, and nothing is sent until register is pressed again.
        if (account == null) {
            //保存的账号信息为空
            KDLApplication.resetVariables();
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        } else {
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(mIdImagePath);
                    Bitmap bmp;
                    // The flag is raised and the reference taken under the same lock onDestroy
                    // holds. Either onDestroy recycled first, which the isRecycled check below
                    // catches, or it sees the flag and leaves the bitmap alone.
                    synchronized (RegisterForCarrierActivity.this) {
                        mIdImageBmpUpdating = true;
                        bmp = mIdImageBmp;
                    }
                    if ((bmp != null) && (!bmp.isRecycled())) {
                        BmpUtil.saveBmpAsFile(bmp, file);
                    }
                    synchronized (RegisterForCarrierActivity.this) {
                        mIdImageBmpUpdating = false;
                    }
                    Log.i(TAG, "saveFile:" + file.getPath());
                    // Upload fields are the account token, the app's version name (left out if the
                    // package lookup throws) and the device type.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", account.getToken());
                    try {
                        params.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    params.put("deviceType", "android");
                    try {
                        // postFile blocks this worker. The reply string travels as the message
                        // object, and each exception type maps to its own error code, so all UI
                        // work happens in handleMessage.
                        String postResult = FileUtil.postFile(AppConst.RequestResource.ACTION_UPLOAD_IMG, params, file.getPath());
                        Message msg = new Message();
                        msg.what = WHAT_POST_SUCC;
                        msg.obj = postResult;
                        mHandler.sendMessage(msg);
                    } catch (ClientProtocolException e) {
                        mHandler.sendEmptyMessage(WHAT_CLIENT_ERROR);
                        e.printStackTrace();
                    } catch (IOException e) {
                        mHandler.sendEmptyMessage(WHAT_IO_ERROR);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }



    /**
     * Receives the picture id taken from data.pid in the upload reply; the form is sent only after
     * the upload has succeeded.
     */
    private void register(final int imageId) {
        final SQLOpenHelper sqlHelper = SQLOpenHelper.getInstance(this);
        final Account account = sqlHelper.getAccount();
        if (account == null) {
            //保存的账号信息为空
            KDLApplication.resetVariables();
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            return;
        }
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put("name", mNameEt.getText().toString().trim());

            // Starts at 1, so a value outside the two cases would be sent as male.
            int sexInt = 1;
            switch (mSex) {
                case male:
                    sexInt = 1;
                    break;

                case female:
                    sexInt = 2;
                    break;

                default:
                    break;
            }
            infoObj.put("sex", sexInt);
            // The birthday is the label text written by onDateSet, for example "1990-3-7" with no
            // zero padding.
            infoObj.put("birthday", mBirthDateTv.getText().toString().trim());

            infoObj.put("address", mAddress.getText().toString().trim());
            infoObj.put("icNum", mIdNum.getText().toString().trim());
            infoObj.put("icImg", imageId);
            infoObj.put("emergencyContactName", mEmergencyName.getText().toString().trim());

            infoObj.put("emergencyContactPhone", mEmergencyPhone.getText().toString().trim());
            infoObj.put("emergencyContactRelationship", mEmergencyRelationShip.getText().toString().trim());

            // Util.createReqParams builds the base parameters from the stored account, and the
            // whole form travels as one JSON string under "info".
            RequestParams params = Util.createReqParams(account);
            params.put("info", infoObj.toString());
            // 参数含账号凭证和身份证号，不写入日志
            Log.i(TAG, "register request");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(AppConst.HTTP_OUT_TIME);
            showProgressDialog();
            client.post(AppConst.RequestLogin.ACTION_REGISTER_CARRIER, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, "onSuccess:" + response.toString());
                    dismissProgressDialog();
                    try {
                        // A false return from Util.handleRspError means the reply carried no
                        // error. The activity then finishes, and for a positive id a worker
                        // renames the photo to FileHelper.getOrderImagePath(imageId).
                        if (!Util.handleRspError(RegisterForCarrierActivity.this, response)) {
                            finish();
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    if (imageId > 0) {
                                        String newFilePath = FileHelper.getOrderImagePath(imageId);
                                        File newFile = new File(newFilePath);
                                        File oldfile = new File(mIdImagePath);
                                        oldfile.renameTo(newFile);
                                        mIdImagePath = null;
                                    }
                                }
                            }).start();

                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the reply ends in the parse-error
                        // toast instead of crashing the callback.
                        Toast.makeText(RegisterForCarrierActivity.this, R.string.json_parse_exception,
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }


                // The three failure overloads cover a JSON object, a plain string and a JSON array
                // body. Each one dismisses the progress dialog, and only this one shows the
                // network toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    Log.i(TAG, "onFailure:" + statusCode);
                    dismissProgressDialog();
                    Toast.makeText(RegisterForCarrierActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.i(TAG, "onFailure 1:" + statusCode+responseString);
                    dismissProgressDialog();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    Log.i(TAG, "onFailure 2:" + statusCode);
                    dismissProgressDialog();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }


            });
        } catch (JSONException e) {
            dismissProgressDialog();
            Toast.makeText(this, R.string.json_combine_exception, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread. A success errno leads to data.pid and then register, an auth
     * failure goes to Util.onAuthFailLogin, and any other errno only dismisses the dialog. The
     * dialog is dismissed before register shows its own. Returning false leaves the message to the
     * Handler, which has no other handling here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_CLIENT_ERROR:
            case WHAT_IO_ERROR:
                dismissProgressDialog();
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;
            case WHAT_POST_SUCC:
                JSONObject response;
                try {
                    response = new JSONObject((String) msg.obj);
                    KDLResponse resp = new KDLResponse(response);
                    if (AppConst.errno.RESULT_SUCESS == resp.getErrno()) {
                        dismissProgressDialog();
                        // Throws JSONException when "data" or "pid" is missing, which ends in the
                        // parse toast below.
                        int idImageId = response.getJSONObject("data").getInt("pid");
                        register(idImageId);

                    } else if (AppConst.errno.RESULT_AUTH_FAIL == resp.getErrno()) {
                        dismissProgressDialog();
                        //cookie过期
                        Util.onAuthFailLogin(this);
                    }else {
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    Toast.makeText(this, R.string.json_parse_exception,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, as seeded from Calendar.MONTH, hence the +1. For
        // example, year 1990, month 2 and day 7 give "1990-3-7".
        mBirthDateTv.setText(year + "-" + (month+1) + "-" + day);
    }
}
