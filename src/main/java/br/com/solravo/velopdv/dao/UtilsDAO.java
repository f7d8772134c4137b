/*
 * Static helpers for the local database and for a serial file stored on disk. Three methods find
 * this machine's elevapdv row the same way: verificaUltimaValidacao, desativaPdvLocal and
 * carregaPdvLocal. Each matches enderecoMac with LIKE against the BIOS, motherboard and encrypted
 * serial values held in Global. atualizaValidacao writes Global.SERIAL_CRYPT into enderecoMac,
 * which is what those lookups later match on. The serial itself is read and written in a file
 * under ProgramData. selecionarEmpresaLocal and consultaVeloId also fill Global.veloIdCrypt as a
 * side effect.
 */
package br.com.solravo.velopdv.dao;

import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ElevaEmpresa;
import br.com.solravo.velopdv.model.ElevaPDV;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Optional;

public class UtilsDAO {

    /**
     * Opens and closes one local connection. Returns true only when a non-null connection came
     * back, and false on null or any exception.
     */
    public static boolean verificaConexao() {
        Connection con = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            if (con == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(null, con);
        }
        return false;
    }

    public static boolean verificaBase(String dbName) {
        ResultSet resultSet = null;
        Connection con = null;
        try {
            con = ConexaoManager.getConnexaoLocal();
            // Looks for table elevaempresa in catalog and schema pdv; returns true as soon as the
            // metadata lists it.
            resultSet = con.getMetaData().getTables("pdv", "pdv", "elevaempresa", null);
            if (resultSet.next()) {
                return true;
            }
            resultSet.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(null, resultSet, con);
        }
        return false;
    }

    /**
     * Returns the days since dataValidacao on the first matching PDV row. The result is also 0
     * when no row matches, when dataValidacao is null, and on any error. A null date gives 0
     * because DATEDIFF yields NULL and getInt reads it as 0. All of these look the same as a row
     * validated today.
     */
    public static int verificaUltimaValidacao() {
        int ret = 0;
        String strSql
                = "SELECT DATEDIFF(CURDATE(), dataValidacao) as dias FROM elevapdv WHERE enderecoMac LIKE ? OR enderecoMac LIKE ? OR enderecoMac LIKE ?";

        try (Connection con = ConexaoManager.getConnexaoLocal()) {
            try (PreparedStatement ps = con.prepareStatement(strSql)) {
                // An empty identifier is replaced by ERRO because LIKE '%%' would match every
                // non-null enderecoMac. A null BIOS_NS or MB_NS throws here, and the method
                // returns 0.
                ps.setString(1, "%" + (Global.BIOS_NS.equalsIgnoreCase("")
                        ? "ERRO" : Global.BIOS_NS) + "%");
                ps.setString(2, "%" + (Global.MB_NS.equalsIgnoreCase("")
                        ? "ERRO" : Global.MB_NS) + "%");
                /**
                 * Verifica SERIAL_CRYPT é diferente de vazio e null
                 * concatenando no filtro em caso "SERIAL_CRYPT != null" e se
                 * tiver vazio o parâmetro fica 'ERRO' no select
                 */
                ps.setString(3, "%" + ((Global.SERIAL_CRYPT == null || Global.SERIAL_CRYPT.isEmpty())
                        ? "ERRO" : Global.SERIAL_CRYPT) + "%");
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        ret = rs.getInt("dias");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets isAtivo = 0 on every row matching any of the three identifiers. Returns true when at
     * least one row changed, and false when none did or on error.
     */
    public static boolean desativaPdvLocal() {
        String strSql = "UPDATE elevapdv SET isAtivo = 0 WHERE enderecoMac LIKE ? OR enderecoMac LIKE ? OR enderecoMac LIKE ?";

        try (Connection con = ConexaoManager.getConnexaoLocal()) {
            try (PreparedStatement ps = con.prepareStatement(strSql)) {
                ps.setString(1, "%" + (Global.BIOS_NS.equalsIgnoreCase("")
                        ? "ERRO" : Global.BIOS_NS) + "%");
                ps.setString(2, "%" + (Global.MB_NS.equalsIgnoreCase("")
                        ? "ERRO" : Global.MB_NS) + "%");
                /**
                 * Verifica SERIAL_CRYPT é diferente de vazio e null
                 * concatenando no filtro em caso "SERIAL_CRYPT != null" e se
                 * tiver vazio o parâmetro fica 'ERRO' no filtro
                 */
                ps.setString(3, "%" + ((Global.SERIAL_CRYPT == null || Global.SERIAL_CRYPT.isEmpty())
                        ? "ERRO" : Global.SERIAL_CRYPT) + "%");
                return ps.executeUpdate() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the first matching elevapdv row into an ElevaPDV, turning the 1/0 columns isAtivo and
     * isPreview into booleans. Returns an empty Optional when no row matches or the query fails.
     */
    public static Optional<ElevaPDV> carregaPdvLocal() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ElevaPDV ret = null;
        String strSql = "SELECT * FROM elevapdv WHERE enderecoMac LIKE ? OR enderecoMac LIKE ? OR enderecoMac LIKE ?";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, "%" + (Global.BIOS_NS.equalsIgnoreCase("")
                    ? "ERRO" : Global.BIOS_NS) + "%");
            ps.setString(2, "%" + (Global.MB_NS.equalsIgnoreCase("")
                    ? "ERRO" : Global.MB_NS) + "%");
            ps.setString(3, "%" + Global.SERIAL_CRYPT + "%");
            rs = ps.executeQuery();
            if (rs.next()) {
                ret = new ElevaPDV();
                ret.setElevaPdvId(rs.getInt("elevaPdvId"));
                ret.setAtivo(rs.getInt("isAtivo") == 1);
                ret.setDataValidacao(rs.getDate("dataValidacao"));
                ret.setEnderecoMac(rs.getString("enderecoMac"));
                ret.setTokenPdv(rs.getString("tokenPdv"));
                ret.setNumeroPdv(rs.getInt("numeroPdv"));
                ret.setDescricaoPdv(rs.getString("descricaoPdv"));
                ret.setImpressora(rs.getString("impressora"));
                ret.setPreview(rs.getInt("isPreview") == 1);
                ret.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }

        return Optional.ofNullable(ret);
    }

    /**
     * Marks the PDV with this numeroPdv as validated today and copies its active flag. It also
     * writes Global.SERIAL_CRYPT into enderecoMac so the serial lookups above find the row
     * afterwards. Returns true once the update runs, even if no row had that numero; false only on
     * an exception.
     */
    public static boolean atualizaValidacao(ElevaPDV elevaPDVTemp) {
        Connection con = null;
        PreparedStatement ps = null;
        String strSql = "UPDATE elevapdv SET dataValidacao = CURDATE(), isAtivo = ?, enderecoMac = ? WHERE numeroPdv = ?";
        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, elevaPDVTemp.isAtivo() ? 1 : 0);
            ps.setString(2, Global.SERIAL_CRYPT);
            ps.setInt(3, elevaPDVTemp.getNumeroPdv());
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, con);
        }
        return false;
    }

    /**
     * Loads the company by id and also stores its encrypted veloId and its cnpj in Global. The
     * return inside finally makes the method return ret in every case, so a failure yields null
     * instead of an exception. With several rows, the last one wins.
     */
    public static ElevaEmpresa selecionarEmpresaLocal(int elevaEmpresaId) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ElevaEmpresa ret = null;
        try {
            String strSql
                    = "SELECT "
                    + "     ee.elevaEmpresaId, "
                    + "     ee.razaoSocial, "
                    + "     ee.nomeFantasia, "
                    + "     ee.cnpj, "
                    + "     ee.ie, "
                    + "     ee.im, "
                    + "     ee.veloId "
                    + "FROM "
                    + "     elevaEmpresa ee "
                    + " WHERE "
                    + "     ee.elevaEmpresaId = ?";
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setInt(1, elevaEmpresaId);
            rs = ps.executeQuery();
            while (rs.next()) {
                ret = new ElevaEmpresa(rs.getInt("elevaEmpresaId"),
                        rs.getString("razaoSocial"),
                        rs.getString("nomeFantasia"),
                        rs.getString("cnpj"),
                        rs.getString("ie"),
                        "");
                // Global is only updated when a row exists; with no row the earlier values stay.
                Global.veloIdCrypt = Global.encryptInt(rs.getInt("veloId"));
                Global.cnpjEmpresa = rs.getString("cnpj");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
            return ret;
        }
    }

    /**
     * Método responsável por consultar o velo id da empresa vinculada a máquina
     * local Id da empresa sempre será 1
     */
    public static void consultaVeloId() {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ElevaEmpresa ret = null;
        try {
            String strSql
                    = "SELECT "
                    + "     ee.veloId "
                    + "FROM "
                    + "     elevaEmpresa ee "
                    + " WHERE "
                    + "     ee.elevaEmpresaId = 1";
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            rs = ps.executeQuery();
            if (rs.next()) {
                Global.veloIdCrypt = Global.encryptInt(rs.getInt("veloId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, rs, con);
        }
    }

    /**
     * Método responsável por buscar o serial do computador encriptografado na
     * %ProgramData%\Model\winvv.dat
     */
    public static String verificaSerialCrypt() {
        String systemRoot = null;
        systemRoot = System.getenv("ProgramData");
        if (systemRoot != null) {
            Path systemFile = Paths.get(systemRoot + "\\Model\\winvv.dat");
            if (Files.exists(systemFile)) {
                try {
                    byte[] encryptedKeyBytes = Files.readAllBytes(systemFile);
                    return new String(encryptedKeyBytes, "UTF-8");
                } catch (Exception ex) {
                    return "";
                }
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Método responsável por gravar o serial do computador encriptografado na
     * %ProgramData%\Model\winvv.dat
     */
    public static void gravaSerialCrypt(String serialCrypt) {
        String systemRoot = null;
        systemRoot = System.getenv("ProgramData");
        if (systemRoot != null) {
            Path pasta = Paths.get(systemRoot + "\\Model");
            Path systemFile = Paths.get(systemRoot + "\\Model\\winvv.dat");

            try {
                // Cria a pasta se ela não existir
                if (!Files.exists(pasta)) {
                    Files.createDirectories(pasta);
                }
                // Cria o arquivo se ele não existir
                if (!Files.exists(systemFile)) {
                    // Files.write with WRITE and TRUNCATE_EXISTING but no CREATE fails on a
                    // missing file, so the file is created first.
                    Files.createFile(systemFile);
                }
                byte[] serialCryptBytes = serialCrypt.getBytes("UTF-8");
                // Truncating means a shorter serial fully replaces a longer one instead of leaving
                // old bytes at the end.
                Files.write(systemFile, serialCryptBytes, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }
}
