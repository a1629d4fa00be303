/*
 * Single-byte charset windows-1253, alias cp1253, with its table built once by JDK decoding.
 */
package app.charset;

public class Cp1253 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1253");

    public Cp1253() {
        super("windows-1253", new String[]{"cp1253"});
        super.table = charTable;
    }
}
