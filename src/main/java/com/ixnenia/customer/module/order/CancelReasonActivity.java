/*
 * Lets the user pick a cancellation reason from a string-array resource and returns it to the
 * caller as an activity result. Tapping a row stores its index and redraws the list so that row's
 * star lights up. The last row is a free-text reason whose input box appears only while it is
 * selected, and its text is captured through this activity's TextWatcher. Confirm returns the
 * 1-based reason index, plus the typed text for the last row; cancel returns RESULT_CANCELED.
 */
package com.ixnenia.customer.module.order;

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

public class CancelReasonActivity extends Activity implements
		AdapterView.OnItemClickListener, TextWatcher {

	public static final String ITEM_POSITON = "itemPositon";
	public static final String ITEM_INPUT_CONTENT = "itemContent";

	final String TAG = this.getClass().getSimpleName();

	private String[] mResons;
	private ListView mListView;
	private CancelListAdapter mAdapter;
	private int mSelectPosition;
	private String mInputReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_cancel);
		mResons = getResources().getStringArray(R.array.cancelReason);
		// -1 means nothing is selected yet; confirming in that state sends index 0.
		mSelectPosition = -1;
		mListView = (ListView) findViewById(R.id.lv_cancel);
		mAdapter = new CancelListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		super.onCreate(savedInstanceState);
	}

	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_negative:
			CancelReasonActivity.this.setResult(RESULT_CANCELED);
			CancelReasonActivity.this.finish();
			break;

		case R.id.btn_positive:
			Intent intent = new Intent();
			// The last row requires typed text. For example, with five reasons, selecting index 4
			// with no text shows a toast and keeps the screen open; with text, it returns 5 plus
			// the text.
			if (mSelectPosition == mResons.length - 1) {
				if (mInputReason == null || mInputReason.isEmpty()) {
					Toast.makeText(CancelReasonActivity.this,
							R.string.input_reason, Toast.LENGTH_SHORT).show();
					return;
				} else {
					intent.putExtra(ITEM_INPUT_CONTENT, mInputReason);
				}
			}
			intent.putExtra(ITEM_POSITON, mSelectPosition + 1);// 下标从0开始对应服务器接口的1
			CancelReasonActivity.this.setResult(RESULT_OK, intent);
			CancelReasonActivity.this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mSelectPosition = position;
		// The redraw makes getView move the bright star and show or hide the input box.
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
			if (convertView == null) {
				holder = new ViewHolder();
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

			// Views are recycled, so every row must set its star explicitly rather than keep a
			// previous row's state.
			if (position == mSelectPosition) {
				holder.itemIv.setImageResource(R.drawable.star_bright);
			} else {
				holder.itemIv.setImageResource(R.drawable.star_dark);
			}

			// The input box is visible only when the last row is also the selected one; any other
			// row hides it.
			if (position == mResons.length - 1 && position == mSelectPosition) {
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
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the latest text for the check in onBtnClick; this is the only way the typed reason
		// reaches the result intent.
		mInputReason = s.toString();
	}
}
