// Stand-in for the maker's back-office API server (api.retail-host.example) and for the payment and fiscal-feed
// services it fronts: the PIX gateway (PixService.URL_PIX_MATERA: Matera, Efí, Fiserv charges with a real BR Code
// and QR image; a charge reads as paid once a test or a person marks it paid on the stand-in), the VeloSmartPay POS
// terminals (a terminal is a device: the transaction completes as approved after it is created, with the data it
// was given), the Stone POS terminals behind the API's stone-* endpoints (likewise: the order is paid on the terminal
// once created, and stays open until the PDV closes it) and Scanntech (ScanntechService.URL_BASE: sale lots and daily
// closings, checked and kept).
package br.com.solravo.standin.api;

import br.com.solravo.standin.api.ApiStandIn.Chamada;
import br.com.solravo.standin.api.ApiStandIn.Erro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Pagamentos {

    private final Loja loja;
    private final ObjectMapper mapper;

    Pagamentos(Loja loja, ObjectMapper mapper) {
        this.loja = loja;
        this.mapper = mapper;
    }

    /** Trata a chamada, ou devolve null se o caminho não é destes serviços. */
    Object rotear(Chamada c, int veloId) throws Exception {
        if (c.caminho.startsWith("scanntech/") && c.metodo.equals("POST")) {
            return scanntech(c, veloId);
        }
        switch (c.metodo + " " + c.caminho) {
            // ---------------- PIX
            case "GET verificaContaMatera":
                try (Connection con = loja.base(veloId)) {
                    Map<String, Object> conta = Sql.primeira(con, "SELECT accountId, alias FROM standincontapix WHERE elevaEmpresaId = ?",
                            c.pInt("empresaId"));
                    if (conta == null) {
                        throw new Erro(404, "Empresa sem conta PIX");
                    }
                    return conta;
                }
            case "POST gerarCobrancaEstaticaMatera":
                return cobrancaMatera(veloId, c);
            case "GET verificaStatusPix":
                return statusMatera(veloId, c.p("id"));
            case "POST gerarCobrancaEfi":
                return cobrancaEmv(veloId, "EFI", c);
            case "POST gerarCobrancaFiserv":
                return cobrancaEmv(veloId, "FISERV", c);
            case "GET verificaStatusPixEfi":
            case "GET verificaStatusPixFiserv":
                return statusEmv(veloId, c.p("id"));
            case "POST standin/pix/pagar":
                return marcarPix(veloId, c.p("transactionId"), true);
            case "POST standin/pix/cancelar":
                return marcarPix(veloId, c.p("transactionId"), false);

            // ---------------- VeloSmartPay
            case "GET smartpay-listarPOS":
                try (Connection con = loja.base(veloId)) {
                    return Sql.consultar(con, "SELECT device_token, descricao FROM standinpos WHERE elevaEmpresaId = ?"
                            + " AND (elevaPdvId = 0 OR elevaPdvId = ?) AND operadoraFormaRecebimentoId = ?",
                            c.pInt("elevaEmpresaId"), c.pInt("elevaPDVId"), c.pInt("operadoraFormaRecebimentoId"));
                }
            case "POST smartpay-criartransacao":
                return criarTransacaoPos(veloId, c);
            case "GET smartpay-consultatransacao":
                return consultarTransacaoPos(veloId, c.p("transactionId"));

            // ---------------- POS Stone (pos/stone/ConnectStone)
            case "GET stone-verificaintegracao":
                try (Connection con = loja.base(veloId)) {
                    if (Sql.primeira(con, "SELECT 1 FROM standinstonepos LIMIT 1") == null) {
                        throw new Erro(404, "Empresa sem integração com a Stone");
                    }
                    return "";
                }
            case "POST stone-criarpedido":
                return criarPedidoStone(veloId, c);
            case "GET stone-consultapedido":
                return eventoPedidoStone(veloId, c.p("orderId"));
            case "PATCH stone-fecharpedido":
                return fecharPedidoStone(veloId, c.p("orderId"), mapper.readTree(c.corpo).path("status").asText(""));
            case "GET stone-listarpedidos":
                try (Connection con = loja.base(veloId)) {
                    ArrayNode pedidos = mapper.createArrayNode();
                    for (Map<String, Object> p : Sql.consultar(con, "SELECT id FROM standinstonepedido WHERE status = 'pending'"
                            + " ORDER BY nsu")) {
                        pedidos.add(pedidoStone(con, (String) p.get("id")));
                    }
                    ObjectNode r = mapper.createObjectNode();
                    r.set("data", pedidos);
                    r.putObject("paging").put("total", pedidos.size());
                    return r;
                }

            // ---------------- Scanntech
            case "GET scanntechAuth/getAuth":
                try (Connection con = loja.base(veloId)) {
                    Map<String, Object> auth = Sql.primeira(con, "SELECT email, senha, idEmpresa, idLocal FROM standinscanntech"
                            + " WHERE elevaEmpresaId = ?", c.pInt("empresaId"));
                    if (auth == null) {
                        throw new Erro(404, "Empresa sem Scanntech");
                    }
                    return auth;
                }
            default:
                return null;
        }
    }

    // ================================================================ PIX

    private Map<String, Object> empresa(Connection con, int empresaId) throws SQLException {
        Map<String, Object> e = Sql.primeira(con, "SELECT razaoSocial, nomeFantasia, municipio FROM elevaempresa WHERE elevaEmpresaId = ?",
                empresaId);
        if (e == null) {
            throw new Erro(404, "Empresa " + empresaId + " não encontrada");
        }
        return e;
    }

    private ObjectNode cobrancaMatera(int veloId, Chamada c) throws Exception {
        BigDecimal valor = new BigDecimal(c.p("totalAmount")).setScale(2, RoundingMode.HALF_UP);
        if (valor.signum() <= 0) {
            throw new Erro(400, "Valor inválido");
        }
        String transactionId = UUID.randomUUID().toString();
        String txid = transactionId.replace("-", "").substring(0, 25);
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> conta = Sql.primeira(con, "SELECT elevaEmpresaId FROM standincontapix WHERE accountId = ? AND alias = ?",
                    c.p("accountId"), c.p("alias"));
            if (conta == null) {
                throw new Erro(404, "Conta PIX não encontrada");
            }
            Map<String, Object> empresa = empresa(con, ((Number) conta.get("elevaEmpresaId")).intValue());
            String emv = brCode(c.p("alias"), valor, nome(empresa), (String) empresa.get("municipio"), txid);
            Sql.executar(con, "INSERT INTO standinpix (transactionId, provider, accountId, valor, registroId, textContent, status, json)"
                    + " VALUES (?, 'MATERA', ?, ?, ?, ?, 'CREATED', ?)", transactionId, c.p("accountId"), valor,
                    c.query.get("registroId"), emv, mapper.writeValueAsString(c.query));
            ObjectNode r = mapper.createObjectNode();
            r.put("transactionId", transactionId);
            r.put("totalAmount", valor);
            r.put("transactionDate", LocalDateTime.now().toString());
            r.put("recipientDescription", c.query.get("recipientComment"));
            ObjectNode ip = r.putObject("instantPayment");
            ip.put("textContent", emv);
            ip.put("reference", txid);
            ObjectNode img = ip.putObject("generateImage");
            img.put("imageContent", qrPng(emv, 300));
            img.put("mimeType", "image/png");
            img.put("actualImageWidth", 300);
            return r;
        }
    }

    private ObjectNode statusMatera(int veloId, String id) throws SQLException {
        Map<String, Object> p = cobranca(veloId, id);
        ObjectNode r = mapper.valueToTree(p);
        r.remove(List.of("json", "dataPagamento"));
        r.put("veloId", String.valueOf(veloId));
        r.put("origem", 1);
        return r;
    }

    /** Cobrança Efí/Fiserv (PixCobrancaRequest): BR Code com a chave PIX da empresa; expira em expirationSeconds. */
    private ObjectNode cobrancaEmv(int veloId, String provider, Chamada c) throws Exception {
        JsonNode req = mapper.readTree(c.corpo);
        BigDecimal valor = req.path("valor").decimalValue().setScale(2, RoundingMode.HALF_UP);
        if (valor.signum() <= 0) {
            throw new Erro(400, "Valor inválido");
        }
        int empresaId = req.path("empresaId").asInt();
        String transactionId = UUID.randomUUID().toString();
        String txid = transactionId.replace("-", "").substring(0, 25);
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> conta = Sql.primeira(con, "SELECT alias FROM standincontapix WHERE elevaEmpresaId = ?", empresaId);
            if (conta == null) {
                throw new Erro(404, "Empresa sem chave PIX");
            }
            Map<String, Object> empresa = empresa(con, empresaId);
            String emv = brCode((String) conta.get("alias"), valor, nome(empresa), (String) empresa.get("municipio"), txid);
            Sql.executar(con, "INSERT INTO standinpix (transactionId, provider, valor, registroId, textContent, status, json)"
                    + " VALUES (?, ?, ?, ?, ?, 'ACTIVE', ?)", transactionId, provider, valor, req.path("registroId").asText(null), emv,
                    req.toString());
            ObjectNode r = mapper.createObjectNode();
            r.put("transactionId", transactionId);
            r.put("externalId", txid);
            r.put("emvContent", emv);
            r.put("qrCodeBase64", qrPng(emv, 300));
            r.put("status", "ACTIVE");
            r.put("valor", valor);
            r.put("provider", provider);
            return r;
        }
    }

    private ObjectNode statusEmv(int veloId, String id) throws Exception {
        Map<String, Object> p = cobranca(veloId, id);
        String status = (String) p.get("status");
        int expira = mapper.readTree((String) p.get("json")).path("expirationSeconds").asInt(0);
        if ("ACTIVE".equals(status) && expira > 0
                && LocalDateTime.parse(((String) p.get("dataHora")).replace(' ', 'T')).plusSeconds(expira).isBefore(LocalDateTime.now())) {
            status = "EXPIRED";
            try (Connection con = loja.base(veloId)) {
                Sql.executar(con, "UPDATE standinpix SET status = ? WHERE transactionId = ?", status, id);
            }
        }
        ObjectNode r = mapper.createObjectNode();
        r.put("transactionId", id);
        r.put("externalId", id.replace("-", "").substring(0, 25));
        r.put("status", status);
        r.put("valor", (BigDecimal) p.get("valor"));
        r.put("endToEndId", (String) p.get("endToEndId"));
        r.put("createdAt", (String) p.get("dataHora"));
        r.put("updatedAt", (String) p.get("dataPagamento"));
        r.put("provider", (String) p.get("provider"));
        return r;
    }

    private Map<String, Object> cobranca(int veloId, String id) throws SQLException {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> p = Sql.primeira(con, "SELECT transactionId, accountId, provider, valor, registroId, textContent, status,"
                    + " endToEndId, json, CAST(dataHora AS CHAR) AS dataHora, CAST(dataPagamento AS CHAR) AS dataPagamento"
                    + " FROM standinpix WHERE transactionId = ?", id);
            if (p == null) {
                throw new Erro(404, "Cobrança não encontrada");
            }
            return p;
        }
    }

    /** Pagamento (ou cancelamento pelo recebedor) de uma cobrança em aberto, feito por um teste ou uma pessoa. */
    private Map<String, Object> marcarPix(int veloId, String id, boolean pago) throws SQLException {
        Map<String, Object> p = cobranca(veloId, id);
        boolean matera = "MATERA".equals(p.get("provider"));
        String status = pago ? (matera ? "APPROVED" : "COMPLETED") : (matera ? "REMOVIDA_PELO_USUARIO_RECEBEDOR" : "CANCELLED");
        String endToEnd = pago ? "E00000000" + LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmm"))
                + UUID.randomUUID().toString().replace("-", "").substring(0, 11) : null;
        try (Connection con = loja.base(veloId)) {
            if (Sql.executar(con, "UPDATE standinpix SET status = ?, endToEndId = ?, dataPagamento = NOW() WHERE transactionId = ?"
                    + " AND status IN ('CREATED', 'ACTIVE')", status, endToEnd, id) == 0) {
                throw new Erro(409, "Cobrança não está em aberto");
            }
        }
        return cobranca(veloId, id);
    }

    private static String nome(Map<String, Object> empresa) {
        String fantasia = (String) empresa.get("nomeFantasia");
        return fantasia != null && !fantasia.isBlank() ? fantasia : (String) empresa.get("razaoSocial");
    }

    /** BR Code (EMV QRCPS-MPM) de um PIX com valor: chave, valor, recebedor, cidade, txid e CRC16-CCITT. */
    static String brCode(String chave, BigDecimal valor, String nome, String cidade, String txid) {
        String conta = campo("00", "br.gov.bcb.pix") + campo("01", chave);
        String payload = campo("00", "01") + campo("26", conta) + campo("52", "0000") + campo("53", "986")
                + campo("54", valor.setScale(2, RoundingMode.HALF_UP).toPlainString()) + campo("58", "BR")
                + campo("59", ascii(nome, 25)) + campo("60", ascii(cidade, 15)) + campo("62", campo("05", txid)) + "6304";
        int crc = 0xFFFF;
        for (byte b : payload.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return payload + String.format("%04X", crc & 0xFFFF);
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    private static String ascii(String s, int max) {
        String t = Normalizer.normalize(s == null || s.isBlank() ? "NAO INFORMADO" : s, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "").toUpperCase().trim();
        return t.length() > max ? t.substring(0, max) : t;
    }

    private static String qrPng(String texto, int tamanho) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, tamanho, tamanho), "PNG", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ================================================================ VeloSmartPay

    /** Envia a transação ao POS cadastrado (device_token); devolve o transactionId em texto. */
    private String criarTransacaoPos(int veloId, Chamada c) throws Exception {
        JsonNode req = mapper.readTree(c.corpo);
        String device = req.path("device_token").asText("");
        try (Connection con = loja.base(veloId)) {
            if (Sql.primeira(con, "SELECT 1 FROM standinpos WHERE device_token = ?", device) == null) {
                throw new Erro(404, "POS não cadastrado: " + device);
            }
            String transactionId = req.path("transactionId").asText("").isEmpty() ? UUID.randomUUID().toString()
                    : req.path("transactionId").asText();
            Sql.executar(con, "INSERT INTO standinsmartpay (transactionId, json, status) VALUES (?, ?, 'CONCLUIDA')",
                    transactionId, req.toString());
            return transactionId;
        }
    }

    /** A transação, concluída no POS, com a forma e as parcelas pedidas (parametros) e o NSU do terminal. */
    private ObjectNode consultarTransacaoPos(int veloId, String transactionId) throws Exception {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> t = Sql.primeira(con, "SELECT nsu, json, status FROM standinsmartpay WHERE transactionId = ?", transactionId);
            if (t == null) {
                throw new Erro(404, "Transação não encontrada");
            }
            JsonNode req = mapper.readTree((String) t.get("json"));
            JsonNode par = req.path("parametros");
            String pedido = (par.path("TRANSACAO").asText("") + " " + par.path("TIPO_PAGAMENTO").asText("")).trim().toUpperCase();
            String forma = pedido.contains("PIX") || pedido.equals("5") ? "PIX"
                    : pedido.contains("DEBITO") || pedido.contains("BANRICOMPRAS") || pedido.contains("PREDATADO")
                    || pedido.equals("2") || pedido.equals("4") ? "DEBITO"
                    : pedido.equals("3") || pedido.contains("WALLET") ? "VOUCHER" : "CREDITO";
            ObjectNode r = mapper.createObjectNode();
            r.put("transactionId", transactionId);
            r.put("status", (String) t.get("status"));
            r.put("concluida", "CONCLUIDA".equals(t.get("status")));
            r.put("nsu", String.format("%06d", ((Number) t.get("nsu")).intValue()));
            r.put("formaRecebimento", forma);
            r.put("metodoPagamentoCartao", forma);
            r.put("nomeBandeiraCartao", par.path("BANDEIRA").asText("OUTROS"));
            r.put("numParcelas", Math.max(1, par.path("NUMPARCELAS").asInt(1)));
            r.put("cnpjCredenciadora", par.path("CNPJ_CREDENCIADORA").asText(""));
            r.put("tPagNFCe", forma.equals("DEBITO") ? "04" : forma.equals("PIX") ? "17" : "03");
            r.put("tBandNFCe", "99");
            return r;
        }
    }

    // ================================================================ POS Stone

    /**
     * Pedido (StonePayment) para o terminal de devices_serial_number, que tem de estar cadastrado; o valor é a soma
     * dos itens em centavos. O terminal é um aparelho: o pagamento sai aprovado, e o pedido fica aberto (pending)
     * até o PDV fechá-lo.
     */
    private ObjectNode criarPedidoStone(int veloId, Chamada c) throws Exception {
        JsonNode req = mapper.readTree(c.corpo);
        int valor = 0;
        for (JsonNode item : req.path("items")) {
            valor += item.path("amount").asInt() * Math.max(1, item.path("quantity").asInt(1));
        }
        if (valor <= 0) {
            throw new Erro(400, "Pedido sem valor");
        }
        String terminal = req.at("/poi_payment_settings/devices_serial_number/0").asText("");
        try (Connection con = loja.base(veloId)) {
            if (Sql.primeira(con, "SELECT 1 FROM standinstonepos WHERE numeroSerie = ?", terminal) == null) {
                throw new Erro(404, "POS Stone não cadastrado: " + terminal);
            }
            String id = "or_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            Sql.executar(con, "INSERT INTO standinstonepedido (id, valor, status, json) VALUES (?, ?, 'pending', ?)", id, valor,
                    req.toString());
            return pedidoStone(con, id);
        }
    }

    /** StoneOrder: id, code (o NSU do terminal), amount em centavos, status, created_at. */
    private ObjectNode pedidoStone(Connection con, String id) throws SQLException {
        Map<String, Object> p = Sql.primeira(con, "SELECT id, nsu, valor, status, CAST(dataHora AS CHAR) AS dataHora"
                + " FROM standinstonepedido WHERE id = ?", id);
        if (p == null) {
            throw new Erro(404, "Pedido não encontrado");
        }
        ObjectNode r = mapper.createObjectNode();
        r.put("id", id);
        r.put("code", String.format("%06d", ((Number) p.get("nsu")).intValue()));
        r.put("amount", ((Number) p.get("valor")).intValue());
        r.put("status", (String) p.get("status"));
        r.put("created_at", (String) p.get("dataHora"));
        return r;
    }

    /**
     * Último evento do pedido (StoneWebhookEvent): charge.paid com o que o terminal cobrou (tipo e parcelas pedidos),
     * ou charge.refunded se o pedido foi fechado como cancelado ou com falha (o pagamento é devolvido).
     */
    private ObjectNode eventoPedidoStone(int veloId, String id) throws Exception {
        try (Connection con = loja.base(veloId)) {
            Map<String, Object> p = Sql.primeira(con, "SELECT nsu, status, json FROM standinstonepedido WHERE id = ?", id);
            if (p == null) {
                throw new Erro(404, "Pedido não encontrado");
            }
            JsonNode setup = mapper.readTree((String) p.get("json")).at("/poi_payment_settings/payment_setup");
            String tipo = setup.path("type").asText("credit");
            String status = (String) p.get("status");
            ObjectNode r = mapper.createObjectNode();
            r.put("id", "hook_" + id.substring(3));
            r.put("type", status.equals("canceled") || status.equals("failed") ? "charge.refunded" : "charge.paid");
            ObjectNode data = r.putObject("data");
            data.put("code", String.format("%06d", ((Number) p.get("nsu")).intValue()));
            ObjectNode transacao = data.putObject("last_transaction");
            if (tipo.equals("pix")) {
                transacao.put("transaction_type", "pix");
                transacao.put("end_to_end_id", "E16501555" + String.format("%023d", ((Number) p.get("nsu")).longValue()));
            } else {
                transacao.put("transaction_type", tipo.equals("voucher") ? "voucher" : tipo + "_card");
                ObjectNode metadata = data.putObject("metadata");
                metadata.put("scheme_name", "OUTROS");
                metadata.put("account_funding_source", tipo.equals("voucher") ? "prepaid" : tipo);
                metadata.put("installment_quantity", tipo.equals("credit") ? Math.max(1, setup.path("installments").asInt(1)) : 1);
            }
            return r;
        }
    }

    /** Fecha um pedido aberto como pago (paid), cancelado (canceled) ou com falha (failed). */
    private ObjectNode fecharPedidoStone(int veloId, String id, String status) throws SQLException {
        if (!List.of("paid", "canceled", "failed").contains(status)) {
            throw new Erro(400, "Situação inválida: " + status);
        }
        try (Connection con = loja.base(veloId)) {
            ObjectNode pedido = pedidoStone(con, id);
            if (Sql.executar(con, "UPDATE standinstonepedido SET status = ? WHERE id = ? AND status = 'pending'", status, id) == 0) {
                throw new Erro(409, "Pedido já fechado (" + pedido.get("status").asText() + ")");
            }
            return pedidoStone(con, id);
        }
    }

    // ================================================================ Scanntech

    /**
     * {idEmpresa}/locales/{idLocal}/cajas/{idCaixa}/movimientos/lotes e .../cierresDiarios, com a autenticação
     * Basic das credenciais da empresa. Cada venda do lote precisa de número e data, e o total tem de bater com os
     * pagamentos (salvo cancelamento); as recusadas voltam em errores e as demais ficam guardadas.
     */
    private Object scanntech(Chamada c, int veloId) throws Exception {
        String[] p = c.caminho.split("/");
        if (p.length < 7 || !p[2].equals("locales") || !p[4].equals("cajas")) {
            throw new Erro(404, "Caminho desconhecido: " + c.caminho);
        }
        int idEmpresa = Integer.parseInt(p[1]);
        int idLocal = Integer.parseInt(p[3]);
        int idCaixa = Integer.parseInt(p[5]);
        String auth = c.troca.getRequestHeaders().getFirst("Authorization");
        String[] credencial = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[]{"", ""};
        JsonNode corpo = mapper.readTree(c.corpo);
        try (Connection con = loja.base(veloId)) {
            if (credencial.length < 2 || Sql.primeira(con, "SELECT 1 FROM standinscanntech WHERE email = ? AND senha = ? AND idEmpresa = ?"
                    + " AND idLocal = ?", credencial[0], credencial[1], idEmpresa, idLocal) == null) {
                throw new Erro(401, "Credenciais inválidas");
            }
            if (c.caminho.endsWith("/cierresDiarios")) {
                if (corpo.path("fechaVentas").asText("").isEmpty()) {
                    throw new Erro(400, "fechaVentas obrigatório");
                }
                return String.valueOf(Sql.inserir(con, "INSERT INTO standinscanntechmovimento (tipo, idEmpresa, idLocal, idCaixa, json)"
                        + " VALUES ('cierre', ?, ?, ?, ?)", idEmpresa, idLocal, idCaixa, corpo.toString()));
            }
            if (!c.caminho.endsWith("/movimientos/lotes") || !corpo.isArray()) {
                throw new Erro(404, "Caminho desconhecido: " + c.caminho);
            }
            List<JsonNode> erros = new ArrayList<>();
            List<JsonNode> aceitas = new ArrayList<>();
            for (JsonNode venda : corpo) {
                BigDecimal pagos = BigDecimal.ZERO;
                for (JsonNode pago : venda.path("pagos")) {
                    pagos = pagos.add(pago.path("importe").decimalValue());
                }
                String erro = venda.path("numero").asText("").isEmpty() || venda.path("fecha").asText("").isEmpty()
                        ? "Número e data da venda são obrigatórios"
                        : !venda.path("cancelacion").asBoolean() && venda.path("total").decimalValue().subtract(pagos).abs()
                        .compareTo(new BigDecimal("0.01")) > 0 ? "Total difere da soma dos pagamentos" : null;
                if (erro == null) {
                    aceitas.add(venda);
                } else {
                    ObjectNode e = mapper.createObjectNode();
                    e.put("numero", venda.path("numero").asText(""));
                    e.put("fecha", venda.path("fecha").asText(""));
                    e.putObject("error").put("code", "VALIDACION").put("message", erro);
                    erros.add(e);
                }
            }
            int idLote = Sql.inserir(con, "INSERT INTO standinscanntechmovimento (tipo, idEmpresa, idLocal, idCaixa, json)"
                    + " VALUES ('lote', ?, ?, ?, ?)", idEmpresa, idLocal, idCaixa, mapper.valueToTree(aceitas).toString());
            ObjectNode r = mapper.createObjectNode();
            r.put("idLote", String.valueOf(idLote));
            r.set("errores", mapper.valueToTree(erros));
            return r;
        }
    }
}
