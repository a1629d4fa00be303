/*
 * Charset cp860, alias IBM860, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp860 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM860");

    public Cp860() {
        super("cp860", new String[]{"IBM860"});
        super.table = charTable;
    }
}
