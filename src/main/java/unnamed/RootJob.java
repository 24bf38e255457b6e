package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class RootJob extends JobSupport {
    /**
     * True only if an ancestor reached through parent links reported ready during construction; it
     * never changes afterwards.
     */
    public final boolean parentsDone;

    @Override
    public final boolean handlesException() {
        return this.parentsDone;
    }

    public RootJob() {
        super(true);
        attachParent(null);
        AtomicReferenceFieldUpdater parentHandle = JobSupport.PARENT_HANDLE;
        ChildCancellable handle = (ChildCancellable) parentHandle.get(this);
        JobBackedNode node;
        // Only a JobCancelHandler handle carries a job to walk, so any other handle means there is no
        // parent chain.
        if (handle instanceof JobCancelHandler) {
            node = (JobCancelHandler) handle;
        } else {
            node = null;
        }
        // Walks up the parent chain until an ancestor reports ready or the chain ends
        if (node != null) {
            JobSupport job = node.getJob();
            while (true) {
                if (job.handlesException()) {
                    this.parentsDone = true;
                    return;
                }
                ChildCancellable jobHandle = (ChildCancellable) parentHandle.get(job);
                JobBackedNode parentNode;
                if (jobHandle instanceof JobCancelHandler) {
                    parentNode = (JobCancelHandler) jobHandle;
                } else {
                    parentNode = null;
                }
                if (parentNode == null) {
                    break;
                }
                job = parentNode.getJob();
            }
        }
        this.parentsDone = false;
    }
}
