package mirevel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TdsStopTest {
    private static Process run(String job, ByteArrayOutputStream out) throws Exception {
        // Sets UTF-8 file encoding so the child's Chinese output decodes correctly here. Standard
        // error goes to a buffer nobody reads, and no input is fed.
        return Runner.runCmd("java -Dfile.encoding=UTF-8 -cp target/classes mirevel.console.TdsStop " + job,
                new File("."), out, new ByteArrayOutputStream(), null);
    }

    private static ServerSocket server() throws Exception {
        return new ServerSocket(8186, 50, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    public void stopSendsPhraseAndPrintsAnswer() throws Exception {
        try (ServerSocket server = server()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Process process = run("stop", out);
            // accept blocks until the child connects. The stop phrase must be the child's first
            // line, and the reply is written before the socket closes.
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                assertEquals("李承乾三岁啦", in.readLine());
                socket.getOutputStream().write("tds停止中\n".getBytes("UTF-8"));
            }
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
            RunnerTest.await(out, "tds停止中");
        }
    }

    @Test
    public void startReportsServerUp() throws Exception {
        try (ServerSocket server = server()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Process process = run("start", out);
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
            // The test never accepts or replies, so the success message and exit code 0 must come
            // from the connection alone.
            assertEquals(0, process.exitValue());
            RunnerTest.await(out, "tds启动成功！");
        }
    }

    @Test
    public void stopWithoutServer() throws Exception {
        // With no listener on the port, the connection fails, and TdsStop must print this error
        // text and still exit within 20 seconds.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(run("stop", out).waitFor(20, TimeUnit.SECONDS));
        RunnerTest.await(out, "服务器端未开启，或者ip地址、端口号不正确");
    }
}
