package br.com.solravo.velopdv.geral.atalho;

import br.com.solravo.velopdv.dao.AtalhoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Carrega os atalhos de teclado a partir do repositório e aplica. Funções de menu
 * ficam fora do repositório e ações não configuráveis usam sempre o padrão. Em falha,
 * cai para o padrão em memória — atalhos nunca ficam vazios.
 */
public class AtalhoService {

    private AtalhoService() {
    }

    /** Boot: carrega do repositório e aplica o resultado no mapa da UI. */
    public static void carregar() {
        try {
            Map<AcaoAtalho, Atalho> porAcao = padrao();
            AtalhoDAO.criarTabelaSeNaoExistir(); // tabela nova num banco antigo
            porAcao.putAll(AtalhoDAO.carregar());
            // Remove funções de menu (nunca devem vir do repositório).
            porAcao.keySet().removeIf(AcaoAtalho::isSomenteMenu);
            // Ações não configuráveis sempre usam o atalho padrão.
            for (AcaoAtalho acao : AcaoAtalho.values()) {
                if (!acao.isSomenteMenu() && !acao.isConfiguravel()) {
                    porAcao.put(acao, acao.getAtalhoPadrao());
                }
            }
            aplicar(porAcao);
        } catch (Exception e) {
            VeloLog.logErro("Erro ao carregar atalhos; usando o padrão", e);
            aplicar(padrao());
        }
    }

    /** Fallback: se os mapas da UI estão vazios, aplica o padrão. */
    public static void garantirPadrao() {
        if (Global.acaoPorAtalho.isEmpty()) {
            aplicar(padrao());
        }
    }

    private static Map<AcaoAtalho, Atalho> padrao() {
        Map<AcaoAtalho, Atalho> porAcao = new EnumMap<>(AcaoAtalho.class);
        for (AcaoAtalho acao : AcaoAtalho.values()) {
            if (!acao.isSomenteMenu()) {
                porAcao.put(acao, acao.getAtalhoPadrao());
            }
        }
        return porAcao;
    }

    /**
     * Resolve conflitos combo → ação: se duas ações mapeiam na mesma combinação, a
     * primeira (ordem do enum) mantém aplicada e a segunda cai no padrão (e o padrão
     * dela, se já estiver ocupado, fica sem atalho).
     */
    private static void aplicar(Map<AcaoAtalho, Atalho> porAcao) {
        Map<Atalho, AcaoAtalho> inverso = new HashMap<>();
        for (Map.Entry<AcaoAtalho, Atalho> entrada : porAcao.entrySet()) {
            AcaoAtalho acao = entrada.getKey();
            Atalho atalho = entrada.getValue();
            if (atalho == null || atalho.isDesabilitado()) {
                continue;
            }
            AcaoAtalho existente = inverso.putIfAbsent(atalho, acao);
            if (existente != null) {
                // Conflito: esta ação cede e volta ao padrão dela.
                VeloLog.logErro("Conflito de atalho " + atalho.getRotulo()
                        + " entre " + existente + " e " + acao + "; " + acao
                        + " volta ao padrão");
                Atalho padrao = acao.getAtalhoPadrao();
                porAcao.put(acao, padrao);
                if (padrao != null && !padrao.isDesabilitado()) {
                    inverso.putIfAbsent(padrao, acao);
                }
            }
        }
        Global.atalhoPorAcao = porAcao;
        Global.acaoPorAtalho = inverso;
    }
}
