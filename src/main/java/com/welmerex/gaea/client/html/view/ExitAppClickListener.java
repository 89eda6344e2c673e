/*
 * On click, asks the script layer to exit the app by dispatching a ScriptEvent with the action
 * "script:exitapp" through the ActionManager singleton, using the current activity. The clicked
 * view is ignored, so any view wired to this listener triggers the same exit.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.view.View;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.action.ActionManager;
import com.welmerex.gaea.client.core.action.ScriptEvent;

class ExitAppClickListener implements View.OnClickListener {
    final ExmobiWebChromeClient chromeClient;
    
    ExitAppClickListener(ExmobiWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onClick(View view) {
        Activity activity;
        ScriptEvent scriptevent;
        activity = AppContext.getActivity();
        scriptevent = new ScriptEvent();
        scriptevent.action = "script:exitapp";
        ActionManager.getInstance().dispatch(2, scriptevent, activity);
    }
}
