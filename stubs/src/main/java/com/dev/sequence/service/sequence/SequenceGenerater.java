/* Stand-in for the maker's sequence service interface com.dev.sequence.service.sequence.SequenceGenerater
   (not available). */
package com.dev.sequence.service.sequence;

public interface SequenceGenerater {

	/** prefix followed by the next number of that prefix, zero-padded to digits. */
	String generateSequence(String prefix, int digits);

}
