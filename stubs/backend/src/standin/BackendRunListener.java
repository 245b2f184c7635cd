// Surefire run listener (host glue): starts the backend stand-in once per test JVM, before any test and outside the
// Robolectric sandbox.
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        Backend.start();
    }
}
