/*
 * Charset cp850, alias IBM850, with a static byte table taken from the JDK.
 */
package app.charset;

public class Cp850 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM850");

    public Cp850() {
        super("cp850", new String[]{"IBM850"});
        super.table = charTable;
    }
}
