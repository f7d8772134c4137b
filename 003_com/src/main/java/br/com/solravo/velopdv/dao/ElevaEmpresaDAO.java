/*
 * Loads the local company's data from the local database into model objects and into the shared
 * static fields of Global, and downloads logo images named by parameters. carregarCertificado and
 * selecionarEmpresaNFCe take the company id and return a new object, or null when nothing is found
 * or an error occurs. carregarSerie and carregaParametros read the company id from
 * Global.elevaEmpresa, so that field must be set before they are called, and they write their
 * results straight into Global. Parameters 85 and 86 call downloadImagemUrl while the parameter
 * rows are being read, which saves the image to disk. Every method catches its own exceptions,
 * logs them and closes the connection, statement and result set.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.util.IniFiles;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ElevaEmpresaDAO {

    /**
     * Chunk size, in bytes, used when copying a downloaded image from the HTTP stream to the file.
     */
    private static final int BUFFER_SIZE = 4096;

/**
 * Returns the company's active certificate, or null when there is none or the query fails. When
 * several active rows exist, rows with isNfce set come first, then the one with the latest
 * dataValidade; LIMIT 1 keeps only that one. For example, an active non-NFC-e row valid to a later
 * date still loses to an active NFC-e row.
 */
public static ElevaEmpresaCertificado carregarCertificado(int id){
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs= null;
        ElevaEmpresaCertificado ret = null;
        try{
            // IFNULL makes a missing modeloCertificado read as 'A1', so callers never see null for
            // the model.
            String strSql = " SELECT "
            		+ "         ec.certificado, "
            		+ "         ec.senha, "
            		+ "         ec.dataValidade, "
            		+ "         ec.elevaEmpresaId, "
            		+ "         ec.nomeArquivo, "
            		+ "         ec.cnpj, "
            		+ "         ec.ambienteCertificado, "
            		+ "         IFNULL(ec.modeloCertificado, 'A1') as modeloCertificado "
            		+ "     FROM "
            		+ "         elevaCertificado ec "
            		+ "     WHERE "
            		+ "         ec.elevaEmpresaId = ? "
            		+ "     AND "
            		+ "         ec.isAtivo = 1 "
            		+ "    ORDER BY "
            		+ "         ec.isNfce DESC, "
            		+ "         ec.dataValidade DESC "
            		+ "     LIMIT 1 ";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, id);
            VeloLog.logInfo(ps);
            rs = ps.executeQuery();
            // No matching row: ret is still null, and the finally block closes the resources
            // before the return.
            if(!rs.next()){return ret;  }

            // The constructor takes the first five columns; cnpj, environment and model are set
            // afterwards through setters.
            ret = new ElevaEmpresaCertificado(rs.getBytes("certificado"), rs.getString("senha"), rs.getDate("dataValidade"), rs.getInt("elevaEmpresaId"), rs.getString("nomeArquivo"));
            ret.setCnpj(rs.getString("cnpj"));
            ret.setAmbienteCertificado(rs.getInt("ambienteCertificado"));
            ret.setModeloCertificado(rs.getString("modeloCertificado"));

        }catch (Exception e){
            // Any failure, including a connection error, is only logged, so the caller gets null
            // in the same way as when no row exists.
            VeloLog.logErro("Erro ao listar o certificado da empresa", e);
            e.printStackTrace();
        }finally{
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    /**
     * Returns the company row joined with its state's service addresses, or null if the id is not
     * found or the query fails. ambienteCertificado chooses one set of endpoint columns for every
     * URL: 1 selects the production columns and any other value selects the columns with the
     * Homologacao suffix. For example, passing 2 fills the NFC-e server with
     * servidorNfceHomologacao.
     */
    public static ElevaEmpresa selecionarEmpresaNFCe(int id, int ambienteCertificado){
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs= null;
        ElevaEmpresa ret = null;

        try{
            // The two subqueries return the company's values for parameters 40 and 41 as tokenNfce
            // and tokenId, or null when the company has no such row.
            String strSql = "SELECT "
                    + "         ee.elevaEmpresaId, "
                    + "         ee.razaoSocial, "
                    + "         ee.nomeFantasia, "
                    + "         IFNULL(ee.cnpj,'') as cnpj, "
                    + "         IFNULL(ee.ie,'') as ie, "
                    + "         IFNULL(ee.im,'') as im, "
                    + "         ee.tipoEnquadramento, "
                    + "         ee.codMunicipio, "
		    		+ "         ee.numPdv, "
                    + "         ee.codMunicipio, "
                    + "         ee.logradouro, "
                    + "         ee.numero, "
                    + "         ee.bairro, "
                    + "         ee.municipio, "
                    + "         ee.uf, "
                    + "         ee.cep, "
                    + "         ee.veloId, "
		    		+ "         (SELECT valor FROM elevaparametroempresa WHERE elevaParametroId = 40 AND elevaEmpresaId = ? LIMIT 1) AS tokenNfce,"
		    		+ "         (SELECT valor FROM elevaparametroempresa WHERE elevaParametroId = 41 AND elevaEmpresaId = ? LIMIT 1) AS tokenId,"
		    		+ "         v.servidorNfce, "
		    		+ "         v.servidorNfceHomologacao, "
		    		+ "         v.servidorNfceCancelar, "
		    		+ "         v.servidorNfceCancelarHomologacao, "
		    		+ "         v.servidorNfe, "
		    		+ "         v.servidorNfeHomologacao, "
		    		+ "         v.servidorNfeCancelar, "
		    		+ "         v.servidorNfeCancelarHomologacao, "
		    		+ "         v.codigoIbgeEstado, "
		    		+ "         v.servidorNfceQrCode, "
		    		+ "         v.servidorNfceHomologacaoQrCode, "
		    		+ "         v.servidorNfeConsultarPorChave, "
		    		+ "         v.servidorNfceConsultarPorChave, "
		    		+ "         v.servidorNfeConsultarHomologacaoPorChave, "
		    		+ "         v.servidorNfceConsultarHomologacaoPorChave, "
		    		+ "         v.servidorNfeInutilizacao, "
		    		+ "         v.servidorNfceInutilizacao, "
		    		+ "         v.servidorNfeInutilizacaoHomologacao, "
		    		+ "         v.servidorNfceInutilizacaoHomologacao, "
		    		+ "         v.nfceRetAutorizacao, "
		    		+ "         v.nfceRetAutorizacaoHomologacao, "
		    		+ "         v.nfceConsultaProtocolo, "
		    		+ "         v.nfceConsultaProtocoloHomologacao, "
		    		+ "         ABS(IF(v.isHorarioVerao = 1, (v.fuso + 1), v.fuso)) AS fuso "
		    		+ "     FROM "
		    		+ "         elevaEmpresa ee "
		    		+ "     LEFT JOIN "
		    		+ "         estado v ON v.estadoId = ee.estadoId "
		    		+ "     WHERE "
		    		+ "         ee.elevaEmpresaId = ? "
		    		+ "     LIMIT 1 ";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // The placeholders are bound in text order. The first two belong to the token
            // subqueries and the third to the WHERE clause, so all three receive the same id.
            ps.setInt(1, id); 
            ps.setInt(2, id); 
            ps.setInt(3, id); 
            rs = ps.executeQuery();
            // Because of LIMIT 1 the loop runs at most once; if it does not run, ret stays null.
            while(rs.next()){
                ret = new ElevaEmpresa(
                        rs.getInt("elevaEmpresaId"),
                        rs.getString("razaoSocial"),
                        rs.getString("nomeFantasia"),
                        rs.getString("cnpj"),
                        rs.getString("ie"),
                        rs.getInt("tipoEnquadramento"),
                        rs.getString("codMunicipio"),
                        rs.getString("logradouro"),
                        rs.getString("numero"),
                        rs.getString("bairro"),
                        rs.getString("municipio"),
                        rs.getString("uf"),
                        rs.getString("cep"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfce") : rs.getString("servidorNfceHomologacao"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfceCancelar") : rs.getString("servidorNfceCancelarHomologacao"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfe") : rs.getString("servidorNfeHomologacao"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfeCancelar") : rs.getString("servidorNfeCancelarHomologacao"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfeConsultarPorChave") : rs.getString("servidorNfeConsultarHomologacaoPorChave"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfceConsultarPorChave") : rs.getString("servidorNfceConsultarHomologacaoPorChave"),
                        rs.getString("codigoIbgeEstado"),
                        ambienteCertificado == 1 ? rs.getString("servidorNfceQrCode") : rs.getString("servidorNfceHomologacaoQrCode"),
                        rs.getString("fuso")
                );

                // The inutilizacao, return-authorization and protocol endpoints are not
                // constructor arguments, so they are set here with the same production or
                // homologacao choice.
                ret.setServidorNfeInutilizacao(ambienteCertificado == 1 ? rs.getString("servidorNfeInutilizacao") : rs.getString("servidorNfeInutilizacaoHomologacao"));
                ret.setServidorNfceInutilizacao(ambienteCertificado == 1 ? rs.getString("servidorNfceInutilizacao") : rs.getString("servidorNfceInutilizacaoHomologacao"));
                ret.setServidorNfceRetAutorizacao(ambienteCertificado == 1 ? rs.getString("nfceRetAutorizacao") : rs.getString("nfceRetAutorizacaoHomologacao"));
                ret.setServidorNfceConsultaProtocolo(ambienteCertificado == 1 ? rs.getString("nfceConsultaProtocolo") : rs.getString("nfceConsultaProtocoloHomologacao"));

            // Token values are copied as stored, with no environment switch; a company without
            // these parameters gets null tokens.
            ret.setTokenNFCe(rs.getString("tokenNfce"));
            ret.setTokenId(rs.getString("tokenId"));
            }

            ElevaEmpresa empresa = ret == null ?Global.elevaEmpresa : ret;
        }catch (Exception e){
            VeloLog.logErro("Erro carregar dados da empresa", e);
            e.printStackTrace();
        }finally{
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    /**
     * Looks up the series for the given PDV id, which is matched against elevaPdvId, under the
     * company in Global.elevaEmpresa, counting only active rows. When a row is found it updates
     * Global.numSerie as well as returning it. When there is no row or an error occurs it returns
     * 0 and leaves Global.numSerie unchanged.
     */
    public static int carregarSerie(int id){
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs=null;
        int ret = 0;
        try{
            String strSql = "SELECT serie FROM elevanumeronfcenfe WHERE elevaEmpresaId = ? AND elevaPdvId = ? AND isAtivo = 1";
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // Reading the company id here throws if Global.elevaEmpresa is null; the catch below
            // logs that and the method returns 0.
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            ps.setInt(2, id);
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            if(rs.next()){
                Global.numSerie = rs.getInt("serie");
                ret = Global.numSerie;
            }
        }catch (Exception e){
            VeloLog.logErro("Erro ao carregar serie", e);
            e.printStackTrace();
        }finally{
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    /**
     * Reads every general parameter that applies to the current company and stores each recognized
     * one in its Global field. Ids the switch does not list are skipped. A parameter that is not
     * in the result leaves its Global field holding whatever it had before.
     */
    public static void carregaParametros(){

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            // The first branch takes the default value from elevaParametro for each parameter that
            // has no override for this company. The second branch takes all of the company's own
            // rows from elevaParametroEmpresa, so an override replaces the default rather than
            // sitting beside it. DISTINCT removes only pairs where both id and value are
            // identical. If the company has two different values for one id, both rows come back
            // and the one read later wins in the switch.
            String strSql = "SELECT DISTINCT"
                + "      elevaParametroId,"
                + "      valor "
                + " FROM ( "
                + "      SELECT"
                + "          ep.elevaParametroId,"
                + "          ep.valor"
                + "      FROM"
                + "          elevaParametro ep"
                + "      WHERE NOT EXISTS ("
                + "          SELECT 1 FROM elevaParametroEmpresa epe"
                + "          WHERE epe.elevaParametroId = ep.elevaParametroId"
                + "          AND epe.elevaEmpresaId = ?"
                + "      )"
                + "      UNION ALL"
                + "      SELECT"
                + "          epe.elevaParametroId,"
                + "          epe.valor"
                + "      FROM"
                + "          elevaParametroEmpresa epe"
                + "      WHERE"
                + "          epe.elevaEmpresaId = ?"
                + " ) AS parametros ";

            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            // Both placeholders take the company id from Global.elevaEmpresa, which must already
            // be loaded; otherwise the outer catch logs the error and nothing is set.
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
            VeloLog.logInfo(ps);
            rs = ps.executeQuery();
            while (rs.next()) {

                // Cases without their own try/catch let an exception escape to the outer catch,
                // and that stops the loop for every row not yet read. For example, an empty value
                // for id 16 makes charAt(0) throw, and the parameters in the remaining rows keep
                // their old values.
                switch (rs.getInt("elevaParametroId")) {

                    case 5: //NUMERO DE CASAS DECIMAIS
                        Global.numCasaDecValor = rs.getInt("valor");
                        break;
                    case 10:
                        Global.isObrigCpfCnpjCadCliente = rs.getInt("valor") == 1;
                        break;
                    case 12: //PERMITE VENDER COM ESTOQUE ZERADO
                        Global.permiteVendaSemEstoque = (rs.getInt("valor") == 1);
                        break;
                    case 16: //DIGITO BALANCA
                        // Only the first character of the stored value is used.
                        Global.digitoBalanca = rs.getString("valor").charAt(0);
                        break;
                    case 17: // Quant ou valor usado na balanca
                        Global.pesoPreco = rs.getInt("valor");
                        break;
                    case 18: //NUMERO DE DIGITOS DO CODIGO DO PRODUTO
                        Global.numDigitoProduto = rs.getInt("valor");
                        // The price/weight digit count is derived from the product digit count.
                        // For example, a value of 5 gives 11 - 5 = 6.
                        Global.numDigitoPrecoPeso = 11 - Global.numDigitoProduto;
                        break;
                    case 21: //Passar qtd na listagem ou tabela?
                        Global.isPassarQtdListagem = rs.getInt("valor") == 1;
                        break;
                    case 22: //Passar qtd se encontar por codigo de barras
                        Global.isPassarQtdBarras = rs.getInt("valor") == 1;
                        break;
                    case 23: //Passar preco na listagem ou tabela?
                        Global.isPassarPrecoListagem = rs.getInt("valor") == 1;
                        break;
                    case 24: //Passar preco se encontar por codigo de barras
                        Global.isPassarPrecoBarras = rs.getInt("valor") == 1;
                        break;
                    case 26: //OBRIGAR ENDERECO NO CADASTRO DE CLIENTE
                        // Flags in this switch are true only when the value is exactly 1; 0, 2 or
                        // any other number gives false.
                        Global.isObrigEnderecoCadCliente = rs.getInt("valor") == 1 ? true : false;
                        break;
                    case 37://PRODUTO ESTOQUE
                        Global.produtoEstoqueId = rs.getInt("valor");
                        break;
                    case 42: //CONTAS A RECEBER
                        try{
                            // The value is expected as an id and a name joined by the literal text
                            // |x|. For example, "7|x|Vendas" sets the id to 7 and the name to
                            // "Vendas". Because of the empty catch, a value without the separator,
                            // or with a non-numeric id, leaves both fields as they were.
                            Global.categoriaReceitaId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                            Global.categoriaReceita = rs.getString("valor").split("\\|x\\|")[1];
                        }catch(Exception e){

                        }
                        break;
                    case 43: //CENTRO DE CUSTO
                        try{
                            // Same id|x|name format as case 42, and again a malformed value leaves
                            // both fields unchanged.
                            Global.centroCustoId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                            Global.centroCusto = rs.getString("valor").split("\\|x\\|")[1];
                        }catch(Exception e){

                        }
                        break;
                    case 44: //CATEGORIA ACRESCIMO
                        try{
                            // Only the id before |x| is used. A value with no separator parses as
                            // a whole, so "12" also sets 12.
                            Global.categoriaAcrescimoId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                        }catch(Exception e){

                        }
                        break;
                    case 45: //CATEGORIA DESCONTO
                        try{
                            Global.categoriaDescontoId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                        }catch(Exception e){

                        }
                        break;
                    case 61: //MENSAGEM DIVIDA
                        // Confissao de divida is on whenever any text is configured. A null value
                        // throws here and ends the loop, as described at the switch.
                        Global.isConfissaoDivida = !rs.getString("valor").equalsIgnoreCase("") ? true : false;
                        break;
                    case 66: //SEMPRE SOLICITAR VENDEDOR
                        Global.isSempreSolicitarVendedor = rs.getInt("valor") == 1 ? true : false;
                        break;
                    case 68: //MENSAGEM RODAPÉ CUPOM
                        Global.rodapeCupom = rs.getString("valor");
                        break;
                    case 69: //MOSTRAR COLUNA ESTOQUE
                        Global.isMostrarEstoque = rs.getInt("valor") == 1;
                        break;
                    case 70://MOSTRAR COLUNA VALOR FECHAMENTO
                        Global.isMostrarValorFechamento = rs.getInt("valor");
                        break;
                    case 71: //TAMANHO DE IMPRESSAO DO CARNE
                        System.out.println("Imprimindo parametro 71");
                        System.out.println(rs.getInt("valor"));
                        // 0 forces A4 for the carne. Any other value makes it follow the general
                        // print size held in Global.tamanhoImpressao at that moment.
                        if(rs.getInt("valor") == 0){
                            Global.tamanhoImpressaoCarne = TamanhoImpressao.IMP_A4;
                        }else{
                            Global.tamanhoImpressaoCarne = Global.tamanhoImpressao;
                        } break;
                    case 73: //VALOR PARA EXIGIR CLIENTE
                        try {
                            // If the value cannot be read as a decimal, the limit falls back to 0.
                            Global.valorExigeCliente = rs.getBigDecimal("valor");
                        } catch (Exception ex) {
                            Global.valorExigeCliente = new BigDecimal(0);
                        }
                        break;
                    case 76: // EXIBIR IMAGENS
                        Global.isImagemProdutos = (rs.getInt("valor") == 1);
                        break;
                    case 77: //SEMPRE SOLICITAR CLIENTE
                        Global.isSempreSolicitarCliente = (rs.getInt("valor") == 1);
                        break;
                    case 80: //SOLICITAR LOGIN AO FECHAR CAIXA
                        try {
                            Global.exigirLoginAoFecharCaixa = (rs.getInt("valor") == 1);
                        } catch (Exception ex) {
                            Global.exigirLoginAoFecharCaixa = true;
                        } break;

                    case 84://USUARIO LOGADO SERA SEMPRE USADO COMO VENDEDOR
                        try {
                            Global.isUsuarioAsVendedor = (rs.getInt("valor") == 1);

                            if (Global.isUsuarioAsVendedor) {
                                // The seller is looked up from Global.usuarioConectado, so that
                                // user must already be set. If the lookup throws, the flag is
                                // reset to false.
                                Global.usuarioVendedor = PessoaDAO.selecionaUsuarioAsVendedor(Global.usuarioConectado);
                            }
                        } catch (Exception ex) {
                            Global.isUsuarioAsVendedor = false;
                        }
                        break;
                    case 85:// LOGO IMPRESSAO CUPOM URL
                        try {
                            Global.urlLogoImpressaoCupom = rs.getString("valor");
                            // An empty URL skips the download and leaves the previous logo file
                            // name as it is.
                            if (!Global.urlLogoImpressaoCupom.equalsIgnoreCase("")) {
                                Global.logoImpressaoCupom = downloadImagemUrl(Global.urlLogoImpressaoCupom);
                                // If the download returns "" because it failed, the logo name
                                // becomes the last path segment of the URL. For example,
                                // ".../img/logo.png" gives "logo.png".
                                if (Global.logoImpressaoCupom.equalsIgnoreCase("")) {
                                    Global.logoImpressaoCupom = Global.urlLogoImpressaoCupom.substring(Global.urlLogoImpressaoCupom.lastIndexOf("/") + 1, Global.urlLogoImpressaoCupom.length());
                                }
                            }
                        } catch (Exception ex) {
                            // An exception clears the URL but leaves the logo file name unchanged.
                            Global.urlLogoImpressaoCupom = "";
                        } break;

                    case 86:// LOGO IMPRESSAO A4 LINK PARA DOWNLOAD
                        try {
                            Global.urlLogoImpressaoA4 = rs.getString("valor");
                            if (!Global.urlLogoImpressaoA4.equalsIgnoreCase("")) {
                                // Same download-then-fallback steps as case 85, applied to the A4
                                // logo.
                                Global.logoImpressaoA4 = downloadImagemUrl(Global.urlLogoImpressaoA4);
                                if (Global.logoImpressaoA4.equalsIgnoreCase("")) {
                                    Global.logoImpressaoA4 = Global.urlLogoImpressaoA4.substring(Global.urlLogoImpressaoA4.lastIndexOf("/") + 1, Global.urlLogoImpressaoA4.length());
                                }
                            }
                        } catch (Exception ex) {
                            Global.urlLogoImpressaoA4 = "";
                        } break;

                    case 87:// POSICAO LOGO IMPRESSAO CUPOM
                        try {
                            Global.posicaoLogoImpressaoCupom = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.posicaoLogoImpressaoCupom = 0;
                        } break;

                    case 88:// POSICAO LOGO IMPRESSAO A4
                        try {
                            Global.posicaoLogoImpressaoA4 = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.posicaoLogoImpressaoA4 = 0;
                        } break;

                    case 89:// MOSTRAR GRADE PRODUTOS NO FECHAMENTO
                        try {
                            Global.isMostrarProdutosFechamento = rs.getInt("valor") == 1;
                        } catch (Exception ex) {
                            Global.isMostrarProdutosFechamento = false;
                        } break;

                    case 90:// MOSTRAR GRADE CONTAS NO FECHAMENTO
                        try {
                            Global.isMostrarContasFechamento = rs.getInt("valor") == 1;
                        } catch (Exception ex) {
                            Global.isMostrarContasFechamento = false;
                        } break;

                    case 92: // Autorizar XML
                        try {
                            Global.AutXML = rs.getString("valor");
                        } catch (Exception ex) {
                            Global.AutXML = "";
                        } break;

                    case 95:// Bloquear multiplicador
                        try {
                            Global.bloquearMultiplicador = rs.getInt("valor");

                            // Values 0 and 2 also turn off both quantity prompts, overriding
                            // whatever cases 21 and 22 set if their rows were read earlier. If the
                            // value cannot be read, 1 is stored and the prompts are left alone.
                            if (Global.bloquearMultiplicador == 0 || Global.bloquearMultiplicador == 2) {
                                Global.isPassarQtdBarras = false;
                                Global.isPassarQtdListagem = false;
                            }
                        } catch (Exception ex) {
                            Global.bloquearMultiplicador = 1;
                        } break;

                    case 96: //imprimir itens de uma confissao ou quitacao
                        try {
                            Global.imprimirItensConfissao = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.imprimirItensConfissao = 0;
                        } break;

                    case 98: //imprimir desconto na venda
                        Global.isImprimirDescontoItemPedido = rs.getInt("valor");
                        break;

                    case 99:// ESTOQUE SEPARADO
                        try {
                            Global.isParametroEstoqueSeparado = rs.getInt("valor") == 1;
                        } catch (Exception ex) {
                            Global.isParametroEstoqueSeparado = false;
                        } break;

                    case 108://Imprimir saldo devedor
                        try {
                            Global.isMostrarSaldoDevedor = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.isMostrarSaldoDevedor = 0;
                        } break;

                    case 109:// SOLICITAR IMPRESSAO DO CARNE
                        try {
                            Global.isSolicitacaoImpressaoCarne = rs.getInt("valor");
                        } catch (Exception ex) {
                            // When the value cannot be read, 2 is used.
                            Global.isSolicitacaoImpressaoCarne = 2;
                        } break;

                    case 110://OCULTAR FINALIZACAO RAPIDA
                        try {
                            // The value is first written under [GERAL] IS_BLOQUEAR_FINRAPIDA in
                            // VELO.INI, and the Global field then takes the value read back from
                            // that file. If either step throws, the field is set to 0.
                            IniFiles ini = new IniFiles("VELO.INI");
                            ini.setInt("GERAL", "IS_BLOQUEAR_FINRAPIDA", rs.getInt("valor"));
                            Global.isOcultarFinalizacaoRapida = ini.getInt("GERAL", "IS_BLOQUEAR_FINRAPIDA");
                        } catch (Exception e) {
                            Global.isOcultarFinalizacaoRapida = 0;
                        } break;
                }
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao carregar parametros gerais", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Baixar imagem usando o caminho informado.
     *
     * @param urlImagem endereco da imagem
     * @return nome do arquivo salvo, ou vazio se o download falhar
     */
    public static String downloadImagemUrl(String urlImagem) {
        // Saves the image with an empty path prefix, so the file lands in the process working
        // directory.
        return downloadImagemUrl(urlImagem, "");
    }

    /**
     * Downloads urlImagem and writes it to patch followed by the file name. patch is joined as
     * plain text, so it must end with a separator to name a folder. Returns the saved file name,
     * or "" when the response is not 200 OK or any step fails. No exception reaches the caller.
     */
    public static String downloadImagemUrl(String urlImagem, String patch) {
        String nomeArquivo = "";

        try {
            URL url = new URL(urlImagem);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            int responseCode = httpConn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String fileName = "";
                String disposition = httpConn.getHeaderField("Content-Disposition");

                //Verificar nome do arquivo
                if (disposition != null) {
                    // The name is taken from the Content-Disposition header when one is present.
                    // The code skips "filename=" plus one more character and drops the last
                    // character, which removes the surrounding quotes: filename="logo.png" gives
                    // logo.png. If the header exists but has no filename= after position 0,
                    // fileName stays "".
                    int index = disposition.indexOf("filename=");
                    if (index > 0) {
                        fileName = disposition.substring(index + 10, disposition.length() - 1);
                    }
                } else {
                    // Without the header, the name is the text after the last slash of the URL.
                    // For example, ".../img/logo.png" gives "logo.png".
                    fileName = urlImagem.substring(urlImagem.lastIndexOf("/") + 1, urlImagem.length());
                }
                // Removes any directory part that came from the header or the URL, so the file is
                // written directly under patch.
                fileName = nomeArquivoSemDiretorio(fileName);

                // Try-with-resources closes both the HTTP stream and the file, even when the copy
                // fails.
                try (InputStream inputStream = httpConn.getInputStream(); FileOutputStream outputStream = new FileOutputStream(patch + fileName)) {
                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // Writes only bytesRead bytes, because the last read usually fills just
                        // part of the buffer.
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // The name is set only after the whole stream has been copied. A failure
                    // during the copy leaves the method returning "", although a partial file may
                    // remain on disk.
                    nomeArquivo = fileName;
                } catch (Exception ex) {
                    VeloLog.logErro("Não foi possivel carregar o logo da empresa");
                }
            }
            httpConn.disconnect();
        } catch (Exception ex) {
            VeloLog.logErro("Não foi possivel carregar o logo da empresa");
        }
        return nomeArquivo;
    }

    /**
     * Keeps the text after the last '/' or '\', whichever comes later. For example, "a\b/c.png"
     * gives "c.png", and "c.png" with no separator comes back unchanged (lastIndexOf returns -1,
     * so the cut starts at 0). "." and ".." become "", so they can never name the current or
     * parent folder.
     */
    private static String nomeArquivoSemDiretorio(String nome) {
        String base = nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }
}
