/*
 * Caches the views of one expandable list row so recycled rows skip repeated lookups; child rows
 * fill the address, hours and button fields, group rows the parent fields.
 */
package dk.veldetec.bilen_privat.emergencyroom;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ExpandableListItemViewHolder {
	public TextView emergencyroom;

	public TextView emergency_address;
	public TextView emergency_postcode;
	public TextView emergency_city;

	public TextView emergency_opening;
	public TextView emergency_openinghours;

	public Button emergency_call;
	public Button emergency_route;

	public TextView emergency_parent_header;
	public TextView emergency_parent_distance;
	public ImageView emergency_parent_indicator;
}
