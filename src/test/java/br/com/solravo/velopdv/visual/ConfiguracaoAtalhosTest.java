package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.solravo.velopdv.dao.AtalhoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.atalho.AcaoAtalho;
import br.com.solravo.velopdv.geral.atalho.Atalho;
import br.com.solravo.velopdv.geral.atalho.AtalhoService;

import java.awt.event.KeyEvent;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Alteração de um atalho pelo que a tela ConfiguracaoAtalhos chama (alterar: AtalhoDAO + AtalhoService),
 * sobre o banco local (bash db/servidor.sh).
 */
class ConfiguracaoAtalhosTest {

    private static final AcaoAtalho ACAO = AcaoAtalho.CONSULTA_PRECO;

    @AfterEach
    void limpar() {
        AtalhoDAO.remover(ACAO);
        AtalhoService.carregar();
    }

    @Test
    void novoAtalhoEGravadoEAplicadoCombinacaoOcupadaERecusadaEPadraoVolta() {
        AtalhoService.carregar();
        Atalho novo = Atalho.ctrlShift(KeyEvent.VK_J);

        assertNull(ConfiguracaoAtalhos.alterar(ACAO, novo));
        assertEquals(ACAO, Global.acaoPorAtalho.get(novo));
        assertNull(Global.acaoPorAtalho.get(ACAO.getAtalhoPadrao()));
        AtalhoService.carregar(); // próximo início do PDV
        assertEquals(novo, Global.atalhoPorAcao.get(ACAO));

        assertEquals(AcaoAtalho.FINALIZAR, ConfiguracaoAtalhos.alterar(ACAO, Atalho.de(KeyEvent.VK_F5)));
        assertEquals(novo, Global.atalhoPorAcao.get(ACAO));
        assertEquals(AcaoAtalho.FINALIZAR, Global.acaoPorAtalho.get(Atalho.de(KeyEvent.VK_F5)));

        assertNull(ConfiguracaoAtalhos.alterar(ACAO, ACAO.getAtalhoPadrao()));
        assertFalse(AtalhoDAO.carregar().containsKey(ACAO));
        assertEquals(ACAO, Global.acaoPorAtalho.get(ACAO.getAtalhoPadrao()));
        assertNull(Global.acaoPorAtalho.get(novo));
    }
}
