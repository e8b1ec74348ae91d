/*
 * Exposes a node's children as a collection of type T.
 */
package com.torsalia.common.util;

import java.util.Collection;

public interface TreeNode<T> {
    public Collection<T> getChildren();
}
