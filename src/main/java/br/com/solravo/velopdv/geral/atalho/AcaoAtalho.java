/*
 * Catalogs each point-of-sale action that a shortcut can trigger. Each constant carries a numeric
 * id for lookup, a description for display, an Escopo saying where its key may fire, and a default
 * Atalho built with Atalho's factory methods. Overloaded constructors fill in the three flags and
 * all funnel into the seven-argument one. The four-argument form leaves an action usable outside
 * the menu and configurable, while the three-argument form makes a keyless, menu-only,
 * permission-only action. porId maps a stored id back to its constant; AcaoExecutor dispatches on
 * the constant itself.
 */
package br.com.solravo.velopdv.geral.atalho;

import static br.com.solravo.velopdv.geral.atalho.Atalho.alt;
import static br.com.solravo.velopdv.geral.atalho.Atalho.ctrl;
import static br.com.solravo.velopdv.geral.atalho.Atalho.ctrlAlt;
import static br.com.solravo.velopdv.geral.atalho.Atalho.ctrlShift;
import static br.com.solravo.velopdv.geral.atalho.Atalho.de;

import java.awt.event.KeyEvent;

/**
 * Todas as acoes que podem receber um atalho no ponto de venda.
 */
public enum AcaoAtalho {

    // --- Acoes do menu --------------------------------------------------------
    AJUDA                      (1,  "Ajuda",                               Escopo.PRINCIPAL,  de(KeyEvent.VK_F1)),
    DEIXAR_AGUARDANDO          (7,  "Aguardar",                            Escopo.PRINCIPAL,  de(KeyEvent.VK_F7)),
    CARREGAR_VENDA             (4,  "Aguardando",                          Escopo.PRINCIPAL,  de(KeyEvent.VK_F4)),
    /**
     * Shares the END key with GAVETA below; the two differ only by CTRL, which Atalho's value
     * equality takes into account.
     */
    CADASTRAR_CLIENTE          (19, "Cadastrar cliente",                   Escopo.GLOBAL,     ctrl(KeyEvent.VK_END)),
    CANCELAR_VENDA             (6,  "Cancelar cupom",                      Escopo.PRINCIPAL,  de(KeyEvent.VK_F6)),
    CANCELAR_ITEM              (16, "Cancelar item",                       Escopo.PRINCIPAL,  de(KeyEvent.VK_DELETE)),
    CONFIG_CERTIFICADO         (18, "Configurar Certificado",              Escopo.PRINCIPAL,  ctrlAlt(KeyEvent.VK_EQUALS)),
    CONSULTA_PRECO             (49, "Consulta de preço",                   Escopo.PRINCIPAL,  ctrlAlt(KeyEvent.VK_P)),
    /**
     * Default '=' key; CONFIG_CERTIFICADO uses the same key with CTRL+ALT, and AcaoExecutor
     * consumes the key event for both before acting.
     */
    FECHAR_CAIXA               (15, "Fechar caixa",                        Escopo.PRINCIPAL,  de(KeyEvent.VK_EQUALS)),
    FINALIZAR                  (5,  "Finalizar cupom",                     Escopo.PRINCIPAL,  de(KeyEvent.VK_F5)),
    FINALIZAR_RAPIDO           (8,  "Finalizar rápido",                    Escopo.PRINCIPAL,  de(KeyEvent.VK_F8)),
    GAVETA                     (22, "Gaveta",                              Escopo.GLOBAL,     de(KeyEvent.VK_END)),
    INSERIR_CLIENTE            (23, "Inserir cliente",                     Escopo.GLOBAL,     alt(KeyEvent.VK_C)),
    RESUMO_CAIXA               (25, "Lançamentos de caixa",                Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_R)),
    OBSERVACAO                 (12, "Observações",                         Escopo.GLOBAL,     de(KeyEvent.VK_F12)),
    PESQUISA_CLIENTE           (3,  "Pesquisar cliente",                   Escopo.GLOBAL,     de(KeyEvent.VK_F2)),
    PESQUISA_PRODUTO           (10, "Pesquisar produtos",                  Escopo.PRINCIPAL,  de(KeyEvent.VK_F3)),
    PRE_VENDA                  (9,  "Pré Vendas",                          Escopo.PRINCIPAL,  de(KeyEvent.VK_F9)),
    PRE_VENDA_LOCAL            (24, "Pré Vendas Locais",                   Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_F9)),
    RECEBIMENTO_CONTA          (17, "Recebimento de conta",                Escopo.PRINCIPAL,  de(KeyEvent.VK_F11)),
    REIMPRIMIR_CARNE           (21, "Reimpressão de carnê",                Escopo.PRINCIPAL,  alt(KeyEvent.VK_R)),
    SUPRIMENTO_SANGRIA         (11, "Sangria/suprimento",                  Escopo.PRINCIPAL,  de(KeyEvent.VK_INSERT)),
    SANGRIA_PAGAMENTO          (20, "Sangria de pagamento",                Escopo.PRINCIPAL,  alt(KeyEvent.VK_INSERT)),
    TROCA_MERCADORIA           (26, "Troca/Devolução de produtos",         Escopo.GLOBAL,     ctrl(KeyEvent.VK_T)),
    ADMIN_TEF                  (27, "Administrativo TEF",                  Escopo.GLOBAL,     ctrlAlt(KeyEvent.VK_M)),
    VALE_PRESENTE              (28, "GiftCard",                            Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_G)),
    VALE_PRESENTE_EMITIDO      (29, "GiftCards gerados",                   Escopo.PRINCIPAL,  ctrlAlt(KeyEvent.VK_G)),
    SINCRONIZACAO_PENDENTE     (30, "Sincronizacao pendente",              Escopo.PRINCIPAL,  ctrlAlt(KeyEvent.VK_PAGE_DOWN)),
    CONFIGURAR_ATALHOS         (43, "Configurar atalhos",                  Escopo.PRINCIPAL,  ctrlAlt(KeyEvent.VK_A)),
    CONFIGURACAO_GERAL_SAT     (31, "Configurações",                       Escopo.PRINCIPAL,  de(KeyEvent.VK_HOME)),
    SINCRONIZACAO              (14, "Sincronização",                       Escopo.PRINCIPAL,  ctrlAlt(KeyEvent.VK_END)),
    PESQUISA_VENDEDOR          (32, "Pesquisar vendedor",                  Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_F2)),
    TABELA_PRECO               (33, "Tabela de preço",                     Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_F3)),
    IMPRESSAO_PAGAMENTO_PARCELA(34, "Impressão pagamento parcela",         Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_P)),
    LISTA_DETALHES_SINCRONISMO (35, "Detalhes do sincronismo",             Escopo.PRINCIPAL,  ctrlShift(KeyEvent.VK_N)),
    /**
     * The trailing true, false select the six-argument constructor, which makes the action
     * menu-only and not configurable while it still carries a default key.
     */
    VENDAS_SCANNTECH           (36, "Vendas Scanntech",                    Escopo.PRINCIPAL,  ctrlShift(KeyEvent.VK_V), true, false),
    FECHAMENTOS_SCANNTECH      (37, "Fechamentos Scanntech",               Escopo.PRINCIPAL,  ctrlShift(KeyEvent.VK_F), true, false),
    SINCRONIZACAO_ENVIO        (38, "Sincronização de envio",              Escopo.PRINCIPAL,  ctrlShift(KeyEvent.VK_U)),
    NFCE_DUPLICIDADE           (39, "NFC-e duplicidade",                   Escopo.PRINCIPAL,  ctrlShift(KeyEvent.VK_K)),
    QTD_POR_VALOR_TOTAL        (40, "Quantidade por valor total",          Escopo.PRINCIPAL,  ctrl(KeyEvent.VK_Q)),
    /**
     * Passing false, false keeps this action out of the menu-only group but still locks its key
     * from user changes; AcaoExecutor opens its dialog only for a support user.
     */
    CONFIG_SUPORTE             (41, "Configuração de suporte",             Escopo.GLOBAL,     ctrlShift(KeyEvent.VK_Q), false, false),
    LISTAR_PEDIDOS_STONE       (42, "Listar pedidos Stone",                Escopo.GLOBAL,     ctrlAlt(KeyEvent.VK_S)),

    // --- Atalhos de funcionalidade ---------------------------------------------
    MULTIPLICADOR_QUANTIDADE   (44, "Multiplicador de quantidade",         Escopo.PRINCIPAL,  de(KeyEvent.VK_MULTIPLY)),
    /**
     * The scope is GLOBAL, but AcaoExecutor acts on DESCONTO and ACRESCIMO only when the origin is
     * the main window.
     */
    DESCONTO                   (45, "Desconto (item na venda / total no recebimento)", Escopo.GLOBAL, de(KeyEvent.VK_SUBTRACT)),
    ACRESCIMO                  (46, "Acréscimo (item na venda / total no recebimento)", Escopo.GLOBAL, de(KeyEvent.VK_ADD)),
    /**
     * This is the only constant with RECEBIMENTO scope; AcaoExecutor has no case for it, so
     * executing it does nothing beyond the permission check.
     */
    FRETE                      (47, "Frete (no recebimento)",              Escopo.RECEBIMENTO, ctrl(KeyEvent.VK_B)),

    // --- Acao sem atalho, liberada somente por permissao ------------------------
    ABERTURA_CAIXA             (48, "Abertura de caixa",                   Escopo.PRINCIPAL);

    /**
     * Numeric key read back by porId, independent of the ordinal: AJUDA is 1 but DEIXAR_AGUARDANDO
     * is 7. The shown constants use each id once, and 2 and 13 are not used.
     */
    private final int id;

    private final String descricao;

    private final Escopo escopo;

    // Atalho padrao da acao.
    private final Atalho atalhoPadrao;

    // Acoes acionadas somente pelo menu.
    private final boolean somenteMenu;

    // Indica se o atalho da acao pode ser alterado pelo usuario.
    private final boolean configuravel;

    // Acoes cuja liberacao e exclusivamente por permissao.
    private final boolean somentePermissao;

    /**
     * Form used by most constants: somenteMenu false, configuravel true, somentePermissao false.
     */
    AcaoAtalho(int id, String descricao, Escopo escopo, Atalho atalhoPadrao) {
        this(id, descricao, escopo, atalhoPadrao, false, true, false);
    }

    /**
     * Derives configuravel as the negation of somenteMenu, so passing true yields a menu-only
     * action whose key cannot be changed.
     */
    AcaoAtalho(int id, String descricao, Escopo escopo, Atalho atalhoPadrao, boolean somenteMenu) {
        this(id, descricao, escopo, atalhoPadrao, somenteMenu, !somenteMenu, false);
    }

    /**
     * Lets a constant set both flags independently, as CONFIG_SUPORTE does with false, false;
     * somentePermissao stays false.
     */
    AcaoAtalho(int id, String descricao, Escopo escopo, Atalho atalhoPadrao, boolean somenteMenu, boolean configuravel) {
        this(id, descricao, escopo, atalhoPadrao, somenteMenu, configuravel, false);
    }

    /**
     * Every other constructor ends here, so each constant has all seven fields set; the flags are
     * not checked against each other.
     */
    AcaoAtalho(int id, String descricao, Escopo escopo, Atalho atalhoPadrao, boolean somenteMenu, boolean configuravel, boolean somentePermissao) {
        this.id = id;
        this.descricao = descricao;
        this.escopo = escopo;
        this.atalhoPadrao = atalhoPadrao;
        this.somenteMenu = somenteMenu;
        this.configuravel = configuravel;
        this.somentePermissao = somentePermissao;
    }

    public boolean isSomenteMenu() {
        return somenteMenu;
    }

    public boolean isConfiguravel() {
        return configuravel;
    }

    public boolean isSomentePermissao() {
        return somentePermissao;
    }

    public int getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    public Escopo getEscopo() {
        return escopo;
    }

    public Atalho getAtalhoPadrao() {
        return atalhoPadrao;
    }

    /**
     * Does a linear scan over values(), which returns a fresh array on each call, and returns the
     * single constant whose id matches. An unknown id gives null, e.g. porId(5) is FINALIZAR and
     * porId(2) is null, so callers must handle null.
     */
    public static AcaoAtalho porId(int id) {
        for (AcaoAtalho acao : values()) {
            if (acao.id == id) {
                return acao;
            }
        }
        return null;
    }

    /**
     * Escopo define onde o atalho da acao pode disparar:
     * <p>
     * PRINCIPAL - sobre a janela principal (vendas);
     * <p>
     * RECEBIMENTO - sobre os dialogos de recebimento da venda;
     * <p>
     * GLOBAL - em qualquer lugar.
     */
    public enum Escopo {
        PRINCIPAL,

        RECEBIMENTO,

        GLOBAL;
    }

    // Acao sem atalho: somente pelo menu, nao configuravel e liberada somente por permissao.
    private AcaoAtalho(int id, String descricao, Escopo escopo) {
        // KeyEvent.VK_UNDEFINED is 0, so this Atalho reports isDesabilitado and an empty label;
        // ABERTURA_CAIXA is the constant built this way.
        this(id, descricao, escopo, de(KeyEvent.VK_UNDEFINED), true, false, true);
    }
}
