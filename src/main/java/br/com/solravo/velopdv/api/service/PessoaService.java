/*
 * Customer operations against the PDV API: saving, searching, balance and limit lookups, loyalty
 * points and cashback, redemption requests and blocking checks. The balance-style lookups parse a
 * plain-text body into a BigDecimal and fall back to zero on any error. cashbackFidelidade and the
 * redemption calls return null on error, and the remaining calls let exceptions through. The three
 * methods that check the selected customer start a SwingWorker for the lookup, show a
 * PopCarregando, write the result into the given Pessoa, and dispose the dialog in done().
 */
package br.com.solravo.velopdv.api.service;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.CashbackFidelidadeResponse;
import br.com.solravo.velopdv.model.Pessoa;
import br.com.solravo.velopdv.model.PessoaClassificacao;
import br.com.solravo.velopdv.model.ResgateAsyncResponse;
import br.com.solravo.velopdv.model.ResgateStatusResponse;
import br.com.solravo.velopdv.visual.PopCarregando;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.SwingWorker;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

public class PessoaService {

    /**
     * Posts the new customer as JSON and returns the body the server sends back. There is no
     * catch, so Unirest's runtime exceptions reach the caller.
     */
    public static Pessoa gravar(Pessoa clienteNew) {
        HttpResponse<Pessoa> response = Unirest.post(DataSource.urlPDVAPI + "pessoa")
                .header("Content-Type", "application/json")
                .body(clienteNew)
                .queryString("veloId", Global.veloIdCrypt)
                .asObject(new GenericType<Pessoa>() {
                });
        return response.getBody();
    }

    public static List<Pessoa> listar(String strTexto, int empresaId) throws Exception {
        try {
            // Searches by the free text, scoped to the company from Global.elevaEmpresa, and maps
            // the result into a list of Pessoa.
            List<Pessoa> response = Unirest.get(DataSource.urlPDVAPI + "pessoa")
                    .header("Content-Type", "application/json")
                    .queryString("veloId", Global.veloIdCrypt)
                    .queryString("strTexto", strTexto)
                    .queryString("empresaId", Global.elevaEmpresa.getEmpresaId())
                    .asObject(new GenericType<List<Pessoa>>() {
                    }).getBody();

            return response;

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Reads the credit balance as text and parses it; for example a body of "150.75" gives 150.75.
     * A network error, an error page or an empty or non-numeric body all return ZERO, so zero does
     * not tell "no balance" apart from "lookup failed".
     */
    public static BigDecimal saldoPessoaCredito(int pessoaId) {
        try {
            HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "saldoPessoaCredito")
                    .queryString("pessoaId", pessoaId)
                    .queryString("veloId", Global.veloIdCrypt)
                    .asString();

            return new BigDecimal(response.getBody());

        } catch (Exception ex) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Uses the same text-to-BigDecimal parse as saldoPessoaCredito, with ZERO on any failure.
     */
    public static BigDecimal pontosFidelidade(int pessoaId) {
        try {
            HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "pontosFidelidade")
                    .queryString("pessoaId", pessoaId)
                    .queryString("veloId", Global.veloIdCrypt)
                    .asString();

            return new BigDecimal(response.getBody());

        } catch (Exception ex) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Returns the credit limit figure parsed from the text body, or ZERO on any failure, which
     * reads the same as having no limit available.
     */
    public static BigDecimal verificaLimiteDeCredito(int pessoaId) {
        try {
            HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "verificaLimiteCredito")
                    .queryString("pessoaId", pessoaId)
                    .queryString("veloId", Global.veloIdCrypt)
                    .asString();

            return new BigDecimal(response.getBody());

        } catch (Exception ex) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Returns the customer mapped from the body for the given CPF/CNPJ. Errors are not caught
     * here.
     */
    public static Pessoa verificaCpfCnpjPessoa(String cpfCnpj) {

        HttpResponse<Pessoa> response = Unirest.get(DataSource.urlPDVAPI + "verificaCpfCnpjPessoa")
                .queryString("cpfCnpj", cpfCnpj)
                .queryString("veloId", Global.veloIdCrypt)
                .asObject(new GenericType<Pessoa>() {
                });

        return response.getBody();
    }

    /**
     * Returns the reply body unparsed, as a String.
     */
    public static String verificaDiasAtraso(int pessoaId) {

        HttpResponse<String> response = Unirest.get(DataSource.urlPDVAPI + "verificaDiasAtraso")
                .queryString("pessoaId", pessoaId)
                .queryString("veloId", Global.veloIdCrypt)
                .asString();

        return response.getBody();

    }

    public static void verificaPontosClienteSelecionado(Pessoa pessoaSelecionada) {
        // The worker is started before the dialog is shown, so the lookup is already running while
        // the dialog is visible. done() runs on the event thread when the lookup ends and closes
        // the dialog.
        PopCarregando popCarregando = new PopCarregando(null, true, "Verificando pontos do cliente");
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                // pontosFidelidade never throws, so if the lookup fails the customer's points are
                // overwritten with zero.
                pessoaSelecionada.setTotalPontos(pontosFidelidade(pessoaSelecionada.getPessoaId()));
                return "";
            }

            @Override
            protected void done() {
                popCarregando.dispose();
            }
        };
        sw1.execute();
        popCarregando.setVisible(true);
    }

    public static void verificaCashBackClienteSelecionado(Pessoa pessoaSelecionada) {
        PopCarregando popCarregando = new PopCarregando(null, true, "Verificando créditos do cliente");
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                // saldoPessoaCredito returns ZERO on failure, so a failed lookup sets the
                // customer's cashback bonus to zero.
                pessoaSelecionada.setBonusCashback(saldoPessoaCredito(pessoaSelecionada.getPessoaId()));
                return "";
            }

            @Override
            protected void done() {
                popCarregando.dispose();
            }
        };
        sw1.execute();
        popCarregando.setVisible(true);
    }

    /**
     * One request returns both points and cashback value. It returns null on any error so the
     * caller can tell a failure from real zeros.
     */
    private static CashbackFidelidadeResponse cashbackFidelidade(int pessoaId) {
        try {
            return Unirest.get(DataSource.urlPDVAPI + "cashbackFidelidade")
                    .queryString("pessoaId", pessoaId)
                    .queryString("veloId", Global.veloIdCrypt)
                    .asObject(new GenericType<CashbackFidelidadeResponse>() {
                    }).getBody();
        } catch (Exception ex) {
            return null;
        }
    }

    public static void verificarCashbackFidelidadeClienteSelecionado(Pessoa pessoaSelecionada) {
        PopCarregando popCarregando = new PopCarregando(null, true, "Verificando cashback do cliente");
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                CashbackFidelidadeResponse cashback = cashbackFidelidade(pessoaSelecionada.getPessoaId());
                // Unlike the two methods above, a failed lookup leaves the customer's current
                // points and cashback untouched.
                if (cashback != null) {
                    pessoaSelecionada.setTotalPontos(cashback.getPontos());
                    pessoaSelecionada.setValorCashbackFidelidade(cashback.getValorCashback());
                }
                return "";
            }

            @Override
            protected void done() {
                popCarregando.dispose();
            }
        };
        sw1.execute();
        popCarregando.setVisible(true);
    }

    /**
     * The customer, points and cashback are sent as query parameters with an empty request body.
     * It returns null on any failure.
     */
    public static ResgateAsyncResponse iniciarResgate(int pessoaId, BigDecimal pontos, BigDecimal cashback) {
        try {
            return Unirest.post(DataSource.urlPDVAPI + "resgateCashbackFidelidade")
                    .header("Content-Type", "application/json")
                    .queryString("pessoaId", pessoaId)
                    .queryString("pontos", pontos)
                    .queryString("cashback", cashback)
                    .queryString("veloId", Global.veloIdCrypt)
                    .asObject(new GenericType<ResgateAsyncResponse>() {
                    }).getBody();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Looks up the state of a redemption by its requestId string, returning null on any failure.
     */
    public static ResgateStatusResponse consultarStatusResgate(String requestId) {
        try {
            return Unirest.get(DataSource.urlPDVAPI + "statusResgateCashbackFidelidade")
                    .queryString("requestId", requestId)
                    .queryString("veloId", Global.veloIdCrypt)
                    .asObject(new GenericType<ResgateStatusResponse>() {
                    }).getBody();
        } catch (Exception ex) {
            return null;
        }
    }

    public static PessoaClassificacao verificaBloqueioPessoa(int pessoaId) {
        // Returns the customer's classification mapped from the body. Errors propagate.
        HttpResponse<PessoaClassificacao> response = Unirest.get(DataSource.urlPDVAPI + "pesquisaPessoaClassificacaoById")
                .queryString("pessoaId", pessoaId)
                .queryString("veloId", Global.veloIdCrypt)
                .asObject(new GenericType<PessoaClassificacao>() {
                });

        return response.getBody();
    }

    public static BigDecimal verificaSaldoDevedor(int pessoaId) {
        // The body is mapped straight to a BigDecimal by the object mapper instead of being parsed
        // from text. Unlike saldoPessoaCredito, there is no zero fallback.
        HttpResponse<BigDecimal> response = Unirest.get(DataSource.urlPDVAPI + "pesquisaSaldoDevedorById")
                .queryString("pessoaId", pessoaId)
                .queryString("veloId", Global.veloIdCrypt)
                .asObject(new GenericType<BigDecimal>() {
                });

        return response.getBody();
    }
}
