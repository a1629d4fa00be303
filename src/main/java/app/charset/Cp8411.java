package app.charset;

// The JDK has no code page 8411, so this takes its Thai table, x-IBM874.
public class Cp8411 extends SingleByteCharset {

    /**
     * Charset.forName throws if the runtime lacks this charset, so the class cannot load.
     */
    private static final char[] charTable = JdkTables.decode("x-IBM874");

    public Cp8411() {
        super("cp8411", new String[0]);
        super.table = charTable;
    }
}
