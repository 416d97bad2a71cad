package com.syrerio.javautils;

/**
 * Thrown when the Serviceability singleton cannot be created, or is asked for before it was.
 */
public class ServiceabilityException extends Exception
{

  /**
   * Constructor.
   * @param message what went wrong
   */
  public ServiceabilityException(String message)
  {
    super(message);
  }
}
