/*
 * Plain holder of three byte fields, each starting at zero.
 */
package com.itautec.scope;



public class StConsultaPP {
  public byte  configurado=0;
  public byte  usoExclusivoScope=0;
  public byte  porta = 0x00;
}
