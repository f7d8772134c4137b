/*
 * Lists the selectable TEF providers, each with a display text returned by toString and a numeric
 * code. A static map built from values() turns a code back into its constant, and an unknown code
 * gives null.
 */
package br.com.solravo.velopdv.tef;

import java.util.HashMap;
import java.util.Map;

public enum ElevaTEFModelo {
	NENHUM("Desabilitado", 0),
	SITEF("SiTEF", 1),
	DTEF("D-TEF", 2),
	DIAL("TEF Dial", 3),
	SCOPE("Scope", 4),
	VELMENO("Pay Go", 5),
	AUTTAR("Auttar", 6),
	DESTAXA("Destaxa", 7),

	ELGIN("Elgin", 8)
	;
	
	private static final Map<Integer, ElevaTEFModelo> BY_MODELO_CODIGO = new HashMap<>();
	static{
		for(ElevaTEFModelo e : values()) {
			BY_MODELO_CODIGO.put(e.tefModeloIndice, e);
		}
	}

    private final String tefModelo;
    private final int tefModeloIndice;
    
	private ElevaTEFModelo(String descricao, int indice) {
		this.tefModelo = descricao;
        this.tefModeloIndice = indice;
	}
	
	public boolean equalsName(String modeloComparacao) {
        // Compares against the display text, not name(), and is case-sensitive: "Pay Go" matches
        // VELMENO, but "VELMENO" does not.
        return this.tefModelo.equals(modeloComparacao);
    }
	
	public int getModeloCodigo() {
		return tefModeloIndice;
	}
	
	public static ElevaTEFModelo valueOfModeloCodigo (int number) {
		return BY_MODELO_CODIGO.get(number);
	}
	
	public static ElevaTEFModelo valueOfModeloCodigo (String number) {
		// Parses the text first, so "7" gives DESTAXA, while null or non-numeric text throws
		// NumberFormatException.
		return BY_MODELO_CODIGO.get(Integer.valueOf(number));
	}
	
    @Override
    public String toString() {
        return this.tefModelo;
    }
	
}
