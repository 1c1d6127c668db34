/*
 * Thrown when adding a node the tree already holds, naming both the new and the old node.
 */
package com.media.library.tree;

public class NodeAlreadyInTreeException extends RuntimeException {
    public NodeAlreadyInTreeException(String nodeName, String node) {
        super("The node has already been added to the tree: " + nodeName + ". Old node is:" + node);
    }
}
