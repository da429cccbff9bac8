/*
 * Decodes an image file for the indexer by loading it synchronously through Picasso, resized to
 * 224x224 to match the vision model input.
 */
package com.obvitro.ui.util;

import android.graphics.Bitmap;

import com.cybetor.obvitro.App;
import com.obvitro.indexer.tf.IndexerTF;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoDecoder implements IndexerTF.Decoder {
   @Override
   public Bitmap decode(String path) throws Throwable {
      return Picasso.with(App.the()).load(new File(path)).resize(224, 224).get();
   }
}
