/*
 * Opens the system Wi-Fi settings screen and shows app dialogs and toasts. Both prompt dialogs
 * follow one pattern: the OK button sends a command through CmdHelper with the caller's Handler,
 * then dismisses the dialog.
 */
package com.evtatra.wifi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.evtatra.wifi.R;
import com.evtatra.wifi.view.PromptDialog;

public class UIHelper {
    public static void startWifiSetting(final Context context){
    	context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }
    
	public static void showLoginDialog(final Context context,final Runnable runnable){
	}
	
	public static void showApplyAuthDialog(final Context context,final Handler handler){
		final PromptDialog promptDialog=new PromptDialog(context, R.style.PromptDialog);
		promptDialog.setOkButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CmdHelper.applyAuth(handler);
				promptDialog.dismiss();
			}
		});
		promptDialog.setDialogType(PromptDialog.Type.APPLY_AUTH);
		// Touches outside the dialog do not cancel it.
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.show();
	}
	
	public static void showCountdownDialog(final Context context,final Handler handler){
		final PromptDialog promptDialog=new PromptDialog(context, R.style.PromptDialog);
		promptDialog.setOkButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CmdHelper.cancelShutdown(handler);
				promptDialog.dismiss();
			}
		});
		// Set up like the apply-auth dialog, except for the type and the command that OK sends.
		promptDialog.setDialogType(PromptDialog.Type.COUNTDOWN);
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.show();
	}
	
	public static void showToast(Context context, int RID){
		// RID is a string resource id, shown briefly.
		Toast.makeText(context,RID, Toast.LENGTH_SHORT).show();
	}
}
