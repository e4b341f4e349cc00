/*
 * Holds shared compile-time constants: integer codes for client platforms and string identifiers
 * for top-up service providers.
 */
package com.eltano.core;

public class Constants {
   public static final int Platform_Web     = 0;
   public static final int Platform_Android = 1;
   public static final int Platform_iOS     = 2;

   /**
    * Each value is an opaque six-character identifier keyed by provider name. Compare these values
    * with equals rather than ==.
    */
   public class TopUpServiceProvider {
      public static final String UniqueIdentifier_ACE            = "S8ArZR";
      public static final String UniqueIdentifier_MetfoneeMoney  = "vGBDjZ";
      public static final String UniqueIdentifier_Wing           = "Cu6Mye";
      public static final String UniqueIdentifier_iPay88         = "Jxq4ok";
      public static final String UniqueIdentifier_PointsCard     = "9XXs0R";
      public static final String UniqueIdentifier_ChinaUnionCard = "qaDLoZ";
      public static final String UniqueIdentifier_AliPay         = "26B3FH";
      public static final String UniqueIdentifier_PiPay          = "rb2AgF";
      public static final String UniqueIdentifier_VISAMaster     = "HjXn39";
   }

}
