/*
 * Immutable linked context in which each node holds one element and a left context, with the
 * newest element outermost. get and minusKey walk from the outer node inward, and fold applies its
 * operation from the innermost element outward. equals first compares element counts, treating the
 * innermost left as an element, then looks up each element by key in the other chain, so order
 * does not affect equality.
 */
package unnamed;

import java.io.Serializable;

public final class ElementChain implements CoroutineContext, Serializable {
    public final ContextElement element;
    public final CoroutineContext left;

    public ElementChain(ContextElement element, CoroutineContext left) {
        // Both parts are null-checked with getClass, so a node never holds null.
        left.getClass();
        element.getClass();
        this.left = left;
        this.element = element;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        // The left side is folded first, so elements reach the operation from innermost to
        // outermost.
        return operation.apply(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final boolean equals(Object obj) {
        ElementChain current = this;
        if (this != obj) {
            if (obj instanceof ElementChain) {
                ElementChain other = (ElementChain) obj;
                // Counts are element counts: a single node has 2 (its element and its non-chain
                // left), and each further chain node adds 1.
                int thisSize = 2;
                ElementChain otherCursor = other;
                int otherSize = 2;
                while (true) {
                    CoroutineContext otherLeft = otherCursor.left;
                    if (otherLeft instanceof ElementChain) {
                        otherCursor = (ElementChain) otherLeft;
                    } else {
                        otherCursor = null;
                    }
                    if (otherCursor == null) {
                        ElementChain thisCursor = this;
                        while (true) {
                            CoroutineContext thisLeft = thisCursor.left;
                            if (thisLeft instanceof ElementChain) {
                                thisCursor = (ElementChain) thisLeft;
                            } else {
                                thisCursor = null;
                            }
                            if (thisCursor == null) {
                                if (otherSize == thisSize) {
                                    // Same size: equal when every element of this chain is found in the other.
                                    boolean containsAll;
                                    while (true) {
                                        ContextElement contextElement = current.element;
                                        // The lookup by key in the other chain must return an
                                        // equal element; a single miss ends with false.
                                        if (!WidgetHelper.objectsEqual(other.get(contextElement.getKey()), contextElement)) {
                                            containsAll = false;
                                            break;
                                        }
                                        CoroutineContext contextNode = current.left;
                                        if (!(contextNode instanceof ElementChain)) {
                                            // The innermost left is cast to an element and checked
                                            // in the same way as the others.
                                            contextNode.getClass();
                                            ContextElement last = (ContextElement) contextNode;
                                            containsAll = WidgetHelper.objectsEqual(other.get(last.getKey()), last);
                                            break;
                                        }
                                        current = (ElementChain) contextNode;
                                    }
                                    if (containsAll) {
                                        return true;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            thisSize++;
                        }
                    }
                    otherSize++;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext contextNode) {
        return FileIo.combine(this, contextNode);
    }

    @Override
    public final ContextElement get(ContextKey elementKey) {
        ElementChain elementChain = this;
        while (true) {
            elementKey.getClass();
            // A non-null answer from an outer element wins, so it shadows any inner element with
            // the same key.
            ContextElement contextElement = elementChain.element.get(elementKey);
            if (contextElement != null) {
                return contextElement;
            }
            CoroutineContext contextNode = elementChain.left;
            if (contextNode instanceof ElementChain) {
                elementChain = (ElementChain) contextNode;
            } else {
                // At the end of the chain, the innermost left context answers directly.
                return contextNode.get(elementKey);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Recursive through left: each node adds its element's hash to that of the left context.
        return this.element.hashCode() + this.left.hashCode();
    }

    @Override
    public final CoroutineContext minusKey(ContextKey elementKey) {
        elementKey.getClass();
        ContextElement contextElement = this.element;
        ContextElement match = contextElement.get(elementKey);
        CoroutineContext contextNode = this.left;
        // The key is on this node, so the left context is returned without this element.
        if (match != null) {
            return contextNode;
        }
        CoroutineContext rest = contextNode.minusKey(elementKey);
        // Nothing was removed further in, so this same node is returned and callers can detect no
        // change by identity.
        if (rest == contextNode) {
            return this;
        }
        if (!(rest == EmptyContext.INSTANCE)) {
            return new ElementChain(contextElement, rest);
        }
        // When only this element remains, it is returned alone instead of as a node with an empty
        // left.
        return contextElement;
    }

    @Override
    public final String toString() {
        // The elements are folded with ConcatFolder, and the result is wrapped in square brackets.
        return "[" + (String) fold("", new ConcatFolder(0)) + "]";
    }
}
