/*
 * Runs the app through Host.launch as a start-up check and prints each row of the launcher
 * screen's list through its toString.
 */
package com.fenvetra.soundfx;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints the rows its screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		ListAdapter rows = Host.launch().getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println(rows.getItem(i));
		}
	}
}
