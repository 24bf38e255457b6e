// The start: stands in for the Android host and for the Flutter UI, which are not in this repository.
// Runs StartSession under Robolectric: MainActivity is launched, method calls are read one JSON object a line
// ({"method": ..., "arguments": ...}) from the file given as the first argument or from standard input,
// delivered through the channel MainActivity registers, and each answer is printed. A call's "pick" answers the
// picker the call opens: a file or folder path for the document picker, a family for the font list, null to cancel.
package launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.calls", args[0]);
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
