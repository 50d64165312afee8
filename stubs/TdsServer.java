// Stand-in for the TDS server that mirevel.console.TdsStop talks to; not the real server.
// Run it with: java stubs/TdsServer.java
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TdsServer {
    // the stop phrase TdsStop sends: 李承乾三岁啦
    private static final String STOP = "\u674e\u627f\u4e7e\u4e09\u5c81\u5566";

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(8186, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("TDS stand-in listening on 127.0.0.1:8186");
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.equals(STOP)) {
                        socket.getOutputStream().write("TDS stand-in: stopping\n".getBytes("UTF-8"));
                        socket.close();
                        server.close();
                        System.exit(0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
