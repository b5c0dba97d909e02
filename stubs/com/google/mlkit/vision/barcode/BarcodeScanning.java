// Stand-in for the API classes of ML Kit barcode scanning, which the served barcode-scanning AAR does not hold.
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient() {
        // This scanner's close does nothing, whereas closing an ML Kit scanner frees its
        // resources.
        return () -> { };
    }
}
