/*
 * Has a single abstract method, so a lambda can serve as the listener.
 */
package scanner;

/**
 * Receives each code a scanner reads.
 */
public interface ScanListener {
    void onScanResult(ScanResult result);
}
