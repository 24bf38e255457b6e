/*
 * Two-argument fold step whose kind picks the behaviour of apply, where accumulator is the running
 * result and element is the next ContextElement. Shared instances exist for kinds 0 to 4 and 6.
 * Kind 0 and unlisted kinds call plus; kinds 1, 2 and 4 return the accumulator after casting; kind
 * 3 returns null; kind 6 merges the element into a context.
 */
package unnamed;

public final class CombineOp extends kotlin.jvm.internal.Lambda implements BinaryFunction {
    public final int kind;
    public static final CombineOp APPLY = new CombineOp(2, 0);
    public static final CombineOp TO_BOOLEAN = new CombineOp(2, 1);
    public static final CombineOp KEEP = new CombineOp(2, 2);
    public static final CombineOp CLEAR = new CombineOp(2, 3);
    public static final CombineOp PASS_THROUGH = new CombineOp(2, 4);
    public static final CombineOp ADD = new CombineOp(2, 6);

    /**
     * arity goes to the Lambda base class, and kind selects the branch in apply.
     */
    public CombineOp(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object apply(Object accumulator, Object element) {
        switch (this.kind) {
            case 0:
                return ((CoroutineContext) accumulator).plus((ContextElement) element);
            case 1:
                {
                    Boolean value = (Boolean) accumulator;
                    // The casts still run, so a wrong argument type throws ClassCastException even
                    // though the accumulator is returned untouched.
                    value.booleanValue();
                    ContextElement contextElement = (ContextElement) element;
                    return value;
                }
            case 2:
                {
                    ContextElement contextElement = (ContextElement) element;
                    return accumulator;
                }
            case 3:
                if (accumulator == null) {
                    ContextElement contextElement = (ContextElement) element;
                } else {
                    Logger.fail();
                }
                return null;
            case 4:
                {
                    SlotTable slotTable = (SlotTable) accumulator;
                    ContextElement contextElement = (ContextElement) element;
                    return slotTable;
                }
            case 6:
                {
                    // ADD puts the element in place of any under its key, keeping the dispatcher
                    // outermost.
                    ContextElement contextElement = (ContextElement) element;
                    CoroutineContext removed = ((CoroutineContext) accumulator).minusKey(contextElement.getKey());
                    // When removing the key leaves nothing, the element on its own is the result.
                    if (removed == EmptyContext.INSTANCE) {
                        return contextElement;
                    }
                    // With no dispatcher left, the element is simply chained over what remains.
                    ContextElement dispatcher = removed.get(CoroutineDispatcher.KEY);
                    if (dispatcher == null) {
                        return new ElementChain(contextElement, removed);
                    }
                    CoroutineContext rest = removed.minusKey(CoroutineDispatcher.KEY);
                    // Otherwise the dispatcher is taken out and placed outermost: rest A with
                    // dispatcher D, plus E, gives D over (E over A), so get finds D first.
                    return new ElementChain(dispatcher, rest == EmptyContext.INSTANCE ? contextElement : new ElementChain(contextElement, rest));
                }
            default:
                return ((CoroutineContext) accumulator).plus((ContextElement) element);
        }
    }
}
