/*
 * Charset cp852, alias IBM852, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp852 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM852");

    public Cp852() {
        super("cp852", new String[]{"IBM852"});
        super.table = charTable;
    }
}
