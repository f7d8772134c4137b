package br.com.solravo.velopdv.geral;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.solravo.velopdv.api.exception.PdvNaoVinculadoException;
import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.dao.UtilsDAO;


import org.junit.jupiter.api.Test;

/**
 * A ativação do PDV (Validacao.verificarEmpresa) contra o stand-in da API (stubs/iniciar.sh): a validação online é
 * recusada como PDV não vinculado a esta máquina, e a validação local não acha PDV habilitado nos dados de teste.
 */
class ValidacaoTest {

    @Test
    void ativacaoRecusadaOnlineENaoHabilitadaLocalmente() throws Exception {
        DataSource.urlPDVAPI = "http://127.0.0.1:8089/";
        DadosTeste.carregar();

        // os passos de Validacao.verificarEmpresa
        UtilsDAO.consultaVeloId();
        Global.SERIAL_CRYPT = UtilsDAO.verificaSerialCrypt();
        assertThrows(PdvNaoVinculadoException.class, () -> ValidacaoService.validaPdvSerial(Global.SERIAL_CRYPT,
                Global.MAC_ADDRESS, Global.DISK_NS, Global.BIOS_NS, Global.MB_NS, Global.CPU_NAME));
        assertFalse(UtilsDAO.carregaPdvLocal().isPresent(), "a validação local achou um PDV habilitado");
    }
}
