/*
 * Queues a photo load for each widget that has photos and is not already pending, handing all new
 * ids to the shared executor in one RunnableTask. Nothing happens without a stored context or when
 * every id is already pending.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class BatchLoadTask implements Runnable {
    @Override
    public final void run() {
        Context context = AppContextHolder.context;
        if (context != null) {
            WidgetPhotos photos = WidgetPhotos.INSTANCE;
            Context applicationContext = context.getApplicationContext();
            int[] newIds;
            // The lock makes the check-and-add on pendingWidgets atomic, and add returns false for
            // an id queued by another run, so that id is skipped.
            synchronized (WidgetPhotos.pendingWidgets) {
                applicationContext.getClass();
                int[] allIds = photos.getWidgetIdsWithPhotos(applicationContext);
                ArrayList list = new ArrayList<>();
                for (int id : allIds) {
                    if (WidgetPhotos.pendingWidgets.add(id)) {
                        list.add(Integer.valueOf(id));
                    }
                }
                newIds = ArrayUtils.toIntArray(list);
            }
            if (newIds.length != 0) {
                WidgetPhotos.executor.execute(new RunnableTask(12, applicationContext, newIds));
                return;
            }
        }
    }
}
