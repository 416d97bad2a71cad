package com.syrerio.javautils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * This class implements a serviceability service.
 */
public class Serviceability
{

  /**
   * Constructor.
   * @param directory where the trace files will be placed
   * @param prefixName name that will go into the files
   */
  private Serviceability(String directory, String prefixName) throws Exception
  {
    // Ensures the file names below land inside the directory, e.g. "logs" becomes "logs/" before
    // "trace_" is appended.
    if (!directory.endsWith(File.separator))
      directory = directory + File.separator;
    
    File directoryObject = new File(directory);
    
    // A missing directory is created with its parents, but a path that exists as a plain file ends
    // the whole process.
    if(!directoryObject.isDirectory())
      if(!directoryObject.exists())
        directoryObject.mkdirs();
      else
      {
        System.err.println("Cannot create directory "+directory);
System.exit(1);
      }
           
    // With prefix "app" this gives "trace_app.log" and "msg_app.log"; each rolls over to the same
    // name plus ".old".
    traceFileName = directory +"trace_"+prefixName+".log";
    logFileName = directory +"msg_"+prefixName+".log";
    
    curLogFile = new File(logFileName);
    oldLogFile = new File(logFileName + ".old");
    // Opened in append mode so a restart keeps adding to the existing files instead of truncating
    // them.
    logFileStream = new FileOutputStream(logFileName, /* append = */ true);
    logPrintWriter = new PrintWriter (new BufferedWriter (new OutputStreamWriter (logFileStream)), true);

    curTraceFile = new File(traceFileName);
    oldTraceFile = new File(traceFileName + ".old");
    traceFileStream = new FileOutputStream(traceFileName, /* append = */ true);
    tracePrintWriter = new PrintWriter (new BufferedWriter (new OutputStreamWriter (traceFileStream)), true);
    trace_counter = 0;
    lines_to_sizecheck = TRCFIL_SZCHK_LINS;
  }



  /////////////////////////////////////////////////////////////////////////////
  // Public Interface
  /////////////////////////////////////////////////////////////////////////////


 /**
  * Create the singleton instance of this object
  *
  * @param directory directory where the trace files will be placed
  * @param prefixName name that will go into the files
  * @returns a new Serviceability instance or throws an exception
  * 
  */
  public final static synchronized Serviceability createServiceability( 
                                                    String directory,
                                                    String prefixName 
                                                  ) 
                                                  throws ServiceabilityException
  {
    // Only the first successful call decides the directory and prefix; later calls return the
    // existing instance and ignore their arguments.
    if(serviceabilityObject==null)
    {
        try
        {
        serviceabilityObject = new Serviceability( directory, prefixName);
      }
        catch (Exception e)
        {
          e.printStackTrace();
        // The singleton stays null on failure, so a later call can try again.
        throw new ServiceabilityException("unable to create singleton instance ["+e.toString()+"]");
      }
    }
    return serviceabilityObject;
  }
  
 /**
  * Get the singleton instance of this object
  *
  * 
  * @returns a previously created Serviceability instance or throws an exception
  * 
  */
  public final static Serviceability getServiceability() throws ServiceabilityException
  {
    // Throws until createServiceability has succeeded once.
    if(serviceabilityObject==null)
    {
      throw new ServiceabilityException("serviceability singleton instance not created");
    }
    return serviceabilityObject;
  }
    

 /**
  * trace an event
  *  
  * @param level level of trace
  * @param source source code reference
  * @param data event to trace
  */
  public synchronized void trace (int level, String source, String data)
  {
  
    // Strings used by the methods
    String thread = Thread.currentThread().toString(); String component;
    String product = productId; 
    String file = source; String function = "";
    String traceLevel;
    long millis = System.currentTimeMillis();

    // Only levels up to debugLevel are written; with the default of 0 only MIN records (and
    // negative levels) reach the file.
    if (level <= debugLevel)	// Only write if trace level is okay
    {
		  // Check for a NULL component string...
		  component = this.component;
		  if(component == null)
		    component = DEFAULTCOMP;

      // Create the trace level string
      if (level == 0)
        traceLevel = "MIN";
      else if (level == 1)
        traceLevel = "MID";
      else if (level == 2)
        traceLevel = "MAX";
      else
        traceLevel = "OTHER";

      // With 20 lines per check, the size is checked on the 21st record and the counter drops to
      // 21 % 20 = 1, so the file can grow past the limit by up to 20 records between checks.
      if( ++trace_counter > lines_to_sizecheck )
      {
      	checkTraceSize();
      	trace_counter %= lines_to_sizecheck;
      }

      // Two blank lines separate records, and every field is prefixed with "<F>".
      tracePrintWriter.println();
      tracePrintWriter.println();
      try
      {
        // Write the trace header
        printToken(tracePrintWriter, Long.toString(millis));
        printToken(tracePrintWriter, dateToStore());
        printToken (tracePrintWriter, product);
        printToken (tracePrintWriter, component);
        printToken (tracePrintWriter, server);
        printToken (tracePrintWriter, productInstance);
        printToken (tracePrintWriter, traceLevel);
        printToken (tracePrintWriter, file);
        printToken (tracePrintWriter, function);
        printToken (tracePrintWriter, thread);
        printToken (tracePrintWriter, data);
    
        // Stands in for the exception field so plain records have the same field count as
        // exception records.
        printToken (tracePrintWriter, "None");

        tracePrintWriter.flush();
  			traceFileStream.flush();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Same record layout as the plain trace, but the last field holds the exception's message and
   * stack trace.
   */
  public synchronized void trace (int level, String source, String data, Exception fault)
  {
  
    // Strings used by the methods
    String thread = Thread.currentThread().toString(); String component;
    String product = productId; 
    String file = source; String function = "";
    String traceLevel;
    long millis = System.currentTimeMillis();

    if (level <= debugLevel)	// Only write if trace level is okay
    {
		  // Check for a NULL component string...
		  component = this.component;
		  if(component == null)
		  	component = DEFAULTCOMP;

      // Create the trace level string
      if (level == 0)
        traceLevel = "MIN";
      else if (level == 1)
        traceLevel = "MID";
      else if (level == 2)
        traceLevel = "MAX";
      else
        traceLevel = "OTHER";

      // size is checked on every exception trace, not only every lines_to_sizecheck lines
      checkTraceSize();

      tracePrintWriter.println();
      tracePrintWriter.println();
      try
      {
        // Write the trace header
        printToken(tracePrintWriter, Long.toString(millis));
        printToken(tracePrintWriter, dateToStore());
        printToken (tracePrintWriter, product);
        printToken (tracePrintWriter, component);
        printToken (tracePrintWriter, server);
        printToken (tracePrintWriter, productInstance);
        printToken (tracePrintWriter, traceLevel);
        printToken (tracePrintWriter, file);
        printToken (tracePrintWriter, function);
        printToken (tracePrintWriter, thread);
        printToken (tracePrintWriter, data);
    
        printToken (tracePrintWriter, fault);

        tracePrintWriter.flush();
        traceFileStream.flush();
      }
      catch (Exception e)
      {
      }
    }
  }



  private String dateToStore()
  {
    java.util.Date currentTime = new java.util.Date();

    // Convert into a String
    return currentTime.toString();
  }

  /**
   * Keeps one previous generation: the old file is deleted first so the rename has a free target,
   * and the streams are closed before the rename. The new stream starts an empty file, or appends
   * to the current one when the rename fails, so its records are kept. Any exception ends the
   * process.
   */
  private void checkTraceSize()
  {
    if( curTraceFile.length() >= maxTraceSize )
    {
     	try
    	{
    		oldTraceFile.delete();
    		tracePrintWriter.close();
    		traceFileStream.close();
       	boolean renamed = curTraceFile.renameTo( oldTraceFile );
               curTraceFile.createNewFile();
               traceFileStream = new FileOutputStream(curTraceFile, /* append = */ !renamed);
               tracePrintWriter = new PrintWriter (new BufferedWriter (new OutputStreamWriter (traceFileStream)), true);
   		}
   		catch(Exception e)
   		{
         e.printStackTrace();
         System.exit(1);
   		}
    }
  }


  /**
   * Same rollover as the trace file, run before every log message.
   */
  private void checkLogSize()
  {
    if( curLogFile.length() >= maxLogSize )
    {
      try
       {
          oldLogFile.delete();
          logPrintWriter.close();
          logFileStream.close();
       	  boolean renamed = curLogFile.renameTo( oldLogFile );
               curLogFile.createNewFile();
               logFileStream = new FileOutputStream(curLogFile, /* append = */ !renamed);
               logPrintWriter = new PrintWriter (new BufferedWriter (new OutputStreamWriter (logFileStream)), true);
            }
            catch(Exception e)
            {
         e.printStackTrace();
               System.exit(1);
            }
    }
  }


  public synchronized void setProperties(int logSize, int traceSize, int debugLevel)
  {
	int oldmaxLogsize;
	int oldmaxTracesize;
    // The debug level is applied even when the size limits are left unchanged.
    this.debugLevel = debugLevel;
	if (maxSize < 0)	return;
    oldmaxLogsize   = this.maxLogSize;
    oldmaxTracesize = this.maxTraceSize;
    
    // Each limit is half the requested size, so the current file plus its ".old" copy stay near
    // the total, e.g. 10000000 gives 5000000 each.
    this.maxLogSize   = logSize /2;
    this.maxTraceSize = traceSize /2;
    // A rollover is forced at once only when a limit shrinks; a larger limit takes effect at the
    // next check.
    if (  this.maxLogSize < oldmaxLogsize) 		checkLogSize();
    if (  this.maxTraceSize < oldmaxTracesize) 	checkTraceSize();
  }

  /**
   * A null component is replaced by DEFAULTCOMP when a record is written; the other values are
   * written as given.
   */
  public void setItems(String component, String product,
  						String machine, String product_instance)
  {
	this.component  	 = component;
	this.productId  	 = product;
	this.server     	 = machine;
	this.productInstance = product_instance;
  }

  /**
   * log a message
   *
   * @param messageId message identifier
   * @param messageText that is logged
   */
  public void log (String messageId, String messageText)
  {
  	log (component, messageId, messageText);
  }

  /**
   * log a message
   *
   * @param component component written into the record
   * @param messageId message identifier
   * @param messageText that is logged
   */
  public synchronized void log (String component, String messageId, String messageText)
  {
	if (component == null) component = DEFAULTCOMP;

	String severity;
	// Severity comes from the last character of the message id, e.g. "XYZ001E" gives ERROR; any
	// other ending gives OTHER.
	if      (messageId.endsWith("E")) severity = "ERROR";
	else if (messageId.endsWith("I")) severity = "INFO";
	else if (messageId.endsWith("W")) severity = "WARN";
	else                              severity = "OTHER";

    checkLogSize();
    try
    {
      logPrintWriter.println();
      logPrintWriter.println();
      printToken(logPrintWriter, Long.toString(System.currentTimeMillis()));
      printToken(logPrintWriter, dateToStore());
      printToken(logPrintWriter, productId );
      printToken(logPrintWriter, component );
      printToken(logPrintWriter, server);
      printToken(logPrintWriter, productInstance);
      printToken(logPrintWriter, messageId);
      printToken(logPrintWriter, messageText);
      printToken(logPrintWriter, severity);
      logPrintWriter.flush();
      logFileStream.flush();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }



  /////////////////////////////////////////////////////////////////////////////
  // Private Stuff
  /////////////////////////////////////////////////////////////////////////////




  ///////////////////////////////////////////////
  // Private write methods
  ///////////////////////////////////////////////


  private void printToken(PrintWriter aWriter, String token) throws Exception
  {
    aWriter.print ("<F>"+token);
  }

  private void printToken(PrintWriter aWriter, int token) throws Exception
  {
    aWriter.print ("<F>"+token);
  }

  /**
   * Writes the thread, a tab, the message when there is one, then the full stack trace into the
   * same field.
   */
  private void printToken(PrintWriter aWriter, Exception e) throws Exception
  {
    aWriter.print("<F>");
    String thread = Thread.currentThread().toString();
    aWriter.print(thread+"\t");
    if( e.getMessage() != null )
      aWriter.println(e.getMessage());
    e.printStackTrace(aWriter);
  }

  ////////////////////////////////////////////////
  // Storage
  ////////////////////////////////////////////////

  private String traceFileName="TRCxxx.log";
  private String logFileName="MSGxxx.log";
  private static final int TRCFIL_SZCHK_LINS = 20;
  private int maxTraceSize=5000000;
  private int maxLogSize=5000000;

  // Trace file stuff
  private File curTraceFile, oldTraceFile;
  private FileOutputStream traceFileStream;
  private PrintWriter tracePrintWriter;
  /**
   * Static, so the line count is shared across the class rather than held per instance.
   */
  private static int trace_counter;
  private static int lines_to_sizecheck;
  private static final String DEFAULTCOMP = "DMWHealtConsole";

  // Log file stuff
  private File curLogFile, oldLogFile;
  private FileOutputStream logFileStream;
  private PrintWriter logPrintWriter;

  private static final String COPYRIGHT = "";

  // The singleton instance of this object
  private static Serviceability serviceabilityObject = null;

 // Component field written into trace and log records
 private String component = "";
  private String productId = "";
  private String server = "";
  private String productInstance = "";
  private int maxSize = 26214400;
  private int debugLevel = 0;

  private String date = "";

}
