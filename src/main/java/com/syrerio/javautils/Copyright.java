package com.syrerio.javautils;

/**
 * Holds the copyright notice of the library.
 */
public class Copyright
{

  /**
   * @returns the copyright notice
   */
  public static String getCopyright()
  {
    return COPYRIGHT;
  }

  private static final String COPYRIGHT = "Copyright (c) Syrerio. All rights reserved.";
}
