/*
 * Thrown when an operation names a node that the tree does not contain.
 */
package com.media.library.tree;

public class NodeNotInTreeException extends RuntimeException {
    public NodeNotInTreeException(String nodeName) {
        super("The tree does not contain the node specified: " + nodeName);
    }
}
