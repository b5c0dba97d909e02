// Stand-in for the API classes of ML Kit barcode scanning, which the served barcode-scanning AAR does not hold.
package com.google.mlkit.vision.barcode;

import java.io.Closeable;

/**
 * Only close is declared here; ML Kit's scanner also offers process for images.
 */
public interface BarcodeScanner extends Closeable {
    @Override
    void close();
}
