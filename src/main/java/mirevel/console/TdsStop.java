/*
 * Command-line tool that either waits for a service at a fixed local address and port or sends it
 * a fixed byte message. "start" keeps opening sockets until one connects, then closes it, prints
 * success and exits the JVM. "stop" connects once, starts a thread running Read on the socket, and
 * writes the byte array. Any other argument, or none, does nothing.
 */
package mirevel.console;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Scanner;

public class TdsStop {
    private static String ipString = "127.0.0.1";// tds地址
    private static int port = 8186;// 端口

    private static Thread read;

    /**
     * Sent verbatim by getResposeInfo.
     */
    private static byte[] byt = { -26, -99, -114, -26, -119, -65, -28, -71,
            -66, -28, -72, -119, -27, -78, -127, -27, -107, -90, 10 };

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            if (args[0].equals("start")) {
                start();
            } else if (args[0].equals("stop")) {
                getResposeInfo();
            }

        }
    }

    public static void start() throws Exception {

        Socket socket = null;

        // Retries at once with no delay; the loop ends only through System.exit.
        while (true) {
            try {
                socket = new Socket(ipString, port);
            } catch (IOException e) {
                continue;
            }

            try {
                socket.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            System.out.println("tds启动成功！");
            System.exit(0);
        }
    }

    /**
     * Prints the prompt without a newline and returns the next input line, making a new Scanner on
     * System.in for each call.
     */
    public static String readConsoleInfo(String prompt) {
        Scanner sc = new Scanner(System.in);
        System.out.print(prompt);
        return sc.nextLine();
    }

    public static void getResposeInfo() throws Exception {

        Socket socket = null;
        OutputStream out = null;

        try {

            socket = new Socket(ipString, port);

        } catch (IOException e) {
            // On connection failure nothing is sent and the method returns.
            System.out.println("服务器端未开启，或者ip地址、端口号不正确");
            e.printStackTrace();
            return;
        }
        out = socket.getOutputStream();

        // The reader thread starts before the write, so it is already running when a reply can
        // arrive; this method never closes the socket or out.
        read = new Thread(new Read(socket));
        read.start();

        out.write(byt);
        out.flush();

    }
}
