/*
 * Stand-in for the hybrid-app engine's base of plug-in objects. The real engine is not rebuilt
 * here: this keeps the context and the page's view, hands javascript to the view, starts
 * activities from the host activity and takes the results the host forwards.
 */
package org.zywx.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {
    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** Runs the javascript in the page. */
    public void onCallback(String js) {
        mBrwView.loadUrl(js);
    }

    /** Hands the page an error call with the operation, the error code and its text. */
    public void errorCallback(int opCode, int errorCode, String errorInfo) {
        onCallback("javascript:if(window.cbError){cbError(" + opCode + "," + errorCode + ",'"
                + errorInfo + "');}");
    }

    /** Starts the activity from the host activity; the host forwards its result to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called when the page closes the plug-in. */
    protected abstract boolean clean();
}
