// Stand-in for the maker's back-office API server (DataSource.urlPDVAPI, api.retail-host.example), for its
// update host (AtualizadorService: latest.json and the package it names) and for its download host of the TEF
// libraries (ConfiguracaoGeral, DataSource.urlDownloads: dll/<nome>.zip), which cannot be had here.
// A separate program: java -cp target/classes:target/lib/* br.com.solravo.standin.api.ApiStandIn [port]
// (port: argument, or env VELO_API_PORTA, default 8089; listens on 127.0.0.1 only). Its store is the back-office
// database base_<veloId> on this machine's MariaDB (env VELO_API_BANCO, default 127.0.0.1:33306) and a folder
// (env VELO_API_PASTA, default target/standin-api) for the files the PDV sends, the exports and the update packages.
// The licence is never granted: validaPdvSerialV2 / validaPdvTokenSerial always answer 404 (PDV not linked) and
// the plan checks answer 0 unless a test has set another answer through standin/pacote.
package br.com.solravo.standin.api;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.JsonNodeFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class ApiStandIn {

    /** Tipos de envio do sincronismo (enums/TipoSincronismoApi.label). */
    static final Set<String> TIPOS_SINCRONISMO = Set.of("caixa", "sangriaSuprimento", "venda", "vendaNFCe", "vendaNFe",
            "parcela", "vendaNFCeEvento", "vendaNFeEvento", "pessoaCredito", "enviarArquivoLog");

    /** Tamanho da página de v2/listarLogServidor (X-Has-More: true quando há mais). */
    static final int PAGINA_LOG = 500;

    /** Resposta com código HTTP; lançada pelos tratadores. */
    static class Erro extends RuntimeException {
        final int status;

        Erro(int status, String mensagem) {
            super(mensagem);
            this.status = status;
        }
    }

    /** Uma chamada: método, caminho sem a barra inicial, query, corpo. */
    static final class Chamada {
        final HttpExchange troca;
        final String metodo;
        final String caminho;
        final Map<String, String> query;
        final byte[] corpo;

        Chamada(HttpExchange troca) throws IOException {
            this.troca = troca;
            this.metodo = troca.getRequestMethod().toUpperCase();
            this.caminho = troca.getRequestURI().getPath().replaceFirst("^/+", "");
            this.query = lerQuery(troca.getRequestURI().getRawQuery());
            this.corpo = troca.getRequestBody().readAllBytes();
        }

        String p(String nome) {
            String v = query.get(nome);
            if (v == null) {
                throw new Erro(400, "Parâmetro " + nome + " ausente");
            }
            return v;
        }

        int pInt(String nome) {
            try {
                return Integer.parseInt(p(nome).trim());
            } catch (NumberFormatException ex) {
                throw new Erro(400, "Parâmetro " + nome + " inválido");
            }
        }

        String texto() {
            return new String(corpo, StandardCharsets.UTF_8);
        }

        /** Endereço deste stand-in como o cliente o chamou, terminado em "/". */
        String urlBase() {
            String host = troca.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + troca.getLocalAddress().getPort()) + "/";
        }

        /**
         * veloId da empresa: o parâmetro veloId (cifrado como Global.encryptInt, ou o número puro nas chamadas dos
         * testes), ou o cabeçalho X-Velo-Id, ou o veloId padrão do stand-in.
         */
        int veloId(int padrao) {
            String v = query.get("veloId");
            if (v == null || v.isEmpty()) {
                v = troca.getRequestHeaders().getFirst("X-Velo-Id");
            }
            if (v == null || v.isEmpty()) {
                return padrao;
            }
            if (v.matches("\\d{1,9}")) {
                return Integer.parseInt(v);
            }
            try {
                int multiplicador = Character.getNumericValue(v.charAt(6));
                int qtdChars = Character.getNumericValue(v.charAt(7));
                return Integer.parseInt(v.substring(8, 8 + qtdChars), 16) / multiplicador;
            } catch (RuntimeException ex) {
                throw new Erro(400, "veloId inválido");
            }
        }
    }

    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN).configure(JsonNodeFeature.STRIP_TRAILING_BIGDECIMAL_ZEROES, false);
    private final int veloIdPadrao;
    private final Loja loja;
    private final Exportacao exportacao;
    private final Dados dados;
    private final Pagamentos pagamentos;
    private final Consultas consultas;
    private final Path arquivos;
    private final Path atualizacoes;
    private final Path bibliotecas;

    ApiStandIn(String banco, Path pasta, int veloIdPadrao) throws IOException {
        this.veloIdPadrao = veloIdPadrao;
        this.loja = new Loja(banco, mapper);
        this.exportacao = new Exportacao(loja, Files.createDirectories(pasta.resolve("exportacao")).toAbsolutePath());
        this.arquivos = Files.createDirectories(pasta.resolve("arquivos")).toAbsolutePath();
        this.atualizacoes = Files.createDirectories(pasta.resolve("atualizacoes")).toAbsolutePath();
        this.bibliotecas = Files.createDirectories(pasta.resolve("dll")).toAbsolutePath();
        this.dados = new Dados(loja, mapper, pasta.toAbsolutePath());
        this.pagamentos = new Pagamentos(loja, mapper);
        this.consultas = new Consultas(loja, mapper);
    }

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args.length > 0 ? args[0] : env("VELO_API_PORTA", "8089"));
        ApiStandIn api = new ApiStandIn(env("VELO_API_BANCO", "127.0.0.1:33306"),
                Paths.get(env("VELO_API_PASTA", "target/standin-api")), Integer.parseInt(env("VELO_ID", "1")));
        try {
            api.loja.base(api.veloIdPadrao).close();
            api.loja.cep().close();
        } catch (Exception ex) {
            System.err.println("[API stand-in] banco ainda indisponível (" + ex.getMessage() + "); as tabelas serão criadas na primeira chamada");
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", api::tratar);
        servidor.setExecutor(Executors.newFixedThreadPool(8));
        servidor.start();
        System.out.println("[API stand-in] ouvindo em http://127.0.0.1:" + porta + "/ (urlPDVAPI), atualizações em http://127.0.0.1:"
                + porta + "/atualizacoes/");
    }

    private static String env(String nome, String padrao) {
        String v = System.getenv(nome);
        return v == null || v.isEmpty() ? padrao : v;
    }

    private void tratar(HttpExchange troca) {
        try {
            Chamada c = new Chamada(troca);
            try {
                Object resposta = rotear(c);
                if (resposta instanceof byte[]) {
                    responder(troca, 200, "application/octet-stream", (byte[]) resposta);
                } else if (resposta instanceof String) {
                    responder(troca, 200, "text/plain; charset=utf-8", ((String) resposta).getBytes(StandardCharsets.UTF_8));
                } else {
                    responder(troca, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(resposta));
                }
            } catch (Erro e) {
                responder(troca, e.status, "application/json; charset=utf-8",
                        mapper.writeValueAsBytes(Map.of("status", e.status, "mensagem", e.getMessage())));
            } catch (Exception e) {
                e.printStackTrace();
                responder(troca, 500, "application/json; charset=utf-8",
                        mapper.writeValueAsBytes(Map.of("status", 500, "mensagem", String.valueOf(e.getMessage()))));
            }
            System.out.println("[API stand-in] " + c.metodo + " /" + c.caminho + " -> " + troca.getResponseCode());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            troca.close();
        }
    }

    private static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        if (corpo.length > 0) {
            try (OutputStream os = troca.getResponseBody()) {
                os.write(corpo);
            }
        }
    }

    private Object rotear(Chamada c) throws Exception {
        String rota = c.metodo + " " + c.caminho;
        if (TIPOS_SINCRONISMO.contains(c.caminho) && Set.of("POST", "PUT", "PATCH").contains(c.metodo)) {
            return sincronismo(c);
        }
        if (c.caminho.startsWith("sincronizacao/arquivo/") && c.metodo.equals("GET")) {
            String[] partes = c.caminho.split("/");
            Path p = partes.length == 4 ? exportacao.arquivo(partes[2], partes[3]) : null;
            if (p == null) {
                throw new Erro(404, "Arquivo não encontrado");
            }
            return Files.readAllBytes(p);
        }
        if (c.caminho.startsWith("atualizacoes/") && c.metodo.equals("GET")) {
            return atualizacao(c.caminho.substring("atualizacoes/".length()));
        }
        if (c.caminho.startsWith("dll/") && c.metodo.equals("GET")) { // bibliotecas do TEF publicadas na pasta dll
            Path p = bibliotecas.resolve(c.caminho.substring("dll/".length())).normalize();
            if (!p.startsWith(bibliotecas) || !Files.isRegularFile(p)) {
                throw new Erro(404, "Arquivo não encontrado");
            }
            return Files.readAllBytes(p);
        }
        switch (rota) {
            // ---------------- licença, plano e configuração
            case "GET validaPdvSerialV2":
            case "GET validaPdvTokenSerial":
                throw new Erro(404, "PDV não vinculado a esta máquina");
            case "GET verificaPacote":
            case "GET verificaPacoteAtivo":
                return loja.pacote(c.veloId(veloIdPadrao), c.pInt("pacoteId"));
            case "GET carregarInfoServidor": {
                loja.base(c.veloId(veloIdPadrao)).close(); // a base da empresa tem de existir
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("urlServidor", "jdbc:mysql://" + loja.getHost());
                m.put("usuarioServidor", Loja.USUARIO);
                m.put("senhaServidor", Loja.SENHA);
                m.put("veloId", c.query.get("veloId"));
                return m;
            }
            case "GET verificaCustomizacao":
                return loja.customizacao(c.veloId(veloIdPadrao));

            // ---------------- sincronismo
            case "POST reenvioVenda": {
                JsonNode json = lerJson(c);
                loja.gravarSincronismo(c.veloId(veloIdPadrao), "venda", "REENVIO", json);
                registrarVenda(c.veloId(veloIdPadrao), json);
                return retornoOk();
            }
            case "GET v2/listarLogServidor": {
                List<Map<String, Object>> logs = loja.listarLog(c.veloId(veloIdPadrao), c.pInt("ultimoId"), PAGINA_LOG);
                boolean temMais = logs.size() > PAGINA_LOG;
                c.troca.getResponseHeaders().set("X-Has-More", String.valueOf(temMais));
                return temMais ? logs.subList(0, PAGINA_LOG) : logs;
            }
            case "GET v2/ultimoSequencialLog":
                return loja.ultimoLog(c.veloId(veloIdPadrao));
            case "GET v2/ultimoIdModelo":
                return loja.ultimoModelo();
            case "GET v2/atualizacoesModelo":
                return loja.listarAtualizacoesModelo(c.pInt("ultimoId"));
            case "GET v2/indiceTabelas": {
                Map<String, Integer> maiores = loja.indicesTabelas(c.veloId(veloIdPadrao), c.pInt("elevaPdvId"));
                Map<String, Object> m = new LinkedHashMap<>();
                Loja.INDICES.forEach((campo, tabela) -> m.put(tabela, maiores.get(campo)));
                return m;
            }
            case "POST sincronizacao/exportar":
                return exportacao.exportar(c.veloId(veloIdPadrao), lerJson(c), c.urlBase());

            // ---------------- arquivos e numeração
            case "POST enviarArquivo": {
                byte[] conteudo = parteMultipart(c, "arquivo");
                return gravarArquivo(c.veloId(veloIdPadrao), c.p("empresaId"), c.p("key"), conteudo);
            }
            case "POST renomearArquivo": {
                int veloId = c.veloId(veloIdPadrao);
                String prefixo = c.query.getOrDefault("prefixo", "");
                Path de = caminhoArquivo(veloId, c.p("empresaId"), prefixo + "/" + c.p("nomeArquivo"));
                Path para = caminhoArquivo(veloId, c.p("empresaId"), prefixo + "/" + c.p("novoNomeArquivo"));
                if (!Files.isRegularFile(de)) {
                    throw new Erro(404, "Arquivo não encontrado");
                }
                Files.move(de, para, StandardCopyOption.REPLACE_EXISTING);
                return prefixo + "/" + c.p("novoNomeArquivo");
            }
            case "GET baixarArquivo": {
                Path p = caminhoArquivo(c.veloId(veloIdPadrao), c.p("empresaId"), c.p("key"));
                if (!Files.isRegularFile(p)) {
                    throw new Erro(404, "Arquivo não encontrado");
                }
                return Files.readAllBytes(p);
            }
            case "GET carregarNumNFCeSerie":
                return loja.numeroNFCe(c.veloId(veloIdPadrao), c.pInt("serie"), c.pInt("elevaEmpresaId"));
            case "POST atualizarNumNFCeSerie":
                return loja.gravarNumeroNFCe(c.veloId(veloIdPadrao), c.pInt("numero"), c.pInt("serie"), c.pInt("elevaEmpresaId"));
            case "GET venda": {
                // a venda como ficou depois dos envios: POST/PUT substituem, PATCH altera os campos enviados
                ObjectNode venda = null;
                for (Map<String, Object> envio : loja.listarSincronismo(c.veloId(veloIdPadrao), "venda", c.p("vendaUnicoId"))) {
                    ObjectNode json = (ObjectNode) envio.get("json");
                    if (venda != null && "PATCH".equals(envio.get("metodo"))) {
                        venda.setAll(json);
                    } else {
                        venda = json;
                    }
                }
                if (venda == null || venda.path("elevaEmpresaId").asInt() != c.pInt("empresaId")) {
                    throw new Erro(404, "Venda não encontrada");
                }
                JsonNode endereco = venda.path("cliente").path("endereco");
                if (endereco.isObject()) { // endereço do envio (textos) na forma do modelo Endereco do PDV
                    ObjectNode e = ((ObjectNode) endereco).deepCopy();
                    e.putObject("bairro").put("bairro", endereco.path("bairro").asText(null));
                    e.putObject("municipio").put("municipio", endereco.path("municipio").asText(null))
                            .put("municipioCodigoIbge", endereco.path("municipioCodigoIbge").asInt());
                    e.putObject("estado").put("sigla", endereco.path("estado").asText(null));
                    e.putObject("pais").put("pais", endereco.path("pais").asText(null)).put("codigoIbgePais", endereco.path("codigoIbgePais").asInt());
                    e.remove(List.of("municipioCodigoIbge", "codigoIbgePais"));
                    ((ObjectNode) venda.get("cliente")).set("endereco", e);
                }
                return venda;
            }

            // ---------------- chamadas dos testes (não existem no servidor real)
            case "POST standin/pacote":
                loja.gravarPacote(c.veloId(veloIdPadrao), c.pInt("pacoteId"), c.pInt("resposta"));
                return loja.pacote(c.veloId(veloIdPadrao), c.pInt("pacoteId"));
            case "POST standin/logServidor":
                return loja.gravarLog(c.veloId(veloIdPadrao), c.texto());
            case "POST standin/atualizacaoModelo":
                return loja.gravarAtualizacaoModelo(c.texto());
            case "GET standin/sincronismo":
                return loja.listarSincronismo(c.veloId(veloIdPadrao), c.query.get("tipo"), c.query.get("chave"));
            default: {
                Object resposta = dados.rotear(c, c.veloId(veloIdPadrao));
                if (resposta == null) {
                    resposta = pagamentos.rotear(c, c.veloId(veloIdPadrao));
                }
                if (resposta == null) {
                    resposta = consultas.rotear(c, c.veloId(veloIdPadrao));
                }
                if (resposta == null) {
                    throw new Erro(404, "Caminho desconhecido: " + rota);
                }
                return resposta;
            }
        }
    }

    /** POST/PUT/PATCH {tipo}: guarda o envio; enviarArquivoLog também guarda o arquivo que não pôde ir antes. */
    private Object sincronismo(Chamada c) throws Exception {
        int veloId = c.veloId(veloIdPadrao);
        JsonNode json = lerJson(c);
        if (c.caminho.equals("enviarArquivoLog")) {
            gravarArquivo(veloId, json.path("elevaEmpresaId").asText(), json.path("key").asText(),
                    Base64.getDecoder().decode(json.path("arquivoBase64").asText()));
        }
        loja.gravarSincronismo(veloId, c.caminho, c.metodo, json);
        if (c.caminho.equals("venda")) {
            registrarVenda(veloId, json);
        }
        return retornoOk();
    }

    /** A venda recebida fica guardada mesmo que a retaguarda não consiga aproveitá-la (o erro vai para o log). */
    private void registrarVenda(int veloId, JsonNode venda) {
        try {
            dados.registrarVenda(veloId, venda);
        } catch (Exception ex) {
            System.err.println("[API stand-in] venda " + venda.path("vendaUnicoId").asText() + " guardada, mas não lançada: " + ex);
        }
    }

    /** RetornoSincronismoAPI sem erros. */
    private static Map<String, Object> retornoOk() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("situacao", "OK");
        m.put("retornos", "");
        return m;
    }

    private JsonNode lerJson(Chamada c) {
        try {
            JsonNode json = mapper.readTree(c.corpo);
            if (json == null || json.isMissingNode()) {
                throw new Erro(400, "Corpo JSON ausente");
            }
            return json;
        } catch (IOException ex) {
            throw new Erro(400, "JSON inválido: " + ex.getMessage());
        }
    }

    // ---------------------------------------------------------------- arquivos (no lugar do bucket S3)

    private Path caminhoArquivo(int veloId, String empresaId, String key) {
        Path raiz = arquivos.resolve("base_" + veloId).resolve(empresaId.replaceAll("[^0-9]", ""));
        Path p = raiz.resolve(key.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(raiz) || key.isEmpty()) {
            throw new Erro(400, "Chave de arquivo inválida");
        }
        return p;
    }

    private String gravarArquivo(int veloId, String empresaId, String key, byte[] conteudo) throws IOException {
        Path p = caminhoArquivo(veloId, empresaId, key);
        Files.createDirectories(p.getParent());
        Files.write(p, conteudo);
        return key;
    }

    /** Conteúdo do campo `nome` de um corpo multipart/form-data. */
    private static byte[] parteMultipart(Chamada c, String nome) {
        String tipo = c.troca.getRequestHeaders().getFirst("Content-Type");
        int i = tipo == null ? -1 : tipo.indexOf("boundary=");
        if (i < 0) {
            throw new Erro(400, "Corpo multipart esperado");
        }
        byte[] limite = ("--" + tipo.substring(i + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] corpo = c.corpo;
        int pos = indice(corpo, limite, 0);
        while (pos >= 0) {
            int inicioCabecalho = pos + limite.length + 2;
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicioCabecalho);
            int proximo = indice(corpo, limite, inicioCabecalho);
            if (fimCabecalho < 0 || proximo < 0) {
                break;
            }
            String cabecalho = new String(corpo, inicioCabecalho, fimCabecalho - inicioCabecalho, StandardCharsets.UTF_8);
            if (cabecalho.contains("name=\"" + nome + "\"")) {
                return Arrays.copyOfRange(corpo, fimCabecalho + 4, proximo - 2); // sem o \r\n antes do limite
            }
            pos = proximo;
        }
        throw new Erro(400, "Campo " + nome + " ausente");
    }

    private static int indice(byte[] dados, byte[] alvo, int de) {
        fora:
        for (int i = Math.max(de, 0); i <= dados.length - alvo.length; i++) {
            for (int j = 0; j < alvo.length; j++) {
                if (dados[i + j] != alvo[j]) {
                    continue fora;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- atualizações (host do AtualizadorService)

    /**
     * latest.json: a versão mais nova entre os pacotes VeloPDV-<versao>.zip da pasta de atualizações
     * (404 se não há nenhum); qualquer outro nome é o próprio pacote.
     */
    private Object atualizacao(String nome) throws IOException {
        if (nome.equals("latest.json")) {
            Optional<String> versao;
            try (Stream<Path> s = Files.list(atualizacoes)) {
                versao = s.map(p -> p.getFileName().toString())
                        .filter(n -> n.matches("VeloPDV-\\d+(\\.\\d+)*\\.zip"))
                        .map(n -> n.substring("VeloPDV-".length(), n.length() - ".zip".length()))
                        .max(Comparator.comparing(v -> Arrays.stream(v.split("\\.")).mapToInt(Integer::parseInt).toArray(),
                                Arrays::compare));
            }
            if (versao.isEmpty()) {
                throw new Erro(404, "Nenhum pacote publicado");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("versao", versao.get());
            m.put("pacote", "VeloPDV-" + versao.get() + ".zip");
            m.put("obrigatorio", false);
            return m;
        }
        Path p = atualizacoes.resolve(nome).normalize();
        if (!p.startsWith(atualizacoes) || !Files.isRegularFile(p)) {
            throw new Erro(404, "Pacote não encontrado");
        }
        return Files.readAllBytes(p);
    }

    private static Map<String, String> lerQuery(String bruta) {
        Map<String, String> m = new HashMap<>();
        if (bruta == null || bruta.isEmpty()) {
            return m;
        }
        for (String par : bruta.split("&")) {
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }
}
