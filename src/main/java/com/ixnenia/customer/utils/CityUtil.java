/*
 * Loads place records from the app's "cityList.txt" asset once, when getInstance first runs, and
 * serves them as a three-level hierarchy. init reads each "id,name,pinyin" line into mPlaces, then
 * sorts every id by its decimal digits. A multiple of 10000 is top level. A multiple of 100 is
 * second level, filed under id/10000*10000, and any other id is third level. The getters hand out
 * the stored lists themselves, so every caller shares them.
 */
package com.ixnenia.customer.utils;

import android.content.Context;

import com.ixnenia.customer.app.MyApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CityUtil {

	/**
	 * All places keyed by id. A TreeMap makes the grouping pass in init, and so every list it
	 * fills, run in ascending id order.
	 */
	private TreeMap<Integer,Place> mPlaces;
	private ArrayList<Place> mProvinceList;
	/**
	 * Top-level id mapped to its second-level places.
	 */
	private TreeMap<Integer,List<Place>> mProvinceCity;
	/**
	 * Second-level id mapped to its third-level places; when that second-level place is absent,
	 * the top-level id is the key instead.
	 */
	private TreeMap<Integer,List<Place>> mCityCounty;
	
	private static CityUtil instance;
	
	private CityUtil() {
		mPlaces = new TreeMap<Integer,Place>();
		mProvinceList = new ArrayList<Place>();
		mProvinceCity = new TreeMap<Integer,List<Place>>();
		mCityCounty = new TreeMap<Integer,List<Place>>();
		init();
	}
	
	/**
	 * Synchronized so only one instance is ever built; the first caller's thread performs the
	 * asset read inside the constructor.
	 */
	public static final synchronized CityUtil getInstance() {
		if (instance == null) {
			instance = new CityUtil();
		}
		return instance;
	}
	
	private void init() {
		
		Context ctx = MyApp.getInstance();
		
		InputStream in = null;
		try {
			in = ctx.getAssets().open("cityList.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line=reader.readLine()) != null) {
				String[] split = line.split(",");
				// Each line needs at least three comma-separated fields and an integer first
				// field; otherwise split or valueOf throws an unchecked exception that the
				// IOException handler below does not catch.
				Integer id = Integer.valueOf(split[0]);
				Place p = new Place(id,split[1],split[2]);
				// A repeated id replaces the earlier place.
				mPlaces.put(id, p);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		for (Place p : mPlaces.values()) {
			int id = p.id;
			if (whenSpecial(p,id)) {
				continue;
			}
			if (isProvince(id)) {
				mProvinceList.add(p);
			} else if(isCity(id)) {
				int provinceId = getProvinceId(id);
				addToCityList(provinceId,p);
			} else {
				// Example: 130102 is a multiple of neither 10000 nor 100, so its top-level id is
				// 130000 and its second-level id is 130100. It is filed under 130100 when that
				// place was loaded, otherwise directly under 130000.
				int provinceId = getProvinceId(id);
				int cityId = getCityId(id);
				Place city = mPlaces.get(cityId);
				if (city!=null) {
					addToCountyList(cityId,p);
				} else {
					addToCountyList(provinceId, p);
				}
			}
		}
	}
	
	/**
	 * Six fixed ids each become a top-level place that is also listed as its own second-level
	 * entry; the last two are also listed as their own third-level entry. Returning true skips the
	 * normal rules for the id itself, but its children are still filed normally beside that
	 * self-entry.
	 */
	private boolean whenSpecial(Place p, int id) {
		switch (id) {
		case 110000:
		case 120000:
		case 310000:
		case 500000:
			mProvinceList.add(p);
			addToCityList(id,p);
			break;
		case 810000:
		case 820000:
			mProvinceList.add(p);
			addToCityList(id,p);
			addToCountyList(id,p);
			break;
		default:
			return false;
		}
		return true;
	}

	public List<Place> getProvinceList() {
		return mProvinceList;
	}
	
	/**
	 * An unknown id gets a new empty list that is not stored, so callers never receive null.
	 */
	public List<Place> getCityList(int provenceId) {
		List<Place> cityList = mProvinceCity.get(provenceId);
		if (cityList==null) {
			cityList = new ArrayList<Place>();
		}
		return cityList;
	}
	
	public List<Place> getCountyList(int cityId) {
		List<Place> countyList = mCityCounty.get(cityId);
		if (countyList==null) {
			countyList = new ArrayList<Place>();
		}
		return countyList;
	}
	
	/**
	 * Scans all places in id order and returns "--" when no place has the id.
	 */
	public String getPlaceName(int placeId) {
		String name = "--";
		for (Place place : mPlaces.values()) {
			if (placeId==place.id) {
				name = place.name;
				break;
			}
		}
		return name;
	}
	
	private void addToCityList(Integer provinceId,Place city) {
		List<Place> cities = mProvinceCity.get(provinceId);
		if (cities==null) {
			cities = new ArrayList<Place>();
			mProvinceCity.put(provinceId, cities);
		}
		cities.add(city);
	}
	
	private void addToCountyList(Integer cityId, Place county) {
		List<Place> countyList = mCityCounty.get(cityId);
		if (countyList==null) {
			countyList = new ArrayList<Place>();
			mCityCounty.put(cityId, countyList);
		}
		countyList.add(county);
	}
	
	private boolean isProvince(int provinceId) {
		if (provinceId%10000==0) {
			return true;
		}
		return false;
	}
	
	private boolean isCity(int cityId) {
		if (cityId%100==0) {
			return true;
		}
		return false;
	}

	private int getProvinceId(int placeId) {
		return placeId/10000*10000;
	}
	
	private int getCityId(int placeId) {
		return placeId/100*100;
	}
	
	/**
	 * compareTo orders places by pinyinHeader, not by id; a null header throws
	 * NullPointerException.
	 */
	public static class Place implements Comparable<Place> {
		public int id;
		public String name;
		public String pinyinHeader;
		public Place(int id,String name,String pinyin) {
			this.id = id;
			this.name = name;
			this.pinyinHeader = pinyin;
		}
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPinyinHeader() {
			return pinyinHeader;
		}
		
		@Override
		public int compareTo(Place another) {
			return this.getPinyinHeader().compareTo(another.getPinyinHeader());
		}
		
	}
	
}
