/*
 * Callback that receives an integer progress value as work advances.
 */
package app.network;

public interface ProgressListener {
    void onProgressUpdate(int i);
}
