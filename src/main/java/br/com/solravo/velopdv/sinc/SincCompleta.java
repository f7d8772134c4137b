/*
 * Runs a full synchronization as a fixed sequence of steps. It copies the register tables of the
 * instance schema with copiarDados true. Only when asked, it also copies the movement tables of
 * that schema and the cep movement tables with copiarDados false. It then copies the cep tables
 * with data, makes sure the model control table exists, records the latest log and model ids, and
 * resets the local auto-increment counters. The replication flag is cleared in a finally block, so
 * it drops even when a step throws.
 */
package br.com.solravo.velopdv.sinc;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;

/**
 * Sincronizacao completa: copia os cadastros, opcionalmente recria as tabelas de movimento,
 * copia as tabelas do schema cep e atualiza os controles locais de log e de modelo.
 * Durante a execucao o flag SincServidorHandler.sincronizandoManual fica ligado,
 * bloqueando a replicacao por log.
 */
public final class SincCompleta {

    /**
     * Instance-schema tables copied on every run, with copiarDados true.
     */
    private static final String[] CADASTROS = {
        "elevacertificado", "elevacertificadoempresa",
        "elevaempresa", "elevaempresagrupoacesso", "elevagrupoacesso",
        "elevagrupoacessopermissaopdv", "elevainutilizacaonumeracaodfe",
        "elevanumeronfcenfe", "elevaparametro", "elevaparametroempresa",
        "elevaparametrousuario", "elevaatalhopdv", "elevapdv",
        "elevausuario", "elevausuarioempresa", "elevausuariopermissao",
        "elevausuariopermissaoempresa",
        "formaprazorecebimento", "formarecebimento", "prazorecebimento",
        "pessoa", "pessoaanotacao", "pessoaemail", "pessoaendereco", "pessoatelefone",
        "produto", "produtobarras", "produtoempresa", "produtograde",
        "produtogradeempresa", "produtotabelapreco", "produtotabelaprecoespecial",
        "produtoprecoqtd", "produtocomplemento",
        "produtocategoriacomplemento", "categoria", "centrocusto",
        "produtokit", "pessoaClassificacao", "produtoKitOpcao",
        "intermediadorMarketplace",
        "produtoserial", "produtoestoqueqtd", "motivoCancelamento",
        "scanntechpromocao", "scanntechpromocaoitem", "scanntechpromocaobin"
    };

    /**
     * Instance-schema tables passed to SincS3 with copiarDados false, and only when
     * recriarMovimento is true.
     */
    private static final String[] MOVIMENTO = {
        "conta", "contapagamento", "contapacotepagamento", "contaparcela",
        "elevalogpdv", "elevalogpdvatualizado",
        "caixaabertura", "caixafechamento", "caixasangriasuprimento",
        "venda", "vendaproduto", "vendarecebimento",
        "vendadfestatus", "vendanfce", "vendanfe", "vendaprodutokit",
        "giftcardrecebimento"
    };

    /**
     * Tables of the fixed "cep" schema, copied with data on every run after any movement tables.
     */
    private static final String[] CEP = { "estado", "velomodulopdv", "banco" };
    /**
     * Tables of the "cep" schema, handled together with MOVIMENTO only when recriarMovimento is
     * true and passed with copiarDados false.
     */
    private static final String[] CEP_MOVIMENTO = { "scanntechvenda", "scanntechfechamento" };

    /**
     * No instances; only the static entry point is used.
     */
    private SincCompleta() { }

    /**
     * An exception from any step skips the remaining steps and reaches the caller, but only after
     * the flag has been cleared.
     */
    public static void executar(boolean recriarMovimento) throws Exception {
        // Set before the first copy so that log replication stays blocked for the whole run,
        // including the optional movement copy.
        SincServidorHandler.sincronizandoManual = true;
        try {
            // Schema da instancia: base_<veloId>
            String schema = "base_" + Global.getVeloId();
            SincS3.copiarTabelas(schema, CADASTROS, true);
            if (recriarMovimento) {
                SincS3.copiarTabelas(schema, MOVIMENTO, false);
                SincS3.copiarTabelas("cep", CEP_MOVIMENTO, false);
            }
            SincS3.copiarTabelas("cep", CEP, true);
            // Must run before atualizarMigPdv, which inserts into velopdvupdateatualizado and
            // needs that table to exist.
            SincModel.criaTabelaModeloAtualizado();
            SincManual.atualizarMigPdv();
            SincManual.verificarIndiceTabelas();
        } finally {
            SincServidorHandler.sincronizandoManual = false;
            VeloLog.logInfo("[SincCompleta] Replicação por log liberada");
        }
    }
}
