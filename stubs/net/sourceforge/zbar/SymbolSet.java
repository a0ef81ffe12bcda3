/*
 * Stand-in for the ZBar library's SymbolSet, whose JNI code only loads on Android devices: the
 * symbols that one scan found.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
