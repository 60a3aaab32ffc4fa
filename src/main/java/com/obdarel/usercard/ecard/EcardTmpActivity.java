/*
 * Makes sure the user is logged in before opening the e-card registration screen, and always
 * finishes itself. When JrdAuth already reports a login, it opens the screen directly. Otherwise
 * it calls JrdAuth.login with a callback that stores the username and cookie, then opens the
 * screen.
 */
package com.obdarel.usercard.ecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.auth.JrdAuth;
import com.ralsadex.login.manager.Icallback;

import java.util.Map;

public class EcardTmpActivity extends Activity {

    private CollectFeedbackUtils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtils = new CollectFeedbackUtils(this);
        // The callback stores the username under the key that the registration screen reads for
        // the upload.
        Icallback cb = new Icallback() {

            @Override
            public void callback(Map map) {
                // The returned map must hold username and cookie entries; a missing entry makes
                // toString throw on null.
                SharedPreferenceUtil.saveString(EcardTmpActivity.this, "username", map.get("username").toString());
                JrdAuth.save(EcardTmpActivity.this, map.get("cookie").toString());
                Intent intent = new Intent(EcardTmpActivity.this, ECardRegisterSuccessActivity.class);
                EcardTmpActivity.this.startActivity(intent);
            }
            
        };
        if(JrdAuth.isLogin(getApplicationContext())){
            Intent intent = new Intent(this, ECardRegisterSuccessActivity.class);
            startActivity(intent);
        }else{
            JrdAuth.login(this, cb);
        }
        // This runs on both branches, so this activity does not remain in the back stack.
        finish();
    }

}
