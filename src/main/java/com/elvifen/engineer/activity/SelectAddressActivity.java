/*
 * Lets the user pick a province, then a city, then a district from three list pages in a
 * ViewPager, using data held by the AddressSelector singleton. Each tap stores the chosen name,
 * fills the next page's list from the maps keyed by that name, and moves the pager forward. Page
 * changes refresh the header labels on the city and district pages. Picking a district returns all
 * three names as intent extras with RESULT_OK and finishes.
 */
package com.elvifen.engineer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.city.selector.AddressAdapter;
import com.elvifen.city.selector.AddressSelector;
import com.elvifen.engineer.R;
import com.elvifen.engineer.adapter.CustomPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends BaseActivity implements
		AdapterView.OnItemClickListener
{
	/**
	 * Pager indices; they must match the order in which the three page views are added to
	 * listViews.
	 */
	private final int PAGE_PROVINCE = 0;
	private final int PAGE_CITY = 1;
	private final int PAGE_DISTRICT = 2;
	private ViewPager mViewPager;
	private ListView mListViewProvince;
	private TextView mTxtProvince1;
	private ListView mListViewCity;
	private TextView mTxtProvince2;
	private TextView mTxtcity;
	private ListView mListViewDistrict;
	/**
	 * The current selections, which start empty; they are read when pages change and when the
	 * result is built.
	 */
	private String mStrProvince = "";
	private String mStrCity = "";
	private String mStrDistrict = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The province data is parsed only once per process; later launches reuse the singleton's
		// data.
		if (!AddressSelector.getInstace().parseSuccess)
			AddressSelector.getInstace().initProvinceDatas(this);
		initView();
	}

	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.select_address_layout, null);
		setActivityContent(view);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		showHideLoadingView(0);
		mTxtTitle.setText("省市区");
		mBackView.setVisibility(View.VISIBLE);

		List<View> listViews = new ArrayList<View>();
		View viewProvince = inflater.inflate(R.layout.select_province_layout,
				null);
		View viewCity = inflater.inflate(R.layout.select_city_layout, null);
		View viewDistrict = inflater.inflate(R.layout.select_district_layout,
				null);
		// Added in province, city, district order so that the index constants above map to the
		// right pages.
		listViews.add(viewProvince);
		listViews.add(viewCity);
		listViews.add(viewDistrict);
		CustomPagerAdapter pagerAdapter = new CustomPagerAdapter();
		pagerAdapter.setmListViews(listViews);
		mViewPager.setAdapter(pagerAdapter);
		// Used only to copy the current selections into the header labels when a page becomes
		// visible.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mListViewProvince = (ListView) viewProvince
				.findViewById(R.id.province_listview);
		mTxtProvince1 = (TextView) viewCity.findViewById(R.id.text_province);
		mListViewCity = (ListView) viewCity.findViewById(R.id.city_listview);
		mTxtProvince2 = (TextView) viewDistrict.findViewById(R.id.txt_province);
		mTxtcity = (TextView) viewDistrict.findViewById(R.id.txt_city);
		mListViewDistrict = (ListView) viewDistrict
				.findViewById(R.id.district_listview);

		mListViewProvince.setOnItemClickListener(this);
		mListViewCity.setOnItemClickListener(this);
		mListViewDistrict.setOnItemClickListener(this);
		selectProvince();
	}

	private void selectProvince()
	{
		AddressAdapter adapter = new AddressAdapter(this,
				AddressSelector.getInstace().mProvinceDatas);
		mListViewProvince.setAdapter(adapter);
		mViewPager.setCurrentItem(PAGE_PROVINCE);
	}

	private void selectCity()
	{
		// A province with no entry in the map gets a one-item list holding an empty string, so the
		// page still shows a row and a tap on it yields "".
		String[] cities = AddressSelector.getInstace().mCitisDatasMap
				.get(mStrProvince);
		if (cities == null)
			cities = new String[] { "" };
		AddressAdapter adapter = new AddressAdapter(this, cities);
		mListViewCity.setAdapter(adapter);
		mViewPager.setCurrentItem(PAGE_CITY);
	}

	private void selectDistrict()
	{
		String[] districts = AddressSelector.getInstace().mDistrictDatasMap
				.get(mStrCity);
		if (districts == null)
			districts = new String[] { "" };
		AddressAdapter adapter = new AddressAdapter(this, districts);
		mListViewDistrict.setAdapter(adapter);
		mViewPager.setCurrentItem(PAGE_DISTRICT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The source list is identified by reference comparison with the three ListViews.
		if (parent == mListViewProvince)
		{
			mStrProvince = AddressSelector.getInstace().mProvinceDatas[position];
			selectCity();
		} else if (parent == mListViewCity)
		{
			// Looks up the same array that selectCity gave the adapter, so the tapped position
			// maps back to the same name; the two lookups must stay in sync.
			String[] cities = AddressSelector.getInstace().mCitisDatasMap
					.get(mStrProvince);
			if (cities == null)
				cities = new String[] { "" };
			mStrCity = cities[position];
			selectDistrict();
		} else if (parent == mListViewDistrict)
		{
			String[] districts = AddressSelector.getInstace().mDistrictDatasMap
					.get(mStrCity);
			if (districts == null)
				districts = new String[] { "" };
			// A district lookup that falls back to the empty list returns "" for the district,
			// while the province and city names are still returned.
			mStrDistrict = districts[position];
			Intent data = new Intent();
			data.putExtra("province", mStrProvince);
			data.putExtra("city", mStrCity);
			data.putExtra("district", mStrDistrict);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{

		}

		/**
		 * Runs for both swipes and setCurrentItem calls, so the labels show the latest selections
		 * whichever way the user reaches a page; the province page has no labels to update.
		 */
		@Override
		public void onPageSelected(int position)
		{
			if (position == PAGE_PROVINCE)
			{

			} else if (position == PAGE_CITY)
			{
				mTxtProvince1.setText(mStrProvince);
			} else if (position == PAGE_DISTRICT)
			{
				mTxtProvince2.setText(mStrProvince);
				mTxtcity.setText(mStrCity);
			}
		}
	}
}
