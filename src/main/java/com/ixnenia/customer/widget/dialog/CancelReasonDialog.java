/*
 * Offers a single-choice list of cancellation reasons with a parallel array of integer codes, both
 * loaded from resources chosen by the type given at construction. Tapping a row records its
 * position and rebinds the list, so the chosen row shows the bright star. The last row is a
 * free-text reason: when selected it shows an EditText, and the dialog tracks that text as a
 * TextWatcher. The positive button sends the chosen code to the listener, plus the typed text for
 * the last row; the negative button only dismisses and reports.
 */
package com.ixnenia.customer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;

import java.util.Arrays;

public class CancelReasonDialog extends Dialog implements AdapterView.OnItemClickListener,TextWatcher,View.OnClickListener {
	
	/**
	 * Default type, also used by the one-argument constructor. Any value other than TYPE_ACCEPTED
	 * selects the second pair of arrays.
	 */
	public static final int TYPE_NEW = 0;
	/** 接单后 */
	public static final int TYPE_ACCEPTED = 1;

	final String TAG = getClass().getSimpleName();
	
	private Context mContext;
	private MyReasonDialogListener mReasonListener;
	
	private ListView mListView;
	private CancelListAdapter mAdapter;
	
	/**
	 * Reason text and code share the same list position as index, so each pair of resource arrays
	 * needs matching length and order.
	 */
	private String[] mResons;
	private int[] mResonCodes;
	/**
	 * Starts at 0, so the first row is selected before any tap.
	 */
	private int mSelectPosition;
	/**
	 * Holds the last text typed in the last row's field. It is kept when another row is selected
	 * and is read only when the last row is chosen.
	 */
	private String mInputReason;
	
	public interface MyReasonDialogListener {
		public void onCancelPosBtnClick(int reasonCode,String input);
		public void onCancelNegBtnClick();
	}
	
	public CancelReasonDialog(Context context) {
		super(context, R.style.DialogTheme);
		init(context,TYPE_NEW);
	}
	
	public CancelReasonDialog(Context context,int type) {
		super(context, R.style.DialogTheme);
		init(context,type);
	}

	private void init(Context context,int type) {
		setContentView(R.layout.dialog_my_reason);
		mContext = context;
		
		Resources resources = context.getResources();
		if (type==TYPE_ACCEPTED) {
			mResons = resources.getStringArray(R.array.cancelReason);
			mResonCodes = context.getResources().getIntArray(R.array.cancelReasonCode);
		} else {
			mResons = resources.getStringArray(R.array.cancelReason2);
			mResonCodes = context.getResources().getIntArray(R.array.cancelReasonCode2);
		}
		Log.i(TAG, "mResonCodes:"+Arrays.toString(mResonCodes));
		mSelectPosition = 0;
		mListView = (ListView) findViewById(R.id.lv_cancel);
		mAdapter = new CancelListAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		findViewById(R.id.dialog_pos_btn).setOnClickListener(this);
		findViewById(R.id.dialog_neg_btn).setOnClickListener(this);
	}
	
	public void setMyReasonDialogListener(MyReasonDialogListener listener) {
		this.mReasonListener = listener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectPosition = position;
		// Rebinding every visible row moves the star and shows or hides the text field.
		mAdapter.notifyDataSetChanged();
	}
		
	private class CancelListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		
		public CancelListAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return mResons.length;
		}

		@Override
		public Object getItem(int position) {
			return mResons[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and a reused view keeps its ViewHolder in its tag, so every field
			// below must be set on each bind.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_cancel_list, null);
				holder.itemIv = (ImageView) convertView.findViewById(R.id.item_iv);
				holder.itemTv = (TextView) convertView.findViewById(R.id.item_tv);
				holder.itemEt = (EditText) convertView.findViewById(R.id.item_et);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (position==mSelectPosition) {
				holder.itemIv.setImageResource(R.drawable.star_bright);
			} else {
				holder.itemIv.setImageResource(R.drawable.star_dark);
			}
			
			// Only the last row shows its text field while selected; every other row hides it. Each
			// bind while it is selected adds the dialog as a watcher again, and every registration
			// only rewrites mInputReason.
			if (position==mResons.length-1 && position==mSelectPosition) {
				holder.itemEt.setVisibility(View.VISIBLE);
				holder.itemEt.addTextChangedListener(CancelReasonDialog.this);
				holder.itemEt.requestFocus();
			} else {
				holder.itemEt.setVisibility(View.GONE);
				holder.itemEt.clearFocus();
			}
			
			holder.itemTv.setText(mResons[position]);
			
			return convertView;
		}

		
	}
	
	private class ViewHolder {
		ImageView itemIv;
		TextView itemTv;
		EditText itemEt;
	}

	@Override
	public void afterTextChanged(Editable s) {
		mInputReason = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_pos_btn:
			// The last row needs non-empty typed text. With a one-row array, that row is also the
			// default selection, so input is required at once.
			if (mSelectPosition==mResons.length-1) { 
				if (mInputReason==null || mInputReason.isEmpty()) {
					Toast.makeText(mContext, R.string.input_reason, Toast.LENGTH_SHORT).show();
				} else {
					dismiss();
					if (mReasonListener!=null) {
						mReasonListener.onCancelPosBtnClick(mResonCodes[mSelectPosition],mInputReason);
					}
				}
			} else if (mSelectPosition>=0){
				dismiss();
				if (mReasonListener!=null) {
					// Fixed reasons pass null as the input text.
					mReasonListener.onCancelPosBtnClick(mResonCodes[mSelectPosition],null);
				}
			} else {
				Toast.makeText(mContext, R.string.select_reason, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.dialog_neg_btn:
			dismiss();
			if (mReasonListener!=null) {
				mReasonListener.onCancelNegBtnClick();
			}
			break;
		default:
			break;
		}
	}

	
	
}
