/*
 * Supplies the two bundled TensorFlow models that Vision.load() registers by default: a concepts
 * classifier and a single-output aesthetics scorer, both read from app assets. Vision finds this
 * class by reflection, so it must keep its package, name and public no-argument constructor.
 */
package com.obvitro.vision;

import java.util.Arrays;
import java.util.List;

public class DefaultLoader implements Vision.IDefaultLoader {

   // pre trained
   // graphs and labels
   private static final String CONCEPTS_LABEL_FILE =
           "file:///android_asset/concepts-classes.txt";
   private static final String CONCEPTS_MODEL_FILE = "file:///android_asset/concepts-model.pb";
   private static final int CONCEPTS_NUM_CLASSES = 5220;
   /**
    * Must equal Vision.INPUT_SIZE, because recognizeImage rejects bitmaps of any other size.
    */
   private static final int CONCEPTS_INPUT_SIZE = 224;
   private static final int CONCEPTS_IMAGE_MEAN = 128;
   private static final float CONCEPTS_IMAGE_SCALE = 1.0f;

   private static final String AESTHETICS_LABEL_FILE =
           "file:///android_asset/aesthetics-classes.txt";
   private static final String AESTHETICS_MODEL_FILE =
           "file:///android_asset/aesthetics-model.pb";
   /**
    * One class: the single output value is the score, and Vision requires exactly one result for
    * aesthetics.
    */
   private static final int AESTHETICS_NUM_CLASSES = 1;
   private static final int AESTHETICS_INPUT_SIZE = 224;
   private static final int AESTHETICS_IMAGE_MEAN = 128;
   private static final float AESTHETICS_IMAGE_SCALE = 1.0f;

   private static final String EYEPA_LABEL_FILE = "file:///android_asset/aesthetics-classes-huwaei.txt";
   private static final String EYEPA_MODEL_FILE = "file:///android_asset/aesthetics-model-huwaei.pb";
   private static final int EYEPA_NUM_CLASSES = 1;
   private static final int EYEPA_INPUT_SIZE = 224;
   private static final int EYEPA_IMAGE_MEAN = 128;
   private static final float EYEPA_IMAGE_SCALE = 1.0f;

   /**
    * The last constructor argument is the interpreter mode: concepts uses 0, the mode
    * Vision.getConcepts(Bitmap) passes without a type, and aesthetics uses 1, reached through the
    * type2Mode entry made at load.
    */
   public static final Vision.Model CONCEPTS = new Vision.Model(Vision.Model.TYPE_CONCEPTS,
           CONCEPTS_MODEL_FILE,
           CONCEPTS_LABEL_FILE,
           CONCEPTS_NUM_CLASSES,
           CONCEPTS_INPUT_SIZE,
           CONCEPTS_IMAGE_MEAN,
           CONCEPTS_IMAGE_SCALE,
           0).appendDescription("vanilla", "v3");

   public static final Vision.Model AESTHETICS = new Vision.Model(Vision.Model.TYPE_AESTHETICS,
           AESTHETICS_MODEL_FILE,
           AESTHETICS_LABEL_FILE,
           AESTHETICS_NUM_CLASSES,
           AESTHETICS_INPUT_SIZE,
           AESTHETICS_IMAGE_MEAN,
           AESTHETICS_IMAGE_SCALE,
           1).appendDescription("vanilla", "v1.2");


   @Override
   public List<Vision.Model> getAvailableModels() {
      // Order matters only for initialization: Builder.load() initializes concepts before
      // aesthetics.
      Vision.Model[] mrr = {CONCEPTS, AESTHETICS};
      return Arrays.asList(mrr);
   }

   @Override
   public String getBuildNumber() {
      return "23";
   }
}
