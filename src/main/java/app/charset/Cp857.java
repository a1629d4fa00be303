/*
 * Charset cp857, alias IBM857, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp857 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM857");

    public Cp857() {
        super("cp857", new String[]{"IBM857"});
        super.table = charTable;
    }
}
