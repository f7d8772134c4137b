/*
 * Holds session flags: confirma and desfaz set confirmaTef to 1 or 0, and
 * desfezTefAposQuedaEnergia reports whether desfforc equals 1.
 */
package com.itautec.scope;


public class stSessaoTef 
{
  public byte confirmaTef=0;
  
  public byte desfforc=0;
   
  public void confirma()
  {
    confirmaTef = 1;
  }
  
  public void desfaz()
  {
    confirmaTef = 0;
  }
  
  public boolean desfezTefAposQuedaEnergia()
  {
    boolean desfezTef = false;
    if (desfforc == 1)
    {
      desfezTef = true;
    }
    return desfezTef;
  }

}
