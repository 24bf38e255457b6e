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
        boolean handles = true;
        attachParent(null);
        AtomicReferenceFieldUpdater parentHandle = JobSupport.PARENT_HANDLE;
        ChildCancellable result = (ChildCancellable) parentHandle.get(this);
        JobBackedNode node;
        // Only a JobCancelHandler handle carries a job to walk, so any other handle means there is no
        // parent chain.
        if (result instanceof JobCancelHandler) {
            node = (JobCancelHandler) result;
        } else {
            node = null;
        }
        // Walks up the parent chain until an ancestor reports ready or the chain ends
        if (node != null) {
            JobSupport job = node.getJob();
            while (true) {
                if (job.handlesException()) {
                    this.parentsDone = handles;
                    return;
                }
                ChildCancellable result1 = (ChildCancellable) parentHandle.get(job);
                JobBackedNode parentNode;
                if (result1 instanceof JobCancelHandler) {
                    parentNode = (JobCancelHandler) result1;
                } else {
                    parentNode = null;
                }
                if (parentNode == null) {
                    break;
                }
                job = parentNode.getJob();
            }
        }
        handles = false;
        this.parentsDone = handles;
    }
}
