package br.com.solravo.velopdv.print.viewer;

import java.util.EventObject;

/**
 * <p>Evento ocorrido no viewer de relatórios, entregue aos {@link JRViewerListener}.
 * Os códigos são os mesmos do viewer do JasperReports (net.sf.jasperreports.swing.JRViewerEvent).</p>
 */
public class JRViewerEvent extends EventObject
{
	public static final int EVENT_REPORT_LOADED = 1;
	public static final int EVENT_REFRESH_PAGE = 2;
	public static final int EVENT_PAGE_CHANGED = 3;
	public static final int EVENT_ZOOM_CHANGED = 4;
	public static final int EVENT_FIT_PAGE = 5;
	public static final int EVENT_FIT_WIDTH = 6;
	public static final int EVENT_REPORT_LOAD_FAILED = 7;

	private final int code;

	public JRViewerEvent(Object source, int code)
	{
		super(source);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
