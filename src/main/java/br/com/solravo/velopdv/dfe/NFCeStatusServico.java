/*
 * Queries a fiscal web service's status over client-certificate TLS and returns the raw response
 * XML. The single static method first makes sure a CA trust store file named NFeCacerts exists at
 * the classpath root, creating it with GeraCaCert if absent. It then loads the client certificate
 * and private key, either from the Windows certificate store or from PKCS#12 bytes held by
 * Global.elevaEmpresa. These feed a SocketFactoryDinamico registered for https, after which a
 * consStatServ request is sent through the generated stub.
 */
package br.com.solravo.velopdv.dfe;

import br.com.solravo.velonfe.nfe.wsdl.NFeStatusServico4.NFeStatusServico4Stub;
import br.com.solravo.velopdv.dfe.util.GeraCaCert;
import br.com.solravo.velopdv.dfe.util.SocketFactoryDinamico;
import br.com.solravo.velopdv.geral.Global;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.commons.httpclient.protocol.Protocol;

public class NFCeStatusServico {
	
	public static SimpleDateFormat formataData = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat formataHora = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Sends the status request and returns the response element as a string, or an empty string if
	 * any step inside the try throws.
	 */
	@SuppressWarnings("unchecked")
	public static String envia() throws UnsupportedEncodingException {

		if (!new File(URLDecoder.decode(NFCeStatusServico.class.getClassLoader().getResource("").getFile(), "UTF-8") + "NFeCacerts").exists()) {
			GeraCaCert.gerar(URLDecoder.decode(NFCeStatusServico.class.getClassLoader().getResource("").getFile(), "UTF-8") + "NFeCacerts");
		}

		try {
			URL url = new URL("https://nfce.sefazrs.rs.gov.br/ws/NfeStatusServico/NfeStatusServico4.asmx");
			
			// Same path that was checked and created above, so the trust store passed to the
			// socket factory exists.
			String arquivoCacertsGeradoParaCadaEstado = URLDecoder.decode(NFCeStatusServico.class.getClassLoader().getResource("").getFile(), "UTF-8") + "NFeCacerts";
			
			X509Certificate cert= null;
			KeyStore ks = null;
			String alias = "";
			char[] pin = null;
			
			if (Global.elevaEmpresa.getCertificado().getModeloCertificado().equalsIgnoreCase("A3")) {
				
				try {
					ks = KeyStore.getInstance("Windows-MY");
					ks.load(null, null);
				} catch (Exception ioe) {
					ioe.printStackTrace();
				}
				
				//Percorrer todos os certificados até achar o de nome igual ao do certificado A3
				Enumeration aliasesEnum = ks.aliases();
		        // Stops at the first alias matching the configured file name, case-insensitively;
		        // if none matches, alias keeps the last one enumerated.
		        while (aliasesEnum.hasMoreElements()) {
		          alias = (String) aliasesEnum.nextElement();
		          boolean b = alias.equalsIgnoreCase(Global.elevaEmpresa.getCertificado().getNomeArquivo());
		          if (b) {
		            break;
		          }
		        }
		        
				cert = (X509Certificate) ks.getCertificate(alias);
				
			} else {
				
				ks = KeyStore.getInstance("pkcs12");
				pin = Global.elevaEmpresa.getCertificado().getSenha().toCharArray();
				ks.load(new ByteArrayInputStream(Global.elevaEmpresa.getCertificado().getCertificado()), pin);

				Enumeration<String> al = ks.aliases();
				// Every alias is visited, so cert ends up as the certificate of the last alias,
				// which is also the alias used for the key below.
				while (al.hasMoreElements()) {
					alias = al.nextElement();
					if (ks.containsAlias(alias)) {
						cert = (X509Certificate) ks.getCertificate(alias);
					}
				}
			}
			
			
			
	        // For A3, pin stays null, so the key is requested from the Windows store without a
	        // password.
	        PrivateKey privateKey = (PrivateKey) ks.getKey(alias, pin);
	        SocketFactoryDinamico socketFactoryDinamico = new SocketFactoryDinamico(cert, privateKey, arquivoCacertsGeradoParaCadaEstado);
	        Protocol protocol = new Protocol("https", socketFactoryDinamico, 443);
	        // Registration is static in commons-httpclient, so later https connections made
	        // through it in this process use this socket factory as well.
	        Protocol.registerProtocol("https", protocol);

			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
					.append("<consStatServ xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">")
					.append("<tpAmb>" + 1 + "</tpAmb>")
					.append("<cUF>" + "43" + "</cUF>")
					.append("<xServ>STATUS</xServ>")
					.append("</consStatServ>");
			
			OMElement ome = AXIOMUtil.stringToOM(xml.toString());
			
			NFeStatusServico4Stub.NfeDadosMsg dadosMsg = new NFeStatusServico4Stub.NfeDadosMsg();
			dadosMsg.setExtraElement(ome);

			NFeStatusServico4Stub stub = new NFeStatusServico4Stub(url.toString());
			NFeStatusServico4Stub.NfeResultMsg result = stub.nfeStatusServicoNF(dadosMsg);
			
			return result.getExtraElement().toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
