/*
 * Pairs an int id with a command string; the no-argument constructor leaves the id at 0 and the
 * string null until the setters run.
 */
package br.com.solravo.velopdv.model;

public class ElevaLogPdv {

	private int elevalogpdvid;
	private String comando;
	
	public ElevaLogPdv(int elevalogpdvid, String comando) {
		this.elevalogpdvid = elevalogpdvid;
		this.comando = comando;
	}
	
	public ElevaLogPdv() {
		
	}
	
	public int getElevalogpdvid() {
		return elevalogpdvid;
	}
	
	public void setElevalogpdvid(int elevalogpdvid) {
		this.elevalogpdvid = elevalogpdvid;
	}
	
	public String getComando() {
		return comando;
	}
	
	public void setComando(String comando) {
		this.comando = comando;
	}
}
