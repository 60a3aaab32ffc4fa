/*
 * Shows one station on a map. The address, city and name come from the launching Intent, and each
 * onResume posts a handler message that asks MKSearch to geocode that address within that city.
 * The search listener registered in onCreate receives the coordinates in onGetAddrResult, centres
 * the map there and replaces all overlays with a single OverItemT marker titled with the returned
 * address. The BMapManager is kept on the application object: onCreate creates and initialises it
 * once if it is absent, and onPause and onResume stop and start it.
 */
package com.obdarel.usercard.customerservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.UserCardApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用地图sdk查找地址所在的位置，并在地图上标注
 * 
 */
public class StationMapActivity extends MapActivity {

	UserCardApplication app;
	MapView mMapView = null;
	//自定义在线搜索服务
	MKSearch mSearch = null;
	String addr = "";
	String destCity = "";
	String stationName = "";
	// 根据地址和城市发起地理编码检索
	Handler handler = new Handler(){
		// The message contents are ignored; any message geocodes the current addr and destCity, so
		// it relies on mSearch having been set in onCreate.
		public void handleMessage(Message msg){
			mSearch.geocode(addr, destCity);
		}
	};
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerservice_map);
		Intent intent = getIntent();
		// Missing extras come back as null and are passed to geocode unchanged.
		if(intent!=null) {
			addr = intent.getStringExtra("addr");
			destCity = intent.getStringExtra("city");
			stationName = intent.getStringExtra("name");
		}
        app = UserCardApplication.getApp();
        // The manager is created only once per application, and later activities reuse it.
        if(app.getBMapManager() == null) {
            app.setBMapManager(new BMapManager(getApplication()));
            app.getBMapManager().init(app.getMapKey(),new UserCardApplication.MyGeneralListener());
        }
        app.getBMapManager().start();
        super.initMapActivity( app.getBMapManager());

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		// 设置在线数据库搜索结果监听
		mSearch = new MKSearch();
		mSearch.init( app.getBMapManager(), new MKSearchListener(){
			//在此处理详细信息结果
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error ends the callback without moving the map or touching the
				// markers.
				if (error != 0) {
					String str = String.format("error code：%d", error);
					return;
				}
				String strInfo = String.format("Latitude：%f Longitude：%f\r\n",
						res.geoPt.getLatitudeE6() / 1e6, res.geoPt.getLongitudeE6() / 1e6);
				String strto = getText(R.string.sns_customerservice_liststations_toast_info_pre)+stationName;
				//移动地图到检索到的地址
				mMapView.getController().animateTo(res.geoPt);
				mMapView.getController().setCenter(res.geoPt);
				Drawable marker = getResources().getDrawable(R.drawable.iconmarka);  //得到需要标在地图上的资源
				// The bounds use the drawable's own size; boundCenterBottom in OverItemT then
				// anchors its bottom centre on the point.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight()); //为maker定义位置和边界

				// Clearing first means repeated geocodes, one per resume, leave just one marker.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(new OverItemT(marker, StationMapActivity.this, res.geoPt, res.strAddr));  
			}
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				//移动地图到POIList第一项
				if (error == 0 && res != null && res.getCurrentNumPois() > 0) {
					// 将地图移动至第一个POI中心点
					GeoPoint ptGeo = res.getAllPoi().get(0).pt;
					// Only an error-free result with at least one POI moves the map, to the first
					// POI.
					mMapView.getController().animateTo(ptGeo);
					mMapView.getController().setCenter(ptGeo);
					String strInfo = String.format("Latitude：%f Longitude：%f\r\n",
							ptGeo.getLatitudeE6() / 1e6, ptGeo.getLongitudeE6() / 1e6);
					strInfo += "\r\n：";
					for (int i = 0; i < res.getAllPoi().size(); i++) {
						strInfo += (res.getAllPoi().get(i)).name + ";";
					}
				}
			}
			// Bus, route, suggestion and share-URL results are not handled here.
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				
			}
			@Override
			public void onGetRGCShareUrlResult(String str, int error) {

				
			}
		});

	}

	@Override
	protected void onPause() {
		// The local variable shadows the field but refers to the same application object.
		UserCardApplication app = UserCardApplication.getApp();
        app.getBMapManager().stop();
        super.onPause();
	}

	@Override
	protected void onResume() {
		UserCardApplication app = UserCardApplication.getApp();
        app.getBMapManager().start();
        super.onResume();
		// Posted after the manager restarts, so the geocode runs again every time the activity
		// returns to the front.
		handler.sendEmptyMessage(0);
        mMapView.invalidate();
	}

	// 用来标注地图位置
	class OverItemT extends ItemizedOverlay<OverlayItem> {  

			/**
			 * Holds exactly one item, the geocoded point.
			 */
			private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();  
			public OverItemT(Drawable marker, Context context, GeoPoint pt, String title) {  
			super(ItemizedOverlay.boundCenterBottom(marker));  
			mGeoList.add(new OverlayItem(pt,title,null));  
			// populate reads the items through size and createItem, so it must run after the item
			// is added.
			this.populate();  
			}  

			@Override  
			protected OverlayItem createItem(int i) {  
			return mGeoList.get(i);  
			}  

			@Override  
			public int size() {  
			return mGeoList.size();  
			}  

			@Override  
			public boolean onSnapToItem(int x, int y, Point point, MapView mapView) {  
			// Returning false stops taps from snapping the map to the marker.
			return false;  
			}  
		}
}
