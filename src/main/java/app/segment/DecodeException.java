package app.segment;

import android.icu.text.ArabicShapingException;

public class DecodeException extends Exception {

    public DecodeException(ArabicShapingException cause) {
        super(cause);
    }
}
