/*
 * Is an immutable holder: the code is set once in the constructor and returned unchanged, null
 * included.
 */
package scanner;

/**
 * A code read by a scanner.
 */
public class ScanResult {
    private final String code;

    public ScanResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
