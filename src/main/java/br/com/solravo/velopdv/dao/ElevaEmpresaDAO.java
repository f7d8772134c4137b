/*
 * Loads a company's fiscal certificate, its company record with state web-service URLs, its
 * invoice series and its configuration parameters from the local database reached through
 * ConexaoManager. The results go into the static fields of Global, into the ConsultaPrecoConfig
 * and DescansoTelaConfig singletons, and into the LAYOUT and GERAL sections of VELO.INI. Parameter
 * reads merge the general table elevaParametro with the per-company table elevaParametroEmpresa,
 * and a company row replaces the general row of the same id. Parameters that hold image URLs go
 * through downloadImagemUrl, which saves the file locally and returns the bare file name that
 * callers store. carregaLayoutBoot and carregaDescansoTelaBoot run before login, while
 * carregarSerie and carregaParametros read Global.elevaEmpresa, so it must be set first. Failures
 * are logged through VeloLog and swallowed, leaving defaults or earlier values in place.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.enums.TamanhoImpressao;
import br.com.solravo.velopdv.geral.DescansoTelaWatcher;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.ConsultaPrecoConfig;
import br.com.solravo.velopdv.visual.DescansoTelaConfig;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only static methods and one constant, so there is no instance state. Each query obtains its own
 * connection from ConexaoManager.getConnexaoLocal and releases it either through
 * ConexaoManager.fechar in a finally block or through try-with-resources.
 */
public class ElevaEmpresaDAO {

    /**
     * Chunk size in bytes for copying a downloaded image stream to disk. It only affects how many
     * read/write rounds a download takes, not the result.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Returns the one active certificate of company id, with the state's cancellation deadlines
     * attached. Returns null when the company has no active certificate or when the first query
     * fails.
     */
    public static ElevaEmpresaCertificado carregarCertificado(int id) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ElevaEmpresaCertificado ret = null;
        try {
            // ORDER BY isNfce DESC puts rows flagged 1 ahead of the others, and dataValidade DESC
            // then picks the latest expiry among them; LIMIT 1 keeps only the first. For example,
            // an NF-e certificate expiring later still loses to an active NFC-e certificate. A
            // null modeloCertificado is read as 'A1'.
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
            // Logs the bound statement, with the id filled in, before it runs.
            VeloLog.logInfo(ps);
            rs = ps.executeQuery();
            if (rs.next()) {
                ret = new ElevaEmpresaCertificado(
                        rs.getBytes("certificado"),
                        rs.getString("senha"),
                        rs.getDate("dataValidade"),
                        rs.getInt("elevaEmpresaId"),
                        rs.getString("nomeArquivo"));
                ret.setCnpj(rs.getString("cnpj"));
                ret.setAmbienteCertificado(rs.getInt("ambienteCertificado"));
                ret.setModeloCertificado(rs.getString("modeloCertificado"));
                // Runs a second query on its own connection while this one is still open. It is
                // only reached when a row was found, so a null result never carries deadlines. Its
                // own failures are caught inside and do not discard the certificate.
                carregarTemposCancelamento(ret, id);
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao listar o certificado da empresa", e);
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the statement, result set and
            // connection are released even when the query throws.
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    // Carrega, do estado da empresa, os prazos de cancelamento de NFC-e e NF-e
    // (0 quando nao informados no estado)
    private static void carregarTemposCancelamento(ElevaEmpresaCertificado certificado, int empresaId) {
        // The guard lets callers pass a possibly absent certificate without checking it
        // themselves.
        if (certificado == null) {
            return;
        }
        // The INNER JOIN yields no row when the company has no matching estado. In that case the
        // certificate's deadline fields are left as they were. IFNULL maps a missing deadline to
        // 0, not to null.
        String strSql = " SELECT "
                + "         IFNULL(e.tempoCancelamentoNfce, 0) as tempoCancelamentoNfce, "
                + "         IFNULL(e.tempoCancelamentoNfe, 0) as tempoCancelamentoNfe "
                + "     FROM "
                + "         elevaEmpresa ee "
                + "     INNER JOIN "
                + "         estado e ON e.estadoId = ee.estadoId "
                + "     WHERE "
                + "         ee.elevaEmpresaId = ? "
                + "     LIMIT 1 ";
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, empresaId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    certificado.setTempoCancelamentoNfce(rs.getInt("tempoCancelamentoNfce"));
                    certificado.setTempoCancelamentoNfe(rs.getInt("tempoCancelamentoNfe"));
                }
            }
        } catch (Exception e) {
            // A failure here is only logged. The caller still gets its certificate, just without
            // the deadlines.
            VeloLog.logErro("Não foi possível carregar os prazos de cancelamento do estado", e);
        }
    }

    /**
     * Builds the ElevaEmpresa for company id. An ambienteCertificado of exactly 1 selects the
     * production URL columns, and any other value selects the Homologacao columns. For example, 2
     * makes the NFC-e server come from servidorNfceHomologacao. Returns null when the company row
     * is missing or the query fails.
     */
    public static ElevaEmpresa selecionarEmpresaNFCe(int id, int ambienteCertificado) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ElevaEmpresa ret = null;
        try {
            // Three placeholders: the two subqueries read per-company parameter rows 40 and 41 as
            // tokenNfce and tokenId, and the last one filters the company. The LEFT JOIN keeps the
            // company even without an estado row, and then every state URL is null. fuso adds 1
            // when isHorarioVerao = 1 and then takes the absolute value: fuso -3 gives 2 with that
            // flag and 3 without it.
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
                    + "         (SELECT valor FROM elevaparametroempresa WHERE elevaParametroId = 40 AND elevaEmpresaId = ? LIMIT 1) AS tokenNfce, "
                    + "         (SELECT valor FROM elevaparametroempresa WHERE elevaParametroId = 41 AND elevaEmpresaId = ? LIMIT 1) AS tokenId, "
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
            // These bindings follow placeholder order (parameter 40 subquery, parameter 41
            // subquery, WHERE). All three take the same company id.
            ps.setInt(1, id);
            ps.setInt(2, id);
            ps.setInt(3, id);
            rs = ps.executeQuery();
            // LIMIT 1 allows at most one pass, so ret stays null when the company does not exist.
            while (rs.next()) {
                // Arguments are positional, so their order must match the ElevaEmpresa constructor
                // exactly. Each URL picks its production or homologation column using the same
                // ambienteCertificado == 1 test.
                ret = new ElevaEmpresa(rs.getInt("elevaEmpresaId"),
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
                        (ambienteCertificado == 1) ? rs.getString("servidorNfce") : rs.getString("servidorNfceHomologacao"),
                        (ambienteCertificado == 1) ? rs.getString("servidorNfceCancelar") : rs.getString("servidorNfceCancelarHomologacao"),
                        (ambienteCertificado == 1) ? rs.getString("servidorNfe") : rs.getString("servidorNfeHomologacao"),
                        (ambienteCertificado == 1) ? rs.getString("servidorNfeCancelar") : rs.getString("servidorNfeCancelarHomologacao"),
                        (ambienteCertificado == 1) ? rs.getString("servidorNfeConsultarPorChave") : rs.getString("servidorNfeConsultarHomologacaoPorChave"),
                        (ambienteCertificado == 1) ? rs.getString("servidorNfceConsultarPorChave") : rs.getString("servidorNfceConsultarHomologacaoPorChave"),
                        rs.getString("codigoIbgeEstado"),
                        (ambienteCertificado == 1) ? rs.getString("servidorNfceQrCode") : rs.getString("servidorNfceHomologacaoQrCode"),
                        rs.getString("fuso"));
                // These URLs are not constructor parameters, so they are set afterwards. Each one
                // uses the same environment test as the constructor arguments.
                ret.setServidorNfeInutilizacao((ambienteCertificado == 1) ? rs.getString("servidorNfeInutilizacao") : rs.getString("servidorNfeInutilizacaoHomologacao"));
                ret.setServidorNfceInutilizacao((ambienteCertificado == 1) ? rs.getString("servidorNfceInutilizacao") : rs.getString("servidorNfceInutilizacaoHomologacao"));
                ret.setServidorNfceRetAutorizacao((ambienteCertificado == 1) ? rs.getString("nfceRetAutorizacao") : rs.getString("nfceRetAutorizacaoHomologacao"));
                ret.setServidorNfceConsultaProtocolo((ambienteCertificado == 1) ? rs.getString("nfceConsultaProtocolo") : rs.getString("nfceConsultaProtocoloHomologacao"));
                ret.setTokenNFCe(rs.getString("tokenNfce"));
                ret.setTokenId(rs.getString("tokenId"));
            }
            // Fills the NF-e consulta protocolo URL with a separate query. It does nothing when
            // ret is null.
            carregarUrlConsultaProtocoloNFe(ret, id, ambienteCertificado);
            ElevaEmpresa empresa = ret == null ? Global.elevaEmpresa : ret;
        } catch (Exception e) {
            // On failure the caller gets null, or a partly filled company if the exception came
            // after construction.
            VeloLog.logErro("Erro carregar dados da empresa", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    // Carrega a URL do servidor 'Consulta Protocolo' da NF-e do estado da Empresa, conforme o ambiente.
    private static void carregarUrlConsultaProtocoloNFe(ElevaEmpresa empresa, int empresaId, int ambienteCertificado) {
        if (empresa == null) {
            return;
        }
        String strSql = " SELECT "
                + "         e.nfeConsultaProtocolo, "
                + "         e.nfeConsultaProtocoloHomologacao "
                + "     FROM "
                + "         elevaEmpresa ee "
                + "     INNER JOIN "
                + "         estado e ON e.estadoId = ee.estadoId "
                + "     WHERE "
                + "         ee.elevaEmpresaId = ? "
                + "     LIMIT 1 ";
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql)) {
            ps.setInt(1, empresaId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    empresa.setServidorNfeConsultaProtocolo((ambienteCertificado == 1) ? rs.getString("nfeConsultaProtocolo") : rs.getString("nfeConsultaProtocoloHomologacao"));
                }
            }
        } catch (Exception e) {
            // Logged only, so selecionarEmpresaNFCe still returns the company without this URL.
            VeloLog.logErro("Não foi possível carregar a URL de consulta de protocolo da NF-e", e);
        }
    }

    /**
     * id is the PDV; the company comes from Global.elevaEmpresa. When a row is found, the series
     * is stored in Global.numSerie as well as returned. When there is no row the method returns 0
     * and Global.numSerie keeps its previous value.
     */
    public static int carregarSerie(int id) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int ret = 0;
        try {
            // There is no ORDER BY or LIMIT, so if several active rows match, only the first one
            // the database returns is used.
            String strSql = "SELECT serie FROM elevanumeronfcenfe WHERE elevaEmpresaId = ? AND elevaPdvId = ? AND isAtivo = 1";
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            ps.setInt(2, id);
            VeloLog.logSql(ps);
            rs = ps.executeQuery();
            if (rs.next()) {
                // This assignment is the side effect that other code sees. The return value is the
                // same number.
                Global.numSerie = rs.getInt("serie");
                ret = Global.numSerie;
            }
        } catch (Exception e) {
            VeloLog.logErro("Erro ao carregar serie", e);
            e.printStackTrace();
            // The finally block still closes the resources before this 0 is returned. The 0 also
            // covers a null Global.elevaEmpresa.
            return 0;
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
        return ret;
    }

    // Le os parametros gerais do layout (elevaParametroId 118 a 122) e aplica na memoria + VELO.INI ainda no boot do sistema, antes do login.
    // Assim a identidade visual ja aparece na tela de login
    public static void carregaLayoutBoot() {
        // Reads only the general rows of elevaparametro, with no company overrides, so the boot
        // screen shows the general values. carregaParametros applies the company rows for the same
        // ids later.
        String strSql = "SELECT elevaParametroId, valor FROM elevaparametro WHERE elevaParametroId IN (118, 119, 120, 121, 122)";
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql);
                ResultSet rs = ps.executeQuery()) {
            // One IniFiles instance is shared by all writes in the loop.
            IniFiles ini = new IniFiles("VELO.INI");
            while (rs.next()) {
                int id = rs.getInt("elevaParametroId");
                String valor = rs.getString("valor");
                // Null values become "", so each case only needs an isEmpty check.
                valor = valor != null ? valor.trim() : "";
                // The inner try isolates each row. For example, "abc" in row 119 throws
                // NumberFormatException, which is logged with the id, and the loop moves on to the
                // next row.
                try {
                    switch (id) {
                        case 118 -> {
                            // Empty means 0, and 2 is folded into 0. "2" therefore stores
                            // estiloPdv 0 and LAYOUT=0 in the INI, while "1" stays 1.
                            int layout = valor.isEmpty() ? 0 : Integer.parseInt(valor);
                            if (layout == 2) layout = 0;
                            Global.estiloPdv = layout;
                            ini.setString("LAYOUT", "LAYOUT", String.valueOf(layout));
                        }
                        case 119 -> {
                            if (!valor.isEmpty()) {
                                // The text is parsed as a packed RGB integer for java.awt.Color.
                                // For example, "16711680" is 0xFF0000, which is red 255. Empty
                                // restores the reseller colour instead. Parsing comes before the
                                // INI write, so an unparsable value is not saved to COR_PDV.
                                Global.aplicarCorPrincipal(new Color(Integer.parseInt(valor)));
                            } else {
                                Global.restaurarCorRevenda();
                            }
                            ini.setString("LAYOUT", "COR_PDV", valor);
                        }
                        case 120 -> {
                            // An empty value clears both the URL and the local file in memory and
                            // in the INI.
                            if (valor.isEmpty()) {
                                Global.logoPdvUrl = "";
                                Global.logoPdvArquivo = "";
                                ini.setString("LAYOUT", "LOGO_PDV", "");
                            } else {
                                Global.logoPdvUrl = valor;
                                // The download decision rests only on whether the current
                                // logoPdvArquivo exists on disk. The URL is stored but not
                                // compared with a previous one.
                                boolean arquivoLocalOk = Global.logoPdvArquivo != null
                                        && !Global.logoPdvArquivo.isEmpty()
                                        && new File(Global.logoPdvArquivo).exists();
                                if (!arquivoLocalOk) {
                                    String nomeLogo = downloadImagemUrl(valor, "imgs/");
                                    if (nomeLogo != null && !nomeLogo.isEmpty()) {
                                        // Global keeps the path with the imgs/ prefix, while the
                                        // INI stores only the bare name.
                                        Global.logoPdvArquivo = "imgs/" + nomeLogo;
                                        ini.setString("LAYOUT", "LOGO_PDV", nomeLogo);
                                    }
                                }
                            }
                        }
                        // Same handling as the logo in 120, using the fundo fields and the
                        // FUNDO_PDV key.
                        case 121 -> {
                            if (valor.isEmpty()) {
                                Global.fundoPdvUrl = "";
                                Global.fundoPdvArquivo = "";
                                ini.setString("LAYOUT", "FUNDO_PDV", "");
                            } else {
                                Global.fundoPdvUrl = valor;
                                boolean arquivoLocalOk = Global.fundoPdvArquivo != null
                                        && !Global.fundoPdvArquivo.isEmpty()
                                        && new File(Global.fundoPdvArquivo).exists();
                                if (!arquivoLocalOk) {
                                    String nomeFundo = downloadImagemUrl(valor, "imgs/");
                                    if (nomeFundo != null && !nomeFundo.isEmpty()) {
                                        Global.fundoPdvArquivo = "imgs/" + nomeFundo;
                                        ini.setString("LAYOUT", "FUNDO_PDV", nomeFundo);
                                    }
                                }
                            }
                        }
                        case 122 -> {
                            // Empty means null, so there is no label colour override. Otherwise
                            // the value is parsed as a packed RGB integer.
                            Global.corLabelsPdv = valor.isEmpty() ? null : new Color(Integer.parseInt(valor));
                            ini.setString("LAYOUT", "COR_LABEL_PDV", valor);
                        }
                        default -> { }
                    }
                } catch (Exception erroParametro) {
                    VeloLog.logErro("Erro ao aplicar parâmetro de layout " + id + " no boot", erroParametro);
                }
            }
        } catch (Exception e) {
            // Covers a failed connection or query. No row is applied, so the values already loaded
            // from VELO.INI stay in effect.
            VeloLog.logErro("Não foi possível ler os parâmetros de layout no boot; usando VELO.INI", e);
        }
    }

    /**
     * Needs Global.elevaEmpresa to be set. Every merged parameter row is dispatched by id to a
     * Global field, a config singleton or VELO.INI, and unknown ids are ignored. Values not
     * returned keep whatever they held before, so calling this again overwrites only what the
     * query returns.
     */
    public static void carregaParametros() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The first branch keeps general parameters that have no company row, and the second
            // takes every company row. For example, id 5 with general "2" and company "3" yields
            // only "3". Both placeholders take the same company id.
            String strSql = "SELECT DISTINCT "
                    + "     elevaParametroId, "
                    + "     valor "
                    + " FROM ( "
                    + "     SELECT "
                    + "         ep.elevaParametroId, "
                    + "         ep.valor "
                    + "     FROM "
                    + "         elevaParametro ep "
                    + "     WHERE NOT EXISTS ( "
                    + "         SELECT 1 FROM elevaParametroEmpresa epe "
                    + "         WHERE epe.elevaParametroId = ep.elevaParametroId "
                    + "         AND epe.elevaEmpresaId = ? "
                    + "     ) "
                    + "     UNION ALL "
                    + "     SELECT "
                    + "         epe.elevaParametroId, "
                    + "         epe.valor "
                    + "     FROM "
                    + "         elevaParametroEmpresa epe "
                    + "     WHERE "
                    + "         epe.elevaEmpresaId = ? "
                    + " ) AS parametros ";
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, Global.elevaEmpresa.getEmpresaId());
            ps.setInt(2, Global.elevaEmpresa.getEmpresaId());
            VeloLog.logInfo(ps);
            rs = ps.executeQuery();
            // Cases without their own try block let an exception reach the outer catch. That ends
            // the loop, so the rows after it are not applied.
            while (rs.next()) {
                switch (rs.getInt("elevaParametroId")) {
                    case 5:
                        Global.numCasaDecValor = rs.getInt("valor");
                        break;
                    case 10:
                        Global.isObrigCpfCnpjCadCliente = (rs.getInt("valor") == 1);
                        break;
                    case 12:
                        Global.permiteVendaSemEstoque = rs.getInt("valor");
                        break;
                    case 16:
                        // Only the first character is kept. A null or empty value leaves the
                        // previous digit in place.
                        String digitoBalanca = rs.getString("valor");
                        if (digitoBalanca != null && !digitoBalanca.isEmpty()) {
                            Global.digitoBalanca = digitoBalanca.charAt(0);
                        }
                        break;
                    case 17:
                        Global.pesoPreco = rs.getInt("valor");
                        break;
                    case 18:
                        Global.numDigitoProduto = rs.getInt("valor");
                        // The digits left for price or weight are 11 minus the product digits. For
                        // example, 5 product digits leave 6.
                        Global.numDigitoPrecoPeso = 11 - Global.numDigitoProduto;
                        break;
                    case 21:
                        Global.isPassarQtdListagem = (rs.getInt("valor") == 1);
                        break;
                    case 22:
                        Global.isPassarQtdBarras = (rs.getInt("valor") == 1);
                        break;
                    case 23:
                        Global.isPassarPrecoListagem = (rs.getInt("valor") == 1);
                        break;
                    case 24:
                        Global.isPassarPrecoBarras = (rs.getInt("valor") == 1);
                        break;
                    case 25:
                        Global.isObrigRgIeCadCliente = (rs.getInt("valor") == 1);
                        break;
                    case 26:
                        Global.isObrigEnderecoCadCliente = (rs.getInt("valor") == 1);
                        break;
                    case 27:
                        Global.isObrigTelefoneCadCliente = (rs.getInt("valor") == 1);
                        break;
                    case 28:
                        Global.isObrigEmailCadCliente = (rs.getInt("valor") == 1);
                        break;
                    case 37:
                        Global.produtoEstoqueId = rs.getInt("valor");
                        break;
                    case 42:
                        try {
                            // The value has the form id, then the literal separator |x|, then the
                            // name. "7|x|Vendas" gives id 7 and name "Vendas". With "7" alone the
                            // id is set, and the missing second part throws, which the catch turns
                            // into leaving the name unchanged.
                            Global.categoriaReceitaId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                            Global.categoriaReceita = rs.getString("valor").split("\\|x\\|")[1];
                        } catch (Exception e) {
                            break;
                        }
                        break;
                    case 43:
                        try {
                            // Same format and partial-update behaviour as case 42, for the cost
                            // centre.
                            Global.centroCustoId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                            Global.centroCusto = rs.getString("valor").split("\\|x\\|")[1];
                        } catch (Exception e) {
                            break;
                        }
                        break;
                    case 44:
                        try {
                            // Only the id part before |x| is used. An unparsable id leaves the
                            // previous value.
                            Global.categoriaAcrescimoId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                        } catch (Exception e) {
                            break;
                        }
                        break;
                    case 45:
                        try {
                            Global.categoriaDescontoId = Integer.parseInt(rs.getString("valor").split("\\|x\\|")[0]);
                        } catch (Exception e) {
                            break;
                        }
                        break;
                    case 61:
                        // Any non-empty text turns this on, whatever it says.
                        Global.isConfissaoDivida = (!rs.getString("valor").equalsIgnoreCase(""));
                        break;
                    case 66:
                        Global.isSempreSolicitarVendedor = (rs.getInt("valor") == 1);
                        break;
                    case 68:
                        Global.rodapeCupom = rs.getString("valor");
                        break;
                    case 69:
                        Global.isMostrarEstoque = (rs.getInt("valor") == 1);
                        break;
                    case 70:
                        Global.isMostrarValorFechamento = rs.getInt("valor");
                        break;
                    case 71:
                        System.out.println("Imprimindo parametro 71");
                        System.out.println(rs.getInt("valor"));
                        // 0 selects A4. Any other value copies Global.tamanhoImpressao as it is at
                        // this moment, so that field must already be set.
                        if (rs.getInt("valor") == 0) {
                            Global.tamanhoImpressaoCarne = TamanhoImpressao.IMP_A4;
                            break;
                        }
                        Global.tamanhoImpressaoCarne = Global.tamanhoImpressao;
                        break;
                    case 73:
                        try {
                            // A value the driver cannot read as a number falls back to zero.
                            Global.valorExigeCliente = rs.getBigDecimal("valor");
                        } catch (Exception ex) {
                            Global.valorExigeCliente = BigDecimal.ZERO;
                        }
                        break;
                    case 75:
                        try {
                            // An empty URL skips the download. When the download returns "", the
                            // name falls back to the last URL segment, so a URL ending in
                            // /logo.png yields logo.png. Any exception clears the URL.
                            Global.urlLogoImpressaoNfe = rs.getString("valor");
                            if (!Global.urlLogoImpressaoNfe.equalsIgnoreCase("")) {
                                Global.logoImpressaoNfe = downloadImagemUrl(Global.urlLogoImpressaoNfe);
                                if (Global.logoImpressaoNfe.equalsIgnoreCase("")) {
                                    Global.logoImpressaoNfe = Global.urlLogoImpressaoNfe.substring(Global.urlLogoImpressaoNfe.lastIndexOf("/") + 1, Global.urlLogoImpressaoNfe.length());
                                }
                            }
                        } catch (Exception ex) {
                            Global.urlLogoImpressaoNfe = "";
                        }
                        break;
                    case 76:
                        Global.isImagemProdutos = (rs.getInt("valor") == 1);
                        break;
                    case 77:
                        Global.isSempreSolicitarCliente = (rs.getInt("valor") == 1);
                        break;
                    case 80:
                        try {
                            // Only a read failure defaults to true. A readable value other than 1
                            // gives false.
                            Global.exigirLoginAoFecharCaixa = (rs.getInt("valor") == 1);
                        } catch (Exception ex) {
                            Global.exigirLoginAoFecharCaixa = true;
                        }
                        break;
                    case 84:
                        try {
                            // When enabled, the seller is looked up for Global.usuarioConectado. A
                            // failure there also switches the flag back off.
                            Global.isUsuarioAsVendedor = (rs.getInt("valor") == 1);
                            if (Global.isUsuarioAsVendedor) {
                                Global.usuarioVendedor = PessoaDAO.selecionaUsuarioAsVendedor(Global.usuarioConectado);
                            }
                        } catch (Exception ex) {
                            Global.isUsuarioAsVendedor = false;
                        }
                        break;
                    case 85:
                        try {
                            Global.urlLogoImpressaoCupom = rs.getString("valor");
                            if (!Global.urlLogoImpressaoCupom.equalsIgnoreCase("")) {
                                // Same download and fallback-name logic as case 75, for the
                                // receipt logo.
                                Global.logoImpressaoCupom = downloadImagemUrl(Global.urlLogoImpressaoCupom);
                                if (Global.logoImpressaoCupom.equalsIgnoreCase("")) {
                                    Global.logoImpressaoCupom = Global.urlLogoImpressaoCupom.substring(Global.urlLogoImpressaoCupom.lastIndexOf("/") + 1, Global.urlLogoImpressaoCupom.length());
                                }
                            }
                        } catch (Exception ex) {
                            Global.urlLogoImpressaoCupom = "";
                        }
                        break;
                    case 86:
                        try {
                            Global.urlLogoImpressaoA4 = rs.getString("valor");
                            if (!Global.urlLogoImpressaoA4.equalsIgnoreCase("")) {
                                // Same download and fallback-name logic as case 75, for the A4
                                // logo.
                                Global.logoImpressaoA4 = downloadImagemUrl(Global.urlLogoImpressaoA4);
                                if (Global.logoImpressaoA4.equalsIgnoreCase("")) {
                                    Global.logoImpressaoA4 = Global.urlLogoImpressaoA4.substring(Global.urlLogoImpressaoA4.lastIndexOf("/") + 1, Global.urlLogoImpressaoA4.length());
                                }
                            }
                        } catch (Exception ex) {
                            Global.urlLogoImpressaoA4 = "";
                        }
                        break;
                    case 87:
                        try {
                            Global.posicaoLogoImpressaoCupom = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.posicaoLogoImpressaoCupom = 0;
                        }
                        break;
                    case 88:
                        try {
                            Global.posicaoLogoImpressaoA4 = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.posicaoLogoImpressaoA4 = 0;
                        }
                        break;
                    case 89:
                        try {
                            Global.isMostrarProdutosFechamento = (rs.getInt("valor") == 1);
                        } catch (Exception ex) {
                            Global.isMostrarProdutosFechamento = false;
                        }
                        break;
                    case 90:
                        try {
                            Global.isMostrarContasFechamento = (rs.getInt("valor") == 1);
                        } catch (Exception ex) {
                            Global.isMostrarContasFechamento = false;
                        }
                        break;
                    case 92:
                        try {
                            Global.AutXML = rs.getString("valor");
                        } catch (Exception ex) {
                            Global.AutXML = "";
                        }
                        break;
                    case 95:
                        try {
                            // 0 or 2 force both quantity flags off, overriding cases 21 and 22
                            // when this row is handled after them. Other values leave those flags
                            // alone. A read failure means 1.
                            Global.bloquearMultiplicador = rs.getInt("valor");
                            if (Global.bloquearMultiplicador == 0 || Global.bloquearMultiplicador == 2) {
                                Global.isPassarQtdBarras = false;
                                Global.isPassarQtdListagem = false;
                            }
                        } catch (Exception ex) {
                            Global.bloquearMultiplicador = 1;
                        }
                        break;
                    case 96:
                        try {
                            Global.imprimirItensConfissao = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.imprimirItensConfissao = 0;
                        }
                        break;
                    case 98:
                        Global.isImprimirDescontoItemPedido = rs.getInt("valor");
                        break;
                    case 99:
                        try {
                            Global.isParametroEstoqueSeparado = (rs.getInt("valor") == 1);
                        } catch (Exception ex) {
                            Global.isParametroEstoqueSeparado = false;
                        }
                        break;
                    case 108:
                        try {
                            Global.isMostrarSaldoDevedor = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.isMostrarSaldoDevedor = 0;
                        }
                        break;
                    case 109:
                        try {
                            Global.isSolicitacaoImpressaoCarne = rs.getInt("valor");
                        } catch (Exception ex) {
                            // A read failure defaults to 2, not to 0.
                            Global.isSolicitacaoImpressaoCarne = 2;
                        }
                        break;
                    case 110: {
                        try {
                            // The value is written to VELO.INI and then read back, so Global holds
                            // what the INI returned. If either step fails, the flag is 0.
                            IniFiles ini = new IniFiles("VELO.INI");
                            ini.setInt("GERAL", "IS_BLOQUEAR_FINRAPIDA", rs.getInt("valor"));
                            Global.isOcultarFinalizacaoRapida = ini.getInt("GERAL", "IS_BLOQUEAR_FINRAPIDA");
                        } catch (Exception e) {
                            Global.isOcultarFinalizacaoRapida = 0;
                        }

                        // This is outside the try, so it runs even when the INI step failed. It
                        // needs the principal view to exist, and an exception here ends the loop.
                        PrincipalView.getPrincipal().changeBtnFinalizarRapido(rs.getInt("valor"));
                        break;
                    }
                    case 111:
                        try {
                            Global.ativoReformaTributaria = rs.getInt("valor") == 1;
                        } catch (Exception ex) {
                            Global.ativoReformaTributaria = false;
                        }
                        break;
                    case 113:
                        try {
                            Global.avisoSangria = rs.getInt("valor");
                        } catch (Exception e) {
                            Global.avisoSangria = 0;
                        }
                        break;
                    case 114:
                        try {
                            Global.valorAvisoSangria = rs.getBigDecimal("valor");
                        } catch (Exception e) {
                            Global.valorAvisoSangria = BigDecimal.ZERO;
                        }
                        break;
                    case 118: {
                        // Parâmetro 118 - Estilo do Pdv (o valor 2 é tratado como 0)
                        try {
                            // Unlike carregaLayoutBoot, an empty value here leaves estiloPdv
                            // unchanged instead of setting 0.
                            String valorLayout = rs.getString("valor");
                            if (valorLayout != null && !valorLayout.trim().isEmpty()) {
                                int layout = Integer.parseInt(valorLayout.trim());
                                if (layout == 2) layout = 0;
                                Global.estiloPdv = layout;
                                IniFiles iniLayout = new IniFiles("VELO.INI");
                                iniLayout.setString("LAYOUT", "LAYOUT", String.valueOf(layout));
                            }
                        } catch (Exception e) {
                            VeloLog.logErro("Erro ao carregar layout do PDV", e);
                        }
                        break;
                    }
                    case 119: {
                        // Parâmetro 119 - Cor principal do Pdv (RGB em inteiro)
                        try {
                            String valorCor = rs.getString("valor");
                            // Unlike the boot path, an empty value keeps the current colour, but
                            // it still writes an empty COR_PDV to the INI.
                            if (valorCor != null && !valorCor.trim().isEmpty()) {
                                Global.aplicarCorPrincipal(new Color(Integer.parseInt(valorCor.trim())));
                            }
                            new IniFiles("VELO.INI").setString("LAYOUT", "COR_PDV", valorCor != null ? valorCor.trim() : "");
                        } catch (Exception e) {
                            VeloLog.logErro("Erro ao aplicar cor principal do PDV", e);
                        }
                        break;
                    }
                    case 120: {
                        // Parâmetro 120 - URL da imagem da Logo do Pdv (opcional)
                        try {
                            // Unlike the boot path, a non-empty URL is downloaded every time, even
                            // when a local file exists. A failed download leaves logoPdvArquivo ""
                            // and an empty LOGO_PDV in the INI.
                            Global.logoPdvUrl = rs.getString("valor");
                            String nomeLogo = "";
                            if (Global.logoPdvUrl != null && !Global.logoPdvUrl.trim().isEmpty()) {
                                nomeLogo = downloadImagemUrl(Global.logoPdvUrl, "imgs/");
                                Global.logoPdvArquivo = (nomeLogo != null && !nomeLogo.isEmpty()) ? "imgs/" + nomeLogo : "";
                            } else {
                                Global.logoPdvArquivo = "";
                            }
                            new IniFiles("VELO.INI").setString("LAYOUT", "LOGO_PDV", nomeLogo != null ? nomeLogo : "");
                        } catch (Exception e) {
                            Global.logoPdvUrl = "";
                            Global.logoPdvArquivo = "";
                        }
                        break;
                    }
                    case 121: {
                        // Parâmetro 121 - URL da imagem de Fundo do Pdv (opcional)
                        try {
                            // Same download-every-time logic as case 120, for the background image
                            // and FUNDO_PDV.
                            Global.fundoPdvUrl = rs.getString("valor");
                            String nomeFundo = "";
                            if (Global.fundoPdvUrl != null && !Global.fundoPdvUrl.trim().isEmpty()) {
                                nomeFundo = downloadImagemUrl(Global.fundoPdvUrl, "imgs/");
                                Global.fundoPdvArquivo = (nomeFundo != null && !nomeFundo.isEmpty()) ? "imgs/" + nomeFundo : "";
                            } else {
                                Global.fundoPdvArquivo = "";
                            }
                            new IniFiles("VELO.INI").setString("LAYOUT", "FUNDO_PDV", nomeFundo != null ? nomeFundo : "");
                        } catch (Exception e) {
                            Global.fundoPdvUrl = "";
                            Global.fundoPdvArquivo = "";
                        }
                        break;
                    }
                    case 122: {
                        // Parâmetro 122 - Cor RGB dos rótulos de texto do Pdv
                        try {
                            // Empty or null clears the label colour. The trimmed text goes to the
                            // INI, but only after a successful parse.
                            String valorCorLabels = rs.getString("valor");
                            if (valorCorLabels != null && !valorCorLabels.trim().isEmpty()) {
                                Global.corLabelsPdv = new Color(Integer.parseInt(valorCorLabels.trim()));
                            } else {
                                Global.corLabelsPdv = null;
                            }
                            new IniFiles("VELO.INI").setString("LAYOUT", "COR_LABEL_PDV", valorCorLabels != null ? valorCorLabels.trim() : "");
                        } catch (Exception e) {
                            VeloLog.logErro("Erro ao aplicar cor dos rótulos do PDV", e);
                        }
                        break;
                    }
                    case 123:
                        Global.isSolicitaMotivoCancelamento = rs.getInt("valor");
                        break;
                    case 125:
                        try {
                            Global.emissaoNfePdv = rs.getInt("valor");
                        } catch (Exception ex) {
                            Global.emissaoNfePdv = 0;
                        }
                        break;
                    case ConsultaPrecoConfig.PARAM_TITULO:
                    case ConsultaPrecoConfig.PARAM_COR:
                    case ConsultaPrecoConfig.PARAM_FUNDO:
                    case ConsultaPrecoConfig.PARAM_SEGUNDOS:
                    case ConsultaPrecoConfig.PARAM_TELA_CHEIA:
                    case ConsultaPrecoConfig.PARAM_TROCAR_TABELA:
                    case ConsultaPrecoConfig.PARAM_QUANTIDADE:
                    case ConsultaPrecoConfig.PARAM_IMAGEM:
                        // Parametros da tela CONSULTAR PRECOS (126 a 133), aplicados em ConsultaPrecoConfig
                        aplicarParametroConsultaPreco(rs.getInt("elevaParametroId"), rs.getString("valor"));
                        break;
                    case DescansoTelaConfig.PARAM_ATIVO:
                    case DescansoTelaConfig.PARAM_SEGUNDOS:
                    case DescansoTelaConfig.PARAM_IMAGENS:
                    case DescansoTelaConfig.PARAM_TROCA:
                        // Descanso de tela (135 a 138), aplicado em DescansoTelaConfig
                        aplicarParametroDescansoTela(rs.getInt("elevaParametroId"), rs.getString("valor"), false);
                        break;
                    default:
                    // do nothing
                }
            }

        } catch (Exception e) {
            // Also catches failures from the unguarded cases above. Rows already applied stay
            // applied.
            VeloLog.logErro("Erro ao carregar parametros gerais", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    // Aplica um parametro da tela Consultar Preco (126 a 133) em ConsultaPrecoConfig.
    // Valores vazios usam o padrao (cor 0, 15 segundos de exibicao).
    private static void aplicarParametroConsultaPreco(int parametroId, String valor) {
        ConsultaPrecoConfig cfg = ConsultaPrecoConfig.get();
        // A null value is handled as "" by every case below.
        String texto = valor == null ? "" : valor.trim();
        try {
            switch (parametroId) {
                case ConsultaPrecoConfig.PARAM_TITULO -> cfg.setTitulo(texto);
                // Empty means colour 0. Unparsable text is logged with the value quoted, and the
                // config keeps its previous value.
                case ConsultaPrecoConfig.PARAM_COR -> cfg.setCorRgb(texto.isEmpty() ? 0 : Integer.parseInt(texto));
                case ConsultaPrecoConfig.PARAM_FUNDO -> aplicarFundoConsulta(cfg, texto);
                case ConsultaPrecoConfig.PARAM_SEGUNDOS -> cfg.setSegundosExibicao(texto.isEmpty() ? 15 : Integer.parseInt(texto));
                // These flags are true only for exactly "1" after trimming: " 1" counts, "2" or
                // "true" do not.
                case ConsultaPrecoConfig.PARAM_TELA_CHEIA -> cfg.setTelaCheia("1".equals(texto));
                case ConsultaPrecoConfig.PARAM_TROCAR_TABELA -> cfg.setExibirTabelaPreco("1".equals(texto));
                case ConsultaPrecoConfig.PARAM_QUANTIDADE -> cfg.setExibirQuantidade("1".equals(texto));
                case ConsultaPrecoConfig.PARAM_IMAGEM -> cfg.setExibirImagem("1".equals(texto));
                default -> { }
            }
        } catch (Exception e) {
            VeloLog.logErro("Parâmetro " + parametroId + " da consulta de preço ilegível: \"" + texto + "\"", e);
        }
    }

    /** Le os parametros do descanso de tela (135 a 138) da empresa ainda no boot, antes do login; as imagens sao baixadas em segundo plano */
    public static void carregaDescansoTelaBoot() {
        // Without a company nothing is read, and the screensaver stays as configured until
        // carregaParametros runs after login.
        if (Global.elevaEmpresa == null) {
            return;
        }
        // The same general-versus-company merge as carregaParametros, limited to ids from
        // PARAM_ATIVO to PARAM_TROCA. The six placeholders are the range bounds and the company
        // id, once per branch.
        String strSql = "SELECT ep.elevaParametroId, ep.valor FROM elevaParametro ep "
                + " WHERE ep.elevaParametroId BETWEEN ? AND ? "
                + "   AND NOT EXISTS (SELECT 1 FROM elevaParametroEmpresa epe "
                + "                    WHERE epe.elevaParametroId = ep.elevaParametroId AND epe.elevaEmpresaId = ?) "
                + " UNION ALL "
                + " SELECT epe.elevaParametroId, epe.valor FROM elevaParametroEmpresa epe "
                + " WHERE epe.elevaParametroId BETWEEN ? AND ? AND epe.elevaEmpresaId = ? ";
        try (Connection con = ConexaoManager.getConnexaoLocal();
                PreparedStatement ps = con.prepareStatement(strSql)) {
            int empresaId = Global.elevaEmpresa.getEmpresaId();
            ps.setInt(1, DescansoTelaConfig.PARAM_ATIVO);
            ps.setInt(2, DescansoTelaConfig.PARAM_TROCA);
            ps.setInt(3, empresaId);
            ps.setInt(4, DescansoTelaConfig.PARAM_ATIVO);
            ps.setInt(5, DescansoTelaConfig.PARAM_TROCA);
            ps.setInt(6, empresaId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // true sends the image downloads to a background thread, so the boot does not
                    // wait for the network.
                    aplicarParametroDescansoTela(rs.getInt("elevaParametroId"), rs.getString("valor"), true);
                }
            }
        } catch (Exception e) {
            VeloLog.logErro("Não foi possível ler o descanso de tela no boot; fica desligado até o login", e);
        }
    }

    // Aplica um parametro do descanso de tela em DescansoTelaConfig: ativo (135), segundos de ociosidade (136),
    // URLs das imagens (137) e segundos entre as trocas de imagem (138)
    private static void aplicarParametroDescansoTela(int parametroId, String valor, boolean downloadEmSegundoPlano) {
        DescansoTelaConfig cfg = DescansoTelaConfig.get();
        String texto = valor == null ? "" : valor.trim();
        try {
            switch (parametroId) {
                case DescansoTelaConfig.PARAM_ATIVO -> cfg.setAtivo("1".equals(texto));
                // Empty falls back to SEGUNDOS_PADRAO. An unparsable number is logged and leaves
                // the previous setting.
                case DescansoTelaConfig.PARAM_SEGUNDOS -> cfg.setSegundos(texto.isEmpty() ? DescansoTelaConfig.SEGUNDOS_PADRAO : Integer.parseInt(texto));
                // The URL list parsed by DescansoTelaConfig.separarUrls is handed on for download.
                case DescansoTelaConfig.PARAM_IMAGENS -> aplicarImagensDescanso(cfg, DescansoTelaConfig.separarUrls(texto), downloadEmSegundoPlano);
                // Empty falls back to TROCA_PADRAO.
                case DescansoTelaConfig.PARAM_TROCA -> cfg.setSegundosTroca(texto.isEmpty() ? DescansoTelaConfig.TROCA_PADRAO : Integer.parseInt(texto));
                default -> { }
            }
        } catch (Exception e) {
            VeloLog.logErro("Parâmetro " + parametroId + " do descanso de tela ilegível: \"" + texto + "\"", e);
        }
    }

    // Baixa cada imagem do descanso (so quando o arquivo local ainda nao existe) e monta, na mesma ordem,
    // os caminhos locais (imgs/...) usados na rotacao. Depois apaga as imagens que nao estao mais em uso
    // e reconfigura o DescansoTelaWatcher. Com emSegundoPlano, roda numa thread daemon.
    private static void aplicarImagensDescanso(DescansoTelaConfig cfg, List<String> urls, boolean emSegundoPlano) {
        // The URLs are stored right away, while the local file list is only replaced when the
        // downloads finish.
        cfg.setUrls(urls);
        Runnable baixar = () -> {
            List<String> arquivos = new ArrayList<>();
            for (String url : urls) {
                // The local name is the last URL segment. If a file with that name already exists
                // in imgs/, no download happens, even when the image behind the URL has changed.
                String nome = url.substring(url.lastIndexOf('/') + 1);
                File local = new File("imgs/" + nome);
                if (!local.exists()) {
                    String baixado = downloadImagemUrl(url, "imgs/");
                    if (baixado == null || baixado.isEmpty()) {
                        continue; // segue sem a imagem, o erro ja foi logado pelo download
                    }
                    // The saved name can differ from the URL segment when the server sends
                    // Content-Disposition, so the path is rebuilt from the returned name.
                    local = new File("imgs/" + baixado);
                }
                // Paths keep URL order, with failed downloads left out. For three URLs where the
                // second fails, the list holds the first and the third.
                arquivos.add(local.getPath());
            }
            cfg.setArquivos(arquivos);
            // Cleanup runs only after the new list is known. It only touches files named with the
            // descanso- prefix.
            apagarDescansoForaDaLista(arquivos);
            // The watcher is told to reconfigure only after the files and the config are in place.
            DescansoTelaWatcher.reconfigurar();
        };
        if (emSegundoPlano) {
            // A daemon thread does not keep the JVM running at exit, so an unfinished download can
            // be cut short.
            Thread t = new Thread(baixar, "descanso-tela-download");
            t.setDaemon(true);
            t.start();
        } else {
            baixar.run();
        }
    }

    // Apaga da pasta imgs/ as imagens prefixadas descanso- que nao estao mais em uso.
    // Imagens com outro prefixo nao sao tocadas; arquivo que nao puder ser apagado so e registrado no log.
    private static void apagarDescansoForaDaLista(List<String> emUso) {
        try {
            // Compares by bare file name, because emUso holds imgs/ paths while listFiles checks
            // plain names.
            Set<String> manter = new HashSet<>();
            for (String caminho : emUso) {
                manter.add(new File(caminho).getName());
            }
            File[] arquivos = new File("imgs/").listFiles(
                    (dir, nome) -> nome.startsWith("descanso-") && !manter.contains(nome));
            // listFiles returns null when imgs/ is missing or cannot be read, and then there is
            // nothing to delete.
            if (arquivos == null) {
                return;
            }
            for (File sobra : arquivos) {
                if (!sobra.delete()) {
                    VeloLog.logInfo("Não foi possível apagar a imagem antiga do descanso: " + sobra.getName());
                }
            }
        } catch (Exception e) {
            VeloLog.logErro("Falha ao limpar imagens antigas do descanso de tela", e);
        }
    }

    // Aplica o parametro 128 (fundo de tela): vazio ou 0 apaga a configuracao.
    // So baixa a imagem de novo quando a URL muda ou o arquivo local nao existe mais; o arquivo fica em "imgs/"
    private static void aplicarFundoConsulta(ConsultaPrecoConfig cfg, String url) {
        if (url.isEmpty() || "0".equals(url)) {
            cfg.setFundoUrl("");
            cfg.setImagemFundo("");
            return;
        }
        // The URL is compared with the previous one before it is overwritten.
        boolean mudouUrl = !url.equals(cfg.getFundoUrl());
        cfg.setFundoUrl(url);
        boolean arquivoLocalOk = cfg.temImagemFundo() && new File(cfg.getImagemFundo()).exists();
        // A download happens when the URL changed or the saved file is missing.
        if (!mudouUrl && arquivoLocalOk) {
            return; // mesma imagem de antes, ja esta baixada
        }
        String nome = downloadImagemUrl(url, "imgs/");
        // A failed download keeps the earlier image path, even though the new URL is already
        // stored.
        if (nome != null && !nome.isEmpty()) {
            cfg.setImagemFundo("imgs/" + nome);
        }
    }

    /**
     * An empty folder prefix means the file is saved in the working directory and the bare name is
     * returned.
     */
    public static String downloadImagemUrl(String urlImagem) {
        return downloadImagemUrl(urlImagem, "");
    }

    /**
     * Returns the bare saved file name, or "" on any failure; exceptions are logged, not thrown.
     * patch is prefixed directly to the name when writing, so it must end with a separator, as in
     * "imgs/".
     */
    public static String downloadImagemUrl(String urlImagem, String patch) {
        String nomeArquivo = "";
        try {
            URL url = new URL(urlImagem);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // Sends the request. Only HTTP 200 leads to a write; any other status is logged.
            int responseCode = httpConn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String fileName = "";
                String disposition = httpConn.getHeaderField("Content-Disposition");

                if (disposition != null) {
                    // index > 0 requires text before "filename=". A header without it leaves
                    // fileName empty, which is refused below.
                    int index = disposition.indexOf("filename=");
                    if (index > 0) {
                        // Skips the 9 characters of filename= plus one more, the opening quote,
                        // and drops the last character. So attachment; filename="foto.png" yields
                        // foto.png.
                        fileName = disposition.substring(index + 10, disposition.length() - 1);
                    }
                } else {
                    // Without that header the name is everything after the last slash, including
                    // any query text: a URL ending in /a.png?v=1 gives a.png?v=1.
                    fileName = urlImagem.substring(urlImagem.lastIndexOf("/") + 1, urlImagem.length());
                }
                // Strips directory parts from either source, so only a bare name reaches the path
                // check.
                fileName = nomeBaseArquivo(fileName);

                if (patch != null && !patch.isEmpty()) {
                    // The result of mkdirs is not checked. A folder that already exists is fine.
                    new File(patch).mkdirs();
                }

                // The canonical parent of the destination must equal the canonical target folder.
                // Any name that would resolve outside it, or an empty name, is refused without
                // writing.
                File pasta = new File(patch == null || patch.isEmpty() ? "." : patch).getCanonicalFile();
                File destino = new File(pasta, fileName).getCanonicalFile();
                if (fileName.isEmpty() || !pasta.equals(destino.getParentFile())) {
                    VeloLog.logErro("Nome de arquivo inválido para a imagem da URL " + urlImagem);
                } else try (InputStream inputStream = httpConn.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(patch + fileName)) {
                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    // The name is set only after the whole stream has been copied. A failure
                    // part-way returns "", even though a partial file may already be on disk.
                    nomeArquivo = fileName;
                } catch (Exception ex) {
                    VeloLog.logErro("Falha ao gravar a imagem baixada (" + patch + fileName + ") da URL " + urlImagem, ex);
                }
            } else {
                VeloLog.logErro("Download da imagem retornou HTTP " + responseCode + " para a URL " + urlImagem);
            }
            // Reached after both the write path and the non-200 path.
            httpConn.disconnect();
        } catch (Exception ex) {
            VeloLog.logErro("Não foi possivel baixar a imagem da URL " + urlImagem, ex);
        }
        return nomeArquivo;
    }

    // Mantem apenas o nome do arquivo, sem componentes de diretorio
    private static String nomeBaseArquivo(String nome) {
        // A null name maps to "", which downloadImagemUrl refuses.
        if (nome == null) {
            return "";
        }
        // Keeps the text after whichever comes last, '/' or '\'. For example, ..\x/y.png becomes
        // y.png. When neither is present, max gives -1 and the whole name is kept.
        String base = nome.substring(Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\')) + 1).trim();
        // Names that are only "." or "..", or that contain a colon such as C:foo.png, become "".
        // Callers treat that as an invalid name.
        if (base.equals(".") || base.equals("..") || base.indexOf(':') >= 0) {
            return "";
        }
        return base;
    }
}
