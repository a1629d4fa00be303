/*
 * Turns barcode data and layout settings into one printer command packet. encodeBarcode is the
 * entry point. Types below 201 are checked by validateParameters and then built by
 * buildLinearPacket, which first runs encodeCodeSets for both Code128 types. Types 201 and up go
 * straight to the PDF417, MaxiCode, Data Matrix or QR builder, with no checks on the way. Each
 * builder sizes a ByteBuffer from the PrinterCommands arrays, writes the settings, alignment and
 * data in a fixed order, and returns the buffer's backing array. All methods are static and share
 * no state.
 */
package app.codec;

import app.printer.PrinterCommands;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jpos.POSPrinterConst;

/**
 * Barcode encoder with methods for encoding data and processing data
 */
public final class BarcodeEncoder {

    // Splits the data into code set A, B and C parts; code set C digits are sent as pairs
    private static byte[] encodeCodeSets(String data, int type) {
        // i is where the current part starts and j is where the last part ended. The loop goes on
        // only while each part starts at a '{' exactly where the last one stopped, so "{A12{B3"
        // splits into "{A12" and "{B3".
        int i = 0;
        String startCodeB = "{B";
        String startCodeA = "{A";
        String startCodeC = "{C";
        StringBuilder tempA = new StringBuilder("");
        StringBuilder tempB = new StringBuilder("");
        StringBuilder tempC = new StringBuilder("");
        int j = 0;
        boolean flag;
        int count;

        ByteArrayOutputStream codeSetOut = new ByteArrayOutputStream();

        try {
            int dataLength = data.length();

            // Checking if codeSet A,B or C is selected by user.
            while (true) {
                // Reaching the end means every character belonged to an explicit code set part, so
                // the default encoding below is skipped.
                if (i >= dataLength) {
                    flag = true;
                    break;
                }
                // If the first character is not '{', flag becomes false on the first pass (i and j
                // are both 0) and the whole string goes to the default encoding.
                if (data.charAt(i) != '{' || j != i) {
                    flag = false;
                    break;
                }
                // Each part copies up to the next '{' or the end, leaving j there. A second {A
                // part is appended to tempA after the first, start code included.
                if ((i + 1 < dataLength) && (data.charAt(i + 1) == 'A')) {
                    tempA.append(data.charAt(i));
                    tempA.append(data.charAt(i + 1));      //append {A
                    for (j = i + 2; (j < dataLength) && (data.charAt(j) != '{'); j++)
                        tempA.append(data.charAt(j));
                } else if ((i + 1 < dataLength) && (data.charAt(i + 1) == 'B')) {
                    tempB.append(data.charAt(i));
                    tempB.append(data.charAt(i + 1));      //append {B
                    for (j = i + 2; (j < dataLength) && (data.charAt(j) != '{'); j++)
                        tempB.append(data.charAt(j));
                } else if ((i + 1 < dataLength) && (data.charAt(i + 1) == 'C')) {
                    // A later code set C part adds its digits to the first one's
                    if (tempC.length() == 0) {
                        // The {C start code is written once, so "{C12{C34" becomes "{C1234" and
                        // packs to two bytes.
                        tempC.append(data.charAt(i));
                        tempC.append(data.charAt(i + 1));      //append {C
                    }
                    for (j = i + 2; (j < dataLength) && (data.charAt(j) != '{'); j++)
                        tempC.append(data.charAt(j));
                } else {
                    // unknown code set letter or a lone '{' at the end: use the default encoding,
                    // dropping the parts taken so far
                    tempA.setLength(0);
                    tempB.setLength(0);
                    tempC.setLength(0);
                    flag = false;
                    break;
                }
                // Jump to the '{' that ended the part just copied, or to the end.
                i = j;
            }

            // No explicit code sets were given. Plain Code128 always uses set A; the parsed type
            // checks whether the data is all digits.
            if (!flag) {
                if (type != POSPrinterConst.PTR_BCS_Code128) {
                    int numCount = 0;
                    for (count = 0; count < dataLength; count++) {

                        try {
                            // numCount equals count before the increment, so each call parses a
                            // single character. If every character is a digit, numCount ends equal
                            // to dataLength. The first non-digit, sign characters included, resets
                            // it to 0. Empty data leaves it at 0 and falls to set A.
                            Integer.parseInt(data.substring(count, ++numCount), 10);
                        } catch (NumberFormatException e) {
                            numCount = 0;
                            break;
                        }
                    }

                    if (numCount != 0) {
                        // Set C needs an even digit count. "1234" becomes "{C" and bytes 12, 34.
                        // "12345" moves its first digit to "{B1" and packs "2345".
                        if (dataLength % 2 == 0)
                            tempC.append(startCodeC);
                        else {
                            tempB.append(startCodeB).append(data.substring(0, 1));
                            tempC.append(startCodeC);
                            data = data.substring(1, data.length());
                        }
                        tempC.append(data);
                    } else {
                        // Any non-digit, for example "12A", sends the whole string as "{A12A".
                        tempA.append(startCodeA).append(data);
                    }
                } else {
                    tempA.append(startCodeA).append(data);
                }
            }

            if (tempA.toString().trim().length() != 0)
                count = tempA.toString().trim().length();
            else
                count = 0;

            if (tempB.toString().trim().length() != 0)
                count += tempB.toString().trim().length();

            if (tempC.toString().trim().length() != 0)
                count += (tempC.toString().trim().length() - 2) / 2;    //code set C digits go in pairs of 2

            // Code set A and B parts are written whole, spaces included; the set C part is trimmed
            // before its digits are packed.
            if (!tempA.toString().trim().equals("")) codeSetOut.write(tempA.toString().getBytes());
            if (!tempB.toString().trim().equals("")) codeSetOut.write(tempB.toString().getBytes());

            if (!tempC.toString().trim().equals("")) {
                // count is now the number of digits after the two-character "{C" start code.
                count = tempC.toString().trim().length() - 2;
                codeSetOut.write(tempC.toString().trim().substring(0, 2).getBytes());
                String newTemp = tempC.toString().trim().substring(2);
                j = 0;
                while (j < count) {
                    // j advances twice per pass, so each pair of digits becomes one value from 0
                    // to 99: "2345" writes 23 and then 45. A non-digit in the C part makes
                    // parseInt throw NumberFormatException, which is not caught here.
                    int b = 10 * Integer.parseInt(newTemp.substring(j, ++j), 10) +
                            Integer.parseInt(newTemp.substring(j, ++j), 10);
                    // write(int) keeps only the low 8 bits, which is enough for values up to 99.
                    codeSetOut.write((byte) b);
                }
            }
        } catch (IOException e) {
            // On an IOException, the bytes written so far are still returned below.
            e.printStackTrace();
        }

        // The output is ordered A part, B part, then packed C part, whatever order the parts had
        // in the input.
        return codeSetOut.toByteArray();
    }

    /**
     * Builds the packet for type 203. Width is written as one raw byte after dataMatrixModuleSize.
     */
    private static byte[] buildDataMatrixPacket(String code, int width, int alignment) {
        // getBytes() uses the platform default charset, so data outside ASCII may take more bytes
        // than it has characters.
        byte[] dataBytes = code.getBytes();
        // The buffer is sized with the length of alignLeft for whichever alignment is chosen.
        // Right and center must therefore have the same length, or put() overflows.
        ByteBuffer arr = ByteBuffer.allocate(
                PrinterCommands.dataMatrixModuleSize.length + 1 + PrinterCommands.alignLeft.length + PrinterCommands.symbolCommand.length
                        + 2 + PrinterCommands.dataMatrixStore.length + dataBytes.length + PrinterCommands.dataMatrixPrint.length);
        arr.put(PrinterCommands.dataMatrixModuleSize);
        // The cast keeps the low 8 bits of width; encodeBarcode passes the width argument here.
        arr.put((byte) width);
        switch (alignment) {
            case POSPrinterConst.PTR_BC_LEFT:
                arr.put(PrinterCommands.alignLeft);
                break;
            case POSPrinterConst.PTR_BC_CENTER:
                arr.put(PrinterCommands.alignCenter);
                break;
            case POSPrinterConst.PTR_BC_RIGHT:
                arr.put(PrinterCommands.alignRight);
                break;
            // An unknown alignment writes no alignment bytes. The space reserved for them stays
            // zero and ends up at the tail of the returned array.
            default:
                break;
        }
        arr.put(PrinterCommands.symbolCommand);
        // The length goes out as a low byte and then a high byte of the data length plus 3. For
        // 300 data bytes that is 303, written as 47 and 1.
        arr.put((byte) ((dataBytes.length + 3) % 256));
        arr.put(
                (byte) ((dataBytes.length + 3) / 256));
        arr.put(PrinterCommands.dataMatrixStore);
        arr.put(dataBytes);
        arr.put(PrinterCommands.dataMatrixPrint);
        // array() returns the whole backing array, including any reserved bytes that were never
        // written.
        return arr.array();
    }

    /**
     * Builds a PDF417 packet: row height byte, module width byte, alignment, then the same
     * store-and-print layout as the other two-dimensional builders. Neither value is range-checked
     * on this path.
     */
    private static byte[] buildPdf417Packet(String code, int height, int width, int alignment) {
        byte[] dataBytes = code.getBytes();
        ByteBuffer arr = ByteBuffer.allocate(
                PrinterCommands.pdf417RowHeight.length + 1 + PrinterCommands.pdf417ModuleWidth.length + 1 + PrinterCommands.alignLeft.length
                        + PrinterCommands.symbolCommand.length + 2 + PrinterCommands.pdf417Store.length + dataBytes.length + PrinterCommands.pdf417Print.length);
        arr.put(PrinterCommands.pdf417RowHeight);
        // The cast keeps the low 8 bits, so height 258 would be sent as 2.
        arr.put((byte) height);
        arr.put(PrinterCommands.pdf417ModuleWidth);
        arr.put((byte) width);
        switch (alignment) {
            case POSPrinterConst.PTR_BC_LEFT:
                arr.put(PrinterCommands.alignLeft);
                break;
            case POSPrinterConst.PTR_BC_CENTER:
                arr.put(PrinterCommands.alignCenter);
                break;
            case POSPrinterConst.PTR_BC_RIGHT:
                arr.put(PrinterCommands.alignRight);
                break;
            default:
                break;
        }
        arr.put(PrinterCommands.symbolCommand);
        // These are the same low/high length bytes as in buildDataMatrixPacket: data length
        // plus 3.
        arr.put((byte) ((dataBytes.length + 3) % 256));
        arr.put((byte) ((dataBytes.length + 3) / 256));
        arr.put(PrinterCommands.pdf417Store);
        arr.put(dataBytes);
        arr.put(PrinterCommands.pdf417Print);
        return arr.array();
    }

    /**
     * Builds a one-dimensional barcode packet: bar height, bar width, HRI font, alignment, HRI
     * position, symbology selector, one length byte and the data. The buffer reserves one
     * alignment, two HRI and one selector block, sized from alignLeft, hriNone, hriFontA and
     * barcodeUpcA.
     */
    private static byte[] buildLinearPacket(String data, int type, int height, int width, int alignment, int hri) {
        byte[] dataBytes = null;
        // Both Code128 types get code set start codes and packed set C digits. All other types
        // send the data's default-charset bytes unchanged.
        if (type == POSPrinterConst.PTR_BCS_Code128 || type == POSPrinterConst.PTR_BCS_Code128_Parsed) {
            dataBytes = encodeCodeSets(data, type);
        } else {
            dataBytes = data.getBytes();
        }
        ByteBuffer arr = ByteBuffer.allocate(
                PrinterCommands.barHeightCommand.length + 1 + PrinterCommands.barWidthCommand.length + 1 + PrinterCommands.alignLeft.length
                        + PrinterCommands.hriNone.length + PrinterCommands.hriFontA.length
                        + PrinterCommands.barcodeUpcA.length + 1
                        + dataBytes.length);
        arr.put(PrinterCommands.barHeightCommand);
        arr.put((byte) height);
        arr.put(PrinterCommands.barWidthCommand);
        arr.put((byte) width);
        // A width of 1 selects hriFontB. All other widths use hriFontA.
        if (width == 1) {
            arr.put(PrinterCommands.hriFontB);
        } else {
            arr.put(PrinterCommands.hriFontA);
        }
        switch (alignment) {
            case POSPrinterConst.PTR_BC_LEFT:
                arr.put(PrinterCommands.alignLeft);
                break;
            case POSPrinterConst.PTR_BC_CENTER:
                arr.put(PrinterCommands.alignCenter);
                break;
            case POSPrinterConst.PTR_BC_RIGHT:
                arr.put(PrinterCommands.alignRight);
                break;
            default:
                break;
        }
        // The HRI position comes after the font and alignment. An unknown value writes nothing,
        // but validateParameters rejects such values before this method runs.
        switch (hri) {
            case POSPrinterConst.PTR_BC_TEXT_BELOW:
                arr.put(PrinterCommands.hriBelow);
                break;
            case POSPrinterConst.PTR_BC_TEXT_ABOVE:
                arr.put(PrinterCommands.hriAbove);
                break;
            case POSPrinterConst.PTR_BC_TEXT_NONE:
                arr.put(PrinterCommands.hriNone);
                break;
            default:
                break;
        }
        // The selector comes just before the length byte and data. A type without a case here
        // writes no selector and leaves its reserved bytes as zeros at the end.
        switch (type) {
            case POSPrinterConst.PTR_BCS_UPCA:
                arr.put(PrinterCommands.barcodeUpcA);
                break;
            case POSPrinterConst.PTR_BCS_UPCE:
                arr.put(PrinterCommands.barcodeUpcE);
                break;
            case POSPrinterConst.PTR_BCS_EAN8:
                arr.put(PrinterCommands.barcodeEan8);
                break;
            case POSPrinterConst.PTR_BCS_EAN13:
                arr.put(PrinterCommands.barcodeEan13);
                break;
            case POSPrinterConst.PTR_BCS_ITF:
                arr.put(PrinterCommands.barcodeItf);
                break;
            case POSPrinterConst.PTR_BCS_Codabar:
                arr.put(PrinterCommands.barcodeCodabar);
                break;
            case POSPrinterConst.PTR_BCS_Code39:
                arr.put(PrinterCommands.barcodeCode39);
                break;
            case POSPrinterConst.PTR_BCS_Code93:
                arr.put(PrinterCommands.barcodeCode93);
                break;
            case POSPrinterConst.PTR_BCS_Code128:
            case POSPrinterConst.PTR_BCS_Code128_Parsed:
                arr.put(PrinterCommands.barcodeCode128);
                break;
            default:
                break;
        }
        // One byte holds the length, so lengths above 255 wrap. For Code128 this is the length
        // after encodeCodeSets, which can differ from the input length; for example, 255 input
        // characters gain two start-code characters and give 257, written as 1.
        arr.put((byte) dataBytes.length);
        arr.put(dataBytes);
        return arr.array();
    }

    /**
     * Builds a MaxiCode packet. No size or width byte is sent, so only the alignment and the data
     * affect it.
     */
    private static byte[] buildMaxiCodePacket(String code, int alignment) {
        byte[] dataBytes = code.getBytes();
        ByteBuffer arr = ByteBuffer
                .allocate(PrinterCommands.alignLeft.length + PrinterCommands.symbolCommand.length + 2 + PrinterCommands.maxiCodeStore.length
                        + dataBytes.length + PrinterCommands.maxiCodePrint.length);
        switch (alignment) {
            case POSPrinterConst.PTR_BC_LEFT:
                arr.put(PrinterCommands.alignLeft);
                break;
            case POSPrinterConst.PTR_BC_CENTER:
                arr.put(PrinterCommands.alignCenter);
                break;
            case POSPrinterConst.PTR_BC_RIGHT:
                arr.put(PrinterCommands.alignRight);
                break;
            default:
                break;
        }
        arr.put(PrinterCommands.symbolCommand);
        arr.put((byte) ((dataBytes.length + 3) % 256));
        arr.put((byte) ((dataBytes.length + 3) / 256));
        arr.put(PrinterCommands.maxiCodeStore);
        arr.put(dataBytes);
        arr.put(PrinterCommands.maxiCodePrint);
        return arr.array();
    }

    /**
     * Builds a QR code packet. size is written as one byte after qrModuleSize; encodeBarcode
     * passes the width argument as this size.
     */
    private static byte[] buildQrCodePacket(String code, int size, int alignment) {
        byte[] dataBytes = code.getBytes();
        ByteBuffer arr = ByteBuffer.allocate(
                PrinterCommands.qrModuleSize.length + 1 + PrinterCommands.alignLeft.length + PrinterCommands.symbolCommand.length + 2
                        + PrinterCommands.qrStore.length + dataBytes.length + PrinterCommands.qrPrint.length);
        arr.put(PrinterCommands.qrModuleSize);
        arr.put((byte) size);
        switch (alignment) {
            case POSPrinterConst.PTR_BC_LEFT:
                arr.put(PrinterCommands.alignLeft);
                break;
            case POSPrinterConst.PTR_BC_CENTER:
                arr.put(PrinterCommands.alignCenter);
                break;
            case POSPrinterConst.PTR_BC_RIGHT:
                arr.put(PrinterCommands.alignRight);
                break;
            default:
                break;
        }
        arr.put(PrinterCommands.symbolCommand);
        arr.put((byte) ((dataBytes.length + 3) % 256));
        arr.put((byte) ((dataBytes.length + 3) / 256));
        arr.put(PrinterCommands.qrStore);
        arr.put(dataBytes);
        arr.put(PrinterCommands.qrPrint);
        return arr.array();
    }

    /**
     * Returns the packet for any supported type and null for an unknown type of 201 or above.
     * Types below 201 may throw IllegalArgumentException from validateParameters before any bytes
     * are built.
     */
    public static byte[] encodeBarcode(String code, int type, int height, int width, int alignment, int hri) {
        // Only the linear path is validated. The two-dimensional builders receive height, width
        // and alignment exactly as passed.
        if (type < 201) {
            validateParameters(code, type, height, width, alignment, hri);
            return buildLinearPacket(code, type, height, width, alignment, hri);

        } else {
            switch (type) {
                case POSPrinterConst.PTR_BCS_PDF417:
                    // PDF417 is the only two-dimensional type that uses height. Data Matrix and QR
                    // use only width, and MaxiCode uses neither.
                    return buildPdf417Packet(code, height, width, alignment);
                case POSPrinterConst.PTR_BCS_MAXICODE:
                    return buildMaxiCodePacket(code, alignment);
                case POSPrinterConst.PTR_BCS_DATAMATRIX:
                    return buildDataMatrixPacket(code, width, alignment);
                case POSPrinterConst.PTR_BCS_QRCODE:
                    return buildQrCodePacket(code, width, alignment);
                default:
                    return null;

            }
        }
    }

    /**
     * Throws IllegalArgumentException on the first rule that fails and returns normally otherwise.
     * Null or empty data is rejected by the final else, before any type check. The checks run in
     * order: data per symbology, then size for linear types, then alignment, then text position.
     */
    private static void validateParameters(String data, int type, int height, int width, int alignment, int hri) {
        if (data != null && data.length() != 0) {
            // Data checks per symbology
            switch (type) {
                case POSPrinterConst.PTR_BCS_Code128_Parsed:
                case POSPrinterConst.PTR_BCS_Code128:
                    // Code128 allows 2 to 255 characters, each in the 7-bit range 0 to 127; a char
                    // is never below 0, so only the upper bound matters.
                    if ((data.length() < 2) || (data.length() > 255)) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        if (data.charAt(i) < 0 || data.charAt(i) > 127) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_UPCA:
                    // UPC-A checks only the length, 11 or 12, not the characters.
                    if ((data.length() < 11) || (data.length() > 12)) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    break;
                case POSPrinterConst.PTR_BCS_UPCE:
                    if ((data.length() < 11) || (data.length() > 12)) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        // UPC-E needs 11 or 12 digits, and the first must be '0' (code 48).
                        if (i == 0 && data.charAt(i) != 48) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                        if (data.charAt(i) < 48 || data.charAt(i) > 57) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_EAN8:
                    if ((data.length() < 7) || (data.length() > 8)) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        if ((data.charAt(i) < 48) || (data.charAt(i) > 57)) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_EAN13:
                    if ((data.length() < 12) || (data.length() > 13)) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        if ((data.charAt(i) < 48) || (data.charAt(i) > 57)) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_ITF:
                    // ITF needs an even number of digits, up to 254, since 255 is odd.
                    if ((data.length() < 1) || (data.length() > 255) || ((data.length() % 2) != 0)) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        if ((data.charAt(i) < 48) || (data.charAt(i) > 57)) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_Codabar:
                    if (!((data.length() >= 1) && (data.length() <= 255))) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        // && binds tighter than ||. The first character must be an uppercase
                        // letter, and every character must be a digit or one of $ + - . / : A B C
                        // D, so in practice the first character is A to D. "A123B" passes; "E12"
                        // fails on the E.
                        if ((i == 0 && (data.charAt(i) < 65 || data.charAt(i) > 90)) ||
                                (data.charAt(i) < 48 || data.charAt(i) > 57) &&
                                        data.charAt(i) != 36 && data.charAt(i) != 43 && data.charAt(i) != 45 &&
                                        data.charAt(i) != 46 && data.charAt(i) != 47 && data.charAt(i) != 58 &&
                                        data.charAt(i) != 65 && data.charAt(i) != 66 &&
                                        data.charAt(i) != 67 && data.charAt(i) != 68) {

                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_Code39:
                    if (!((data.length() >= 1) && (data.length() <= 255))) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        // Code39 allows space, $ % * + - . /, the digits and uppercase A to Z.
                        // Lowercase letters are rejected.
                        if (!((data.charAt(i) == 32) || (data.charAt(i) == 36) || (data.charAt(i) == 37) ||
                                (data.charAt(i) == 42) || (data.charAt(i) == 43) || (data.charAt(i) == 45) ||
                                (data.charAt(i) == 46) || (data.charAt(i) == 47) ||
                                ((data.charAt(i) >= 48) && (data.charAt(i) <= 57)) ||
                                ((data.charAt(i) >= 65) && (data.charAt(i) <= 90)))) {

                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;
                case POSPrinterConst.PTR_BCS_Code93:
                    if (!((data.length() >= 1) && (data.length() <= 255))) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    for (int i = 0; i < data.length(); i++) {
                        // Code93 allows any 7-bit character, up to 255 of them.
                        if (!((data.charAt(i) >= 0) && (data.charAt(i) <= 127))) {
                            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                        }
                    }
                    break;

                case POSPrinterConst.PTR_BCS_PDF417:
                    // PDF417 needs height 2 to 8 and width 2 to 3. Only encodeBarcode calls this
                    // method, and only for types below 201, so these two-dimensional limits do not
                    // run on its path.
                    if (!((height >= 2) && (height <= 8))) {
                        throw new IllegalArgumentException("Height or width is zero or too big");
                    }
                    if (!((width >= 2) && (width <= 3))) {
                        throw new IllegalArgumentException("Height or width is zero or too big");
                    }
                    break;
                case POSPrinterConst.PTR_BCS_MAXICODE:
                    // MaxiCode has no size rule, so only alignment and text position are checked
                    // for it.
                    break;
                case POSPrinterConst.PTR_BCS_DATAMATRIX:
                    if (!((width >= 2) && (width <= 3))) {
                        throw new IllegalArgumentException("Height or width is zero or too big");
                    }
                    break;
                case POSPrinterConst.PTR_BCS_QRCODE:
                    if (!((width >= 1) && (width <= 8))) {
                        throw new IllegalArgumentException("Height or width is zero or too big");
                    }
                    break;
                default:
                    // Any type not listed is rejected here, before the size checks.
                    throw new IllegalArgumentException("Symbology is not supported");
            }

            if (type < 201) {
                // Linear barcodes need height 1 to 255 and width 1 to 6, so each fits in the
                // single byte buildLinearPacket writes for it.
                if (!((height >= 1) && (height <= 255))) {
                    throw new IllegalArgumentException("Height or width is zero or too big");
                }
                if (!((width >= 1) && (width <= 6))) {
                    throw new IllegalArgumentException("Height or width is zero or too big");
                }
            }

            // The same three alignment values that the builders' switches handle are the only ones
            // accepted.
            if (!(alignment == POSPrinterConst.PTR_BC_RIGHT || alignment == POSPrinterConst.PTR_BC_LEFT || alignment == POSPrinterConst.PTR_BC_CENTER)) {
                throw new IllegalArgumentException("Alignment is invalid or too big");
            }

            // Text position validation
            switch (hri) {
                case POSPrinterConst.PTR_BC_TEXT_ABOVE:
                    break;
                case POSPrinterConst.PTR_BC_TEXT_BELOW:
                    break;
                case POSPrinterConst.PTR_BC_TEXT_NONE:
                    break;
                default:
                    // The text position must be one of the three values buildLinearPacket handles;
                    // anything else is rejected.
                    throw new IllegalArgumentException("textPosition is invalid");
            }
        } else {
            // Null or empty data gets the same message as data with unsupported characters.
            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
        }
    }
}
