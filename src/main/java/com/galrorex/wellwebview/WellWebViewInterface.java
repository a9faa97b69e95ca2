/*
 * Exposes a web view to a Unity caller as plain Java methods, and each one hands its work to the
 * current activity's UI thread through runOnUnityThread. Init builds one WellContent and stores it
 * in wellContent. Nearly every other call forwards to that object or its webView, and only prints
 * a message while it is still null, so Init has to come first; Destroy clears it so that a later
 * Init can succeed. Setters and commands return at once, while getters block the caller on a
 * CountDownLatch until the UI thread has filled a one-element array, then return that value. Three
 * static setters write flags on WellWebView itself and need no instance.
 */
package com.galrorex.wellwebview;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;

public class WellWebViewInterface {
	/**
	 * Null until the runnable posted by Init runs, and null again after Destroy. Every instance
	 * method tests it inside its UI-thread runnable, so a call made before Init or after Destroy
	 * only prints a message and changes nothing.
	 */
	public WellContent wellContent;

	public WellWebViewInterface() {}

	/**
	 * Despite the name, this runs r on the Unity activity's UI thread. runOnUiThread executes r
	 * immediately when the caller is already on that thread and otherwise queues it, so code after
	 * a call cannot assume r has run yet.
	 */
	public static void runOnUnityThread(Runnable r) {
		UnityPlayer.currentActivity.runOnUiThread(r);
	}

	//Init WellWebView with parameters
	public void Init(final UnityCallbackListener _listener, final String _Identifier, final boolean swipeToRefresh) {
		// The null test runs on the calling thread, but the new WellContent is only assigned later
		// inside the posted runnable. A second Init is therefore refused only after that
		// assignment has taken place.
		if (wellContent == null) {
			runOnUnityThread(new Runnable() {
				@Override public void run() {
					wellContent = new WellContent(UnityPlayer.currentActivity, _Identifier,_listener, swipeToRefresh);
					// Once the content exists, OnFinishedInit is fired through the listener held
					// by its web view. That tells the Unity side that the other calls will now
					// find a non-null wellContent.
					wellContent.webView.listener.OnFinishedInit();
				}
			});
		}
		else System.out.println("Incorrect call Init(). WellWebView != null");
	}

	public int GetNativeWidth() {
		// Getters share one pattern. A one-element array carries the value out of the lambda,
		// because captured locals must be effectively final, and a latch with count 1 lets the
		// caller wait for the UI thread.
		final int[] width = {0};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(()->{
			if (wellContent != null) {
				width[0] = wellContent.GetNativeWidth();
			}
			else System.out.println("The incorrect call GetNativeWidth(). first call CreateWebView() and Init()");
			latch.countDown();
		});
		try {
			// Blocks until the runnable counts down. If this is called on the UI thread itself,
			// runOnUiThread has already run the lambda inline, so await returns at once. On
			// interruption the stack trace is printed and the initial 0 is returned.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return width[0];
	}

	/**
	 * Uses the same blocking pattern as GetNativeWidth. It returns 0 when wellContent is null or
	 * the wait is interrupted.
	 */
	public int GetNativeHeight() {
		final int[] height = {0};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(()->{
			if (wellContent != null) {
				height[0] = wellContent.GetNativeHeight();
			}
			else System.out.println("The incorrect call GetNativeWidth(). first call CreateWebView() and Init()");
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return height[0];
	}

	public void AddHTTPHeader(final String key,final  String value) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.AddCustomHeader(key,value);
				}
				else System.out.println("The incorrect call AddHTTPHeader(). first call CreateWebView() and Init()");
			}
		});
	}

	public void RemoveHTTPHeader(final String key) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.RemoveCustomHeader(key);
				}
				else System.out.println("The incorrect call RemoveHTTPHeader(). first call CreateWebView() and Init()");
			}
		});
	}

	//Show spinner when loading the page (for all loading pages)
	public void ShowSpinner(final boolean Enable) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.ShowSpinnerWhileLoading = Enable;
					// Turning the spinner off also hides DialogWhileLoading at once, instead of
					// only clearing the flag.
					if (!Enable) wellContent.webView.DialogWhileLoading.hide();
				}
				else System.out.println("The incorrect call ShowSpinner(). first call CreateWebView() and Init()");
			}
		});
	}

	//set the text that will be displayed when spinner is enabled
	public void SetSpinnerText(final String Message) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.SetTextDialogWhileLoading(Message);
				}
				else System.out.println("The incorrect call RemoveHTTPHeader(). first call CreateWebView() and Init()");
			}
		});
	}

	//It is necessary to call before the destruction of WellWebView at the Android side.
	//Otherwise, the Init () call will not work
	public void Destroy() {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Loading is stopped and the web view destroyed before its reference is
					// dropped. After that the fields are nulled from the inside out.
					wellContent.webView.stopLoading();
					wellContent.webView.destroy();
					wellContent.webView = null;
					((ViewGroup)wellContent.content.getParent()).removeView(wellContent.content);
					wellContent.content = null;
					// Clearing wellContent is what lets a later Init pass its null test.
					wellContent = null;
				}
				else System.out.println("The incorrect call Destroy(). first call CreateWebView() and Init()");
			}
		});
	}

	//hide system UI after a delay
	public void HideSystemUI() {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					System.out.println("hideSystemUI (plugin side)");
					// The hide is scheduled through wellContent.Invoke with a delay argument of
					// 2000L. The inner null test is needed because Destroy may clear wellContent
					// before the delayed runnable fires.
					wellContent.Invoke(new Runnable() {
						@Override public void run() {
							if (wellContent != null) wellContent.hideSystemUI();
						}
					}, 2000L);
				}
				else System.out.println("The incorrect call hideSystemUI(). first call CreateWebView() and Init()");
			}
		});
	}

	//Load URL
	public void Load(final String _url) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.loadUrl(_url);
				}
				else System.out.println("The incorrect call Load(String url). first call CreateWebView() and Init()");
			}
		});
	}

	//LoadHTML
	public void LoadHTMLString(final String _html, final String _baseUrl) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.LoadHTMLString(_html, _baseUrl);
				}
				else System.out.println("The incorrect call LoadHTMLString(). first call CreateWebView() and Init()");
			}
		});
	}

	//Stop WebView
	public void StopLoading() {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.stopLoading();
				}
				else System.out.println("The incorrect call StopLoading(). first call CreateWebView() and Init()");
			}
		});
	}

	//Reload WeView
	public void Reload() {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.reload();
				}
				else System.out.println("The incorrect call Reload(). first call CreateWebView() and Init()");
			}
		});
	}


	public void Show(final boolean _fade, final float _duration, final int  animType, final String ID) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// animType is used as an index into AnimationType.values(), so 0 picks the
					// first declared constant, 1 the second, and so on. A value outside that range
					// throws ArrayIndexOutOfBoundsException inside the runnable.
					wellContent.Show(_fade, _duration, AnimationType.values()[animType], ID);
				}
				else System.out.println("The incorrect call Show(). first call CreateWebView() and Init()");
			}
		});
	}

	//Execute JavaScript on the current page of the WebView
	public void EvaluateJavaScript(final String ID, final String jsCode) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.EvaluateJavaScript(ID,jsCode);
				}
				else System.out.println("The incorrect call EvaluateJavaScript(). first call CreateWebView() and Init()");
			}
		});
	}

	//show ProgressBar with message
	public void ShowProgressBar(final String message) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Forwards the message to WellContent only while an instance exists. No text
				// validation is done here.
				wellContent.ShowProgressBar(message);
			}
			else System.out.println("The incorrect call ShowProgressBar(). first call CreateWebView() and Init()");
		});
	}

	//Hide ProgressBar
	public void HideProgressBar() {
		runOnUnityThread(()->{
			if (wellContent != null) {
				wellContent.HideProgressBar();
			}
			else System.out.println("The incorrect call HideProgressBar(). first call CreateWebView() and Init()");
		});
	}

	//Whether WebView uses a wide viewport or not
	public void SetUseWideView(boolean value) {
			runOnUnityThread(()->{
				if (wellContent != null) {
					wellContent.webView.getSettings().setUseWideViewPort(value);
				}
				else System.out.println("The incorrect call SetUseWideView(). first call CreateWebView() and Init()");
			});
	}

	//Whether WebView supports autoplay or not
	public static void SetAllowAutoPlay(boolean value) {
		// The flag is static on WellWebView, so there is no wellContent check and this can be
		// called before Init. The write still goes through the UI thread, in order with other
		// queued calls.
		runOnUnityThread(()->{
			WellWebView.AllowAutoPlay = value;
		});
	}

	//Set Allow or disallow WebView to execute JavaScript.
	public static void SetAllowJavaScript(boolean value) {
		runOnUnityThread(()->{
			WellWebView.AllowJavaScript = value;
		});
	}

	public void SetDefaultFontSize(int size) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Sizes outside 1 to 72 are dropped without a message. For example, 16 is applied,
				// while 0 or 80 leave the current default font size unchanged.
				if(size > 0 && size <= 72)
					wellContent.webView.getSettings().setDefaultFontSize(size);
			}
			else System.out.println("The incorrect call SetDefaultFontSize(). first call CreateWebView() and Init()");
		});
	}

	public void SetLoadWithOverviewMode(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				wellContent.webView.getSettings().setLoadWithOverviewMode(value);
			}
			else System.out.println("The incorrect call setLoadWithOverviewMode(). first call CreateWebView() and Init()");
		});
	}

	public void SetZoomEnabled(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				wellContent.webView.getSettings().setBuiltInZoomControls(value);
			}
			else System.out.println("The incorrect call SetZoomEnabled(). first call CreateWebView() and Init()");
		});
	}

	public void SetVerticalScrollBarEnabled(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				wellContent.webView.setVerticalScrollBarEnabled(value);
			}
			else System.out.println("The incorrect call SetVerticalScrollBarEnabled(). first call CreateWebView() and Init()");
		});
	}

	public void SetHorizontalScrollBarEnabled(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				wellContent.webView.setHorizontalScrollBarEnabled(value);
			}
			else System.out.println("The incorrect call SetHorizontalScrollBarEnabled(). first call CreateWebView() and Init()");
		});
	}

	public void SetAllowContextMenu(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Only stores the flag on the web view; this method does nothing further with it.
				wellContent.webView.AllowContextMenu = value;
			}
			else System.out.println("The incorrect call SetAllowContextMenu(). first call CreateWebView() and Init()");
		});
	}

	public void SetUserInteraction(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Like SetAllowContextMenu, this just assigns a field on the web view.
				wellContent.webView.isUserInteraction = value;
			}
			else System.out.println("The incorrect call SetUserInteraction(). first call CreateWebView() and Init()");
		});
	}

	public void SetSupportMultipleWindows(boolean value) {
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Sets both the web view's own AllowMultipleWindow field and the WebSettings
				// option. Changing the value through this method keeps the two equal.
				wellContent.webView.AllowMultipleWindow = value;
				wellContent.webView.getSettings().setSupportMultipleWindows(value);
			}
			else System.out.println("The incorrect call SetSupportMultipleWindows(). first call CreateWebView() and Init()");
		});
	}

	public static void SetJavaScriptCanOpenWindowsAutomatically(boolean value) {
		runOnUnityThread(()->{
			// Static like SetAllowJavaScript, so it works without an instance.
			WellWebView.AllowJavaScriptCanOpenWindowsAutomatically = value;
		});
	}
	
	public boolean CanGoBack() {
		final boolean[] canGoBack = {false};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Asks wellContent, while CanGoForward asks its webView directly. Both return
				// false when nothing exists or the wait is interrupted.
				canGoBack[0] = wellContent.CanGoBack();
			}
			else System.out.println("The incorrect call CanGoBack(). first call CreateWebView() and Init()");
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return canGoBack[0];
	}

	public boolean CanGoForward() {
		final boolean[] canGoForward = {false};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(()->{
			if (wellContent != null) {
				// Queried on the UI thread, where the web view lives, and returned to the waiting
				// caller through the latch.
				canGoForward[0] = wellContent.webView.canGoForward();
			}
			else System.out.println("The incorrect call CanGoForward(). first call CreateWebView() and Init()");
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return canGoForward[0];
	}

	public void GoBack() {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					// Navigation goes through WellContent rather than the web view directly. This
					// does not wait, so a CanGoBack made right after sees the state once the
					// queued GoBack has run.
					wellContent.GoBack();
				} else System.out.println("The incorrect call GoBack(). first call CreateWebView() and Init()");
			}
		});
	}

	public void GoForward() {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					wellContent.GoForward();
				} else System.out.println("The incorrect call GoForward(). first call CreateWebView() and Init()");
			}
		});
	}

	public void UpdateCookie() {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					// Cookie calls go to static WellCookieManager methods, yet they are still
					// gated on wellContent. They do nothing before Init or after Destroy.
					WellCookieManager.UpdateCookie();
				}
				else System.out.println("The incorrect call UpdateCookie(). first call CreateWebView() and Init()");
			}
		});
	}

	public void ClearCookies() {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					WellCookieManager.ClearCookies();
				}
				else System.out.println("The incorrect call ClearCookie(). first call CreateWebView() and Init()");
			}
		});
	}

	public void AddCookie(final String _url,final String Cookie) {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					 // The URL and cookie string are passed unchanged, in that order.
					 WellCookieManager.AddCookie(_url, Cookie);
				}
				else System.out.println("The incorrect call AddCookie(). first call CreateWebView() and Init()");
			}
		});
	}

	public String GetCookie(String url, String name) {
		// Returns null when wellContent is missing, when the wait is interrupted, or when
		// GetCookies itself yields null.
		final String[] cookie = {null};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(()->{
			if (wellContent != null) {
				cookie[0] =  WellCookieManager.GetCookies(url,name);
			}
			else System.out.println("The incorrect call GetCookie(). first call CreateWebView() and Init()");
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return cookie[0];
	}

	public String GetUrl() {
		// Same latch pattern as the other getters. The default is null, so a missing instance
		// cannot be told apart from a web view with no URL.
		final String[] url = {null};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(()->{
			if (wellContent != null) {
				url[0] =  wellContent.webView.getUrl();
			}
			else System.out.println("The incorrect call GetUrl(). first call CreateWebView() and Init()");
			latch.countDown();
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return url[0];
	}


	//Add JavaScript to the WebView under the given ID
	public void AddJavaScript(final String ID, final String jsCode) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.AddJavaScript(ID, jsCode);
				}
				else System.out.println("The incorrect call AddJavaScript(). first call CreateWebView() and Init()");
			}
		});
	}

	public void GetHTMLCode(final boolean unescape, final String ID) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Unlike the blocking getters, this only forwards the request. It neither
					// waits nor returns anything, and ID is passed through unchanged.
					wellContent.webView.GetHTMLCode(unescape, ID);
				}
				else System.out.println("The incorrect call GetHTMLCode(). first call CreateWebView() and Init()");
			}
		});
	}

	public void ShowNavigationBar(final boolean show) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.ShowNavigationBar(show);
				}
				else System.out.println("The incorrect call ShowNavigationBar(). first call CreateWebView() and Init()");
			}
		});
	}

	public void Hide(final boolean _fade, final float _duration, final int  animType, final String ID) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Same ordinal mapping as Show: animType indexes AnimationType.values() and
					// must lie within its length.
					wellContent.Hide(_fade, _duration, AnimationType.values()[animType], ID);
				}
				else System.out.println("The incorrect call Hide(). first call CreateWebView() and Init()");
			}
		});
	}

	public void AddUrlCustomScheme(final String scheme) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Edits the web view's Schemes collection in place, and RemoveUrlCustomScheme
					// removes by the same value.
					wellContent.webView.Schemes.add(scheme);
				}
				else System.out.println("The incorrect call AddUrlCustomScheme(). first call CreateWebView() and Init()");
			}
		});
	}

	public void RemoveUrlCustomScheme(final String scheme) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.Schemes.remove(scheme);
				}
				else System.out.println("The incorrect call RemoveUrlCustomScheme(). first call CreateWebView() and Init()");
			}
		});
	}

	//Add a domain to the SSL exception list
	public void AddDomainInSslException(final  String domain) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Adds the domain string to SSLExceptions. RemoveDomainInSslException removes
					// by equal value, so the same spelling must be passed to undo it.
					wellContent.webView.SSLExceptions.add(domain);
				}
				else System.out.println("The incorrect call AddDomainInSslException(). first call CreateWebView() and Init()");
			}
		});
	}

	public void RemoveDomainInSslException(final  String domain) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.SSLExceptions.remove(domain);
				}
				else System.out.println("The incorrect call AddDomainInSslException(). first call CreateWebView() and Init()");
			}
		});
	}

	//Set Enable or disable the display of a dialog box about an SSL error
	public void AllowShowSslDialog(final  boolean _allow) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Only assigns ShowDialogSSLError on the web view.
					wellContent.webView.ShowDialogSSLError = _allow;
				}
				else System.out.println("The incorrect call AllowShowSslDialog(). first call CreateWebView() and Init()");
			}
		});
	}


	public void AddDomainAllowPermission(final String _domain) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Adds to DomainAllowPermission by value, and RemoveDomainAllowPermission
					// takes the same string back out.
					wellContent.webView.DomainAllowPermission.add(_domain);
				}
				else System.out.println("The incorrect call AddDomainAllowPermission(). first call CreateWebView() and Init()");
			}
		});
	}

	public void RemoveDomainAllowPermission(final String _domain) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					wellContent.webView.DomainAllowPermission.remove(_domain);
				}
				else System.out.println("The incorrect call RemoveDomainAllowPermission(). first call CreateWebView() and Init()");
			}
		});
	}

	//Set the position and size of WebView
	public void SetSize(final int x, final int y, final int width, final int height) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// Position and size are handed to WellContent as given, with no range checks
					// here.
					wellContent.SetSize(x, y, width, height);
				}
				else System.out.println("The incorrect call SetSize(). first call CreateWebView() and Init()");
			}
		});
	}

	//ScrollTo x ,y
	public void ScrollTo(final int x, final int y, final boolean animate) {
		runOnUnityThread(new Runnable() {
			@Override public void run() {
				if (wellContent != null) {
					// The animate flag is forwarded along with the target coordinates.
					wellContent.webView.ScrollTo(x,y, animate);
				}
				else System.out.println("The incorrect call ScrollTo(). first call CreateWebView() and Init()");
			}
		});
	}

	public int GetPageHeight() {
		final int[] PageHeight = {0};
		System.out.println("GetPageHeight - start");
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					// Subtracts the visible height from the total vertical scroll range, which
					// gives how far the page can scroll. A range of 3000 with a view 800 high
					// yields 2200, and a page shorter than the view gives a negative number.
					PageHeight[0] = wellContent.webView.computeVerticalScrollRange() - wellContent.webView.getHeight();
				} else System.out.println("The incorrect call ScrollTo(). first call CreateWebView() and Init()");
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return PageHeight[0];
	}

	public String GetUserAgent() {
		// Unlike the other String getters, this starts from the empty string. A missing
		// wellContent or an interrupted wait therefore returns "" rather than null.
		final String[] UserAgentString = {""};
		CountDownLatch latch = new CountDownLatch(1);
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					UserAgentString[0] = wellContent.webView.getSettings().getUserAgentString();
				}
				else System.out.println("The incorrect call GetUserAgent(). first call CreateWebView() and Init()");
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return UserAgentString[0];
	}

	public void SetUserAgent(final String _userAgent) {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					// Applied on the UI thread. A GetUserAgent made afterwards is queued behind
					// this runnable, so it sees the new string.
					wellContent.webView.getSettings().setUserAgentString(_userAgent);
				}
				else System.out.println("The incorrect call SetUserAgent(). first call CreateWebView() and Init()");
			}
		});
	}

	public void SetAlpha(final float _alpha) {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					// Sets the web view's alpha only, not that of the content view around it.
					wellContent.webView.setAlpha(_alpha);
				}
				else System.out.println("The incorrect call SetAlpha(). first call CreateWebView() and Init()");
			}
		});
	}

	//call Android Print()
	public void Print() {
		runOnUnityThread(new Runnable() {
			@Override
			public void run() {
				if (wellContent != null) {
					// Forwards to the web view's own Print with no arguments, and only while an
					// instance exists.
					wellContent.webView.Print();
				}
				else System.out.println("The incorrect call Print(). first call CreateWebView() and Init()");
			}
		});
	}

}
