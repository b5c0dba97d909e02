package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This helper class retrieves bounds of a focused element on a web page visible in a {@link WebView}.
 */
public final class FocusRectTracker {
    private final WebView          webView;
    private final ReentrantLock    lock; // to make sure that only one thread interacts with the code, which can be called by multiple clients
    private final Condition        condition; // to wait until we retrieved bounds of a focused element (because it's an asynchronous operation)
    private final FocusJsInterface bridge;

    /**
     * Enables JavaScript and registers the bridge under the name FocusJsInterface. The injected
     * script calls it by that name.
     */
    public FocusRectTracker(WebView webView) {
        this.webView   = webView;
        this.lock      = new ReentrantLock();
        this.condition = lock.newCondition();
        // Uses the system display density to convert CSS pixel bounds into screen pixels.
        this.bridge    = new FocusJsInterface(lock, condition, Resources.getSystem().getDisplayMetrics().density);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, FocusJsInterface.class.getSimpleName());
    }

    /**
     * Blocks the caller for up to one second while the page reports its bounds. This should not be
     * called on the WebView's thread, or the script cannot run until the wait ends.
     */
    public Rect getFocusedRect() {        lock.lock();

        // Request active element bounds
        try {
            webView.loadUrl("javascript:(function() {  " +
                                " let active = window.document.activeElement;  " +
                                " let rect = active.getBoundingClientRect();  " +
                                " FocusJsInterface.updateFocusedRect(rect.left, rect.top, rect.right, rect.bottom);" +
                            "})()");

            // A timeout is not reported. The rect keeps its previous value, so stale bounds can be
            // returned.
            condition.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger2.logError(this, "Getting the focused rect from a web page was interrupted. " + e.getMessage());
        } finally {
            lock.unlock();
        }

        // The rect is read after unlocking and is the same shared instance, so a late callback can
        // still change it.
        return bridge.getFocusedRect();
    }

    /**
     * This is a bridge between the {@link WebView} and native code.
     * @android.webkit.JavascriptInterface annotation is used to "expose" methods we need from this class.
     */
    private static final class FocusJsInterface {
        private final Rect          focusedRect; // element bounds on the page
        private final ReentrantLock lock;        // to make sure that bounds are at the correct state when they are returned to the client
        private final Condition     condition;   // to notify the client that we found the bounds
        private final float         density;     // screen density

        public FocusJsInterface(ReentrantLock lock, Condition condition, float density) {
            this.focusedRect = new Rect();
            this.lock        = lock;
            this.condition   = condition;
            this.density     = density;
        }

        public Rect getFocusedRect() {
            return focusedRect;
        }

        @JavascriptInterface
        public void updateFocusedRect(String left, String top, String right, String bottom) {
            lock.lock();
            try {
                focusedRect.set(
                        (int) (Float.parseFloat(left)   * density),
                        (int) (Float.parseFloat(top)    * density),
                        (int) (Float.parseFloat(right)  * density),
                        (int) (Float.parseFloat(bottom) * density));
            } catch (NumberFormatException e) {
                Logger2.logError(this, "The received bounds of the focused rect can't be parsed. " + e.getMessage());
                focusedRect.setEmpty();
            }

            condition.signalAll(); // because focusedRect is changed
            lock.unlock();
        }
    }
}
