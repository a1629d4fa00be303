package app.segment;

import android.icu.text.Bidi;

public class SegmentReader {

    private final Bidi bidi = new Bidi();

    // level and embeddings as in Bidi.setPara; embeddings may be null.
    public void load(String text, byte level, byte[] embeddings) {
        this.bidi.setPara(text, level, embeddings);
    }

    // Returns the loaded text in visual order; options are Bidi.writeReordered's.
    public String read(int options) {
        return this.bidi.writeReordered(options);
    }
}
