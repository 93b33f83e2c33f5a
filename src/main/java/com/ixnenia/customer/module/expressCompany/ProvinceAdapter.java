/*
 * A filterable list of provinces that keeps two lists, the full list it was built with and the
 * list now shown. The shown list starts as the full list, and each filter pass replaces it with a
 * new list of matches. The count, item, id and row methods all read the shown list, so every row
 * position refers to the latest filter result. The AutoCompleteTextView gets the filter through
 * getFilter, runs performFiltering, and then publishResults swaps the shown list in.
 */
package com.ixnenia.customer.module.expressCompany;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixnenia.customer.utils.CityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Province suggestions for the AutoCompleteTextView of ProvinceListActivity. A typed text matches
 * a province whose name contains it or whose pinyin starts with it. Each row's tag is the province
 * id as a String, which onProvinceBtnClick reads back.
 */
public class ProvinceAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater mInflater;
    private final int mResource;
    private final List<CityUtil.Place> mPlaces;
    /**
     * The full list is never changed; only this reference moves.
     */
    private List<CityUtil.Place> mShown;
    private Filter mFilter;

    /**
     * resource: a row layout whose root is a TextView.
     */
    public ProvinceAdapter(Context context, int resource, List<CityUtil.Place> places) {
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mPlaces = places;
        mShown = mPlaces;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public CityUtil.Place getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mShown.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. The cast below only holds while the row layout's root is a
        // TextView.
        View view = convertView != null ? convertView
                : mInflater.inflate(mResource, parent, false);
        TextView tv = (TextView) view;
        CityUtil.Place place = getItem(position);
        tv.setText(place.name);
        // The tag is set on every bind, so a recycled row never keeps the id of its previous
        // place.
        view.setTag(String.valueOf(place.id));
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use, and that one instance is returned on every later
        // call.
        if (mFilter == null) {
            mFilter = new PlaceFilter();
        }
        return mFilter;
    }

    private class PlaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CityUtil.Place> found = new ArrayList<CityUtil.Place>();
            // A null constraint becomes "", which keeps every place. Otherwise the key is trimmed
            // and lowercased, e.g. " GD " becomes "gd", which matches a pinyin header "GD…". The
            // name test uses the key against the name exactly as stored.
            String key = constraint == null ? "" : constraint.toString().trim()
                    .toLowerCase(Locale.ROOT);
            for (CityUtil.Place place : mPlaces) {
                String pinyin = place.pinyinHeader == null ? "" : place.pinyinHeader
                        .toLowerCase(Locale.ROOT);
                if (key.isEmpty() || (place.name != null && place.name.contains(key))
                        || pinyin.startsWith(key)) {
                    found.add(place);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mShown = (List<CityUtil.Place>) results.values;
            // When nothing matches, the adapter is invalidated instead of refreshed, so the
            // suggestion list has no rows to show.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Choosing a suggestion puts the province name into the text field, not its id.
            return ((CityUtil.Place) resultValue).name;
        }
    }
}
