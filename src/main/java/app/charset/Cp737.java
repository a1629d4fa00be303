/*
 * Single-byte charset cp737, alias x-IBM737, with its 256-character table built from the JDK's
 * decoder.
 */
package app.charset;

public class Cp737 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("x-IBM737");

    public Cp737() {
        super("cp737", new String[]{"x-IBM737"});
        super.table = charTable;
    }
}
