package com.fenvetra.soundfx;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * class provides utility methods to launch another activity through the interstitial ad manager
 */
public final class ActivityLauncher {
    
    /**
     * The interstitial is prepared first, then the ad manager runs the intent through
     * IntentLauncher.
     */
    public static void launchIntent (Activity currentActivity, Intent intent) {
        AdManager.prepareInterstitial();
        AdManager.showInterstitialFromActivity(currentActivity, new IntentLauncher(currentActivity, intent));
    }

    // launch the class named by 'classNameFragment': activities are started through the ad manager,
	// any other class gets its 'runIntent' methods invoked
	public static void launchActivityByName (Activity currentActivity, String classNameFragment, String prettyNameForError) {
	    // The fragment is relative to the app package. For example, "ui.Settings" becomes
	    // "<package>.ui.Settings".
	    final String classname = currentActivity.getPackageName() + '.' + classNameFragment;
	    Class<?> classObj = null;

        try {
            classObj = Class.forName(classname);
        } catch (ClassNotFoundException e1) {
            final String msg = "Unknown class '" + classname + "' for '" + prettyNameForError + "' activity.";
            // An unknown class is logged and nothing is launched.
            Log.e("ActivityLauncher", msg);
            return;
        }
        
        if (Activity.class.isAssignableFrom(classObj)) {
            Intent intent = new Intent(currentActivity, classObj);
            // If the activity is already in the task, the activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AdManager.prepareInterstitial();
            AdManager.showInterstitialFromActivity(currentActivity, new IntentLauncher(currentActivity, intent));
        }else {
            try {
                // Needs a no-argument constructor. Instantiation and access failures, and
                // exceptions thrown inside runIntent, are printed and nothing more is run.
                Object launchRunnerObj = classObj.newInstance();
                Method[] classMethods = classObj.getDeclaredMethods();
                for (Method method : classMethods) {
                    // Every declared method with this name is invoked, each with the activity as
                    // its only argument.
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(launchRunnerObj, currentActivity);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }                 
                    }
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
	}
}
