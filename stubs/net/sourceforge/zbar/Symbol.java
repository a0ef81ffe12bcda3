/*
 * Stand-in for the ZBar library's Symbol, whose JNI code only loads on Android devices: one
 * decoded code, with its ZBar symbol type and its text.
 */
package net.sourceforge.zbar;

public class Symbol {
    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
