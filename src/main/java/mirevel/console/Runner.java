/*
 * Builds a Java launch command as one string and runs it as a child process. buildCommandLine
 * joins the java command, JVM arguments, -D system properties copied from this JVM, "-jar" with
 * the jar, and program arguments, putting double quotes around values that contain a space. runCmd
 * splits that string back into tokens with a regex that keeps quoted runs whole and strips the
 * quotes. It then starts the process and pumps its output, error and optional input streams on
 * background threads. JavaConfig collects arguments and hands back the same command through
 * getCommandLine.
 */
package mirevel.console;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Runner {
    /**
     * Pumps in to out on a new thread in 1024-byte chunks, flushing after each write so output
     * shows up at once; stops when read returns 0 or -1, closes out only when closeOut is set, and
     * drops any IOException.
     */
    private static void copyInThread(final InputStream in, final OutputStream out, final boolean closeOut) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] buf = new byte[1024];
                    int len = in.read(buf);
                    while (len > 0) {
                        out.write(buf, 0, len);
                        out.flush();
                        len = in.read(buf);
                    }
                    if (closeOut) {
                        out.close();
                    }
                } catch (IOException e) {
                    //IGNORE IT
                }
            }
        }).start();
    }
    /**
     * The system properties sit in a HashSet, so duplicates collapse and the -D flags do not keep
     * insertion order.
     */
    public static final class JavaConfig implements ProcessConfig {
        private Set<String> _sysProps = new HashSet<String>();
        private List<String> _jvmArgs = new ArrayList<String>();
        private String _classname =  null;
        @Override
        public String getCommandLine() {
            try {
                // The class name fills the slot written after -jar, no program arguments are
                // added, and an IOException turns into a null command line.
                return buildCommandLine(_jvmArgs, _sysProps, _classname, null);
            } catch (IOException e) {
                return null;
            }
        }
        public void setClassname(String classname) {
            _classname = classname;
        }
        public void addJvmArg(String arg) {
            _jvmArgs.add(arg);
        }
        public void addSysProp(String name) {
            _sysProps.add(name);
        }
    }
    public static interface ProcessConfig {
        String getCommandLine();
    }

    static public Process runCmd(String cmd, File usr_dir, OutputStream out, OutputStream err, InputStream input) throws IOException{
        Runtime rt = Runtime.getRuntime();
        List<String> cmdarray = new ArrayList<String>();
        // A token is one or more quoted runs or non-space, non-quote characters, so java -jar "my
        // app.jar" becomes the three tokens java, -jar and my app.jar once the quotes are removed.
        Matcher m = Pattern.compile("(\"[^\"]*\"|[^\\s\"])+").matcher(cmd);
        while (m.find()) {
            cmdarray.add(m.group().replace("\"", ""));
        }
        // A null environment lets the child inherit this one, and usr_dir sets its working
        // directory.
        Process process = rt.exec(cmdarray.toArray(new String[0]), null, usr_dir);
        if (err != null) {
            copyInThread(process.getErrorStream(), err, false);
        }
        if (out != null) {
            copyInThread(process.getInputStream(), out, false);
        }
        if (input != null) {
            // Only the child's stdin is closed after copying, so the child sees end of input; its
            // stdout and stderr targets stay open.
            copyInThread(input, process.getOutputStream(), true);
        }
        return process;
    }
    /**
     * 创建命令
     * @param _jvmArgs  jvm 参数
     * @param _sysProps 系统参数
     * @param mainClass -jar 后的 jar 包
     * @param args      程序参数
     * @return          命令串
     * @throws IOException
     */
    static public String buildCommandLine(List<String> _jvmArgs, Set<String> _sysProps, String mainClass,List<String> args)
            throws IOException {
        StringBuilder cmd = new StringBuilder();
        cmd.append(findJavaBin());
        if (_jvmArgs!=null) {
            for (String x : _jvmArgs){
                cmd.append(' ').append(quote(x));
            }
        }
        if (_sysProps!=null) {
            for (String p : _sysProps){
                // The three spaces are harmless because runCmd splits on any run of whitespace; a
                // property with no value or an empty value is written as a bare -Dname.
                cmd.append("   -D").append(p);
                String v = System.getProperty(p);
                if (v!=null && v.length()>0) {
                    cmd.append('=').append(quote(v));
                }
            }
        }
        // A null mainClass passes through quote unchanged, and StringBuilder then appends the text
        // "null".
        cmd.append("   -jar ").append(quote(mainClass));
        if (args!=null) {
            for (String arg : args){
                cmd.append(' ').append(quote(arg));
            }
        }
        return cmd.toString();
    }
    /** 含空格的参数加上引号，runCmd 把引号内的部分当作一个参数 */
    private static String quote(String s) {
        // For example, C:\My Dir\a.jar becomes "C:\My Dir\a.jar" in quotes, while a value without
        // a space or a null is returned as is.
        return s != null && s.indexOf(' ') >= 0 ? '"' + s + '"' : s;
    }



    /**获得启动 JAVA 虚拟机的命令，java.home 不存在时返回 null
     * 
     * @return
     */
	private static String findJavaBin() {

        // Prints java.home and returns null when that directory does not exist; otherwise the
        // result is the plain command name java.
        File javaHome = new File(System.getProperty("java.home"));
        System.out.println("java.home:"+ System.getProperty("java.home"));

        if (!javaHome.exists())
            return null;
        File javabin = findExecutable(javaHome, "bin/java");
        javabin = findExecutable(javaHome, "bin/java.exe");
        return "java";
    }
	private static File findExecutable(File root, String path){
		// Turns '/' into the platform separator before resolving against root, and returns null
		// when the file does not exist.
		String npath = path.replace('/', File.separatorChar);
		File exe = new File(root, npath);
        if (!exe.exists())
            return null;
		return exe;
	}
}
