/*
 * Declares an empty listener interface with no methods to implement.
 */
package com.jaldetor.ultimatepredator;

public interface AnimalFadedListener {

	
}
