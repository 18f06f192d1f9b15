/*
 * Handles the first popup button: it broadcasts a feedback intent with the action id of item 0,
 * clears sendFeedback so SdkActivity.onPause sends no second broadcast, then finishes the
 * activity.
 */
package com.igexin.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import sdk.push.model.AppMessage;
import sdk.push.model.PopupButton;

class PositiveClickListener implements android.content.DialogInterface.OnClickListener  {
    
    final SdkActivity activity;
    final AppMessage popupBean;
    
    PositiveClickListener(SdkActivity act, AppMessage messageBean) {
        this.activity = act;
        this.popupBean = messageBean;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = activity.buildFeedbackIntent(activity.groupId, activity.msgId, ((PopupButton) popupBean.getItems().get(0)).getActionId());
        activity.sendBroadcast(i);
        activity.sendFeedback = false;
        activity.finish();
    }
}
