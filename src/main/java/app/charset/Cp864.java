/*
 * Charset cp864, alias IBM864, with a static byte table taken from the JDK.
 */
package app.charset;

public class Cp864 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM864");

    public Cp864() {
        super("cp864", new String[]{"IBM864"});
        super.table = charTable;
    }
}
