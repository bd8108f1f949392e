/*
 * Holds static references to fifteen ad network objects, each null until assigned, and forwards
 * activity lifecycle calls to whichever of them exist. pauseAll, resumeAll and destroyAll call
 * onPause, onResume and onDestroy on each non-null network, in field order one to fifteen, with
 * the same activity. startAll and stopAll only check each reference. getNextFallbackNetwork
 * advances a shared fallback index and, if it picks a network, links it to this manager, marks it
 * tried and shows it in the matching child of the ad container. All state is static, so every
 * instance shares one index and one set of networks.
 */
package com.fenvetra.soundfx;

import android.app.Activity;
import android.view.View;

/**
 * @see AdFallback
 */
public final class AdFallbackManager implements AdFallback {
	/**
	 * Because the index is static, this resets it for every instance, and the next
	 * getNextFallbackNetwork call starts its search at index one again.
	 */
	@Override
	public final void resetFallbackIndex () {
		currentFallbackIndex = 0;
	}
	
    // none of the networks currently has anything to do on start
    static void startAll () {
        // Each branch only copies a non-null reference into a local that goes out of scope at
        // once; no method is called on any network, so this changes no state.
        if (fallbackNetwork1 != null) {
            AdNetwork1 network1 = fallbackNetwork1;
        }
        if (fallbackNetwork2 != null) {
            AdNetwork2 network2 = fallbackNetwork2;
        }
        if (fallbackNetwork3 != null) {
            AdNetwork3 network3 = fallbackNetwork3;
        }
        if (fallbackNetwork4 != null) {
            AdNetwork4 network4 = fallbackNetwork4;
        }
        if (fallbackNetwork5 != null) {
            DisabledNetworkA network5 = fallbackNetwork5;
        }
        if (fallbackNetwork6 != null) {
            AdNetwork6 network6 = fallbackNetwork6;
        }
        if (fallbackNetwork7 != null) {
            LeadBoltNetwork network7 = fallbackNetwork7;
        }
        if (fallbackNetwork8 != null) {
            AdNetwork8 network8 = fallbackNetwork8;
        }
        if (fallbackNetwork9 != null) {
            DisabledNetworkD network9 = fallbackNetwork9;
        }
        if (fallbackNetwork10 != null) {
            AdNetwork10 network10 = fallbackNetwork10;
        }
        if (fallbackNetwork11 != null) {
            DisabledNetworkE network11 = fallbackNetwork11;
        }
        if (fallbackNetwork12 != null) {
            AdNetwork12 network12 = fallbackNetwork12;
        }
        if (fallbackNetwork13 != null) {
            DisabledNetworkC network13 = fallbackNetwork13;
        }
        if (fallbackNetwork14 != null) {
            DisabledNetworkB network14 = fallbackNetwork14;
        }
        if (fallbackNetwork15 != null) {
            AdNetwork15 network15 = fallbackNetwork15;
        }
    }
    
    /**
     * Shared by all instances; it starts at 0 and changes only here in resetFallbackIndex and in
     * getNextFallbackNetwork, which raises it by one per call with a non-null container.
     */
    private static int currentFallbackIndex;
    private final static boolean disabled = false;
    /**
     * Compile-time constant; it also sets maxFallbackIndex and guards the test branch in
     * getNextFallbackNetwork, which can't be taken while this stays false.
     */
    private static final boolean testMode = false;
    /**
     * Worked value: with testMode false this is Math.max(0, 9) = 9, and with testMode true it is
     * Math.max(1, 9), still 9, so the search ceiling is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max ((testMode ? 1 : 0), 9);

	/**
	 * With a null adContainerView nothing happens and the index is not advanced; otherwise the
	 * index moves before the search, so repeated calls walk forward even when no network is found.
	 */
	@Override
	public final void getNextFallbackNetwork (Activity parentActivity, View adContainerView) {
    	if (adContainerView != null) {
			AdNetwork networkToTry = null;
			
			// just move one network along
			int i = currentFallbackIndex + 1;
			// The new index is stored before the loop runs, so it moves even if nothing is picked;
			// for example, from 0 it becomes 1 and the loop checks 1 through 9.
			currentFallbackIndex = i;
			// The loop ends early only through the test branch; while testMode is false that
			// condition is never true, so the loop runs to maxFallbackIndex and leaves
			// networkToTry null.
			for (; i <= maxFallbackIndex; i++) {
				if (testMode && (i == -1)) { // only used when testing network(s) independently
					currentFallbackIndex = i;
					// The network is created on first use and kept in the static field, so later
					// calls reuse the same object.
					if (fallbackNetwork7 == null) {
						fallbackNetwork7 = new LeadBoltNetwork();
					}
					networkToTry = fallbackNetwork7;
					break;
				}
			}
			
			// A null here means no network was chosen, and the call ends without showing anything.
			if (networkToTry != null) {
				// Both fields are set before the container lookup, so the network is linked back
				// to this manager and counted as tried even when no matching sub-view is found.
				networkToTry.fallbackManager = this;
				networkToTry.tried = true;
			
				// Looks up the child of the container by the id the network reports; if no view
				// comes back, showInView is skipped.
				final View subContainer = ViewUtils.findView(adContainerView, networkToTry.getViewId());
			
				if (subContainer != null) {
					networkToTry.showInView(parentActivity, subContainer);
				}
			}
    	}
    }
	
	/**
	 * One static slot per network, in the same order that every lifecycle method below walks; any
	 * slot still null is skipped there.
	 */
	private static AdNetwork1 fallbackNetwork1;
	private static AdNetwork2 fallbackNetwork2;
	private static AdNetwork3 fallbackNetwork3;
	private static AdNetwork4 fallbackNetwork4;
	private static DisabledNetworkA fallbackNetwork5;
	private static AdNetwork6 fallbackNetwork6;
	private static LeadBoltNetwork fallbackNetwork7;
	private static AdNetwork8 fallbackNetwork8;
	private static DisabledNetworkD fallbackNetwork9;
	private static AdNetwork10 fallbackNetwork10;
	private static DisabledNetworkE fallbackNetwork11;
	private static AdNetwork12 fallbackNetwork12;
	private static DisabledNetworkC fallbackNetwork13;
	private static DisabledNetworkB fallbackNetwork14;
	private static AdNetwork15 fallbackNetwork15;
	
	  private static int slot1 = -1;
	  private static int slot2 = -1;
	  private static int slot3 = -1;
	  private static int slot4 = -1;
	  private static int slot5 = -1;
	  private static int slot6 = -1;
	  private static int slot7 = 0;
	  private static int slot8 = -1;
	  private static int slot9 = -1;
	  private static int slot10 = -1;
	  private static int slot11 = -1;
	  private static int slot12 = -1;
	  private static int slot13 = -1;
	  private static int slot14 = -1;
	  private static int slot15 = -1;
	  private static int slot16 = -1;
	  private static int slot17 = -1;
	  private static int slot18 = -1;
	  private static int slot19 = -1;
	  private static int slot20 = -1;
	  private static int slot21 = -1;
	  private static int slot22 = -1;
	  private static int slot23 = -1;
	  private static int slot24 = -1;
	  private static int slot25 = -1;
	  private static int slot26 = -1;
	  private static int slot27 = -1;
	  private static int slot28 = -1;
	  private static int slot29 = -1;
	  private static int slot30 = -1;
	  private static boolean selfManaged = false;

    // none of the networks currently has anything to do on stop
    static void stopAll () {
        // Like startAll, each branch only takes a local copy of a non-null reference, so calling
        // this leaves the networks and the fallback index unchanged.
        if (fallbackNetwork1 != null) {
            AdNetwork1 network1 = fallbackNetwork1;
        }
        if (fallbackNetwork2 != null) {
            AdNetwork2 network2 = fallbackNetwork2;
        }
        if (fallbackNetwork3 != null) {
            AdNetwork3 network3 = fallbackNetwork3;
        }
        if (fallbackNetwork4 != null) {
            AdNetwork4 network4 = fallbackNetwork4;
        }
        if (fallbackNetwork5 != null) {
            DisabledNetworkA network5 = fallbackNetwork5;
        }
        if (fallbackNetwork6 != null) {
            AdNetwork6 network6 = fallbackNetwork6;
        }
        if (fallbackNetwork7 != null) {
            LeadBoltNetwork network7 = fallbackNetwork7;
        }
        if (fallbackNetwork8 != null) {
            AdNetwork8 network8 = fallbackNetwork8;
        }
        if (fallbackNetwork9 != null) {
            DisabledNetworkD network9 = fallbackNetwork9;
        }
        if (fallbackNetwork10 != null) {
            AdNetwork10 network10 = fallbackNetwork10;
        }
        if (fallbackNetwork11 != null) {
            DisabledNetworkE network11 = fallbackNetwork11;
        }
        if (fallbackNetwork12 != null) {
            AdNetwork12 network12 = fallbackNetwork12;
        }
        if (fallbackNetwork13 != null) {
            DisabledNetworkC network13 = fallbackNetwork13;
        }
        if (fallbackNetwork14 != null) {
            DisabledNetworkB network14 = fallbackNetwork14;
        }
        if (fallbackNetwork15 != null) {
            AdNetwork15 network15 = fallbackNetwork15;
        }
    }
    
	/**
	 * Only networks already assigned get the call, so before any network exists this does nothing;
	 * each one receives the same activity, in field order one to fifteen.
	 */
	static void pauseAll (Activity appInstance) {
        if (fallbackNetwork1 != null) {
            fallbackNetwork1.onPause (appInstance);
        }
    
        if (fallbackNetwork2 != null) {
            fallbackNetwork2.onPause (appInstance);
        }
    
        if (fallbackNetwork3 != null) {
            fallbackNetwork3.onPause (appInstance);
        }
    
        if (fallbackNetwork4 != null) {
            fallbackNetwork4.onPause (appInstance);
        }
    
        if (fallbackNetwork5 != null) {
            fallbackNetwork5.onPause (appInstance);
        }
    
        if (fallbackNetwork6 != null) {
            fallbackNetwork6.onPause (appInstance);
        }
    
        if (fallbackNetwork7 != null) {
            fallbackNetwork7.onPause (appInstance);
        }
    
        if (fallbackNetwork8 != null) {
            fallbackNetwork8.onPause (appInstance);
        }
    
        if (fallbackNetwork9 != null) {
            fallbackNetwork9.onPause (appInstance);
        }
    
        if (fallbackNetwork10 != null) {
            fallbackNetwork10.onPause (appInstance);
        }
    
        if (fallbackNetwork11 != null) {
            fallbackNetwork11.onPause (appInstance);
        }
    
        if (fallbackNetwork12 != null) {
            fallbackNetwork12.onPause (appInstance);
        }
    
        if (fallbackNetwork13 != null) {
            fallbackNetwork13.onPause (appInstance);
        }

        if (fallbackNetwork14 != null) {
            fallbackNetwork14.onPause (appInstance);
        }
    
        if (fallbackNetwork15 != null) {
            fallbackNetwork15.onPause (appInstance);
        }
    }
	
	/**
	 * Same order and null skipping as pauseAll; a network created between a pause and a resume
	 * gets onResume without having had onPause.
	 */
	static void resumeAll (Activity appInstance) {
        if (fallbackNetwork1 != null) {
            fallbackNetwork1.onResume (appInstance);
        }
        
        if (fallbackNetwork2 != null) {
            fallbackNetwork2.onResume (appInstance);
        }
        
        if (fallbackNetwork3 != null) {
            fallbackNetwork3.onResume (appInstance);
        }
        
        if (fallbackNetwork4 != null) {
            fallbackNetwork4.onResume (appInstance);
        }
        
        if (fallbackNetwork5 != null) {
            fallbackNetwork5.onResume (appInstance);
        }
        
        if (fallbackNetwork6 != null) {
            fallbackNetwork6.onResume (appInstance);
        }
        
        if (fallbackNetwork7 != null) {
            fallbackNetwork7.onResume (appInstance);
        }
        
        if (fallbackNetwork8 != null) {
            fallbackNetwork8.onResume (appInstance);
        }
        
        if (fallbackNetwork9 != null) {
            fallbackNetwork9.onResume (appInstance);
        }
        
        if (fallbackNetwork10 != null) {
            fallbackNetwork10.onResume (appInstance);
        }
        
        if (fallbackNetwork11 != null) {
            fallbackNetwork11.onResume (appInstance);
        }
        
        if (fallbackNetwork12 != null) {
            fallbackNetwork12.onResume (appInstance);
        }
        
        if (fallbackNetwork13 != null) {
            fallbackNetwork13.onResume (appInstance);
        }
        
        if (fallbackNetwork14 != null) {
            fallbackNetwork14.onResume (appInstance);
        }
        
        if (fallbackNetwork15 != null) {
            fallbackNetwork15.onResume (appInstance);
        }
	}
	
	/**
	 * The static references are kept after onDestroy, so the same objects stay reachable and would
	 * still get later pause or resume calls.
	 */
	static void destroyAll (Activity appInstance) {
        if (fallbackNetwork1 != null) {
            fallbackNetwork1.onDestroy (appInstance);
        }
    
        if (fallbackNetwork2 != null) {
            fallbackNetwork2.onDestroy (appInstance);
        }
    
        if (fallbackNetwork3 != null) {
            fallbackNetwork3.onDestroy (appInstance);
        }
    
        if (fallbackNetwork4 != null) {
            fallbackNetwork4.onDestroy (appInstance);
        }
    
        if (fallbackNetwork5 != null) {
            fallbackNetwork5.onDestroy (appInstance);
        }

        if (fallbackNetwork6 != null) {
            fallbackNetwork6.onDestroy (appInstance);
        }
    
        if (fallbackNetwork7 != null) {
            fallbackNetwork7.onDestroy (appInstance);
        }
    
        if (fallbackNetwork8 != null) {
            fallbackNetwork8.onDestroy (appInstance);
        }
    
        if (fallbackNetwork9 != null) {
            fallbackNetwork9.onDestroy (appInstance);
        }
    
        if (fallbackNetwork10 != null) {
            fallbackNetwork10.onDestroy (appInstance);
        }
    
        if (fallbackNetwork11 != null) {
            fallbackNetwork11.onDestroy (appInstance);
        }
    
        if (fallbackNetwork12 != null) {
            fallbackNetwork12.onDestroy (appInstance);
        }
    
        if (fallbackNetwork13 != null) {
            fallbackNetwork13.onDestroy (appInstance);
        }
    
        if (fallbackNetwork14 != null) {
            fallbackNetwork14.onDestroy(appInstance);
        }

        if (fallbackNetwork15 != null) {
            fallbackNetwork15.onDestroy (appInstance);
        }
	}

	/**
	 * Has no body, so calling it leaves the network references and the fallback index as they are.
	 */
	static void shutdown () {
	}
}
