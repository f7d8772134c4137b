/*
 * Holds the data of one issued fiscal sale document, keyed by its access key, and moves its XML
 * text between memory, a local folder tree and a remote file service. The local path is
 * Global.localSalvarXML/XML/<year>/<month> and the remote path Saída/<model
 * name>/<year>/<month>/<day>, both cut from dhEmi, so dhEmi must be set before any file method,
 * laid out as year, month and day separated by one character each. Save, rename and event methods
 * write or move the xml field under names built from chNFce and a TipoArquivo extension, while the
 * upload methods send the same text through ArquivoService. A key whose characters 20 and 21 are
 * "59" forces Modelo.SAT.
 */
package br.com.solravo.velopdv.model.dfe;

import br.com.solravo.velopdv.api.request.ArquivoRequest;
import br.com.solravo.velopdv.api.service.ArquivoService;
import br.com.solravo.velopdv.geral.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class VendaNFCe {

	private int vendaNfceId;
	private String chNFce;
	private int nNf;
	private int cnf;
	private int serie;
	private String protNfe;
	private String digVal;
	private int tpAmb;
	private String dhEmi;
	private String dhRec;
	private String codStatus;
	private String motivoStatus;
	private String versaoAplic;
	private String dhRegEvento;
	private String protEvento;
	private int isContingencia;
	private String dhContingencia;
	private int numSeqEvento;
	private String dataEnvio;
	private String horaEnvio;
	private String motivoCancelamento;
	private String xml = "";
	private String strQrCode;
	private String tpEvento;
	private String tpEventoDesc;

	/**
	 * Per-instance formatters that turn a Date into the text kept in dataEnvio and horaEnvio; the
	 * setters below use them too.
	 */
	private SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Its toString text becomes a folder name in every remote path built below.
	 */
	private Modelo modelo;

	/**
	 * Stamps dataEnvio and horaEnvio with the current moment and sets the event, contingency,
	 * cancellation, xml and status texts to empty strings, so string checks such as isAutorizado
	 * do not meet null.
	 */
	public VendaNFCe(Modelo modelo) {
		this.dhRegEvento = "";
		this.protEvento = "";
		this.dhContingencia = "";
		this.dataEnvio = formataData.format(new Date());
		this.horaEnvio = formataHora.format(new Date());
		this.motivoCancelamento = "";
		this.xml = "";
		this.codStatus = "";
		this.modelo = modelo;
	}

	public VendaNFCe(String chave, Modelo modelo) {
		this.dhRegEvento = "";
		this.protEvento = "";
		this.dhContingencia = "";
		this.dataEnvio = formataData.format(new Date());
		this.horaEnvio = formataHora.format(new Date());
		this.motivoCancelamento = "";
		this.chNFce = chave;
		this.xml = "";
		this.codStatus = "";
		this.modelo = modelo;

		// Characters at index 20 and 21 of the key hold the model code, and "59" is Modelo.SAT's
		// code, so the passed model is replaced. The key must be non-null with at least 22
		// characters or this line throws.
		if (chNFce.substring(20, 22).equalsIgnoreCase("59")) {
			this.modelo = Modelo.SAT;
		}
	}

	/**
	 * Leaves every string field except xml null and stamps no send date or time, so codStatus must
	 * be set before isAutorizado and dhEmi before any file method.
	 */
	public VendaNFCe(int isContingencia, Modelo modelo, int nNF, int serie) {
		this.isContingencia = isContingencia;
		this.modelo = modelo;
		this.nNf = nNF;
		this.serie = serie;
	}

	public int getVendaNfceId() {
		return vendaNfceId;
	}

	public void setVendaNfceId(int vendaNfceId) {
		this.vendaNfceId = vendaNfceId;
	}

	public String getChNFce() {
		return chNFce;
	}

	public void setChNFce(String chNFce) {
		this.chNFce = chNFce;

		// Same check as the constructor; a key without "59" keeps the current model, so a SAT
		// model is never switched back here.
		if (chNFce.substring(20, 22).equalsIgnoreCase("59")) {
			this.modelo = Modelo.SAT;
		}
	}

	public int getnNf() {
		return nNf;
	}

	public void setnNf(int nNf) {
		this.nNf = nNf;
	}

	public int getCnf() {
		return cnf;
	}

	public void setCnf(int cnf) {
		this.cnf = cnf;
	}

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public String getProtNfe() {
		return protNfe;
	}

	public void setProtNfe(String protNfe) {
		this.protNfe = protNfe;
	}

	public String getDigVal() {
		return digVal;
	}

	public void setDigVal(String digVal) {
		this.digVal = digVal;
	}

	public int getTpAmb() {
		return tpAmb;
	}

	public void setTpAmb(int tpAmb) {
		this.tpAmb = tpAmb;
	}

	public String getDhEmi() {
		return dhEmi;
	}

	public void setDhEmi(String dhEmi) {
		this.dhEmi = dhEmi;
	}

	public String getDhRec() {
		return dhRec;
	}

	public void setDhRec(String dhRec) {
		this.dhRec = dhRec;
	}

	public String getCodStatus() {
		return codStatus;
	}

	public void setCodStatus(String codStatus) {
		this.codStatus = codStatus;
	}

	public String getMotivoStatus() {
		return motivoStatus;
	}

	public void setMotivoStatus(String motivoStatus) {
		this.motivoStatus = motivoStatus;
	}

	public String getVersaoAplic() {
		return versaoAplic;
	}

	public void setVersaoAplic(String versaoAplic) {
		this.versaoAplic = versaoAplic;
	}

	public String getDhRegEvento() {
		return dhRegEvento;
	}

	public void setDhRegEvento(String dhRegEvento) {
		this.dhRegEvento = dhRegEvento;
	}

	public String getProtEvento() {
		return protEvento;
	}

	public void setProtEvento(String protEvento) {
		this.protEvento = protEvento;
	}

	public int getIsContingencia() {
		return isContingencia;
	}

	public void setIsContingencia(int isContingencia) {
		this.isContingencia = isContingencia;
	}

	public String getDhContingencia() {
		return dhContingencia;
	}

	public void setDhContingencia(String dhContingencia) {
		this.dhContingencia = dhContingencia;
	}

	public int getNumSeqEvento() {
		return numSeqEvento;
	}

	public void setNumSeqEvento(int numSeqEvento) {
		this.numSeqEvento = numSeqEvento;
	}

	public String getDataEnvio() {
		return dataEnvio;
	}

	/**
	 * Takes a Date but stores the yyyy-MM-dd text, which is what getDataEnvio returns;
	 * setHoraEnvio does the same with HH:mm:ss.
	 */
	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = formataData.format(dataEnvio);
	}

	public String getHoraEnvio() {
		return horaEnvio;
	}

	public void setHoraEnvio(Date horaEnvio) {
		this.horaEnvio = formataHora.format(horaEnvio);
	}

	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getStrQrCode() {
		return strQrCode;
	}

	public void setStrQrCode(String strQrCode) {
		this.strQrCode = strQrCode;
	}

	public String getTpEvento() {
		return tpEvento;
	}

	public void setTpEvento(String tpEvento) {
		this.tpEvento = tpEvento;
	}

	public String getTpEventoDesc() {
		return tpEventoDesc;
	}

	public void setTpEventoDesc(String tpEventoDesc) {
		this.tpEventoDesc = tpEventoDesc;
	}

	public boolean isAutorizado() {
		// Status 100, 124 or 150 counts as authorized; any other text, including the empty string
		// the first two constructors set, gives false, while a null status throws.
		return codStatus.equalsIgnoreCase("100") || codStatus.equalsIgnoreCase("124") || codStatus.equalsIgnoreCase("150");
	}

	public void salvarArquivo(TipoArquivo tipoArquivo) {
		try {
			// Year is dhEmi characters 0-3 and month 5-6, skipping the separator at 4, so the file
			// lands in XML/<year>/<month>.
			String pathStr = Global.localSalvarXML + File.separator + "XML" + File.separator + dhEmi.substring(0, 4) + File.separator + dhEmi.substring(5, 7);

			// An error writes nothing: the pending chave.tmp is renamed in place to chave.err, and
			// the move fails if no .tmp exists.
			if (tipoArquivo == TipoArquivo.ERRO) {
				Path source = Paths.get(pathStr + File.separator + getChNFce() + "." + TipoArquivo.TEMP);
				Files.move(source, source.resolveSibling(getChNFce() + "." + TipoArquivo.ERRO));
			} else {
				File diretorio = new File(pathStr);
				// The month folder is created first because FileOutputStream cannot create missing
				// directories.
				if (!diretorio.exists()) {
					diretorio.mkdirs();
				}

				// Writes xml as ISO-8859-1 to chave.<extension>, overwriting any file of that
				// name; the extension is the TipoArquivo text, xml or tmp.
				Writer file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pathStr + File.separator + getChNFce() + "." + tipoArquivo), "ISO-8859-1"));

				file.write(xml);
				file.close();

				// A final .xml makes earlier .tmp and .err copies of the same key obsolete, so
				// both are removed when present.
				if (tipoArquivo == TipoArquivo.XML) {
					Files.deleteIfExists(Paths.get(pathStr + File.separator + getChNFce() + "." + TipoArquivo.TEMP));
					Files.deleteIfExists(Paths.get(pathStr + File.separator + getChNFce() + "." + TipoArquivo.ERRO));
				}
			}
		} catch (Exception ex) {
			// Any failure, including a null or short dhEmi, is only printed; the caller gets no
			// signal.
			ex.printStackTrace();
		}
	}

	/**
	 * Writes xml as an event file chave_<tipoEvento>-procEventoNFe.xml beside the document's own
	 * file, with the same folder creation and encoding as salvarArquivo; enviarArquivoEvento
	 * uploads it under the same name.
	 */
	public void salvarArquivoEvento(String tipoEvento) {
		try {
			String pathStr = Global.localSalvarXML + File.separator + "XML" + File.separator + dhEmi.substring(0, 4) + File.separator + dhEmi.substring(5, 7);

			File diretorio = new File(pathStr);
			if (!diretorio.exists()) {
				diretorio.mkdirs();
			}

			Writer file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pathStr + File.separator + getChNFce() + "_" + tipoEvento + "-procEventoNFe." + TipoArquivo.XML), "ISO-8859-1"));

			file.write(xml);
			file.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Renames the local chave.xml to chaveCanc.xml, matching the remote rename in
	 * enviarArquivoCancelamento; if the source is missing the error is printed and nothing
	 * changes.
	 */
	public void renomearArquivoCancelamentoLocal() {
		try {
			String pathStr = Global.localSalvarXML + File.separator + "XML" + File.separator + dhEmi.substring(0, 4) + File.separator + dhEmi.substring(5, 7);

			Path source = Paths.get(pathStr + File.separator + getChNFce() + "." + TipoArquivo.XML);
			Files.move(source, source.resolveSibling(getChNFce() + "Canc." + TipoArquivo.XML));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public File carregaArquivoLocal(TipoArquivo tipoArquivo) {
		File ret = null;

		// The file name always ends in .xml, whatever tipoArquivo is.
		ret = new File(Global.localSalvarXML + File.separator + "XML" + File.separator + dhEmi.substring(0, 4) + File.separator + dhEmi.substring(5, 7) + File.separator + chNFce + ".xml");

		// Sem cópia local: baixa o arquivo do servidor
		if (!ret.exists()) {
			try {
				ArquivoRequest req = new ArquivoRequest();
				// The remote folder adds the day, dhEmi characters 8-9, below the month, unlike
				// the local tree.
				req.setCaminhoArquivo("Saída/" + modelo + "/" + dhEmi.substring(0, 4) + "/" + dhEmi.substring(5, 7) + "/" + dhEmi.substring(8, 10));
				req.setNomeArquivo(chNFce + ".xml");

				// writeByteArrayToFile creates missing parent folders; if the download throws, the
				// error is swallowed and the returned File may point to no file.
				FileUtils.writeByteArrayToFile(ret, ArquivoService.baixarArquivo(req));
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Reads the file from carregaArquivoLocal line by line and ends every line with \n, so CRLF
	 * input comes back as LF and a trailing newline is always added; an unreadable or missing file
	 * yields whatever was read so far, often the empty string.
	 */
	public String carregaStringLocal(TipoArquivo tipoArquivo) {
		StringBuilder builder = new StringBuilder();
		try {
			try (final BufferedReader buffer = new BufferedReader(new FileReader(carregaArquivoLocal(tipoArquivo)))) {
				String linha;
				while ((linha = buffer.readLine()) != null) {
					builder.append(linha).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Uploads xml to the remote day folder as chave.xml, sending both a byte stream and a Base64
	 * copy of the bytes in the platform default charset. Returns true whatever ArquivoService
	 * reports; only an exception thrown by it stops that.
	 */
	public boolean enviarArquivo() {
		ArquivoRequest req = new ArquivoRequest();
		req.setCaminhoArquivo("Saída/" + modelo + "/" + dhEmi.substring(0, 4) + "/" + dhEmi.substring(5, 7) + "/" + dhEmi.substring(8, 10));
		req.setArquivo(new ByteArrayInputStream(xml.getBytes()));
		req.setArquivoBase64(Base64.getEncoder().encodeToString(xml.getBytes()));
		req.setNomeArquivo(chNFce + ".xml");

		ArquivoService.enviarArquivo(req);

		return true;
	}

	/**
	 * Asks the service to rename the remote chave.xml to chaveCanc.xml; the request carries the
	 * xml stream but no Base64 copy, and true is returned unconditionally.
	 */
	public boolean enviarArquivoCancelamento() {
		ArquivoRequest req = new ArquivoRequest();
		req.setCaminhoArquivo("Saída/" + modelo + "/" + dhEmi.substring(0, 4) + "/" + dhEmi.substring(5, 7) + "/" + dhEmi.substring(8, 10));
		req.setArquivo(new ByteArrayInputStream(xml.getBytes()));
		req.setNomeArquivo(chNFce + ".xml");
		ArquivoService.renomearArquivo(req, chNFce + "Canc.xml");

		return true;
	}

	/**
	 * Uploads xml under the same event file name salvarArquivoEvento uses locally, into the remote
	 * day folder, and returns true once the call returns.
	 */
	public boolean enviarArquivoEvento(String tipoEvento) {
		ArquivoRequest req = new ArquivoRequest();
		req.setCaminhoArquivo("Saída/" + modelo + "/" + dhEmi.substring(0, 4) + "/" + dhEmi.substring(5, 7) + "/" + dhEmi.substring(8, 10));
		req.setArquivo(new ByteArrayInputStream(xml.getBytes()));
		req.setArquivoBase64(Base64.getEncoder().encodeToString(xml.getBytes()));
		req.setNomeArquivo(chNFce + "_" + tipoEvento + "-procEventoNFe." + TipoArquivo.XML);

		ArquivoService.enviarArquivo(req);
		return true;
	}

	/**
	 * Each constant's toString gives the display name used in remote folder paths and
	 * getModeloCodigo its two-digit code; SAT's 59 is the value the key check in this class looks
	 * for.
	 */
	public enum Modelo {

		NFE("NF-e") {
			@Override
			public String toString() {
				return "NF-e";
			}

			@Override
			public String getModeloCodigo() {
				return "55";
			}
		},

		NFCE("NFC-e") {
			@Override
			public String toString() {
				return "NFC-e";
			}

			@Override
			public String getModeloCodigo() {
				return "65";
			}

		},

		SAT("SAT") {
			@Override
			public String toString() {
				return "SAT";
			}

			@Override
			public String getModeloCodigo() {
				return "59";
			}

		};

		private final String modelo;

		private Modelo(String nome) {
			this.modelo = nome;
		}

		/**
		 * Compares with the constructor name, which equals each constant's toString, so
		 * equalsName(x.toString()) holds for every constant; the match is case-sensitive.
		 */
		public boolean equalsName(String modeloComparacao) {
			return this.modelo.equals(modeloComparacao);
		}

		public abstract String toString();

		public abstract String getModeloCodigo();
	}

	/**
	 * toString yields the extension used in local file names: xml, err or tmp.
	 */
	public enum TipoArquivo {

		XML("xml") {
			@Override
			public String toString() {
				return "xml";
			}
		},
		ERRO("err") {
			@Override
			public String toString() {
				return "err";
			}
		},
		TEMP("tmp") {
			@Override
			public String toString() {
				return "tmp";
			}
		};

		private final String tipoArquivo;

		private TipoArquivo(String extensao) {
			this.tipoArquivo = extensao;
		}

		/**
		 * Case-sensitive match against the constructor extension, which equals toString for every
		 * constant.
		 */
		public boolean equalsName(String tipoArquivo) {
			return this.tipoArquivo.equals(tipoArquivo);
		}

		public abstract String toString();
	}
}
