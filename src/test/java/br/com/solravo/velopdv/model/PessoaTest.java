package br.com.solravo.velopdv.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class PessoaTest {

    private static Endereco enderecoCompleto() {
        return new Endereco(1, new Pais("Brasil", 1058), new Estado("PR"), new Municipio("Curitiba", 4106902),
                "Centro", "100", "80000-000", "", "Rua XV de Novembro", "");
    }

    @Test
    void cpfCnpjFormatadoConformeQuantidadeDeDigitos() {
        Pessoa pessoa = new Pessoa(1, "Cliente");
        pessoa.setCpfCnpj("12345678901");
        assertEquals("123.456.789-01", pessoa.getCpfCnpjFormatado());
        pessoa.setCpfCnpj("12.345.678/0001-95");
        assertEquals("12.345.678/0001-95", pessoa.getCpfCnpjFormatado());
        pessoa.setCpfCnpj("12345678000195");
        assertEquals("12.345.678/0001-95", pessoa.getCpfCnpjFormatado());
    }

    @Test
    void limiteSoBloqueiaQuandoClienteTemLimiteDefinido() {
        Pessoa pessoa = new Pessoa(1, "Cliente");
        assertTrue(pessoa.naoBloquearLimite());
        pessoa.setLimiteTotal(new BigDecimal("500.00"));
        assertFalse(pessoa.naoBloquearLimite());
    }

    @Test
    void enderecoValidoExigeTodosOsCamposDaNFe() {
        Pessoa pessoa = new Pessoa(1, "Cliente");
        assertFalse(pessoa.temEnderecoValido());
        pessoa.setEndereco(enderecoCompleto());
        assertTrue(pessoa.temEnderecoValido());
        pessoa.getEndereco().setNumero(" ");
        assertFalse(pessoa.temEnderecoValido());
    }

    @Test
    void totalPontosDescricao() {
        Pessoa pessoa = new Pessoa(1, "Cliente");
        pessoa.setTotalPontos(null);
        assertEquals("0 pontos", pessoa.totalPontosDescricao());
        pessoa.setTotalPontos(BigDecimal.ONE);
        assertEquals("1 ponto", pessoa.totalPontosDescricao());
        pessoa.setTotalPontos(new BigDecimal("7"));
        assertEquals("7 pontos", pessoa.totalPontosDescricao());
    }

    @Test
    void enderecoEmUmaLinha() {
        assertEquals("Rua XV de Novembro, 100 - Centro - Curitiba/PR", enderecoCompleto().toString());
    }
}
