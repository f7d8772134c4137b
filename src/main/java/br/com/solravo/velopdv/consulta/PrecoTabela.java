/*
 * Computes a product's price under a price table, or returns the product's sale price when no
 * table applies, the percentage is missing or not positive, or the type code is unknown. A special
 * table set on the product replaces the table's type and percentage. The percentage becomes a
 * six-decimal fraction that is applied to the sale or cost price, and results are rounded half-up
 * to two decimals.
 */
package br.com.solravo.velopdv.consulta;

import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Calcula o preco de um produto em uma tabela de preco.
 */
public final class PrecoTabela {

	/**
	 * Type codes compared with the chosen type; any other value falls to the default branch and
	 * yields the sale price.
	 */
	public static final int ACRESCIMO_SOBRE_VENDA = 1;
	public static final int DESCONTO_SOBRE_VENDA = 2;
	public static final int MARGEM_SOBRE_CUSTO = 3;
	public static final int MARKUP_SOBRE_CUSTO = 4;
	public static final int PRECO_FIXO = 5;

	private static final BigDecimal CEM = new BigDecimal("100");

	private PrecoTabela() {
	}

	/**
	 * Retorna o preco do produto nesta tabela. Sem tabela aplicavel retorna o
	 * preco de venda padrao.
	 */
	public static BigDecimal calcular(Produto produto, ProdutoTabelaPreco tabela) {
		final BigDecimal venda = produto.getPrecoVenda() == null ? BigDecimal.ZERO
				: produto.getPrecoVenda();

		if (tabela == null || tabela.getProdutoTabelaPrecoId() == 0) {
			return venda;
		}

		// Um preco especial do produto sobrepoe o da tabela.
		final int tipo;
		final BigDecimal percentual;
		// Only a positive special-table id counts; zero or negative uses the table's own settings.
		if (produto.getProdutoTabelaPrecoEspecialId() > 0) {
			tipo = produto.getIsTipoTabelaPreco();
			percentual = produto.getPercentualPreco();
		} else {
			tipo = tabela.getIsTipoTabelaPreco();
			percentual = tabela.getPercentualPreco();
		}

		// A zero percentage returns the sale price, even for the fixed-price type.
		if (percentual == null || percentual.compareTo(BigDecimal.ZERO) <= 0) {
			return venda;
		}

		final BigDecimal custo = produto.getPrecoCusto() == null ? BigDecimal.ZERO
				: produto.getPrecoCusto();
		// Example: 12.5 becomes 0.125000.
		final BigDecimal fracao = percentual.divide(CEM, 6, RoundingMode.HALF_UP);

		switch (tipo) {
		case ACRESCIMO_SOBRE_VENDA:
			return arredonda(venda.add(venda.multiply(fracao)));
		case DESCONTO_SOBRE_VENDA:
			return arredonda(venda.subtract(venda.multiply(fracao)));
		case MARGEM_SOBRE_CUSTO:
			// Example: cost 10.00 at 25 gives 10.00 + 2.50 = 12.50.
			return arredonda(custo.add(custo.multiply(fracao)));
		case MARKUP_SOBRE_CUSTO: {
			// Example: cost 70 at 30 gives 7000 / 70 = 100.00. A percentage of 100 or more would
			// give a zero or negative divisor, so the sale price is returned instead.
			final BigDecimal divisor = CEM.subtract(percentual);
			if (divisor.compareTo(BigDecimal.ZERO) <= 0) {
				return venda;
			}
			return custo.multiply(CEM).divide(divisor, 2, RoundingMode.HALF_UP);
		}
		case PRECO_FIXO:
			// For this type the percentage field carries the price itself.
			return arredonda(percentual);
		default:
			return venda;
		}
	}

	private static BigDecimal arredonda(BigDecimal valor) {
		return valor.setScale(2, RoundingMode.HALF_UP);
	}
}
