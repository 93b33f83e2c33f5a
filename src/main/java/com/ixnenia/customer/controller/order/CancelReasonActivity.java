/*
 * Lets the user pick an order-cancellation reason from the cancelReason string array and returns
 * it to the caller. Tapping a row records mSelectPosition and redraws the list, which lights that
 * row's star. When the tapped row is the last one, a text box appears, and its text is copied into
 * mInputReason by afterTextChanged. The confirm button returns RESULT_OK with the 1-based
 * position, plus the typed text for the last row. The cancel button returns RESULT_CANCELED.
 */
package com.ixnenia.customer.controller.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 取消原因页面
 * 
 * 
 */
public class CancelReasonActivity extends Activity implements
		AdapterView.OnItemClickListener, TextWatcher {

	final String TAG = getClass().getSimpleName();

	/**
	 * Extra keys of the result intent that the calling page reads.
	 */
	public static final String ITEM_POSITON = "itemPositon";
	public static final String ITEM_INPUT_CONTENT = "itemContent";

	private String[] mResons;
	private int mSelectPosition;
	private ListView mListView;
	private CancelListAdapter mAdapter;
	private String mInputReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_cancel);
		mResons = getResources().getStringArray(R.array.cancelReason);
		// -1 means nothing is chosen yet; no row matches it, so every star is drawn dark.
		mSelectPosition = -1;
		mListView = (ListView) findViewById(R.id.lv_cancel);
		mAdapter = new CancelListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * 按钮点击回调
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive:
			Intent i = new Intent();
			// The last reason needs free text. With five reasons, choosing position 4 with an
			// empty box shows a toast and keeps the page open.
			if (mSelectPosition == mResons.length - 1) {
				if (null != mInputReason && !mInputReason.isEmpty()) {
					i.putExtra(ITEM_INPUT_CONTENT, mInputReason);
				} else {
					Toast.makeText(this, R.string.input_reason, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// The position is sent 1-based: row 0 becomes 1, and confirming with nothing chosen
			// sends 0.
			i.putExtra(ITEM_POSITON, mSelectPosition + 1);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.btn_negative:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mSelectPosition = position;
		// Redrawing is what moves the bright star and shows or hides the text box.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * listview适配器
	 * 
	 * 
	 */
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
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the layout params of the row's root are not
				// applied from the list.
				convertView = inflater.inflate(R.layout.item_cancel_list, null);
				holder.itemIv = (ImageView) convertView
						.findViewById(R.id.item_iv);
				holder.itemTv = (TextView) convertView
						.findViewById(R.id.item_tv);
				holder.itemEt = (EditText) convertView
						.findViewById(R.id.item_et);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == mSelectPosition) {
				holder.itemIv.setImageResource(R.drawable.star_bright);
			} else {
				holder.itemIv.setImageResource(R.drawable.star_dark);
			}

			// The text box is shown only for the last row while it is selected. Any other row,
			// recycled or not, hides it.
			if (position == (mResons.length - 1)
					&& position == mSelectPosition) {
				holder.itemEt.setVisibility(View.VISIBLE);
				holder.itemEt.addTextChangedListener(CancelReasonActivity.this);
			} else {
				holder.itemEt.setVisibility(View.GONE);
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// onBtnClick reads the typed reason from this field, not from the EditText.
		mInputReason = s.toString();
	}

}
