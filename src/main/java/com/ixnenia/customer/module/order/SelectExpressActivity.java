/*
 * Shows the express companies fetched from the server and returns the one the user taps to the
 * calling activity. onCreateInit attaches an inner adapter to the ListView and posts the request.
 * The response handler parses every entry into Express objects, swaps them into mExpressInfoList
 * and notifies the adapter, which reads that same list for each row. A tap looks up the Express at
 * the clicked position, puts its name and id into a result Intent under EXPRESS_NAME and
 * EXPRESS_ID with RESULT_OK, and finishes.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.expressCompany.object.Express;
import com.ixnenia.customer.utils.ImageViewLoader;
import com.ixnenia.framework.model.KDLResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SelectExpressActivity extends TitleActivity implements AdapterView.OnItemClickListener {
    public  final String TAG = getClass().getSimpleName();
    private ListView mExpressListView;
    private ExpressAdapter mExpressAdapter;
    /**
     * Shared by the response handler, the adapter and the click handler. It is filled in place and
     * never reassigned, so the adapter always reads the current contents.
     */
    private List<Express> mExpressInfoList = new ArrayList<>();

    /**
     * Keys of the result Intent extras; the caller reads the chosen company's id and name back
     * under these names.
     */
    public static final String EXPRESS_ID = "expressId";
    public static final String EXPRESS_NAME = "expressName";

    @Override
    public void onCreateInit(Bundle savedInstanceStatus) {
        mExpressListView = (ListView) findViewById(R.id.express_list);
        mExpressAdapter = new ExpressAdapter();
        mExpressListView.setAdapter(mExpressAdapter);
        mExpressListView.setOnItemClickListener(this);
        // Posted after the adapter is set, so the response refreshes a list that is already
        // attached; until it arrives the list is empty.
        new GetExpressList().post();
    }

    private class GetExpressList extends com.ixnenia.customer.module.expressCompany.Express.getList {
        public GetExpressList() {
            super(SelectExpressActivity.this);
        }
        @Override
        protected void onHttpResultSuccess(KDLResponse respData) {
            try {
                JSONArray expressArray = respData.getDataArray();
                int length = expressArray.length();
                // Every entry is parsed into a local list first. If any getJSONObject or Express
                // constructor throws, the catch runs before mExpressInfoList is touched, so the
                // companies already shown stay as they were.
                List<Express> parsedList = new ArrayList<>();
                for(int i = 0;i < length ;i++) {
                    parsedList.add(new Express(expressArray.getJSONObject(i)));
                }
                // Cleared before filling so a repeated response replaces the list instead of
                // appending duplicates.
                mExpressInfoList.clear();
                mExpressInfoList.addAll(parsedList);
                mExpressAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure only shows a toast; the request is not sent again.
                Toast.makeText(SelectExpressActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return getResources().getString(R.string.select_company);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_express ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.express_list: {
                // position indexes mExpressInfoList directly, because the adapter's rows map one
                // to one onto that list.
                Express express = mExpressInfoList.get(position);
                Intent intent = new Intent();
                intent.putExtra(EXPRESS_NAME, express.getExpressName());
                intent.putExtra(EXPRESS_ID, express.getExpressId());
                // The caller receives RESULT_OK with both extras, and finishing right away returns
                // control to it.
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }
    private class ExpressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mExpressInfoList != null ? mExpressInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mExpressInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated and its three views are cached in a
            // ViewHolder tag only when convertView is null; a recycled row reuses the cached
            // views, so logo, name and phone must all be set again below to overwrite the previous
            // company's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectExpressActivity.this).inflate(R.layout.item_other_company, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.expressLogo = (ImageView)convertView.findViewById(R.id.item_company_logo);
                viewHolder.expressName = (TextView) convertView.findViewById(R.id.item_company_name);
                viewHolder.expressPhone = (TextView) convertView.findViewById(R.id.item_company_phone_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Express express = mExpressInfoList.get(position);
            ImageViewLoader.from().loadImage(viewHolder.expressLogo, express.getExpressLogo());
            viewHolder.expressName.setText(express.getExpressName());
            viewHolder.expressPhone.setText(express.getExpressPhone());
            return convertView;
        }

        private class ViewHolder {
            ImageView expressLogo;
            TextView expressName;
            TextView expressPhone;
        }
    }
}
