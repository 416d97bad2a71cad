package com.syrerio.javautils;

import java.text.MessageFormat;

/**
 * Fills the placeholders {0}, {1}, ... of a catalogued message with its parameters, in order.
 */
public class FormatParameterMessages
{

  /**
   * Constructor.
   * @param message message text with placeholders
   * @param parameters optional array of message parameters
   */
  public FormatParameterMessages(String message, String[] parameters)
  {
    this.message = MessageFormat.format(message, (Object[]) parameters);
  }

  /**
   * @returns the message text with its placeholders filled
   */
  public String getMessage()
  {
    return message;
  }

  private String message;
}
