/*
 * Feeds a spinner with car brands taken from App.data.getBrandsList(). It keeps a private copy of
 * that map plus an array of its keys in iteration order, so a spinner position maps to a key and
 * then to a Brand. Each row shows the brand name and a logo loaded through the app's shared Volley
 * image loader. The copy is refreshed only in the constructor and in notifyDataSetChanged.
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

import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.model.Brand;

import java.util.LinkedHashMap;

/**
 * Adapter for brands spinner
 * 
 */
public class BrandsAdapter extends BaseAdapter {
    private String TAG = BrandsAdapter.class.getName();
    private static LayoutInflater inflater = null;
    private AQuery aq;
    private String[] mKeys;
    private LinkedHashMap<String ,Brand> brandsList;

    public BrandsAdapter(Activity activity) {
        aq = new AQuery(activity);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setList();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // The base class rejects a null observer with an IllegalArgumentException, so a null
        // observer is ignored here instead.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        return brandsList.size();
    }

    @Override
    public Brand getItem(int position) {
        // Position i is the i-th key of the snapshot; for example, keys [a, b, c] make getItem(1)
        // return the Brand stored under b. The order holds because the copy is a LinkedHashMap
        // built from the same map the keys came from.
        return brandsList.get(mKeys[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.car_brand_spinner_parent_fl, null);
            vi.setTag(position);
        }

        TextView titleTv = (TextView) vi.findViewById(R.id.title_tv);
        
        NetworkImageView logoIv = (NetworkImageView) vi.findViewById(R.id.logo_iv);
        // The logo and name are set on every call, including for a recycled convertView, so a
        // reused row shows the brand for the current position.
        logoIv.setImageUrl(getItem(position).getLogoURL(), App.getInstance().mVolleyImageLoader);

        titleTv.setText(getItem(position).getName());

        App.setFont('r', titleTv);

        return vi;
    }

    private void setList() {
        // The key array is sized to the map, so getItem can find the key for a position by array
        // index.
        mKeys = App.data.getBrandsList().keySet()
                .toArray(new String[App.data.getBrandsList().size()]);
                
        brandsList = new LinkedHashMap<String, Brand>(App.data.getBrandsList());
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is rebuilt before the base notification, so observers that then call
        // getCount and getView see the new brand list.
        setList();

        super.notifyDataSetChanged();
    }
}
