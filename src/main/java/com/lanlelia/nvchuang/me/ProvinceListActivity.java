/*
 * Runs the first step of a province-then-city picker. It reads city.json from assets, parses it
 * with Gson into ProvinceModel entries and lists the province names. Tapping a province records
 * its name and starts CityListActivity with that province's children as a JSON string. When the
 * city screen returns data, this activity passes the city name, plus the province and city value
 * joined by a space, back to its own caller with RESULT_OK and finishes.
 */
package com.lanlelia.nvchuang.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.model.ProvinceModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 省份
 */
public class ProvinceListActivity extends BaseActivity implements
		OnClickListener {

	ListView listView;

	private Button backButton;

	private TextView titleView;

	Context context;

	private Gson gson;

	/**
	 * Stored in the saved-instance bundle, because onActivityResult needs it to build the combined
	 * value and may arrive after the activity has been recreated.
	 */
	private String selectedProvince;

	int selection = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the province picked before the activity was recreated.
		if (savedInstanceState != null) {
			selectedProvince = savedInstanceState.getString("selected_province");
		}

		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_provincelist);

		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selected_province", selectedProvince);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		try {
			gson = new Gson();
			context = this;
			listView = (ListView) this.findViewById(R.id.listview_province);

			backButton = (Button) this.findViewById(R.id.left_btn);
			backButton.setBackgroundResource(R.drawable.nv_back_selector);
			backButton.setOnClickListener(this);
			titleView = (TextView) this.findViewById(R.id.middle_tv);
			titleView.setText("省份");
			// Runs last, after gson and listView are assigned, because loading the provinces uses
			// both.
			loadProvinces();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载省市数据
	 */
	private void loadProvinces() {
		try {
			// If reading or parsing fails, the exception is printed and no adapter is set, so the
			// list stays empty.
			List<ProvinceModel> provinces = gson.fromJson(readCityJson(),
					new TypeToken<List<ProvinceModel>>() {
			}.getType());
			listView.setAdapter(new ProvinceAdapter(provinces));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取JSON数据
	 * 
	 * @return
	 */
	public String readCityJson() {
		String cityString = "";
		try {
			InputStream is = getAssets().open("city.json");
			// Sizes the buffer from available() and fills it with a single read, then decodes the
			// bytes as UTF-8.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			cityString = new String(buffer, "UTF-8");
		} catch (IOException e) {
			// On an IO error the method returns an empty string.
			e.printStackTrace();
		}
		return cityString;
	}

	/**
	 * 省份列表项ViewHolder
	 * 
	 */
	public class ViewHolder {

		/**
		 * Holds the row's single text view; it is stored in the row's tag so a recycled row skips
		 * findViewById.
		 */
		TextView iText1;

	}

	/**
	 * 省市数据适配器
	 * 
	 */
	class ProvinceAdapter extends BaseAdapter {

		private List<ProvinceModel> provinces;

		public ProvinceAdapter(List<ProvinceModel> provinces) {
			this.provinces = provinces;
		}

		@Override
		public int getCount() {
			// A null province list shows zero rows.
			return provinces == null ? 0 : provinces.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int postion, View convertView,
				ViewGroup parent) {
			try {
				ViewHolder viewHolder;
				// A recycled row already carries its holder in its tag; only a new row is inflated
				// and given one.
				if (convertView != null) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = View.inflate(ProvinceListActivity.this,
							R.layout.modify_station_item, null);
					viewHolder = new ViewHolder();
					viewHolder.iText1 = (TextView) convertView
							.findViewById(R.id.textview);
					convertView.setTag(viewHolder);
				}
				viewHolder.iText1.setText(provinces.get(postion).getText());
				// The listener is replaced on every bind so a recycled row acts on the province it
				// shows now.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Recorded before leaving, so the result handler can put the province name
						// in front of the city value.
						selectedProvince = provinces.get(postion).getText();
						Intent intent = new Intent(context,
								CityListActivity.class);
						// The children are sent as a JSON string, so CityListActivity receives
						// them as text and not as objects.
						intent.putExtra("city_data",
								gson.toJson(provinces.get(postion).getChildren()));
						startActivityForResult(intent, 1);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts any result that carries data, whatever the request and result codes are;
		// returning without data leaves this screen open.
		if (data != null) {
			try {
				String cityName = data.getStringExtra("cityname");
				String cityValue = data.getStringExtra("city_value");
				// For example, province "P" and city value "C" give "P C".
				returnCity(cityName, selectedProvince + " " + cityValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回市
	 * 
	 * @param cityName
	 *            市名称
	 * @param cityValue
	 */
	void returnCity(String cityName, String cityValue) {
		try {
			Intent intentToReturn = new Intent();
			intentToReturn.putExtra("cityname", cityName);
			intentToReturn.putExtra("city_value", cityValue);
			// RESULT_OK tells the caller that a city was chosen; the name and the combined value
			// travel as extras.
			setResult(Activity.RESULT_OK, intentToReturn);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
			finish();
			break;
		}
	}
}
