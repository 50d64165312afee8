/*
 * Tests the process launcher. runCmd must feed the given input to a child process and copy the
 * child's output into the given stream. JavaConfig and buildCommandLine must join JVM options,
 * system properties, the jar and program arguments into one command line.
 */
package mirevel.console;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RunnerTest {
    /**
     * Polls up to 100 times at 50 ms, about five seconds, so output that reaches the buffer after
     * the process exits still counts. The final assert shows the whole buffer as its failure
     * message.
     */
    static void await(ByteArrayOutputStream out, String expected) throws Exception {
        for (int i = 0; i < 100 && !out.toString("UTF-8").contains(expected); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains(expected));
    }

    @Test
    public void runCmdFeedsInputAndCopiesOutput() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // cat echoes its standard input, so both fed lines must come back unchanged in out. This
        // needs a cat command on the path.
        Process process = Runner.runCmd("cat", new File("."), out, System.err,
                new ByteArrayInputStream("one\ntwo\n".getBytes("UTF-8")));
        assertTrue(process.waitFor(10, TimeUnit.SECONDS));
        await(out, "one\ntwo\n");
    }

    @Test
    public void commandLine() throws Exception {
        System.setProperty("runner.test.set", "v");
        Runner.JavaConfig config = new Runner.JavaConfig();
        config.setClassname("app.jar");
        config.addJvmArg("-Xmx64m");
        // A property set in this JVM is passed with its value, as -Drunner.test.set=v. An unset
        // one is passed as a bare -D flag.
        config.addSysProp("runner.test.set");
        config.addSysProp("runner.test.unset");
        String line = config.getCommandLine();
        // Parts are separated by three spaces, and -jar with the class name comes last.
        assertTrue(line, line.startsWith("java -Xmx64m   -D"));
        assertTrue(line, line.contains("   -Drunner.test.set=v   "));
        assertTrue(line, line.contains("   -Drunner.test.unset   "));
        assertTrue(line, line.endsWith("   -jar app.jar"));
        // Null JVM options and properties are accepted. Program arguments follow the jar,
        // separated by single spaces.
        line = Runner.buildCommandLine(null, null, "app.jar", Arrays.asList("a", "b"));
        assertTrue(line, line.endsWith("   -jar app.jar a b"));
    }

    @Test
    public void runCmdKeepsSpacesOfBuiltLine() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The jar path contains a space. The java launcher's error quotes the full path only if
        // runCmd kept that space inside one argument.
        String cmd = Runner.buildCommandLine(null, null, "no such/app.jar", null);
        Runner.runCmd(cmd, new File("."), null, err, null).waitFor(10, TimeUnit.SECONDS);
        await(err, "jarfile no such/app.jar");
    }
}
