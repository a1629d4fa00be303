/*
 * Turns printer markup embedded in text into printer command bytes, and encodes the plain text
 * around it for a chosen code page. encodeText picks one of three paths from the charset type and
 * forceMode. Each path scans the text with a combined regular expression and hands each matched
 * token to decodeToken or decodeTokenAlt. It then joins the encoded plain segments and the command
 * bytes in text order. The character-size state in highBits and lowBits, the mode flags and
 * codePage are all static and shared by every call, so a size token's effect carries into later
 * tokens and later calls. The Arabic path first shapes and reorders the text through shapeArabic
 * and unmaskBytes.
 */
package app.codec;

import app.charset.Cp1256;
import app.charset.Cp7065;
import app.charset.Cp864;
import app.printer.PrinterCommands;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.icu.text.Bidi;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the class holds no per-instance state and every caller shares the
 * size state, the mode flags and the code page choice.
 */
public final class EscapeCodec {

    // Static variables
    private static int highBits;
    /**
     * highBits and lowBits are added to form the byte sent after charSizeCommand. highBits is only
     * ever set to 0 or a multiple of 16 up to 112, and lowBits to 0 through 7, so the sum stays
     * within 0 to 119; for example 48 + 2 = 50. Because they are static, a size set by one token
     * persists into later tokens and later encodeText calls until a 1C, 4C or N token overwrites
     * both.
     */
    private static int lowBits;

    // Escape sequence prefixes
    private static final String escapeSeqPrefix;
    /**
     * escapeSeqPrefix is ESC followed by a regex-escaped pipe, so as a pattern it matches the two
     * characters ESC and '|'. escapeSeqPrefixRev holds the same two characters in the opposite
     * order: pipe, then ESC.
     */
    private static final String escapeSeqPrefixRev;

    // Main escape sequence patterns
    private static final String seqP;
    /**
     * Each forward field is regular-expression source for one command: the two-character prefix,
     * an optional '!' or digits, then the command letters. decodeToken matches them whole against
     * a single token, and basePattern joins them for scanning.
     */
    private static final String seqFP;
    private static final String seqSP;
    private static final String seqSL;
    private static final String seqB;
    private static final String seqTL;
    private static final String seqBL;
    private static final String seqLF;
    private static final String seqUF;
    private static final String seqRF;
    private static final String seqE;
    private static final String seqR;
    private static final String seqDL;
    private static final String seqFT;
    private static final String seqBC;
    private static final String seqUC;
    private static final String seqIC;
    private static final String seqRC;
    private static final String seqRVC;
    private static final String seqSC;
    private static final String seqC1;
    private static final String seqC2;
    private static final String seqC3;
    private static final String seqC4;
    private static final String seqHC;
    private static final String seqVC;
    private static final String seqFC;
    private static final String seqTBC;
    private static final String seqTPC;
    private static final String seqCA;
    private static final String seqRA;
    private static final String seqLA;
    private static final String seqSTC;
    private static final String seqAM;
    private static final String seqBM;
    private static final String seqCM;
    private static final String seqN;

    // Alternative escape sequence patterns
    private static final String altSeqP;
    /**
     * The alternative sources repeat the forward bodies behind the pipe-then-ESC prefix instead of
     * the ESC-then-pipe one.
     */
    private static final String altSeqFP;
    private static final String altSeqSP;
    private static final String altSeqSL;
    private static final String altSeqB;
    private static final String altSeqTL;
    private static final String altSeqBL;
    private static final String altSeqLF;
    private static final String altSeqUF;
    private static final String altSeqRF;
    private static final String altSeqE;
    private static final String altSeqR;
    private static final String altSeqDL;
    private static final String altSeqFT;
    private static final String altSeqBC;
    private static final String altSeqUC;
    private static final String altSeqIC;
    private static final String altSeqRC;
    private static final String altSeqRVC;
    private static final String altSeqSC;
    private static final String altSeqC1;
    private static final String altSeqC2;
    private static final String altSeqC3;
    private static final String altSeqC4;
    private static final String altSeqHC;
    private static final String altSeqVC;
    private static final String altSeqFC;
    private static final String altSeqTBC;
    private static final String altSeqTPC;
    private static final String altSeqCA;
    private static final String altSeqRA;
    private static final String altSeqLA;
    private static final String altSeqSTC;
    private static final String altSeqAM;
    private static final String altSeqBM;
    private static final String altSeqCM;
    private static final String altSeqN;
    private static final String altSeqSP2;

    // Reversed escape sequence patterns
    private static final String revSeqP;
    /**
     * The reversed sources carry the same bodies as the forward ones, but they end with ESC and
     * pipe instead of starting with them. Any flag or digit is therefore the token's first
     * character, which is why decodeTokenAlt reads index 0.
     */
    private static final String revSeqFP;
    private static final String revSeqSP;
    private static final String revSeqSL;
    private static final String revSeqB;
    private static final String revSeqTL;
    private static final String revSeqBL;
    private static final String revSeqLF;
    private static final String revSeqUF;
    private static final String revSeqRF;
    private static final String revSeqE;
    private static final String revSeqR;
    private static final String revSeqDL;
    private static final String revSeqFT;
    private static final String revSeqBC;
    private static final String revSeqUC;
    private static final String revSeqIC;
    private static final String revSeqRC;
    private static final String revSeqRVC;
    private static final String revSeqSC;
    private static final String revSeqC1;
    private static final String revSeqC2;
    private static final String revSeqC3;
    private static final String revSeqC4;
    private static final String revSeqHC;
    private static final String revSeqVC;
    private static final String revSeqFC;
    private static final String revSeqTBC;
    private static final String revSeqTPC;
    private static final String revSeqCA;
    private static final String revSeqRA;
    private static final String revSeqLA;
    private static final String revSeqSTC;
    private static final String revSeqAM;
    private static final String revSeqBM;
    private static final String revSeqCM;
    private static final String revSeqN;

    // Pattern combinations
    private static final String basePattern;
    /**
     * basePattern ORs every forward source, each in its own group. combinedPattern ORs every
     * reversed source.
     */
    private static final String combinedPattern;

    // Mode flags
    private static boolean useSingleByteMode;
    /**
     * Set at the start of every encodeText call and read only within that call to choose its path.
     * Both false selects the Arabic path.
     */
    private static boolean useDoubleByteMode;
    /**
     * Selects the encoder for plain text in double-byte mode. 0 chooses SingleByteEncoder, and any
     * other value chooses DoubleByteEncoder.
     */
    private static int codePage;

    /**
     * Decodes escape sequences into printer command bytes
     * @param token Escape sequence token
     * @return Printer command bytes as string
     */
    private static String decodeToken(String token) {
        // Each branch uses Pattern.matches, so a branch fires only when the whole token fits its
        // pattern, and the first branch that fits decides the result. A null result tells
        // encodeText not to replace the token, so the token's characters stay in the surrounding
        // plain text. The size branches and N also rewrite highBits and lowBits as a side effect,
        // even when the caller discards the returned string.
        String output = null;

        // ESC|P, with or without digits, gives only the partial cut command. Any digits are not
        // read.
        if (Pattern.matches(seqP, token)) {
            output = new String(PrinterCommands.partialCutCommand);
        }
        else if (Pattern.matches(seqFP, token)) {
            // fP puts one line feed in front of the partial cut command.
            output = new StringBuilder(new String(PrinterCommands.lineFeed))
                .append(new String(PrinterCommands.partialCutCommand))
                .toString();
        }
        else if (Pattern.matches(seqSP, token)) {
            // The token is recognised by its pattern but gets no command bytes. Returning null
            // makes encodeText keep it as text, and every other branch that sets output to null
            // works the same way.
            output = null;
        }
        else if (Pattern.matches(seqSL, token)) {
            output = null;
        }
        else if (Pattern.matches(seqB, token)) {
            output = null;
        }
        else if (Pattern.matches(seqTL, token)) {
            output = null;
        }
        else if (Pattern.matches(seqBL, token)) {
            output = null;
        }
        else if (Pattern.matches(seqLF, token)) {
            // Trace: ESC|3lF has length 5, so substring(2, 3) is "3" and three line feeds are
            // produced. ESC|lF gives an empty substring, which parseInt rejects, so the count
            // falls back to 1. ESC|0lF gives 0 and an empty string, which removes the token
            // without output. A digit run too long for an int also throws and falls back to 1.
            int lineCount = 1, j = 0;
            try {
                // The line count sits between the two-character prefix and "lF"
                lineCount = Integer.parseInt(token.substring(2, token.length() - 2));
            }
            catch (NumberFormatException nfe) {
                lineCount = 1;
            }
            String lineFeed = new String(PrinterCommands.lineFeed);
            // Caps the count so that lineCount times the line-feed length cannot exceed
            // Integer.MAX_VALUE. With a one-character lineFeed the limit equals Integer.MAX_VALUE
            // and never triggers; with two characters, any count above 1073741823 drops to 1. An
            // empty lineFeed skips the check, which avoids dividing by zero.
            if (lineFeed.length() > 0 && lineCount > Integer.MAX_VALUE / lineFeed.length()) {
                lineCount = 1;
            }
            // Appends one copy of lineFeed per counted line. A count of 0 leaves the builder
            // empty.
            StringBuilder lineFeeds = new StringBuilder();
            while (j < lineCount) {
                lineFeeds.append(lineFeed);
                ++j;
            }
            output = lineFeeds.toString();
        }
        else if (Pattern.matches(seqUF, token)) {
            output = null;
        }
        else if (Pattern.matches(seqRF, token)) {
            output = null;
        }
        else if (Pattern.matches(seqE, token)) {
            output = null;
        }
        else if (Pattern.matches(seqR, token)) {
            output = null;
        }
        else if (Pattern.matches(seqDL, token)) {
            output = null;
        }
        else if (Pattern.matches(seqFT, token)) {
            output = null;
        }
        else if (Pattern.matches(seqBC, token)) {
            // Index 2 is the first character after the ESC and pipe. A '!' there turns bold off,
            // and no '!' turns it on.
            output = (token.charAt(2) == '!') 
                ? new String(PrinterCommands.boldOff)
                : new String(PrinterCommands.boldOn);
        }
        else if (Pattern.matches(seqUC, token)) {
            // Follows the same flag rule as bold: a '!' at index 2 turns underline off. Anything
            // else there, such as the digit in ESC|2uC or the 'u' in ESC|uC, selects
            // underlineTwoDot, and the digit's value is not read.
            output = (token.charAt(2) == '!') 
                ? new String(PrinterCommands.underlineOff)
                : new String(PrinterCommands.underlineTwoDot);
        }
        else if (Pattern.matches(seqIC, token)) {
            output = null;
        }
        else if (Pattern.matches(seqRC, token)) {
            output = null;
        }
        else if (Pattern.matches(seqRVC, token)) {
            // Reverse video follows the same '!' rule at index 2.
            output = (token.charAt(2) == '!') 
                ? new String(PrinterCommands.reverseVideoOff)
                : new String(PrinterCommands.reverseVideoOn);
        }
        else if (Pattern.matches(seqSC, token)) {
            output = null;
        }
        else if (Pattern.matches(seqC1, token)) {
            // 1C clears both halves, so the byte after charSizeCommand is 0.
            highBits = 0;
            lowBits = 0;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(seqC2, token)) {
            // 2C sets only highBits and keeps lowBits from earlier tokens. After ESC|3C (lowBits
            // 1), ESC|2C emits 16 + 1 = 17.
            highBits = 16;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(seqC3, token)) {
            // 3C sets only lowBits and keeps highBits. After ESC|2C, ESC|3C also emits 16 + 1 =
            // 17.
            lowBits = 1;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(seqC4, token)) {
            // 4C sets both halves at once, so it always emits 17.
            highBits = 16;
            lowBits = 1;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(seqHC, token)) {
            // Index 2 holds the single digit the pattern allows. Digits 2 through 8 map to (digit
            // - 1) * 16; for example '4' gives 48. '0', '1' and '9' reset highBits to 0, and
            // lowBits is kept.
            switch (token.charAt(2)) {
                case '2':
                    highBits = 16;
                    break;
                case '3':
                    highBits = 32;
                    break;
                case '4':
                    highBits = 48;
                    break;
                case '5':
                    highBits = 64;
                    break;
                case '6':
                    highBits = 80;
                    break;
                case '7':
                    highBits = 96;
                    break;
                case '8':
                    highBits = 112;
                    break;
                default:
                    highBits = 0;
                    break;
            }
            // The size byte is appended as a char. Combined with an earlier vC, ESC|4hC after
            // ESC|3vC yields 48 + 2 = 50.
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(seqVC, token)) {
            // Digits 2 through 8 map to digit - 1; for example '3' gives 2. '0', '1' and '9' reset
            // lowBits to 0, and highBits is kept.
            switch (token.charAt(2)) {
                case '2':
                    lowBits = 1;
                    break;
                case '3':
                    lowBits = 2;
                    break;
                case '4':
                    lowBits = 3;
                    break;
                case '5':
                    lowBits = 4;
                    break;
                case '6':
                    lowBits = 5;
                    break;
                case '7':
                    lowBits = 6;
                    break;
                case '8':
                    lowBits = 7;
                    break;
                default:
                    lowBits = 0;
                    break;
            }
            // Emits the combined size byte, so ESC|2vC after ESC|3hC gives 32 + 1 = 33.
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(seqFC, token)) {
            output = null;
        }
        else if (Pattern.matches(seqTBC, token)) {
            output = null;
        }
        else if (Pattern.matches(seqTPC, token)) {
            output = null;
        }
        else if (Pattern.matches(seqCA, token)) {
            // Alignment tokens take no flag or number, and each one maps straight to a single
            // command.
            output = new String(PrinterCommands.alignCenter);
        }
        else if (Pattern.matches(seqRA, token)) {
            output = new String(PrinterCommands.alignRight);
        }
        else if (Pattern.matches(seqLA, token)) {
            output = new String(PrinterCommands.alignLeft);
        }
        else if (Pattern.matches(seqSTC, token)) {
            // A '!' at index 2 turns double strike off. A digit or the 's' of ESC|stC turns it on,
            // and any digits are not read.
            output = (token.charAt(2) == '!') 
                ? new String(PrinterCommands.doubleStrikeOff)
                : new String(PrinterCommands.doubleStrikeOn);
        }
        else if (Pattern.matches(seqAM, token)) {
            // The font tokens map directly to fontA, fontB or, further down, fontC.
            output = new String(PrinterCommands.fontA);
        }
        else if (Pattern.matches(seqBM, token)) {
            output = new String(PrinterCommands.fontB);
        }
        else if (Pattern.matches(seqN, token)) {
            // N clears the size state before building its output. The size byte written below is
            // therefore 0, and later 2C or 3C tokens start from zero.
            highBits = 0;
            lowBits = 0;

            // The buffer is sized as the exact sum of the command arrays plus one byte for the
            // size, so the puts below fill it completely and array() returns no spare bytes.
            ByteBuffer tmpBuffer = ByteBuffer.allocate(
                PrinterCommands.boldOff.length 
                + PrinterCommands.underlineOff.length
                + PrinterCommands.reverseVideoOff.length 
                + PrinterCommands.charSizeCommand.length + 1
                + PrinterCommands.alignLeft.length 
                + PrinterCommands.doubleStrikeOff.length
                + PrinterCommands.fontA.length
            );

            // The reset runs in a fixed order: bold off, underline off, reverse video off, size 0,
            // left alignment, double strike off, then font A.
            tmpBuffer.put(PrinterCommands.boldOff);
            tmpBuffer.put(PrinterCommands.underlineOff);
            tmpBuffer.put(PrinterCommands.reverseVideoOff);
            tmpBuffer.put(PrinterCommands.charSizeCommand);
            tmpBuffer.put((byte)(highBits + lowBits));
            tmpBuffer.put(PrinterCommands.alignLeft);
            tmpBuffer.put(PrinterCommands.doubleStrikeOff);
            tmpBuffer.put(PrinterCommands.fontA);

            // The bytes become a String through the platform default charset, as every command
            // string in this method does. encodeText turns them back with getBytes().
            output = new String(tmpBuffer.array());
        }
        else if (Pattern.matches(seqCM, token)) {
            output = new String(PrinterCommands.fontC);
        }

        // Still null when no branch matched or the matching branch produced no command.
        return output;
    }

    /**
     * Sets the code page for character encoding
     * @param codePage Code page identifier
     */
    public static void setCodePage(int codePage) {
        // The value is static, so it applies to every later double-byte encodeText call until it
        // is set again. The single-byte and Arabic paths never read it.
        EscapeCodec.codePage = codePage;
    }

    /**
     * Encodes text with escape sequences into byte array
     * @param text Input text
     * @param charset Code page charset
     * @param charsetName Character encoding name
     * @param controlSrcBytes Control source bytes
     * @param forceMode Force mode flag
     * @return Encoded byte array
     */
    public static byte[] encodeText(String text, Charset charset, String charsetName, 
                                  byte[] controlSrcBytes, boolean forceMode) {
        // There are three paths. Cp864 and Cp1256 run through shapeArabic. Cp7065 uses the
        // double-byte path, which also accepts the reversed markup. Any other charset, or
        // forceMode, uses the single-byte path.
        Pattern pattern;
        // pattern and matcher are reassigned by each path. The Arabic path compiles twice because
        // it may rewrite the string between its two scans.
        Matcher matcher;
        // bytesList keeps plain segments and command bytes in the order they occur. totalLength is
        // their summed size and is used to allocate the result buffer exactly.
        LinkedList<byte[]> bytesList = new LinkedList<byte[]>();
        int totalLength = 0;

        // Determine character set mode
        if (((charset instanceof Cp864) || (charset instanceof Cp1256)) && !forceMode) {
            // Cp864 or Cp1256 with forceMode off: both flags false selects the Arabic branch at
            // the end.
            useSingleByteMode = false;
            useDoubleByteMode = false;
        }
        else if ((charset instanceof Cp7065) && !forceMode) {
            useSingleByteMode = false;
            // Cp7065 with forceMode off selects the double-byte path.
            useDoubleByteMode = true;
        }
        else {
            // Every other case takes the single-byte path, including a null charset and forceMode
            // with Cp864, Cp1256 or Cp7065.
            useSingleByteMode = true;
            useDoubleByteMode = false;
        }

        // Trace with charset null and charsetName "US-ASCII": for "AB" + ESC|bC + "CD", the match
        // spans 2 to 6. bytesList gets "AB" and then the boldOn bytes, lastEnd becomes 6, and the
        // tail adds "CD". The result is A, B, the boldOn bytes, C, D.
        if (useSingleByteMode) {
            // Compiled on each call. Only forward tokens are recognised on this path.
            pattern = Pattern.compile(basePattern);
            matcher = pattern.matcher(text);

            // sb receives the rebuilt string, with commands in place of tokens. It becomes the
            // result only when charset is non-null.
            StringBuffer sb = new StringBuffer();
            // Any control bytes given by the caller go in front of the rebuilt string. They are
            // used only when the result is built from that string, which happens when charset is
            // non-null.
            if (controlSrcBytes != null) {
                // The control bytes are decoded with the platform default charset and placed ahead
                // of everything else in sb.
                sb.append(new String(controlSrcBytes));
            }

            // lastEnd marks the end of the last token that decoded to a command. The text between
            // it and the next such token forms one plain segment.
            int lastEnd = 0;
            byte[] bytes = null;
            int start, end = 0;

            // find() resumes after each match, so tokens never overlap and are handled left to
            // right.
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();

                // Decoding can change highBits and lowBits, so tokens must be decoded in text
                // order for size tokens to combine as written.
                String commandStr = decodeToken(text.substring(start, end));
                if (commandStr != null) {
                    // appendReplacement copies the text before the match, then the replacement,
                    // which is quoted so that command bytes such as '$' are copied literally.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(commandStr));
                    // The segment runs from the previous command to this one, and it includes any
                    // earlier tokens that decoded to null.
                    String substr = text.substring(lastEnd, start);

                    bytes = null;
                    try {
                        // A null charsetName throws NullPointerException and an unknown one throws
                        // UnsupportedEncodingException. Either way the segment falls back to the
                        // platform default charset.
                        bytes = substr.getBytes(charsetName);
                    } catch (UnsupportedEncodingException | NullPointerException e) {
                        bytes = substr.getBytes();
                    } finally {
                        // Runs after either the named encoding or the fallback, so each segment is
                        // recorded exactly once.
                        bytesList.add(bytes);
                        totalLength += bytes.length;
                    }

                    // Moves past the token only when it decoded to a command.
                    lastEnd = end;
                    // The command strings were built from bytes with the default charset, so
                    // getBytes() turns them back the same way.
                    bytes = commandStr.getBytes();
                    bytesList.add(bytes);
                    totalLength += bytes.length;
                }
            }
            // The tail starts after the last recognised command, so a later unrecognised one stays
            // in it as text.
            if (lastEnd < text.length()) {    
                // Adds the plain text after the last command to sb. For empty text, or text that
                // ends with a command, this block is skipped.
                sb.append(text.substring(lastEnd, text.length()));
                String finalSeg = text.substring(lastEnd, text.length());

                bytes = null;
                try {
                    // The tail is encoded with the same named-then-default rule as the earlier
                    // segments.
                    bytes = finalSeg.getBytes(charsetName);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    bytes = finalSeg.getBytes();
                } finally {
                    bytesList.add(bytes);
                    totalLength += bytes.length;
                }
            }

            // Output handling
            if (charset != null) {
                // With a charset, the rebuilt string, control bytes first, is encoded as a whole
                // at the final return.
                text = sb.toString();
            }
            else {
                // Without a charset, the result is the segments and command bytes joined in order,
                // in a buffer of exactly totalLength bytes.
                ByteBuffer resBuffer = ByteBuffer.allocate(totalLength);
                for (byte[] arr : bytesList) {
                    resBuffer.put(arr);
                }
                return resBuffer.array();
            }
        }
        else if (useDoubleByteMode) {
            // Appending combinedPattern to basePattern finds forward and reversed tokens in one
            // scan. The scan moves left to right, and at each position the first alternative that
            // fits wins. In "x2C" + ESC + "|bC", the reversed 2C token starting at index 1
            // consumes the ESC and the pipe, so "bC" stays text.
            pattern = Pattern.compile(basePattern + combinedPattern);
            matcher = pattern.matcher(text);

            // sb is filled the same way as on the single-byte path, but this path returns the
            // joined byte list whatever the charset.
            StringBuffer sb = new StringBuffer();
            if (controlSrcBytes != null) {
                sb.append(new String(controlSrcBytes));
            }

            int start, end = 0;
            int lastEnd = 0;
            byte[] bytes = null;

            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();

                String token = text.substring(start, end);

                // decodeTokenAlt tries the forward meaning first, then the reversed one.
                String commandStr = decodeTokenAlt(token);  
                if (commandStr != null) {
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(commandStr));
                    // The plain text since the previous recognised command goes in before this
                    // command. Unrecognised markup stays inside it, so it is sent as text.
                    String substr = text.substring(lastEnd, start);

                    byte[] substrEnc = null;
                    // codePage 0 encodes the segment with SingleByteEncoder, and any other value
                    // uses DoubleByteEncoder. charsetName is not consulted on this path.
                    if (EscapeCodec.codePage == 0) {
                        substrEnc = SingleByteEncoder.encode(substr);
                    }
                    else {
                        substrEnc = DoubleByteEncoder.encode(substr);
                    }
                    // The segment goes in ahead of the command bytes, so the output order follows
                    // the text.
                    bytesList.add(substrEnc);
                    totalLength += substrEnc.length;

                    lastEnd = end;
                    bytes = commandStr.getBytes();
                    bytesList.add(bytes);
                    totalLength += bytes.length;
                }
            }

            // The tail starts after the last recognised command; with none, the whole text is the
            // tail. Text that is empty, or that ends with a recognised command, adds nothing here.
            if (lastEnd < text.length()) {
                // Process final segment
                sb.append(text.substring(lastEnd, text.length()));
                String finalSeg = text.substring(lastEnd, text.length());

                byte[] finalSegEnc = null;
                // The tail uses the same codePage choice as the earlier segments.
                if (EscapeCodec.codePage == 0) {
                    finalSegEnc = SingleByteEncoder.encode(finalSeg);
                }
                else {
                    finalSegEnc = DoubleByteEncoder.encode(finalSeg);
                }
                bytesList.add(finalSegEnc);
                totalLength += finalSegEnc.length;
            }

            // On this path the result is always the joined byte list, so the return at the end of
            // the method is not reached from here.
            ByteBuffer resBuffer = ByteBuffer.allocate(totalLength);
            for (byte[] arr : bytesList) {
                resBuffer.put(arr);
            }
            return resBuffer.array();
        }
        else {
            // Shaping, reordering and unmasking all happen before any scanning, so every position
            // below refers to the shaped string, not the caller's text.
            String shaped = shapeArabic(text);
            int start, end = 0, firstMatchStart, lastMatchEnd;

            pattern = Pattern.compile(basePattern);
            matcher = pattern.matcher(shaped);

            firstMatchStart = Integer.MAX_VALUE;
            lastMatchEnd = 0;
            boolean first = true;

            // Locate the first command start and the last command end
            while (matcher.find()) {
                // firstMatchStart is the start of the first match, and lastMatchEnd is the end of
                // the last. With no match, firstMatchStart stays at Integer.MAX_VALUE and
                // lastMatchEnd stays 0.
                if (first) {
                    firstMatchStart = matcher.start();
                    first = false;
                }
                lastMatchEnd = matcher.end();
            }

            // Handle escape sequence conversion
            if (shaped.length() >= lastMatchEnd + 2) {
                // These checks look at the two characters right after the last match, as bytes.
                // 27 is ESC.
                if (shaped.substring(lastMatchEnd, lastMatchEnd + 2).getBytes()[0] == '|' 
                    && shaped.substring(lastMatchEnd, lastMatchEnd + 2).getBytes()[1] == 27) {
                    // Trace with no match, so lastMatchEnd is 0: for "|" + ESC + "cAabc", the two
                    // characters at 0 are '|' and ESC. The string becomes ESC + "|" + "" +
                    // "cAabc", which the second scan matches as a cA token. When there is a match,
                    // the characters before lastMatchEnd stay in place and only the pipe and ESC
                    // move to the front.
                    shaped = new StringBuilder(new String(new byte[] {27, '|'}))
                        .append(shaped.substring(0, lastMatchEnd))
                        .append(shaped.substring(lastMatchEnd + 2, shaped.length()))
                        .toString();
                }
                else if (shaped.substring(lastMatchEnd, lastMatchEnd + 2).getBytes()[0] == 'N' 
                    && shaped.substring(lastMatchEnd, lastMatchEnd + 2).getBytes()[1] == '|') {
                    // If 'N' and a pipe follow the last match, the string is rebuilt from a
                    // leading ESC and pipe, the first character, and everything from
                    // lastMatchEnd + 3 on.
                    shaped = new StringBuilder(new String(new byte[] {27, '|'}))
                        .append(shaped.substring(0, 1))
                        .append(shaped.substring(lastMatchEnd + 3, shaped.length()))
                        .toString();
                }
            }

            // Command substitution in final segment
            pattern = Pattern.compile(basePattern);
            // The second scan runs on the string as rewritten above. For the N case with no
            // earlier match, "N|" + ESC + "xyz" becomes ESC + "|" + "N" + "xyz", so this scan
            // finds an N token at the front.
            matcher = pattern.matcher(shaped);

            // sb starts with any control bytes, as on the single-byte path.
            StringBuffer sb = new StringBuffer();
            if (controlSrcBytes != null) {
                sb.append(new String(controlSrcBytes));
            }

            // lastEnd is an offset in the shaped string, not in text.
            int lastEnd = 0;
            byte[] bytes = null;

            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();

                // Only forward tokens are decoded here; decodeTokenAlt is not called on this path.
                String commandStr = decodeToken(shaped.substring(start, end));
                if (commandStr != null) {
                    // As on the single-byte path, the text before the command is copied, then the
                    // command itself.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(commandStr));
                    String substr = shaped.substring(lastEnd, start);

                    try {
                        // Encoded with charsetName, falling back to the default charset for a null
                        // or unknown name.
                        bytes = substr.getBytes(charsetName);
                    } catch (UnsupportedEncodingException | NullPointerException e) {
                        bytes = substr.getBytes();
                    } finally {
                        bytesList.add(bytes);
                        totalLength += bytes.length;
                    }

                    // Advances past the token only when it produced a command, so tokens that
                    // decode to null remain in the next segment.
                    lastEnd = end;
                    bytes = commandStr.getBytes();
                    bytesList.add(bytes);
                    totalLength += bytes.length;
                }
            }
            // The tail starts after the last recognised command, so a later unrecognised one stays
            // in it as text.
            if (lastEnd <= shaped.length()) {
                // Copies the rest of the shaped string after the last command into sb.
                sb.append(shaped.substring(lastEnd, shaped.length()));
            }

            // Output handling
            if (charset != null) {
                // With a charset, the rebuilt shaped string is encoded at the final return.
                text = sb.toString();
            }
            else {
                // Without a charset, the collected segments and command bytes are joined in order.
                ByteBuffer tmpBuffer = ByteBuffer.allocate(totalLength);
                for (byte[] arr : bytesList) {
                    tmpBuffer.put(arr);
                }
                return tmpBuffer.array();
            }
        }

        // Reached from the single-byte and Arabic paths when charset is non-null; the double-byte
        // path has already returned.
        return text.getBytes(charset);
    }

    /**
     * Converts escaped multi-byte sequences into single bytes using a lookup table
     * @param maskedBytes Masked input bytes
     * @return Unmasked bytes
     */
    private static byte[] unmaskBytes(byte[] maskedBytes) {
        // Indexed by 128 plus the signed index byte, plus another 64 when the marker byte is -69.
        // An index byte of -128 therefore reads entry 0, or entry 64 after a -69 marker. A
        // position past the end of the table throws, and shapeArabic catches that.
        byte[] lookupTable = new byte[] { -63, -62, -94, -61, -91, -60, -60, -57,
            -88, -23, -11, -58, -58, -57, -88, -87, -87, -56, -56, -55, -55,
            -86, -86, -54, -54, -85, -85, -53, -53, -83, -83, -52, -52, -82,
            -82, -51, -51, -81, -81, -50, -50, -49, -49, -48, -48, -47, -47,
            -46, -46, -68, -68, -45, -45, -67, -67, -44, -44, -66, -66, -43,
            -43, -21, -21, -42, -42, -41, -41, -41, -41, -40, -40, -40, -40,
            -33, -59, -39, -20, -18, -19, -38, -9, -70, -70, -31, -31, -8, -8,
            -30,
            -30, -4, -4, -29, -29, -5, -5, -28, -28, -17, -17, -27, -27, -14,
            -14, -26, -26, -13, -25, -25, -12, -24, -24, -23, -11, -3, -10,
            -22, -22, -7, -6, -103, -102, -99, -98, -99, -98 };

        // Multi-byte forms write one byte each, so only the first j bytes are returned.
        byte[] retVal = new byte[maskedBytes.length];
        byte unmaskedByte;

        // j is the next free output slot. i can move ahead of j because the multi-byte forms
        // consume extra input.
        int j = 0;
        for (int i = 0; i < maskedBytes.length; i++) {
            // Two-byte form: the next byte plus 16 becomes the output; for example, a following
            // byte of -96 gives -80. A -39 as the last byte makes ++i run past the array and throw
            // ArrayIndexOutOfBoundsException, which shapeArabic catches.
            if (maskedBytes[i] == -39) {
                unmaskedByte = (byte) (16 + maskedBytes[++i]);
            }
            else if (maskedBytes[i] == -17) {
                // Three-byte sequence: marker byte followed by the table index byte
                byte marker = maskedBytes[++i];
                // index is the signed byte value, so it is negative for bytes 128 and up. Adding
                // 128 before the lookup brings it back into the table's range.
                int index = maskedBytes[++i];
                // A -71 marker ignores the index and yields 125.
                if (marker == -71) {
                    unmaskedByte = 125;
                }
                else {
                    // Trace: marker -70 with index -100 reads lookupTable[28]; marker -69 with the
                    // same index reads lookupTable[92].
                    unmaskedByte = lookupTable[128 + index + ((marker == -69) ? 64 : 0)];
                }
            }
            else {
                // Any other byte passes through unchanged.
                unmaskedByte = maskedBytes[i];
            }
            // Each form, whether one, two or three input bytes, writes exactly one output byte.
            retVal[j++] = unmaskedByte;
        }
        // Trimmed to the j bytes written. For example, five input bytes holding one three-byte
        // form give three output bytes.
        return Arrays.copyOf(retVal, j);
    }

    /**
     * Alternative token decoder
     * @param token Input token
     * @return Decoded command string
     */
    private static String decodeTokenAlt(String token) {
        // Forward tokens keep their decodeToken meaning, and the reversed patterns are tried only
        // when that yields null. A forward token that decodes to null, such as ESC|sL, therefore
        // also reaches the reversed checks and falls through them to null.
        String output = null;

        // The result of this call is discarded, and decodeToken runs up to twice more. Each call
        // sets highBits and lowBits to the same values, so the state ends up as it would after a
        // single call.
        decodeToken(token);
        if (decodeToken(token) != null) {
            output = decodeToken(token);
        }
        else if (Pattern.matches(revSeqP, token)) {
            output = new String(PrinterCommands.partialCutCommand);
        }
        else if (Pattern.matches(revSeqFP, token)) {
            output = new StringBuilder(new String(PrinterCommands.lineFeed))
                .append(new String(PrinterCommands.partialCutCommand))
                .toString();
        }
        else if (Pattern.matches(revSeqSP, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqSL, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqB, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqTL, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqBL, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqLF, token)) {
            // Trace: "12lF" + ESC + "|" has length 6, so substring(0, 2) is "12" and twelve line
            // feeds are produced. "lF" + ESC + "|" gives an empty substring, parseInt throws, and
            // the count falls back to 1.
            int lineCount = 1, j = 0;
            try {
                // The line count sits before "lF" and the ESC and pipe that end the token
                lineCount = Integer.parseInt(token.substring(0, token.length() - 4));
            }
            catch (NumberFormatException nfe) {
                lineCount = 1;
            }
            // Each pass copies the accumulated string into a new builder and appends one lineFeed.
            // A count of 0 returns an empty string, so the token is dropped with no output.
            String lineFeeds = "";
            while (j < lineCount) {
                lineFeeds = new StringBuilder(lineFeeds)
                    .append(new String(PrinterCommands.lineFeed))
                    .toString();
                ++j;
            }
            output = lineFeeds;
        }
        else if (Pattern.matches(revSeqUF, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqRF, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqE, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqR, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqDL, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqFT, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqBC, token)) {
            // A leading '!' turns bold off, as in "!bC" + ESC + "|"; "bC" + ESC + "|" turns it on.
            output = (token.charAt(0) == '!') 
                ? new String(PrinterCommands.boldOff)
                : new String(PrinterCommands.boldOn);
        }
        else if (Pattern.matches(revSeqUC, token)) {
            // A digit or the 'u' at index 0 selects underlineTwoDot. Only '!' turns underline off.
            output = (token.charAt(0) == '!') 
                ? new String(PrinterCommands.underlineOff)
                : new String(PrinterCommands.underlineTwoDot);
        }
        else if (Pattern.matches(revSeqIC, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqRC, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqRVC, token)) {
            // The same '!' rule at index 0 switches reverse video off or on.
            output = (token.charAt(0) == '!') 
                ? new String(PrinterCommands.reverseVideoOff)
                : new String(PrinterCommands.reverseVideoOn);
        }
        else if (Pattern.matches(revSeqSC, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqC1, token)) {
            // These branches update the same static highBits and lowBits as decodeToken, so
            // forward and reversed size tokens combine. ESC|3hC followed by "2vC" + ESC + "|"
            // yields 32 + 1 = 33.
            highBits = 0;
            lowBits = 0;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(revSeqC2, token)) {
            // Reversed 2C sets highBits to 16 and keeps lowBits.
            highBits = 16;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(revSeqC3, token)) {
            // Reversed 3C sets lowBits to 1 and keeps highBits.
            lowBits = 1;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(revSeqC4, token)) {
            // Reversed 4C sets both halves, so it always emits 17.
            highBits = 16;
            lowBits = 1;
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(revSeqHC, token)) {
            // The single digit sits at index 0. Digits '2' to '8' map to (digit - 1) * 16 as in
            // decodeToken, and other digits clear highBits.
            switch (token.charAt(0)) {
                case '2':
                    highBits = 16;
                    break;
                case '3':
                    highBits = 32;
                    break;
                case '4':
                    highBits = 48;
                    break;
                case '5':
                    highBits = 64;
                    break;
                case '6':
                    highBits = 80;
                    break;
                case '7':
                    highBits = 96;
                    break;
                case '8':
                    highBits = 112;
                    break;
                default:
                    highBits = 0;
                    break;
            }
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(revSeqVC, token)) {
            // Digits '2' to '8' map to digit - 1, and other digits clear lowBits. highBits is
            // kept.
            switch (token.charAt(0)) {
                case '2':
                    lowBits = 1;
                    break;
                case '3':
                    lowBits = 2;
                    break;
                case '4':
                    lowBits = 3;
                    break;
                case '5':
                    lowBits = 4;
                    break;
                case '6':
                    lowBits = 5;
                    break;
                case '7':
                    lowBits = 6;
                    break;
                case '8':
                    lowBits = 7;
                    break;
                default:
                    lowBits = 0;
                    break;
            }
            output = new StringBuilder(new String(PrinterCommands.charSizeCommand))
                .append((char)(highBits + lowBits))
                .toString();
        }
        else if (Pattern.matches(revSeqFC, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqTBC, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqTPC, token)) {
            output = null;
        }
        else if (Pattern.matches(revSeqCA, token)) {
            // The reversed alignment tokens map to the same commands as the forward ones.
            output = new String(PrinterCommands.alignCenter);
        }
        else if (Pattern.matches(revSeqRA, token)) {
            output = new String(PrinterCommands.alignRight);
        }
        else if (Pattern.matches(revSeqLA, token)) {
            output = new String(PrinterCommands.alignLeft);
        }
        else if (Pattern.matches(revSeqSTC, token)) {
            // A '!' at index 0 turns double strike off; a digit or the 's' turns it on.
            output = (token.charAt(0) == '!') 
                ? new String(PrinterCommands.doubleStrikeOff)
                : new String(PrinterCommands.doubleStrikeOn);
        }
        else if (Pattern.matches(revSeqN, token)) {
            // Performs the same full reset as the forward N, including clearing the size state.
            highBits = 0;
            lowBits = 0;

            // The buffer is sized exactly to the commands plus one size byte, as in decodeToken.
            ByteBuffer tmpBuffer = ByteBuffer.allocate(
                PrinterCommands.boldOff.length 
                + PrinterCommands.underlineOff.length
                + PrinterCommands.reverseVideoOff.length 
                + PrinterCommands.charSizeCommand.length + 1
                + PrinterCommands.alignLeft.length 
                + PrinterCommands.doubleStrikeOff.length
                + PrinterCommands.fontA.length
            );

            tmpBuffer.put(PrinterCommands.boldOff);
            tmpBuffer.put(PrinterCommands.underlineOff);
            tmpBuffer.put(PrinterCommands.reverseVideoOff);
            tmpBuffer.put(PrinterCommands.charSizeCommand);
            tmpBuffer.put((byte)(highBits + lowBits));
            tmpBuffer.put(PrinterCommands.alignLeft);
            tmpBuffer.put(PrinterCommands.doubleStrikeOff);
            tmpBuffer.put(PrinterCommands.fontA);

            output = new String(tmpBuffer.array());
        }
        else if (Pattern.matches(revSeqAM, token)) {
            output = new String(PrinterCommands.fontA);
        }
        else if (Pattern.matches(revSeqBM, token)) {
            output = new String(PrinterCommands.fontB);
        }
        else if (Pattern.matches(revSeqCM, token)) {
            // cM is the last check; any other token leaves output null.
            output = new String(PrinterCommands.fontC);
        }

        // Null when neither the forward nor the reversed checks produced a command.
        return output;
    }

    /**
     * Shapes Arabic letters and puts the text in visual order
     * @param text Input text
     * @return Shaped text
     */
    private static String shapeArabic(String text) {
        // If shaping throws ArabicShapingException, the input is returned unchanged and the rest
        // of the steps are skipped.
        ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
        
        try {
            // LETTERS_SHAPE replaces Arabic letters with their shaped presentation forms.
            text = shaping.shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }

        // Bidi.RTL sets the paragraph level to right-to-left, and null embedding levels let Bidi
        // work the levels out itself.
        Bidi bidi = new Bidi();
        bidi.setPara(text, Bidi.RTL, null);
        // This loads the shaped text and reads it back through Bidi in visual order, with
        // mirrored characters.
        text = bidi.writeReordered(Bidi.DO_MIRRORING);

        try {
            // The visual string becomes bytes in the platform default charset, unmaskBytes folds
            // the marked multi-byte forms to single bytes, and the result is decoded as IBM-864.
            // Any exception, such as a lookup past the table, prints a stack trace and leaves text
            // as the Bidi output.
            text = new String(unmaskBytes(text.getBytes()), Charset.forName("IBM-864"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Returned whether or not the IBM-864 step succeeded.
        return text;
    }

    static {
        // Runs once at class load, before any method. The prefixes are built first because every
        // pattern below is built from them. ESC comes from a one-byte array decoded with the
        // default charset.
        escapeSeqPrefix = new StringBuilder(new String(new byte[] {27}))
            .append("\\|")
            .toString();
        // The same two characters with the pipe first, used only by the alternative sources.
        escapeSeqPrefixRev = new StringBuilder("\\|")
            .append(new String(new byte[] {27}))
            .toString();

        // Initialize sequence patterns
        seqP = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("P")
            .toString();
        // In these regex sources, "[0-9]*" allows any number of digits, including none, and "!?"
        // allows an optional '!'. For example, seqFP matches both ESC|fP and ESC|12fP.
        seqFP = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("fP")
            .toString();
        seqSP = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("sP")
            .toString();
        seqSL = new StringBuilder(escapeSeqPrefix)
            .append("sL")
            .toString();
        seqB = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("B")
            .toString();
        seqTL = new StringBuilder(escapeSeqPrefix)
            .append("tL")
            .toString();
        seqBL = new StringBuilder(escapeSeqPrefix)
            .append("bL")
            .toString();
        seqLF = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("lF")
            .toString();
        seqUF = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("uF")
            .toString();
        seqRF = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("rF")
            .toString();
        // '+' requires at least one digit, so ESC|E on its own is not an E token.
        seqE = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("+").append("E")
            .toString();
        seqR = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("+").append("R")
            .toString();
        // The escaped asterisk is a literal '*', so seqDL matches ESC|*12dL but not ESC|12dL.
        seqDL = new StringBuilder(escapeSeqPrefix)
            .append("\\*").append("[0-9]").append("+").append("dL")
            .toString();
        seqFT = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("+").append("fT")
            .toString();
        seqBC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("bC")
            .toString();
        // An optional '!' then at most one digit: ESC|uC, ESC|!uC and ESC|2uC all match, but
        // ESC|22uC does not.
        seqUC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("[0-9]").append("?").append("uC")
            .toString();
        seqIC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("iC")
            .toString();
        seqRC = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("rC")
            .toString();
        seqRVC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("rvC")
            .toString();
        seqSC = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("sC")
            .toString();
        // Fixed tokens with no flag or digits.
        seqC1 = new StringBuilder(escapeSeqPrefix)
            .append("1C")
            .toString();
        seqC2 = new StringBuilder(escapeSeqPrefix)
            .append("2C")
            .toString();
        seqC3 = new StringBuilder(escapeSeqPrefix)
            .append("3C")
            .toString();
        seqC4 = new StringBuilder(escapeSeqPrefix)
            .append("4C")
            .toString();
        // Exactly one digit is required, so neither ESC|10hC nor ESC|hC is an hC token.
        seqHC = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("hC")
            .toString();
        seqVC = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("vC")
            .toString();
        seqFC = new StringBuilder(escapeSeqPrefix)
            .append("[0-9]").append("*").append("fC")
            .toString();
        seqTBC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("tbC")
            .toString();
        seqTPC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("tpC")
            .toString();
        seqCA = new StringBuilder(escapeSeqPrefix)
            .append("cA")
            .toString();
        seqRA = new StringBuilder(escapeSeqPrefix)
            .append("rA")
            .toString();
        seqLA = new StringBuilder(escapeSeqPrefix)
            .append("lA")
            .toString();
        // An optional '!' followed by any number of digits, as in ESC|!stC or ESC|3stC.
        seqSTC = new StringBuilder(escapeSeqPrefix)
            .append("!").append("?").append("[0-9]").append("*").append("stC")
            .toString();
        seqAM = new StringBuilder(escapeSeqPrefix)
            .append("aM")
            .toString();
        seqBM = new StringBuilder(escapeSeqPrefix)
            .append("bM")
            .toString();
        seqCM = new StringBuilder(escapeSeqPrefix)
            .append("cM")
            .toString();
        // N takes no flag or digits.
        seqN = new StringBuilder(escapeSeqPrefix)
            .append("N")
            .toString();

        // Initialize alternative sequence patterns
        altSeqP = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("P")
            .toString();
        // The alternative sources repeat the forward bodies after the pipe-then-ESC prefix.
        altSeqFP = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("fP")
            .toString();
        altSeqSP = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("sP")
            .toString();
        altSeqSL = new StringBuilder(escapeSeqPrefixRev)
            .append("sL")
            .toString();
        altSeqB = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("B")
            .toString();
        altSeqTL = new StringBuilder(escapeSeqPrefixRev)
            .append("tL")
            .toString();
        altSeqBL = new StringBuilder(escapeSeqPrefixRev)
            .append("bL")
            .toString();
        altSeqLF = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("lF")
            .toString();
        altSeqUF = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("uF")
            .toString();
        altSeqRF = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("rF")
            .toString();
        altSeqE = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("+").append("E")
            .toString();
        altSeqR = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("+").append("R")
            .toString();
        altSeqDL = new StringBuilder(escapeSeqPrefixRev)
            .append("\\*").append("[0-9]").append("+").append("dL")
            .toString();
        altSeqFT = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("+").append("fT")
            .toString();
        altSeqBC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("bC")
            .toString();
        altSeqUC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("[0-9]").append("?").append("uC")
            .toString();
        altSeqIC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("iC")
            .toString();
        altSeqRC = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("rC")
            .toString();
        altSeqRVC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("rvC")
            .toString();
        altSeqSC = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("sC")
            .toString();
        altSeqC1 = new StringBuilder(escapeSeqPrefixRev)
            .append("1C")
            .toString();
        altSeqC2 = new StringBuilder(escapeSeqPrefixRev)
            .append("2C")
            .toString();
        altSeqC3 = new StringBuilder(escapeSeqPrefixRev)
            .append("3C")
            .toString();
        altSeqC4 = new StringBuilder(escapeSeqPrefixRev)
            .append("4C")
            .toString();
        altSeqHC = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("hC")
            .toString();
        altSeqVC = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("vC")
            .toString();
        altSeqFC = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("fC")
            .toString();
        altSeqTBC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("tbC")
            .toString();
        altSeqTPC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("tpC")
            .toString();
        altSeqCA = new StringBuilder(escapeSeqPrefixRev)
            .append("cA")
            .toString();
        altSeqRA = new StringBuilder(escapeSeqPrefixRev)
            .append("rA")
            .toString();
        altSeqLA = new StringBuilder(escapeSeqPrefixRev)
            .append("lA")
            .toString();
        altSeqSTC = new StringBuilder(escapeSeqPrefixRev)
            .append("!").append("?").append("[0-9]").append("*").append("stC")
            .toString();
        altSeqAM = new StringBuilder(escapeSeqPrefixRev)
            .append("aM")
            .toString();
        altSeqBM = new StringBuilder(escapeSeqPrefixRev)
            .append("bM")
            .toString();
        altSeqCM = new StringBuilder(escapeSeqPrefixRev)
            .append("cM")
            .toString();
        altSeqN = new StringBuilder(escapeSeqPrefixRev)
            .append("N")
            .toString();
        // Holds the same regex as altSeqSP.
        altSeqSP2 = new StringBuilder(escapeSeqPrefixRev)
            .append("[0-9]").append("*").append("sP")
            .toString();

        // Initialize reversed sequence patterns
        revSeqP = new StringBuilder()
            .append("[0-9]").append("*").append("P")
            .append(escapeSeqPrefix)
            .toString();
        // The reversed sources put the body first and the ESC-and-pipe prefix last; for example,
        // revSeqLF matches "3lF" followed by ESC and '|'.
        revSeqFP = new StringBuilder()
            .append("[0-9]").append("*").append("fP")
            .append(escapeSeqPrefix)
            .toString();
        revSeqSP = new StringBuilder()
            .append("[0-9]").append("*").append("sP")
            .append(escapeSeqPrefix)
            .toString();
        revSeqSL = new StringBuilder()
            .append("sL")
            .append(escapeSeqPrefix)
            .toString();
        revSeqB = new StringBuilder()
            .append("[0-9]").append("*").append("B")
            .append(escapeSeqPrefix)
            .toString();
        revSeqTL = new StringBuilder()
            .append("tL")
            .append(escapeSeqPrefix)
            .toString();
        revSeqBL = new StringBuilder()
            .append("bL")
            .append(escapeSeqPrefix)
            .toString();
        revSeqLF = new StringBuilder()
            .append("[0-9]").append("*").append("lF")
            .append(escapeSeqPrefix)
            .toString();
        revSeqUF = new StringBuilder()
            .append("[0-9]").append("*").append("uF")
            .append(escapeSeqPrefix)
            .toString();
        revSeqRF = new StringBuilder()
            .append("[0-9]").append("*").append("rF")
            .append(escapeSeqPrefix)
            .toString();
        revSeqE = new StringBuilder()
            .append("[0-9]").append("+").append("E")
            .append(escapeSeqPrefix)
            .toString();
        revSeqR = new StringBuilder()
            .append("[0-9]").append("+").append("R")
            .append(escapeSeqPrefix)
            .toString();
        // A literal '*' still comes first, so "*5dL" followed by ESC and '|' matches.
        revSeqDL = new StringBuilder()
            .append("\\*").append("[0-9]").append("+").append("dL")
            .append(escapeSeqPrefix)
            .toString();
        revSeqFT = new StringBuilder()
            .append("[0-9]").append("+").append("fT")
            .append(escapeSeqPrefix)
            .toString();
        revSeqBC = new StringBuilder()
            .append("!").append("?").append("bC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqUC = new StringBuilder()
            .append("!").append("?").append("[0-9]").append("?").append("uC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqIC = new StringBuilder()
            .append("!").append("?").append("iC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqRC = new StringBuilder()
            .append("[0-9]").append("*").append("rC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqRVC = new StringBuilder()
            .append("!").append("?").append("rvC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqSC = new StringBuilder()
            .append("[0-9]").append("*").append("sC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqC1 = new StringBuilder()
            .append("1C")
            .append(escapeSeqPrefix)
            .toString();
        revSeqC2 = new StringBuilder()
            .append("2C")
            .append(escapeSeqPrefix)
            .toString();
        revSeqC3 = new StringBuilder()
            .append("3C")
            .append(escapeSeqPrefix)
            .toString();
        revSeqC4 = new StringBuilder()
            .append("4C")
            .append(escapeSeqPrefix)
            .toString();
        revSeqHC = new StringBuilder()
            .append("[0-9]").append("hC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqVC = new StringBuilder()
            .append("[0-9]").append("vC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqFC = new StringBuilder()
            .append("[0-9]").append("*").append("fC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqTBC = new StringBuilder()
            .append("!").append("?").append("tbC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqTPC = new StringBuilder()
            .append("!").append("?").append("tpC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqCA = new StringBuilder()
            .append("cA")
            .append(escapeSeqPrefix)
            .toString();
        revSeqRA = new StringBuilder()
            .append("rA")
            .append(escapeSeqPrefix)
            .toString();
        revSeqLA = new StringBuilder()
            .append("lA")
            .append(escapeSeqPrefix)
            .toString();
        revSeqSTC = new StringBuilder()
            .append("!").append("?").append("[0-9]").append("*").append("stC")
            .append(escapeSeqPrefix)
            .toString();
        revSeqAM = new StringBuilder()
            .append("aM")
            .append(escapeSeqPrefix)
            .toString();
        revSeqBM = new StringBuilder()
            .append("bM")
            .append(escapeSeqPrefix)
            .toString();
        revSeqCM = new StringBuilder()
            .append("cM")
            .append(escapeSeqPrefix)
            .toString();
        revSeqN = new StringBuilder()
            .append("N")
            .append(escapeSeqPrefix)
            .toString();

        // Initialize pattern combinations
        basePattern = new StringBuilder()
            .append("(")
            .append(seqP)
            .append(")|(")
            .append(seqFP)
            .append(")|(")
            .append(seqSP)
            .append(")|(")
            .append(seqSL)
            .append(")|(")
            .append(seqB)
            .append(")|(")
            .append(seqTL)
            .append(")|(")
            .append(seqBL)
            .append(")|(")
            .append(seqLF)
            .append(")|(")
            .append(seqUF)
            .append(")|(")
            .append(seqRF)
            .append(")|(")
            .append(seqE)
            .append(")|(")
            .append(seqR)
            .append(")|(")
            .append(seqDL)
            .append(")|(")
            .append(seqFT)
            .append(")|(")
            .append(seqBC)
            .append(")|(")
            .append(seqUC)
            .append(")|(")
            .append(seqIC)
            .append(")|(")
            .append(seqRC)
            .append(")|(")
            .append(seqRVC)
            .append(")|(")
            .append(seqSC)
            .append(")|(")
            .append(seqC1)
            .append(")|(")
            .append(seqC2)
            .append(")|(")
            .append(seqC3)
            .append(")|(")
            .append(seqC4)
            .append(")|(")
            .append(seqHC)
            .append(")|(")
            .append(seqVC)
            .append(")|(")
            .append(seqFC)
            .append(")|(")
            .append(seqTBC)
            .append(")|(")
            .append(seqTPC)
            .append(")|(")
            .append(seqCA)
            .append(")|(")
            .append(seqRA)
            .append(")|(")
            .append(seqLA)
            .append(")|(")
            .append(seqSTC)
            .append(")|(")
            .append(seqAM)
            .append(")|(")
            .append(seqBM)
            .append(")|(")
            .append(seqCM)
            .append(")|(")
            .append(seqN)
            .append(")")
            .toString();

        // Each reversed source gets its own group, and the leading "|(" makes basePattern +
        // combinedPattern a single alternation over all forward and reversed sources.
        combinedPattern = new StringBuilder()
            .append("|(")
            .append(revSeqP)
            .append(")|(")
            .append(revSeqFP)
            .append(")|(")
            .append(revSeqSP)
            .append(")|(")
            .append(revSeqSL)
            .append(")|(")
            .append(revSeqB)
            .append(")|(")
            .append(revSeqTL)
            .append(")|(")
            .append(revSeqBL)
            .append(")|(")
            .append(revSeqLF)
            .append(")|(")
            .append(revSeqUF)
            .append(")|(")
            .append(revSeqRF)
            .append(")|(")
            .append(revSeqE)
            .append(")|(")
            .append(revSeqR)
            .append(")|(")
            .append(revSeqDL)
            .append(")|(")
            .append(revSeqFT)
            .append(")|(")
            .append(revSeqBC)
            .append(")|(")
            .append(revSeqUC)
            .append(")|(")
            .append(revSeqIC)
            .append(")|(")
            .append(revSeqRC)
            .append(")|(")
            .append(revSeqRVC)
            .append(")|(")
            .append(revSeqSC)
            .append(")|(")
            .append(revSeqC1)
            .append(")|(")
            .append(revSeqC2)
            .append(")|(")
            .append(revSeqC3)
            .append(")|(")
            .append(revSeqC4)
            .append(")|(")
            .append(revSeqHC)
            .append(")|(")
            .append(revSeqVC)
            .append(")|(")
            .append(revSeqFC)
            .append(")|(")
            .append(revSeqTBC)
            .append(")|(")
            .append(revSeqTPC)
            .append(")|(")
            .append(revSeqCA)
            .append(")|(")
            .append(revSeqRA)
            .append(")|(")
            .append(revSeqLA)
            .append(")|(")
            .append(revSeqSTC)
            .append(")|(")
            .append(revSeqAM)
            .append(")|(")
            .append(revSeqBM)
            .append(")|(")
            .append(revSeqCM)
            .append(")|(")
            .append(revSeqN)
            .append(")")
            .toString();

        // Initialize flags
        useSingleByteMode = false;
        // These values hold only until the first encodeText call sets both flags.
        useDoubleByteMode = false;
        // With codePage 0, double-byte plain text goes through SingleByteEncoder until setCodePage
        // is called.
        codePage = 0; // Default
    }
}
