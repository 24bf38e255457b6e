/*
 * Converts between LocalDateTime and the Hikvision NET_DVR_TIME struct one field at a time. It
 * also works out which grid pages to load for a grid that shows four entries per page. Subclasses
 * supply the status and navigation bar appearance switches.
 */
package unnamed;

public abstract class IvmsBackupUtils {
    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavigationBars(boolean light);

    /**
     * Only whole seconds are copied; the nanoseconds of time are dropped.
     */
    public static com.hikvision.netsdk.NET_DVR_TIME toNetDvrTime(java.time.LocalDateTime time) {
        com.hikvision.netsdk.NET_DVR_TIME result = new com.hikvision.netsdk.NET_DVR_TIME();
        result.dwYear = time.getYear();
        result.dwMonth = time.getMonthValue();
        result.dwDay = time.getDayOfMonth();
        result.dwHour = time.getHour();
        result.dwMinute = time.getMinute();
        result.dwSecond = time.getSecond();
        return result;
    }

    /**
     * LocalDateTime.of throws DateTimeException for out-of-range fields, so a struct whose month
     * or day is 0 cannot be converted.
     */
    public static java.time.LocalDateTime toLocalDateTime(com.hikvision.netsdk.NET_DVR_TIME time) {
        return java.time.LocalDateTime.of(time.dwYear, time.dwMonth, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
    }

    /**
     * The grid page and, with preload, its previous and next pages (wrapping; four entries a page).
     */
    public static java.util.List getSegmentIndices(int page, int entryCount, boolean preload) {
        // Ceiling division by four: 9 entries give (9 + 3) / 4 = 3 pages, and 0 entries give 0
        // pages.
        int pageCount = (entryCount + 3) / 4;
        java.util.ArrayList result = new java.util.ArrayList();
        result.add(page);
        if (preload && pageCount > 1) {
            // With page 0 of 3 pages, floorMod(-1, 3) = 2, then 1, so the result is [0, 2, 1].
            // With 2 pages both neighbours are 1, and contains keeps only one of them, giving [0,
            // 1]. The requested page itself is added unwrapped.
            for (int offset = -1; offset <= 1; offset += 2) {
                Integer neighbour = Math.floorMod(page + offset, pageCount);
                if (!result.contains(neighbour)) result.add(neighbour);
            }
        }
        return result;
    }

    /**
     * Returns the argument itself, so changes through the result reach the caller's collection.
     */
    public static java.util.Collection asMutableCollection(java.util.Collection collection) {
        return collection;
    }
}
