/* Stand-in for the maker's client framework class com.dev.energy.client.ui.InputUI (not available): an input
   field as a validator sees it. */
package com.dev.energy.client.ui;

public interface InputUI {

	boolean isEmpty();

	Object getValue();

}
