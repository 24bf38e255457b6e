package unnamed;

import android.content.Context;

/**
 * removeLayoutListener does nothing. addLayoutListener always answers at once with a layout holding no items.
 */
public final class EmptyCallbackProvider implements ViewConfigurator {

    @Override
    public final void removeLayoutListener(ValueConsumer consumer) {
    }

    @Override
    public final void addLayoutListener(Context context, CallbackExecutor executor, ValueConsumer consumer) {
        consumer.accept(new LayoutInfo(EmptyList.INSTANCE));
    }
}
