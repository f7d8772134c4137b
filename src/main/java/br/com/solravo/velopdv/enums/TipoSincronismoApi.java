/*
 * Lists the synchronisation kinds as constants; every label equals its constant name, so label and
 * name() give the same text.
 */
package br.com.solravo.velopdv.enums;

public enum TipoSincronismoApi {
	caixa("caixa"),
	sangriaSuprimento("sangriaSuprimento"), 
	venda("venda"), 
	vendaNFCe("vendaNFCe"), 
	vendaNFe("vendaNFe"), 
	parcela("parcela"), 
	vendaNFCeEvento("vendaNFCeEvento"), 
	vendaNFeEvento("vendaNFeEvento"), 
	pessoaCredito("pessoaCredito"), 
	enviarArquivoLog("enviarArquivoLog");
	public final String label;
	private TipoSincronismoApi(String label) {
		this.label = label;
	}

}
