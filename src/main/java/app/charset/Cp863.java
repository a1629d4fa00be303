/*
 * Charset cp863, alias IBM863, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp863 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM863");

    public Cp863() {
        super("cp863", new String[]{"IBM863"});
        super.table = charTable;
    }
}
