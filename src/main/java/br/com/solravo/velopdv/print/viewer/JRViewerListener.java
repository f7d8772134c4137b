package br.com.solravo.velopdv.print.viewer;

/**
 * <p>Listener para eventos ocorrendo no viewer.</p>
 */
public interface JRViewerListener
{
	/**
	 * Método invocado quando um evento ocorre no viewer.
	 * 
	 * @param evt o evento do viewer
	 */
	void viewerEvent(JRViewerEvent evt);
}
