/*
 * Stand-in for the hybrid-app engine's page view. The real engine is not rebuilt here: this is the
 * page's WebView, to which a plug-in hands its javascript: callbacks through loadUrl.
 */
package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

public class EBrowserView extends WebView {
    public EBrowserView(Context context) {
        super(context);
    }
}
