// Stand-in for SEFAZ, the tax authority's NFC-e/NF-e web services: the work of the services on what they receive.
// NFeAutorizacao4 (enviNFe -> retEnviNFe, always synchronous): per NFe the XML signature against the certificate in it,
// the access key against the ide/emit fields and its check digit, the item sums against ICMSTot and vNF, and a number
// already authorised; 100 with a protocol it assigns and the DigestValue, or the rejection SEFAZ uses.
// NFeConsultaProtocolo4 (consSitNFe): 100 with the same protNFe, 101 after the cancellation, 217 for a key never seen.
// NFeRecepcaoEvento4 (envEvento, cancellation 110111): 135 only for an authorised key with its protocol.
// NFeStatusServico4 (consStatServ): 107.
package br.com.solravo.standin.sefaz;

import java.math.BigDecimal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Sefaz {

    static final String NS = "http://www.portalfiscal.inf.br/nfe";
    static final String VER_APLIC = "SEFAZ-STANDIN-4.00";

    /** No ICP-Brasil o CN do certificado é "NOME:CNPJ" (ou CPF). */
    private static final Pattern CN_DOCUMENTO = Pattern.compile("(?:^|,)CN=[^,]*:(\\d{14}|\\d{11})(?:,|$)");

    /** Uma rejeição com o cStat e o xMotivo da SEFAZ. */
    static class Rejeicao extends Exception {
        final String cStat;

        Rejeicao(String cStat, String xMotivo) {
            super(xMotivo);
            this.cStat = cStat;
        }
    }

    /** Mensagem fora do leiaute: falta um campo obrigatório ou a raiz não é a esperada. */
    static final class FalhaSchema extends Rejeicao {
        FalhaSchema(String campo) {
            super("215", "Rejeição: Falha no schema XML [" + campo + "]");
        }
    }

    private final Registro registro;

    Sefaz(Registro registro) {
        this.registro = registro;
    }

    String atender(String servico, Element msg) throws Exception {
        switch (servico) {
            case "NFeAutorizacao4":
                return autorizacao(msg);
            case "NFeConsultaProtocolo4":
                return consulta(msg);
            case "NFeRecepcaoEvento4":
                return evento(msg);
            default:
                return status(msg);
        }
    }

    // ------------------------------------------------------------------ NFeAutorizacao4

    synchronized String autorizacao(Element enviNFe) throws Exception {
        String dhRecbto = agora();
        List<Element> nfes = filhos(enviNFe, "NFe");
        Element ide = nfes.isEmpty() ? null : elemento(nfes.get(0), "ide");
        String cStat = "104";
        String xMotivo = "Lote processado";
        StringBuilder protocolos = new StringBuilder();
        try {
            if (!isNfe(enviNFe, "enviNFe")) {
                throw new FalhaSchema("enviNFe");
            }
            texto(enviNFe, "idLote");
            texto(enviNFe, "indSinc");
            if (nfes.isEmpty()) {
                throw new FalhaSchema("NFe");
            }
            for (Element nfe : nfes) {
                protocolos.append(protNFe(nfe, dhRecbto));
            }
        } catch (FalhaSchema e) {
            cStat = "225";
            xMotivo = "Rejeição: Falha no Schema XML do lote de NFe";
            protocolos.setLength(0);
        }
        StringBuilder ret = new StringBuilder("<retEnviNFe versao=\"4.00\" xmlns=\"" + NS + "\">");
        tag(ret, "tpAmb", ide == null ? "2" : valorOu(ide, "tpAmb", "2"));
        tag(ret, "verAplic", VER_APLIC);
        tag(ret, "cStat", cStat);
        tag(ret, "xMotivo", xMotivo);
        tag(ret, "cUF", ide == null ? "" : valorOu(ide, "cUF", ""));
        tag(ret, "dhRecbto", dhRecbto);
        return ret.append(protocolos).append("</retEnviNFe>").toString();
    }

    /** Confere uma NFe do lote e devolve o seu protNFe; a autorizada fica no registro. */
    private String protNFe(Element nfe, String dhRecbto) throws Exception {
        Element infNFe = obrigatorio(nfe, "infNFe");
        Element ide = obrigatorio(infNFe, "ide");
        Element emit = obrigatorio(infNFe, "emit");
        String tpAmb = texto(ide, "tpAmb");
        String id = infNFe.getAttribute("Id");
        String chave = id.startsWith("NFe") ? id.substring(3) : id;
        String emitente = valorOu(emit, "CNPJ", null);
        if (emitente == null) {
            emitente = texto(emit, "CPF");
        }
        String dhEmi = texto(ide, "dhEmi");
        if (!dhEmi.matches("\\d{4}-\\d{2}-\\d{2}T.+")) {
            throw new FalhaSchema("dhEmi");
        }
        String composta = texto(ide, "cUF") + dhEmi.substring(2, 4) + dhEmi.substring(5, 7) + zeros(emitente, 14)
                + texto(ide, "mod") + zeros(texto(ide, "serie"), 3) + zeros(texto(ide, "nNF"), 9) + texto(ide, "tpEmis")
                + zeros(texto(ide, "cNF"), 8) + texto(ide, "cDV");

        String digVal = null;
        String nProt = null;
        String cStat = "100";
        String xMotivo = "Autorizado o uso da NF-e";
        try {
            digVal = confereAssinatura(infNFe, emitente, "Emitente");
            if (!id.equals("NFe" + composta)) {
                throw new Rejeicao("502", "Rejeição: Erro na Chave de Acesso - Campo Id não corresponde à concatenação dos campos correspondentes");
            }
            if (!digitoConfere(composta)) {
                throw new Rejeicao("253", "Rejeição: Digito Verificador da chave de acesso composta inválida");
            }
            confereTotais(infNFe);
            Registro.Nota mesma = registro.mesmoNumero(chave);
            if (mesma != null && mesma.chave.equals(chave)) {
                throw new Rejeicao("204", "Rejeição: Duplicidade de NF-e [nProt:" + mesma.nProt + "][dhAut:" + mesma.dhRecbto + "]");
            }
            if (mesma != null) {
                throw new Rejeicao("539", "Rejeição: Duplicidade de NF-e com diferença na Chave de Acesso [chNFe:" + mesma.chave
                        + "][nProt:" + mesma.nProt + "][dhAut:" + mesma.dhRecbto + "]");
            }
            nProt = registro.novoProtocolo(chave.substring(0, 2));
        } catch (FalhaSchema e) {
            throw e;
        } catch (Rejeicao r) {
            cStat = r.cStat;
            xMotivo = r.getMessage();
        }

        StringBuilder prot = new StringBuilder("<protNFe versao=\"4.00\" xmlns=\"" + NS + "\"><infProt>");
        tag(prot, "tpAmb", tpAmb);
        tag(prot, "verAplic", VER_APLIC);
        tag(prot, "chNFe", chave);
        tag(prot, "dhRecbto", dhRecbto);
        if (nProt != null) {
            tag(prot, "nProt", nProt);
        }
        if (digVal != null) {
            tag(prot, "digVal", digVal);
        }
        tag(prot, "cStat", cStat);
        tag(prot, "xMotivo", xMotivo);
        prot.append("</infProt></protNFe>");
        if (nProt != null) {
            registro.autoriza(new Registro.Nota(chave, nProt, dhRecbto, prot.toString()), SefazStandIn.serializa(nfe));
        }
        return prot.toString();
    }

    /** Somatório dos itens contra o grupo ICMSTot, e o vNF contra os valores que o compõem. */
    private static void confereTotais(Element infNFe) throws Rejeicao {
        Element total = obrigatorio(infNFe, "total");
        Element icmsTot = obrigatorio(total, "ICMSTot");
        List<Element> itens = filhos(infNFe, "det");
        if (itens.isEmpty()) {
            throw new FalhaSchema("det");
        }
        BigDecimal vProd = BigDecimal.ZERO;
        BigDecimal vDesc = BigDecimal.ZERO;
        BigDecimal vBC = BigDecimal.ZERO;
        BigDecimal vICMS = BigDecimal.ZERO;
        BigDecimal vICMSDeson = BigDecimal.ZERO;
        for (Element det : itens) {
            Element prod = obrigatorio(det, "prod");
            if ("1".equals(texto(prod, "indTot"))) {
                vProd = vProd.add(valor(prod, "vProd"));
            }
            vDesc = vDesc.add(valorOuZero(prod, "vDesc"));
            Element icms = elemento(det, "ICMS");
            if (icms != null) {
                vBC = vBC.add(soma(icms, "vBC"));
                vICMS = vICMS.add(soma(icms, "vICMS"));
                if ("1".equals(valorOu(icms, "indDeduzDeson", ""))) {
                    vICMSDeson = vICMSDeson.add(soma(icms, "vICMSDeson"));
                }
            }
        }
        compara(vBC, icmsTot, "vBC", "531", "Rejeição: Total da BC ICMS difere do somatório dos itens");
        compara(vICMS, icmsTot, "vICMS", "532", "Rejeição: Total do ICMS difere do somatório dos itens");
        compara(vProd, icmsTot, "vProd", "564", "Rejeição: Total do Produto / Serviço difere do somatório dos itens");
        compara(vDesc, icmsTot, "vDesc", "537", "Rejeição: Total do Desconto difere do somatório dos itens");
        Element issqn = elemento(total, "ISSQNtot");
        BigDecimal vNF = valor(icmsTot, "vProd").subtract(valor(icmsTot, "vDesc")).subtract(vICMSDeson)
                .add(valor(icmsTot, "vST")).add(valorOuZero(icmsTot, "vFCPST")).add(valor(icmsTot, "vFrete"))
                .add(valor(icmsTot, "vSeg")).add(valor(icmsTot, "vOutro")).add(valor(icmsTot, "vII"))
                .add(valor(icmsTot, "vIPI")).add(valorOuZero(icmsTot, "vIPIDevol"))
                .add(issqn == null ? BigDecimal.ZERO : valorOuZero(issqn, "vServ"));
        compara(vNF, icmsTot, "vNF", "610", "Rejeição: Total da NF difere do somatório dos Valores compõe o valor Total da NF.");
    }

    // ------------------------------------------------------------------ NFeConsultaProtocolo4

    String consulta(Element consSitNFe) {
        String tpAmb = "2";
        String chave = "";
        String cStat;
        String xMotivo;
        String anexos = "";
        try {
            if (!isNfe(consSitNFe, "consSitNFe")) {
                throw new FalhaSchema("consSitNFe");
            }
            tpAmb = texto(consSitNFe, "tpAmb");
            chave = texto(consSitNFe, "chNFe");
            if (!"CONSULTAR".equals(texto(consSitNFe, "xServ"))) {
                throw new FalhaSchema("xServ");
            }
            if (!digitoConfere(chave)) {
                throw new Rejeicao("236", "Rejeição: Chave de Acesso com dígito verificador inválido");
            }
            Registro.Nota nota = registro.nota(chave);
            if (nota == null) {
                if (registro.mesmoNumero(chave) != null) {
                    throw new Rejeicao("613", "Rejeição: Chave de Acesso difere da existente em BD");
                }
                throw new Rejeicao("217", "Rejeição: NF-e não consta na base de dados da SEFAZ");
            }
            synchronized (registro) {
                anexos = nota.protNFe + (nota.isCancelada() ? nota.procEventoNFe : "");
                cStat = nota.isCancelada() ? "101" : "100";
                xMotivo = nota.isCancelada() ? "Cancelamento de NF-e homologado" : "Autorizado o uso da NF-e";
            }
        } catch (Rejeicao r) {
            cStat = r.cStat;
            xMotivo = r.getMessage();
        }
        StringBuilder ret = new StringBuilder("<retConsSitNFe versao=\"4.00\" xmlns=\"" + NS + "\">");
        tag(ret, "tpAmb", tpAmb);
        tag(ret, "verAplic", VER_APLIC);
        tag(ret, "cStat", cStat);
        tag(ret, "xMotivo", xMotivo);
        tag(ret, "cUF", chave.length() >= 2 ? chave.substring(0, 2) : "");
        tag(ret, "dhRecbto", agora());
        tag(ret, "chNFe", chave);
        return ret.append(anexos).append("</retConsSitNFe>").toString();
    }

    // ------------------------------------------------------------------ NFeRecepcaoEvento4

    synchronized String evento(Element envEvento) throws Exception {
        String dhRegEvento = agora();
        List<Element> eventos = filhos(envEvento, "evento");
        Element primeiro = eventos.isEmpty() ? null : elemento(eventos.get(0), "infEvento");
        String cStat = "128";
        String xMotivo = "Lote de Evento Processado";
        String idLote = "";
        StringBuilder retornos = new StringBuilder();
        try {
            if (!isNfe(envEvento, "envEvento")) {
                throw new FalhaSchema("envEvento");
            }
            idLote = texto(envEvento, "idLote");
            if (eventos.isEmpty()) {
                throw new FalhaSchema("evento");
            }
            for (Element evento : eventos) {
                retornos.append(retEvento(evento, dhRegEvento));
            }
        } catch (FalhaSchema e) {
            cStat = e.cStat;
            xMotivo = e.getMessage();
            retornos.setLength(0);
        }
        StringBuilder ret = new StringBuilder("<retEnvEvento versao=\"1.00\" xmlns=\"" + NS + "\">");
        tag(ret, "idLote", idLote);
        tag(ret, "tpAmb", primeiro == null ? "2" : valorOu(primeiro, "tpAmb", "2"));
        tag(ret, "verAplic", VER_APLIC);
        tag(ret, "cOrgao", primeiro == null ? "" : valorOu(primeiro, "cOrgao", ""));
        tag(ret, "cStat", cStat);
        tag(ret, "xMotivo", xMotivo);
        return ret.append(retornos).append("</retEnvEvento>").toString();
    }

    /** Confere um evento de cancelamento e devolve o seu retEvento; o registrado fica no registro. */
    private String retEvento(Element evento, String dhRegEvento) throws Exception {
        Element inf = obrigatorio(evento, "infEvento");
        String chave = texto(inf, "chNFe");
        String tpEvento = texto(inf, "tpEvento");
        String autor = valorOu(inf, "CNPJ", null);
        if (autor == null) {
            autor = texto(inf, "CPF");
        }
        Registro.Nota nota = null;
        String nProt = null;
        String cStat = "135";
        String xMotivo = "Evento registrado e vinculado a NF-e";
        try {
            if (!"110111".equals(tpEvento)) {
                throw new Rejeicao("491", "Rejeição: O tpEvento informado inválido");
            }
            Element detEvento = obrigatorio(inf, "detEvento");
            String nProtNFe = texto(detEvento, "nProt");
            int xJust = texto(detEvento, "xJust").length();
            if (xJust < 15 || xJust > 255) {
                throw new FalhaSchema("xJust");
            }
            confereAssinatura(inf, autor, "Autor");
            if (!digitoConfere(chave)) {
                throw new Rejeicao("236", "Rejeição: Chave de Acesso com dígito verificador inválido");
            }
            if (!chave.substring(6, 20).equals(zeros(autor, 14))) {
                throw new Rejeicao("574", "Rejeição: O autor do evento diverge do emissor da NF-e");
            }
            nota = registro.nota(chave);
            if (nota == null) {
                Registro.Nota outra = registro.mesmoNumero(chave);
                throw new Rejeicao("494", "Rejeição: Chave de Acesso inexistente" + (outra == null ? "" : " [chNFe:" + outra.chave + "]"));
            }
            if (nota.isCancelada()) {
                throw new Rejeicao("573", "Rejeição: Duplicidade de Evento");
            }
            if (!nota.nProt.equals(nProtNFe)) {
                throw new Rejeicao("222", "Rejeição: Protocolo de Autorização de Uso difere do cadastrado");
            }
            nProt = registro.novoProtocolo(chave.substring(0, 2));
        } catch (Rejeicao r) {
            cStat = r.cStat;
            xMotivo = r.getMessage();
        }

        StringBuilder ret = new StringBuilder("<retEvento versao=\"1.00\" xmlns=\"" + NS + "\"><infEvento>");
        tag(ret, "tpAmb", valorOu(inf, "tpAmb", ""));
        tag(ret, "verAplic", VER_APLIC);
        tag(ret, "cOrgao", valorOu(inf, "cOrgao", ""));
        tag(ret, "cStat", cStat);
        tag(ret, "xMotivo", xMotivo);
        tag(ret, "chNFe", chave);
        tag(ret, "tpEvento", tpEvento);
        if (nProt != null) {
            tag(ret, "xEvento", "Cancelamento registrado");
        }
        tag(ret, "nSeqEvento", valorOu(inf, "nSeqEvento", ""));
        tag(ret, "dhRegEvento", dhRegEvento);
        if (nProt != null) {
            tag(ret, "nProt", nProt);
        }
        ret.append("</infEvento></retEvento>");
        if (nProt != null) {
            registro.cancela(nota, "<procEventoNFe versao=\"1.00\" xmlns=\"" + NS + "\">" + SefazStandIn.serializa(evento) + ret
                    + "</procEventoNFe>");
        }
        return ret.toString();
    }

    // ------------------------------------------------------------------ NFeStatusServico4

    String status(Element consStatServ) {
        String cStat = "107";
        String xMotivo = "Serviço em Operação";
        try {
            if (!isNfe(consStatServ, "consStatServ")) {
                throw new FalhaSchema("consStatServ");
            }
            texto(consStatServ, "tpAmb");
            texto(consStatServ, "cUF");
            if (!"STATUS".equals(texto(consStatServ, "xServ"))) {
                throw new FalhaSchema("xServ");
            }
        } catch (Rejeicao r) {
            cStat = r.cStat;
            xMotivo = r.getMessage();
        }
        StringBuilder ret = new StringBuilder("<retConsStatServ versao=\"4.00\" xmlns=\"" + NS + "\">");
        tag(ret, "tpAmb", valorOu(consStatServ, "tpAmb", "2"));
        tag(ret, "verAplic", VER_APLIC);
        tag(ret, "cStat", cStat);
        tag(ret, "xMotivo", xMotivo);
        tag(ret, "cUF", valorOu(consStatServ, "cUF", ""));
        tag(ret, "dhRecbto", agora());
        if ("107".equals(cStat)) {
            tag(ret, "tMed", "1");
        }
        return ret.append("</retConsStatServ>").toString();
    }

    // ------------------------------------------------------------------ assinatura

    /**
     * Confere a assinatura XML-DSig do elemento (a Signature fica no elemento pai) com a chave do certificado que ela
     * traz, e o titular do certificado contra o emitente/autor; devolve o DigestValue.
     */
    private static String confereAssinatura(Element assinado, String documento, String quem) throws Rejeicao {
        Element assinatura = null;
        for (Node n = assinado.getParentNode().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && XMLSignature.XMLNS.equals(n.getNamespaceURI()) && "Signature".equals(n.getLocalName())) {
                assinatura = (Element) n;
            }
        }
        if (assinatura == null) {
            throw new FalhaSchema("Signature");
        }
        assinado.setIdAttribute("Id", true);
        X509Certificate[] certificado = new X509Certificate[1];
        DOMValidateContext ctx = new DOMValidateContext(new KeySelector() {
            @Override
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                    throws KeySelectorException {
                if (certificado[0] == null) {
                    throw new KeySelectorException("Assinatura sem certificado");
                }
                return () -> certificado[0].getPublicKey();
            }
        }, assinatura);
        ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // RSA-SHA1, o padrão da NF-e
        try {
            XMLSignature xs = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            certificado[0] = certificado(xs.getKeyInfo());
            if (certificado[0] == null) {
                throw new Rejeicao("290", "Rejeição: Certificado Assinatura inválido");
            }
            try {
                certificado[0].checkValidity();
            } catch (CertificateException e) {
                throw new Rejeicao("291", "Rejeição: Certificado Assinatura Data Validade");
            }
            Matcher cn = CN_DOCUMENTO.matcher(certificado[0].getSubjectX500Principal().getName());
            if (!cn.find()) {
                throw new Rejeicao("292", "Rejeição: Certificado Assinatura sem CNPJ");
            }
            String titular = cn.group(1);
            boolean mesmoTitular = titular.length() == 14 && documento.length() == 14
                    ? titular.substring(0, 8).equals(documento.substring(0, 8)) : titular.equals(documento);
            if (!mesmoTitular) {
                throw new Rejeicao("213", "Rejeição: CNPJ-Base do " + quem + " difere do CNPJ-Base do Certificado Digital");
            }
            List<?> referencias = xs.getSignedInfo().getReferences();
            Reference ref = referencias.size() == 1 ? (Reference) referencias.get(0) : null;
            if (ref == null || !("#" + assinado.getAttribute("Id")).equals(ref.getURI())
                    || !SignatureMethod.RSA_SHA1.equals(xs.getSignedInfo().getSignatureMethod().getAlgorithm())
                    || !DigestMethod.SHA1.equals(ref.getDigestMethod().getAlgorithm())) {
                throw new Rejeicao("298", "Rejeição: Assinatura difere do padrão do Sistema");
            }
            if (!xs.validate(ctx)) {
                throw new Rejeicao("297", "Rejeição: Assinatura difere do calculado");
            }
            return Base64.getEncoder().encodeToString(ref.getDigestValue());
        } catch (Rejeicao r) {
            throw r;
        } catch (Exception e) {
            throw new Rejeicao("298", "Rejeição: Assinatura difere do padrão do Sistema");
        }
    }

    private static X509Certificate certificado(KeyInfo keyInfo) {
        if (keyInfo == null) {
            return null;
        }
        for (Object item : keyInfo.getContent()) {
            if (item instanceof X509Data) {
                for (Object dado : ((X509Data) item).getContent()) {
                    if (dado instanceof X509Certificate) {
                        return (X509Certificate) dado;
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ chave de acesso e XML

    /** 44 dígitos com o dígito verificador (módulo 11) certo. */
    static boolean digitoConfere(String chave) {
        if (chave == null || !chave.matches("\\d{44}")) {
            return false;
        }
        int soma = 0;
        int peso = 2;
        for (int i = 42; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return (resto < 2 ? 0 : 11 - resto) == chave.charAt(43) - '0';
    }

    private static String zeros(String numero, int tamanho) {
        StringBuilder sb = new StringBuilder(numero);
        while (sb.length() < tamanho) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    private static String agora() {
        return OffsetDateTime.now(ZoneOffset.ofHours(-3)).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static boolean isNfe(Element el, String nome) {
        return NS.equals(el.getNamespaceURI()) && nome.equals(el.getLocalName());
    }

    /** Filhos diretos com o nome. */
    private static List<Element> filhos(Element pai, String nome) {
        List<Element> ret = new ArrayList<>();
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && NS.equals(n.getNamespaceURI()) && nome.equals(n.getLocalName())) {
                ret.add((Element) n);
            }
        }
        return ret;
    }

    /** Primeiro descendente com o nome, ou null. */
    private static Element elemento(Element pai, String nome) {
        NodeList lista = pai.getElementsByTagNameNS(NS, nome);
        return lista.getLength() == 0 ? null : (Element) lista.item(0);
    }

    private static Element obrigatorio(Element pai, String nome) throws FalhaSchema {
        Element el = elemento(pai, nome);
        if (el == null) {
            throw new FalhaSchema(nome);
        }
        return el;
    }

    private static String texto(Element pai, String nome) throws FalhaSchema {
        String v = valorOu(pai, nome, "");
        if (v.isEmpty()) {
            throw new FalhaSchema(nome);
        }
        return v;
    }

    private static String valorOu(Element pai, String nome, String padrao) {
        Element el = elemento(pai, nome);
        return el == null ? padrao : el.getTextContent().trim();
    }

    private static BigDecimal valor(Element pai, String nome) throws FalhaSchema {
        try {
            return new BigDecimal(texto(pai, nome));
        } catch (NumberFormatException e) {
            throw new FalhaSchema(nome);
        }
    }

    private static BigDecimal valorOuZero(Element pai, String nome) throws FalhaSchema {
        return elemento(pai, nome) == null ? BigDecimal.ZERO : valor(pai, nome);
    }

    private static BigDecimal soma(Element pai, String nome) throws FalhaSchema {
        BigDecimal soma = BigDecimal.ZERO;
        NodeList lista = pai.getElementsByTagNameNS(NS, nome);
        for (int i = 0; i < lista.getLength(); i++) {
            try {
                soma = soma.add(new BigDecimal(lista.item(i).getTextContent().trim()));
            } catch (NumberFormatException e) {
                throw new FalhaSchema(nome);
            }
        }
        return soma;
    }

    private static void compara(BigDecimal somatorio, Element total, String nome, String cStat, String xMotivo) throws Rejeicao {
        if (somatorio.compareTo(valor(total, nome)) != 0) {
            throw new Rejeicao(cStat, xMotivo);
        }
    }

    private static void tag(StringBuilder sb, String nome, String valor) {
        sb.append('<').append(nome).append('>').append(escapa(valor)).append("</").append(nome).append('>');
    }

    static String escapa(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
