/*
 * Mutable holder passed to Scope calls; callers decode bArray, sized from bufLen.
 */
package com.itautec.scope;


public class Buffer
{
  public int bufLen = 2048;
  public String buffer;
  public byte[] bArray = new byte[bufLen];
}
