package unnamed;

/**
 * kind selects the operation; 0 and any unknown kind add the element to the node.
 */
public final class CombineOp extends kotlin.jvm.internal.Lambda implements BinaryFunction {
    public final int kind;
    public static final CombineOp APPLY = new CombineOp(2, 0);
    public static final CombineOp TO_BOOLEAN = new CombineOp(2, 1);
    public static final CombineOp KEEP = new CombineOp(2, 2);
    public static final CombineOp CLEAR = new CombineOp(2, 3);
    public static final CombineOp PASS_THROUGH = new CombineOp(2, 4);
    public static final CombineOp ADD = new CombineOp(2, 6);

    public CombineOp(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override // unnamed.BinaryFunction
    public final Object apply(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((CoroutineContext) obj).plus((ContextElement) obj2);
            case 1:
                {
                    // TO_BOOLEAN returns the Boolean accumulator unchanged; a null accumulator
                    // throws on unboxing.
                    Boolean value = (Boolean) obj;
                    value.booleanValue();
                    ContextElement contextElement = (ContextElement) obj2;
                    return value;
                }
            case 2:
                {
                    ContextElement contextElement = (ContextElement) obj2;
                    return obj;
                }
            case 3:
                // CLEAR expects a null accumulator, anything else reaches Logger.fail; it always
                // returns null.
                if (obj == null) {
                    ContextElement contextElement = (ContextElement) obj2;
                } else {
                    Logger.fail();
                }
                return null;
            case 4:
                {
                    // PASS_THROUGH requires a SlotTable accumulator and returns it as is.
                    SlotTable slotTable = (SlotTable) obj;
                    ContextElement contextElement = (ContextElement) obj2;
                    return slotTable;
                }
            case 6:
                {
                    // ADD puts the element in place of any under its key, keeping the dispatcher
                    // outermost.
                    ContextElement contextElement = (ContextElement) obj2;
                    CoroutineContext removed = ((CoroutineContext) obj).minusKey(contextElement.getKey());
                    if (removed == EmptyContext.INSTANCE) {
                        return contextElement;
                    }
                    ContextElement dispatcher = removed.get(CoroutineDispatcher.KEY);
                    if (dispatcher == null) {
                        return new ElementChain(contextElement, removed);
                    }
                    CoroutineContext rest = removed.minusKey(CoroutineDispatcher.KEY);
                    return new ElementChain(dispatcher, rest == EmptyContext.INSTANCE ? contextElement : new ElementChain(contextElement, rest));
                }
            default:
                return ((CoroutineContext) obj).plus((ContextElement) obj2);
        }
    }
}
