package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class BatchLoadTask implements Runnable {
    @Override
    public final void run() {
        Context context = AppContextHolder.context;
        if (context != null) {
            IdRegistry photos = IdRegistry.INSTANCE;
            Context applicationContext = context.getApplicationContext();
            int[] newIds;
            // Loading and deduplicating happen under one lock, so concurrent runs never both claim
            // the same id.
            synchronized (IdRegistry.knownIds) {
                applicationContext.getClass();
                int[] allIds = IdRegistry.loadIds(applicationContext);
                ArrayList list = new ArrayList<>();
                for (int id : allIds) {
                    if (IdRegistry.knownIds.add(id)) {
                        list.add(Integer.valueOf(id));
                    }
                }
                newIds = CollectionUtil.toIntArray(list);
            }
            // Nothing is scheduled when there is no context or no new ids.
            if (newIds.length != 0) {
                IdRegistry.executor.execute(new KindedTask(12, applicationContext, newIds));
                return;
            }
        }
    }
}
