/*
 * Key handler for the popup dialog. It returns true for every key, so no key reaches the dialog's
 * default handling. The back key broadcasts feedback with the activity's doActionId, clears
 * sendFeedback, dismisses the dialog and finishes the activity.
 */
package com.igexin.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import sdk.config.store.ServerConfig;

class PopupKeyListener implements DialogInterface.OnKeyListener {
    
    final SdkActivity activity;
    
    PopupKeyListener(SdkActivity act) {
        this.activity = act;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
    {
        
        switch (keyCode) {
            default: {
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // When doActionId equals ServerConfig.defaultTaskId, back is swallowed and the
                // popup stays open.
                if (activity.doActionId.equals(ServerConfig.defaultTaskId)) {
                    return true;
                }
                Intent i = activity.buildFeedbackIntent(activity.groupId, activity.msgId, activity.doActionId);
                activity.sendBroadcast(i);
                activity.sendFeedback = false;
                dialog.dismiss();
                activity.finish();
                return true;
            }
        }
    }
}
