/*
 * Supplies the rows of the glass phone number list, each showing one Glass entry's logo, loaded by
 * URL through the app's Volley image loader, and its title. The rows come from a copy of
 * App.data.getGlassList() taken in setList, which notifyDataSetChanged rebuilds before the list
 * redraws.
 */
package dk.veldetec.bilen_privat.glassdamage;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.widgets.imageviews.NNetworkImageView;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.model.Glass;

import java.util.ArrayList;

public class GlassDamageListAdapter extends NBaseAdapter
{
    private final String TAG = GlassDamageListAdapter.class.getSimpleName();

    /**
     * Only setList assigns this list, and getCount and getItem read it.
     */
    private ArrayList<Glass> glassList;

    private Activity mActivity;

    public GlassDamageListAdapter(Activity mActivity)
    {
        super(mActivity);
    }

    @Override
    public int getCount()
    {
        return glassList.size();
    }

    @Override
    public Glass getItem(int position)
    {

        return glassList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A row is inflated only when no recycled view is passed in; otherwise the old view is
        // rebound below.
        if(v == null) {
            v = inflater.inflate(R.layout.list_item_expandable_menu_child_glass_phonenumber,parent,false);
            v.setTag(position);
        }
        NNetworkImageView phoneLogo = (NNetworkImageView) v.findViewById(R.id.child_icon_glass_iv);
        TextView text = (TextView) v.findViewById(R.id.child_title_glass_tv);
        phoneLogo.setImageUrl(getItem(position).getLogoUrl(), App.getInstance().mVolleyImageLoader);
        text.setText(getItem(position).getTitle());
        // Clears the yellow that the fragment's click handler paints on a tapped row, since this
        // view may now show another position.
        v.setBackgroundColor(Color.TRANSPARENT);
        App.setFont('r',text);

        return v;
    }

    @Override
    protected void setList()
    {
        // A copy, so changes to App.data's list reach the rows only when notifyDataSetChanged
        // rebuilds it.
        this.glassList = new ArrayList<Glass>(App.data.getGlassList());
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The copy is rebuilt before the base class notifies observers, so the redrawn rows see
        // the current data.
        setList();
        super.notifyDataSetChanged();
    }


}
