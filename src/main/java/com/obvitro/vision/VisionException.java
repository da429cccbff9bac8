package com.obvitro.vision;

/**
 * Carries a REASON_* code so callers branch without parsing messages; package-private constructors
 * mean only com.obvitro.vision creates them.
 */
public class VisionException extends Exception {

   public static final int REASON_AESTHETICS_SCORE_CORRUPTED = 1;
   public static final int REASON_OTHER = 2;
   public static final int REASON_WRONG_DIMENSION = 3;
   public static final int REASON_LIBRARY_NOT_LOADED = 4;
   public static final int REASON_MODEL_NOT_LOADED = 5;
   public static final int REASON_MODELS_LOADER_NOT_FOUND = 6;

   private final int reason;

   VisionException(String message, int reason) {
      super(message);
      this.reason = reason;
   }

   VisionException(Throwable boom, int reason) {
      super(boom);
      this.reason = reason;
   }

   public int getReason() {
      return reason;
   }
}
