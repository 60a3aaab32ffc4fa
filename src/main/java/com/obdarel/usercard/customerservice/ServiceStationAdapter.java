/*
 * Binds StationInfo items to list rows showing the name, a phone text and the address, and
 * attaches a navigate button and a call button to each row. Rows are recycled through a
 * ListViewItemHolder kept as the view tag. Navigate sends a geo query for the station address to
 * the Baidu Map app when the network is up and shows a toast if that app is missing; call dials
 * directly for a single number or offers a picker when there are several.
 */
package com.obdarel.usercard.customerservice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.TextView;
import android.widget.Toast;

import com.obdarel.usercard.R;
import com.obdarel.usercard.app.NetWorkUtil;

import java.util.List;

public class ServiceStationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<StationInfo> listItems;

	public ServiceStationAdapter(Context context,
			List<StationInfo> listItems) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * The row position doubles as the item id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row reuses its holder's views; both click listeners are set again on every bind
	 * so they act on this row's station and not on the one the view showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final StationInfo sInfo = listItems.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.customerservice_station_item, parent, false);
			holder = new ListViewItemHolder();
			holder.title = (TextView) convertView.findViewById(R.id.station_name);
			holder.number = (TextView) convertView.findViewById(R.id.station_num);
			holder.addr = (TextView) convertView.findViewById(R.id.station_addr);
			holder.go = (ImageView) convertView.findViewById(R.id.go);
			holder.call = (ImageView) convertView.findViewById(R.id.call);
			convertView.setTag(holder);
		} else {
			holder = (ListViewItemHolder) convertView.getTag();
		}
		holder.title.setText(sInfo.getName());
		// Landscape rows use the land phone text, portrait rows use the regular phone text.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			holder.number.setText(sInfo.getLandPhoneNumberString());
		} else {
			holder.number.setText(sInfo.getPhoneNumberString());
		}
		holder.addr.setText(sInfo.getAddress());

		holder.go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean baiduMapInstallflag = true;
				if (NetWorkUtil.checkNetworkConnection(context)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						address = sInfo.getAddress();
						// Text from the first full-width opening parenthesis onward is dropped,
						// keeping characters from start_index (0) up to it; for example "Main St
						// 1（Gate B）" becomes "Main St 1".
						if (address.contains("（")) {
							int index = address.indexOf("（");
							address = address.substring(start_index, index);
						}
						// The 0,0 coordinates with a q parameter make the map app search by the
						// address text.
						Uri uri = Uri.parse("geo:0.0,0.0?q=" + Uri.encode(address));
						intent.setData(uri);
						// Restricting the intent to this package makes startActivity throw
						// ActivityNotFoundException when the app is absent, which sets the flag
						// for the install toast.
						intent.setPackage(BAIDU_MAP);
						if (intent != null) {
							context.startActivity(intent);
						}
					} catch (ActivityNotFoundException e) {
						baiduMapInstallflag = false;
					}
					if (!baiduMapInstallflag) {
						Toast.makeText(context, context.getResources()
										.getText(R.string.sns_usercenter_customerservice_install_baidumap)
										.toString(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, context.getResources()
									.getText(R.string.sns_common_network_ko)
									.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exactly one number opens the dialer directly; any other count shows a chooser
				// built from the same number array.
				if (sInfo.getPhoneNumbers().length == 1) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					String telnumber = sInfo.getPhoneNumbers()[0];
					intent.setData(Uri.parse("tel:" + telnumber));
					context.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.sns_customerservice_liststations_choose_number);
					builder.setItems(listItems.get(position).getPhoneNumbers(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							// which is the index of the tapped entry in the array given to
							// setItems, so it selects that number.
							String telnumber = sInfo.getPhoneNumbers()[which];
							intent.setData(Uri.parse("tel:" + telnumber));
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
	
	private static final String BAIDU_MAP = "com.baidu.BaiduMap";
	private String address;
	private int start_index = 0;
	
	ListViewItemHolder holder;

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	static final class ListViewItemHolder {
		TextView title;
		TextView number;
		TextView addr;
		ImageView go;
		ImageView call;
	}
}
