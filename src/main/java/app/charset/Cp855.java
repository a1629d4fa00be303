/*
 * Charset cp855, alias IBM855, with a static byte table taken from the JDK.
 */
package app.charset;

public class Cp855 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM855");

    public Cp855() {
        super("cp855", new String[]{"IBM855"});
        super.table = charTable;
    }
}
