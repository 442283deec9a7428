/*
 * Shows the report's crash types as a tappable list and records the user's choice. initResources
 * finds the ListView. setFragment must run after it, or damageTypeLv is still null, and it fills
 * the list from App.data and attaches the click handler. The click handler, the adapter and
 * getSelectedTypeIndex share selectedTypeIndex. A tap stores the chosen name and id in shared
 * preferences, updates the index and redraws the rows so only the chosen one is highlighted.
 */
package dk.veldetec.bilen_privat.reporting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;
import dk.veldetec.bilen_privat.util.model.Crashtype;

import java.util.ArrayList;

public class ReportingStep2Fragment extends BaseFragment implements android.view.View.OnClickListener
{
	private static String TAG = ReportingStep2Fragment.class.getSimpleName();

	private FrameLayout choosePicButtonContainerFl;
	private ListView damageTypeLv;
	private ArrayAdapter<String> typeAdapter;
	private LinearLayout snapshotListLl;

	/**
	 * Position of the chosen crash type in the list, or -1 while nothing has been tapped.
	 * getCustomView compares each row against it.
	 */
	private int selectedTypeIndex = -1;

	//**********************************************************************
	// 						HOST ACTIVITY LIFECYCLE
	//**********************************************************************
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		App.saveDataAsync();
		super.onPause();
	}

	public void dispatchResume()
	{
		// Lets the host re-run this fragment's resume logic directly. Here that only reaches the
		// base class onResume.
		onResume();
	}
	
	//**********************************************************************
	// 							ONCLICK
	//**********************************************************************
	
	@Override
	public void onClick(View v)
	{
	}

	//**********************************************************************
	// 							TYPE SPINNER
	//**********************************************************************
	
	@Override
	@SuppressLint("NewApi")
	public void setFragment()
	{
		setTypeDropdown();
	}
	
	public int getSelectedTypeIndex()
	{
		return selectedTypeIndex;
	}
	
	private void setTypeDropdown()
	{
		// Copies the current crash types so the names and ids below come from one snapshot, even
		// if App.data's list changes later.
		ArrayList<Crashtype> tempCrashTypesList = new ArrayList<Crashtype>(App.data.getCrashTypesList());

		// Both lists are filled in the same order, so index i in the names and in the ids belongs
		// to the same crash type. TypesAdapter.getTypeId relies on that.
		final ArrayList<String> array_spinner = new ArrayList<String>();
		final ArrayList<String> array_spinner_ids = new ArrayList<String>();

		int i;

		for(i = 0; i < tempCrashTypesList.size();i++)
		{
			array_spinner.add(tempCrashTypesList.get(i).getName());
		}

		for(i = 0; i < tempCrashTypesList.size();i++)
		{
			array_spinner_ids.add(tempCrashTypesList.get(i).getId());
		}

		typeAdapter = new TypesAdapter(getActivity(), R.id.child_title_tv, array_spinner,array_spinner_ids);
		damageTypeLv.setAdapter(typeAdapter);

		damageTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int index, long id)
			{
				// Example: with three types, tapping the second row gives index 1. Its name and id
				// are written under CRASH_TYPE_NAME and CRASH_TYPE_ID, replacing any earlier
				// choice. notifyDataSetChanged then redraws, so row 1 turns yellow with the white
				// check icon and the others return to white.
				selectedTypeIndex = index;
				updateDataField("CRASH_TYPE_NAME", typeAdapter.getItem(index));
				updateDataField("CRASH_TYPE_ID",((TypesAdapter)typeAdapter).getTypeId(index));
				typeAdapter.notifyDataSetChanged();
			}
		});

	}


	//**********************************************************************
	// 							TYPESPINNER ADAPTER
	//**********************************************************************
	
	public class TypesAdapter extends ArrayAdapter<String>
	{
		/**
		 * Type ids kept parallel to the adapter's names, so one position maps to both.
		 */
		ArrayList<String> array_spinner_ids;
		public TypesAdapter(Context context, int textViewResourceId, ArrayList<String> array_spinner,ArrayList<String> array_spinner_ids)
		{
			super(context, textViewResourceId, array_spinner);
			this.array_spinner_ids = array_spinner_ids;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}

		public String getTypeId(int position)
		{
			return array_spinner_ids.get(position);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call and convertView is not reused, so each row's
			// look comes only from selectedTypeIndex at draw time.
			View row = getActivity().getLayoutInflater().inflate(R.layout.list_item_crash_type, parent, false);
			TextView titleTv = (TextView) row.findViewById(R.id.child_title_tv);

			titleTv.setText(getItem(position));
			
			ImageView icon = (ImageView) row.findViewById(R.id.child_icon_iv);
			
			RelativeLayout backgroundRl = (RelativeLayout) row.findViewById(R.id.list_item_expandable_menu_child_main_rl);
			
			// Rows stay unhighlighted until a tap sets an index other than -1.
			if(selectedTypeIndex != -1 && position == selectedTypeIndex)
			{
				backgroundRl.setBackgroundColor(getResources().getColor(R.color.color_yellow));
				icon.setImageResource(R.drawable.icon_checked_white);
				titleTv.setTextColor(getResources().getColor(R.color.color_white));
			}
			else
			{
				backgroundRl.setBackgroundColor(getResources().getColor(R.color.color_white));
				icon.setImageResource(R.drawable.expandable_child_icon_selector);
				titleTv.setTextColor(getResources().getColor(R.color.color_dark_text));
			}
			
			App.setFont('r', titleTv);
			return row;
		}
	}

	//**********************************************************************
	// 						SHARE EDITOR UPDATER
	//**********************************************************************
	
	/**
	 * Update sharedpreferences fields
	 */
	private void updateDataField(String KEY, String VALUE)
	{
		SharedPreferences.Editor editor = App.sharePreferences.edit();
		editor.putString(KEY, VALUE);

		// commit writes before returning, so the name is stored before the handler writes the id.
		// Its boolean result is not checked.
		editor.commit();
	}
	
	@Override
	public void initResources(View v)
	{
		// Only the list view is looked up here, and setFragment depends on it being set.
		damageTypeLv = (ListView) v.findViewById(R.id.step2_damageType_lv);
		App.setFont('r');
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.include_reporting_step2;
	}
}
