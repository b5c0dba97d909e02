// Stand-in for androidx.window.extensions.WindowExtensionsProvider (window-extensions, not served by the registry).
package androidx.window.extensions;

public class WindowExtensionsProvider {
    private WindowExtensionsProvider() {
    }

    /** The device's window extensions; a device without them (as here) has none to give. */
    public static WindowExtensions getWindowExtensions() {
        // Always throws here, whereas the real provider returns the device's vendor extensions
        // where they exist.
        throw new UnsupportedOperationException("No window extensions on this device");
    }
}
