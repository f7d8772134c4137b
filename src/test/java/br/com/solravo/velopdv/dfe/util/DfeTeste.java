package br.com.solravo.velopdv.dfe.util;

import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.model.FormaRecebimento;
import br.com.solravo.velopdv.model.PrazoRecebimento;
import br.com.solravo.velopdv.model.Venda;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.model.VendaRecebimento;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Certificado de teste (gerado pelo keytool), empresa e venda de dois itens com duas formas de recebimento. */
public final class DfeTeste {

    static final String NS = "http://www.portalfiscal.inf.br/nfe";
    static final String CNPJ = "11222333000181";
    static final String SENHA = "senha-teste";
    static final String CSC = "CSC-DE-TESTE-0123456789";

    private static ElevaEmpresaCertificado certificado;

    private DfeTeste() {
    }

    /** Certificado A1 autoassinado do CNPJ de teste, carregado no CertificadoService. */
    public static synchronized ElevaEmpresaCertificado certificado() throws Exception {
        if (certificado == null) {
            File dir = Files.createTempDirectory("dfe-teste").toFile();
            File pfx = new File(dir, "teste.pfx");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "teste", "-keyalg", "RSA", "-keysize", "2048",
                    "-sigalg", "SHA256withRSA", "-dname", "CN=EMPRESA TESTE LTDA:" + CNPJ + ", O=Teste, C=BR", "-validity", "30",
                    "-storetype", "PKCS12", "-keystore", pfx.getPath(), "-storepass", SENHA, "-keypass", SENHA, "-noprompt")
                    .redirectErrorStream(true).start();
            String saida = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + saida);
            }
            ElevaEmpresaCertificado eec = new ElevaEmpresaCertificado(Files.readAllBytes(pfx.toPath()), SENHA);
            eec.setAmbienteCertificado(2);
            eec.setModeloCertificado("A1");
            pfx.delete();
            dir.delete();
            certificado = eec;
        }
        if (!CertificadoService.inicializaCertificado(certificado)) {
            throw new IllegalStateException("certificado de teste não carregado");
        }
        return certificado;
    }

    static ElevaEmpresa empresa(ElevaEmpresaCertificado cert) {
        ElevaEmpresa empresa = new ElevaEmpresa(1, "Empresa Teste Ltda", "Loja Teste", CNPJ, "0960000011", 1, "4314902",
                "Rua dos Andradas", "100", "Centro", "Porto Alegre", "RS", "90020-000",
                "", "", "", "", "http://nfce.exemplo.gov.br/consulta", "http://nfce.exemplo.gov.br/consulta",
                "43", "http://nfce.exemplo.gov.br/qrcode", "3", cert);
        empresa.setTokenNFCe(CSC);
        empresa.setTokenId("000001");
        return empresa;
    }

    /**
     * Venda de dois itens: 2 x 10,00 com 1,00 de desconto e 1,5 x 3,99; total 24,99,
     * pago com 20,00 em dinheiro e 9,99 no cartão de crédito (troco 5,00).
     */
    static Venda venda(boolean contingencia) {
        Venda venda = new Venda();
        venda.getItens().add(item(1, "Café Torrado 500g", "2", "10.00", "1.00", "19.00"));
        venda.getItens().add(item(2, "Pão Francês", "1.5", "3.99", "0.00", "5.99"));
        venda.setValorProdutos(new BigDecimal("25.99"));
        venda.setDescontoTotalVenda(new BigDecimal("1.00"));
        venda.setValorTotalVenda(new BigDecimal("24.99"));
        venda.getCliente().setPessoaId(10);
        venda.getCliente().setNomeRazaoSocial("José da Silva");
        venda.getCliente().setCpfCnpj("123.456.789-09");

        VendaRecebimento dinheiro = recebimento(new FormaRecebimento(1, "Dinheiro", "01"), "20.00");
        FormaRecebimento credito = new FormaRecebimento(3, "Cartão de Crédito", "03");
        credito.setIsTEF(1);
        credito.settBand("01");
        VendaRecebimento cartao = recebimento(credito, "9.99");
        cartao.setCnpjCredenciadora(CNPJ);
        cartao.setNumeroTransacao("123456");
        venda.getRecebimentos().add(dinheiro);
        venda.getRecebimentos().add(cartao);

        VendaNFCe nfce = new VendaNFCe(VendaNFCe.Modelo.NFCE);
        nfce.setnNf(123);
        nfce.setSerie(1);
        nfce.setCnf(4567890);
        nfce.setDhEmi(OffsetDateTime.now(ZoneOffset.ofHours(-3)).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        nfce.setChNFce(Utilitarios.gerarChaveNFCe(123, 4567890, contingencia, CNPJ, 1, "43", "65"));
        venda.setVendaNFCe(nfce);
        return venda;
    }

    private static VendaProduto item(int produtoId, String produto, String quantidade, String unitario, String desconto, String total) {
        VendaProduto item = new VendaProduto();
        item.setProdutoId(produtoId);
        item.setNumItem(produtoId);
        item.setProduto(produto);
        item.setUnidade("UN");
        item.setNcm("19059090");
        item.setCfop("5102");
        item.setCstOrigem("0");
        item.setCstCsosn("102");
        item.setCstPis("49");
        item.setCstCofins("49");
        item.setQuantidade(new BigDecimal(quantidade));
        item.setValorUnitarioOriginal(new BigDecimal(unitario));
        item.setValorUnitario(new BigDecimal(unitario));
        item.setValorDescontoTotal(new BigDecimal(desconto));
        item.setValorTotal(new BigDecimal(total));
        return item;
    }

    private static VendaRecebimento recebimento(FormaRecebimento forma, String valor) {
        VendaRecebimento rec = new VendaRecebimento();
        rec.setFormaRecebimento(forma);
        rec.setPrazoRecebimento(new PrazoRecebimento(1, "A vista"));
        rec.setValorRecebimento(new BigDecimal(valor));
        rec.setValorRecebido(new BigDecimal(valor));
        return rec;
    }

    /** Certificado do arquivo de teste, lido de novo do PFX (não do XML). */
    static X509Certificate x509(ElevaEmpresaCertificado cert) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.ByteArrayInputStream(cert.getCertificado()), SENHA.toCharArray());
        return (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
    }

    /** Confere a assinatura do elemento com o Id informado usando a chave pública do certificado. */
    static boolean assinaturaValida(String xml, String elemento, X509Certificate cert) throws Exception {
        Document doc = UtilXML.documentFactory(xml);
        NodeList lista = doc.getElementsByTagNameNS(NS, elemento);
        for (int i = 0; i < lista.getLength(); i++) {
            if (((Element) lista.item(i)).hasAttribute("Id")) {
                ((Element) lista.item(i)).setIdAttribute("Id", true);
            }
        }
        Node assinatura = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), assinatura);
        ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // RSA-SHA1, exigido pela SEFAZ
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
    }

    static String texto(Document doc, String nome) {
        return doc.getElementsByTagNameNS(NS, nome).item(0).getTextContent();
    }

    /** Valor do total da nota (grupo ICMSTot). */
    static BigDecimal total(Document doc, String nome) {
        Element icmsTot = (Element) doc.getElementsByTagNameNS(NS, "ICMSTot").item(0);
        return new BigDecimal(icmsTot.getElementsByTagNameNS(NS, nome).item(0).getTextContent());
    }
}
