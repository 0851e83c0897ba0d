/*
 * Holds one immutable diagnostics row. Its three final fields are set once by the package-private
 * constructor and read directly.
 */
package app.beacon2;

/**
 * One diagnostics row: what is checked, its value, and whether it passes.
 */
class DiagnosticItem {
    public final String title;
    public final String value;
    public final boolean checked;

    DiagnosticItem(String title, String value, boolean checked) {
        this.title = title;
        this.value = value;
        this.checked = checked;
    }
}
