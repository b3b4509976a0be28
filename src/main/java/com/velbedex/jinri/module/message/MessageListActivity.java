/*
 * Hosts the message screen. On create it reads the type from the intent and the user info from
 * UserCenterManager, and it finishes at once if there is no user info. Otherwise it creates a
 * handler and then a MessagePage, whose root view becomes the content. The activity also acts as
 * the SimpleDetailHost that the page uses for its activity, its handler and its exit action.
 */
package com.velbedex.jinri.module.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.user.UserCenterManager;

public class MessageListActivity extends BaseActivity implements SimpleDetailHost {

    protected MessagePageRequest pageRequest;
    protected Handler handler;
    protected MessagePage page;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // A false result, from null user info or from an exception, closes the activity before any
       // view is built.
       if(parseRequest(getIntent())){
           init();
       } else {
           finish();
       }
    }

    protected boolean parseRequest(Intent intent) {
        boolean isOk = false;
        try {
            pageRequest = new MessagePageRequest();
            pageRequest.type = intent.getStringExtra("key_type");
            pageRequest.userInfo = UserCenterManager.getInstance().getRawUserInfo();
            // Success depends only on the user info, so a missing type extra still passes here.
            isOk = pageRequest.userInfo != null;
        }catch (Exception e){
            exitPreview();
        }
        return isOk;
    }

    protected void init() {
        // The handler must exist before the page is built, because the MessagePage constructor
        // reads it from this host.
        handler = new Handler();
        onError3();
    }

    protected void onError3() {
        page = new MessagePage(this,pageRequest);
        setContentView(page.getView());
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void exitPreview() {
        super.exitPreview();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
