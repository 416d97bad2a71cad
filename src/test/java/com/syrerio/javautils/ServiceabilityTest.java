package com.syrerio.javautils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceabilityTest
{
  @TempDir
  Path dir;

  @Test
  void createAppendsToFilesAndWritesRecordsAtTheDebugLevel() throws Exception
  {
    ServiceabilityException e = assertThrows(ServiceabilityException.class, Serviceability::getServiceability);
    assertEquals("serviceability singleton instance not created", e.getMessage());

    Path log = dir.resolve("msg_svc.log"), trace = dir.resolve("trace_svc.log");
    Files.writeString(log, "earlier");
    Serviceability svc = Serviceability.createServiceability(dir.toString(), "svc");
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
  }
}
