package com.syrerio.javautils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceRolloverTest
{
  @TempDir
  Path dir;

  String read(String file) throws Exception
  {
    return Files.readString(dir.resolve(file));
  }

  @Test
  void setPropertiesLimitsFilesAndRollsThemOverToOld() throws Exception
  {
    Trace.setConfig("comp", "prod", "srv", "inst", dir.toString(), "roll", TraceTest.MESSAGES);
    Trace trace = Trace.getTraceInstance();
    trace.log(0, "src", "trace 1");
    trace.logMsg("TST001E");

    // a shrinking limit (100 gives 50 a file) rolls both files over at once
    trace.setProperties(100, 0);
    assertTrue(read("trace_roll.log.old").contains("trace 1"));
    assertEquals("", read("trace_roll.log"));
    assertTrue(read("msg_roll.log.old").contains("TST001E"));
    assertEquals("", read("msg_roll.log"));

    // messages are checked before each one, and only one old generation is kept
    trace.logMsg("TST002I");
    trace.logMsg("TST003W");
    assertTrue(read("msg_roll.log.old").contains("TST002I"));
    assertFalse(read("msg_roll.log.old").contains("TST001E"));
    assertFalse(read("msg_roll.log").contains("TST002I"));

    // trace records are checked every 20 records: the 21st rolls over
    for (int i = 2; i <= 20; i++)
      trace.log(0, "src", "trace " + i);
    assertTrue(read("trace_roll.log.old").contains("trace 1"));
    trace.log(0, "src", "trace 21");
    assertTrue(read("trace_roll.log.old").contains("trace 20"));
    assertFalse(read("trace_roll.log.old").contains("trace 1<"));
    assertFalse(read("trace_roll.log").contains("trace 20"));

    // exception records are checked every time
    trace.exception("src", "failure", new Exception("x"));
    assertTrue(read("trace_roll.log.old").contains("trace 21"));
    assertTrue(read("trace_roll.log").contains("failure"));
  }
}
