/*
 * Answers price lookups over an embedded HTTP server: iniciar binds the configured port, registers
 * four endpoints and runs them on a small thread pool. Every handler passes a lambda to responder,
 * which rejects non-GET requests, runs the lambda and writes its map as JSON. The product endpoint
 * finds the product by text and then by numeric id, resolves the requested table from a 60-second
 * static cache and prices it through PrecoTabela. The server reference and the cache are static
 * state shared by all requests.
 */
package br.com.solravo.velopdv.consulta;

import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;
import br.com.solravo.velopdv.visual.ConsultaPrecoConfig;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Servidor HTTP embutido da consulta de preco.
 *
 * Sobe na porta configurada; se nao conseguir (porta ocupada, por exemplo) a
 * falha e registrada e o PDV continua. Os endpoints aceitam somente GET e
 * respondem JSON.
 */
public final class ServidorConsulta {

	/**
	 * One shared mapper serializes every response body.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Null while stopped or after a failed start.
	 */
	private static HttpServer servidor;

	// Cache das tabelas de preco, valido por 60s.
	private static List<ProdutoTabelaPreco> cacheTabelas;
	/**
	 * Epoch milliseconds until which cacheTabelas may be returned without reloading.
	 */
	private static long cacheTabelasAte;
	private static final long VALIDADE_CACHE_MS = 60000;

	private ServidorConsulta() {
	}

	/** Inicia conforme a configuracao. Falha ao subir o servidor so e registrada no log. */
	public static void iniciar() {
		final ConsultaPrecoConfig config = ConsultaPrecoConfig.get();
		if (!config.isServidorAtivo()) {
			return;
		}
		try {
			// Releases any running server's port before binding a new one.
			parar();
			// A backlog of 0 lets the system choose the default queue size.
			servidor = HttpServer.create(new InetSocketAddress(config.getServidorPorta()), 0);
			servidor.createContext("/status", ServidorConsulta::status);
			servidor.createContext("/config", ServidorConsulta::config);
			servidor.createContext("/tabelas", ServidorConsulta::tabelas);
			servidor.createContext("/produto", ServidorConsulta::produto);
			servidor.setExecutor(executor());
			servidor.start();
			VeloLog.logInfo("Servidor de consulta de preço ouvindo na porta " + config.getServidorPorta());
		} catch (final Exception e) {
			servidor = null;
			VeloLog.logErro("Não foi possível subir o servidor de consulta de preço na porta "
					+ config.getServidorPorta() + "; o PDV segue normalmente", e);
		}
	}

	private static Executor executor() {
		// Duas threads e fila de 20; com a fila cheia, CallerRunsPolicy executa a
		// tarefa na propria thread que a submeteu.
		final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
				new ArrayBlockingQueue<>(20), r -> {
					final Thread t = new Thread(r, "consulta-preco");
					// Daemon threads do not keep the JVM alive on shutdown.
					t.setDaemon(true);
					return t;
				}, new ThreadPoolExecutor.CallerRunsPolicy());
		return pool;
	}

	public static void parar() {
		if (servidor != null) {
			// A delay of 0 stops at once, without waiting for exchanges in progress.
			servidor.stop(0);
			servidor = null;
		}
	}

	/**
	 * Reapplies the configuration; if the server is now disabled, iniciar returns early and it
	 * stays stopped.
	 */
	public static void reiniciar() {
		parar();
		iniciar();
	}

	// --- Endpoints ---------------------------------------------------------

	private static void status(final HttpExchange troca) {
		responder(troca, () -> {
			final Map<String, Object> corpo = new LinkedHashMap<>();
			corpo.put("pdv", "online");
			corpo.put("empresa", Global.elevaEmpresa == null ? "" : texto(Global.elevaEmpresa.getNomeFantasia()));
			return corpo;
		});
	}

	private static void config(final HttpExchange troca) {
		responder(troca, () -> {
			final ConsultaPrecoConfig c = ConsultaPrecoConfig.get();
			final Map<String, Object> corpo = new LinkedHashMap<>();
			corpo.put("titulo", texto(c.getTitulo()));
			corpo.put("cor", c.getCorRgb());
			corpo.put("fundo", texto(c.getFundoUrl()));
			corpo.put("segundos", c.getSegundosExibicaoEmpresa());
			corpo.put("telaCheia", c.isTelaCheiaEmpresa());
			corpo.put("trocarTabela", c.isExibirTabelaPrecoEmpresa());
			corpo.put("exibirQuantidade", c.isExibirQuantidadeEmpresa());
			corpo.put("exibirImagem", c.isExibirImagemEmpresa());
			return corpo;
		});
	}

	private static void tabelas(final HttpExchange troca) {
		responder(troca, () -> {
			final List<Map<String, Object>> lista = new ArrayList<>();

			// O preco padrao e sempre a primeira opcao.
			final Map<String, Object> padrao = new LinkedHashMap<>();
			// Id 0 makes tabelaPorId return null, so PrecoTabela gives the sale price.
			padrao.put("id", 0);
			padrao.put("nome", "Preço padrão");
			lista.add(padrao);

			for (final ProdutoTabelaPreco t : tabelasCadastradas()) {
				final Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", t.getProdutoTabelaPrecoId());
				item.put("nome", t.getTabelaPreco());
				lista.add(item);
			}

			final Map<String, Object> corpo = new LinkedHashMap<>();
			corpo.put("tabelas", lista);
			return corpo;
		});
	}

	private static void produto(final HttpExchange troca) {
		responder(troca, () -> {
			final Map<String, String> parametros = parametros(troca);
			final String codigo = parametros.get("codigo") == null ? "" : parametros.get("codigo").trim();
			// A missing or non-numeric tabela parameter becomes 0, which means the default price.
			final int tabelaId = inteiro(parametros.get("tabela"));

			if (codigo.isEmpty()) {
				return erro("Informe o código de barras ou o código do produto.");
			}

			// Busca pelo texto informado; se nada for achado e o texto for numerico,
			// tenta de novo como codigo do produto.
			Produto p = ProdutoDAO.pesquisaProduto(codigo, 0, 0, tabelaId);
			// The 1–9 digit limit keeps parseInt within int range.
			if (!existe(p) && codigo.matches("[0-9]{1,9}")) {
				p = ProdutoDAO.pesquisaProduto("", Integer.parseInt(codigo), 0, tabelaId);
			}
			if (!existe(p)) {
				return erro("Produto não encontrado.");
			}

			// An id not found among the cached tables also gives null and the default price, while
			// tabelaPrecoId still echoes the requested id.
			final ProdutoTabelaPreco tabela = tabelaPorId(tabelaId);
			final BigDecimal preco = PrecoTabela.calcular(p, tabela);

			final Map<String, Object> corpo = new LinkedHashMap<>();
			corpo.put("produtoId", p.getProdutoId());
			corpo.put("descricao", texto(p.getProduto()));
			corpo.put("unidade", texto(p.getUnidade()));
			corpo.put("marca", texto(p.getMarca()));
			corpo.put("grupo", texto(p.getGrupo()));
			corpo.put("codigoBarras", texto(p.getCodBarras()));
			corpo.put("preco", preco);
			corpo.put("tabelaPrecoId", tabelaId);
			corpo.put("tabelaPreco", tabela == null ? "Preço padrão" : tabela.getTabelaPreco());

			// A imagem padrao de produto sem foto nao e enviada.
			final String imagem = texto(p.getUrlImagem());
			// Any URL containing that marker is sent as an empty string.
			corpo.put("imagem", imagem.contains("produto-sem-imagem") ? "" : imagem);

			corpo.put("faixas", faixas(p.getProdutoId()));
			return corpo;
		});
	}

	private static List<Map<String, Object>> faixas(final int produtoId) {
		final List<Map<String, Object>> lista = new ArrayList<>();
		// Each row holds the quantity at index 0 and the value at index 1.
		for (final Object[] f : ProdutoDAO.listarFaixasPorQuantidade(produtoId)) {
			final Map<String, Object> item = new LinkedHashMap<>();
			item.put("quantidade", f[0]);
			item.put("valor", f[1]);
			lista.add(item);
		}
		return lista;
	}

	private static ProdutoTabelaPreco tabelaPorId(final int tabelaId) {
		if (tabelaId <= 0) {
			return null;
		}
		for (final ProdutoTabelaPreco t : tabelasCadastradas()) {
			if (t.getProdutoTabelaPrecoId() == tabelaId) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Synchronized so pool threads share one load. A failed load, including an exception when no
	 * company is loaded, is cached as an empty list for the same 60 seconds, so no retry happens
	 * until it expires.
	 */
	private static synchronized List<ProdutoTabelaPreco> tabelasCadastradas() {
		if (cacheTabelas != null && System.currentTimeMillis() < cacheTabelasAte) {
			return cacheTabelas;
		}
		List<ProdutoTabelaPreco> t = null;
		try {
			t = ProdutoDAO.listarTabelasDePrecos("", Global.elevaEmpresa.getEmpresaId());
		} catch (final Exception e) {
			VeloLog.logErro("Não foi possível carregar as tabelas de preço da consulta", e);
		}
		cacheTabelas = t == null ? new ArrayList<>() : t;
		cacheTabelasAte = System.currentTimeMillis() + VALIDADE_CACHE_MS;
		return cacheTabelas;
	}

	// --- Infraestrutura ----------------------------------------------------

	private interface Rota {
		/**
		 * Builds the response body; a map with an erro key is sent as 404.
		 */
		Map<String, Object> executar() throws Exception;
	}

	private static void responder(final HttpExchange troca, final Rota rota) {
		try {
			// The method is checked before the route runs, so a non-GET request never reaches the
			// database.
			if (!"GET".equalsIgnoreCase(troca.getRequestMethod())) {
				enviar(troca, 405, erro("Somente GET é aceito."));
				return;
			}
			final Map<String, Object> corpo = rota.executar();
			enviar(troca, corpo.containsKey("erro") ? 404 : 200, corpo);
		} catch (final Exception e) {
			VeloLog.logErro("Erro ao atender a consulta de preço em " + troca.getRequestURI(), e);
			// Sending the 500 can itself fail, for example once headers were already sent; that
			// error is dropped.
			try {
				enviar(troca, 500, erro("Erro ao consultar o produto."));
			} catch (final Exception ignorado) {
				// nada a fazer
			}
		} finally {
			// Closing in finally ends the exchange on every path, including the 405 return.
			troca.close();
		}
	}

	private static void enviar(final HttpExchange troca, final int codigo, final Map<String, Object> corpo)
			throws IOException {
		final byte[] bytes = JSON.writeValueAsBytes(corpo);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// Lets pages from any origin read the JSON from a browser.
		troca.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		// The exact byte count is declared, so the body is sent with a fixed length.
		troca.sendResponseHeaders(codigo, bytes.length);
		try (final OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}

	private static Map<String, Object> erro(final String mensagem) {
		final Map<String, Object> corpo = new LinkedHashMap<>();
		corpo.put("erro", mensagem);
		return corpo;
	}

	private static Map<String, String> parametros(final HttpExchange troca) {
		final Map<String, String> mapa = new HashMap<>();
		final String query = troca.getRequestURI().getRawQuery();
		if (query == null || query.isEmpty()) {
			return mapa;
		}
		for (final String par : query.split("&")) {
			final int igual = par.indexOf('=');
			// Skips pairs without '=' and pairs with an empty name; for a repeated name, the last
			// value wins.
			if (igual <= 0) {
				continue;
			}
			try {
				// A malformed percent escape makes decode throw, and only that pair is lost.
				mapa.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"),
						URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
			} catch (final Exception ignorado) {
				// parametro mal formado e ignorado
			}
		}
		return mapa;
	}

	private static int inteiro(final String valor) {
		try {
			// Example: " 3 " gives 3, while "abc" or an out-of-range number gives 0.
			return valor == null || valor.trim().isEmpty() ? 0 : Integer.parseInt(valor.trim());
		} catch (final NumberFormatException nfe) {
			return 0;
		}
	}

	private static String texto(final String valor) {
		return valor == null ? "" : valor.trim();
	}

	private static boolean existe(final Produto p) {
		// A product with id 0 counts as not found.
		return p != null && p.getProdutoId() > 0;
	}
}
