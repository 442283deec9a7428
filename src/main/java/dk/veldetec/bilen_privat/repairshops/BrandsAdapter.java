/*
 * Feeds a spinner with car brands. The constructor builds an ordered brand map whose first entry
 * is a synthetic all-brands choice, then copies its keys into an array so that each position maps
 * to a key. getView and getDropDownView both delegate to getCustomView, which looks the brand up
 * by position and highlights the row whose position equals the selected index. Callers turn a
 * brand id into a position with getPositionFromId and pass positions back through
 * setSelectedBrandIndex. The list is built only in the constructor, so later changes to the brand
 * data are not shown.
 */
package dk.veldetec.bilen_privat.repairshops;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.model.Brand;

import java.util.LinkedHashMap;

/**
 * This BaseAdapter is responsible for populating the spinner for brands
 * selection, using the layout list_item_expandable_menu_child_no_indicator
 * 
 */
public class BrandsAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private String TAG = BrandsAdapter.class.getName();

	/**
	 * Keys are brand ids, except the all-brands entry, which uses its translated label as key.
	 * Insertion order defines the adapter positions.
	 */
	private LinkedHashMap<String, Brand>	brandsList;
	/**
	 * Copy of the brandsList keys, where mKeys[i] is the key for position i. It must be rebuilt
	 * whenever brandsList changes, or getItem returns the wrong brand.
	 */
	private String[]						mKeys;
	private Activity						activity;
	private LayoutInflater					inflater;
	private AQuery							aq;
	/**
	 * Defaults to 0, so the all-brands row shows as selected until this is set. A value of -1
	 * turns highlighting off.
	 */
	private int selectedBrandIndex;

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public BrandsAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.aq = new AQuery(activity);
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setList();
	}
	
	public void setSelectedBrandIndex(int selectedBrandIndex) {
		this.selectedBrandIndex = selectedBrandIndex;
	}
	
	/**
	 * Case-insensitive linear scan. For example, id "abc" matching key "ABC" at index 3 returns 3.
	 * An unknown id falls back to 0, the all-brands entry.
	 */
	public int getPositionFromId(String id) {
		for (int i = 0; i < mKeys.length; i++) {
			if (id.equalsIgnoreCase(mKeys[i])) {
				return i;
			}
		}
		
		return 0;
	}

	@Override
	public int getCount() {
		return brandsList.size();
	}

	@Override
	public Brand getItem(int position) {
		return brandsList.get(mKeys[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void setList() {
		brandsList = new LinkedHashMap<String, Brand>();

		// First entry is a custom brand standing for all car brands
		brandsList.put(App.data.translation.carShopPageAllCarBrands,
						new Brand(	App.data.translation.carShopPageAllCarBrands,
									App.data.translation.carShopPageAllCarBrands, ""));
		// Added after the all-brands entry so that entry stays at position 0. A fetched key equal
		// to that label would replace its value but keep position 0.
		brandsList.putAll(App.data.getBrandsList());

		mKeys = brandsList.keySet().toArray(new String[brandsList.size()]);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so every row gets
		// its colours set again below.
		View row = activity.getLayoutInflater().inflate(R.layout.list_item_expandable_menu_child_no_indicator, parent, false);
		
		TextView titleTv = (TextView) row.findViewById(R.id.child_title_tv);
		titleTv.setText(getItem(position).getName());
		
		NetworkImageView icon = (NetworkImageView) row.findViewById(R.id.child_icon_iv);
		icon.setImageUrl(getItem(position).getLogoURL(), App.getInstance().mVolleyImageLoader);
		
		RelativeLayout backgroundRl = (RelativeLayout) row.findViewById(R.id.list_item_expandable_menu_child_main_rl);
		// Both branches set the background and the text colour, so a row always reflects only the
		// current selection.
		if (selectedBrandIndex != -1 && position == selectedBrandIndex) {
			backgroundRl.setBackgroundColor(activity.getResources().getColor(R.color.color_yellow_selected));
			titleTv.setTextColor(this.activity.getResources().getColor(R.color.color_white));
		} else {
			backgroundRl.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
			titleTv.setTextColor(activity.getResources().getColor(R.color.color_dark_text));
		}
		
		return row; 
	}
}
