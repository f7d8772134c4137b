package br.com.solravo.velopdv.tef.dial;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * TEF Dial (Gerenciador Padrão): troca de arquivos com o gerenciador pelas pastas Global.pastaReq e
 * Global.pastaResp (VELO.INI [TEF_DIAL]).
 * <p>
 * O PDV grava a requisição em REQ/IntPos.001 (primeiro como IntPos.tmp, depois renomeada), uma linha por campo
 * ("000-000 = CRT", "001-000 = identificação", "003-000 = valor em centavos"... "999-999 = 0"). O gerenciador
 * acusa o recebimento gravando RESP/IntPos.Sts com a mesma identificação (se não gravar em 7 s, não está ativo) e
 * depois responde em RESP/IntPos.001 (009-000 = 0 aprovada). A transação aprovada fica pendente até o PDV
 * confirmá-la (CNF) ou desfazê-la (NCN).
 */
public class ElevaTEFDial {

    /**
     * Se a última transação (venda ou administrativa) foi aprovada pelo gerenciador
     */
    public static boolean operacaoOk = false;

    static final String ARQ_TROCA = "IntPos.001";
    static final String ARQ_TEMPORARIO = "IntPos.tmp";
    static final String ARQ_STATUS = "IntPos.Sts";

    /**
     * Tempo que o gerenciador tem para acusar o recebimento da requisição (IntPos.Sts)
     */
    static long esperaStatusMs = 7000;
    /**
     * Tempo máximo de espera pela resposta (o operador conduz a transação na tela do gerenciador)
     */
    static long esperaRespostaMs = 15 * 60 * 1000;

    private static File pastaReq;
    private static File pastaResp;

    /**
     * Campos da última resposta do gerenciador
     */
    private static Map<String, String> dados = new HashMap<>();

    /**
     * Transações aprovadas que aguardam confirmação (CNF) ou desfazimento (NCN), pela identificação
     */
    private static final Map<String, Map<String, String>> pendentes = new LinkedHashMap<>();

    /**
     * Lê as pastas de troca do VELO.INI (já carregadas em Global) e recolhe uma resposta que tenha ficado na
     * pasta de resposta (o PDV fechou antes de lê-la): se aprovada, ela fica pendente para ser desfeita.
     */
    public static void configuraTEFDial() {
        configura(new File(Global.pastaReq), new File(Global.pastaResp));
    }

    static synchronized void configura(File req, File resp) {
        pastaReq = req;
        pastaResp = resp;
        pastaReq.mkdirs();
        pastaResp.mkdirs();
        pendentes.clear();
        File sobra = new File(pastaResp, ARQ_TROCA);
        if (sobra.exists()) {
            Map<String, String> campos = lerArquivo(sobra);
            if ("0".equals(campos.get("009-000")) && campos.get("001-000") != null) {
                VeloLog.logTef("TEF Dial: resposta não lida da transação " + campos.get("001-000") + " fica pendente");
                pendentes.put(campos.get("001-000"), campos);
            }
        }
        apagar(sobra);
        apagar(new File(pastaResp, ARQ_STATUS));
    }

    /**
     * Verifica se o gerenciador padrão está ativo (comando ATV: ele deve acusar o recebimento)
     */
    public static synchronized boolean gpAtivo() {
        String id = novaIdentificacao();
        Map<String, String> req = new LinkedHashMap<>();
        req.put("000-000", "ATV");
        req.put("001-000", id);
        if (!enviar(req)) {
            return false;
        }
        boolean ativo = aguardarStatus(id);
        VeloLog.logTef("TEF Dial: gerenciador padrão " + (ativo ? "ativo" : "inativo"));
        return ativo;
    }

    /**
     * Realiza a transação de cartão (CRT) do valor; operacaoOk diz se foi aprovada e getDados traz a resposta
     *
     * @param id    identificação da transação (001-000), também o documento fiscal vinculado (002-000)
     * @param valor valor da transação
     */
    public static synchronized void realizarTransacao(String id, BigDecimal valor) {
        Map<String, String> req = new LinkedHashMap<>();
        req.put("000-000", "CRT");
        req.put("001-000", id);
        req.put("002-000", id);
        req.put("003-000", valor.setScale(2, RoundingMode.HALF_UP).movePointRight(2).toPlainString());
        req.put("004-000", "0");
        transacao(id, req);
    }

    /**
     * Abre as funções administrativas do gerenciador (ADM)
     *
     * @return a identificação usada, para confirmar a transação depois
     */
    public static synchronized String abrirADM() {
        String id = novaIdentificacao();
        Map<String, String> req = new LinkedHashMap<>();
        req.put("000-000", "ADM");
        req.put("001-000", id);
        transacao(id, req);
        return id;
    }

    /**
     * Confirma (CNF) ou desfaz (NCN) a transação aprovada da identificação; sem transação pendente, nada faz
     */
    public static synchronized void confirmarTransacao(String id, boolean confirmar) {
        Map<String, String> transacao = pendentes.get(id);
        if (transacao == null) {
            return;
        }
        Map<String, String> req = new LinkedHashMap<>();
        req.put("000-000", confirmar ? "CNF" : "NCN");
        req.put("001-000", id);
        for (String campo : new String[]{"010-000", "012-000", "027-000"}) {
            if (transacao.get(campo) != null) {
                req.put(campo, transacao.get(campo));
            }
        }
        boolean acusado = enviar(req) && aguardarStatus(id);
        if (acusado || confirmar) {
            // CNF: a venda já foi concluída; não fica pendente para ser desfeita (NCN) depois
            pendentes.remove(id);
        }
        VeloLog.logTef("TEF Dial: " + (acusado ? "" : "o gerenciador não acusou o ") + req.get("000-000") + " da transação " + id);
    }

    /**
     * Desfaz (NCN) as transações aprovadas que não foram confirmadas
     *
     * @param avisarOperador mostra ao operador os dados de cada transação desfeita
     */
    public static synchronized void cancelarPendentes(boolean avisarOperador) {
        List<String> ids = new ArrayList<>(pendentes.keySet());
        for (String id : ids) {
            Map<String, String> transacao = pendentes.get(id);
            confirmarTransacao(id, false);
            if (avisarOperador) {
                avisar("Transação TEF não foi efetuada. Favor reter o cupom.\n"
                        + "Rede: " + valorCampo(transacao, "010-000") + "\n"
                        + "NSU: " + valorCampo(transacao, "012-000") + "\n"
                        + "Valor: R$ " + valorEmReais(valorCampo(transacao, "003-000")));
            }
        }
    }

    /**
     * Campos da última resposta do gerenciador
     */
    public static Map<String, String> getDados() {
        return dados;
    }

    /**
     * Cópia dos campos da última resposta, para o pagamento da linha não ser alterado pela próxima transação
     */
    public static Map<String, String> cloneDados() {
        return new HashMap<>(dados);
    }

    private static void transacao(String id, Map<String, String> req) {
        operacaoOk = false;
        dados = new HashMap<>();
        if (!enviar(req)) {
            return;
        }
        if (!aguardarStatus(id)) {
            avisar("Gerenciador padrão não está ativo.");
            return;
        }
        Map<String, String> resp = aguardarResposta(id);
        if (resp == null) {
            avisar("O gerenciador padrão não respondeu à transação.");
            return;
        }
        dados = resp;
        if ("0".equals(resp.get("009-000"))) {
            operacaoOk = true;
            pendentes.put(id, new HashMap<>(resp));
        } else if (resp.get("030-000") != null && !resp.get("030-000").isEmpty()) {
            avisar(resp.get("030-000"));
        }
        VeloLog.logTef("TEF Dial: " + req.get("000-000") + " " + id + " -> 009-000=" + resp.get("009-000"));
    }

    /**
     * Grava a requisição: limpa as respostas antigas, escreve IntPos.tmp e renomeia para IntPos.001
     */
    private static boolean enviar(Map<String, String> campos) {
        if (pastaReq == null) {
            configuraTEFDial();
        }
        apagar(new File(pastaResp, ARQ_STATUS));
        apagar(new File(pastaResp, ARQ_TROCA));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> campo : campos.entrySet()) {
            sb.append(campo.getKey()).append(" = ").append(campo.getValue()).append("\r\n");
        }
        sb.append("999-999 = 0\r\n");
        File tmp = new File(pastaReq, ARQ_TEMPORARIO);
        try {
            Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            Files.move(tmp.toPath(), new File(pastaReq, ARQ_TROCA).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            VeloLog.logErro("TEF Dial: não foi possível gravar a requisição em " + pastaReq, e);
            avisar("Não foi possível gravar a requisição do TEF em " + pastaReq);
            return false;
        }
    }

    /**
     * Espera o IntPos.Sts da identificação; sem ele no prazo, retira a requisição (o gerenciador não está ativo)
     */
    private static boolean aguardarStatus(String id) {
        File sts = new File(pastaResp, ARQ_STATUS);
        long limite = System.currentTimeMillis() + esperaStatusMs;
        while (System.currentTimeMillis() < limite) {
            if (sts.exists()) {
                Map<String, String> campos = lerArquivo(sts);
                if (campos.containsKey("999-999") || id.equals(campos.get("001-000"))) {
                    apagar(sts);
                    if (id.equals(campos.get("001-000"))) {
                        return true;
                    }
                }
            }
            pausa();
        }
        apagar(new File(pastaReq, ARQ_TROCA));
        return false;
    }

    /**
     * Espera a resposta completa (até o 999-999) da identificação; respostas de outra identificação são descartadas
     */
    private static Map<String, String> aguardarResposta(String id) {
        File resp = new File(pastaResp, ARQ_TROCA);
        long limite = System.currentTimeMillis() + esperaRespostaMs;
        while (System.currentTimeMillis() < limite) {
            if (resp.exists()) {
                Map<String, String> campos = lerArquivo(resp);
                if (campos.containsKey("999-999")) {
                    apagar(resp);
                    if (id.equals(campos.get("001-000"))) {
                        return campos;
                    }
                    VeloLog.logTef("TEF Dial: resposta de outra transação descartada (" + campos.get("001-000") + ")");
                }
            }
            pausa();
        }
        return null;
    }

    /**
     * Lê um arquivo de troca: cada linha "KKK-KKK = valor"
     */
    static Map<String, String> lerArquivo(File arquivo) {
        Map<String, String> campos = new LinkedHashMap<>();
        try {
            for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.ISO_8859_1)) {
                int igual = linha.indexOf('=');
                if (igual > 0) {
                    campos.put(linha.substring(0, igual).trim(), linha.substring(igual + 1).trim());
                }
            }
        } catch (IOException e) {
            // arquivo ainda sendo gravado ou já apagado: lido na próxima volta
        }
        return campos;
    }

    private static String novaIdentificacao() {
        return Long.toString(System.currentTimeMillis() % 10000000000L);
    }

    private static String valorCampo(Map<String, String> campos, String campo) {
        return campos != null && campos.get(campo) != null ? campos.get(campo) : "";
    }

    /**
     * O valor do arquivo de troca (centavos, sem separador) em reais: "1234" -> "12,34"
     */
    private static String valorEmReais(String centavos) {
        try {
            return new BigDecimal(centavos).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString().replace(".", ",");
        } catch (NumberFormatException e) {
            return centavos;
        }
    }

    private static void apagar(File arquivo) {
        if (arquivo.exists() && !arquivo.delete()) {
            VeloLog.logTef("TEF Dial: não foi possível apagar " + arquivo);
        }
    }

    private static void pausa() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void avisar(String mensagem) {
        VeloLog.logTef("TEF Dial: " + mensagem);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, mensagem, "Atenção", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
