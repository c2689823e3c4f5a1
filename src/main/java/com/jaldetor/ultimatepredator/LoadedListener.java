/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.jaldetor.ultimatepredator;

public interface LoadedListener {
    void onLoaded();
}
