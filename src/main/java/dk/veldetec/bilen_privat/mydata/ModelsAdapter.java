/*
 * Supplies car model rows for a spinner from a copy of App.data.getModelsList(). Each row shows
 * only the model name, while getModelId and getBrandId return the ids of the model at the same
 * position. The copy is taken in the constructor and again on every notifyDataSetChanged.
 */
package dk.veldetec.bilen_privat.mydata;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.model.Model;

import java.util.ArrayList;

public class ModelsAdapter extends BaseAdapter {
    private String TAG = ModelsAdapter.class.getName();
    private static LayoutInflater inflater = null;
    private ArrayList<Model> modelsList;

    private AQuery aq;

    public ModelsAdapter(Activity activity) {

        // With a null activity nothing is set up, so modelsList stays null and getCount would
        // throw until notifyDataSetChanged loads the list.
        if (activity != null) {

            aq = new AQuery(activity);
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            setList();
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        return modelsList.size();
    }

    @Override
    public String getItem(int position) {
        // getItem returns the model name, not the Model, and getView uses it directly as the row
        // text.
        return modelsList.get(position).getName();
    }

    public String getModelId(int position) {
        return modelsList.get(position).getId();
    }
    
    public String getBrandId(int position) {
        return modelsList.get(position).getBrandId();
    }
    

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.car_model_spinner_parent_fl, null);
            vi.setTag(position);
        }

        TextView titleTv = (TextView) vi.findViewById(R.id.title_tv);
        titleTv.setText(getItem(position));

        App.setFont('r', titleTv);

        return vi;
    }

    private void setList() {
        // The ArrayList copy keeps positions stable even if the source list changes before the
        // next refresh.
        modelsList = new ArrayList<Model>(App.data.getModelsList());
    }

    @Override
    public void notifyDataSetChanged() {
        // The copy is reloaded before the observers are notified, so the spinner reads the new
        // list.
        setList();

        super.notifyDataSetChanged();
    }

}
