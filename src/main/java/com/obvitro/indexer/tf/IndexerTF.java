/*
 * Process-wide holder for the application, bitmap decoder and credentials that indexer classes
 * read statically, for example when a scan loads the vision library. IS_VANILLA is fixed once at
 * class load from the vendor of the first available vision model.
 */
package com.obvitro.indexer.tf;

import android.app.Application;
import android.graphics.Bitmap;

import com.obvitro.vision.Vision;

public class IndexerTF {

    public static final boolean IS_VANILLA;

    static {
        boolean vanilla = false;
        try {
            // Any failure, such as an empty model list or an element that is not a Vision.Model,
            // leaves the flag false.
            vanilla = "vanilla".equals(((Vision.Model) Vision.getDefaultLoader().getAvailableModels().get(0)).description.vendor);
        } catch (Throwable t) {
            // no model available, not vanilla
        }
        IS_VANILLA = vanilla;
    }

    static Decoder decoder;
    static Creds creds;
    static Application app;

    /**
     * Must run before decode or a scan start, since decoder, creds and app are only set here.
     */
    public static void init(final Application app, Decoder _decoder, Creds _creds) {
        IndexerTF.app = app;
        decoder = _decoder;
        creds = _creds;
    }

    public static Bitmap decode(String path) throws Throwable {
        return decoder.decode(path);
    }

    public interface Decoder {
        public Bitmap decode(String path) throws Throwable;
    }

    public interface Creds {
        public String key();
        public String secret();
    }
}
