// Stand-in for androidx.window.extensions.WindowExtensions (window-extensions, not served by the registry).
package androidx.window.extensions;

public interface WindowExtensions {
    int getVendorApiLevel();
}
