package com.syrerio.javautils;

import java.util.ResourceBundle;

/**
 * This class implements the Serviceability service by using an instance
 * of the <code>Serviceability</code> class.
 * @see Serviceability
 */
public class Trace
{

	/////////////////////////////////////////////////////////////////////////////
	// Constructor and Instance Initialization
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 *	Gets an instance of the Serviceability class
	 */
	private Trace()
	{
		// Get the instance of the Serviceability class
		// This can subsequently be called using svc.<method>();
		try {
			// Reads the static settings at construction, so setConfig must run before the first
			// getTraceInstance; otherwise the defaults "." and "product" are used.
			svc = Serviceability.createServiceability(dir, name);
			svc.setItems(component, productID, server, productInstance);
		}
		catch (ServiceabilityException e) {
			e.printStackTrace();
			// Failure to create the service ends the process.
			System.exit(1);
		}
	}

 // Component field written into trace and log records
 private static String component = "";

	/**
	 * Changes made after the singleton exists do not reach its Serviceability, except resMsgs,
	 * which is read on each logMsg call.
	 */
	public static synchronized void setConfig(String comp, String prod, 
						String srv, String inst,
						String dir, String name, 
						ResourceBundle resMsgs)
	{
		Trace.component       = comp;
		Trace.productID          = prod;
		Trace.server          = srv;
		Trace.productInstance = inst;
		Trace.dir     = dir;
		Trace.name    = name;
		Trace.resMsgs = resMsgs;
	}
	
	/**
	 * Static method to get an instance of this class
	 */
	public static final synchronized Trace getTraceInstance()
	{
		// Created lazily on first request; every caller shares this one instance.
		if (trace == null)
			trace = new Trace();
		return trace;
	}


	/////////////////////////////////////////////////////////////////////////////
	// Public Interface
	/////////////////////////////////////////////////////////////////////////////


	/**
	 * set properties of logs
	 *
	 * @param maxSize maximum size used for both the log and the trace file
	 * @param debugLevel
	 */
	public synchronized void setProperties(int maxSize, int debugLevel)
	{
 		// The same size is passed for both files; Serviceability halves each one.
 		svc.setProperties( maxSize, maxSize, debugLevel );
	}

	/**
	 * write a message to log.
	 *
	 * @param level 0 (MIN), 1 (MID), 2 (MAX)
	 * @param source package name of source code
	 * @param message message text to log
	 */
	public synchronized void log(int level, String source, String message)
	{
		// Writes to the trace file, not the message log, and only when level is at or below the
		// debug level.
		svc.trace(level, source, message); 
	}

	/**
	 * log an exception at level 0 (MIN)
	 * @param source package name of source code
	 * @param message message text to log
	 * @param exception to log
	 */
        public synchronized void exception(String source, String message, Exception exception)
        {
              // Level 0 means the exception is written at any non-negative debug level.
              svc.trace(0, source, message, exception);
        }

	/**
	 * log a message from a message table
	 * @param messageId predefined message id
	 * @param parameters optional array of message parameters
	 */
	public synchronized void logMsg(String messageId, String[] parameters)
	{
		// Get the message from the resource bundle
		// Messages should be loaded in the class calling this method
		FormatParameterMessages infoMsg = new FormatParameterMessages(resMsgs.getString(messageId),parameters);
		// resMsgs must be set through setConfig first; ResourceBundle.getString throws
		// MissingResourceException for an unknown id.
		svc.log(messageId,infoMsg.getMessage());
	}

	/**
	 * log a message from a message table
	 * @param messageId predefined message id
	 */
	public synchronized void logMsg(String messageId)
	{
		// Get the message from the resource bundle
		// Messages should be loaded in the class calling this method
		svc.log(messageId,resMsgs.getString(messageId));
	}



	/////////////////////////////////////////////////////////////////////////////
	// Instance Storage
	/////////////////////////////////////////////////////////////////////////////

  	// The singleton instance of this object
    private static Trace trace = null;

  	// The instance of the Serviceability class
	private Serviceability svc = null;
   private static String productID = "";
  private static String server = "";
  private static String productInstance = "";
   private static String dir = ".";
   private static String name = "product";

	// Resource bundle used to obtain message
	private static ResourceBundle resMsgs = null;

  private static final String COPYRIGHT = Copyright.getCopyright();

}
