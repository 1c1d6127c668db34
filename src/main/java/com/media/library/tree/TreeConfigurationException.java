/*
 * Unchecked error carrying a free-form message about an invalid tree configuration.
 */
package com.media.library.tree;

public class TreeConfigurationException extends RuntimeException {
    public TreeConfigurationException(String s) {
        super(s);
    }
}
