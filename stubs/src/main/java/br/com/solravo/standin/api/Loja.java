// Stand-in for the maker's back-office API server (api.retail-host.example): its store.
// The store is the back-office database of the company, base_<veloId>, on this machine's MariaDB
// (127.0.0.1:33306, the user of conf/ConexaoManager), plus the maker's shared schema `cep`.
// The stand-in creates its own tables there when they are missing.
package br.com.solravo.standin.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Loja {

    static final String USUARIO = "db_usuario";
    static final String SENHA = "DB_PASSWORD_PLACEHOLDER";

    /** Campos *UnicoId que o PDV envia e a tabela local cujo AUTO_INCREMENT cada um acompanha. */
    static final Map<String, String> INDICES = new LinkedHashMap<>();
    static {
        INDICES.put("vendaUnicoId", "venda");
        INDICES.put("contaUnicoId", "conta");
        INDICES.put("contaParcelaUnicoId", "contaParcela");
        INDICES.put("caixaAberturaUnicoId", "caixaAbertura");
        INDICES.put("caixaSangriaSuprimentoUnicoId", "caixaSangriaSuprimento");
    }

    /** Campo que identifica o registro de cada envio (o primeiro presente no JSON). */
    private static final String[] CHAVES = {"vendaUnicoId", "caixaSangriaSuprimentoUnicoId", "caixaAberturaUnicoId",
        "contaParcelaUnicoId", "registroUnicoId", "key"};

    /** Tabelas do stand-in na base da empresa (criadas se faltarem). */
    private static final String[] TABELAS = {
        // cada envio do sincronismo, como chegou
        "CREATE TABLE IF NOT EXISTS standinsincronismo (standinSincronismoId INT NOT NULL AUTO_INCREMENT,"
            + " tipo VARCHAR(50) NOT NULL, metodo VARCHAR(10) NOT NULL, chave VARCHAR(200) DEFAULT NULL, json LONGTEXT,"
            + " dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (standinSincronismoId),"
            + " KEY idx_standinsincronismo_tipo_chave (tipo, chave)) DEFAULT CHARSET=utf8mb4",
        // resposta de verificaPacote/verificaPacoteAtivo gravada por um teste
        "CREATE TABLE IF NOT EXISTS standinpacote (pacoteId INT NOT NULL, resposta INT NOT NULL,"
            + " PRIMARY KEY (pacoteId)) DEFAULT CHARSET=utf8mb4",
        // customização da revenda (sem linha: sem customização)
        "CREATE TABLE IF NOT EXISTS standincustomizacao (standinCustomizacaoId INT NOT NULL AUTO_INCREMENT,"
            + " tipoCor INT DEFAULT 0, cor1 INT DEFAULT 0, cor2 INT DEFAULT 0, cor3 INT DEFAULT 0,"
            + " urlImagem VARCHAR(500) DEFAULT '', logoLogin VARCHAR(500) DEFAULT '', favIcon VARCHAR(500) DEFAULT '',"
            + " PRIMARY KEY (standinCustomizacaoId)) DEFAULT CHARSET=utf8mb4",
        // log de comandos que o servidor manda os PDVs executarem (v2/listarLogServidor)
        "CREATE TABLE IF NOT EXISTS elevalogpdv (elevaLogPdvId INT NOT NULL AUTO_INCREMENT, comando LONGTEXT,"
            + " dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (elevaLogPdvId)) DEFAULT CHARSET=utf8mb4",
        // créditos de clientes: troca (tipoRegistro 1), gift card (3), sobra de crédito na venda (4), cashback (5)
        "CREATE TABLE IF NOT EXISTS pessoacredito (pessoaCreditoId INT NOT NULL AUTO_INCREMENT, pessoaId INT DEFAULT 0,"
            + " elevaUsuarioId INT DEFAULT 0, elevaEmpresaId INT DEFAULT 0, elevaPdvId INT DEFAULT 0, tipoRegistro INT DEFAULT 0,"
            + " valor DECIMAL(15,2) DEFAULT 0, dataCredito DATE DEFAULT NULL, horaCredito TIME DEFAULT NULL,"
            + " observacao VARCHAR(500) DEFAULT NULL, codBarras VARCHAR(50) DEFAULT NULL, registroUnicoId VARCHAR(50) DEFAULT NULL,"
            + " caixaAberturaUnicoId VARCHAR(50) DEFAULT NULL, isAtivo TINYINT DEFAULT 1, PRIMARY KEY (pessoaCreditoId),"
            + " KEY idx_pessoacredito_codBarras (codBarras)) DEFAULT CHARSET=utf8mb4",
        // trocas de mercadoria (e seus estornos, com movimentacaoOrigemId)
        "CREATE TABLE IF NOT EXISTS standintroca (movimentacaoId INT NOT NULL AUTO_INCREMENT, movimentacaoOrigemId INT DEFAULT 0,"
            + " pessoaId INT DEFAULT 0, valorTotal DECIMAL(15,2) DEFAULT 0, pessoaCreditoId INT DEFAULT 0, json LONGTEXT,"
            + " dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (movimentacaoId)) DEFAULT CHARSET=utf8mb4",
        // movimentos de pontos e cashback da fidelidade
        "CREATE TABLE IF NOT EXISTS standinfidelidade (standinFidelidadeId INT NOT NULL AUTO_INCREMENT, pessoaId INT NOT NULL,"
            + " pontos DECIMAL(15,2) DEFAULT 0, valorCashback DECIMAL(15,2) DEFAULT 0, descricao VARCHAR(200) DEFAULT NULL,"
            + " dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (standinFidelidadeId)) DEFAULT CHARSET=utf8mb4",
        "CREATE TABLE IF NOT EXISTS standinresgate (requestId VARCHAR(40) NOT NULL, pessoaId INT DEFAULT 0,"
            + " status VARCHAR(20) DEFAULT NULL, mensagem VARCHAR(500) DEFAULT NULL, codBarras VARCHAR(50) DEFAULT NULL,"
            + " dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (requestId)) DEFAULT CHARSET=utf8mb4",
        // e-mails de NFC-e/NF-e pedidos (nada sai daqui)
        "CREATE TABLE IF NOT EXISTS standinemail (standinEmailId INT NOT NULL AUTO_INCREMENT, modelo VARCHAR(10),"
            + " para VARCHAR(255), vendaUnicoId VARCHAR(50), chave VARCHAR(60), json LONGTEXT,"
            + " dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (standinEmailId)) DEFAULT CHARSET=utf8mb4",
        // cobranças PIX (Matera, Efí, Fiserv) e a conta PIX de cada empresa
        "CREATE TABLE IF NOT EXISTS standinpix (transactionId VARCHAR(40) NOT NULL, provider VARCHAR(20), accountId VARCHAR(100),"
            + " valor DECIMAL(15,2) DEFAULT 0, registroId VARCHAR(50), textContent TEXT, status VARCHAR(40), endToEndId VARCHAR(40),"
            + " json LONGTEXT, dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, dataPagamento DATETIME DEFAULT NULL,"
            + " PRIMARY KEY (transactionId)) DEFAULT CHARSET=utf8mb4",
        "CREATE TABLE IF NOT EXISTS standincontapix (elevaEmpresaId INT NOT NULL, accountId VARCHAR(100), alias VARCHAR(100),"
            + " PRIMARY KEY (elevaEmpresaId)) DEFAULT CHARSET=utf8mb4",
        // terminais POS VeloSmartPay e as transações enviadas a eles
        "CREATE TABLE IF NOT EXISTS standinpos (standinPosId INT NOT NULL AUTO_INCREMENT, elevaEmpresaId INT DEFAULT 0,"
            + " elevaPdvId INT DEFAULT 0, operadoraFormaRecebimentoId INT DEFAULT 0, device_token VARCHAR(100), descricao VARCHAR(100),"
            + " PRIMARY KEY (standinPosId)) DEFAULT CHARSET=utf8mb4",
        "CREATE TABLE IF NOT EXISTS standinsmartpay (transactionId VARCHAR(60) NOT NULL, nsu INT NOT NULL AUTO_INCREMENT,"
            + " json LONGTEXT, status VARCHAR(20), dataHora DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (transactionId),"
            + " UNIQUE KEY uk_standinsmartpay_nsu (nsu)) DEFAULT CHARSET=utf8mb4",
        // POS Stone (Stone Connect): os terminais da empresa (nenhum: integração inativa) e os pedidos enviados a eles
        "CREATE TABLE IF NOT EXISTS standinstonepos (numeroSerie VARCHAR(60) NOT NULL, descricao VARCHAR(100),"
            + " PRIMARY KEY (numeroSerie)) DEFAULT CHARSET=utf8mb4",
        "CREATE TABLE IF NOT EXISTS standinstonepedido (id VARCHAR(40) NOT NULL, nsu INT NOT NULL AUTO_INCREMENT,"
            + " valor INT DEFAULT 0, status VARCHAR(20), json LONGTEXT, dataHora DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + " PRIMARY KEY (id), UNIQUE KEY uk_standinstonepedido_nsu (nsu)) DEFAULT CHARSET=utf8mb4",
        // Scanntech: credenciais por empresa, lotes de vendas e fechamentos recebidos
        "CREATE TABLE IF NOT EXISTS standinscanntech (elevaEmpresaId INT NOT NULL, email VARCHAR(200), senha VARCHAR(200),"
            + " idEmpresa INT DEFAULT 0, idLocal INT DEFAULT 0, PRIMARY KEY (elevaEmpresaId)) DEFAULT CHARSET=utf8mb4",
        "CREATE TABLE IF NOT EXISTS standinscanntechmovimento (standinScanntechMovimentoId INT NOT NULL AUTO_INCREMENT,"
            + " tipo VARCHAR(20), idEmpresa INT, idLocal INT, idCaixa INT, json LONGTEXT, dataHora DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + " PRIMARY KEY (standinScanntechMovimentoId)) DEFAULT CHARSET=utf8mb4"
    };

    private final String host;
    private final ObjectMapper mapper;

    Loja(String host, ObjectMapper mapper) {
        this.host = host;
        this.mapper = mapper;
    }

    String getHost() {
        return host;
    }

    Connection conectar(String base) throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + host + "/" + base
                + "?useUnicode=true&characterEncoding=UTF-8&serverTimezone=UTC&useSSL=false"
                + "&allowPublicKeyRetrieval=true&allowMultiQueries=true", USUARIO, SENHA);
    }

    /**
     * Conexão à base da empresa, com as tabelas do stand-in criadas se faltarem (a base pode ter sido
     * recriada com o stand-in no ar). 404 se a base não existe.
     */
    Connection base(int veloId) throws SQLException {
        String nome = "base_" + veloId;
        Connection con = conectar("");
        try {
            try (PreparedStatement pst = con.prepareStatement("SELECT 1 FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?")) {
                pst.setString(1, nome);
                try (ResultSet rs = pst.executeQuery()) {
                    if (!rs.next()) {
                        throw new ApiStandIn.Erro(404, "Base " + nome + " não encontrada");
                    }
                }
            }
            con.setCatalog(nome);
            try (Statement st = con.createStatement()) {
                st.execute(String.join(";", TABELAS));
            }
            return con;
        } catch (SQLException | RuntimeException ex) {
            con.close();
            throw ex;
        }
    }

    /** Schema comum `cep`, com as atualizações de modelo (velopdvupdate), os CEPs (cep) e os municípios (municipio). */
    Connection cep() throws SQLException {
        try (Connection con = conectar(""); Statement st = con.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS cep DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
            st.execute("CREATE TABLE IF NOT EXISTS cep.velopdvupdate (velopdvupdateid INT NOT NULL AUTO_INCREMENT,"
                    + " comando LONGTEXT, dataHora DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + " PRIMARY KEY (velopdvupdateid)) DEFAULT CHARSET=utf8mb4");
            // base de CEPs e municípios do IBGE das consultas públicas (Consultas)
            st.execute("CREATE TABLE IF NOT EXISTS cep.municipio (codigoIbge INT NOT NULL, municipio VARCHAR(100) NOT NULL,"
                    + " uf CHAR(2) NOT NULL, PRIMARY KEY (codigoIbge)) DEFAULT CHARSET=utf8mb4");
            st.execute("CREATE TABLE IF NOT EXISTS cep.cep (cep CHAR(8) NOT NULL, logradouro VARCHAR(255), complemento VARCHAR(255),"
                    + " bairro VARCHAR(100), codigoIbge INT NOT NULL, PRIMARY KEY (cep)) DEFAULT CHARSET=utf8mb4");
        }
        return conectar("cep");
    }

    // ---------------------------------------------------------------- sincronismo

    int gravarSincronismo(int veloId, String tipo, String metodo, JsonNode json) throws SQLException {
        String chave = null;
        for (String campo : CHAVES) {
            if (json.hasNonNull(campo)) {
                chave = json.get(campo).asText();
                break;
            }
        }
        try (Connection con = base(veloId);
             PreparedStatement pst = con.prepareStatement(
                     "INSERT INTO standinsincronismo (tipo, metodo, chave, json) VALUES (?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
            pst.setString(1, tipo);
            pst.setString(2, metodo);
            pst.setString(3, chave);
            pst.setString(4, json.toString());
            pst.executeUpdate();
            try (ResultSet rs = pst.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** Registros recebidos, do mais antigo ao mais novo; tipo e chave são filtros opcionais. */
    List<Map<String, Object>> listarSincronismo(int veloId, String tipo, String chave) throws Exception {
        List<Map<String, Object>> lista = new ArrayList<>();
        try (Connection con = base(veloId);
             PreparedStatement pst = con.prepareStatement("SELECT standinSincronismoId, tipo, metodo, chave, json,"
                     + " CAST(dataHora AS CHAR) AS dataHora FROM standinsincronismo"
                     + " WHERE (? IS NULL OR tipo = ?) AND (? IS NULL OR chave = ?) ORDER BY standinSincronismoId")) {
            pst.setString(1, tipo);
            pst.setString(2, tipo);
            pst.setString(3, chave);
            pst.setString(4, chave);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", rs.getInt("standinSincronismoId"));
                    m.put("tipo", rs.getString("tipo"));
                    m.put("metodo", rs.getString("metodo"));
                    m.put("chave", rs.getString("chave"));
                    m.put("dataHora", rs.getString("dataHora"));
                    m.put("json", mapper.readTree(rs.getString("json")));
                    lista.add(m);
                }
            }
        }
        return lista;
    }

    /** Maior número já usado em cada tabela pelo PDV: "<n>.<pdvId>" nos envios recebidos e na base da empresa. */
    Map<String, Integer> indicesTabelas(int veloId, int pdvId) throws Exception {
        Map<String, Integer> maiores = new LinkedHashMap<>();
        try (Connection con = base(veloId)) {
            for (Map.Entry<String, String> e : INDICES.entrySet()) {
                int maior = 0;
                String sql = "SELECT MAX(CAST(SUBSTRING_INDEX(" + e.getKey() + ", '.', 1) AS UNSIGNED)) FROM "
                        + e.getValue() + " WHERE " + e.getKey() + " LIKE ?";
                try (PreparedStatement pst = con.prepareStatement(sql)) {
                    pst.setString(1, "%." + pdvId);
                    try (ResultSet rs = pst.executeQuery()) {
                        if (rs.next()) {
                            maior = rs.getInt(1);
                        }
                    }
                } catch (SQLException semTabela) {
                    // a base da empresa não tem essa tabela: conta só o que foi recebido
                }
                maiores.put(e.getKey(), maior);
            }
            try (Statement st = con.createStatement();
                 ResultSet rs = st.executeQuery("SELECT json FROM standinsincronismo")) {
                while (rs.next()) {
                    procurarIndices(mapper.readTree(rs.getString(1)), "." + pdvId, maiores);
                }
            }
        }
        return maiores;
    }

    private static void procurarIndices(JsonNode no, String sufixo, Map<String, Integer> maiores) {
        if (no == null) {
            return;
        }
        if (no.isObject()) {
            no.fields().forEachRemaining(c -> {
                if (maiores.containsKey(c.getKey()) && c.getValue().isTextual()) {
                    String v = c.getValue().asText();
                    int ponto = v.indexOf('.');
                    if (v.endsWith(sufixo) && ponto > 0 && v.substring(0, ponto).matches("\\d{1,9}")) {
                        maiores.merge(c.getKey(), Integer.parseInt(v.substring(0, ponto)), Math::max);
                    }
                } else {
                    procurarIndices(c.getValue(), sufixo, maiores);
                }
            });
        } else if (no.isArray()) {
            no.forEach(filho -> procurarIndices(filho, sufixo, maiores));
        }
    }

    // ---------------------------------------------------------------- log do servidor e modelo

    /** Comandos do log com id maior que ultimoId, no máximo limite + 1 (o excedente indica que há mais). */
    List<Map<String, Object>> listarLog(int veloId, int ultimoId, int limite) throws SQLException {
        List<Map<String, Object>> lista = new ArrayList<>();
        try (Connection con = base(veloId);
             PreparedStatement pst = con.prepareStatement("SELECT elevaLogPdvId, comando FROM elevalogpdv"
                     + " WHERE elevaLogPdvId > ? ORDER BY elevaLogPdvId LIMIT ?")) {
            pst.setInt(1, ultimoId);
            pst.setInt(2, limite + 1);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("elevalogpdvid", rs.getInt(1));
                    m.put("comando", rs.getString(2));
                    lista.add(m);
                }
            }
        }
        return lista;
    }

    int ultimoLog(int veloId) throws SQLException {
        try (Connection con = base(veloId); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT IFNULL(MAX(elevaLogPdvId), 0) FROM elevalogpdv")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    int gravarLog(int veloId, String comando) throws SQLException {
        try (Connection con = base(veloId)) {
            return inserirComando(con, "INSERT INTO elevalogpdv (comando) VALUES (?)", comando);
        }
    }

    List<Map<String, Object>> listarAtualizacoesModelo(int ultimoId) throws SQLException {
        List<Map<String, Object>> lista = new ArrayList<>();
        try (Connection con = cep();
             PreparedStatement pst = con.prepareStatement("SELECT velopdvupdateid, comando FROM velopdvupdate"
                     + " WHERE velopdvupdateid > ? ORDER BY velopdvupdateid")) {
            pst.setInt(1, ultimoId);
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("velopdvupdateid", rs.getInt(1));
                    m.put("comando", rs.getString(2));
                    lista.add(m);
                }
            }
        }
        return lista;
    }

    int ultimoModelo() throws SQLException {
        try (Connection con = cep(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT IFNULL(MAX(velopdvupdateid), 0) FROM velopdvupdate")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    int gravarAtualizacaoModelo(String comando) throws SQLException {
        try (Connection con = cep()) {
            return inserirComando(con, "INSERT INTO velopdvupdate (comando) VALUES (?)", comando);
        }
    }

    private static int inserirComando(Connection con, String sql, String comando) throws SQLException {
        try (PreparedStatement pst = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pst.setString(1, comando);
            pst.executeUpdate();
            try (ResultSet rs = pst.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    // ---------------------------------------------------------------- plano e customização

    /** Resposta de verificaPacote/verificaPacoteAtivo: 0 (fora do plano) salvo o que um teste gravou. */
    int pacote(int veloId, int pacoteId) throws SQLException {
        try (Connection con = base(veloId);
             PreparedStatement pst = con.prepareStatement("SELECT resposta FROM standinpacote WHERE pacoteId = ?")) {
            pst.setInt(1, pacoteId);
            try (ResultSet rs = pst.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    void gravarPacote(int veloId, int pacoteId, int resposta) throws SQLException {
        try (Connection con = base(veloId);
             PreparedStatement pst = con.prepareStatement("INSERT INTO standinpacote (pacoteId, resposta) VALUES (?, ?)"
                     + " ON DUPLICATE KEY UPDATE resposta = VALUES(resposta)")) {
            pst.setInt(1, pacoteId);
            pst.setInt(2, resposta);
            pst.executeUpdate();
        }
    }

    Map<String, Object> customizacao(int veloId) throws SQLException {
        Map<String, Object> m = new LinkedHashMap<>();
        try (Connection con = base(veloId); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT tipoCor, cor1, cor2, cor3, urlImagem, logoLogin, favIcon"
                     + " FROM standincustomizacao ORDER BY standinCustomizacaoId DESC LIMIT 1")) {
            boolean tem = rs.next();
            m.put("isCustomizacao", tem ? 1 : 0);
            m.put("tipoCor", tem ? rs.getInt("tipoCor") : 0);
            m.put("cor1", tem ? rs.getInt("cor1") : 0);
            m.put("cor2", tem ? rs.getInt("cor2") : 0);
            m.put("cor3", tem ? rs.getInt("cor3") : 0);
            m.put("urlImagem", tem ? rs.getString("urlImagem") : "");
            m.put("logoLogin", tem ? rs.getString("logoLogin") : "");
            m.put("favIcon", tem ? rs.getString("favIcon") : "");
        }
        return m;
    }

    // ---------------------------------------------------------------- numeração NFC-e

    String numeroNFCe(int veloId, int serie, int empresaId) throws SQLException {
        try (Connection con = base(veloId);
             PreparedStatement pst = con.prepareStatement("SELECT IFNULL(MAX(numeroNfce), 0) FROM elevanumeronfcenfe"
                     + " WHERE serie = ? AND elevaEmpresaId = ?")) {
            pst.setInt(1, serie);
            pst.setInt(2, empresaId);
            try (ResultSet rs = pst.executeQuery()) {
                rs.next();
                return String.valueOf(rs.getInt(1));
            }
        }
    }

    String gravarNumeroNFCe(int veloId, int numero, int serie, int empresaId) throws SQLException {
        try (Connection con = base(veloId);
             PreparedStatement upd = con.prepareStatement("UPDATE elevanumeronfcenfe SET numeroNfce = ?"
                     + " WHERE serie = ? AND elevaEmpresaId = ?")) {
            upd.setInt(1, numero);
            upd.setInt(2, serie);
            upd.setInt(3, empresaId);
            if (upd.executeUpdate() == 0) {
                try (PreparedStatement ins = con.prepareStatement("INSERT INTO elevanumeronfcenfe"
                        + " (serie, elevaEmpresaId, numeroNfce) VALUES (?, ?, ?)")) {
                    ins.setInt(1, serie);
                    ins.setInt(2, empresaId);
                    ins.setInt(3, numero);
                    ins.executeUpdate();
                }
            }
        }
        return String.valueOf(numero);
    }
}
