package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;


import org.junit.jupiter.api.Test;

/** Regra do CPF/CNPJ da nota (InserirCpfCliente.cpfCnpjValido): o que o chamador recebe em cpfCnpj. */
class InserirCpfClienteTest {

    @Test
    void vazioSoPassaQuandoNaoObrigatorio() {
        assertEquals("", InserirCpfCliente.cpfCnpjValido("", false));
        assertEquals("", InserirCpfCliente.cpfCnpjValido("   ", false));
        assertNull(InserirCpfCliente.cpfCnpjValido("", true));
    }

    @Test
    void numeroValidoVoltaSoComDigitosEInvalidoERecusado() {
        assertEquals("52998224725", InserirCpfCliente.cpfCnpjValido("529.982.247-25", true));
        assertEquals("11222333000181", InserirCpfCliente.cpfCnpjValido("11.222.333/0001-81", false));
        assertNull(InserirCpfCliente.cpfCnpjValido("52998224724", false));
        assertNull(InserirCpfCliente.cpfCnpjValido("11111111111", false));
        assertNull(InserirCpfCliente.cpfCnpjValido("112223330001", false));
    }
}
