package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** One widget save run of WidgetSaveJob; stopFlag asks it to stop. */
public final class SaveTask {
    public final AtomicBoolean stopFlag = new AtomicBoolean();
}
