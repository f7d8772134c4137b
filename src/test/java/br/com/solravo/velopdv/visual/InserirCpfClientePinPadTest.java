package br.com.solravo.velopdv.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.solravo.velopdv.dao.VendaDAOTest;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.model.CaixaAbertura;
import br.com.solravo.velopdv.tef.CpfPinPad;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.teste.FechaDialogos;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * O CPF lido no PinPad ([TEF] CPF_PINPAD=1) na tela do CPF do início da venda ([GERAL] SOLICITAR_CPF_INICIO), com o
 * SiTef (a CliSiTef de stubs/: o cliente "digita" o CPF em pinpad-cpf.txt da pasta de trabalho). Precisa do banco
 * local (bash db/servidor.sh) e de um display (Xvfb).
 */
class InserirCpfClientePinPadTest {

    private static CaixaAbertura caixa;

    @BeforeAll
    static void entrar() throws Exception {
        caixa = VendaDAOTest.entrarEAbrirCaixa();
        Global.isTEF = ElevaTEFModelo.SITEF; // VELO.INI [TEF] HABILITAR=1 e [SITEF]
        Global.ipSiTEF = "127.0.0.1";
        Global.idLojaSiTEF = "00000000";
        Global.idTerminalSiTEF = "VL000001";
        ElevaTEFUtils.inicializarTEF();
        CpfPinPad.definirHabilitado(true);
        Global.solicitarCpfInicio = true;
    }

    @AfterAll
    static void fecharCaixa() throws Exception {
        VendaDAOTest.apagarCaixa(caixa);
    }

    @Test
    void cpfDigitadoNoPinPadEntraNaVenda() throws Exception {
        File cpf = new File("pinpad-cpf.txt");
        Files.writeString(cpf.toPath(), "529.982.247-25");
        FechaDialogos.ativo = false;
        AtomicBoolean clicou = new AtomicBoolean();
        Thread operador = FechaDialogos.operador(() -> { // na tela do CPF, o operador aperta "PinPad (F2)"
            for (Window w : Window.getWindows()) {
                if (w instanceof InserirCpfCliente && w.isShowing() && !clicou.getAndSet(true)) {
                    try {
                        Field f = InserirCpfCliente.class.getDeclaredField("btnPinPad");
                        f.setAccessible(true);
                        JButton pinPad = (JButton) f.get(w);
                        if (pinPad.isVisible()) {
                            pinPad.doClick();
                        } else {
                            w.dispose(); // sem a oferta do PinPad: a venda segue sem CPF
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        try {
            assertEquals(1, VendaDAOTest.vender("7891000000014", BigDecimal.ONE)); // o primeiro item abre a tela do CPF
            assertEquals("52998224725", Global.venda.getCliente().getCpfCnpj());
        } finally {
            operador.interrupt();
            FechaDialogos.ativo = true;
            cpf.delete();
            String vendaUnicoId = Global.venda.getVendaUnicoId(); // a tela limpa começa outra venda
            EventQueue.invokeAndWait(() -> VendaController.limpaTela(false, true));
            VendaDAOTest.apagarVenda(vendaUnicoId);
        }
    }
}
