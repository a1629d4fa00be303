/*
 * Charset cp858, alias IBM00858, which is also the JDK name used for its byte table.
 */
package app.charset;

public class Cp858 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM00858");

    public Cp858() {
        super("cp858", new String[]{"IBM00858"});
        super.table = charTable;
    }
}
