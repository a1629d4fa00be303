package app.charset;

// The JDK has no code page 928, so this takes its Greek table, ISO-8859-7.
public class Cp928 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("ISO-8859-7");

    public Cp928() {
        super("cp928", new String[0]);
        // Every instance shares the one table decoded when the class loads.
        super.table = charTable;
    }
}
