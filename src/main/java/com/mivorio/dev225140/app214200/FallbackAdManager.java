/*
 * Keeps one static, lazily created instance per ad network and forwards the Activity lifecycle
 * (resume, pause, destroy) to each instance that exists. loadNextNetwork advances a static
 * fallback index and searches the later slots for a network to inflate into the given view.
 * resetFallback puts the index back to 0. All state is static, so every FallbackAdManager instance
 * shares the same index and networks. With the flags set in the static initializer, the search
 * skips every slot and finds no network.
 */
package com.mivorio.dev225140.app214200;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements BannerConfig {
   /**
    * Gates the only slot loadNextNetwork can select; it is false in the static initializer.
    */
   private static final boolean leadBoltEnabled;
   private static final boolean otherNetworksEnabled;
   /**
    * Each network field stays null until an instance is created; the lifecycle methods skip null
    * entries.
    */
   private static PrimaryAdNetwork primaryNetwork;
   private static SecondaryAdNetwork secondaryNetwork;
   private static TertiaryAdNetwork tertiaryNetwork;
   private static InactiveAdNetwork inactiveNetwork;
   private static LeadBoltAdNetwork leadBoltNetwork;
   private static BackupAdNetwork backupNetwork;
   private static DisabledAdNetwork disabledNetwork;
   private static ExtraAdNetwork extraNetwork;
   /**
    * Grows by one on each loadNextNetwork call with a non-null view, and only resetFallback
    * returns it to 0.
    */
   private static int fallbackIndex;
   private static int networkIndex1;
   private static int networkIndex2;
   private static int networkIndex3;
   private static int networkIndex4;
   private static int networkIndex5;
   private static int networkIndex6;
   private static int networkIndex7;
   private static int networkIndex8;
   private static int networkIndex9;
   private static int networkIndex10;
   private static int networkIndex11;
   private static int networkIndex12;
   private static int networkIndex13;
   private static int networkIndex14;
   private static int networkIndex15;
   private static int networkIndex16;
   private static boolean initialized;
   /**
    * Upper bound of the slot search; an index above it ends the search with no network.
    */
   private static final int maxFallbackIndex;

   /**
    * After this, the next loadNextNetwork starts its search at index 1 again.
    */
   @Override
   public final void resetFallback() {
      fallbackIndex = 0;
   }

   /**
    * Resumes only the networks created so far, in a fixed order; pauseAll and destroyAll follow
    * the same order.
    */
   static void resumeAll(Activity activity) {
      if(primaryNetwork != null) {
         primaryNetwork.onResume(activity);
      }

      if(secondaryNetwork != null) {
         secondaryNetwork.onResume(activity);
      }

      if(tertiaryNetwork != null) {
         tertiaryNetwork.onResume(activity);
      }

      if(inactiveNetwork != null) {
         inactiveNetwork.onResume(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onResume(activity);
      }

      if(backupNetwork != null) {
         backupNetwork.onResume(activity);
      }

      if(disabledNetwork != null) {
         disabledNetwork.onResume(activity);
      }

      if(extraNetwork != null) {
         extraNetwork.onResume(activity);
      }

   }

   // Has no effect: each network is only read into a local.
   static void visitAll() {
      if(primaryNetwork != null) {
         PrimaryAdNetwork network = primaryNetwork;
      }

      if(secondaryNetwork != null) {
         SecondaryAdNetwork network = secondaryNetwork;
      }

      if(tertiaryNetwork != null) {
         TertiaryAdNetwork network = tertiaryNetwork;
      }

      if(inactiveNetwork != null) {
         InactiveAdNetwork network = inactiveNetwork;
      }

      if(leadBoltNetwork != null) {
         LeadBoltAdNetwork network = leadBoltNetwork;
      }

      if(backupNetwork != null) {
         BackupAdNetwork network = backupNetwork;
      }

      if(disabledNetwork != null) {
         DisabledAdNetwork network = disabledNetwork;
      }

      if(extraNetwork != null) {
         ExtraAdNetwork network = extraNetwork;
      }

   }

   static void pauseAll(Activity activity) {
      if(primaryNetwork != null) {
         primaryNetwork.onPause(activity);
      }

      if(secondaryNetwork != null) {
         secondaryNetwork.onPause(activity);
      }

      if(tertiaryNetwork != null) {
         tertiaryNetwork.onPause(activity);
      }

      if(inactiveNetwork != null) {
         inactiveNetwork.onPause(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onPause(activity);
      }

      if(backupNetwork != null) {
         backupNetwork.onPause(activity);
      }

      if(disabledNetwork != null) {
         disabledNetwork.onPause(activity);
      }

      if(extraNetwork != null) {
         extraNetwork.onPause(activity);
      }

   }

   static void destroyAll(Activity activity) {
      if(primaryNetwork != null) {
         primaryNetwork.onDestroy(activity);
      }

      if(secondaryNetwork != null) {
         secondaryNetwork.onDestroy(activity);
      }

      if(tertiaryNetwork != null) {
         tertiaryNetwork.onDestroy(activity);
      }

      if(inactiveNetwork != null) {
         inactiveNetwork.onDestroy(activity);
      }

      if(leadBoltNetwork != null) {
         leadBoltNetwork.onDestroy(activity);
      }

      if(backupNetwork != null) {
         backupNetwork.onDestroy(activity);
      }

      if(disabledNetwork != null) {
         disabledNetwork.onDestroy(activity);
      }

      if(extraNetwork != null) {
         extraNetwork.onDestroy(activity);
      }

   }

   @Override
   public final void loadNextNetwork(View view) {
      // A null view leaves fallbackIndex unchanged and does nothing.
      if(view != null) {
         // The shared index is bumped before the search, and the loop then moves only the local
         // copy. Repeated calls therefore keep raising fallbackIndex until resetFallback.
         int index = fallbackIndex + 1;
         fallbackIndex = index;
         BaseOverlay network;

         // Walk the slots after the current one; only LeadBolt can be picked, and only at index -1.
         while(true) {
            // Trace from fallbackIndex 0: index 1 fails the LeadBolt test and becomes 2, then 3,
            // and so on. At 8 it exceeds 7, and the search ends with network null.
            if(index > maxFallbackIndex) {
               network = null;
               break;
            }

            if(!leadBoltEnabled || index != -1) {
               index++;
               continue;
            }

            // Created on first selection and reused afterwards, so the lifecycle methods also
            // reach it.
            if(leadBoltNetwork == null) {
               leadBoltNetwork = new LeadBoltAdNetwork();
            }

            network = leadBoltNetwork;
            break;
         }

         if(network != null) {
            // The chosen network gets this manager as its config and is marked suspended before
            // its layout is inflated.
            network.adConfig = this;
            network.suspended = true;
         }

         if(network != null) {
            View stubView = ViewHelper.inflate(view, network.getLayoutResId());
            // If inflating the network's layout gives no view, onViewInflated is not called.
            if(stubView != null) {
               network.onViewInflated(stubView);
            }
         }
      }

   }

   static {
      leadBoltEnabled = false;
      otherNetworksEnabled = false;
      networkIndex1 = -1;
      networkIndex2 = -1;
      networkIndex3 = -1;
      networkIndex4 = -1;
      networkIndex5 = 0;
      networkIndex6 = -1;
      networkIndex7 = -1;
      networkIndex8 = -1;
      networkIndex9 = -1;
      networkIndex10 = -1;
      networkIndex11 = -1;
      networkIndex12 = -1;
      networkIndex13 = -1;
      networkIndex14 = -1;
      networkIndex15 = -1;
      networkIndex16 = -1;
      initialized = false;
      // Math.max(0, 7) gives 7. With leadBoltEnabled true it is Math.max(1, 7), still 7.
      maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
   }
}
