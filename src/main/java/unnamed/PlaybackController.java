/*
 * Drives playback and searches for one channel of a recorder through the Hikvision HCNetSDK.
 * login() opens a session on first use and caches it in userId. startPlayback() opens time-based
 * playback onto a Surface, and control() and savePhoto() then act on that playback handle.
 * findRecordDays() and findEventRanges() build on searches that poll the SDK in a loop, with a 40
 * ms wait on each busy status, a 60 s watchdog and a cap of 100000 records. close() sets the
 * shared closed flag, which every entry point and search loop checks, then stops playback and logs
 * out.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.hikvision.netsdk.NET_DVR_SEARCH_EVENT_RET;
import com.hikvision.netsdk.NET_DVR_VOD_PARA;
import com.sun.jna.Memory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class PlaybackController {
    public final JSONObject deviceInfo;
    public final int channel;
    /**
     * Chooses how login() obtains userId: through the loginRetry policy, or with a single
     * loginDevice call.
     */
    public final boolean useLoginRetry;
    /**
     * A negative value means there is no session. It is set by login() and reset to -1 by close().
     * Unlike playbackHandle, it is not volatile.
     */
    public int userId;
    /**
     * Holds -1 when nothing is playing. It is written by startPlayback() and stopPlayback(), and
     * read by control() and savePhoto(), possibly from other threads.
     */
    public volatile int playbackHandle;
    /**
     * Set to true by close() and never cleared in this class. After that, every search loop stops
     * at its next iteration.
     */
    public final AtomicBoolean closed;
    /**
     * close() counts down its latch, so a login that is waiting inside the policy is released when
     * the controller closes.
     */
    public final RetryPolicy loginRetry;
    public Callback onLoginError;
    /**
     * A single shared instance. startPlayback() fills it only after the SDK has accepted the
     * playback, and stopPlayback() clears it.
     */
    public final PlaybackRange playbackRange;
    public volatile CropParams crop;
    /**
     * Starts true, and startPlayback() sets it to true again for every new handle. This class
     * never clears it.
     */
    public volatile boolean cropDirty;

    public PlaybackController(final JSONObject deviceInfo, final int channel, final boolean useLoginRetry) {
        this.deviceInfo = deviceInfo;
        this.channel = channel;
        this.useLoginRetry = useLoginRetry;
        userId = -1;
        playbackHandle = -1;
        closed = new AtomicBoolean(false);
        loginRetry = new RetryPolicy(2);
        onLoginError = new FontLoaderSupplier(0);
        playbackRange = new PlaybackRange();
        crop = new CropParams(1.0F, 0.5F, 0.5F, 1.0F);
        cropDirty = true;
    }

    /**
     * Throws IllegalStateException once closed. A close can still come during the login, which is
     * why startPlayback() and findFiles() test closed right after this call.
     */
    public final HCNetSDK login(final AtomicBoolean cancelled) {
        if (!closed.get()) {
            final RecorderConfigManager sdkOwner = RecorderConfigManager.INSTANCE;
            final HCNetSDK sdk = sdkOwner.getSdk();
            // The session is opened only while userId is negative, so later calls reuse it. A
            // failed login stores a negative id, so the next call tries again.
            if (userId < 0) {
                // The retry policy receives actions built around this controller and the caller's
                // cancel flag, and its result is unboxed through Number.
                userId = useLoginRetry ? ((Number) loginRetry.execute(
                        new SwitchAction(1, this, cancelled),
                        new MultiFunction(2, this),
                        new LoginFallback(0, this)
                )).intValue() : sdkOwner.loginDevice(deviceInfo, new NET_DVR_DEVICEINFO_V30());
            }
            // The SDK is returned even if userId is still negative. The SDK call that follows then
            // fails, and that failure is turned into an exception.
            return sdk;
        } else {
            Logger.error("Odtwarzanie zosta\u0142o zamkni\u0119te.");
            return null;
        }
    }

    /**
     * Needs an open controller and an active playback handle. Otherwise it throws
     * IllegalStateException.
     */
    public final File savePhoto(final File directory) throws IOException {
        if (!closed.get() && playbackHandle >= 0) {
            // The file is created in the given directory before the capture starts, so that a
            // failed capture can remove it.
            final File file = File.createTempFile("xvms-photo-", ".jpg", directory);
            try {
                // The capture uses the player index the SDK keeps for the current playback handle,
                // not the handle itself.
                FileIo.write(file, HikvisionPlayer.captureFrame(HikvisionPlayer.sdk().NET_DVR_GetPlayBackPlayerIndex(playbackHandle)));
                return file;
            } catch (Exception e) {
                // The partly written temp file is deleted, and the same exception is rethrown.
                file.delete();
                throw e;
            }
        } else {
            Logger.error("Poczekaj na obraz nagrania.");
            return null;
        }
    }

    public final void close() {
        // The flag is set first, so searches and logins running at the same time see it as soon as
        // possible.
        closed.set(true);
        // This releases a login that may be waiting in the retry policy before playback is
        // stopped.
        loginRetry.latch.countDown();
        stopPlayback();
        // Logout runs only for a live session, and userId is reset afterwards, so a second close()
        // does not log out again.
        if (userId >= 0) {
            RecorderConfigManager.INSTANCE.getSdk().NET_DVR_Logout_V30(userId);
            userId = -1;
        }
    }

    /**
     * Passes the command straight to the SDK. A failure becomes an exception, and so does
     * having no playback.
     */
    public final void control(final int command) {
        // The null cancel flag means this call cannot be cancelled while logging in.
        final HCNetSDK sdk = login(null);
        if (playbackHandle < 0) {
            Logger.error("Najpierw wybierz nagranie.");
        } else if (!sdk.NET_DVR_PlayBackControl_V40(playbackHandle, command, null, 0, null)) {
            throw RecorderConfigManager.sdkError(sdk, "Sterowanie nagraniem");
        }
    }

    public final void startPlayback(final LocalDateTime start, final LocalDateTime end, final SurfaceHolder holder) {
        final HCNetSDK sdk = login(null);
        // Any earlier playback is stopped first, so at most one handle is open at a time. This
        // happens even when the checks below return early.
        stopPlayback();
        // closed is checked after login() because close() can arrive while logging in. An invalid
        // surface returns silently.
        if (closed.get() || !holder.getSurface().isValid()) {
            return;
        }
        final NET_DVR_VOD_PARA playback = new NET_DVR_VOD_PARA();
        playback.struIDInfo.dwChannel = channel;
        playback.struBeginTime = IvmsBackupUtils.toNetDvrTime(start);
        playback.struEndTime = IvmsBackupUtils.toNetDvrTime(end);
        playback.hWnd = holder.getSurface();
        playback.byStreamType = 0;
        // A negative result means the SDK refused to open the playback.
        playbackHandle = sdk.NET_DVR_PlayBackByTime_V40(userId, playback);
        if (playbackHandle < 0) {
            throw RecorderConfigManager.sdkError(sdk, "Otwieranie nagrania");
        }
        cropDirty = true;
        // If starting fails, the error is created before stopPlayback() runs, so it is formed
        // right after the failed call. The open handle is then released, so no half-started
        // playback remains.
        if (!sdk.NET_DVR_PlayBackControl_V40(playbackHandle, 1, null, 0, null)) {
            final IllegalStateWithCode error = RecorderConfigManager.sdkError(sdk, "Uruchamianie nagrania");
            stopPlayback();
            throw error;
        }
        final PlaybackRange range = playbackRange;
        // elapsedRealtime() is monotonic, so startedAt is not affected by changes to the wall
        // clock.
        final long startedAt = SystemClock.elapsedRealtime();
        range.start = start;
        range.end = end;
        range.startedAt = startedAt;
        range.position = null;
        // Logs the requested start as seconds since midnight; for example, 01:02:03 is logged as
        // 3723.
        Log.i("xVMSPlayback", "SDK time playback started; requestedSecond=" + start.toLocalTime().toSecondOfDay());
    }

    public final LinkedHashSet findRecordDays(final YearMonth month, final AtomicBoolean cancelled) {
        final LinkedHashSet days = new LinkedHashSet();
        final LocalDateTime firstDay = month.atDay(1).atStartOfDay();
        // Search up to the end of the month, but not past tomorrow.
        final LocalDate nextMonth = month.plusMonths(1L).atDay(1);
        final LocalDate tomorrow = LocalDate.now().plusDays(1L);
        // Uses whichever comes first, the start of next month or the start of tomorrow. For the
        // current month, the search ends at tomorrow's midnight.
        final LocalDateTime monthEnd = (nextMonth.compareTo(tomorrow) > 0 ? tomorrow : nextMonth).atStartOfDay();
        // If tomorrow's midnight does not come after the month's first day (that is, the month is
        // later than today's), no search runs and the empty set is returned.
        if (monthEnd.compareTo(firstDay) > 0) {
            // Each range found goes to a DayCollector that holds the set and the month. Because
            // the set is a LinkedHashSet, repeated days are dropped and insertion order is kept.
            findFiles(firstDay, monthEnd, 255, cancelled, new DayCollector(0, days, month));
        }
        return days;
    }

    public final ArrayList findEventRanges(final LocalDate day, final AtomicBoolean cancelled, final EventSearchParams criteria) throws InterruptedException {
        final LocalDateTime start = day.atStartOfDay();
        final LocalDateTime end = day.plusDays(1L).atStartOfDay();
        final ArrayList result = new ArrayList();
        // Without a major type, the plain file search is used instead of the event search. Its
        // ranges are added to result and merged further down like event ranges.
        if (criteria.majorType == null) {
            findFiles(
                    start,
                    end,
                    criteria.fileType,
                    cancelled,
                    new MultiFunction(1, result)
            );
        } else {
            final HCNetSDK sdk = login(cancelled);
            if (!closed.get() && !cancelled.get()) {
                final int uid = userId;
                // end is the following midnight, so the last second of the day (23:59:59) is used
                // as the search end.
                final LocalDateTime lastSecond = end.minusSeconds(1L);
                final int chan = channel;
                final int searchType = criteria.majorType;
                // The channel must be 1 to 65534 and the major type 0, 2 or 4. Otherwise this throws
                // IllegalArgumentException.
                if (1 > chan || chan >= 0xFFFF || !ArrayUtils.asList(new Integer[]{0, 2, 4}).contains(searchType)) {
                    Logger.failedRequirement("Failed requirement.");
                    return null;
                }
                // Raw event search condition passed to NET_DVR_FindFileByEvent.
                final ByteBuffer data = ByteBuffer.allocate(484).order(ByteOrder.LITTLE_ENDIAN);
                data.putShort(0, (short) searchType);
                data.putShort(2, (short) criteria.minorType);
                WidgetHelper.putDateTime(data, 4, start);
                WidgetHelper.putDateTime(data, 28, lastSecond);
                data.put(52, (byte) -1);
                data.put(53, (byte) 1);
                // For type 4, the list is 63 ints covering bytes 184 to 435, and byte 436 is set
                // to 0. Every slot is -1 except the first, which holds the channel.
                if (searchType == 4) {
                    for (int index = 0; index < 63; ++index) {
                        data.putInt(184 + 4 * index, -1);
                    }
                    data.putInt(184, chan);
                    data.put(436, (byte) 0);
                } else {
                    // For the other types, the list is 64 shorts covering bytes 184 to 311. Type 2
                    // also sets byte 312, just past the list.
                    for (int index = 0; index < 64; ++index) {
                        data.putShort(184 + 2 * index, (short) -1);
                    }
                    data.putShort(184, (short) chan);
                    if (searchType == 2) {
                        data.put(312, (byte) -1);
                    }
                }
                final byte[] condition = data.array();
                if (condition.length != 484) {
                    Logger.failedRequirement("Failed requirement.");
                    return null;
                }
                // The condition is copied into native memory for the call. The finally block
                // clears that memory whether or not the call throws.
                final Memory memory = new Memory(condition.length);
                final int findHandle;
                try {
                    memory.write(0L, condition, 0, condition.length);
                    findHandle = HikvisionPlayer.sdk().NET_DVR_FindFileByEvent(uid, memory);
                } finally {
                    memory.clear();
                }
                if (findHandle < 0) {
                    throw RecorderConfigManager.sdkError(
                            sdk,
                            "Wyszukiwanie zdarze\u0144 - typ mo\u017ce by\u0107 niedost\u0119pny na tym rejestratorze"
                    );
                }
                // The 60 s limit counts from the start of the search and covers all polls, not
                // each one separately.
                final long watchdog = SystemClock.elapsedRealtime() + 60000L;
                int count = 0;
                try {
                    search:
                    while (!closed.get() && !cancelled.get()) {
                        if (SystemClock.elapsedRealtime() >= watchdog) {
                            throw new IllegalStateException("Rejestrator zbyt d\u0142ugo wyszukuje zdarzenia.");
                        }
                        final NET_DVR_SEARCH_EVENT_RET event = new NET_DVR_SEARCH_EVENT_RET();
                        // Status 1000 delivers one event, 1001 and 1003 end the search, and 1002
                        // means wait 40 ms and poll again. Any other status raises an error.
                        switch (sdk.NET_DVR_FindNextEvent(findHandle, event)) {
                            case 1000:
                                LocalDateTime eventStart = IvmsBackupUtils.toLocalDateTime(event.struStartTime);
                                if (eventStart.compareTo(start) < 0) {
                                    eventStart = start;
                                }
                                LocalDateTime eventEnd = IvmsBackupUtils.toLocalDateTime(event.struEndTime);
                                // An event whose end equals its clipped start is widened to one
                                // second. For example, 23:59:59 to 23:59:59 becomes 23:59:59 to
                                // the next midnight, which the end clip still allows.
                                if (eventEnd.equals(eventStart)) {
                                    eventEnd = eventEnd.plusSeconds(1L);
                                }
                                final LocalDateTime clippedEnd = eventEnd.compareTo(end) > 0 ? end : eventEnd;
                                if (clippedEnd.compareTo(eventStart) > 0) {
                                    result.add(new TimeRange(eventStart, clippedEnd));
                                }
                                // Every record returned counts toward the 100000 cap, including
                                // ones dropped as empty.
                                ++count;
                                if (count > 100000) {
                                    throw new IllegalStateException("Zbyt wiele zdarze\u0144 w wybranym zakresie.");
                                }
                                break;
                            case 1001:
                            case 1003:
                                break search;
                            case 1002:
                                Thread.sleep(40L);
                                break;
                            default:
                                throw RecorderConfigManager.sdkError(sdk, "Wyszukiwanie zdarze\u0144");
                        }
                    }
                } finally {
                    // The search handle is released on every exit: normal end, cancel, watchdog
                    // timeout or error.
                    sdk.NET_DVR_FindClose_V30(findHandle);
                }
            }
        }
        // Drop empty ranges, sort, then join ranges that overlap or touch.
        final ArrayList merged = new ArrayList();
        final ArrayList valid = new ArrayList();
        for (final Object item : result) {
            final TimeRange range = (TimeRange) item;
            // The event path has already dropped empty ranges. This filter also covers ranges
            // added by the file search.
            if (range.end.compareTo(range.start) > 0) {
                valid.add(item);
            }
        }
        final Comparator comparator = new PairComparator();
        final List sorted;
        if (valid.size() <= 1) {
            sorted = ListUtils.toList(valid);
        } else {
            final Object[] ranges = valid.toArray(new Object[0]);
            if (ranges.length > 1) {
                Arrays.sort(ranges, comparator);
            }
            sorted = Arrays.asList(ranges);
        }
        for (final TimeRange range : (List<TimeRange>) sorted) {
            final TimeRange last = merged.isEmpty() ? null : (TimeRange) merged.get(merged.size() - 1);
            if (last != null && range.start.compareTo(last.end.plusSeconds(1L)) <= 0) {
                // The later of the two ends is kept, so a range that lies entirely inside the
                // previous one cannot shorten it.
                merged.set(merged.size() - 1, new TimeRange(last.start, last.end.compareTo(range.end) < 0 ? range.end : last.end));
            } else {
                merged.add(range);
            }
        }
        return merged;
    }

    public final void findFiles(final LocalDateTime start, final LocalDateTime end, final int fileType, final AtomicBoolean cancelled, final Transformer consumer) {
        final HCNetSDK sdk = login(cancelled);
        if (closed.get() || cancelled.get()) {
            return;
        }
        final NET_DVR_FILECOND condition = new NET_DVR_FILECOND();
        condition.lChannel = channel;
        condition.dwFileType = fileType;
        // The stop time is one second before end, but the found ranges are clipped to end itself,
        // the next full boundary.
        condition.dwIsLocked = 0xFF;
        condition.dwUseCardNo = 0;
        condition.struStartTime = IvmsBackupUtils.toNetDvrTime(start);
        condition.struStopTime = IvmsBackupUtils.toNetDvrTime(end.minusSeconds(1L));
        // If login failed, userId is negative here, the SDK rejects the search, and that rejection
        // becomes the thrown error.
        final int findHandle = sdk.NET_DVR_FindFile_V30(userId, condition);
        if (findHandle < 0) {
            throw RecorderConfigManager.sdkError(sdk, "Wyszukiwanie nagra\u0144");
        }
        final long watchdog = SystemClock.elapsedRealtime() + 60000L;
        int count = 0;
        try {
            while (!closed.get() && !cancelled.get()) {
                if (SystemClock.elapsedRealtime() >= watchdog) {
                    throw new IllegalStateException("Rejestrator zbyt d\u0142ugo wyszukuje nagrania. Spr\u00f3buj ponownie.");
                }
                final NET_DVR_FINDDATA_V30 file = new NET_DVR_FINDDATA_V30();
                final int finding = sdk.NET_DVR_FindNextFile_V30(findHandle, file);
                switch (finding) {
                    case 1000:
                        // Each file is clipped to [start, end], and the consumer receives only
                        // ranges with positive length.
                        LocalDateTime fileStart = IvmsBackupUtils.toLocalDateTime(file.struStartTime);
                        if (fileStart.compareTo(start) < 0) {
                            fileStart = start;
                        }
                        LocalDateTime fileEnd = IvmsBackupUtils.toLocalDateTime(file.struStopTime);
                        if (fileEnd.compareTo(end) > 0) {
                            fileEnd = end;
                        }
                        if (fileEnd.compareTo(fileStart) > 0) {
                            consumer.transform(new TimeRange(fileStart, fileEnd));
                        }
                        // Every record counts toward the 100000 cap, including those that clip to
                        // nothing.
                        ++count;
                        if (count > 100000) {
                            throw new IllegalStateException("Zbyt wiele fragment\u00f3w nagra\u0144 w wybranym zakresie.");
                        }
                        break;
                    case 1001:
                    case 1003:
                        // Returning here still runs the finally block, which closes the search
                        // handle.
                        return;
                    case 1002:
                        try {
                            Thread.sleep(40L);
                        } catch (InterruptedException interrupted) {
                            // The InterruptedException propagates as is, without this method
                            // having to declare it.
                            throw sneakyThrow(interrupted);
                        }
                        break;
                    default:
                        throw new IllegalStateException("B\u0142\u0105d listy nagra\u0144 (" + finding + "). Spr\u00f3buj ponownie.");
                }
            }
        } finally {
            sdk.NET_DVR_FindClose_V30(findHandle);
        }
    }

    public final void stopPlayback() {
        final PlaybackRange range = playbackRange;
        // startedAt is not cleared here; only the range and position are. With no open handle, a
        // call does nothing else.
        range.start = null;
        range.end = null;
        range.position = null;
        if (playbackHandle >= 0) {
            RecorderConfigManager.INSTANCE.getSdk().NET_DVR_StopPlayBack(playbackHandle);
            playbackHandle = -1;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged and the method never
        // returns. Its RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
