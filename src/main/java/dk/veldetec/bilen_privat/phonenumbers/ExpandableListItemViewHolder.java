/*
 * Holds a row's views and its bound phone number, so recycled rows skip findViewById and click
 * handlers can read the number from the tag.
 */
package dk.veldetec.bilen_privat.phonenumbers;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ExpandableListItemViewHolder {

	public TextView phoneNumberTv;
	public String phoneNumber;
	public TextView titleTv;
	public NetworkImageView icon;
	public ImageView indicator;


}
