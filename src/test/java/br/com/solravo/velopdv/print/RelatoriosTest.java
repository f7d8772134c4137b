package br.com.solravo.velopdv.print;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.dfe.util.UtilXML;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.dfe.VendaNFCe;
import br.com.solravo.velopdv.print.viewer.ElevaViewer2;
import br.com.solravo.velopdv.util.UUIDUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;


import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Os layouts de src/main/reports, compilados como o build os compila (CompilaRelatorios, nos três tamanhos), preenchidos
 * com os parâmetros que os chamadores põem, sobre o banco de teste (bash db/servidor.sh) ou o XML do documento fiscal.
 * Precisa de tela (xvfb-run), como o Global.
 */
class RelatoriosTest {

    static final String CHAVE = "35250111222333000181650010000000421000000423";

    static final String NFE = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe versao=\"4.00\" Id=\"NFe" + CHAVE + "\">"
            + "<ide><cUF>35</cUF><cNF>00000042</cNF><natOp>VENDA</natOp><mod>65</mod><serie>1</serie><nNF>42</nNF>"
            + "<dhEmi>2025-01-10T10:20:30-03:00</dhEmi><tpNF>1</tpNF><idDest>1</idDest><cMunFG>3550308</cMunFG><tpImp>4</tpImp>"
            + "<tpEmis>1</tpEmis><cDV>3</cDV><tpAmb>2</tpAmb><finNFe>1</finNFe><indFinal>1</indFinal><indPres>1</indPres>"
            + "<indIntermed>0</indIntermed><procEmi>0</procEmi><verProc>VeloPDV</verProc></ide>"
            + "<emit><CNPJ>11222333000181</CNPJ><xNome>Mercado Teste Ltda</xNome><enderEmit><xLgr>Rua do Teste</xLgr><nro>100</nro>"
            + "<xBairro>Centro</xBairro><cMun>3550308</cMun><xMun>Sao Paulo</xMun><UF>SP</UF><CEP>01001000</CEP><cPais>1058</cPais>"
            + "<xPais>BRASIL</xPais></enderEmit><IE>110042490114</IE><CRT>1</CRT></emit>"
            + "<dest><CPF>52998224725</CPF><indIEDest>9</indIEDest></dest>"
            + item(1, "ARROZ TIPO 1 5KG", "1.0000", "27.90", "27.90") + item(2, "FEIJAO CARIOCA 1KG", "2.0000", "8.49", "16.98")
            + "<total><ICMSTot><vBC>0.00</vBC><vICMS>0.00</vICMS><vICMSDeson>0.00</vICMSDeson><vFCP>0.00</vFCP><vBCST>0.00</vBCST>"
            + "<vST>0.00</vST><vFCPST>0.00</vFCPST><vFCPSTRet>0.00</vFCPSTRet><vProd>44.88</vProd><vFrete>0.00</vFrete><vSeg>0.00</vSeg>"
            + "<vDesc>0.50</vDesc><vII>0.00</vII><vIPI>0.00</vIPI><vIPIDevol>0.00</vIPIDevol><vPIS>0.00</vPIS><vCOFINS>0.00</vCOFINS>"
            + "<vOutro>0.00</vOutro><vNF>44.38</vNF><vTotTrib>7.27</vTotTrib></ICMSTot></total><transp><modFrete>9</modFrete></transp>"
            + "<pag><detPag><tPag>01</tPag><vPag>50.00</vPag></detPag><vTroco>5.62</vTroco></pag></infNFe>"
            + "<infNFeSupl><qrCode><![CDATA[https://127.0.0.1:8443/qrcode?p=" + CHAVE + "|2|2|1|0A1B2C]]></qrCode>"
            + "<urlChave>https://127.0.0.1:8443/consulta</urlChave></infNFeSupl>"
            + "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignatureValue>AAAA</SignatureValue></Signature></NFe>";

    static final String PROT_NFE = "<protNFe versao=\"4.00\"><infProt><tpAmb>2</tpAmb><verAplic>SP</verAplic><chNFe>" + CHAVE
            + "</chNFe><dhRecbto>2025-01-10T10:20:31-03:00</dhRecbto><nProt>135250000000042</nProt><digVal>AAAA</digVal>"
            + "<cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe>";

    static final String CFE = "<CFe><infCFe Id=\"CFe35250111222333000181590001234560000420000421\" versao=\"0.08\">"
            + "<ide><cUF>35</cUF><cNF>000042</cNF><mod>59</mod><nserieSAT>000123456</nserieSAT><nCFe>000042</nCFe>"
            + "<dEmi>20250110</dEmi><hEmi>102030</hEmi><cDV>1</cDV><tpAmb>2</tpAmb><CNPJ>16716114000172</CNPJ>"
            + "<assinaturaQRCODE>QRASSINATURA</assinaturaQRCODE><numeroCaixa>001</numeroCaixa></ide>"
            + "<emit><CNPJ>11222333000181</CNPJ><xNome>Mercado Teste Ltda</xNome><enderEmit><xLgr>Rua do Teste</xLgr><nro>100</nro>"
            + "<xBairro>Centro</xBairro><xMun>Sao Paulo</xMun><CEP>01001000</CEP></enderEmit><IE>110042490114</IE></emit>"
            + "<dest><CPF>52998224725</CPF></dest>"
            + "<det nItem=\"1\"><prod><cProd>1</cProd><xProd>ARROZ TIPO 1 5KG</xProd><uCom>UN</uCom><qCom>1.0000</qCom>"
            + "<vUnCom>27.90</vUnCom><vProd>27.90</vProd></prod></det>"
            + "<total><vCFe>27.90</vCFe><vCFeLei12741>4.52</vCFeLei12741></total>"
            + "<pgto><MP><cMP>01</cMP><vMP>30.00</vMP></MP><vTroco>2.10</vTroco></pgto></infCFe></CFe>";

    static final String CFE_CANC = "<CFeCanc><infCFe Id=\"CFe35250111222333000181590001234560000430000437\" "
            + "chCanc=\"CFe35250111222333000181590001234560000420000421\"><ide><nserieSAT>000123456</nserieSAT><nCFe>000043</nCFe>"
            + "<dEmi>20250110</dEmi><hEmi>103000</hEmi><assinaturaQRCODE>QRCANC</assinaturaQRCODE></ide>"
            + "<total><vCFe>27.90</vCFe></total></infCFe></CFeCanc>";

    static final UUID VENDA_UUID = UUID.randomUUID();
    static final UUID ITEM_UUID = UUID.randomUUID();

    @BeforeAll
    static void dados() throws Exception {
        limpar();
        DadosTeste.carregar();
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.execute("INSERT INTO caixaabertura (caixaAberturaUnicoId, dataAbertura, horaAbertura, elevaEmpresaId, elevaUsuarioId, "
                    + "elevaPdvId, isSituacao, dataFechamento, horaFechamento) VALUES ('P9.1', CURDATE(), CURTIME(), 1, 1, 1, 1, CURDATE(), CURTIME())");
            st.execute("INSERT INTO caixasangriasuprimento (caixaSangriaSuprimentoUnicoId, caixaAberturaUnicoId, valor, isSangriaSuprimento, "
                    + "isAberturaFechamento, observacao, dataLancamento, horaLancamento, elevaUsuarioId, elevaEmpresaId) VALUES "
                    + "('P9.2', 'P9.1', 100.00, 1, 1, 'Troco inicial', CURDATE(), CURTIME(), 1, 1), "
                    + "('P9.3', 'P9.1', 40.00, 0, 0, 'Recolhimento', CURDATE(), CURTIME(), 1, 1)");
            st.execute("INSERT INTO caixafechamento (caixaAberturaUnicoId, formaRecebimentoId, valor, valorInformado) VALUES "
                    + "('P9.1', 1, 104.38, 100.00), ('P9.1', 4, 10.00, 10.00)");
            st.execute("INSERT INTO venda (vendaUnicoId, elevaEmpresaId, elevaUsuarioId, dataInicio, horaInicio, dataFim, horaFim, "
                    + "caixaAberturaUnicoId, valorProdutos, descontoTotalVenda, valorTotalVenda, valorTroco, pessoaId, nomeRazaoSocial, "
                    + "cpfCnpj, senhaEntrega) VALUES ('P9.4', 1, 1, CURDATE(), CURTIME(), CURDATE(), CURTIME(), 'P9.1', 44.88, 0.50, "
                    + "44.38, 5.62, 1, 'Cliente Teste', '52998224725', '')");
            try (PreparedStatement ps = con.prepareStatement("UPDATE venda SET vendaUUID = ? WHERE vendaUnicoId = 'P9.4'")) {
                ps.setBytes(1, UUIDUtil.UUIDToBytes(VENDA_UUID));
                ps.executeUpdate();
            }
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO vendaproduto (vendaProdutoUUID, vendaUnicoId, numItem, produtoId, "
                    + "produto, unidade, codBarras, quantidade, valorUnitario, valorTotal, elevaEmpresaId, isCancelado) VALUES "
                    + "(?, 'P9.4', 1, 1, 'ARROZ TIPO 1 5KG', 'UN', '7891000000014', 1, 27.90, 27.90, 1, 0), "
                    + "(?, 'P9.4', 2, 2, 'FEIJAO CARIOCA 1KG', 'UN', '7891000000021', 2, 8.49, 16.98, 1, 0)")) {
                ps.setBytes(1, UUIDUtil.UUIDToBytes(ITEM_UUID));
                ps.setBytes(2, UUIDUtil.UUIDToBytes(UUID.randomUUID()));
                ps.executeUpdate();
            }
            st.execute("INSERT INTO vendarecebimento (vendaUnicoId, valorRecebido, valorRecebimento, formaRecebimentoId, isCancelado) "
                    + "VALUES ('P9.4', 50.00, 44.38, 1, 0)");
            st.execute("INSERT INTO conta (contaUnicoId, registroUnicoId, elevaEmpresaId, pessoaId, valor, dataEmissao) "
                    + "VALUES ('P9.5', 'P9.4', 1, 1, 44.38, CURDATE())");
            st.execute("INSERT INTO contaparcela (contaUnicoId, contaParcelaUnicoId, pessoaId, nomeRazaoSocial, documento, parcela, "
                    + "dataVencimento, valorParcela, elevaEmpresaId, codBarras, multaAtraso, jurosAtraso) VALUES "
                    + "('P9.5', 'P9.6', 1, 'Cliente Teste', 'P9.4', '1/2', CURDATE() + INTERVAL 30 DAY, 22.19, 1, '2000000000091', 2, 1), "
                    + "('P9.5', 'P9.7', 1, 'Cliente Teste', 'P9.4', '2/2', CURDATE() + INTERVAL 60 DAY, 22.19, 1, '2000000000092', 2, 1)");
            st.execute("INSERT INTO contapagamento (contaParcelaUnicoId, formaRecebimentoId, elevaUsuarioId, valor, dataPagamento, "
                    + "horaPagamento, contaPacotePagamentoUnicoId, valorJuros) VALUES ('P9.6', 1, 1, 22.19, CURDATE(), CURTIME(), '9001', 0)");
        }
    }

    @AfterAll
    static void limpar() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement()) {
            st.execute("DELETE FROM caixaabertura WHERE caixaAberturaUnicoId = 'P9.1'");
            st.execute("DELETE FROM caixasangriasuprimento WHERE caixaAberturaUnicoId = 'P9.1'");
            st.execute("DELETE FROM caixafechamento WHERE caixaAberturaUnicoId = 'P9.1'");
            st.execute("DELETE FROM venda WHERE vendaUnicoId = 'P9.4'");
            st.execute("DELETE FROM vendaproduto WHERE vendaUnicoId = 'P9.4'");
            st.execute("DELETE FROM vendarecebimento WHERE vendaUnicoId = 'P9.4'");
            st.execute("DELETE FROM conta WHERE contaUnicoId = 'P9.5'");
            st.execute("DELETE FROM contaparcela WHERE contaUnicoId = 'P9.5'");
            st.execute("DELETE FROM contapagamento WHERE contaPacotePagamentoUnicoId = '9001'");
        }
    }

    @Test
    void cadaLayoutCompilaNosTresTamanhosEPreencheComOsParametrosDoChamador() throws Exception {
        Document nfce = NFCeImprimir.documento(UtilXML.buildNFeProc(NFE, PROT_NFE));
        Document cfe = NFCeImprimir.documento(CFE);
        Document cancelamento = NFCeImprimir.documento("<cancelamento>" + CFE_CANC + CFE + "</cancelamento>");
        String dec = new DecimalFormat("#,##0.00").format(new BigDecimal("44.38"));

        File[] layouts = new File("src/main/reports").listFiles((pasta, nome) -> nome.endsWith(".jrxml"));
        assertTrue(layouts != null && layouts.length >= 19, "layouts em src/main/reports");
        for (TamanhoImpressao tamanho : TamanhoImpressao.values()) {
            for (File layout : layouts) {
                String nome = layout.getName().replace(".jrxml", "");
                JasperDesign design = JRXmlLoader.load(layout);
                CompilaRelatorios.ajustarLargura(design, tamanho);
                JasperReport relatorio = JasperCompileManager.compileReport(design);
                HashMap<String, Object> p = new HashMap<>();
                JasperPrint impressao;
                String esperado;
                switch (nome) {
                    case "DanfeNFCe_v1_print":
                        impressao = NFCeImprimir.preencher(relatorio, nfce, Map.of("vContingencia", false, "vResumido", false));
                        esperado = "FEIJAO CARIOCA 1KG";
                        break;
                    case "DanfeNFe_v1_print":
                        impressao = NFeImprimir.preencher(relatorio, nfce);
                        esperado = "VALOR TOTAL DA NOTA: R$ " + dec;
                        break;
                    case "Extrato_SAT":
                        p.put("XML_DATA_DOCUMENT", cfe);
                        p.put("vEmpresaId", 1);
                        impressao = JasperFillManager.fillReport(relatorio, p, new JRXmlDataSource(cfe));
                        esperado = "ARROZ TIPO 1 5KG";
                        break;
                    case "Extrato_SAT_Cancelamento":
                        p.put("XML_DATA_DOCUMENT", cancelamento);
                        impressao = JasperFillManager.fillReport(relatorio, p, new JRXmlDataSource(cancelamento));
                        esperado = "3525 0111 2223 3300 0181 5900 0123 4560 0004 3000 0437";
                        break;
                    default:
                        esperado = parametrosDoChamador(nome, p);
                        try (Connection con = ConexaoManager.getConnexaoLocal()) {
                            impressao = JasperFillManager.fillReport(relatorio, p, con);
                        }
                        break;
                }
                String texto = texto(impressao);
                assertFalse(impressao.getPages().isEmpty(), nome + " " + tamanho + ": sem páginas");
                assertTrue(texto.contains(esperado), nome + " " + tamanho + ": falta \"" + esperado + "\" em:\n" + texto);
            }
        }
    }

    @Test
    void danfceDeUmNfeProcGravadoTrazAChaveDeAcessoEOTotal() throws Exception {
        String localSalvarXML = Global.localSalvarXML;
        Global.localSalvarXML = Files.createTempDirectory("danfce").toString();
        VendaNFCe vendaNFCe = new VendaNFCe(CHAVE, VendaNFCe.Modelo.NFCE);
        vendaNFCe.setDhEmi("2025-01-10T10:20:30-03:00");
        vendaNFCe.setXml(UtilXML.buildNFeProc(NFE, PROT_NFE));
        vendaNFCe.salvarArquivo(VendaNFCe.TipoArquivo.XML); // onde NFCeEnviar grava o nfeProc autorizado

        vendaNFCe.setIsContingencia(1); // emitida em contingência e autorizada depois: o XML gravado traz o protocolo
        String texto;
        try {
            texto = texto(reimpressao(vendaNFCe));
        } finally {
            Global.localSalvarXML = localSalvarXML;
        }

        assertTrue(texto.contains(CHAVE.replaceAll("(.{4})", "$1 ").trim()), texto);
        assertTrue(texto.contains("Valor a Pagar R$\n" + new DecimalFormat("#,##0.00").format(new BigDecimal("44.38"))), texto);
        assertTrue(texto.contains("Protocolo de autorização: 135250000000042"), texto);
        assertFalse(texto.contains("CONTINGÊNCIA"), texto);
    }

    /**
     * NFCeImprimir.reimprimir (F9) na visualização: lê reports/&lt;tamanho&gt; da pasta de trabalho como o programa
     * (aqui um link para target/pdv/reports) e devolve o que a visualização mostra.
     */
    private static JasperPrint reimpressao(VendaNFCe vendaNFCe) throws Exception {
        Path reports = Files.createSymbolicLink(Paths.get("reports"), Paths.get("target/pdv/reports").toAbsolutePath());
        Global.mostrarPreview = true;
        try {
            new Thread(() -> NFCeImprimir.reimprimir(vendaNFCe)).start();
            AtomicReference<JasperPrint> impressao = new AtomicReference<>();
            for (int i = 0; i < 1200 && impressao.get() == null; i++) {
                Thread.sleep(50);
                EventQueue.invokeAndWait(() -> {
                    for (Window janela : Window.getWindows()) {
                        JRViewer viewer = janela instanceof ElevaViewer2 && janela.isShowing() ? viewer((Container) janela) : null;
                        if (viewer != null) {
                            try {
                                Field controle = JRViewer.class.getDeclaredField("viewerContext");
                                controle.setAccessible(true);
                                impressao.set(((JRViewerController) controle.get(viewer)).getJasperPrint());
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                            janela.dispose();
                        }
                    }
                });
            }
            if (impressao.get() != null) {
                return impressao.get();
            }
            throw new AssertionError("a reimpressão não abriu");
        } finally {
            Files.delete(reports);
        }
    }

    private static JRViewer viewer(Container pai) {
        for (Component c : pai.getComponents()) {
            JRViewer achado = c instanceof JRViewer ? (JRViewer) c : c instanceof Container ? viewer((Container) c) : null;
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** Os parâmetros que o chamador do layout põe; devolve um texto que o comprovante deve trazer. */
    private static String parametrosDoChamador(String nome, HashMap<String, Object> p) {
        switch (nome) {
            case "comprovanteAberturaCaixa": // AberturaCaixa
                p.put("vId", "P9.1");
                return "ABERTURA DE CAIXA";
            case "comprovanteFechamentoCaixa": // FechamentoCaixa
                p.put("vCaixaAberturaUnicoId", "P9.1");
                p.put("vElevaEmpresaId", 1);
                p.put("vExibirValores", true);
                return "Dinheiro";
            case "comprovanteSangriaSuprimento_PDV": // SuprimentoSangria
                p.put("vNome", "Sangria");
                p.put("vId", "P9.3");
                return "Recolhimento";
            case "comprovanteCredito": // TrocaMercadoria
                p.put("vCodBarras", "2000000000091");
                p.put("vElevaEmpresaId", 1);
                p.put("vValor", new BigDecimal("15.00"));
                p.put("vObservacao", "Troca de mercadoria PDV 1");
                return "Cliente Teste";
            case "cupomTroca": // CupomTrocaService.imprimeCupomTrocaVenda
                p.put("vVendaUUID", VENDA_UUID.toString());
                p.put("vElevaEmpresaId", 1);
                return VENDA_UUID.toString().replace("-", ""); // o que a troca (Cupom de troca) pesquisa
            case "cupomTrocaItem": // CupomTrocaService.imprimeCupomTrocaItem
                p.put("vVendaProdutoUUID", ITEM_UUID);
                return ITEM_UUID.toString().replace("-", "");
            case "PIXQrCode": // PopPIXQRcode
                p.put("linkQrCode", new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB));
                return "PAGAMENTO PIX";
            case "RelatorioGerencial": // ElevaTEFUtils
                p.put("vTitulo", "Relatorio Gerencial");
                p.put("vIsTitulo", false);
                p.put("vMensagem", ("VIA CLIENTE\nVALOR  10,00".replaceAll("\n", "!!") + "\r!!\r!!").replaceAll("  ", ":;"));
                p.put("vRodape", "");
                return "VIA CLIENTE\nVALOR  10,00";
            case "Carne_PDV": // ReimpressaoCarne (banco da retaguarda)
                p.put("param0", "P9.5");
                p.put("isConfissaoDivida", 0);
                p.put("veloId", 1);
                return "CARNÊ - PARCELA 2/2";
            case "Carne_PDV_Confissao": // ImprimirGeral.verificaCarne
                p.put("valorTotal", new BigDecimal("44.38"));
                p.put("nomeSacado", "Cliente Teste");
                p.put("razaosocial", "Mercado Teste Ltda");
                p.put("numeroDocumento", 42);
                p.put("elevaEmpresaId", 1);
                p.put("param0", "P9.5");
                p.put("imprimirItensConfissao", 1);
                p.put("isMostrarSaldoDevedor", 1);
                p.put("saldoDevedor", new BigDecimal("44.38"));
                return "FEIJAO CARIOCA 1KG";
            case "ComprovanteRecebimento_PDV": // RecebimentoParcela
                p.put("param0", "WHERE contaPacotePagamentoUnicoId IN ('9001')");
                p.put("isMostrarSaldoDevedor", 1);
                p.put("saldoDevedor", new BigDecimal("22.19"));
                p.put("veloId", 1);
                return "parc. 1/2";
            case "comprovanteRecebimento_PDV": // ResumoCaixa
                p.put("param0", "WHERE contaPacotePagamentoUnicoId = 9001 ");
                p.put("veloId", 1);
                return "parc. 1/2";
            case "parcelasPagamentos_PDV": // ImpressaoPagamentoParcela
                p.put("param0", "WHERE cp.contaParcelaUnicoId = 'P9.6' ");
                p.put("veloId", 1);
                return "Dinheiro";
            case "Pedido_PDV": // ImprimirVenda
                p.put("vVendaUnicoId", "P9.4");
                return "FEIJAO CARIOCA 1KG";
            case "produtosLocal_PDV": // ImprimirProdutosLocal
                p.put("vVendaUnicoId", "P9.4");
                return "-2";
            default:
                throw new AssertionError("layout sem chamador conhecido: " + nome);
        }
    }

    private static String item(int n, String xProd, String qCom, String vUnCom, String vProd) {
        return "<det nItem=\"" + n + "\"><prod><cProd>" + n + "</cProd><cEAN>SEM GTIN</cEAN><xProd>" + xProd + "</xProd>"
                + "<NCM>10063021</NCM><CFOP>5102</CFOP><uCom>UN</uCom><qCom>" + qCom + "</qCom><vUnCom>" + vUnCom + "</vUnCom>"
                + "<vProd>" + vProd + "</vProd><indTot>1</indTot></prod><imposto><ICMS><ICMSSN102><orig>0</orig><CSOSN>102</CSOSN>"
                + "</ICMSSN102></ICMS></imposto></det>";
    }

    /** Todo o texto impresso, na ordem das páginas. */
    private static String texto(JasperPrint impressao) {
        StringBuilder texto = new StringBuilder();
        for (JRPrintPage pagina : impressao.getPages()) {
            juntar(pagina.getElements(), texto);
        }
        return texto.toString();
    }

    private static void juntar(List<JRPrintElement> elementos, StringBuilder texto) {
        for (JRPrintElement elemento : elementos) {
            if (elemento instanceof JRPrintText) {
                texto.append(((JRPrintText) elemento).getFullText()).append('\n');
            } else if (elemento instanceof JRPrintFrame) {
                juntar(((JRPrintFrame) elemento).getElements(), texto);
            }
        }
    }
}
