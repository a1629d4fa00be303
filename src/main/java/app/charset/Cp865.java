/*
 * Charset cp865, alias IBM865, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp865 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("IBM865");

    public Cp865() {
        super("cp865", new String[]{"IBM865"});
        super.table = charTable;
    }
}
