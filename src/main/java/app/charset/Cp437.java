/*
 * Charset cp437, alias IBM437, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp437 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM437");

    public Cp437() {
        super("cp437", new String[]{"IBM437"});
        super.table = charTable;
    }
}
