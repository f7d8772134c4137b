// Stand-in for the maker's back-office API server (api.retail-host.example): the data services the PDV's jobs call
// (exchanges, customer credit, gift cards, customers and loyalty, receivables, pre-sales, cash register print,
// certificates, SAT signAC, NFC-e/NF-e e-mail), worked over the back-office database base_<veloId> and over the
// sales the PDV has synced. Also what the back office does with a synced sale: its receivables go into conta /
// contaparcela and the pre-sales it imported are closed.
package br.com.solravo.standin.api;

import br.com.solravo.standin.api.ApiStandIn.Chamada;
import br.com.solravo.standin.api.ApiStandIn.Erro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Dados {

    /** Tipos de crédito de cliente (pessoacredito.tipoRegistro). */
    static final int CREDITO_TROCA = 1;
    static final int CREDITO_GIFT_CARD = 3;
    static final int CREDITO_CASHBACK = 5;

    private final Loja loja;
    private final ObjectMapper mapper;
    private final Path chaveSat;

    Dados(Loja loja, ObjectMapper mapper, Path pasta) {
        this.loja = loja;
        this.mapper = mapper;
        this.chaveSat = pasta.resolve("sat-signac.key");
    }

    /** Trata a chamada, ou devolve null se o caminho não é destes serviços. */
    Object rotear(Chamada c, int veloId) throws Exception {
        String rota = c.metodo + " " + c.caminho;
        switch (rota) {
            // ---------------- trocas e créditos
            case "GET carregaNfProduto":
                return itensVendas(veloId, "documento", c);
            case "GET carregaProdutoCliente":
                return itensVendas(veloId, "cliente", c);
            case "GET carregaVendaProduto":
                return itensVendas(veloId, "produto", c);
            case "GET carregaCupomTroca":
                return itensVendas(veloId, "cupomTroca", c);
            case "POST gravarTroca":
                return gravarTroca(veloId, corpo(c));
            case "POST estornarTroca":
                return estornarTroca(veloId, corpo(c));
            case "GET pesquisarPessoaCredito":
                return pesquisarCredito(veloId, c.p("codBarras"));
            case "POST adicionarPessoaCredito":
                return adicionarCredito(veloId, corpo(c));
            case "POST atualizarPessoaCredito":
                return atualizarCreditos(veloId, corpo(c));
            case "POST gravaUtilizacaoCreditoCodBarras":
                return usarCredito(veloId, corpo(c).asText());

            // ---------------- gift cards
            case "POST giftCardNew":
                return novoGiftCard(veloId, c, corpo(c));
            case "DELETE giftCardNew":
                return estornarGiftCard(veloId, corpo(c));
            case "GET giftCardNew":
                return listarGiftCards(veloId, c);
            case "POST giftCardRecebimento":
                return recebimentoGiftCard(veloId, c, corpo(c));

            // ---------------- clientes e fidelidade
            case "POST pessoa":
                return gravarPessoa(veloId, corpo(c));
            case "GET pessoa":
                return listarPessoas(veloId, "(p.nomeRazaoSocial LIKE ? OR p.apelidoFantasia LIKE ? OR p.cpfCnpj LIKE ?"
                        + " OR p.pessoaId = ?)", c.p("strTexto"));
            case "GET verificaCpfCnpjPessoa": {
                List<ObjectNode> pessoas = listarPessoas(veloId, "REPLACE(REPLACE(REPLACE(p.cpfCnpj, '.', ''), '-', ''), '/', '') = ?",
                        c.p("cpfCnpj").replaceAll("\\D", ""));
                if (pessoas.isEmpty()) {
                    throw new Erro(404, "Pessoa não encontrada");
                }
                return pessoas.get(0);
            }
            case "GET saldoPessoaCredito":
                return texto(valor(veloId, "SELECT IFNULL(SUM(valor), 0) FROM pessoacredito WHERE pessoaId = ? AND isAtivo = 1",
                        c.pInt("pessoaId")));
            case "GET pontosFidelidade":
                return texto(valor(veloId, "SELECT IFNULL(SUM(pontos), 0) FROM standinfidelidade WHERE pessoaId = ?", c.pInt("pessoaId")));
            case "GET cashbackFidelidade":
                return cashback(veloId, c.pInt("pessoaId"));
            case "POST resgateCashbackFidelidade":
                return resgatar(veloId, c.pInt("pessoaId"), decimal(c.p("pontos")), decimal(c.p("cashback")));
            case "GET statusResgateCashbackFidelidade":
                return statusResgate(veloId, c.p("requestId"));
            case "GET verificaLimiteCredito": {
                try (Connection con = loja.base(veloId)) {
                    Map<String, Object> p = Sql.primeira(con, "SELECT IFNULL(limiteCredito, 0) AS limite FROM pessoa WHERE pessoaId = ?",
                            c.pInt("pessoaId"));
                    BigDecimal limite = p == null ? BigDecimal.ZERO : (BigDecimal) p.get("limite");
                    return texto(limite.subtract(saldoDevedor(con, c.pInt("pessoaId"))));
                }
            }
            case "GET verificaDiasAtraso":
                try (Connection con = loja.base(veloId)) {
                    int dias = 0;
                    for (ObjectNode p : parcelas(con, "cp.pessoaId = ?", c.pInt("pessoaId"))) {
                        dias = Math.max(dias, diasAtraso(p));
                    }
                    return String.valueOf(dias);
                }
            case "GET pesquisaPessoaClassificacaoById":
                return classificacao(veloId, c.pInt("pessoaId"));
            case "GET pesquisaSaldoDevedorById":
                try (Connection con = loja.base(veloId)) {
                    return saldoDevedor(con, c.pInt("pessoaId"));
                }

            // ---------------- contas a receber
            case "GET listarParcelasCliente":
                try (Connection con = loja.base(veloId)) {
                    return parcelas(con, "cp.pessoaId = ? AND c.elevaEmpresaId = ?", inteiro(c.p("strTexto")), c.pInt("empresaId"));
                }
            case "GET listarContasCodigo":
                try (Connection con = loja.base(veloId)) {
                    return parcelas(con, "cp.codBarras = ?", c.p("strTexto"));
                }
            case "GET listarParcelas":
                return parcelasPagas(veloId, c);
            case "GET listaContasCliente":
                return contasCliente(veloId, inteiro(c.p("strTexto")), c.pInt("empresaId"));
            case "POST gravarRecebimento":
                return gravarRecebimento(veloId, corpo(c));

            // ---------------- pré-vendas
            case "GET listarPreVenda":
                return listarPreVendas(veloId, c);
            case "GET listarPreVendaPorId": {
                ObjectNode venda = preVenda(veloId, c.p("prevendaId"));
                venda.putArray("links"); // forma spring-hateoas Resource: conteúdo desembrulhado e os links
                return venda;
            }
            case "GET listarItensPreVenda":
                try (Connection con = loja.base(veloId)) {
                    return Sql.consultar(con, "SELECT * FROM vendaproduto WHERE vendaUnicoId = ? AND IFNULL(isCancelado, 0) = 0"
                            + " ORDER BY numItem", c.p("prevendaId"));
                }

            // ---------------- caixa, certificado, SAT, e-mail
            case "GET retornaPacoteImpressao":
                return pacoteImpressao(veloId, c);
            case "GET listarCertificado":
                return certificado(veloId, c.p("cnpjEmpresa"));
            case "GET gerarAssinatura":
                return assinarSat(c.p("cnpjCliente"));
            case "POST enviarEmailNFCe":
                return guardarEmail(veloId, "NFC-e", corpo(c));
            case "POST enviarEmailNFe":
                return guardarEmail(veloId, "NF-e", corpo(c));
            case "GET standin/email":
                try (Connection con = loja.base(veloId)) {
                    return Sql.consultar(con, "SELECT * FROM standinemail ORDER BY standinEmailId");
                }
            case "POST standin/fidelidade": {
                // movimento de pontos/cashback de um cliente (a retaguarda os gera a partir das compras)
                try (Connection con = loja.base(veloId)) {
                    return Sql.inserir(con, "INSERT INTO standinfidelidade (pessoaId, pontos, valorCashback, descricao) VALUES (?, ?, ?, ?)",
                            c.pInt("pessoaId"), decimal(c.query.getOrDefault("pontos", "0")),
                            decimal(c.query.getOrDefault("cashback", "0")), "Lançamento");
                }
            }
            default:
                return null;
        }
    }

    private JsonNode corpo(Chamada c) {
        try {
            JsonNode json = mapper.readTree(c.corpo);
            if (json == null || json.isMissingNode()) {
                throw new Erro(400, "Corpo JSON ausente");
            }
            return json;
        } catch (java.io.IOException ex) {
            throw new Erro(400, "JSON inválido: " + ex.getMessage());
        }
    }

    private static String texto(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal decimal(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException ex) {
            throw new Erro(400, "Número inválido: " + v);
        }
    }

    private static int inteiro(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException ex) {
            throw new Erro(400, "Número inválido: " + v);
        }
    }

    private BigDecimal valor(int veloId, String sql, Object... parametros) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            Object v = Sql.primeira(con, sql, parametros).values().iterator().next();
            return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
        }
    }

    private static String agora(String formato) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(formato));
    }

    // ================================================================ vendas sincronizadas

    /**
     * Cada venda que o PDV enviou, como ficou depois dos envios (POST/PUT substituem, PATCH altera os campos
     * enviados), com o documento fiscal que chegou depois em vendaNFCe (NFC-e) ou vendaNFe (NF-e, em "vendaNFe").
     */
    Map<String, ObjectNode> vendas(int veloId) throws Exception {
        Map<String, ObjectNode> vendas = new LinkedHashMap<>();
        try (Connection con = loja.base(veloId)) {
            for (Map<String, Object> r : Sql.consultar(con, "SELECT tipo, metodo, json FROM standinsincronismo"
                    + " WHERE tipo IN ('venda', 'vendaNFCe', 'vendaNFe') ORDER BY standinSincronismoId")) {
                JsonNode json = mapper.readTree((String) r.get("json"));
                String id = json.path("vendaUnicoId").asText("");
                if (!json.isObject() || id.isEmpty()) {
                    continue;
                }
                ObjectNode venda = vendas.get(id);
                switch ((String) r.get("tipo")) {
                    case "venda":
                        if (venda != null && "PATCH".equals(r.get("metodo"))) {
                            venda.setAll((ObjectNode) json);
                        } else {
                            ObjectNode nova = ((ObjectNode) json).deepCopy();
                            if (venda != null && !nova.has("vendaNFCe") && venda.has("vendaNFCe")) {
                                nova.set("vendaNFCe", venda.get("vendaNFCe"));
                            }
                            if (venda != null && venda.has("vendaNFe")) {
                                nova.set("vendaNFe", venda.get("vendaNFe"));
                            }
                            vendas.put(id, nova);
                        }
                        break;
                    case "vendaNFCe":
                        if (venda == null) {
                            vendas.put(id, ((ObjectNode) json).deepCopy());
                        } else if (json.has("vendaNFCe")) {
                            venda.set("vendaNFCe", json.get("vendaNFCe"));
                        }
                        break;
                    default: // vendaNFe
                        if (venda == null) {
                            venda = mapper.createObjectNode().put("vendaUnicoId", id);
                            vendas.put(id, venda);
                        }
                        venda.set("vendaNFe", json.path("vendaNFCe"));
                        break;
                }
            }
        }
        return vendas;
    }

    /** Itens (TrocaProduto) das vendas não canceladas que atendem à pesquisa de cada tela de troca. */
    private List<ObjectNode> itensVendas(int veloId, String pesquisa, Chamada c) throws Exception {
        List<ObjectNode> itens = new ArrayList<>();
        for (ObjectNode venda : vendas(veloId).values()) {
            if (venda.path("isCancelado").asInt() == 1) {
                continue;
            }
            String data = venda.path("dataFim").asText("").isEmpty() ? venda.path("dataInicio").asText("") : venda.path("dataFim").asText();
            data = data.length() >= 10 ? data.substring(0, 10) : data;
            String hora = venda.path("dataFim").asText("").isEmpty() ? venda.path("horaInicio").asText("") : venda.path("horaFim").asText("");
            String cupomTroca = pesquisa.equals("cupomTroca") ? c.p("codBarras").replace("-", "").toLowerCase() : "";
            boolean vendaToda;
            switch (pesquisa) {
                case "documento": {
                    String chave = c.query.getOrDefault("chNFe", "");
                    String serie = c.query.getOrDefault("serie", "");
                    String numero = c.query.getOrDefault("nnf", "");
                    int tipo = c.pInt("isTipo");
                    if (tipo == 2) {
                        vendaToda = !numero.isEmpty() && numero.equals(venda.path("vendaId").asText());
                    } else {
                        JsonNode doc = venda.path(tipo == 0 ? "vendaNFCe" : "vendaNFe");
                        vendaToda = (!chave.isEmpty() && chave.equals(doc.path("chNFce").asText()))
                                || (chave.isEmpty() && !numero.isEmpty() && numero.equals(doc.path("nNf").asText())
                                && (serie.isEmpty() || serie.equals(doc.path("serie").asText())));
                    }
                    break;
                }
                case "cliente":
                    vendaToda = venda.path("cliente").path("pessoaId").asInt() == c.pInt("pessoaId");
                    break;
                case "produto": {
                    String ini = c.query.getOrDefault("dataInicio", "");
                    String fim = c.query.getOrDefault("dataFim", "");
                    vendaToda = (ini.isEmpty() || data.compareTo(ini) >= 0) && (fim.isEmpty() || data.compareTo(fim) <= 0);
                    break;
                }
                default: // cupom de troca: o UUID da venda (cupom da venda) ou de um item (cupom por item)
                    vendaToda = cupomTroca.equals(venda.path("vendaUUID").asText().replace("-", "").toLowerCase());
                    break;
            }
            for (JsonNode item : venda.path("itens")) {
                boolean inclui = vendaToda;
                if (pesquisa.equals("produto")) {
                    inclui = vendaToda && c.p("codBarras").equals(item.path("codBarras").asText());
                } else if (pesquisa.equals("cupomTroca") && !vendaToda) {
                    inclui = cupomTroca.equals(item.path("vendaProdutoUUID").asText().replace("-", "").toLowerCase());
                }
                if (inclui && item.path("isCancelado").asInt() == 0) {
                    ObjectNode t = mapper.createObjectNode();
                    for (String campo : new String[]{"produtoId", "produtoGradeId", "codBarras", "produto", "unidade", "quantidade",
                        "valorUnitario", "valorTotal", "precoVenda", "precoCusto"}) {
                        if (item.has(campo)) {
                            t.set(campo, item.get(campo));
                        }
                    }
                    t.put("dataVenda", data);
                    t.put("horaVenda", hora);
                    itens.add(t);
                }
            }
        }
        return itens;
    }

    /**
     * O que a retaguarda faz com uma venda recebida: as contas a receber (recebimentos[].conta) vão para
     * conta/contaparcela (canceladas com a venda), as pré-vendas importadas (prevendasId) são encerradas e, na primeira
     * vez que a venda chega, o que ela pagou do saldo de crédito do cliente (forma 8 sem código de crédito; os créditos
     * por código já foram baixados em gravaUtilizacaoCreditoCodBarras) sai dos seus créditos ativos, do mais antigo.
     */
    void registrarVenda(int veloId, JsonNode venda) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            boolean cancelada = venda.path("isCancelado").asInt() == 1;
            for (JsonNode recebimento : venda.path("recebimentos")) {
                JsonNode conta = recebimento.path("conta");
                String contaUnicoId = conta.path("contaUnicoId").asText("");
                if (contaUnicoId.isEmpty()) {
                    continue;
                }
                Sql.executar(con, "DELETE FROM conta WHERE contaUnicoId = ?", contaUnicoId);
                gravarLinha(con, "conta", conta, Map.of());
                for (JsonNode parcela : conta.path("contaParcela")) {
                    String parcelaId = parcela.path("contaParcelaUnicoId").asText("");
                    Sql.executar(con, "DELETE FROM contaparcela WHERE contaParcelaUnicoId = ?", parcelaId);
                    Map<String, Object> extras = new LinkedHashMap<>();
                    extras.put("contaUnicoId", contaUnicoId);
                    extras.put("elevaEmpresaId", conta.path("elevaEmpresaId").asInt());
                    extras.put("isSituacao", cancelada ? 2 : situacaoParcela(con, parcelaId, parcela.path("valorParcela").decimalValue()));
                    gravarLinha(con, "contaparcela", parcela, extras);
                }
            }
            BigDecimal usado = BigDecimal.ZERO;
            for (JsonNode recebimento : venda.path("recebimentos")) {
                if (recebimento.path("formaRecebimento").path("formaRecebimentoId").asInt() == 8
                        && recebimento.path("numeroTransacao").asText("").isEmpty() && recebimento.path("isCancelado").asInt() == 0) {
                    usado = usado.add(recebimento.path("valorRecebido").decimalValue());
                }
            }
            Object envios = Sql.primeira(con, "SELECT COUNT(*) AS n FROM standinsincronismo WHERE tipo = 'venda' AND chave = ?",
                    venda.path("vendaUnicoId").asText()).get("n");
            int pessoaId = venda.path("cliente").path("pessoaId").asInt();
            if (!cancelada && pessoaId > 0 && usado.signum() > 0 && ((Number) envios).intValue() == 1) {
                for (Map<String, Object> pc : Sql.consultar(con, "SELECT pessoaCreditoId, valor FROM pessoacredito"
                        + " WHERE pessoaId = ? AND isAtivo = 1 ORDER BY pessoaCreditoId", pessoaId)) {
                    BigDecimal resto = ((BigDecimal) pc.get("valor")).subtract(usado).max(BigDecimal.ZERO);
                    usado = usado.subtract(((BigDecimal) pc.get("valor")).subtract(resto));
                    Sql.executar(con, "UPDATE pessoacredito SET valor = ?, isAtivo = ? WHERE pessoaCreditoId = ?", resto,
                            resto.signum() > 0 ? 1 : 0, pc.get("pessoaCreditoId"));
                    if (usado.signum() <= 0) {
                        break;
                    }
                }
            }
            List<String> preVendas = new ArrayList<>();
            venda.path("prevendasId").forEach(p -> preVendas.add(p.asText()));
            if (!cancelada && !preVendas.isEmpty()) {
                String marcas = String.join(",", java.util.Collections.nCopies(preVendas.size(), "?"));
                List<Object> p = new ArrayList<>();
                p.add(venda.path("elevaUsuarioId").asInt());
                p.addAll(preVendas);
                Sql.executar(con, "UPDATE venda SET isCancelado = 1, motivoCancelamento = 'Importado PDV',"
                        + " elevaUsuarioCancelamentoId = ?, dataCancelamento = CURDATE(), horaCancelamento = CURTIME()"
                        + " WHERE vendaUnicoId IN (" + marcas + ") AND isSituacao IN (4, 5, 6)", p.toArray());
                Sql.executar(con, "UPDATE vendaproduto SET isCancelado = 1 WHERE vendaUnicoId IN (" + marcas + ")", preVendas.toArray());
                Sql.executar(con, "UPDATE vendarecebimento SET isCancelado = 1 WHERE vendaUnicoId IN (" + marcas + ")", preVendas.toArray());
            }
        }
    }

    /** INSERT dos campos simples do JSON que a tabela tem (mesmo nome, sem distinção de maiúsculas), mais os extras. */
    private static void gravarLinha(Connection con, String tabela, JsonNode json, Map<String, Object> extras) throws SQLException {
        Map<String, String> colunas = Sql.colunas(con, tabela);
        Map<String, Object> valores = new LinkedHashMap<>();
        json.fields().forEachRemaining(e -> {
            String coluna = colunas.get(e.getKey().toLowerCase());
            JsonNode v = e.getValue();
            if (coluna != null && v.isValueNode()) {
                valores.put(coluna, v.isNull() ? null : v.isNumber() ? v.decimalValue() : v.asText());
            }
        });
        extras.forEach((k, v) -> valores.put(colunas.getOrDefault(k.toLowerCase(), k), v));
        String nomes = "`" + String.join("`, `", valores.keySet()) + "`";
        String marcas = String.join(", ", java.util.Collections.nCopies(valores.size(), "?"));
        Sql.executar(con, "INSERT INTO " + tabela + " (" + nomes + ") VALUES (" + marcas + ")", valores.values().toArray());
    }

    // ================================================================ trocas e créditos

    private ObjectNode gravarTroca(int veloId, JsonNode troca) throws SQLException {
        BigDecimal valor = troca.path("valorTotal").decimalValue();
        if (valor.signum() <= 0 || !troca.path("itensTroca").isArray() || troca.path("itensTroca").isEmpty()) {
            throw new Erro(400, "Troca sem itens ou sem valor");
        }
        ObjectNode resposta = ((ObjectNode) troca).deepCopy();
        try (Connection con = loja.base(veloId)) {
            int movimentacaoId = Sql.inserir(con, "INSERT INTO standintroca (pessoaId, valorTotal, json) VALUES (?, ?, ?)",
                    troca.path("pessoaId").asInt(), valor, troca.toString());
            ObjectNode credito = novoCredito(con, troca.path("pessoaId").asInt(), troca.path("usuarioId").asInt(),
                    troca.path("empresaId").asInt(), troca.path("elevaPdvId").asInt(), CREDITO_TROCA, valor, "",
                    String.valueOf(movimentacaoId), "Troca de mercadoria", null);
            Sql.executar(con, "UPDATE standintroca SET pessoaCreditoId = ? WHERE movimentacaoId = ?",
                    credito.get("pessoaCreditoId").asInt(), movimentacaoId);
            resposta.put("movimentacaoId", movimentacaoId);
            resposta.set("pessoaCredito", credito);
        }
        return resposta;
    }

    /** Estorno da troca: o crédito que ela gerou deixa de valer (se ainda não foi usado) e o estorno vira uma movimentação. */
    private ObjectNode estornarTroca(int veloId, JsonNode troca) throws SQLException {
        int movimentacaoId = troca.path("movimentacaoId").asInt();
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> original = Sql.primeira(con, "SELECT pessoaCreditoId, valorTotal FROM standintroca"
                    + " WHERE movimentacaoId = ? AND movimentacaoOrigemId = 0", movimentacaoId);
            if (original == null) {
                throw new Erro(404, "Troca não encontrada");
            }
            if (Sql.primeira(con, "SELECT 1 FROM standintroca WHERE movimentacaoOrigemId = ?", movimentacaoId) != null) {
                throw new Erro(409, "Troca já estornada");
            }
            if (Sql.executar(con, "UPDATE pessoacredito SET isAtivo = 0 WHERE pessoaCreditoId = ? AND isAtivo = 1",
                    original.get("pessoaCreditoId")) == 0) {
                throw new Erro(409, "O crédito da troca já foi utilizado");
            }
            int estornoId = Sql.inserir(con, "INSERT INTO standintroca (movimentacaoOrigemId, pessoaId, valorTotal, pessoaCreditoId, json)"
                    + " VALUES (?, ?, ?, ?, ?)", movimentacaoId, troca.path("pessoaId").asInt(), original.get("valorTotal"),
                    original.get("pessoaCreditoId"), troca.toString());
            ObjectNode resposta = ((ObjectNode) troca).deepCopy();
            resposta.put("movimentacaoEstornoId", estornoId);
            return resposta;
        }
    }

    /** Grava um crédito ativo; sem código de barras, gera um (13 dígitos, do id). */
    private ObjectNode novoCredito(Connection con, int pessoaId, int usuarioId, int empresaId, int pdvId, int tipo, BigDecimal valor,
            String codBarras, String registroUnicoId, String observacao, String caixaAberturaUnicoId) throws SQLException {
        int id = Sql.inserir(con, "INSERT INTO pessoacredito (pessoaId, elevaUsuarioId, elevaEmpresaId, elevaPdvId, tipoRegistro, valor,"
                + " dataCredito, horaCredito, observacao, codBarras, registroUnicoId, caixaAberturaUnicoId, isAtivo)"
                + " VALUES (?, ?, ?, ?, ?, ?, CURDATE(), CURTIME(), ?, ?, ?, ?, 1)", pessoaId, usuarioId, empresaId, pdvId, tipo, valor,
                observacao, codBarras, registroUnicoId, caixaAberturaUnicoId);
        if (codBarras == null || codBarras.isEmpty()) {
            Sql.executar(con, "UPDATE pessoacredito SET codBarras = ? WHERE pessoaCreditoId = ?", String.format("2%012d", id), id);
        }
        return credito(con, "pc.pessoaCreditoId = ?", id).get(0);
    }

    /** Créditos (PessoaCredito) com o nome e o CPF/CNPJ do cliente. */
    private List<ObjectNode> credito(Connection con, String filtro, Object... parametros) throws SQLException {
        List<ObjectNode> lista = new ArrayList<>();
        for (Map<String, Object> r : Sql.consultar(con, "SELECT pc.pessoaCreditoId, pc.pessoaId, IFNULL(p.nomeRazaoSocial, '') AS pessoaNome,"
                + " IFNULL(p.cpfCnpj, '') AS pessoaCpfCnpj, pc.elevaUsuarioId, pc.elevaEmpresaId, pc.tipoRegistro, pc.valor,"
                + " pc.dataCredito, pc.horaCredito, IFNULL(pc.observacao, '') AS observacao, pc.codBarras, pc.registroUnicoId, pc.isAtivo"
                + " FROM pessoacredito pc LEFT JOIN pessoa p ON p.pessoaId = pc.pessoaId WHERE " + filtro
                + " ORDER BY pc.pessoaCreditoId", parametros)) {
            lista.add(mapper.valueToTree(r));
        }
        lista.forEach(pc -> pc.put("totalRegistros", lista.size()));
        return lista;
    }

    private ObjectNode pesquisarCredito(int veloId, String codBarras) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            List<ObjectNode> creditos = credito(con, "pc.codBarras = ? AND pc.isAtivo = 1", codBarras);
            if (creditos.isEmpty()) {
                throw new Erro(404, "Crédito não encontrado");
            }
            return creditos.get(0);
        }
    }

    /**
     * Sobra de crédito de uma venda: os créditos do mesmo código, usados na venda, deixam de valer e a sobra vira um
     * crédito novo com esse código (ou um código novo).
     */
    private ObjectNode adicionarCredito(int veloId, JsonNode pc) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            String codBarras = pc.path("codBarras").asText("");
            if (!codBarras.isEmpty()) {
                Sql.executar(con, "UPDATE pessoacredito SET isAtivo = 0 WHERE codBarras = ? AND isAtivo = 1", codBarras);
            }
            return novoCredito(con, pc.path("pessoaId").asInt(), pc.path("elevaUsuarioId").asInt(), pc.path("elevaEmpresaId").asInt(), 0,
                    pc.path("tipoRegistro").asInt(), pc.path("valor").decimalValue(), codBarras,
                    pc.path("registroUnicoId").asText(null), pc.path("observacao").asText(null), null);
        }
    }

    /** Novo valor dos créditos informados; o que fica sem saldo deixa de valer. */
    private String atualizarCreditos(int veloId, JsonNode creditos) throws SQLException {
        int n = 0;
        try (Connection con = loja.base(veloId)) {
            for (JsonNode pc : creditos) {
                BigDecimal valor = pc.path("valor").decimalValue();
                n += Sql.executar(con, "UPDATE pessoacredito SET valor = ?, isAtivo = ? WHERE pessoaCreditoId = ? AND isAtivo = 1",
                        valor, valor.signum() > 0 ? 1 : 0, pc.path("pessoaCreditoId").asInt());
            }
        }
        return String.valueOf(n);
    }

    /** Crédito usado por inteiro numa venda. */
    private String usarCredito(int veloId, String codBarras) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            int n = Sql.executar(con, "UPDATE pessoacredito SET isAtivo = 0 WHERE codBarras = ? AND isAtivo = 1", codBarras);
            if (n == 0) {
                throw new Erro(404, "Crédito não encontrado ou já utilizado");
            }
            return String.valueOf(n);
        }
    }

    // ================================================================ gift cards

    private ObjectNode novoGiftCard(int veloId, Chamada c, JsonNode pc) throws SQLException {
        int empresaId = c.pInt("elevaEmpresaId");
        int pdvId = c.pInt("elevaPdvId");
        String codBarras = pc.path("codBarras").asText("");
        try (Connection con = loja.base(veloId)) {
            if (!codBarras.isEmpty() && Sql.primeira(con, "SELECT 1 FROM pessoacredito WHERE codBarras = ?", codBarras) != null) {
                throw new Erro(409, "Código de barras já utilizado");
            }
            // registroUnicoId: data e hora, o PDV em 3 dígitos (lido assim pelo estorno) e um sequencial de 3 dígitos
            Object seq = Sql.primeira(con, "SELECT COUNT(*) + 1 AS n FROM pessoacredito WHERE tipoRegistro = ?"
                    + " AND dataCredito = CURDATE()", CREDITO_GIFT_CARD).get("n");
            String registro = agora("yyyyMMddHHmmss") + String.format("%03d%03d", pdvId % 1000, Integer.parseInt(seq.toString()) % 1000);
            return novoCredito(con, pc.path("pessoaId").asInt(), pc.path("elevaUsuarioId").asInt(), empresaId, pdvId, CREDITO_GIFT_CARD,
                    pc.path("valor").decimalValue(), codBarras, registro, pc.path("observacao").asText("Gift card"), null);
        }
    }

    private ObjectNode estornarGiftCard(int veloId, JsonNode pc) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            List<ObjectNode> cartoes = credito(con, "pc.pessoaCreditoId = ? AND pc.tipoRegistro = ?", pc.path("pessoaCreditoId").asInt(),
                    CREDITO_GIFT_CARD);
            if (cartoes.isEmpty()) {
                throw new Erro(404, "Gift card não encontrado");
            }
            if (Sql.executar(con, "UPDATE pessoacredito SET isAtivo = 0 WHERE pessoaCreditoId = ? AND isAtivo = 1",
                    pc.path("pessoaCreditoId").asInt()) == 0) {
                throw new Erro(409, "Gift card já utilizado ou estornado");
            }
            Sql.executar(con, "UPDATE giftcardrecebimento SET isCancelado = 1 WHERE registroUnicoId = ?",
                    cartoes.get(0).path("registroUnicoId").asText());
            return cartoes.get(0).put("isAtivo", 0);
        }
    }

    private List<ObjectNode> listarGiftCards(int veloId, Chamada c) throws SQLException {
        StringBuilder filtro = new StringBuilder("pc.tipoRegistro = ? AND pc.isAtivo = 1 AND pc.elevaEmpresaId = ?");
        List<Object> p = new ArrayList<>(List.of(CREDITO_GIFT_CARD, c.pInt("elevaEmpresaId")));
        if (!c.query.getOrDefault("dataInicial", "").isEmpty()) {
            filtro.append(" AND pc.dataCredito >= ?");
            p.add(c.query.get("dataInicial"));
        }
        if (!c.query.getOrDefault("dataFinal", "").isEmpty()) {
            filtro.append(" AND pc.dataCredito <= ?");
            p.add(c.query.get("dataFinal"));
        }
        if (!c.query.getOrDefault("cliente", "").isEmpty()) {
            filtro.append(" AND IFNULL(p.nomeRazaoSocial, '') LIKE ?");
            p.add("%" + c.query.get("cliente").replace(' ', '%') + "%");
        }
        if (!c.query.getOrDefault("codBarras", "").isEmpty()) {
            filtro.append(" AND pc.codBarras = ?");
            p.add(c.query.get("codBarras"));
        }
        try (Connection con = loja.base(veloId)) {
            return credito(con, filtro.toString(), p.toArray());
        }
    }

    /** As formas com que o gift card foi pago, na giftcardrecebimento da retaguarda. */
    private String recebimentoGiftCard(int veloId, Chamada c, JsonNode recebimentos) throws SQLException {
        String registro = c.p("registroUnicoId");
        try (Connection con = loja.base(veloId)) {
            if (Sql.primeira(con, "SELECT 1 FROM pessoacredito WHERE registroUnicoId = ? AND pessoaCreditoId = ?", registro,
                    c.pInt("pessoaCreditoId")) == null) {
                throw new Erro(404, "Gift card não encontrado");
            }
            for (JsonNode vr : recebimentos) {
                Sql.executar(con, "INSERT INTO giftcardrecebimento (valorRecebido, formaRecebimentoId, isCancelado, valorRecebimento,"
                        + " caixaAberturaUnicoId, registroUnicoId, prazoRecebimentoId, isTipo, isSituacaoPagamento, numeroTransacao,"
                        + " numIndice, cnpjCredenciadora, pessoaCreditoId) VALUES (?, ?, 0, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?)",
                        vr.path("valorRecebido").decimalValue(), vr.path("formaRecebimento").path("formaRecebimentoId").asInt(),
                        vr.path("valorRecebimento").decimalValue(), c.p("caixaAberturaUnicoId"), registro,
                        vr.path("prazoRecebimento").path("prazoRecebimentoId").asInt(), vr.path("isTipo").asInt(),
                        vr.path("numeroTransacao").asText(""), vr.path("numIndice").asInt(), vr.path("cnpjCredenciadora").asText(""),
                        c.pInt("pessoaCreditoId"));
            }
        }
        return registro;
    }

    // ================================================================ clientes

    private List<ObjectNode> listarPessoas(int veloId, String filtro, String texto) throws SQLException {
        String like = "%" + texto.replace(' ', '%') + "%";
        Object[] p = filtro.contains("LIKE") ? new Object[]{like, like, "%" + texto.replaceAll("[.\\-/]", "") + "%", texto}
                : new Object[]{texto};
        List<ObjectNode> lista = new ArrayList<>();
        try (Connection con = loja.base(veloId)) {
            for (Map<String, Object> r : Sql.consultar(con, "SELECT p.* FROM pessoa p WHERE " + filtro + " LIMIT 100", p)) {
                lista.add(pessoa(r));
            }
        }
        return lista;
    }

    /** Linha de pessoa no formato do modelo Pessoa do PDV. */
    private ObjectNode pessoa(Map<String, Object> r) {
        ObjectNode p = mapper.createObjectNode();
        p.put("pessoaId", (Integer) r.get("pessoaId"));
        for (String campo : new String[]{"nomeRazaoSocial", "apelidoFantasia", "cpfCnpj", "rgIm", "cnhIe", "telefone"}) {
            p.put(campo, (String) r.get(campo));
        }
        p.put("tipoPessoa", num(r.get("isTipo")));
        p.put("dataNascimento", (String) r.get("dataNascimentoFundacao"));
        p.put("empresaId", num(r.get("elevaEmpresaId")));
        p.put("produtoTabelaPrecoId", num(r.get("produtoTabelaPrecoId")));
        p.put("pessoaClassificacaoId", num(r.get("pessoaClassificacaoId")));
        p.put("limiteCreditoLoja", r.get("saldoCredito") == null ? BigDecimal.ZERO : (BigDecimal) r.get("saldoCredito"));
        p.put("limiteTotal", r.get("limiteCredito") == null ? BigDecimal.ZERO : (BigDecimal) r.get("limiteCredito"));
        ObjectNode e = p.putObject("endereco");
        e.put("enderecoId", num(r.get("pessoaEnderecoId")));
        e.putObject("pais").put("pais", (String) r.get("pais")).put("codigoIbgePais", num(r.get("codigoIbgePais")));
        e.putObject("estado").put("sigla", (String) r.get("estado"));
        e.putObject("municipio").put("municipio", (String) r.get("cidade")).put("municipioCodigoIbge", num(r.get("codigoIbge")));
        e.putObject("bairro").put("bairro", (String) r.get("bairro"));
        for (String campo : new String[]{"numero", "cep", "complemento", "logradouro", "referencia"}) {
            e.put(campo, (String) r.get(campo));
        }
        return p;
    }

    private static int num(Object v) {
        return v == null ? 0 : ((Number) v).intValue();
    }

    /** Cadastra o cliente (pessoaId 0) ou atualiza o cadastro existente; devolve como ficou. */
    private ObjectNode gravarPessoa(int veloId, JsonNode p) throws SQLException {
        if (p.path("nomeRazaoSocial").asText("").trim().isEmpty()) {
            throw new Erro(400, "Nome do cliente obrigatório");
        }
        JsonNode e = p.path("endereco");
        JsonNode nascimento = p.path("dataNascimento");
        String dataNascimento = nascimento.isNumber()
                ? java.time.Instant.ofEpochMilli(nascimento.asLong()).atZone(java.time.ZoneOffset.UTC).toLocalDate().toString()
                : nascimento.isTextual() && nascimento.asText().length() >= 10 ? nascimento.asText().substring(0, 10) : null;
        Object[] valores = {p.path("nomeRazaoSocial").asText(), p.path("apelidoFantasia").asText(null), p.path("tipoPessoa").asInt(),
            p.path("cpfCnpj").asText(null), p.path("rgIm").asText(null), p.path("cnhIe").asText(null), p.path("telefone").asText(null),
            dataNascimento, p.path("empresaId").asInt(), p.path("produtoTabelaPrecoId").asInt(), p.path("pessoaClassificacaoId").asInt(),
            e.path("logradouro").asText(null), e.path("numero").asText(null), e.path("complemento").asText(null),
            e.path("bairro").path("bairro").asText(null), e.path("municipio").path("municipio").asText(null),
            e.path("municipio").path("municipioCodigoIbge").asInt(), e.path("estado").path("sigla").asText(null), e.path("cep").asText(null),
            e.path("referencia").asText(null), e.path("pais").path("pais").asText(null), e.path("pais").path("codigoIbgePais").asInt()};
        String colunas = "nomeRazaoSocial = ?, apelidoFantasia = ?, isTipo = ?, cpfCnpj = ?, rgIm = ?, cnhIe = ?, telefone = ?,"
                + " dataNascimentoFundacao = ?, elevaEmpresaId = ?, produtoTabelaPrecoId = ?, pessoaClassificacaoId = ?, logradouro = ?,"
                + " numero = ?, complemento = ?, bairro = ?, cidade = ?, codigoIbge = ?, estado = ?, cep = ?, referencia = ?, pais = ?,"
                + " codigoIbgePais = ?, dataAtualizacao = CURDATE(), horaAtualizacao = CURTIME()";
        int pessoaId = p.path("pessoaId").asInt();
        try (Connection con = loja.base(veloId)) {
            List<Object> parametros = new ArrayList<>(java.util.Arrays.asList(valores));
            if (pessoaId > 0 && Sql.primeira(con, "SELECT 1 FROM pessoa WHERE pessoaId = ?", pessoaId) != null) {
                parametros.add(pessoaId);
                Sql.executar(con, "UPDATE pessoa SET " + colunas + " WHERE pessoaId = ?", parametros.toArray());
            } else {
                pessoaId = ((Number) Sql.primeira(con, "SELECT IFNULL(MAX(pessoaId), 0) + 1 AS id FROM pessoa").get("id")).intValue();
                parametros.add(pessoaId);
                Sql.executar(con, "INSERT INTO pessoa SET " + colunas + ", pessoaId = ?, isCliente = 1, dataCadastro = CURDATE(),"
                        + " horaCadastro = CURTIME()", parametros.toArray());
            }
            return pessoa(Sql.primeira(con, "SELECT * FROM pessoa WHERE pessoaId = ?", pessoaId));
        }
    }

    private ObjectNode classificacao(int veloId, int pessoaId) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> r = Sql.primeira(con, "SELECT pc.pessoaClassificacaoId, pc.pessoaClassificacao, pc.numDiasBloquearVendas,"
                    + " pc.isBloquearVendas FROM pessoa p INNER JOIN pessoaclassificacao pc ON pc.pessoaClassificacaoId = p.pessoaClassificacaoId"
                    + " WHERE p.pessoaId = ?", pessoaId);
            if (r == null) {
                throw new Erro(404, "Cliente sem classificação");
            }
            ObjectNode c = mapper.valueToTree(r);
            int bloqueio = num(r.get("isBloquearVendas"));
            int vencidas = 0; // parcelas em aberto vencidas há mais que numDiasBloquearVendas dias
            for (ObjectNode p : parcelas(con, "cp.pessoaId = ?", pessoaId)) {
                if (diasAtraso(p) > num(r.get("numDiasBloquearVendas"))) {
                    vencidas++;
                }
            }
            c.put("totalRegistros", bloqueio == 0 ? 0 : bloqueio == 2 ? 1 : vencidas);
            return c;
        }
    }

    private JsonNode cashback(int veloId, int pessoaId) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            return mapper.valueToTree(Sql.primeira(con, "SELECT IFNULL(SUM(pontos), 0) AS pontos, IFNULL(SUM(valorCashback), 0) AS valorCashback"
                    + " FROM standinfidelidade WHERE pessoaId = ?", pessoaId));
        }
    }

    /**
     * Resgate de pontos/cashback: processado na hora (o estado fica para consulta). Com saldo, baixa os pontos e o
     * cashback e gera um crédito (tipo 5) cujo código vai em resultado.codBarras; sem saldo, termina em ERRO.
     */
    private ObjectNode resgatar(int veloId, int pessoaId, BigDecimal pontos, BigDecimal cashback) throws SQLException {
        String requestId = UUID.randomUUID().toString();
        try (Connection con = loja.base(veloId)) {
            JsonNode saldo = cashback(veloId, pessoaId);
            String status = "CONCLUIDO";
            String mensagem = "Resgate concluído";
            String codBarras = null;
            if (pontos.signum() < 0 || cashback.signum() <= 0) {
                status = "ERRO";
                mensagem = "Valor de resgate inválido";
            } else if (saldo.path("pontos").decimalValue().compareTo(pontos) < 0
                    || saldo.path("valorCashback").decimalValue().compareTo(cashback) < 0) {
                status = "ERRO";
                mensagem = "Saldo de pontos/cashback insuficiente";
            } else {
                Sql.executar(con, "INSERT INTO standinfidelidade (pessoaId, pontos, valorCashback, descricao) VALUES (?, ?, ?, ?)",
                        pessoaId, pontos.negate(), cashback.negate(), "Resgate " + requestId);
                codBarras = novoCredito(con, pessoaId, 0, 0, 0, CREDITO_CASHBACK, cashback, "", requestId, "Resgate de cashback", null)
                        .path("codBarras").asText();
            }
            Sql.executar(con, "INSERT INTO standinresgate (requestId, pessoaId, status, mensagem, codBarras) VALUES (?, ?, ?, ?, ?)",
                    requestId, pessoaId, status, mensagem, codBarras);
        }
        ObjectNode r = mapper.createObjectNode();
        r.put("success", true);
        r.put("requestId", requestId);
        return r;
    }

    private ObjectNode statusResgate(int veloId, String requestId) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> r = Sql.primeira(con, "SELECT status, mensagem, codBarras FROM standinresgate WHERE requestId = ?", requestId);
            if (r == null) {
                throw new Erro(404, "Resgate não encontrado");
            }
            ObjectNode s = mapper.createObjectNode();
            s.put("status", (String) r.get("status"));
            s.put("mensagem", (String) r.get("mensagem"));
            if (r.get("codBarras") != null) {
                s.putObject("resultado").put("codBarras", (String) r.get("codBarras"));
            }
            return s;
        }
    }

    // ================================================================ contas a receber

    /**
     * Parcelas em aberto (ContaParcela) com o que já foi pago e os encargos de atraso do dia: multa (multaAtraso %,
     * passada a carência) e juros de mora (jurosAtraso % ao mês, pro rata dia, passada a carência).
     */
    private List<ObjectNode> parcelas(Connection con, String filtro, Object... parametros) throws SQLException {
        List<ObjectNode> lista = new ArrayList<>();
        for (Map<String, Object> r : Sql.consultar(con, "SELECT cp.*, c.tipoRegistro, c.registroUnicoId, c.elevaEmpresaId AS empresaConta,"
                + " (SELECT IFNULL(SUM(pg.valor + IFNULL(pg.valorDesconto, 0) - IFNULL(pg.valorJuros, 0)), 0) FROM contapagamento pg"
                + "   WHERE pg.contaParcelaUnicoId = cp.contaParcelaUnicoId) AS pago"
                + " FROM contaparcela cp LEFT JOIN conta c ON c.contaUnicoId = cp.contaUnicoId"
                + " WHERE IFNULL(cp.isSituacao, 0) = 0 AND " + filtro + " ORDER BY cp.dataVencimento, cp.contaParcelaUnicoId", parametros)) {
            BigDecimal valor = r.get("valorParcela") == null ? BigDecimal.ZERO : (BigDecimal) r.get("valorParcela");
            BigDecimal pago = new BigDecimal(r.get("pago").toString()).setScale(2, RoundingMode.HALF_UP);
            BigDecimal saldo = valor.subtract(pago);
            if (saldo.signum() <= 0) {
                continue;
            }
            ObjectNode p = mapper.valueToTree(r);
            p.remove(List.of("pago", "empresaConta", "contaParcelaId"));
            int dias = diasAtraso(p);
            BigDecimal multa = dias > num(r.get("carenciaMulta")) ? percentual(saldo, r.get("multaAtraso"), BigDecimal.ONE) : BigDecimal.ZERO;
            BigDecimal juros = dias > num(r.get("carenciaJuros"))
                    ? percentual(saldo, r.get("jurosAtraso"), BigDecimal.valueOf(dias).divide(BigDecimal.valueOf(30), 10, RoundingMode.HALF_UP))
                    : BigDecimal.ZERO;
            BigDecimal encargos = multa.add(juros).setScale(2, RoundingMode.HALF_UP);
            p.put("totalValorPago", pago);
            p.put("valorSaldo", saldo);
            p.put("valorJuros", encargos);
            p.put("totalJuros", encargos);
            p.put("valorDesconto", BigDecimal.ZERO);
            p.put("valorPago", BigDecimal.ZERO);
            p.put("totalParcela", saldo.add(encargos));
            lista.add(p);
        }
        return lista;
    }

    private static BigDecimal percentual(BigDecimal base, Object taxa, BigDecimal vezes) {
        BigDecimal t = taxa == null ? BigDecimal.ZERO : new BigDecimal(taxa.toString());
        return base.multiply(t).multiply(vezes).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private static int diasAtraso(JsonNode parcela) {
        String venc = parcela.path("dataVencimento").asText("");
        if (venc.length() < 10) {
            return 0;
        }
        return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(venc.substring(0, 10)), LocalDate.now()));
    }

    private BigDecimal saldoDevedor(Connection con, int pessoaId) throws SQLException {
        BigDecimal total = BigDecimal.ZERO;
        for (ObjectNode p : parcelas(con, "cp.pessoaId = ?", pessoaId)) {
            total = total.add(p.path("valorSaldo").decimalValue());
        }
        return total;
    }

    /** 1 = paga (pagamentos cobrem o valor), 0 = em aberto. */
    private static int situacaoParcela(Connection con, String parcelaId, BigDecimal valorParcela) throws SQLException {
        Object pago = Sql.primeira(con, "SELECT IFNULL(SUM(valor + IFNULL(valorDesconto, 0) - IFNULL(valorJuros, 0)), 0) AS pago"
                + " FROM contapagamento WHERE contaParcelaUnicoId = ?", parcelaId).get("pago");
        return new BigDecimal(pago.toString()).compareTo(valorParcela) >= 0 && valorParcela.signum() > 0 ? 1 : 0;
    }

    /**
     * Recebimento de parcelas: um pacote (contapacotepagamento) por forma recebida e um pagamento (contapagamento)
     * por parcela, com o rateio do PDV (RecebimentoContaDAO); a parcela coberta fica paga. Devolve "pacote1,pacote2,".
     */
    private String gravarRecebimento(int veloId, JsonNode cr) throws SQLException {
        BigDecimal valorTotal = cr.path("valorTotal").decimalValue();
        if (!cr.path("parcelas").isArray() || cr.path("parcelas").isEmpty() || valorTotal.signum() <= 0) {
            throw new Erro(400, "Recebimento sem parcelas");
        }
        BigDecimal totalComDesconto = valorTotal.subtract(cr.path("descontoFinalizacao").decimalValue());
        StringBuilder pacotes = new StringBuilder();
        try (Connection con = loja.base(veloId)) {
            con.setAutoCommit(false);
            for (JsonNode vr : cr.path("recebimentos")) {
                int formaId = vr.path("formaRecebimento").path("formaRecebimentoId").asInt();
                Map<String, Object> forma = Sql.primeira(con, "SELECT IFNULL(cadastroCaixaId, 0) AS caixa FROM formarecebimento"
                        + " WHERE formaRecebimentoId = ?", formaId);
                int caixa = forma == null ? 0 : num(forma.get("caixa"));
                BigDecimal recebido = vr.path("valorRecebido").decimalValue();
                int pacoteId = Sql.inserir(con, "INSERT INTO contapacotepagamento (contaPacotePagamentoUnicoId, valor, valorTaxaCartao,"
                        + " isCompensado, dataCompensado, horaCompensado, dataPacote, horaPacote, dataVencimento, caixaAberturaUnicoId,"
                        + " formaRecebimentoId, cadastroCaixaId, valorJuros) VALUES ('', ?, ?, 1, CURDATE(), CURTIME(), CURDATE(), CURTIME(),"
                        + " CURDATE(), ?, ?, ?, ?)", recebido, vr.path("valorTaxaCartao").decimalValue(),
                        cr.path("aberturaCaixaUnicoId").asText(null), formaId, caixa, vr.path("valorJuros").decimalValue());
                String pacote = String.valueOf(pacoteId);
                Sql.executar(con, "UPDATE contapacotepagamento SET contaPacotePagamentoUnicoId = ? WHERE contaPacotePagamentoId = ?",
                        pacote, pacoteId);
                for (JsonNode cp : cr.path("parcelas")) {
                    BigDecimal pago = cp.path("valorPago").decimalValue().divide(valorTotal, 10, RoundingMode.HALF_UP)
                            .multiply(recebido).setScale(2, RoundingMode.HALF_UP);
                    BigDecimal desconto = cp.path("valorDesconto").decimalValue().signum() > 0
                            ? cp.path("valorDesconto").decimalValue().divide(totalComDesconto, 10, RoundingMode.HALF_UP)
                            .multiply(recebido).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                    BigDecimal juros = cp.path("valorJuros").decimalValue().signum() > 0
                            ? cp.path("valorJuros").decimalValue().divide(valorTotal, 10, RoundingMode.HALF_UP)
                            .multiply(recebido).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                    String parcelaId = cp.path("contaParcelaUnicoId").asText();
                    Map<String, Object> parcela = Sql.primeira(con, "SELECT valorParcela FROM contaparcela WHERE contaParcelaUnicoId = ?"
                            + " AND IFNULL(isSituacao, 0) = 0", parcelaId);
                    if (parcela == null) {
                        con.rollback();
                        throw new Erro(409, "Parcela " + parcelaId + " não está em aberto");
                    }
                    Sql.executar(con, "INSERT INTO contapagamento (contaParcelaUnicoId, formaRecebimentoId, elevaUsuarioId, valor,"
                            + " dataPagamento, horaPagamento, contaPacotePagamentoUnicoId, valorDesconto, valorJuros, cadastroCaixaId)"
                            + " VALUES (?, ?, ?, ?, CURDATE(), CURTIME(), ?, ?, ?, ?)", parcelaId, formaId, cr.path("usuarioId").asInt(),
                            pago, pacote, desconto, juros, caixa);
                }
                pacotes.append(pacote).append(',');
            }
            for (JsonNode cp : cr.path("parcelas")) {
                String parcelaId = cp.path("contaParcelaUnicoId").asText();
                Map<String, Object> parcela = Sql.primeira(con, "SELECT valorParcela FROM contaparcela WHERE contaParcelaUnicoId = ?", parcelaId);
                Sql.executar(con, "UPDATE contaparcela SET isSituacao = ? WHERE contaParcelaUnicoId = ?",
                        situacaoParcela(con, parcelaId, (BigDecimal) parcela.get("valorParcela")), parcelaId);
            }
            con.commit();
        }
        return pacotes.toString();
    }

    /** Pagamentos de parcelas (para reimprimir o comprovante), pelo nome do cliente e pela emissão (0) ou vencimento (1). */
    private List<Map<String, Object>> parcelasPagas(int veloId, Chamada c) throws SQLException {
        String data = "0".equals(c.query.get("tipoPesquisa")) ? "cp.dataEmissao" : "cp.dataVencimento";
        String ini = c.query.getOrDefault("dataInicial", "");
        String fim = c.query.getOrDefault("dataFinal", "");
        try (Connection con = loja.base(veloId)) {
            return Sql.consultar(con, "SELECT cp.contaParcelaUnicoId, cp.contaUnicoId, cp.nomeRazaoSocial, cp.descricao, cp.dataEmissao,"
                    + " cp.dataVencimento, cp.valorParcela, SUM(pg.valor) AS valorPago, SUM(pg.valor) AS totalValorPago"
                    + " FROM contaparcela cp INNER JOIN contapagamento pg ON pg.contaParcelaUnicoId = cp.contaParcelaUnicoId"
                    + " LEFT JOIN conta c ON c.contaUnicoId = cp.contaUnicoId"
                    + " WHERE IFNULL(cp.nomeRazaoSocial, '') LIKE ? AND (? = '' OR " + data + " >= ?) AND (? = '' OR " + data + " <= ?)"
                    + " AND (c.elevaEmpresaId IS NULL OR c.elevaEmpresaId = ?)"
                    + " GROUP BY cp.contaParcelaUnicoId ORDER BY " + data,
                    "%" + c.query.getOrDefault("strTexto", "").replace(' ', '%') + "%", ini, ini, fim, fim, c.pInt("empresaId"));
        }
    }

    /** Contas (carnês) do cliente com as suas parcelas. */
    private List<ObjectNode> contasCliente(int veloId, int pessoaId, int empresaId) throws SQLException {
        List<ObjectNode> contas = new ArrayList<>();
        try (Connection con = loja.base(veloId)) {
            for (Map<String, Object> r : Sql.consultar(con, "SELECT c.*, p.nomeRazaoSocial FROM conta c LEFT JOIN pessoa p"
                    + " ON p.pessoaId = c.pessoaId WHERE c.pessoaId = ? AND c.elevaEmpresaId = ? ORDER BY c.dataEmissao DESC", pessoaId, empresaId)) {
                ObjectNode conta = mapper.valueToTree(r);
                ArrayNode parcelas = conta.putArray("contaParcela");
                List<Map<String, Object>> ps = Sql.consultar(con, "SELECT * FROM contaparcela WHERE contaUnicoId = ? ORDER BY parcela",
                        r.get("contaUnicoId"));
                ps.forEach(p -> parcelas.add(mapper.valueToTree(p)));
                conta.put("numParcelas", ps.size());
                contas.add(conta);
            }
        }
        return contas;
    }

    // ================================================================ pré-vendas

    private List<ObjectNode> listarPreVendas(int veloId, Chamada c) throws SQLException {
        String texto = c.query.getOrDefault("strTexto", "");
        boolean cancelados = Boolean.parseBoolean(c.query.getOrDefault("mostrarCancelados", "false"));
        List<ObjectNode> lista = new ArrayList<>();
        try (Connection con = loja.base(veloId)) {
            for (Map<String, Object> r : Sql.consultar(con, "SELECT v.vendaUnicoId FROM venda v WHERE v.isSituacao IN (4, 5, 6)"
                    + " AND v.elevaEmpresaId = ? AND (IFNULL(v.nomeRazaoSocial, '') LIKE ? OR v.vendaId = ?)"
                    + " AND (? = '' OR v.dataInicio >= ?) AND (? = '' OR v.dataInicio <= ?)"
                    + (cancelados ? "" : " AND IFNULL(v.isCancelado, 0) = 0") + " ORDER BY v.dataInicio DESC, v.horaInicio DESC",
                    c.pInt("empresaId"), "%" + texto.replace(' ', '%') + "%", texto, c.query.getOrDefault("dataInicial", ""),
                    c.query.getOrDefault("dataInicial", ""), c.query.getOrDefault("dataFinal", ""), c.query.getOrDefault("dataFinal", ""))) {
                lista.add(preVenda(con, (String) r.get("vendaUnicoId")));
            }
        }
        return lista;
    }

    private ObjectNode preVenda(int veloId, String vendaUnicoId) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            return preVenda(con, vendaUnicoId);
        }
    }

    /** Pré-venda (Venda do PDV): a linha da venda, o cliente com o endereço, o transportador e o vendedor. */
    private ObjectNode preVenda(Connection con, String vendaUnicoId) throws SQLException {
        Map<String, Object> r = Sql.primeira(con, "SELECT v.*, CASE WHEN v.isSituacao = 4 THEN 'Pré venda' WHEN v.isSituacao = 5"
                + " THEN 'Orçamento' ELSE 'Pedido' END AS situacao FROM venda v WHERE v.vendaUnicoId = ? AND v.isSituacao IN (4, 5, 6)",
                vendaUnicoId);
        if (r == null) {
            throw new Erro(404, "Pré-venda não encontrada");
        }
        ObjectNode venda = mapper.createObjectNode();
        Map<String, Object> cliente = new LinkedHashMap<>();
        Map<String, Object> transportador = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, Object>> it = r.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            String k = e.getKey();
            if (k.endsWith("Transportadora") || k.equals("pessoaTransportadoraId")) {
                transportador.put(k, e.getValue());
            } else if (List.of("pessoaId", "nomeRazaoSocial", "cpfCnpj", "cnhIe", "telefone", "pessoaEnderecoId", "logradouro", "numero",
                    "bairro", "complemento", "referencia", "cidade", "codigoIbge", "estado", "pais", "codigoIbgePais", "cep").contains(k)) {
                cliente.put(k, e.getValue());
            } else {
                venda.set(k, mapper.valueToTree(e.getValue()));
            }
        }
        venda.set("freteTotalVenda", venda.get("vFrete"));
        cliente.put("isTipo", 0);
        cliente.put("pessoaClassificacaoId", 0);
        venda.set("cliente", pessoa(cliente));
        if (num(transportador.get("pessoaTransportadoraId")) > 0) {
            ObjectNode t = venda.putObject("transportador");
            t.put("pessoaId", num(transportador.get("pessoaTransportadoraId")));
            t.put("nomeRazaoSocial", (String) transportador.get("nomeRazaoSocialTransportadora"));
            t.put("cpfCnpj", (String) transportador.get("cpfCnpjTransportadora"));
            ObjectNode e = t.putObject("endereco");
            e.put("logradouro", (String) transportador.get("logradouroTransportadora"));
            e.putObject("municipio").put("municipio", (String) transportador.get("cidadeTransportadora"));
            e.putObject("estado").put("sigla", (String) transportador.get("estadoTransportadora"));
        }
        // o vendedor, dos itens, como a lista local das pré-vendas (PreVendaDAO.listar)
        Map<String, Object> vendedor = Sql.primeira(con, "SELECT GROUP_CONCAT(DISTINCT vendedor SEPARATOR ',') AS vendedor,"
                + " MAX(elevaUsuarioVendedorId) AS elevaUsuarioVendedorId FROM vendaproduto WHERE vendaUnicoId = ?", vendaUnicoId);
        if (num(vendedor.get("elevaUsuarioVendedorId")) > 0) {
            venda.putObject("vendedor").put("pessoaId", num(vendedor.get("elevaUsuarioVendedorId")))
                    .put("nomeRazaoSocial", (String) vendedor.get("vendedor"));
        }
        return venda;
    }

    // ================================================================ caixa, certificado, SAT, e-mail

    /** O pacote de pagamento da retaguarda que corresponde ao lançamento do caixa do PDV (RetornoSincronismoAPI). */
    private ObjectNode pacoteImpressao(int veloId, Chamada c) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> r = Sql.primeira(con, "SELECT contaPacotePagamentoUnicoId FROM contapacotepagamento"
                    + " WHERE valor = ? AND dataCompensado = ? AND horaCompensado = ? AND formaRecebimentoId = ?"
                    + " AND caixaAberturaUnicoId = ? ORDER BY contaPacotePagamentoId DESC", decimal(c.p("valor")),
                    c.p("dataCompensado"), c.p("horaCompensado"), c.pInt("formaRecebimentoId"), c.p("caixaAberturaUnicoId"));
            if (r == null) {
                throw new Erro(404, "Pacote de pagamento não encontrado");
            }
            ObjectNode ret = mapper.createObjectNode();
            ret.put("situacao", "OK");
            ret.put("retornos", (String) r.get("contaPacotePagamentoUnicoId"));
            return ret;
        }
    }

    /** Certificado ativo da empresa (spring-hateoas Resource de ElevaEmpresaCertificado). */
    private ObjectNode certificado(int veloId, String cnpj) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> r = Sql.primeira(con, "SELECT * FROM elevacertificado WHERE REPLACE(REPLACE(REPLACE(cnpj, '.', ''), '-', ''),"
                    + " '/', '') = ? AND IFNULL(isAtivo, 1) = 1 ORDER BY dataValidade DESC", cnpj.replaceAll("\\D", ""));
            if (r == null) {
                throw new Erro(404, "Certificado não encontrado");
            }
            ObjectNode cert = mapper.valueToTree(r);
            cert.putArray("links");
            return cert;
        }
    }

    /**
     * signAC do SAT: assinatura RSA-SHA256, em Base64, de CNPJ da software house + CNPJ do contribuinte, com a
     * chave da software house (gerada na primeira vez e guardada na pasta do stand-in; CNPJ em VELO_API_CNPJ_SH).
     */
    private synchronized String assinarSat(String cnpjCliente) throws Exception {
        PrivateKey chave;
        if (Files.exists(chaveSat)) {
            chave = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(chaveSat)));
        } else {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair par = g.generateKeyPair();
            Files.write(chaveSat, par.getPrivate().getEncoded());
            Files.write(chaveSat.resolveSibling("sat-signac.pub"), par.getPublic().getEncoded());
            chave = par.getPrivate();
        }
        String cnpjSh = System.getenv().getOrDefault("VELO_API_CNPJ_SH", "").replaceAll("\\D", "");
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(chave);
        s.update((cnpjSh + cnpjCliente.replaceAll("\\D", "")).getBytes(StandardCharsets.US_ASCII));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /** O e-mail fica guardado (standinemail / GET standin/email); nada é enviado. */
    private ObjectNode guardarEmail(int veloId, String modelo, JsonNode req) throws SQLException {
        String para = req.path("to").asText("");
        if (!para.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || req.path("pdfBase64").asText("").isEmpty()) {
            throw new Erro(400, "Destinatário ou PDF inválido");
        }
        try (Connection con = loja.base(veloId)) {
            int id = Sql.inserir(con, "INSERT INTO standinemail (modelo, para, vendaUnicoId, chave, json) VALUES (?, ?, ?, ?, ?)",
                    modelo, para, req.path("vendaUnicoId").asText(null), req.path("chave").asText(null), req.toString());
            return mapper.createObjectNode().put("id", id).put("situacao", "OK");
        }
    }
}
