package app.charset;

// The JDK has no code page 8416, so this takes its Thai table, x-IBM874.
public class Cp8416 extends SingleByteCharset {

    /**
     * Charset.forName throws if the runtime lacks this charset, so the class cannot load.
     */
    private static final char[] charTable = JdkTables.decode("x-IBM874");

    public Cp8416() {
        super("cp8416", new String[0]);
        super.table = charTable;
    }
}
