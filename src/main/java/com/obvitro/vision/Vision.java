/*
 * Static facade over one shared TensorflowClassifier: load() or Builder.load() initializes each
 * model and records its type-to-mode mapping, after which getConcepts and getAestheticScore run
 * recognition on 224x224 bitmaps. Calls must follow a successful load, since recognizeImage
 * refuses to run while OPERATIONAL is false. release() tears down the classifier and clears the
 * mapping, so a later load starts over. Recognition failures reach callers as VisionException with
 * a reason code.
 */
package com.obvitro.vision;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Vision {

   public static final int INPUT_SIZE = 224;

   /**
    * Set only after every model initialized without throwing; recognizeImage checks it as the load
    * precondition.
    */
   private static boolean OPERATIONAL;

   private static TensorflowClassifier tensorflow = new TensorflowClassifier();

   /**
    * Maps each loaded model's type string to its interpreter mode; empty before load and after
    * release or a failed load.
    */
   private static HashMap<String, Integer> type2Mode = new HashMap<String, Integer>();

   private Vision() {
   }

   public static Builder with(Context ctx) {
      return new Builder(ctx.getApplicationContext());
   }

   public static void load(Context ctx, String key, String secret) throws VisionException {

      IDefaultLoader defaultLoader = getDefaultLoader();
      if (defaultLoader != null) {
         // Uses the reflectively found default loader's models with the given key and secret.
         with(ctx).setKey(key).setSecret(secret).addModels(defaultLoader.getAvailableModels()).load();
      } else {
         throw new VisionException("Failed to instantiate default loader." +
                 " Did you forget to include models library in your build?",
                 VisionException.REASON_MODELS_LOADER_NOT_FOUND);
      }

   }

   /**
    * Returns the map's live key set, so it empties when release() clears the map.
    */
   public static Set<String> getAvailableModelTypes() {
      return type2Mode.keySet();
   }

   public static float getPersonalizedAestheticScore(Bitmap srcBitmap) throws VisionException {
      return getAestheticScore(srcBitmap, Model.TYPE_PERSONALIZED_AESTHETICS);
   }

   public static float getAestheticScore(Bitmap srcBitmap) throws VisionException {
      return getAestheticScore(srcBitmap, Model.TYPE_AESTHETICS);
   }

   /**
    * For a type never loaded, type2Mode.get returns null, and unboxing it into the int parameter
    * throws NullPointerException before recognition starts; the same holds in getConcepts(Bitmap,
    * String).
    */
   public static float getAestheticScore(Bitmap srcBitmap, String type) throws VisionException {
      return _getAestheticScore(srcBitmap, type2Mode.get(type)).getConfidence();
   }

   public static List<Recognition> getConcepts(Bitmap srcBitmap) throws VisionException {
      // Passes mode 0 directly, the mode DefaultLoader gives the concepts model, without
      // consulting type2Mode.
      return recognizeImage(srcBitmap, 0);
   }

   public static List<Recognition> getConcepts(Bitmap srcBitmap, String type) throws VisionException {
      return recognizeImage(srcBitmap, type2Mode.get(type));
   }

   public static boolean isSupported() {
      return TensorflowClassifier.LOADED;
   }

   public static boolean isOperational() {
      return OPERATIONAL;
   }

   /**
    * Terminates the shared classifier, then resets state so isOperational is false and a later
    * load initializes models again.
    */
   public static void release() {
      terminate();
      OPERATIONAL = false;
      type2Mode.clear();
   }

   /**
    * An aesthetics model must yield exactly one recognition; null, empty or longer results raise
    * REASON_AESTHETICS_SCORE_CORRUPTED.
    */
   private static Recognition _getAestheticScore(Bitmap srcBitmap, int interpreterMode) throws VisionException {
      List<Recognition> results = recognizeImage(srcBitmap, interpreterMode);
      if (results != null && results.size() == 1) {
         return results.get(0);
      }
      throw new VisionException("corrupted aesthetic results", VisionException.REASON_AESTHETICS_SCORE_CORRUPTED);
   }

   /**
    * Scales with filtering to exactly 224x224, ignoring aspect ratio, which is the only size
    * recognizeImage accepts.
    */
   public static Bitmap normalizeBitmap(Bitmap bitmap) {
      return Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true);
   }

   private static void initialize(AssetManager assets, Model model, String key, String secret) {
      tensorflow.initializeTensorflow(
              assets,
              model.modelFile, model.labelFile,
              model.numClasses, model.inputSize, model.imageMean, model.imageScale,
              model.mode,
              key, secret
      );
   }

   private static void terminate() {
      tensorflow.terminateTensorflow();
   }

   private static List<Recognition> recognizeImage(Bitmap srcBitmap, int interpreterMode) throws VisionException {

      if (!OPERATIONAL) {
         throw new VisionException("Vision is not operational, did you forget to call load()?", VisionException.REASON_LIBRARY_NOT_LOADED);
      }

      try {
         // The size check sits inside the try so that a null bitmap's NullPointerException is
         // wrapped as REASON_OTHER, while this dimension VisionException passes through the first
         // catch unchanged.
         if (srcBitmap.getWidth() != INPUT_SIZE || srcBitmap.getHeight() != INPUT_SIZE) {
            throw new VisionException("wrong bitmap size is (" + srcBitmap.getWidth() + "x" + srcBitmap.getHeight() + ") and should be (" + INPUT_SIZE + "x" + INPUT_SIZE + ")", VisionException.REASON_WRONG_DIMENSION);
         }
         return tensorflow.recognizeImage(srcBitmap, interpreterMode);
      } catch (VisionException e) {
         throw e;
      } catch (Throwable e) {
         throw new VisionException(e, VisionException.REASON_OTHER);
      }
   }

   /**
    * Any failure, such as a missing class, no accessible no-argument constructor or a class not
    * implementing IDefaultLoader, is swallowed and null is returned.
    */
   public static IDefaultLoader getDefaultLoader() {
      IDefaultLoader loader = null;
      try {
         // models library is optional, look it up by name
         loader = (IDefaultLoader) Class.forName("com.obvitro.vision.DefaultLoader").newInstance();
      } catch (Throwable e) {
      }
      return loader;
   }

   /**
    * Collects credentials and models; load() applies them to the shared static state, so all
    * builders act on the same classifier.
    */
   public static class Builder {

      ArrayList<Model> models;
      String key;
      String secret;

      final Context context;

      public Builder(Context context) {
         this.context = context;
         models = new ArrayList<Model>();
      }

      public Builder setKey(String key) {
         this.key = key;
         return this;
      }

      public Builder setSecret(String secret) {
         this.secret = secret;
         return this;
      }

      public Builder addModel(Model model) {
         models.add(model);
         return this;
      }

      public Builder addModels(Model... models) {
         for (Model model : models) {
            this.models.add(model);
         }
         return this;
      }

      public Builder addModels(List<Model> models) {
         this.models.addAll(models);
         return this;
      }

      /**
       * Does nothing once operational, even if this builder holds different models; release() must
       * come first to change them.
       */
      public void load() throws VisionException {

         AssetManager assets = context.getAssets();
         // test lib is in
         if (TensorflowClassifier.LOADED) {
            if (OPERATIONAL) {
               return;
            }

            // If any model throws, the mapping is cleared and OPERATIONAL stays false, but the
            // error is swallowed, so callers notice it only through isOperational() or
            // REASON_LIBRARY_NOT_LOADED from a later recognition call.
            try {
               for (Model model : models) {
                  initialize(assets, model, key, secret);
                  type2Mode.put(model.type, model.mode);
               }

               OPERATIONAL = true;
            } catch (Throwable e) {
               type2Mode.clear();
               OPERATIONAL = false;
            }
         } else {
            throw new VisionException("native library not loaded", VisionException.REASON_LIBRARY_NOT_LOADED);
         }
      }
   }

   public interface IDefaultLoader {
      List<Model> getAvailableModels();
      String getBuildNumber();
   }

   /**
    * Its constructor is package-private, so models are declared inside com.obvitro.vision, as
    * DefaultLoader does.
    */
   public static class Model {
      public static final String TYPE_PERSONALIZED_AESTHETICS = "personalized_aesthetics";
      public static final String TYPE_AESTHETICS = "aesthetics";
      public static final String TYPE_CONCEPTS = "concepts";

      /**
       * Inner class, so each Description belongs to the Model whose appendDescription created it.
       */
      public final class Description {
         public final String vendor;
         public final String version;

         Description(String provider, String version) {
            this.vendor = provider;
            this.version = version;
         }
      }

      public final String type;
      public Description description;

      // asset urls in format file:///android_asset/<file_path>
      final String modelFile;
      final String labelFile;

      final int numClasses;
      final int inputSize;

      final int imageMean;
      final float imageScale;

      /**
       * Interpreter mode passed to the classifier at initialization; Vision maps type to it in
       * type2Mode for recognition calls.
       */
      final int mode;

      Model(String type, String modelFile, String labelFile,
            int numClasses, int inputSize,
            int imageMean, float imageScale,
            int mode) {
         this.type = type;
         this.modelFile = modelFile;
         this.labelFile = labelFile;

         this.numClasses = numClasses;
         this.inputSize = inputSize;

         this.imageMean = imageMean;
         this.imageScale = imageScale;

         this.mode = mode;
      }

      /**
       * Returns this so a description can be attached while a model constant is declared; calling
       * it again replaces the description.
       */
      Model appendDescription(String provider, String version) {
         description = new Description(provider, version);
         return this;
      }
   }
}
