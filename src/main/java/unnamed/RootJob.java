package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class RootJob extends JobBase {
    /**
     * True only if an ancestor reached through parent links reported ready during construction; it
     * never changes afterwards.
     */
    public final boolean parentsDone;

    @Override
    public final boolean isReady() {
        return this.parentsDone;
    }

    public RootJob() {
        super(true);
        boolean handles = true;
        attachParent(null);
        AtomicReferenceFieldUpdater parentHandle = JobBase.PARENT_HANDLE;
        ParentHandle result = (ParentHandle) parentHandle.get(this);
        JobListener node;
        // Only a ChildLink handle carries a job to walk, so any other handle means there is no
        // parent chain.
        if (result instanceof ChildLink) {
            node = (ChildLink) result;
        } else {
            node = null;
        }
        // Walks up the parent chain until an ancestor reports ready or the chain ends
        if (node != null) {
            JobBase job = node.getJob();
            while (true) {
                if (job.isReady()) {
                    this.parentsDone = handles;
                    return;
                }
                ParentHandle result1 = (ParentHandle) parentHandle.get(job);
                JobListener parentNode;
                if (result1 instanceof ChildLink) {
                    parentNode = (ChildLink) result1;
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
