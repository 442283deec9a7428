/*
 * Shows phone categories as expandable groups, with each category's phone numbers as its child
 * rows. The constructor takes a shallow copy of the category list held in App.data, so every
 * position the list asks about is resolved against that copy, and later changes to the source list
 * are not seen. Group and child rows recycle their views through an ExpandableListItemViewHolder
 * kept in the view's tag. The child binding also stores the row's number in that holder, which is
 * where the fragment's click listener reads it.
 */
package dk.veldetec.bilen_privat.phonenumbers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.util.model.PhoneCategory;
import dk.veldetec.bilen_privat.util.model.Phonenumber;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Snapshot taken at construction; each group position indexes this list, and an out-of-range
	 * position makes ArrayList.get throw.
	 */
	private ArrayList<PhoneCategory> phoneCategoriesList;
	private LayoutInflater inflater;
	private final String TAG = ExpandableListAdapter.class.getSimpleName();

	/**
	 * setList must run here, before the list widget calls getGroupCount or any other getter that
	 * reads the list.
	 */
	public ExpandableListAdapter(Activity mActivity) {
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setList();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is skipped rather than passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private void setList() {
		// new ArrayList copies the element references only, so the PhoneCategory objects are
		// shared with App.data.
		phoneCategoriesList = new ArrayList<PhoneCategory>(App.data.getPhoneCategoriesList());
	}

	@Override
	public Phonenumber getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getPhonenumbersList().get(childPosition);
	}

	/**
	 * Every child and group id is 0, and hasStableIds returns false, so no code can tell rows
	 * apart by id.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableListItemViewHolder mViewHolder;
		View vi = convertView;

		// A new view is inflated and given a holder only when nothing is offered for reuse; a
		// recycled view brings its holder back through the tag.
		if (vi == null) {

			mViewHolder = new ExpandableListItemViewHolder();

			vi = inflater.inflate(R.layout.list_item_expandable_menu_child_phonenumber, null);

			mViewHolder.titleTv = (TextView) vi.findViewById(R.id.child_title_tv);
			mViewHolder.phoneNumberTv = (TextView) vi.findViewById(R.id.child_phonenumber_tv);

			App.setFont('r', mViewHolder.titleTv, mViewHolder.phoneNumberTv);

			vi.setTag(mViewHolder);
		} else {
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}
		// The raw number is kept in the holder so a click can dial it without looking up the group
		// and child positions again.
		mViewHolder.phoneNumber = getGroup(groupPosition).getPhonenumbersList().get(childPosition).getPhoneNumber();
		mViewHolder.titleTv.setText(getGroup(groupPosition).getPhonenumbersList().get(childPosition).getTitle());
		mViewHolder.phoneNumberTv.setText(getGroup(groupPosition).getPhonenumbersList().get(childPosition).getPhoneNumber());
		// Colour and background are reset on every bind because a click paints the row yellow with
		// a white title, and a recycled row would otherwise keep that highlight.
		mViewHolder.titleTv.setTextColor(parent.getResources().getColor(R.color.color_dark_text));
		vi.setBackgroundColor(Color.TRANSPARENT);

		return vi;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableListItemViewHolder mViewHolder;
		View vi = convertView;

		if (vi == null) {

			mViewHolder = new ExpandableListItemViewHolder();

			vi = inflater.inflate(R.layout.list_item_phonenumber_parent, null);
			mViewHolder.indicator = (ImageView) vi.findViewById(R.id.parent_indicator_iv);
			mViewHolder.titleTv = (TextView) vi.findViewById(R.id.parent_title_tv);
			mViewHolder.icon = (NetworkImageView) vi.findViewById(R.id.parent_icon_iv);
			// The yellow tint goes onto the drawable the icon holds at inflation and is applied
			// once per new view, not on every bind.
			mViewHolder.icon.getDrawable().setColorFilter(parent.getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_ATOP);
			mViewHolder.icon.setDefaultImageResId(R.drawable.icon_fence);

			App.setFont('r', mViewHolder.titleTv);

			vi.setTag(mViewHolder);
		} else {
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}
		// The up arrow is shown only when the group is expanded and has children; an expanded
		// group with no children still shows the down arrow.
		if (isExpanded && getChildrenCount(groupPosition) > 0)
			mViewHolder.indicator.setImageResource(R.drawable.img_arrow_up);
		else
			mViewHolder.indicator.setImageResource(R.drawable.img_arrow_down);
		// Volley's image loader fetches the category picture, and the fence drawable set at
		// inflation stays in place until it loads.
		mViewHolder.icon.setImageUrl(getGroup(groupPosition).pictureURL, App.getInstance().mVolleyImageLoader);
		mViewHolder.titleTv.setText((getGroup(groupPosition)).title);
		return vi;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).getPhonenumbersList().size();
	}

	@Override
	public int getGroupCount() {
		return phoneCategoriesList.size();
	}

	@Override
	public PhoneCategory getGroup(int groupPosition) {
		return phoneCategoriesList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
