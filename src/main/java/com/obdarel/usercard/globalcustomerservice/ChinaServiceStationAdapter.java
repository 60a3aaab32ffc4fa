/*
 * Adapts a list of StationInfo to rows of a list view, reusing inflated rows through a tag holder.
 * A station with an empty address shows only a help line with its name. Any other station shows
 * its name, a phone string whose format depends on screen orientation, and its address. Each row's
 * go button asks one specific map app to search for the address, with a toast when there is no
 * network or that app is missing. The call button opens the dialer directly when the station has
 * exactly one number, and otherwise first offers a dialog to pick one.
 */
package com.obdarel.usercard.globalcustomerservice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.customerservice.StationInfo;

import java.util.List;

public class ChinaServiceStationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<StationInfo> listItems;
	private Context context;
	/**
	 * A field, not a local variable, but getView reassigns it before every use, and the click
	 * listeners capture sInfo rather than the holder.
	 */
	ListViewItemHolder holder;
	/**
	 * Shared by every row and overwritten on each go click, so it only ever holds the address from
	 * the latest click.
	 */
	private String address;
	/**
	 * Always 0, so the substring keeps the address from its start up to the parenthesis.
	 */
	private int start_index = 0;

	public ChinaServiceStationAdapter(Context context,
			List<StationInfo> listItems) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	private boolean isLandScape() {
		return (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final StationInfo sInfo = listItems.get(pos);
		// A new row is inflated only when there is no view to recycle, and its holder is stored as
		// the tag so that reuse skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.global_customerservice_station_item, parent,
					false);
			holder = new ListViewItemHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.station_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.station_num);
			holder.addr = (TextView) convertView
					.findViewById(R.id.station_addr);
			holder.go = (ImageView) convertView.findViewById(R.id.go);
			holder.call = (ImageView) convertView.findViewById(R.id.call);
			holder.station_show = (LinearLayout) convertView
					.findViewById(R.id.sns_global_customerservice_station_item_show);
			holder.station_hide = (LinearLayout) convertView
					.findViewById(R.id.sns_global_customerservice_station_item_hide);
			holder.station_help = (TextView) convertView
					.findViewById(R.id.sns_global_customerservice_station_item_help);
			convertView.setTag(holder);
		} else {
			holder = (ListViewItemHolder) convertView.getTag();
		}
		// if no station address, display the message of calling help.
		if (sInfo.getAddress().equals("")) {
			holder.station_help.setText(sInfo.getName());
			holder.station_show.setVisibility(View.GONE);
			holder.station_hide.setVisibility(View.VISIBLE);
		} else {
			holder.station_show.setVisibility(View.VISIBLE);
			holder.station_hide.setVisibility(View.GONE);
			holder.title.setText(sInfo.getName());
			holder.number
					.setText(sInfo.getPhoneNumberString(this.isLandScape()));
			holder.addr.setText(sInfo.getAddress());

		}
		// Both click listeners are replaced on every bind, so a recycled row always acts on the
		// station it currently shows.
		holder.go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean baiduMapInstallflag = true;
    			if (NetWorkUtil.checkNetworkConnection(context)) {
    				Intent intent = null;
		    		try {
		    			intent = new Intent(Intent.ACTION_VIEW);
		    			address = sInfo.getAddress();
		    			// Cuts the address at the first full-width opening parenthesis. For
		    			// example, "Main St 1（north gate）" becomes "Main St 1" before it is
		    			// searched.
		    			if(address.contains("（")){
		    				int index = address.indexOf("（");
		    				address = address.substring(start_index, index); // if the address has (), then fetch the front substring as the address
		    			}
		    			// A geo URI with 0,0 coordinates and a q parameter searches by the encoded
		    			// address text, not by a location.
		    			Uri uri = Uri
									.parse("geo:0.0,0.0"+"?q="+Uri.encode(address));
							intent.setData(uri);	
							// Limits the intent to that one map package. If it is not installed,
							// startActivity throws ActivityNotFoundException, which the catch
							// turns into the install toast.
							intent.setPackage("com.baidu.BaiduMap");
							if (intent!=null) {								
								context.startActivity(intent);
							}
		    	   } catch (ActivityNotFoundException e) {
		    		   baiduMapInstallflag = false;
		    	   }
					if(!baiduMapInstallflag){
						Toast.makeText(context, context.getResources().getText(R.string.sns_usercenter_customerservice_install_baidumap).toString(), Toast.LENGTH_LONG).show();
					}
    			}else{
    				Toast.makeText(context, context.getResources().getText(R.string.sns_common_network_ko).toString(), Toast.LENGTH_LONG).show();
    			}
			}
		});
		holder.call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly one number goes straight to ACTION_DIAL, which opens the dialer with the
				// number filled in rather than placing the call. Zero numbers also take the dialog
				// path.
				if (sInfo.getPhoneNumbers().length == 1) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					String telnumber = sInfo.getPhoneNumbers()[0];
					intent.setData(Uri.parse("tel:" + telnumber));
					context.startActivity(intent);
				} else {
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
							context);

					builder.setTitle(R.string.sns_customerservice_liststations_choose_number);
					// The item list for the dialog comes from listItems.get(pos), while the dial
					// uses sInfo. Both are the same station as long as the list is not changed
					// while the dialog is open.
					builder.setItems(listItems.get(pos).getPhoneNumbers(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL);
									String telnumber = sInfo
											.getPhoneNumbers()[which];
									intent.setData(Uri.parse("tel:"
											+ telnumber));
									context.startActivity(intent);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row can be filled without searching its layout
	 * again.
	 */
	final static class ListViewItemHolder {
		TextView title;
		TextView number;
		TextView addr;
		ImageView go;
		ImageView call;
		LinearLayout station_show;
		LinearLayout station_hide;
		TextView station_help;
	}
}
