/*
 * Hosts web pages in the SDK's WebView and connects their JavaScript to native plugins and to a
 * title listener. The attribute-set constructor installs a page client, settings and a JavaScript
 * object named "command". Pages send JSON through its postMessage, which reaches Plugins.exec only
 * while the page shown has the same host as the url last given to loadUrl. The client records each
 * started url and hands nav query parameters and non-http schemes to the listener set by
 * setPageChromeClient. After a page finishes, it injects the bundled bridge script if window.iwop
 * is missing. Native code answers pages through the trigger methods, which build window.iwop calls
 * and evaluate them in the page.
 */
package com.dravibex.iwop.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.fragment.NewPageFragment;
import com.dravibex.iwop.handler.TextHoldHandler;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.iwop.plugins.Plugins;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X5WebView extends WebView
{
    /**
     * Registered with WebViewManager under mKey once a page finishes and no error has been
     * flagged.
     */
    private NewPageFragment belowFragment;
    /**
     * Key for that registration; when it is null or empty, onPageFinished skips the registration.
     */
    private String mKey;
    /**
     * Receives the parsed JSON commands from postMessage; while null, commands are dropped and
     * canApiUse answers false.
     */
    private Plugins mPlugins;
    // The url the app loads and the page now shown: only pages on the app's host reach the plugins.
    private volatile String mAppUrl;
    /**
     * Written by onPageStarted and read by isAppPage from bridge calls; volatile so those reads
     * see the latest url.
     */
    private volatile String mPageUrl;

    public interface OnWebViewStateChangeListener
    {
        void onTitleGet( String title );

        /**
         * onPageStarted fills these five slots, in order, with iwop_nav_title, iwop_nav_bgColor,
         * iwop_nav_fgColor, iwop_nav_style and iwop_nav_buttonStyle, whatever the parameter names
         * say.
         */
        void onTitleConfigShouldChange( String title, String leftTxt, String leftBtn, String rightTxt, String rightBtn );

        void onSchemeLoad( Uri uri );
    }

    /**
     * Set by each error callback in x5Client. No shown code sets it back to false, so one error
     * stops every later fragment registration by this view.
     */
    private Boolean mIsError = false;
    private       OnWebViewStateChangeListener mTitleListener;

    /**
     * Only the attribute-set constructor below installs the client, settings and bridge object; a
     * view built here gets none of them.
     */
    public X5WebView( Context context )
    {
        super( context );
        setBackgroundColor( 85621 );
    }

    public X5WebView( Context context, AttributeSet set )
    {
        super( context, set );
        WebView webView = this;
        webView.setWebViewClient( new x5Client() );
        initWebViewSettings();

        // 清空缓存
        webView.clearCache( true );
        webView.clearFormData();
        webView.clearHistory();
        View view = webView.getView();
        view.setClickable( true );

        // Exposed to pages as window.command; each method marked @JavascriptInterface can be
        // called from page script.
        webView.addJavascriptInterface( new Object()
        {
            @JavascriptInterface
            public int getPlatformInfo()
            {
                return 12;
            }

            // Page script that prints the bridge object sees this label.
            @Override
            @JavascriptInterface
            public String toString()
            {
                return "[object Command]";
            }

            @JavascriptInterface
            public void postMessage( String command )
            {
                try
                {
                    // Text that is not valid JSON is logged and dropped before the plugin check
                    // runs.
                    JSONObject json = new JSONObject( command );
                    // Commands are dropped until setPlugin has run and onPageStarted has recorded
                    // a page on the loaded url's host; pages from other hosts cannot reach the
                    // plugins.
                    if ( mPlugins != null && isAppPage() )
                    {
                        mPlugins.exec( json );
                    }

                }
                catch ( JSONException e )
                {
                    Logger.e( 1, "X5WebView: postMessage:" + command );
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void inject()
            {
                Logger.i( 1, "inject" );
                // The script is read on the calling thread, then post queues both evaluations on
                // the view's UI thread.
                String s = new TextHoldHandler( getContext() ).getStringFromAssets( "www/IWOP/iwop.js" );
                post( () -> {
                    evaluateJavascript( "console.log(\"3119\")", null );
                    evaluateJavascript( s, s1 -> Logger.i( 1, "onrec:" + s1 ) );
                } );
            }

            @JavascriptInterface
            public boolean canApiUse( String apiName )
            {
                // A null api name or missing plugins answers false without asking the plugins.
                if ( mPlugins == null || apiName == null )
                {
                    return false;
                }
                return mPlugins.isApiExist( apiName );
            }
        }, "command" );

        Logger.i( 1, "init end" );
    }

    @Override
    public void loadUrl( String url, Map<String, String> headers )
    {
        // Recording the url before loading sets the host that isAppPage compares each later page
        // against.
        mAppUrl = url;
        super.loadUrl( url, headers );
    }

    private boolean isAppPage()
    {
        // Compares only hosts, so paths, schemes and ports may differ. Two urls that both parse
        // with no host count as a match, since TextUtils.equals treats two nulls as equal.
        return mAppUrl != null && mPageUrl != null
            && TextUtils.equals( Uri.parse( mAppUrl ).getHost(), Uri.parse( mPageUrl ).getHost() );
    }

    /**
     * Stores the registration key used in onPageFinished.
     */
    public void setmKey( String url )
    {
        this.mKey = url;
    }

    public void setBelowFragment( NewPageFragment belowFragment )
    {
        this.belowFragment = belowFragment;
    }

    public void setPlugin( Plugins plugins )
    {
        this.mPlugins = plugins;
    }


    /**
     * JavaScript, DOM storage and multiple windows are turned on for bridge pages, and zoom is
     * turned off.
     */
    private void initWebViewSettings()
    {
        getX5WebViewExtension();

        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled( true );
        webSetting.setJavaScriptCanOpenWindowsAutomatically( true );
        webSetting.setAllowFileAccess( true );
        webSetting.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
        webSetting.setSupportZoom( false );
        webSetting.setBuiltInZoomControls( false );
        webSetting.setUseWideViewPort( true );
        webSetting.setSupportMultipleWindows( true );
        webSetting.setAppCacheEnabled( true );
        webSetting.setDomStorageEnabled( true );
        webSetting.setGeolocationEnabled( true );
        webSetting.setAppCacheMaxSize( Long.MAX_VALUE );
        webSetting.setMixedContentMode( 0 );
        webSetting.setPluginState( WebSettings.PluginState.ON_DEMAND );
        webSetting.setCacheMode( WebSettings.LOAD_DEFAULT );
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * Each view gets one instance, so the iwop check flag below is per view.
     */
    private class x5Client extends WebViewClient
    {
        /**
         * True while a window.iwop check is pending, so a second page finish does not start a
         * second check or a second injection.
         */
        private boolean mIsIwopChecking = false;

        @Override
        public boolean shouldOverrideUrlLoading( WebView webView, String s )
        {
            Logger.i( 1, "shouldOverrideUrlLoading:" + s );
            Uri u = Uri.parse( s );

            Logger.i( 1, "u:" + u.getQueryParameterNames().toString() );
            String scheme = u.getScheme();
            // Any scheme containing "http" (http, https) loads normally. Others, such as tel, also
            // go to the listener, which must already be set. Returning false still lets the view
            // handle every url itself.
            if ( scheme != null && ( !scheme.contains( "http" ) ) )
            {
                mTitleListener.onSchemeLoad( u );
            }

            return false;
        }

        @Override
        public void onLoadResource( WebView webView, String s )
        {
            super.onLoadResource( webView, s );
            Logger.i( 1, "onLoadResource", s );
        }

        @Override
        public void onReceivedError( WebView webView, int i, String s, String s1 )
        {
            mIsError = true;
            super.onReceivedError( webView, i, s, s1 );
            Logger.i( 1, "receivedError:", i, s, s1 );
        }

        @Override
        public void onReceivedError( WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError )
        {
            mIsError = true;
            super.onReceivedError( webView, webResourceRequest, webResourceError );
            Logger.i( 1, "onReceivedError", webResourceError.getDescription() );
        }

        @Override
        public void onReceivedHttpError( WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse )
        {
            mIsError = true;
            super.onReceivedHttpError( webView, webResourceRequest, webResourceResponse );
        }

        @Override
        public void onReceivedSslError( WebView webView, SslErrorHandler sslErrorHandler, SslError sslError )
        {
            mIsError = true;
            Logger.i( 1, "error:" );
            // Cancelling without calling super stops the load of any page with a certificate
            // error.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted( WebView webView, String s, Bitmap bitmap )
        {
            Logger.i( 1, "onPageStarted:" + s );
            super.onPageStarted( webView, s, bitmap );
            // Stored before parsing the query, so bridge calls from the new page are judged
            // against its own host.
            mPageUrl = s;
            Uri u = Uri.parse( s );
            Set<String> queryParameterNames = null;
            // Uri.getQueryParameterNames throws on opaque uris such as mailto addresses; catching
            // it leaves the set null, and the nav check is skipped.
            try
            {
                Logger.i( 1, "onPageStarted u:" + u.getQueryParameterNames().toString() );
                queryParameterNames = u.getQueryParameterNames();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            if ( queryParameterNames != null && queryParameterNames.size() > 0 )
            {
                // Any one of the five names triggers the callback; names that are absent are
                // passed as null.
                if ( queryParameterNames.contains( "iwop_nav_bgColor" ) ||
                    queryParameterNames.contains( "iwop_nav_title" ) ||
                    queryParameterNames.contains( "iwop_nav_fgColor" ) ||
                    queryParameterNames.contains( "iwop_nav_buttonStyle" ) ||
                    queryParameterNames.contains( "iwop_nav_style" ) )
                {
                    mTitleListener.onTitleConfigShouldChange( u.getQueryParameter( "iwop_nav_title" ),
                        u.getQueryParameter( "iwop_nav_bgColor" ),
                        u.getQueryParameter( "iwop_nav_fgColor" ),
                        u.getQueryParameter( "iwop_nav_style" ),
                        u.getQueryParameter( "iwop_nav_buttonStyle" ) );
                    Logger.i( 1, "contains" );
                }
            }
        }

        @Override
        public void onPageFinished( WebView webView, String url )
        {
            super.onPageFinished( webView, url );

            // Registration needs a non-empty key, a fragment and no error flagged since the view
            // was built.
            if ( mKey != null && mKey.length() > 0 && belowFragment != null && !mIsError )
            {
                WebViewManager.getInstance().setWebPageView(
                    mKey, belowFragment );
            }

            Logger.i( 1, "pageFinished:" + url );
            // A page that finishes while a check is still pending gets no check of its own.
            if ( !mIsIwopChecking )
            {
                mIsIwopChecking = true;
                Logger.i( 33, "check iwop" );
                // inject the bridge script only when the page has no window.iwop yet
                webView.evaluateJavascript( "!(window.iwop)", new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue( String s )
                    {
                        mIsIwopChecking = false;
                        // The expression "!(window.iwop)" returns the string "true" when the page
                        // has no truthy window.iwop, which is the only case that injects.
                        if ( s.equals( "true" ) )
                        {

                            Logger.i( 1, "no iwop on finished,so inject JS:" + url );
                            injectJS( webView, url );
                        }
                        else
                        {
                            Logger.i( 33, "check iwop on finished,not null" );
                        }
                    }
                } );
            }
        }
    }

    /**
     * Stores the listener and installs a new chrome client on each call. The page client calls the
     * listener without a null check, so this must run before pages load.
     */
    public void setPageChromeClient( OnWebViewStateChangeListener listener )
    {
        mTitleListener = listener;
        this.setWebChromeClient( new PageChromeClient() );
    }

    public class PageChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle( WebView webView, String s )
        {
            super.onReceivedTitle( webView, s );
            if ( mTitleListener != null )
            {
                mTitleListener.onTitleGet( s );
            }
        }
    }

    /**
     * Runs the asset bridge script. Only after its result arrives does it call window.iwopOnReady,
     * so that call sees what the script defined.
     */
    private void injectJS( WebView v, String url )
    {
        TextHoldHandler textHandler = new TextHoldHandler( v.getContext() );
        String js = textHandler.getStringFromAssets( "www/IWOP/iwop.js" );

        v.evaluateJavascript( js, s1 -> {
            v.evaluateJavascript( "window.iwopOnReady && window.iwopOnReady.call(window)", null );

        } );
        v.evaluateJavascript( "console.log(\"JS injected by Android,viva la vida\")", null );
    }

    /**
     * Shared no-op callback for the trigger methods, which ignore the result of their scripts.
     */
    ValueCallback<String> mValueCallback = s -> {
    };

    public void triggerProgress( String id, float progress, long total )
    {
        // Fills the js_progress resource with id, progress, total and the amount done. For
        // example, progress 0.5 and total 200 give "200" and "100.0", because total times progress
        // is a float.
        String script = String.format(getContext().getString(R.string.js_progress),id, progress, String.valueOf(total), String.valueOf(total * progress));
        evaluateJavascript( script, mValueCallback );
    }


    /**
     * Name goes inside single quotes, but data is inserted as raw script. For name x and data
     * {"a":1}, the script becomes window.iwop&&window.iwop.triggerEvent('x', {"a":1}). The leading
     * window.iwop&& makes the call do nothing on pages without the bridge.
     */
    public void triggerEvent( String name, String data )
    {
        String script;

        if ( data == null )
        {
            script = String.format( "window.iwop&&window.iwop.triggerEvent('%s')", name );
        }
        else
        {
            script = String.format( "window.iwop&&window.iwop.triggerEvent('%s', %s)", name, data );
        }
        Logger.i( 1, "trigger event:" + name + "-->" + script );

        evaluateJavascript( script, mValueCallback );

    }

    /**
     * Builds the same script shape as triggerEvent but calls triggerSuccess; data must already be
     * valid script text such as JSON.
     */
    public void triggerSuccess( String name, String data )
    {
        String script;

        if ( data == null )
        {
            script = String.format( "window.iwop&&window.iwop.triggerSuccess('%s')", name );
        }
        else
        {
            script = String.format( "window.iwop&&window.iwop.triggerSuccess('%s', %s)", name, data );
        }
        Logger.i( 1, "trigger success:" + name + "-->" + script );
        evaluateJavascript( script, mValueCallback );
    }

    public void triggerSuccess( String name, JSONObject data )
    {
        // Serialises the object to JSON text; a null object sends a call with only the name.
        triggerSuccess( name, data == null ? null : data.toString() );
    }

    public void triggerFail( String name, WebCallbackBean bean )
    {
        // A null bean is replaced by a new default one, so the getters below have an object to
        // read.
        if ( bean == null )
        {
            bean = new WebCallbackBean();
        }
        String script = formatFailJSStr( name, bean.getErrorCode(), bean.getErrorDetails(), bean.getRes() );
        Logger.i( 1, "trigger fail:" + name + "-->" + script );
        evaluateJavascript( script, mValueCallback );
    }

    public void triggerFail( String name, String errorCode, String errorDetails )
    {
        String script = formatFailJSStr( name, errorCode, errorDetails, null );
        Logger.i( 1, "trigger fail:" + name + "-->" + script );

        evaluateJavascript( script, mValueCallback );
    }

    /**
     * Picks one of five call shapes. A null errorCode sends only the name and ignores details and
     * res. Otherwise details go in as raw JSON and res goes in as a quoted string. A res of null
     * or "{}" is left out.
     */
    private String formatFailJSStr( String name, String errorCode, String errorDetails, String res )
    {
        String script;
        if ( errorCode == null )
        {
            script = String.format( "window.iwop&&window.iwop.triggerFail('%s')", name );
        }
        else
        {
            if ( errorDetails == null )
            {
                if ( res == null || res.equals( "{}" ) )
                {
                    script = String.format( "window.iwop&&window.iwop.triggerFail('%s', '%s')", name, errorCode );
                }
                else
                {
                    // The empty array "[]" holds the details slot, so res still arrives as the
                    // fourth argument.
                    script = String.format( "window.iwop&&window.iwop.triggerFail('%s', '%s', %s, '%s')", name, errorCode, "[]", res );
                }
            }
            else
            {
                // Text that does not start with "[" is wrapped as a one-element JSON array; for
                // example, timeout becomes ["timeout"]. Text starting with "[" is passed on
                // unchanged.
                if ( !errorDetails.startsWith( "[" ) )
                {
                    JSONArray array = new JSONArray();
                    array.put( errorDetails );
                    errorDetails = array.toString();
                }
                if ( res == null || res.equals( "{}" ) )
                {
                    script = String.format( "window.iwop&&window.iwop.triggerFail('%s', '%s', %s)", name, errorCode, errorDetails );
                }
                else
                {
                    // Unlike the details, res is placed in single quotes, so the page receives it
                    // as a string and not as an object.
                    script = String.format( "window.iwop&&window.iwop.triggerFail('%s', '%s', %s, '%s')", name, errorCode, errorDetails, res );
                }
            }
        }
        return script;
    }
}
