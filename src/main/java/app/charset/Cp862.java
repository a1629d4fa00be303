/*
 * Charset cp862, alias IBM862, with a static byte table taken from the JDK.
 */
package app.charset;

public class Cp862 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM862");

    public Cp862() {
        super("cp862", new String[]{"IBM862"});
        super.table = charTable;
    }
}
