/*
 * Receives crash and ANR broadcasts and tags the intent with a "crashoranr" extra of CRASH or ANR.
 * It then opens a feedback screen and copies every extra of the broadcast into it. Once the
 * "privacypolicy" preference equals 1, isGlobalVersion picks the crash-problem form or the crash
 * dialog; otherwise the clause screen opens with "frompassive" set, so it goes on to those screens
 * afterwards.
 */
package com.obdarel.usercard.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.SharedPreferenceUtil;

public class CrashAndANRReveiver extends BroadcastReceiver{
    private static final String TAG="CrashAndANRReveiver";
    
    private CollectFeedbackUtils utils;

    private static final String ANR="ANR";
    
    private static final String CRASH="CRASH";
    
    private static final String CRASHTYPE="crashoranr";
    
    private static final String FROMPASSIVE="frompassive";
    
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // mContext and utils are set on every broadcast because startJrdPassiveProcess reads both;
        // an unmatched action still starts the flow without a crashoranr extra.
        mContext=context;

        utils=new CollectFeedbackUtils(context);
        String strAction=intent.getAction();
        if(strAction.equals("com.obdarel.APPLICATION.ERROR")){//crash
            intent.putExtra(CRASHTYPE, CRASH);
        }else if(strAction.equals("com.obdarel.APPLICATION.ANR")){//anr
            intent.putExtra(CRASHTYPE, ANR);
        }
        startJrdPassiveProcess(intent);
    }
    
    private void startJrdPassiveProcess(Intent orgIntent){
        Intent intent;
        if(SharedPreferenceUtil.readInt(mContext, "privacypolicy")==1){
            if(utils.isGlobalVersion()){
                intent = new Intent(mContext,FeedbackCrashProblemActivity.class);
            }else{
                intent = new Intent(mContext,FeedbackCrashActivity.class);
            }
        }else{
            intent= new Intent(mContext,FeedbackClauseActivity.class);
            intent.putExtra(FROMPASSIVE,true);
        }
           
        // A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is required to
        // start an activity from here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(orgIntent);
        mContext.startActivity(intent);
    }

}
