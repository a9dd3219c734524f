/* Stand-in for the maker's licence class com.dev.license.feature.IntegerFeature (not available):
   names a licensed feature with a numeric limit. Nothing here grants the licence. */
package com.dev.license.feature;

public class IntegerFeature {

	private final String name;

	public IntegerFeature(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
