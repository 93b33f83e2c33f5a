/*
 * Fragment form that collects a contact name, a phone number and an address picked through
 * BwsAddressSearchActivity. In onCreate it reads the host activity's intent for the city and
 * coordinates. In onCreateView it prefills the form from either a database id ("bwsContactId") or
 * a parcelled contact ("bwsContactInfo"). On confirm, with the toggle on, it inserts or updates
 * the contact through SQLOpenHelper and returns the id; with the toggle off, it returns the
 * contact itself. Either way it then sets the host's result and finishes the host. onAttach must
 * precede onCreate because mContext feeds SQLOpenHelper.getInstance.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixnenia.customer.R;
import com.ixnenia.customer.utils.SQLOpenHelper;

/**
 * Bws地址输入的Fragment
 */

public class BwsAddressInputFragment extends Fragment
        implements View.OnClickListener {

    public static final String TAG = "BwsAddressInputFragment";

    // 请求获取地址
    public static final int REQUEST_GET_ADDRESS = 120098231;

    private EditText mNameEt;
    private EditText mMobileEt;
    private TextView mAddressTv;
    private ToggleButton mToggleButton;
    private Button mConfirmButton;

    private BwsAddress mAddress;
    private SQLOpenHelper mSqlHelper;

    // 常用地址id，如果用来更新常用地址，则提供相应的id
    private static final int IDLE_ID = -1;
    /**
     * IDLE_ID means confirm inserts a new row; any other value makes confirm update that row
     * instead.
     */
    private int mId = IDLE_ID;

    /**
     * Set in onAttach and used in onCreate for SQLOpenHelper, so it relies on the framework
     * calling onAttach first.
     */
    private Context mContext;
    private String mCurrentCity;
    private double mLng;
    private double mLat;

    /**
     * The host activity's launch intent, captured in onCreate and read again by onCreateView and
     * the address click.
     */
    private Intent intent;

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mSqlHelper = SQLOpenHelper.getInstance(mContext);

        // The extras belong to the host activity, so this fragment shares its launch parameters.
        intent = getActivity().getIntent();
        if (intent != null) {

            mCurrentCity = intent.getStringExtra("currentCity");
            mLng = intent.getDoubleExtra("lng", 0.0);
            mLat = intent.getDoubleExtra("lat", 0.0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_bws_input_address, container, false);

        mNameEt = (EditText) view.findViewById(R.id.et_name);
        mMobileEt = (EditText) view.findViewById(R.id.et_phone);
        mAddressTv = (TextView) view.findViewById(R.id.tv_address);
        mAddressTv.setOnClickListener(this);

        mToggleButton = (ToggleButton) view.findViewById(R.id.tg_save_common_used);

        mConfirmButton = (Button) view.findViewById(R.id.btn_confirm_address);
        mConfirmButton.setOnClickListener(this);

        // An id extra takes precedence over a parcelled contact. mId takes the extra even when it
        // is not positive, but only positive ids are looked up. For example, an id of 0 loads
        // nothing, yet confirm will then update id 0 rather than insert, because 0 is not IDLE_ID.
        if (intent.hasExtra("bwsContactId")) {
            mId = intent.getIntExtra("bwsContactId", IDLE_ID);
            if (mId > 0) {
                SQLOpenHelper sqlOpenHelper = SQLOpenHelper.getInstance(mContext);
                BwsContact contact = sqlOpenHelper.getBwsContactById(mId);
                updateUserInfo(contact);
            }
        } else if(intent.hasExtra("bwsContactInfo")) {
            // A contact passed by value leaves mId at IDLE_ID, so saving it with the toggle on
            // inserts a new row.
            BwsContact contact = intent.getParcelableExtra("bwsContactInfo");
            if (contact != null) {
                updateUserInfo(contact);
            }
        }

        return view;
    }

    /**
     * Also seeds mAddress with the contact's coordinates so confirm works without re-picking; a
     * null contact is ignored.
     */
    private void updateUserInfo(BwsContact contact) {

        if (contact != null) {
            mNameEt.setText(contact.getName());
            mMobileEt.setText(contact.getPhone());
            mAddressTv.setText(contact.getAddress());
            mAddress = new BwsAddress(contact.getAddress(), contact.getLng(), contact.getLat());
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_address:
                // 跳转到地址搜索页
                if (intent != null) {
                    Intent intent = new Intent(mContext, BwsAddressSearchActivity.class);
                    intent.putExtra("currentCity", mCurrentCity);
                    intent.putExtra("lng", mLng);
                    intent.putExtra("lat", mLat);
                    // The fragment's own startActivityForResult is used so the result is delivered
                    // to this fragment's onActivityResult.
                    startActivityForResult(intent, REQUEST_GET_ADDRESS);
                }

                break;
            case R.id.btn_confirm_address:
                // 姓名、电话、地址都填写后，按需保存为常用地址，并将结果返回给调用的activity
                String name = mNameEt.getText().toString().trim();
                if (name.length() <= 0) {
                    Toast.makeText(getActivity(), R.string.name_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                String mobile = mMobileEt.getText().toString().trim();

                if (mobile.length() <= 0) {
                    Toast.makeText(getActivity(), R.string.phone_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                String addrDetail = mAddressTv.getText().toString().trim();
                if (addrDetail.length() <= 0) {
                    Toast.makeText(getActivity(), R.string.input_addr_detail, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mAddress != null) {
                    // The coordinates come from mAddress, the last loaded or picked location, not
                    // from the label text.
                    BwsContact contact = new BwsContact(name, mobile,
                            mAddress.getAddress(), mAddress.getLng(), mAddress.getLat());

                    Intent intent = new Intent();
                    // 如果选择了保存为常用地址
                    if (mToggleButton.isChecked()) {
                        int addressId = IDLE_ID;
                        if (mId == IDLE_ID) {
                            // 新插入
                            Log.i(TAG, "insertBwsContact");
                            // The insert's long row id is narrowed to int before it is returned.
                            addressId = (int) mSqlHelper.insertBwsContact(contact);
                        } else {
                            // update
                            Log.i(TAG, "updateContactById:" + mId);
                            // Only a positive update result keeps mId. For example, a result of 0
                            // sends IDLE_ID (-1) back to the caller.
                            long index = mSqlHelper.updateBwsContactById(contact, mId);
                            if (index > 0) {
                                addressId = mId;
                            }
                        }
                        intent.putExtra("bwsContactId", addressId);
                    } else {
                        // With the toggle off, nothing is stored and the whole contact travels
                        // back as a parcelable.
                        intent.putExtra("bwsContactInfo", contact);
                    }

                    // Finishing the host closes the whole screen, not just this fragment.
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();

                } else {
                    Toast.makeText(getActivity(), R.string.input_addr_detail, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int  requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQUEST_GET_ADDRESS:
                // Cancelled results and results without the key are ignored. A null extra clears
                // mAddress, and confirm then refuses.
                if (getActivity().RESULT_OK == resultCode
                        && intent.hasExtra("bwsSelectAddress")) {

                    mAddress = intent.getParcelableExtra("bwsSelectAddress");
                    if (mAddress != null) {
                        mAddressTv.setText(mAddress.getAddress());
                    }
                }
                break;
            default:
                // Other request codes go to the default Fragment handling.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
}
