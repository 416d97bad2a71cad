/*
 * Checks the Serviceability singleton end to end. Getting it before creation fails, and later
 * create calls return the first instance. Both files are appended to rather than replaced, and the
 * debug level given to setProperties decides which trace records are kept. Finally eight threads
 * log in lock-step rounds under a tiny size limit, showing that each message rolls the message
 * file over whole.
 */
package com.syrerio.javautils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceabilityTest
{
  @TempDir
  Path dir;

  @Test
  void createAppendsToFilesAndWritesRecordsAtTheDebugLevel() throws Exception
  {
    // The singleton outlives a test, so this must run before anything in the JVM creates it.
    ServiceabilityException e = assertThrows(ServiceabilityException.class, Serviceability::getServiceability);
    assertEquals("serviceability singleton instance not created", e.getMessage());

    Path log = dir.resolve("msg_svc.log"), trace = dir.resolve("trace_svc.log");
    // This text must survive creation, which shows the message file is appended to.
    Files.writeString(log, "earlier");
    Serviceability svc = Serviceability.createServiceability(dir.toString(), "svc");
    // A second create with another directory and name returns the first instance unchanged.
    assertSame(svc, Serviceability.createServiceability(dir.resolve("other").toString(), "other"));
    assertSame(svc, Serviceability.getServiceability());

    svc.setItems(null, "prod", "host", "inst");
    svc.log(null, "SVC001I", "text");
    String written = Files.readString(log);
    assertTrue(written.startsWith("earlier"));
    assertTrue(written.matches("(?s).*<F>prod<F>DMWHealtConsole<F>host<F>inst<F>SVC001I<F>text<F>INFO$"), written);

    // the debug level is 0 until set: level 1 is left out, level 0 written
    svc.trace(1, "src", "level one");
    svc.trace(0, "src", "level zero");
    assertFalse(Files.readString(trace).contains("level one"));
    assertTrue(Files.readString(trace).contains("<F>DMWHealtConsole<F>host<F>inst<F>MIN<F>src<F>"));

    svc.setProperties(10000000, 10000000, 1);
    svc.trace(2, "src", "level two");
    svc.trace(1, "src", "level one");
    assertFalse(Files.readString(trace).contains("level two"));
    assertTrue(Files.readString(trace).contains("<F>MID<F>src<F><F>"));

    // at a 1-byte limit every message rolls the file over, so after each round of threads logging
    // at once the file holds one record (empty before the first round)
    svc.setProperties(2, 10000000, 1);
    Set<Long> sizes = ConcurrentHashMap.newKeySet();
    Thread[] threads = new Thread[8];
    // The barrier action runs once per round, after all eight threads arrive and before any of
    // them logs, and records the message file's length.
    CyclicBarrier together = new CyclicBarrier(threads.length, () -> sizes.add(log.toFile().length()));
    for (int t = 0; t < threads.length; t++)
    {
      threads[t] = new Thread(() -> {
        try
        {
          for (int i = 0; i < 20; i++)
          {
            together.await();
            svc.log("comp", "SVC002W", "busy");
          }
        }
        catch (Exception interrupted)
        {
        }
      });
      threads[t].start();
    }
    for (Thread thread : threads)
      thread.join();
    String record = Files.readString(log);
    assertTrue(record.matches("\\n\\n<F>[^\\n]*<F>SVC002W<F>busy<F>WARN"), record);
    // Exactly two sizes show that every round's eight messages left one whole record: zero before
    // the first round, and the record length after each later one.
    assertEquals(Set.of(0L, (long) record.length()), sizes);
    assertTrue(Files.readString(dir.resolve("msg_svc.log.old")).matches("\\n\\n<F>[^\\n]*<F>SVC002W<F>busy<F>WARN"));
  }
}
