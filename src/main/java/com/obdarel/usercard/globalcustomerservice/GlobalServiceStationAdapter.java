/*
 * Supplies rows for a list of service stations, where each row shows either the station's name,
 * phone numbers and address, or a help website when the station has no address. getView reuses
 * recycled row views through a holder kept in the view's tag. It then rebinds both click listeners
 * on every call so that they capture the station at the current position. The map button starts
 * StationMapActivity with the address as the "address" extra, but only when NetWorkUtil reports a
 * connection. The call button opens the dialer straight away for one number, or through a chooser
 * dialog when there are several.
 */
package com.obdarel.usercard.globalcustomerservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.NetWorkUtil;

import java.util.List;

public class GlobalServiceStationAdapter extends BaseAdapter{
	/**
	 * Overwritten on every getView call, so it only refers to the holder of the row currently
	 * being bound.
	 */
	ListViewItemHolder holder;
	private LayoutInflater inflater;
	private Context mContext;
	private String address;
	private List<StationGlobalInfo> listItems;
	private int start_index = 0;
	public GlobalServiceStationAdapter(Context context, List<StationGlobalInfo> listItems) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}
	/**
	 * Chooses the separator for getPhoneNumberString: landscape puts the numbers side by side on
	 * one line, portrait stacks them.
	 */
	private boolean isLandScape() {
		return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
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
		// The row position itself serves as the item id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StationGlobalInfo sInfo = this.listItems.get(position);
		// Only a freshly inflated view needs its children looked up; a recycled view already
		// carries its holder in the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.global_customerservice_station_item, parent, false);
			holder = new ListViewItemHolder();	
			holder.title = (TextView) convertView.findViewById(R.id.station_name);
			holder.number = (TextView) convertView.findViewById(R.id.station_num);
			holder.addr = (TextView) convertView.findViewById(R.id.station_addr);
			holder.go = (ImageView) convertView.findViewById(R.id.go);
			holder.call = (ImageView) convertView.findViewById(R.id.call);
			holder.station_show = (LinearLayout) convertView.findViewById(R.id.sns_global_customerservice_station_item_show);
			holder.station_hide = (LinearLayout) convertView.findViewById(R.id.sns_global_customerservice_station_item_hide);
			holder.station_help = (TextView) convertView.findViewById(R.id.sns_global_customerservice_station_item_help);
			convertView.setTag(holder);
		} else {
			holder = (ListViewItemHolder)convertView.getTag();			
		}
		
		// The country "Hong Kong(CN)", matched ignoring case, gets one help website string, and
		// every other country gets the other.
		String website = "";
		if(sInfo.getCountry().equalsIgnoreCase("Hong Kong(CN)"))
			website = mContext.getResources().getString(R.string.sns_sns_global_customerservice_tcl_website);
		else website = mContext.getResources().getString(R.string.sns_global_customerservice_alcatelhelp_website);
		
		// The address must be non-null here; an empty address hides the detail layout and shows
		// the help website instead.
		if(sInfo.getAddress().equals("")){
			holder.station_help.setText(website);
			holder.station_show.setVisibility(View.GONE);
			holder.station_hide.setVisibility(View.VISIBLE);
		}else{
			holder.station_show.setVisibility(View.VISIBLE);
			holder.station_hide.setVisibility(View.GONE);
			holder.title.setText(sInfo.getName());
			holder.number.setText(sInfo.getPhoneNumberString(isLandScape()));
			holder.addr.setText(sInfo.getAddress());
		}
		// Listeners are set on every bind, replacing any left from the row this view showed
		// before, so taps act on this position's sInfo.
		holder.go.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(NetWorkUtil.checkNetworkConnection(mContext)) {
					try {
						Intent intent = new Intent(mContext, StationMapActivity.class);
						intent.putExtra("address", sInfo.getAddress());
						mContext.startActivity(intent);
					}catch(Exception e) {							
					}		
				} else {
					// Without a connection the map screen is not opened, and a long toast reports
					// the network failure instead.
					Toast.makeText(mContext, mContext.getResources().getText(R.string.sns_common_network_ko).toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A telephony value of "123" gives one number and dials at once, while "123/456"
				// gives two and goes through the chooser.
				if(sInfo.getPhoneNumbers().length==1){
					Intent intent = new Intent(Intent.ACTION_DIAL);                    
	               	String telnumber = sInfo.getPhoneNumbers()[0];                
	                intent.setData(Uri.parse("tel:"+telnumber)); 
	                mContext.startActivity(intent);
				}else{
	                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	                builder.setTitle(R.string.sns_customerservice_liststations_choose_number);  
	        		// The dialog labels come from the same split as sInfo.getPhoneNumbers(), so
	        		// which indexes the number that was tapped.
	        		builder.setItems(listItems.get(position).getPhoneNumbers(), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				Intent intent = new Intent(Intent.ACTION_DIAL);                    
	        				String telnumber = sInfo.getPhoneNumbers()[which];                
	        				intent.setData(Uri.parse("tel:"+telnumber)); 
	        				mContext.startActivity(intent);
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
	 * Caches a row's child views so that findViewById runs only once per inflated view.
	 */
	static final class ListViewItemHolder {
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
