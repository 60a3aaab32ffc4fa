/*
 * Starts feedback services in reply to connectivity broadcasts. When a network is up and the
 * watchdog is enabled but not yet sent, it starts FeedbackInformationService. Then, if the outbox
 * holds failed sends and a connected Wi-Fi network is reported, it forwards the same intent to
 * FeedbackWaitSendService.
 */
package com.obdarel.usercard.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdarel.usercard.customize.CustomizeUtils;
import com.obdarel.usercard.feedback.FeedbackInformationService;
import com.obdarel.usercard.feedback.FeedbackWaitSendService;

import java.io.File;

public class ConnectivityIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityIntentReceiver";
    private final Object lock = new Object();
    private FeedbackOutboxBean bean;
    private CustomizeUtils mCustomizeutil;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        boolean bNetWorkConnect = NetWorkUtil.checkNetworkConnection(context);
        // This check ignores the intent's network info, so it runs even when the broadcast carries
        // none.
        if(bNetWorkConnect && isWatchdogOpened(context) && !isWatchdogSent(context)){
            Intent serviceintent = new Intent(context ,FeedbackInformationService.class);  
            context.startService(serviceintent);    
        }

        String action = intent.getAction();
        bean = new FeedbackOutboxBean(context);
        final NetworkInfo networkInfo = intent
                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if(networkInfo != null){
            // With no failed sends waiting, nothing needs resending, so the Wi-Fi check is
            // skipped.
            if(bean.getSendfailArray().size() == 0)  
            {
                return;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && networkInfo.isConnected() && networkInfo.isAvailable()) {
                // The received intent is retargeted, so the service gets its original action and
                // extras.
                intent.setClass(context, FeedbackWaitSendService.class);
                context.startService(intent);
            }
        }
    }
    
    /**
     * True only when the watchdog flag is set and the region value is below 2.
     */
    private boolean isWatchdogOpened(Context context){
        boolean ret = false;
        if(mCustomizeutil == null)
            mCustomizeutil = new CustomizeUtils();
        ret = CustomizeUtils.getBoolean(context.getApplicationContext(), "def_usercenter_watchdog_enabled");
        int region = CustomizeUtils.getInteger(context.getApplicationContext(), "ro_usercenter_region");
        return region < 2 && ret;
    }
    
    /**
     * If /mobile_info/ is absent, the saved "keyuploadimei" preference decides. Otherwise the
     * result is whether watchdog.dat exists under /mobile_info/phone/.
     */
    public boolean isWatchdogSent(Context context){
        boolean result = false;
        String defaultdirstr = "/mobile_info/";
        File defaultdir = new File(defaultdirstr);
        if(!defaultdir.exists()){
            return SharedPreferenceUtil.readBoolean(context,"keyuploadimei");
        }
        File file = new File("/mobile_info/phone/","watchdog.dat");
        if(file != null)
        {
            result = file.exists();
        }
        return result;
    }
}
