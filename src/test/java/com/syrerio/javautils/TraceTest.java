/*
 * Configures the Trace singleton once into a nested directory that does not exist yet, then checks
 * that each kind of call appends a record matching a shared header pattern. Debug records and
 * exception stack traces go to the trace file. Catalogued messages go to the message file, with
 * filled placeholders and a severity taken from the id's last letter. Unknown ids fail with a
 * bundle miss.
 */
package com.syrerio.javautils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTest
{
  @TempDir
  static Path tmp;
  static Path dir;
  static Trace trace;

  /**
   * Each id ends in a severity letter; TST004X exercises a letter with no named severity.
   */
  static final ResourceBundle MESSAGES = new ListResourceBundle()
  {
    protected Object[][] getContents()
    {
      return new Object[][] {
        { "TST001E", "Disk full" }, { "TST002I", "Started" }, { "TST003W", "Low memory" },
        { "TST004X", "Odd" }, { "TST005I", "File {0} not found in {1}" } };
    }
  };

  /**
   * Records carry the writing thread's toString, which contains regex brackets, so it is quoted;
   * the tests assume they run on the thread that loaded the class.
   */
  static final String THREAD = Pattern.quote(Thread.currentThread().toString());
  /**
   * Each record begins with two line breaks; product is written before component, although
   * setConfig takes component first.
   */
  static final String HEADER = "\\R\\R<F>\\d+<F>[^<]+<F>prod<F>comp<F>srv<F>inst<F>";

  @BeforeAll
  static void configure()
  {
    dir = tmp.resolve("a").resolve("b");
    // no trailing separator, and the directory and its parent do not exist yet
    Trace.setConfig("comp", "prod", "srv", "inst", dir.toString(), "test", MESSAGES);
    trace = Trace.getTraceInstance();
  }

  static String read(String file) throws Exception
  {
    return Files.readString(dir.resolve(file));
  }

  static void assertLastRecord(String file, String fieldsRegex) throws Exception
  {
    String content = read(file);
    // find with a trailing $ only matches at the end of the file, so only the newest record is
    // checked.
    assertTrue(Pattern.compile(HEADER + fieldsRegex + "$").matcher(content).find(), content);
  }

  @Test
  void configureCreatesDirectoryAndOpensBothFilesOnce()
  {
    assertTrue(Files.isRegularFile(dir.resolve("trace_test.log")));
    assertTrue(Files.isRegularFile(dir.resolve("msg_test.log")));
    assertSame(trace, Trace.getTraceInstance());
  }

  @Test
  void logWritesTraceRecord() throws Exception
  {
    trace.log(0, "pkg.Source", "hello trace");
    // Level 0 is written as MIN, followed by an empty field before the thread.
    assertLastRecord("trace_test.log", "MIN<F>pkg.Source<F><F>" + THREAD + "<F>hello trace<F>None");
  }

  @Test
  void exceptionWritesMessageAndStackTrace() throws Exception
  {
    trace.exception("pkg.Source", "it failed", new IllegalStateException("bad state"));
    String content = read("trace_test.log");
    assertTrue(Pattern.compile(HEADER + "MIN<F>pkg.Source<F><F>" + THREAD + "<F>it failed<F>"
        + THREAD + "\tbad state\\Rjava.lang.IllegalStateException: bad state\\R\tat ").matcher(content).find(), content);
  }

  @Test
  void logMsgWritesCataloguedMessage() throws Exception
  {
    trace.logMsg("TST001E");
    assertLastRecord("msg_test.log", "TST001E<F>Disk full<F>ERROR");
  }

  @Test
  void logMsgFillsPlaceholders() throws Exception
  {
    trace.logMsg("TST005I", new String[] { "a.txt", "/tmp" });
    assertLastRecord("msg_test.log", "TST005I<F>File a.txt not found in /tmp<F>INFO");
  }

  @Test
  void severityComesFromLastLetterOfId() throws Exception
  {
    trace.logMsg("TST002I");
    assertLastRecord("msg_test.log", "TST002I<F>Started<F>INFO");
    trace.logMsg("TST003W");
    assertLastRecord("msg_test.log", "TST003W<F>Low memory<F>WARN");
    trace.logMsg("TST004X");
    assertLastRecord("msg_test.log", "TST004X<F>Odd<F>OTHER");
  }

  @Test
  void unknownIdThrows()
  {
    // The bundle's MissingResourceException reaches the caller with or without parameters.
    assertThrows(MissingResourceException.class, () -> trace.logMsg("NOPE1E"));
    assertThrows(MissingResourceException.class, () -> trace.logMsg("NOPE2E", new String[] { "x" }));
  }
}
