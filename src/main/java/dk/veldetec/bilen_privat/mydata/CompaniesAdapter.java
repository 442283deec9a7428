/*
 * Shows the company names from App.data as rows with a single title text. The adapter works on its
 * own copy of the list, taken in the constructor and again on each notifyDataSetChanged, so
 * changes in App.data appear only after that call.
 */
package dk.veldetec.bilen_privat.mydata;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;

import java.util.ArrayList;

/**
 * Adapter for the insurance companies list
 */
public class CompaniesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> companiesList;

    public CompaniesAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setList();
    }

    @Override
    public int getCount() {
        return companiesList.size();
    }

    @Override
    public String getItem(int position) {
        return companiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled convertView is reused as it is; only its text and font are set again.
        if (convertView == null)
            vi = inflater.inflate(R.layout.car_model_spinner_parent_fl, null);

        TextView titleTv = (TextView) vi.findViewById(R.id.title_tv);
        titleTv.setText(getItem(position));

        App.setFont('r', titleTv);

        return vi;
    }

    private void setList() {
        companiesList = new ArrayList<String>(App.data.getCompaniesList());
    }

    @Override
    public void notifyDataSetChanged() {
        // The copy is refreshed before the base call, so the views redrawn after the notification
        // read the new count and items.
        setList();

        super.notifyDataSetChanged();
    }
}
