/*
 * Routes an ExmobiWebView's navigation events to the engine. Page start and finish update the
 * engine page and the html5Page handler. Errors and titles go as JSON to script functions named on
 * the owner, SSL errors follow the owner's rejectSslErrors flag, and tel: links open the dialer.
 * pendingUrl is set when a load starts and cleared when it finishes, so the finish work runs only
 * for a load this client saw start. Encrypted local files are served through DecryptInputStream
 * from shouldInterceptRequest.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ClientConfig;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.EncryptUtil;
import com.welmerex.gaea.client.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

public class ExmobiWebViewClient extends WebViewClient {
	final ExmobiWebView outer;
	
	public ExmobiWebViewClient(ExmobiWebView outer) {
		this.outer = outer;
	}
	
	@Override
	public void onPageFinished (WebView view, String url) {
			// Resets the chrome client's same-page test, so the next progress to 100 counts as a
			// new page.
			outer.chromeClient.setLastUrl("webviewtempurl");
			setTitle(view, view.getTitle());
	    super.onPageFinished(view, url);
	    // A non-empty pendingUrl, set in onPageStarted, marks a load in progress. An empty one
	    // means this finish was already handled or its start was never seen.
	    if(outer.pendingUrl != null && outer.pendingUrl.length() != 0)
	    {
	    	if (outer.webView != null)
		    {
	    		// If onPageStarted skipped the update, for example for a non-http url, the page is
	    		// updated here instead. pageLoadNotified is left as it is.
	    		if (!outer.pageLoadNotified)
	    			AppContext.getInstance().updatePage(outer.getPage());
		    	
	    		if (outer.html5Page == null)
	    			outer.findHtml5Page();
		    	if (outer.html5Page != null)
		    		outer.html5Page.onPageFinished(view, url);
		    }			    	
	    }
	    // Always cleared, so a second finish for the same load does nothing.
	    outer.pendingUrl = "";
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// startsWith("http") already matches https, so any url starting with http is handled.
		boolean handle = url.startsWith("http") || url.startsWith("https");
		
		outer.pendingUrl = url;
		// pageLoadNotified stays true once set and nothing here resets it, so http starts update
		// the page at most once per ExmobiWebView.
		if (handle && !outer.pageLoadNotified)
		{
			AppContext.getInstance().updatePage(outer.getPage());
			outer.pageLoadNotified = true;
		}
		
        // Scripts are injected at every page start, before the base handling runs.
        outer.injectScripts();
        
	    super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String currentUrl = view.getUrl();
		
		JScript executer = outer.getPage().jsEngine;
		// The script callback runs only when the page has a JS engine and errorJsFunction names a
		// function. It gets {"url": failingUrl} as its one argument.
		if (executer != null && outer.errorJsFunction != null && outer.errorJsFunction.length() > 0 )
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("url", failingUrl);
			}
			catch(JSONException e)
			{
				;
			}
			
			NativeJson p = new NativeJson(json.toString());
			executer.callJSFunction(outer.errorJsFunction, new Object[]{p});
		}
		
		// html5Page is found lazily and then told of the error. Its isShowErrorPage value replaces
		// the owner's showErrorPage flag before that flag is tested.
		if (outer.html5Page == null)
			outer.findHtml5Page();
		
		if(outer.html5Page != null)
			outer.html5Page.onReceivedError(view, errorCode, description, failingUrl);
		if (outer.html5Page != null)
			outer.showErrorPage = outer.html5Page.isShowErrorPage();
		
		if (outer.showErrorPage)
		{
			outer.showErrorPage();
		}
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// With rejectSslErrors false, every certificate error is accepted and the load goes on;
		// with it true, the load is cancelled.
		if (!outer.rejectSslErrors)
        {
			handler.proceed();
        }
		else
		{
			handler.cancel();
		}
	}
	
	
	public void setTitle(WebView view, String title)
	{
		// Same pattern as onReceivedError: {"title": title} goes to titleJsFunction, then
		// html5Page receives the title.
		JScript executer = outer.getPage().jsEngine;
		if (executer != null && outer.titleJsFunction != null && outer.titleJsFunction.length() > 0 )
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("title", title);
			}
			catch(JSONException e)
			{
				;
			}
			
			NativeJson p = new NativeJson(json.toString());
			executer.callJSFunction(outer.titleJsFunction, new Object[]{p});
		}
		
		if (outer.html5Page == null)
			outer.findHtml5Page();
		
		if (outer.html5Page != null)
			outer.html5Page.onReceivedTitle(view, title);
	}

	
	// Serves encrypted local files decrypted; the first three bytes of the stream are skipped.
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
		// Only urls that EncryptUtil marks as encrypted are examined; all others go straight to
		// the base client.
		boolean cacheAt = EncryptUtil.isEncryptedUrl(url);
		if(cacheAt){
			String tempUrl;
			if (url != null && url.indexOf("?") >= 0) {
				tempUrl = url.substring(0, url.indexOf("?"));
			} else {
				tempUrl = url; 
			}
			
			if( tempUrl != null && tempUrl.indexOf(".html#") > 0){
				tempUrl = tempUrl.substring(0, tempUrl.indexOf("html#")) + "html";
			}
			
			if( tempUrl != null && tempUrl.indexOf(".htm#") > 0){
				tempUrl = tempUrl.substring(0, tempUrl.indexOf("htm#")) + "htm";
			}
			
			File f = new File(tempUrl.replace("file://", ""));	
			
			if(f.exists() && !f.isDirectory()){
				// The file's own content is checked as well, so a plain file behind an
				// encrypted-looking url falls through to the base client.
				if(EncryptUtil.isEncryptedFile(f)){
					DecryptInputStream fc;
					try {
						fc = new DecryptInputStream(f, ClientConfig.getInstance().fileKey);						
						// Skipping the three header bytes, which DecryptInputStream passes through
						// unchanged, leaves only decoded content for the WebView.
						fc.skip(3);
						// The MIME type is chosen by substring of the full url, tested in order
						// html or htm, then js, then css. Example: p.html?v=1.js counts as
						// text/html.
						if(url.contains(".html")||url.contains(".htm")){
							 WebResourceResponse pxyResponse = new WebResourceResponse("text/html", "UTF-8", fc);
							 return pxyResponse;
						}else if(url.contains(".js")){ 
							 WebResourceResponse pxyResponse = new WebResourceResponse("text/javascript", "UTF-8", fc);
							 return pxyResponse;
						}else if(url.contains(".css")){
							 WebResourceResponse pxyResponse = new WebResourceResponse("text/css", "UTF-8", fc);
							 return pxyResponse;
						}
						// Any other file type gets null, which lets the WebView load the url
						// itself. The stream is closed first because no response takes it over.
						fc.close();
						return null;
					} catch (Exception e) {	
						LogUtil.error("shouldInterceptRequest(): " + e.getMessage());
						// Any failure to open or read the file is logged and falls back to the
						// base client.
						return super.shouldInterceptRequest(view, url);
					}
				}
			}
		}			
		return super.shouldInterceptRequest(view, url);
    }
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		// tel: is matched case-insensitively and only when handleTelLinks is on. The dialer is
		// started and returning true stops the WebView from loading the link.
		if(outer.handleTelLinks && url.toLowerCase().startsWith("tel:"))
		{
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			// NEW_TASK lets the dial activity start as a separate task from this context.
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity)view.getContext()).startActivity(dialIntent);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
