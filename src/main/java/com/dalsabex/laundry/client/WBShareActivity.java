/*
 * Starts an OAuth authorization for SHARE_MEDIA.SINA through UMShareAPI as soon as this share
 * callback activity is created, and reports the outcome to the user as a short toast.
 */
package com.dalsabex.laundry.client;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.WBShareCallBackActivity;

import java.util.Map;

public class WBShareActivity  extends WBShareCallBackActivity
{

    /**
     * One listener serves all three outcomes, and each callback only shows a fixed message: the
     * platform, action, result map and throwable are not used.
     */
    private UMAuthListener authListener = new UMAuthListener()
    {
        // Toasts go through the application context, which stays usable even if this activity has
        // already finished when the callback arrives.
        @Override
        public void onComplete (SHARE_MEDIA platform , int action ,Map<String,String> data)
        {
            Toast.makeText(getApplicationContext() , "Authorize succeed" , Toast.LENGTH_SHORT) .show();
        }

        @Override
        public void onError (SHARE_MEDIA platform , int action , Throwable t)
        {
            Toast.makeText(getApplicationContext() , "Authorize fail" , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel (SHARE_MEDIA platform , int action)
        {
            Toast.makeText(getApplicationContext() , "Authorize cancel" , Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first so the base callback activity is set up before the
        // authorization begins.
        UMShareAPI.get(this).doOauthVerify(this , SHARE_MEDIA.SINA , authListener);
    }

}
