/*
 * Loads an asset of "id,name" lines into a place map keyed by numeric id, then sorts every place
 * into a province list, province-to-city lists and city-to-county lists by the digit pattern of
 * its id. It is a lazily created singleton, and the constructor reads and groups the whole file
 * synchronously through the application context. Ids divisible by 10000 are provinces, those
 * divisible by 100 are cities, and the rest are counties. A county whose city id is not in the
 * file is filed directly under its province id.
 */
package com.android.tools;

import android.content.Context;

import com.ixnenia.customer.MyApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class CityUtil {
	/**
	 * TreeMap keeps ids ascending, so the grouping loop in init adds provinces, cities and
	 * counties to their lists in id order.
	 */
	private TreeMap<Integer, Place> mPlaces;
	private ArrayList<Place> mProvinceList;
	private TreeMap<Integer, List<Place>> mProvinceCity;
	private TreeMap<Integer, List<Place>> mCityCounty;
	private static CityUtil instance;

	private CityUtil() {
		mPlaces = new TreeMap<Integer, Place>();
		mProvinceList = new ArrayList<Place>();
		mProvinceCity = new TreeMap<Integer, List<Place>>();
		mCityCounty = new TreeMap<Integer, List<Place>>();
		init();
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; the first caller pays for
	 * reading the asset.
	 */
	public static synchronized final CityUtil getInstance() {
		if (null == instance)
			instance = new CityUtil();
		return instance;
	}

	/**
	 * Each line must be "id,name" with a numeric id; only IOException is caught here, and on it
	 * the places read so far are still grouped below.
	 */
	private void init() {
		Context ctx = MyApp.getInstance();
		BufferedReader reader = null;
		try {
			InputStream is = ctx.getAssets().open("city.txt");
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while (null != (line = reader.readLine())) {
				String[] split = line.split(",");
				Integer id = Integer.valueOf(split[0]);
				Place place = new Place(id, split[1]);
				mPlaces.put(id, place);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (Place p : mPlaces.values()) {
			int id = p.id;
			// Special ids are handled first and skipped, so the generic branches never file them a
			// second time.
			if (whenSpecial(p, id)) continue;
			// isProvince must be tested before isCity because every province id also passes the
			// %100 test.
			if (isProvince(id)) {
				mProvinceList.add(p);
			} else if (isCity(id)) {
				int provinceId = getProvinceId(id);
				addToCityList(provinceId, p);
			} else {
				// Example: 370102 gives province 370000 and city 370100; it goes under 370100 if
				// that id exists, otherwise under 370000.
				int provinceId = getProvinceId(id);
				int cityId = getCityId(id);
				Place city = mPlaces.get(cityId);
				if (null != city)
					addToCountyList(cityId, p);
				else
					addToCountyList(provinceId, p);
			}
		}
	}

	// Places that are listed as province and as their own city at once
	private boolean whenSpecial(Place p, int id) {
		// The first four ids become their own only city; the last two also become their own only
		// county, so getCountyList(id) returns them.
		switch (id) {
		case 110000:
		case 120000:
		case 310000:
		case 500000:
			mProvinceList.add(p);
			addToCityList(id, p);
			return true;
		case 810000:
		case 820000:
			mProvinceList.add(p);
			addToCityList(id, p);
			addToCountyList(id, p);
			return true;
		}
		return false;
	}

	public List<Place> getProvinceList() {
		return mProvinceList;
	}

	/**
	 * Returns the stored list itself when present, or a new empty list, never null.
	 */
	public List<Place> getCityList(int provenceId) {
		List<Place> cityList = mProvinceCity.get(provenceId);
		if (null == cityList)
			cityList = new ArrayList<Place>();
		return cityList;
	}

	public List<Place> getCountyList(int cityId) {
		List<Place> countyList = mCityCounty.get(cityId);
		if (null == countyList)
			countyList = new ArrayList<Place>();
		return countyList;
	}

	public static class Place {
		public int id;
		public String name;

		public Place(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
	
	/**
	 * Linear scan over all places; unknown ids yield "--".
	 */
	public String getPlaceName(int placeId){		
		Collection<Place> places = mPlaces.values();
		for(Place place:places){
			if(placeId==place.id){
				return place.name;
			}
		}
		return "--";
	}

	private void addToCityList(Integer provinceId, Place city) {
		List<Place> cityList = mProvinceCity.get(provinceId);
		if (null == cityList) {
			cityList = new ArrayList<Place>();
			mProvinceCity.put(provinceId, cityList);
		}
		cityList.add(city);
	}

	private void addToCountyList(Integer cityId, Place county) {
		List<Place> provinceList = mCityCounty.get(cityId);
		if (null == provinceList) {
			provinceList = new ArrayList<Place>();
			mCityCounty.put(cityId, provinceList);
		}
		provinceList.add(county);
	}

	private boolean isProvince(int provinceId) {
		return 0 == (provinceId % 10000);
	}

	private boolean isCity(int cityId) {
		return 0 == (cityId % 100);
	}

	/**
	 * Integer division truncates the lower four digits, e.g. 370102 / 10000 = 37, times 10000 =
	 * 370000.
	 */
	private int getProvinceId(int placeId) {
		return (placeId / 10000) * 10000;
	}

	/**
	 * Same truncation at two digits: 370102 becomes 3701, then 370100.
	 */
	private int getCityId(int placeId) {
		return (placeId / 100) * 100;
	}
}
