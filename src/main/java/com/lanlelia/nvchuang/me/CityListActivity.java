/*
 * Shows a list of cities that arrives as a JSON extra, "city_data", and returns the user's pick to
 * the caller. onCreate parses the extra with Gson into CityModel entries and renders them through
 * CityAdapter. Each row's click handler sets RESULT_OK with "cityname" taken from the model's
 * value and "city_value" taken from its text, then finishes. A list item-click path also exists;
 * it returns only the "provincename" extra, or that name joined with an entry from cities,
 * depending on selectionLevel.
 */
package com.lanlelia.nvchuang.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.CityModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CityListActivity extends BaseActivity implements
		View.OnClickListener {
	
	private Gson gson;
	
	private Button backButton;
	private TextView titleView;

	Context context;
	ListView listView;
	/**
	 * At 0 an item click returns only the province name; any other value appends an entry from
	 * cities.
	 */
	int selectionLevel = 0;
	String[][] cities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_citylist);
		context = this;
		try {
			gson = new Gson();
			backButton = (Button) findViewById(R.id.left_btn);
			backButton.setBackgroundResource(R.drawable.nv_back_selector);
			backButton.setOnClickListener(this);
			
			titleView = (TextView) findViewById(R.id.middle_tv);
			titleView.setText("城市");
			Intent intent = getIntent();
			String cityJson = intent.getStringExtra("city_data");
			// Gson returns null for a missing or null extra, and CityAdapter then reports zero
			// rows.
			List<CityModel> cityModels = gson.fromJson(cityJson, new TypeToken<List<CityModel>>() {}.getType());
			listView = (ListView) findViewById(R.id.listview_city);
			listView.setAdapter(new CityAdapter(cityModels));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (selectionLevel == 0) {
						returnCityResult(intent.getStringExtra("provincename"));
					} else {
						String provincename = intent.getStringExtra("provincename");
						// Joins with a hyphen; for example, province "P" and cities[position][1]
						// "C" give "P-C".
						returnCityResult(provincename + "-" + cities[position][1]);
					}					
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Puts the single "cityname" extra on the result and closes the screen.
	 */
	void returnCityResult(String cityname) {
		Intent intent = new Intent();
		intent.putExtra("cityname", cityname);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			this.finish();
			break;
		}
	}

	/**
	 * Caches the row's text view so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView iText1;
	}

	class CityAdapter extends BaseAdapter {
		
		private List<CityModel> cities;
		
		public CityAdapter(List<CityModel> cities) {
			this.cities = cities;
		}
		
		@Override
		public int getCount() {
			// A null list, for example from a missing extra, yields an empty list view.
			if (cities == null) {
				return 0;
			}
			return cities.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			
			ViewHolder vh = null;
			try {
				// A recycled row reuses its holder; a new row is inflated and tagged.
				if (v != null)
					vh = (ViewHolder) v.getTag();
				else {
					v = View.inflate(CityListActivity.this, R.layout.modify_station_item, null);
					vh = new ViewHolder();
					vh.iText1 = (TextView) v.findViewById(R.id.textview);

					v.setTag(vh);
				}
				vh.iText1.setText(cities.get(position).getText());
				
				// The listener is set again on every bind so it captures this row's current
				// position.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// "cityname" gets the model's value and "city_value" gets its displayed
						// text.
						intent.putExtra("cityname", cities.get(position).getValue());
						intent.putExtra("city_value", cities.get(position).getText());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}
}
