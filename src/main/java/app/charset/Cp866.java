/*
 * Charset cp866, alias IBM866, with a static byte table taken from the JDK.
 */
package app.charset;

public class Cp866 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM866");

    public Cp866() {
        super("cp866", new String[]{"IBM866"});
        super.table = charTable;
    }
}
