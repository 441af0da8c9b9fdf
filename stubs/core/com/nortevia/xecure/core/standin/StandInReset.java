/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): Robolectric resets the static state
 * of its shadow providers after each test, and not the @Resetter of a shadow named in
 * robolectric.properties, so this provider (registered in META-INF/services) resets the stand-in.
 */
package com.nortevia.xecure.core.standin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class StandInReset implements ShadowProvider {

	@Override
	public void reset(ClassTracker aTracker) {
		ShadowCoreWrapper.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return List.of();
	}
}
