/*
 * Sends this register's finished sales and daily closing totals to the Scanntech API from a
 * background schedule, keeping send status in local tables. start schedules executeTask, which
 * reconciles missing sales into scanntechVenda, reads pending ids, splits them into batches of 100
 * and hands each batch to envioVenda. envioVenda builds requests from the sale, item and payment
 * loaders, posts the batch and writes success or error back per sale. Every sixth run also calls
 * verificaFechamentosPendentes, which sends a closing through enviarFechamentoDiario for each
 * recent or unsent date that has movement. Each closing attempt is appended to
 * scanntechFechamento, and the latest row per date decides whether that date still needs sending.
 * Most queries and updates read Global.caixaAbertura, and the scheduled task does nothing while it
 * is null.
 */
package br.com.solravo.velopdv.scanntech;

import br.com.solravo.velopdv.api.scanntech.ScanntechErroVendaLoteApiResponse;
import br.com.solravo.velopdv.api.scanntech.ScanntechFechamentoApiRequest;
import br.com.solravo.velopdv.api.scanntech.ScanntechItemVendaApiRequest;
import br.com.solravo.velopdv.api.scanntech.ScanntechPagamentoApiRequest;
import br.com.solravo.velopdv.api.scanntech.ScanntechVendaApiRequest;
import br.com.solravo.velopdv.api.scanntech.ScanntechVendaLoteApiResponse;
import br.com.solravo.velopdv.api.service.ScanntechService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.ScanntechDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.VeloException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Instance state covers only scheduling and the closing cycle counter; sale and closing status
 * live in the database, so a new instance resumes from whatever the tables hold.
 */
public class ScanntechRoutineHandler {

    private final ScanntechService scanntechVendaApi = new ScanntechService();
    /**
     * One worker thread, so executeTask runs never overlap and the cycle counter is only touched
     * from that thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> taskFuture;
    /**
     * Delay in minutes between the end of one run and the start of the next; read only when start
     * schedules, so changing it later does not reschedule.
     */
    private long currentDelay = 10;
    /**
     * Volatile because it is read on the scheduler thread; checked both before scheduling and at
     * the top of each run.
     */
    private volatile boolean isShutdown = false;
    public boolean isExecutandoEnvio = false;
    /**
     * Forwarded to carregarVenda for every sale built by envioVenda.
     */
    public int isSolicitude = 0;

    /**
     * Used twice: as the window passed to ScanntechDAO.inserirVendasFaltantes and as the number of
     * past days verificaFechamentosPendentes always rechecks.
     */
    private static final int DIAS_RECONCILIACAO = 7;
    /**
     * The same 60-day window is written as a literal inside the SQL of
     * carregarDatasFechamentoNaoTransmitido.
     */
    private static final int DIAS_HISTORICO_FECHAMENTO = 60;
    /**
     * With the default 10-minute delay, pending closings are checked roughly once every six runs,
     * that is at least an hour apart.
     */
    private static final int CICLOS_ENTRE_FECHAMENTOS = 6;
    /**
     * Starts at 0, so the very first run of executeTask also checks closings.
     */
    private int ciclosAteFechamento = 0;


    /**
     * Calling this more than once schedules another task and overwrites taskFuture, leaving the
     * earlier task running.
     */
    public void start() {
        if (!isShutdown) {
            // Initial delay 0 makes the first run happen right away; scheduleWithFixedDelay then
            // waits currentDelay minutes after each run finishes.
            taskFuture = scheduler.scheduleWithFixedDelay(this::executeTask, 0, currentDelay, TimeUnit.MINUTES);
        }
        // Set even when isShutdown prevented scheduling.
        Global.isScanntechHandlerAtivo = true;
    }

    /**
     * Builds the set of candidate dates, then sends a closing for each one whose latest record is
     * not transmitted and that has at least one sale.
     */
    public void verificaFechamentosPendentes() {
        Set<String> datas = new LinkedHashSet<>();

        // Counts down from 7 to 1, so the set starts with the oldest day and ends with yesterday;
        // today is never included here.
        for (int i = DIAS_RECONCILIACAO; i >= 1; i--) {
            datas.add(LocalDate.now().minusDays(i).format(DateTimeFormatter.ISO_LOCAL_DATE));
        }

        // LinkedHashSet drops dates already added from the 7-day window and keeps insertion order,
        // so older unsent dates from the table are tried after the recent ones.
        datas.addAll(carregarDatasFechamentoNaoTransmitido());

        for (String data : datas) {
            if (isFechamentoTransmitido(data)) {
                continue;
            }
            // Passing 0 counts every sale of the day without filtering on cancellation, so a day
            // with only cancelled sales still counts as having movement.
            Integer quantidadeMovimentos = carregarQuantidadeFechamentoDiario(data, 0);
            if (quantidadeMovimentos == null || quantidadeMovimentos == 0) {
                continue;
            }
            enviarFechamentoDiario(data);
        }
    }


    /**
     * Order matters: the date is validated first (throwing), then the open register is required,
     * then missing sales are reconciled so the counts and totals read below include them.
     */
    public String enviarFechamentoDiario(String dataFechamento) {

        String ret = "";

        if (!isDataFechametoValida(dataFechamento)) {
            ret = "Data de fechamento inválida";
            // Unlike the other outcomes this is thrown rather than returned, so callers passing
            // user input must catch VeloException.
            throw new VeloException(ret);
        }

        if(Global.caixaAbertura == null){
            return "Caixa não aberto - fechamento não enviado";
        }

        try {
            // A failure here is only logged; the closing still goes out with whatever sales are
            // already in the tables.
            ScanntechDAO.inserirVendasFaltantes(DIAS_RECONCILIACAO);
        } catch (Exception e) {
            VeloLog.logErro("Scanntech - erro ao reconciliar vendas antes do fechamento diário", e);
        }
        Integer quantidadeVendaLiquida = carregarQuantidadeFechamentoDiario(dataFechamento, 0);
        // A day with no sales is skipped and nothing is written to scanntechFechamento, so
        // verificaFechamentosPendentes will keep seeing it as a candidate while it stays in the
        // 7-day window.
        if (quantidadeVendaLiquida == null || quantidadeVendaLiquida == 0) {
            return "Sem movimento em " + dataFechamento + " - fechamento não enviado (regra Scanntech)";
        }

        // Liquid total sums only non-cancelled sales, while quantidadeVendaLiquida above counts
        // all sales of the day.
        BigDecimal totalVendaLiquida = carregarTotaisFechamentoDiario(dataFechamento, 0);
        BigDecimal totalVendaCancelada = carregarTotaisFechamentoDiario(dataFechamento, 1);
        Integer quantidadeVendaCancelada = carregarQuantidadeFechamentoDiario(dataFechamento, 1);

        ScanntechFechamentoApiRequest fechamentoApiRequest = new ScanntechFechamentoApiRequest(dataFechamento, totalVendaLiquida, quantidadeVendaLiquida, totalVendaCancelada, quantidadeVendaCancelada);

        try {
            String retorno = scanntechVendaApi.enviarFechamentoDiario(fechamentoApiRequest, Global.scanntechAuth, Global.caixaAbertura.getElevaPdvId());

            // Status 1 marks success; isFechamentoTransmitido and
            // carregarDatasFechamentoNaoTransmitido read the newest row, so this row stops further
            // retries for the date.
            gravarEnvioFechamento(dataFechamento, retorno, 1);
            VeloLog.logInfo("Scanntech - fechamento diário " + dataFechamento + " enviado - total líquido: " + totalVendaLiquida + " (" + quantidadeVendaLiquida + " venda(s))" + ", cancelado: " + totalVendaCancelada + " (" + quantidadeVendaCancelada + ")" + " - retorno: " + retorno);
            ret = retorno;
        } catch (VeloException e) {
            // Status 2 keeps the date listed by carregarDatasFechamentoNaoTransmitido, so the next
            // closing check retries it; only VeloException is caught, other exceptions reach the
            // caller without a row being written.
            gravarEnvioFechamento(dataFechamento, e.getMessage(), 2);
            VeloLog.logErro("Scanntech - erro ao enviar fechamento diário " + dataFechamento, e);
            ret = "Erro ao processar fechamento";
        }
        return ret;
    }

    /**
     * Accepts a yyyy-MM-dd string that is not later than now: today passes because its midnight is
     * before the current instant, tomorrow fails. SimpleDateFormat is lenient by default, so
     * out-of-range day or month values roll over instead of failing, and text after a valid date
     * is ignored.
     */
    private boolean isDataFechametoValida(String dataFechamento) {
        if (dataFechamento == null)
            return false;

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dataFechamentoDate = simpleDateFormat.parse(dataFechamento);
            if (dataFechamentoDate == null)
                return false;
            if (!dataFechamentoDate.after(new Date())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the scheduler thread; every exception is caught at the end so a failure never
     * cancels the periodic task, which scheduleWithFixedDelay would otherwise do.
     */
    private void executeTask() {

        if (isShutdown) return;

        try {
            if(Global.caixaAbertura == null){
                // Returning here also skips the cycle counter, so closings are checked on the
                // first run after a register is opened.
                return;
            }
            // Runs before reading ids so sales missing from scanntechVenda are queued in this same
            // run; unlike in enviarFechamentoDiario an error here aborts the whole run.
            ScanntechDAO.inserirVendasFaltantes(DIAS_RECONCILIACAO);

            List<String> idsEnvio = carregarIdsEnvio();

            if (idsEnvio != null && !idsEnvio.isEmpty()) {
                // Batches of 100 ids; for example 250 pending ids give batches of 100, 100 and 50,
                // each sent as a separate API call.
                List<List<String>> lotes = dividirEmLotes(idsEnvio, 100);

                for (int i = 0; i < lotes.size(); i++) {
                    List<String> loteVendas = lotes.get(i);

                    envioVenda(loteVendas);
                }

            }

            // Fechamentos pendentes são verificados apenas a cada CICLOS_ENTRE_FECHAMENTOS execuções
            if (ciclosAteFechamento == 0) {
                verificaFechamentosPendentes();
            }
            // Advances 0,1,...,5 and wraps to 0; an exception thrown before this line leaves the
            // counter unchanged, so the closing check moves one run later.
            ciclosAteFechamento = (ciclosAteFechamento + 1) % CICLOS_ENTRE_FECHAMENTOS;
        } catch (Exception e) {
            VeloLog.logErro("Scanntech - erro na rotina de envio de vendas", e);
        }
    }

    /**
     * Builds one request list for the whole batch, sends it in a single call, then marks each id:
     * rejected or unbuildable ids go into naoEnviadas, all others in loteVendas are marked
     * transmitted with the lot id. Returns the last status message, or an empty string when
     * nothing was sent and every sale built without error.
     */
    public String envioVenda(List<String> loteVendas) {

        List<ScanntechVendaApiRequest> lote = new ArrayList<>();
        String retorno = "";
        // Ids here are skipped when marking success; insertion order is kept only for
        // logging-friendly iteration.
        Set<String> naoEnviadas = new LinkedHashSet<>();
        // The API reports errors by sale number, not by local id, so this map translates each
        // request's numero back to the vendaUnicoId it came from.
        Map<String, String> vendaPorNumero = new HashMap<>();

        for (String vendaUnicoId : loteVendas) {
            try {
                List<ScanntechVendaApiRequest> vendas = gerarVendaApiRequest(vendaUnicoId, isSolicitude);

                if (vendas != null && !vendas.isEmpty()) {
                    lote.addAll(vendas);
                    for (ScanntechVendaApiRequest v : vendas) {
                        vendaPorNumero.put(v.getNumero(), vendaUnicoId);
                    }
                } else {
                    // An empty result is not marked as an error, so the row keeps its current
                    // status and is picked up again by carregarIdsEnvio on the next run.
                    naoEnviadas.add(vendaUnicoId);
                }

            } catch (VeloException e) {
                retorno = "Scanntech - venda não encontrada: " + vendaUnicoId;
                VeloLog.logErro(retorno + " - " + e.getMessage());

                // Marking the error changes the row's transmitido value; see atualizarVendaComErro
                // for how repeated errors alternate the status.
                atualizarVendaComErro(vendaUnicoId, "Venda não encontrada");
                naoEnviadas.add(vendaUnicoId);
            }
        }

        if (!lote.isEmpty()) {
            try {
                ScanntechVendaLoteApiResponse response = scanntechVendaApi.enviarVendaLote(lote, Global.scanntechAuth, Global.caixaAbertura.getElevaPdvId());

                if (response.getErrores() != null && !response.getErrores().isEmpty()) {
                    for (ScanntechErroVendaLoteApiResponse erro : response.getErrores()) {
                        VeloLog.logErro(
                                "Scanntech - venda rejeitada no lote {" + response.getIdLote() + "} - numero: "
                                        + erro.getNumero() + " - fecha: " + erro.getFecha() + " - erro: " + erro.getError().getMessage());
                        // Falls back to the reported number itself when it was not produced by
                        // this batch; the update then matches no row unless a sale has that id.
                        String vendaUnicoId = vendaPorNumero.getOrDefault(erro.getNumero(), erro.getNumero());
                        atualizarVendaComErro(vendaUnicoId, erro.getError().getMessage());
                        naoEnviadas.add(vendaUnicoId);
                    }

                }

                // Reported as success even when some sales were rejected, since the lot as a whole
                // was accepted.
                retorno = "Scanntech - Lote {" + response.getIdLote() + "} enviado com sucesso";
                VeloLog.logInfo(retorno + " - " + loteVendas.size() + " venda(s): " + loteVendas);

                // Iterates the original id list, so an id whose requests built fine and was not
                // rejected is marked once even if it produced several requests.
                for (int loteId = 0; loteVendas.size() > loteId; loteId++) {
                    if (naoEnviadas.contains(loteVendas.get(loteId))) {
                        continue;
                    }
                    atualizarVendaComSucesso(loteVendas.get(loteId), response.getIdLote());
                }

            } catch (VeloException e) {
                retorno = "Scanntech - erro ao enviar lote: " + e.getMessage();
                VeloLog.logErro("Scanntech - erro ao enviar lote com " + loteVendas.size() + " venda(s): " + loteVendas, e);
                // A failed call marks every id in the batch, including ids already marked while
                // building, so those go through atualizarVendaComErro a second time.
                for (int loteId = 0; loteVendas.size() > loteId; loteId++) {
                    atualizarVendaComErro(loteVendas.get(loteId), "Erro ao enviar o lote");
                }
            }
        }

        return retorno;

    }

    /**
     * Each batch is copied out of subList, so later changes to the input list do not affect the
     * batches; an empty input gives an empty list.
     */
    private static List<List<String>> dividirEmLotes(List<String> vendaUnicoIds, int tamanhoLote) {
        List<List<String>> lotes = new ArrayList<>();
        for (int i = 0; i < vendaUnicoIds.size(); i += tamanhoLote) {
            int fim = Math.min(i + tamanhoLote, vendaUnicoIds.size());
            lotes.add(new ArrayList<>(vendaUnicoIds.subList(i, fim)));
        }
        return lotes;
    }

    /**
     * The loaders return null on SQL errors; the null checks below happen inside the try, so a
     * null list, an empty item list or an empty payment list all surface as a VeloException
     * prefixed with "Erro ao carregar dados da venda".
     */
    private static List<ScanntechVendaApiRequest> gerarVendaApiRequest(String vendaUnicoId, int isSolicitude) {
        List<ScanntechVendaApiRequest> vendas = carregarVenda(vendaUnicoId, isSolicitude);

        // Runs outside the try, so exceptions other than SQLException raised while building items,
        // such as a zero quantity in the freight division, pass through envioVenda unwrapped and
        // end the whole run in executeTask.
        List<ScanntechItemVendaApiRequest> itens = carregarItensVenda(vendaUnicoId);

        List<ScanntechPagamentoApiRequest> pagamentos = carregarPagamentosVenda(vendaUnicoId);

        try {
            if (itens.isEmpty()) {
                throw new VeloException("Venda sem itens");
            }
            if (pagamentos.isEmpty()) {
                throw new VeloException("Venda sem pagamentos");
            }

            for (ScanntechVendaApiRequest venda : vendas) {
                // Every request built for the sale receives the same item and payment list
                // instances.
                venda.setDetalles(itens);
                venda.setPagos(pagamentos);
            }
            return vendas;
        } catch (Exception e) {
            throw new VeloException("Erro ao carregar dados da venda: " + e.getMessage());
        }
    }

    /**
     * Returns ids whose status is 0 or 2, newest scanntechVendaId first; rows with status 99 or 1
     * are left out. On a SQL error the partial list read so far is returned.
     */
    public static List<String> carregarIdsEnvio() {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> lista = new ArrayList<>();

        String sql = " SELECT scanntechVendaId, vendaUnicoId FROM scanntechVenda " + " WHERE " + "     transmitido IN (0,2) ORDER BY 1 DESC ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                lista.add(rs.getString("vendaUnicoId"));
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar vendas pendentes de envio", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
        return lista;
    }

    /**
     * The join with scanntechvenda can yield one request per matching row; a row with cancelamento
     * other than 0 gets its sale number prefixed with a minus sign. Returns null on SQL errors,
     * which gerarVendaApiRequest turns into a VeloException.
     */
    public static List<ScanntechVendaApiRequest> carregarVenda(String vendaUnicoId, int isSolicitude) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ScanntechVendaApiRequest> lista = new ArrayList<>();

        // Channel is 2 with the description for online sales only when isLocalOrigem is 6,
        // otherwise 1; the postal code is sent only for that origin and is empty otherwise.
        String sql =
                " SELECT IF(vs.cancelamento = 0, vendaId, CONCAT('-',vendaId)) as chNFCe, "
                        + " CONCAT(v.dataFim,'T',v.horaFim) AS dataFim, "
                        + " v.descontoTotalVenda, v.acrescimoTotalVenda, 986 as codigoMoeda, '1.00' as cotacao, v.valorTotalVenda, vs.cancelamento AS isCancelado, v.pessoaId, v.cpfCnpj, "
                        + " IF(v.isLocalOrigem = 6, 2, 1) AS canal, IF(v.isLocalOrigem = 6, 'E-COMMERCE', 'VENDA NA LOJA') as canalDescricao, IF(v.isLocalOrigem = 6, v.cep, '') AS cep "
                        + " FROM venda v "
                        + " INNER JOIN scanntechvenda vs ON vs.vendaUnicoId = v.vendaUnicoId "
                        + " WHERE v.vendaUnicoId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);
            ps.setString(1, vendaUnicoId);
            rs = ps.executeQuery();
            while (rs.next()) {

                ScanntechVendaApiRequest v = new ScanntechVendaApiRequest(
                        rs.getString("dataFim") != null && rs.getString("dataFim").length() >= 19 ? rs.getString("dataFim").substring(0, 19) + ".000-0300" : null,
                        rs.getString("chNFCe"), rs.getBigDecimal("descontoTotalVenda"), rs.getBigDecimal("acrescimoTotalVenda"),
                        rs.getBigDecimal("valorTotalVenda"), rs.getBoolean("isCancelado"),
                        rs.getString("cpfCnpj"), rs.getInt("canal"), rs.getString("canalDescricao"));

                lista.add(v);
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar dados da venda " + vendaUnicoId, e);
            e.printStackTrace();
            return null;
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }

        return lista;
    }


    /**
     * Returns the sale's lines to send, with freight folded into price and total; null on SQL
     * errors.
     */
    public static List<ScanntechItemVendaApiRequest> carregarItensVenda(String vendaUnicoId) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ScanntechItemVendaApiRequest> lista = new ArrayList<>();

        String sql =
                " SELECT vp.produtoId, vp.codBarras, vp.produto, vp.quantidade, vp.valorUnitarioOriginal as precoVenda, vp.valorTotal, " +
                        " IFNULL(vp.valorDescontoTotal,0) as valorDescontoTotal, IFNULL(vp.valorAcrescimoTotal,0) as valorAcrescimoTotal, IFNULL(vp.vFrete,0) as vFrete " +
                        " FROM vendaproduto vp " +
                        " INNER JOIN venda v USING(vendaunicoid) " +
                        " WHERE vp.vendaUnicoId = ? " +
                        " AND (vp.isCancelado = 0 OR (v.isCancelado = 1 AND concat(vp.dataCancelamento, ' ', vp.horaCancelamento) >= concat(v.dataFim, ' ', v.horaFim)))";


        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);
            ps.setString(1, vendaUnicoId);
            rs = ps.executeQuery();
            while (rs.next()) {

                ScanntechItemVendaApiRequest itemVenda =
                        new ScanntechItemVendaApiRequest(
                                rs.getString("produtoId"), rs.getString("codBarras"), rs.getString("produto"), rs.getBigDecimal("quantidade"),
                                rs.getBigDecimal("precoVenda").add(rs.getBigDecimal("vFrete").divide(rs.getBigDecimal("quantidade"), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP),
                                rs.getBigDecimal("valorTotal").add(rs.getBigDecimal("vFrete")), rs.getBigDecimal("valorDescontoTotal"), rs.getBigDecimal("valorAcrescimoTotal"));

                lista.add(itemVenda);
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar itens da venda " + vendaUnicoId, e);
            e.printStackTrace();
            return null;
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
        return lista;
    }

    /**
     * Maps each payment row to a request; payment type, card fields and bank fields are derived in
     * the SQL. Returns null on SQL errors.
     */
    public static List<ScanntechPagamentoApiRequest> carregarPagamentosVenda(String vendaUnicoId) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<ScanntechPagamentoApiRequest> lista = new ArrayList<>();

        String sql =
                " SELECT " +
                        "    CASE vr.codNF WHEN '3' THEN 10 " +
                        "        WHEN '03' THEN 10 " +
                        "        WHEN '4' THEN 13 " +
                        "        WHEN '04' THEN 13 " +
                        "        WHEN '2' THEN 11 " +
                        "        WHEN '02' THEN 11 " +
                        "        WHEN '17' THEN 14 " +
                        "        ELSE 9 " +
                        "    END AS tipoPagamento, " +
                        "    IF (vr.codNF = 17, 1, '') AS provedorQr, " +
                        "    vr.valorRecebido, IFNULL(binCartao,'') AS bin, " +
                        "    IFNULL(ultimosDigitosCartao,'') as ultimosDigitosCartao, " +
                        "    IF (vr.codNF = 3 OR vr.codNF = 4, vr.numeroTransacao, '') AS numeroTransacao, " +
                        "    CASE fr.codigoNfe WHEN '3' THEN 'CREDITO' WHEN '4' THEN 'DEBITO' " +
                        "    WHEN '5' THEN 'CREDITO LOJA' WHEN '15' THEN 'BOLETO' WHEN '16' THEN 'TRANSFERENCIA BANCARIA' WHEN '17' THEN 'PIX' ELSE fr.formaRecebimento END AS descricaoRecebimento, " +
                        "    IF (fTef.isTef > 0 OR fr.isPix = 2, IF(fr.isPix = 2, '23114447', b.ispb), '') AS codigoBanco, " +
                        "    IF (fTef.isTef > 0 OR fr.isPix = 2, IF(fr.isPix = 2, 'FLAGSHIP IP LTDA', b.banco), '') AS descripcionBanco " +
                        " FROM vendarecebimento vr " +
                        " INNER JOIN formaRecebimento fr ON fr.formaRecebimentoId = vr.formaRecebimentoId " +
                        " LEFT JOIN formaRecebimento fTef ON fTef.formaRecebimentoId = fr.operadoraId " +
                        " LEFT JOIN banco b ON b.ispb = SUBSTRING(vr.cnpjCredenciadora,1,8) " +
                        " WHERE vr.vendaUnicoId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);
            ps.setString(1, vendaUnicoId);
            rs = ps.executeQuery();
            while (rs.next()) {

                ScanntechPagamentoApiRequest itemVenda =
                        new ScanntechPagamentoApiRequest(
                                rs.getInt("tipoPagamento"), rs.getInt("provedorQr"), rs.getBigDecimal("valorRecebido"),
                                rs.getString("bin"), rs.getString("ultimosDigitosCartao"),
                                rs.getString("numeroTransacao"), rs.getString("descricaoRecebimento"),
                                rs.getString("codigoBanco"), rs.getString("descripcionBanco"));

                lista.add(itemVenda);
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar pagamentos da venda " + vendaUnicoId, e);
            e.printStackTrace();
            return null;
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
        return lista;
    }

    /**
     * Status alternates: a row at 99 moves to 2 and any other value moves to 99. Since
     * carregarIdsEnvio selects only 0 and 2, a first error parks the sale and a second error puts
     * it back in the queue.
     */
    public static void atualizarVendaComErro(String vendaUnicoId, String erro) {
        Connection con = null;
        PreparedStatement ps = null;

        String sql = " UPDATE scanntechvenda SET transmitido = IF(transmitido = 99, 2, 99), retorno = ?, dataEnvio = CONCAT(CURDATE(),'T', CURTIME()) "
                + " WHERE vendaUnicoId = ? AND caixaId = ? AND elevaEmpresaId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);

            ps.setString(1, erro);
            ps.setString(2, vendaUnicoId);
            // Dereferences Global.caixaAbertura and Global.elevaEmpresa, so both must be set; rows
            // from another register or company are not changed.
            ps.setInt(3, Global.caixaAbertura.getElevaPdvId());
            ps.setInt(4, Global.elevaEmpresa.getEmpresaId());

            ps.executeUpdate();

        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao marcar venda com erro de envio: " + vendaUnicoId, e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
    }

    /**
     * Sets status 1 so carregarIdsEnvio no longer returns the sale, and stores the lot id in the
     * return text.
     */
    public static void atualizarVendaComSucesso(String vendaUnicoId, String retorno) {
        Connection con = null;
        PreparedStatement ps = null;

        String sql = " UPDATE scanntechvenda SET transmitido = 1, RETORNO = CONCAT('Lote transmitido com sucesso - Lote: ', ?), dataEnvio = CONCAT(CURDATE(),'T', CURTIME()) "
                + " WHERE vendaUnicoId = ? AND caixaId = ? AND elevaEmpresaId = ?";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);

            ps.setString(1, retorno);
            ps.setString(2, vendaUnicoId);
            ps.setInt(3, Global.caixaAbertura.getElevaPdvId());
            ps.setInt(4, Global.elevaEmpresa.getEmpresaId());

            ps.executeUpdate();

        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao marcar venda como transmitida: " + vendaUnicoId, e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }
    }

    /**
     * IFNULL makes the sum 0 when no sale matches, so null is returned only after a SQL error.
     * Only sales with isSituacao 1 or 2 from the current register count.
     */
    public BigDecimal carregarTotaisFechamentoDiario(String dataFechamento, int isCancelado) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String sql = " SELECT IFNULL(SUM(v.valorTotalVenda),0) AS total " +
                " FROM venda v " +
                " INNER JOIN " +
                "     caixaAbertura ca ON ca.caixaAberturaUnicoId = v.caixaAberturaUnicoId " +
                " WHERE " +
                "     v.dataFim = ? " +
                "AND v.isSituacao IN (1,2) AND v.isCancelado = ? AND elevapdvId = ? ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);

            ps.setString(1, dataFechamento);
            ps.setInt(2, isCancelado);
            ps.setInt(3, Global.caixaAbertura.getElevaPdvId());
            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return rs.getBigDecimal("total");

        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar totais do fechamento diário " + dataFechamento + " (isCancelado=" + isCancelado + ")", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }

        return null;
    }

    /**
     * With isCancelado 1 only cancelled sales are counted; any other value adds no cancellation
     * filter and counts every sale of the day. COUNT always returns a row, so null means a SQL
     * error.
     */
    public Integer carregarQuantidadeFechamentoDiario(String dataFechamento, int isCancelado) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String sql = " SELECT COUNT(*) AS quantidade " +
                " FROM venda v " +
                " INNER JOIN " +
                "     caixaAbertura ca ON ca.caixaAberturaUnicoId = v.caixaAberturaUnicoId " +
                " WHERE " +
                "     v.dataFim = ? " +
                "AND v.isSituacao IN (1,2) AND elevapdvId = ? ";

        if (isCancelado == 1) {
            // The extra condition becomes parameter 3, after the date and register id already
            // bound as 1 and 2.
            sql = sql + "AND v.isCancelado = ? ";
        }

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(sql);

            ps.setString(1, dataFechamento);
            ps.setInt(2, Global.caixaAbertura.getElevaPdvId());
            if (isCancelado == 1) {
                ps.setInt(3, isCancelado);
            }

            rs = ps.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return rs.getInt("quantidade");

        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar quantidade do fechamento diário " + dataFechamento + " (isCancelado=" + isCancelado + ")", e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }

        return null;
    }

    /**
     * Always inserts a new row, so each attempt is kept as history; the newest row per date and
     * register is the one the status checks read. Values used in this class are 1 sent, 2 failed
     * and 0 resend requested.
     */
    public void gravarEnvioFechamento(String dataFechamento, String retorno, int transmitido) {

        Connection con = null;
        PreparedStatement ps = null;

        String strSql = " INSERT INTO scanntechfechamento (dataFechamento, retorno, transmitido, caixaId, elevaEmpresaId, dataEnvio) "
                + " VALUES (?, ?, ?, ?, ?, CONCAT(CURDATE(),'T', CURTIME()) ) ";

        try {
            con = ConexaoManager.getConnexaoLocal();
            ps = con.prepareStatement(strSql);
            ps.setString(1, dataFechamento);
            ps.setString(2, retorno);
            ps.setInt(3, transmitido);
            ps.setInt(4, Global.caixaAbertura.getElevaPdvId());
            ps.setInt(5, Global.elevaEmpresa.getEmpresaId());
            ps.execute();
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao gravar registro do envio de fechamento " + dataFechamento, e);
            e.printStackTrace();
        } finally {
            ConexaoManager.fechar(ps, null, con);
        }

    }

    /**
     * Reads only the most recent row for the date and register; true only when it is 1. No row or
     * a SQL error gives false, which makes verificaFechamentosPendentes try to send.
     */
    public boolean isFechamentoTransmitido(String dataFechamento) {

        String sql =
                " SELECT transmitido FROM scanntechFechamento "
                        + " WHERE DATE_FORMAT(dataFechamento, '%Y-%m-%d') = ? AND caixaId = ? "
                        + " ORDER BY scanntechFechamentoId DESC LIMIT 1 ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(sql)) {

            ps.setString(1, dataFechamento);
            ps.setInt(2, Global.caixaAbertura.getElevaPdvId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("transmitido") == 1;
                }
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao consultar fechamento transmitido da data " + dataFechamento, e);
            e.printStackTrace();
        }
        return false;
    }

    public List<String> carregarDatasFechamentoNaoTransmitido() {
        List<String> datas = new ArrayList<>();

        // The inner query picks the newest row per date within the last 60 days for this register;
        // the outer filter keeps dates whose newest row is not 1 and that are before today.
        String sql =
                " SELECT DATE_FORMAT(f.dataFechamento, '%Y-%m-%d') AS dataFechamento " +
                        " FROM scanntechFechamento f " +
                        " INNER JOIN ( " +
                        "     SELECT MAX(scanntechFechamentoId) AS maxId " +
                        "     FROM scanntechFechamento " +
                        "     WHERE dataFechamento >= DATE_SUB(CURDATE(), INTERVAL 60 DAY) AND caixaId = ? " +
                        "     GROUP BY dataFechamento " +
                        " ) ult ON ult.maxId = f.scanntechFechamentoId " +
                        " WHERE f.transmitido <> 1 AND f.dataFechamento < CURDATE() ";

        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(sql)) {

            ps.setInt(1, Global.caixaAbertura.getElevaPdvId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    datas.add(rs.getString("dataFechamento"));
                }
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar datas de fechamento não transmitido", e);
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * After a sale from an earlier day is cancelled, queues that day's closing to be sent again.
     * Skips when the sale has no date, is from today or later, or its closing was never
     * transmitted, because an unsent closing is already retried.
     */
    public void solicitarReenvioFechamento(String vendaUnicoId) {
        try {
            String dataFim = carregarDataFimVenda(vendaUnicoId);
            if (dataFim == null) {
                return;
            }

            String hoje = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
            // ISO yyyy-MM-dd strings sort the same as the dates, so the string comparison is
            // enough to tell past from today or future.
            if (dataFim.compareTo(hoje) >= 0) {
                return;
            }

            if (!isFechamentoTransmitido(dataFim)) {
                return;
            }

            // Status 0 makes this the newest row, so isFechamentoTransmitido returns false and the
            // date is listed as unsent; it is resent on the next closing check if it still has
            // movement and falls within the 60-day window.
            gravarEnvioFechamento(dataFim,
                    "Reenvio pendente - cancelamento retroativo de venda", 0);
            VeloLog.logInfo("Scanntech - fechamento de " + dataFim
                    + " marcado para reenvio após cancelamento retroativo (venda " + vendaUnicoId + ")");
        } catch (Exception e) {
            VeloLog.logErro(
                    "Scanntech - erro ao marcar reenvio de fechamento após cancelamento da venda "
                            + vendaUnicoId, e);
        }
    }

    /**
     * Returns the sale's end date as yyyy-MM-dd, or null when the sale does not exist or the query
     * fails.
     */
    private String carregarDataFimVenda(String vendaUnicoId) {
        String sql = " SELECT DATE_FORMAT(dataFim, '%Y-%m-%d') AS dataFim FROM venda WHERE vendaUnicoId = ? ";
        try (Connection con = ConexaoManager.getConnexaoLocal();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, vendaUnicoId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("dataFim");
                }
            }
        } catch (SQLException e) {
            VeloLog.logErro("Scanntech - erro ao carregar data da venda " + vendaUnicoId, e);
            e.printStackTrace();
        }
        return null;
    }
}
