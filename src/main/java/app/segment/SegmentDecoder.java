package app.segment;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

public class SegmentDecoder {

    private final ArabicShaping shaping;

    // options are ArabicShaping's, e.g. 8 shapes letters to their presentation forms.
    public SegmentDecoder(int options) {
        this.shaping = new ArabicShaping(options);
    }

    public String decode(String text) throws DecodeException {
        try {
            return this.shaping.shape(text);
        } catch (ArabicShapingException e) {
            throw new DecodeException(e);
        }
    }
}
