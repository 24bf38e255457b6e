/*
 * Background runnable with two jobs chosen by kind. Kind 0 loads one month of recording days for a
 * calendar dialog and hands either the result or a failure back through the dialog's main handler.
 * Any other kind drains the queued widget work items, saving one camera snapshot per parsed intent
 * and posting a toast or an error message for each. After that it posts a finishing task once the
 * loop ends, by whatever route.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.YearMonth;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.welsano.xvms_mobile.WidgetSaveJob;

public final class SnapshotJob implements Runnable {
    /**
     * 0 selects month loading; every other value selects widget saving, and the three Object
     * fields are cast differently for each kind.
     */
    public final int kind;
    public final Object state;
    public final Object params;
    public final Object target;

    public SnapshotJob(Object state, Object params, Object target, int kind) {
        this.kind = kind;
        this.state = state;
        this.params = params;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        Object params = this.params;
        Object state = this.state;
        switch (kind) {
            case 0:
                AtomicBoolean cancelled = (AtomicBoolean) state;
                RecordingCalendarDialog recordingCalendarDialog = (RecordingCalendarDialog) params;
                Handler handler = recordingCalendarDialog.mainHandler;
                YearMonth yearMonth = (YearMonth) target;
                try {
                    // A cancelled load exits without posting anything, so the dialog gets neither
                    // a result nor an error.
                    if (!cancelled.get()) {
                        MonthLoader monthLoader = recordingCalendarDialog.loader;
                        Set recordDays = (Set) monthLoader.apply(yearMonth, cancelled);
                        // The cancel flag is handed to the posted task together with the month and
                        // the loaded days.
                        handler.post(new PostedTask(cancelled, recordingCalendarDialog, yearMonth, recordDays, 3));
                    }
                    return;
                } catch (Exception e) {
                    handler.post(new RunnableTask(10, cancelled, recordingCalendarDialog));
                    return;
                }
            default:
                SaveTask saveTask = (SaveTask) state;
                AtomicBoolean stopped = saveTask.stopFlag;
                JobParameters jobParameters = (JobParameters) params;
                WidgetSaveJob widgetSaveJob = (WidgetSaveJob) target;
                Handler jobHandler = widgetSaveJob.mainHandler;
                // Built once and posted on every exit from the loop: a normal end, a caught
                // Exception, or any other Throwable, which is rethrown after posting.
                RunnableTask task = new RunnableTask(14, widgetSaveJob, saveTask);
                try {
                    try {
                        // Checked before each dequeue, so a stop request ends the loop between
                        // items; a null work item means the queue is empty.
                        while (!stopped.get()) {
                            JobWorkItem work = jobParameters.dequeueWork();
                            if (work == null) {
                                break;
                            }
                            Intent intent = work.getIntent();
                            Ticket ticket = WidgetUtil.parseWidgetIntent(intent);
                            // Intents that do not parse are skipped without any message but are
                            // still completed below.
                            if (ticket != null) {
                                try {
                                    Context applicationContext = widgetSaveJob.getApplicationContext();
                                    WidgetUtil.saveSnapshot(new LoginFallback(3, saveTask), ticket, applicationContext);
                                    jobHandler.post(new WidgetSaveToast(widgetSaveJob, 0));
                                } catch (CancellationException e) {
                                    // Cancelled jobs report nothing.
                                } catch (LinkageError e) {
                                    // A LinkageError posts the second toast variant instead of an
                                    // error text.
                                    jobHandler.post(new WidgetSaveToast(widgetSaveJob, 1));
                                } catch (Exception e) {
                                    String message;
                                    // Only a coded state error with code 7 to 10, a socket error,
                                    // a timeout or an unknown host gives the connection-error
                                    // text, e.g. code 10 gives it and code 11 gives the
                                    // could-not-save text.
                                    if (e instanceof IllegalStateWithCode) {
                                        int code = ((IllegalStateWithCode) e).errorCode;
                                        if (7 <= code && code < 11) {
                                            message = "Błąd połączenia.";
                                        } else {
                                            message = "Nie można zapisać zdjęcia kamery.";
                                        }
                                    } else if (e instanceof SocketException) {
                                        message = "Błąd połączenia.";
                                    } else if (e instanceof SocketTimeoutException) {
                                        message = "Błąd połączenia.";
                                    } else if (e instanceof UnknownHostException) {
                                        message = "Błąd połączenia.";
                                    } else {
                                        message = "Nie można zapisać zdjęcia kamery.";
                                    }
                                    jobHandler.post(new RunnableTask(13, widgetSaveJob, message));
                                }
                            }
                            if (!stopped.get()) {
                                // Once stopped, the current item is left uncompleted, so the
                                // scheduler still counts it as pending.
                                jobParameters.completeWork(work);
                            }
                        }
                        jobHandler.post(task);
                        return;
                    } catch (Exception e) {
                        // Exceptions escaping the loop, such as from dequeueWork or completeWork,
                        // are logged and end the job quietly.
                        Log.w("xVMSWidgetSave", "Snapshot job interrupted");
                        jobHandler.post(task);
                        return;
                    }
                } catch (Throwable th) {
                    jobHandler.post(task);
                    throw th;
                }
        }
    }
}
