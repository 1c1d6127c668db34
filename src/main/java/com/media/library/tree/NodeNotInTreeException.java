package com.media.library.tree;

import app.util.PathUtils;

/**
 * Unchecked. The message ends with the name of the missing node.
 */
public class NodeNotInTreeException extends RuntimeException {
    public NodeNotInTreeException(String nodeName) {
        super(PathUtils.concat("The tree does not contain the node specified: ", nodeName));
    }
}
