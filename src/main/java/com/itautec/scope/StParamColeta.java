/*
 * Plain data holder of integer and string parameter fields with no behaviour; fields start at Java
 * defaults.
 */
package com.itautec.scope;


public class StParamColeta {
	public int Bandeira;
	public int FormatoDado;
  public int HabTeclas;
	public String MsgOp1;
	public String MsgOp2;
	public String MsgCl1;
	public String MsgCl2;
	public String WrkKey;
	public int PosMasterKey;
	public String PAN;
	public String Reservado;
}
