/*
 * Configures the Trace singleton with identifying fields, an output directory, a file name part
 * and a message bundle, then writes trace, exception and catalogued message records and prints
 * both log file paths.
 */
import com.syrerio.javautils.Trace;
import java.io.File;
import java.util.ResourceBundle;

/**
 * Writes one of each record through Trace into the directory given as the argument.
 */
public class TraceExample
{
  public static void main(String[] args)
  {
    // Without an argument this throws ArrayIndexOutOfBoundsException before anything is
    // configured.
    String dir = args[0];
    Trace.setConfig("Example", "JavaUtils", "localhost", "1", dir, "example",
                    ResourceBundle.getBundle("TraceExampleMessages"));
    Trace trace = Trace.getTraceInstance();
    trace.setProperties(10000000, 2);

    trace.log(2, "TraceExample.main", "example started");
    trace.exception("TraceExample.main", "example exception", new IllegalStateException("nothing wrong"));
    trace.logMsg("EXA001I");
    trace.logMsg("EXA002W", new String[] { "example.cfg", dir });

    System.out.println(new File(dir, "trace_example.log").getPath());
    System.out.println(new File(dir, "msg_example.log").getPath());
  }
}
