/*
 * Callback through which a FragmentMain2 instance is reported as selected.
 */
package com.jalvezo.visualtourism.interfaces;

import com.jalvezo.visualtourism.fragment.FragmentMain2;

public interface BackHandlerInterface {
	public void onSelectedFragment(FragmentMain2 fm);
}
