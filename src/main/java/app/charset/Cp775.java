/*
 * Charset cp775, alias IBM775, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp775 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM775");

    public Cp775() {
        super("cp775", new String[]{"IBM775"});
        super.table = charTable;
    }
}
