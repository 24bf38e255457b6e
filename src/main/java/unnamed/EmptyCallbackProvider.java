package unnamed;

import android.content.Context;

/**
 * configure does nothing. configureWith always answers at once with a layout holding no items.
 */
public final class EmptyCallbackProvider implements ViewConfigurator {

    @Override
    public final void configure(ValueConsumer consumer) {
    }

    @Override
    public final void configureWith(Context context, CallbackExecutor executor, ValueConsumer consumer) {
        consumer.accept(new LayoutInfo(EmptyList.INSTANCE));
    }
}
