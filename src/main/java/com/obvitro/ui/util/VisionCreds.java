/*
 * Supplies the indexer with a fixed vision key and secret, returned unchanged on every call.
 */
package com.obvitro.ui.util;

import com.obvitro.indexer.tf.IndexerTF;

public class VisionCreds implements IndexerTF.Creds {
   @Override
   public String key() {
      return "YOUR_VISION_KEY";
   }

   @Override
   public String secret() {
      return "YOUR_VISION_SECRET";
   }
}
