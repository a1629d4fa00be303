/*
 * Maps a numeric code page to a java.nio Charset. Four numbers resolve by name to charsets the
 * platform supplies, the rest of the listed numbers to app.charset classes built fresh on each
 * call, and anything unlisted to the platform default.
 */
package app.codec;

import app.charset.Cp1250;
import app.charset.Windows1251Charset;
import app.charset.Cp1252;
import app.charset.Cp1253;
import app.charset.Cp1254;
import app.charset.Cp1255;
import app.charset.Cp1256;
import app.charset.Cp1257;
import app.charset.Cp1258;
import app.charset.Cp437;
import app.charset.Cp737;
import app.charset.Cp775;
import app.charset.Cp850;
import app.charset.Cp852;
import app.charset.Cp855;
import app.charset.Cp857;
import app.charset.Cp858;
import app.charset.Cp860;
import app.charset.Cp862;
import app.charset.Cp863;
import app.charset.Cp864;
import app.charset.Cp865;
import app.charset.Cp866;
import app.charset.Cp928;
import app.charset.Cp7065;
import app.charset.Cp7565;
import app.charset.Cp7572;
import app.charset.Cp3031;
import app.charset.Cp8411;
import app.charset.Cp8414;
import app.charset.Cp8416;
import app.charset.Cp8418;
import app.charset.Cp8442;

import java.nio.charset.Charset;

/**
 * Has no fields; its single static lookup can be called from anywhere, in any order.
 */
public final class CodePages {
    /**
     * Never returns null from this code: zero, negative or unlisted values fall to
     * Charset.defaultCharset(). The Charset.forName cases throw UnsupportedCharsetException at
     * call time if the running platform lacks that name.
     */
    public static Charset charsetForCodePage(int a_codePage) {
        Charset charset;

        switch (a_codePage) {
            case 5601: // korean industrial standard

                charset = Charset.forName("euc-kr");
                break;
            case 2312: // chinese industrial standard

                charset = Charset.forName("euc-cn");
                break;
            case 6605: // taiwan and hongkong
                charset = Charset.forName("BIG5");
                break;
            case 8374: // jis japanese standard

                charset = Charset.forName("shift-jis");
                break;
            case 437:

                // From here on, each case constructs a new Charset object per call rather than
                // sharing one instance, so callers that look up often can keep the result.
                charset = new Cp437();
                break;

            case 850:

                charset = new Cp850();
                break;

            case 852:

                charset = new Cp852();
                break;

            case 857:

                charset = new Cp857();
                break;

            case 858:

                charset = new Cp858();
                break;

            case 860:

                charset = new Cp860();
                break;

            case 862:

                charset = new Cp862();
                break;

            case 863:

                charset = new Cp863();
                break;

            case 864:

                charset = new Cp864();
                break;

            case 865:

                charset = new Cp865();
                break;

            case 866:

                charset = new Cp866();
                break;

            case 737:

                charset = new Cp737();
                break;

            case 928:

                charset = new Cp928();
                break;

            case 1250:

                charset = new Cp1250();
                break;

            case 1251:

                // Unlike its neighbours, 1251 maps to Windows1251Charset rather than a class named
                // after the number.
                charset = new Windows1251Charset();
                break;

            case 1252:

                charset = new Cp1252();
                break;

            case 1253:

                charset = new Cp1253();
                break;

            case 1254:

                charset = new Cp1254();
                break;

            case 1255:

                charset = new Cp1255();
                break;

            case 1256:

                charset = new Cp1256();
                break;

            case 1257:

                charset = new Cp1257();
                break;

            case 1258:

                charset = new Cp1258();
                break;

            // Both 3031 and 3032 fall through to the same Cp3031 table, so the two numbers encode
            // and decode identically.
            case 3031:
            case 3032:

                charset = new Cp3031();
                break;

            case 8414:

                charset = new Cp8414();
                break;

            case 8416:

                charset = new Cp8416();
                break;

            case 8418:

                charset = new Cp8418();
                break;

            case 8442:

                charset = new Cp8442();
                break;

            case 8411:

                charset = new Cp8411();
                break;

            case 775:

                charset = new Cp775();
                break;

            case 7572:

                charset = new Cp7572();
                break;

            case 7565:

                charset = new Cp7565();
                break;

            case 7065:

                charset = new Cp7065();
                break;

            case 855:

                charset = new Cp855();
                break;

            default:

                // An unknown number quietly becomes the JVM default rather than failing, so a
                // mistyped code page changes the output encoding without raising any error.
                charset = Charset.defaultCharset();
        }   //  switch ()

        return charset;
    }   //  charsetForCodePage(int)
}
