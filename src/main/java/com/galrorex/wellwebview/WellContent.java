/*
 * Builds and manages a web view overlay placed on top of the Unity activity's content. The
 * constructor creates the WellWebView and links it back to this holder. It then builds a
 * FrameLayout, wrapping the web view in a SwipeRefreshLayout when swipe is allowed, adds it to the
 * activity, and leaves it invisible. Show and Hide run on the Unity thread and slide or fade the
 * frame between Position and an off-screen edge, reporting completion with the caller's ID.
 * SetSize sets Position, and the ShowNavigationBar flag is read by hideSystemUI, the size queries
 * and the re-hide listeners. GoBack, GoForward and CanGoBack act on PopupWebView first whenever it
 * is non-null.
 */
package com.galrorex.wellwebview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Objects;

class WellContent {

    /**
     * Main web view, built in the constructor; its listener receives every completion callback
     * sent from this class.
     */
    public WellWebView webView;
    /**
     * Secondary web view. While it is non-null, the navigation methods handle it instead of
     * webView, and SetVisibleView toggles it too. GoBack destroys it and resets it to null once it
     * has no back history.
     */
    public WellWebView PopupWebView;
    /**
     * Set by CreateWebViewContent; SetSize passes the frame height to it, so SetSize depends on
     * construction having finished.
     */
    private AndroidBug5497Workaround workaround;

    /**
     * False hides both status and navigation bars; true hides only the status bar. Before Android
     * R it also picks Display.getSize over getRealSize. Only ShowNavigationBar(boolean) changes
     * it.
     */
    private boolean ShowNavigationBar = false;

    /**
     * Root frame added to the activity; every position, size, fade and slide in this class is
     * applied to it.
     */
    public FrameLayout content;
    /**
     * Stays null unless AllowSwipeToRefresh was true at construction.
     */
    public SwipeRefreshLayout swipeContent;
    /**
     * Non-null only between ShowProgressBar and HideProgressBar.
     */
    public ProgressBar progressBar;
    /**
     * Top-left of the frame in pixels, starting at (0,0) until SetSize stores the caller's x and
     * y. Show animations end here and Hide animations start here.
     */
    public Point Position;

    /**
     * The web view and every view here are created on UnityPlayer.currentActivity.
     * AllowSwipeToRefresh is set on the web view before CreateWebViewContent runs, because that
     * method reads it to decide whether to add the swipe wrapper.
     */
    public WellContent(Activity activity, String Identifier, UnityCallbackListener listener,boolean AllowSwipe) {

        webView = new WellWebView(UnityPlayer.currentActivity,Identifier,listener);
        webView.Content = this;
        webView.AllowSwipeToRefresh = AllowSwipe;
        // Give the web view's chrome and view clients a reference back to it.
        webView.ChromeClient.WellWb = webView;
        webView.ViewClient.WellWb = webView;


        Position = new Point();

        CreateWebViewContent();

        // The field is still false for a new instance, so the re-hide listeners are installed and
        // hideSystemUI runs on every construction.
        if (!ShowNavigationBar) {
            final View decorView = Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView();

            // Re-hide the system bars a while after they become visible
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                        // Let the decor view apply the insets in its default way first, then
                        // inspect the result it returns.
                        WindowInsets Insets = view.onApplyWindowInsets(windowInsets);

                        // When the status or navigation bar becomes visible, for example after a
                        // user swipe, hideSystemUI is scheduled 2000 ms later. The bars therefore
                        // stay on screen about two seconds, and the current flag decides what gets
                        // hidden.
                        if (Insets.isVisible(WindowInsets.Type.statusBars()
                                | WindowInsets.Type.navigationBars())) {
                            Invoke(new Runnable() {
                                @Override
                                public void run() {
                                    hideSystemUI();
                                }
                            }, 2000);
                        }
                        return Insets;
                    }
                });
            } else {
                // Before Android R, the navigation-hide bit being clear in the reported visibility
                // means the bars were shown, so the same two-second re-hide is scheduled.
                decorView.setOnSystemUiVisibilityChangeListener
                        (new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                    Invoke(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideSystemUI();
                                        }
                                    }, 2000);
                                }
                            }
                        });
            }

            // Apply the hidden state immediately rather than waiting for the first inset change.
            hideSystemUI();
        }
    }

    /**
     * Builds content → (swipeContent →) webView, with every layer filling its parent. It attaches
     * the frame above the activity's existing content, hooks up the resize workaround, and ends
     * invisible so nothing appears until Show.
     */
    private void CreateWebViewContent(){

        content = new FrameLayout(UnityPlayer.currentActivity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        content.setLayoutParams(params);
        webView.setLayoutParams(params);

        // A pull gesture on the SwipeRefreshLayout reloads the main web view; without swipe, the
        // web view sits directly in the frame.
        if(webView.AllowSwipeToRefresh) {

            ViewGroup.LayoutParams paramsrefresh = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            swipeContent = new SwipeRefreshLayout(UnityPlayer.currentActivity);
            swipeContent.setLayoutParams(paramsrefresh);
            swipeContent.addView(webView);
            content.addView(swipeContent, params);

            swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    webView.reload();
                }
            });

        }else{
            content.addView(webView);
        }

        // addContentView adds the frame after the existing content, so it draws over the Unity
        // view.
        UnityPlayer.currentActivity.addContentView(content, params);
        content.requestLayout();

        // The workaround is created for this frame here, and SetSize later calls SetHeightFrame on
        // it.
        workaround = AndroidBug5497Workaround.assistFrameLayout(content,UnityPlayer.currentActivity);

        // Start hidden; only Show makes the frame, the web view and any popup visible.
        SetVisibleView(View.INVISIBLE);
    }

    /**
     * Re-applies the system bar state from ShowNavigationBar, and can be called repeatedly. On
     * Android R and later it uses the insets controller: bars can appear briefly on swipe, and
     * either all system bars or only the status bars are hidden. It returns without doing anything
     * if no controller is available. Older versions edit the decor view's visibility flags
     * instead.
     */
    public void hideSystemUI() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat windowInsetsController =
                    ViewCompat.getWindowInsetsController(Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView());
            if (windowInsetsController == null) {
                return;
            }

            windowInsetsController.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            );

            if (!ShowNavigationBar) {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

            }
            else {
                windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            }
        } else {

            final View decorView = Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView();

            // Start from the current flags so bits this method doesn't touch are kept.
            int uiOptions = decorView.getSystemUiVisibility();

            if (!ShowNavigationBar){
                // Full sticky immersive mode, with both bars hidden and content laid out beneath
                // them.
                uiOptions |=  View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |       // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN |            // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            }else {

                // With the navigation bar allowed, clear the bits that hide it, dim it or lay
                // content under it. The status bar stays hidden using plain (non-sticky) immersive
                // mode.
                uiOptions &= ~(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                uiOptions |=  View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |            // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            decorView.setSystemUiVisibility(uiOptions);

            // The translucent navigation window flag is added while the bar is hidden and removed
            // while it is shown.
            if(!ShowNavigationBar) {

                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            }
            else
                UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    /**
     * Posts its work to the Unity thread. It makes everything visible, converts time from seconds
     * to milliseconds by truncation (0.35 → 350, 0.0005 → 0) and branches on the animation type.
     * Every branch reports OnCallbackActionFinished(ID,"","0") once: immediately, when the fade
     * ends, or through AddCallbacks when the slide ends. A null animation throws
     * NullPointerException at the switch.
     */
    public void Show(final boolean Fade,float time, AnimationType animation,String ID) {

        WellWebViewInterface.runOnUnityThread(new Runnable() {
            @Override
            public void run() {

                SetVisibleView(View.VISIBLE);
                // Drops any fill-after alpha left by an earlier Hide fade-out, so a Show without
                // Fade isn't stuck at zero opacity.
                content.clearAnimation();

                int duration = (int) (time * 1000);
                // Display size in pixels, used as the off-screen start point for the Slide_Down
                // and Slide_Right entrances.
                int WebHeight = GetNativeHeight();
                int WebWidth = GetNativeWidth();

                switch (animation) {
                    // No slide: the frame is placed at Position. With Fade, the callback waits for
                    // the 0→1 alpha animation to end; without Fade, it fires at once.
                    case None:

                        content.setY(Position.y);
                        content.setX(Position.x);

                        content.requestLayout();

                        if(Fade) {

                            Animation fade_in = new AlphaAnimation(0f, 1.0f);
                            // Keep the final alpha after the animation finishes instead of
                            // snapping back.
                            fade_in.setFillAfter(true);
                            fade_in.setDuration(duration);
                            fade_in.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    webView.listener.OnCallbackActionFinished(ID,"","0");
                                }
                            });
                            content.startAnimation(fade_in);
                        }
                        else{
                            webView.listener.OnCallbackActionFinished(ID,"","0");
                        }
                        break;
                    // Enters from above the top edge and moves downward, with
                    // accelerate-decelerate easing. For example, with height 800 and Position.y
                    // 100, Y runs from -800 to 100. Any fade runs alongside the slide, but only
                    // the animator reports completion.
                    case Slide_Up:
                        if(Fade) {

                            Animation fade_in = new AlphaAnimation(0f, 1.0f);
                            fade_in.setFillAfter(true);
                            fade_in.setDuration(duration);
                            content.startAnimation(fade_in);
                        }
                        content.setY(-content.getHeight());
                        content.setX(Position.x);

                        final ValueAnimator animatorup = ValueAnimator.ofInt(-content.getHeight(), Position.y);
                        animatorup.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorup.setDuration(duration);

                        AddCallbacks(animatorup, ID);

                        animatorup.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // ofInt animates Integer values, so each frame sets Y to a whole
                                // pixel.
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setY(value);
                                content.requestLayout();
                            }
                        });

                        animatorup.start();
                        break;
                    // Enters from the bottom edge (Y = display height) and moves up to Position.y.
                    case Slide_Down:
                        if(Fade) {

                            Animation fade_in = new AlphaAnimation(0f, 1.0f);
                            fade_in.setFillAfter(true);
                            fade_in.setDuration(duration);
                            content.startAnimation(fade_in);
                        }
                        content.setY(WebHeight);
                        content.setX(Position.x);

                        final ValueAnimator animatordown = ValueAnimator.ofInt(WebHeight, Position.y);
                        animatordown.setDuration(duration);

                        AddCallbacks(animatordown, ID);

                        animatordown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setY(value);
                                content.requestLayout();
                            }
                        });

                        animatordown.start();
                        break;
                    // Enters from beyond the left edge (X = -frame width) and moves right to
                    // Position.x.
                    case Slide_Left:
                        if(Fade) {

                            Animation fade_in = new AlphaAnimation(0f, 1.0f);
                            fade_in.setFillAfter(true);
                            fade_in.setDuration(duration);
                            content.startAnimation(fade_in);
                        }
                        content.setY(Position.y);
                        content.setX(-content.getWidth());

                        final ValueAnimator animatorleft = ValueAnimator.ofInt(-content.getWidth(), Position.x);

                        animatorleft.setDuration(duration);

                        AddCallbacks(animatorleft, ID);

                        animatorleft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setX(value);
                                content.requestLayout();
                            }
                        });

                        animatorleft.start();
                        break;
                    // Enters from the right edge (X = display width) and moves left to Position.x.
                    case Slide_Right:
                        if(Fade) {

                            Animation fade_in = new AlphaAnimation(0f, 1.0f);
                            fade_in.setFillAfter(true);
                            fade_in.setDuration(duration);
                            content.startAnimation(fade_in);
                        }
                        content.setY(Position.y);
                        content.setX(WebWidth);

                        final ValueAnimator animatorright = ValueAnimator.ofInt(WebWidth, Position.x);
                        animatorright.setDuration(duration);

                        AddCallbacks(animatorright, ID);

                        animatorright.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setX(value);
                                content.requestLayout();
                            }
                        });

                        animatorright.start();
                        break;
                }
            }
        });
    }

    /**
     * When the animator ends, it reports OnCallbackActionFinished for the ID and then removes
     * every listener from that animator, so the report fires only once. On Android a cancelled
     * ValueAnimator also calls onAnimationEnd, so a cancel still reports.
     */
    private void AddCallbacks(final ValueAnimator animator,  final String IDCallback){

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                webView.listener.OnCallbackActionFinished(IDCallback, "", "0");
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Mirrors Show, posted to the Unity thread. Every branch starts from Position and moves
     * off-screen toward the named side. Visibility becomes INVISIBLE only when a fade ends, or at
     * once in the None branch without Fade. A slide without Fade leaves the frame VISIBLE but
     * positioned off-screen. Show sets X and Y again in every branch, so the off-screen position
     * does not carry over.
     */
    public void Hide(final boolean Fade,float time, final AnimationType animType, final String ID) {

        WellWebViewInterface.runOnUnityThread(new Runnable() {
            @Override
            public void run() {

                int duration = (int) (time * 1000);

                int WebHeight = GetNativeHeight();
                int WebWidth  = GetNativeWidth();

                switch (animType){
                    // No slide: the callback fires before the frame is hidden, either at the end
                    // of the fade or immediately.
                    case None:

                        if(Fade) {

                            Animation fade_out = new AlphaAnimation(1.0f, 0.0f);
                            fade_out.setFillAfter(true);
                            fade_out.setDuration(duration);
                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    webView.listener.OnCallbackActionFinished(ID, "", "0");
                                    SetVisibleView(View.INVISIBLE);
                                }
                            });

                            content.startAnimation(fade_out);
                        }
                        else
                        {
                            webView.listener.OnCallbackActionFinished(ID,"","0");
                            SetVisibleView(View.INVISIBLE);

                        }
                        break;
                    // Exits above the top edge: Y runs from Position.y to -frame height.
                    case Slide_Up:
                        if(Fade) {

                            Animation fade_out = new AlphaAnimation(1.0f, 0.0f);
                            fade_out.setFillAfter(true);
                            fade_out.setDuration(duration);
                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    SetVisibleView(View.INVISIBLE);
                                }
                            });

                            content.startAnimation(fade_out);
                        }

                        final ValueAnimator animatorup = ValueAnimator.ofInt(Position.y, -content.getHeight());

                        animatorup.setDuration(duration);

                        AddCallbacks(animatorup, ID);

                        animatorup.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setY(value);
                                content.requestLayout();
                            }
                        });

                        animatorup.start();
                        break;
                    // Exits below the bottom edge: Y runs from Position.y to the display height.
                    case Slide_Down:
                        if(Fade) {

                            Animation fade_out = new AlphaAnimation(1.0f, 0.0f);
                            fade_out.setFillAfter(true);
                            fade_out.setDuration(duration);

                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    SetVisibleView(View.INVISIBLE);
                                }
                            });

                            content.startAnimation(fade_out);
                        }

                        final ValueAnimator animatordown = ValueAnimator.ofInt(Position.y, WebHeight);
                        animatordown.setDuration(duration);

                        AddCallbacks(animatordown, ID);

                        animatordown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setY(value);
                                content.requestLayout();
                            }
                        });

                        animatordown.start();
                        break;
                    // Exits past the left edge: X runs from Position.x to -frame width.
                    case Slide_Left:
                        if(Fade) {

                            Animation fade_out = new AlphaAnimation(1.0f, 0.0f);
                            fade_out.setFillAfter(true);
                            fade_out.setDuration(duration);
                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    SetVisibleView(View.INVISIBLE);
                                }
                            });

                            content.startAnimation(fade_out);
                        }

                        final ValueAnimator animatorleft = ValueAnimator.ofInt(Position.x, -content.getWidth());
                        animatorleft.setDuration(duration);

                        AddCallbacks(animatorleft, ID);

                        animatorleft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setX(value);
                                content.requestLayout();
                            }
                        });

                        animatorleft.start();
                        break;
                    // Exits past the right edge: X runs from Position.x to the display width.
                    case Slide_Right:
                        if(Fade) {

                            Animation fade_out = new AlphaAnimation(1.0f, 0.0f);
                            fade_out.setFillAfter(true);
                            fade_out.setDuration(duration);
                            fade_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    SetVisibleView(View.INVISIBLE);
                                }
                            });

                            content.startAnimation(fade_out);
                        }

                        final ValueAnimator animatorright = ValueAnimator.ofInt(Position.x, WebWidth);
                        animatorright.setDuration(duration);

                        AddCallbacks(animatorright, ID);

                        animatorright.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                content.setX(value);
                                content.requestLayout();
                            }
                        });

                        animatorright.start();
                        break;
                }
            }
        });
    }

    /**
     * Sizes the window to the full display (real size when the navigation bar is hidden, otherwise
     * the app area). It then sets the frame to width×height pixels at (x,y). Position records
     * (x,y) so later Show and Hide animations return there, and the workaround gets the new
     * height.
     */
    public void SetSize(int x,int y,int width,int height){

        Window window = UnityPlayer.currentActivity.getWindow();
        Display display = Objects.requireNonNull(window).getWindowManager().getDefaultDisplay();

        Point outPoint = new Point();

        if(ShowNavigationBar) {
            display.getSize(outPoint);
        }
        else {
            display.getRealSize(outPoint);
        }

        window.setLayout(outPoint.x, outPoint.y);

        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.width  = width;
        params.height = height;

        content.setLayoutParams(params);
        content.setX(x);
        content.setY(y);

        Position.x = x;
        Position.y = y;

        content.requestLayout();

        workaround.SetHeightFrame(height);
        
    }
    public void SetVisibleRect(int x,int y, int width, int height)
    {
    }

    /**
     * On Android R and later it returns the maximum window bounds width, and ShowNavigationBar has
     * no effect. Before R, getSize excludes system decorations while getRealSize gives the full
     * physical width.
     */
    public int GetNativeWidth(){

        Window window = UnityPlayer.currentActivity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            WindowMetrics metrics =  window.getWindowManager().getMaximumWindowMetrics();
            return metrics.getBounds().width();
        }

        Display display = Objects.requireNonNull(window).getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();

        if(ShowNavigationBar) {

            display.getSize(outPoint);
        }
        else {

            display.getRealSize(outPoint);
        }

        return outPoint.x;
    }

    /**
     * Same rules as GetNativeWidth, applied to the height.
     */
    public int GetNativeHeight(){

        Window window = UnityPlayer.currentActivity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            WindowMetrics metrics =  window.getWindowManager().getMaximumWindowMetrics();
            return metrics.getBounds().height();
        }

        Display display = Objects.requireNonNull(window).getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();

        if(ShowNavigationBar) {

            display.getSize(outPoint);

        }
        else {

            display.getRealSize(outPoint);

        }

        return outPoint.y;
    }

    /**
     * Adds a horizontal bar 20 px high and as wide as the frame; being added last, it draws above
     * the web view. Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a known color
     * name, and throws IllegalArgumentException for anything else. A second call adds another bar
     * and the field then refers only to the newest one.
     */
    public void ShowProgressBar(String color){

        LinearLayout.LayoutParams paramsLR = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        paramsLR.gravity = Gravity.CENTER;

        progressBar = new ProgressBar(UnityPlayer.currentActivity,null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(paramsLR);
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));

        content.addView(progressBar);
        content.requestLayout();
    }

    /**
     * Does nothing when no bar is shown; clearing the field lets a later ShowProgressBar start
     * fresh.
     */
    public void HideProgressBar(){

        if(progressBar != null){

            content.removeView(progressBar);
            content.requestLayout();

            progressBar = null;
        }

    }

    /**
     * Stores the flag and re-applies the bar state. On Android R and later, true first shows the
     * navigation bars explicitly, because hideSystemUI then only hides the status bars. The
     * re-hide listeners installed at construction read the new flag on their next run.
     */
    public void ShowNavigationBar(boolean Show)
    {
        ShowNavigationBar = Show;

        if(Show) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat windowInsetsController =
                        ViewCompat.getWindowInsetsController(Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView());
                if (windowInsetsController != null) {
                    windowInsetsController.show(WindowInsetsCompat.Type.navigationBars()
                    );
                }
            }
        }


        hideSystemUI();

    }

    /**
     * new Handler() is bound to the calling thread's Looper, so Action runs on that thread after
     * delayMillis. The thread must have a Looper.
     */
    public void Invoke(final Runnable Action, long delayMillis){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Action.run();
            }
        }, delayMillis);
    }

    /**
     * Returns true when it handled the back step. If a popup is open, it goes back in the popup's
     * history; if there is none, the popup is stopped, detached, destroyed and cleared,
     * OnMultipleWindowClosed is sent and the main web view is shown. It returns false only when
     * there is no popup and the main view has no history.
     */
    public boolean GoBack(){

        if(PopupWebView != null)
        {
            if (PopupWebView.canGoBack())
            {
                PopupWebView.goBack();
            }
            else{
                PopupWebView.stopLoading();

                // Removing the popup requires it to still have a parent ViewGroup.
                ViewGroup vg = (ViewGroup) (PopupWebView.getParent());
                vg.removeView(PopupWebView);
                PopupWebView.destroy();

                PopupWebView = null;
                webView.listener.OnMultipleWindowClosed();
                webView.setVisibility(View.VISIBLE);
            }
            return true;
        }

        if(webView.canGoBack()){

            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Matches GoBack: an open popup always counts, because GoBack would close it.
     */
    public boolean CanGoBack(){

        if(PopupWebView != null){

            return true;
        }

        if(webView.canGoBack()){

            return true;
        }

        return false;
    }

    /**
     * While a popup is open it returns true even with no forward history, and the main web view is
     * left untouched.
     */
    public boolean GoForward(){

        if(PopupWebView != null)
        {
            if (PopupWebView.canGoForward())
            {
                PopupWebView.goForward();
            }

            return true;
        }

        if(webView.canGoForward()){

            webView.goForward();
            return true;
        }

        return false;
    }

    /**
     * After the delay, clears any running animation on the activity's android.R.id.content view.
     */
    private void CancelAnimation(int delay) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = Objects.requireNonNull(UnityPlayer.currentActivity.getWindow()).getDecorView();
                view.findViewById(android.R.id.content).clearAnimation();
            } }, delay);
    }

    /**
     * Applies the same visibility to the frame, the main web view and any open popup.
     */
    private void SetVisibleView(int visibility){

        content.setVisibility(visibility);
        webView.setVisibility(visibility);

        if(PopupWebView != null){
            PopupWebView.setVisibility(visibility);
        }
    }
}
