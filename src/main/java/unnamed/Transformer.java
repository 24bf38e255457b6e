package unnamed;

/**
 * One-argument function mapping one object to another.
 */
public interface Transformer extends BaseFunction {
    Object transform(Object obj);
}
