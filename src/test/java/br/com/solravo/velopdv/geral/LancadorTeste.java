package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.CustomizacaoService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.DadosTeste;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.dao.UtilsDAO;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.model.ElevaPDV;
import br.com.solravo.velopdv.sinc.SincManual;
import br.com.solravo.velopdv.sinc.SincModel;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Lancador de teste (so no escopo de teste, fora do jar do produto): inicia o PDV como MainPDV.main e a abertura da
 * PrincipalView fazem, mas troca em Validacao.verificarEmpresa a validacao da licenca do PDV: o stand-in da API sempre
 * a recusa, e assim deve ser. Para que os trabalhos possam ser tentados e testados atras dela, este lancador carrega os
 * dados de teste, faz os passos de verificarEmpresa em volta da licenca (arquivos sql/, tabela das alteracoes de
 * modelo, veloId, customizacao), poe em Global.elevaPDV o PDV desses dados (o que a verificacao teria produzido), sem
 * gravar a validacao local, e segue o resto de InicializacaoController.inicializacaoPrincipal: empresa, certificado, descanso de tela,
 * inicializacaoSistema (login, parametros, atalhos, formas de recebimento, TEF, limpaTela).
 * Rodar da pasta de trabalho (target/pdv), com o banco e os stand-ins no ar (README, "Launcher behind the activation check").
 */
public final class LancadorTeste {

    private LancadorTeste() {
    }

    public static void main(String[] args) throws Exception {
        DadosTeste.carregar();
        IconFontSwing.register(FontAwesome.getIconFont());
        MainPDV.carregaConfiguracoesIni();
        // A janela principal e a mesma que o MainPDV abre: so a sua abertura (formWindowOpened) e trocada
        EventQueue.invokeAndWait(() -> {
            PrincipalView view = PrincipalView.getPrincipal();
            for (WindowListener original : view.getWindowListeners()) {
                view.removeWindowListener(original);
                view.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowActivated(WindowEvent e) {
                        original.windowActivated(e);
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        original.windowClosing(e);
                    }

                    @Override
                    public void windowOpened(WindowEvent e) {
                        abrir(view);
                    }
                });
            }
        });
        MainPDV.main(args);
        EventQueue.invokeLater(() -> SwingUtilities.updateComponentTreeUI(PrincipalView.getPrincipal()));
    }

    /** PrincipalView.formWindowOpened, com InicializacaoController.inicializacaoPrincipal a partir da validacao. */
    private static void abrir(PrincipalView view) {
        PrincipalController.bloquearTela(true);
        view.pnPrincipal.setVisible(true);
        view.getContentPane().setBackground(Color.WHITE);
        view.dgItensTableModel = (PrincipalView.DGItensTableModel) view.dgItens.getModel();

        PrincipalController.setTextoDescricao("");
        ReconexaoApiHandler.getInstance().registrar();
        try {
            // Validacao.verificarEmpresa na sua ordem, com a validacao da licenca (e as suas recusas) trocada pelo PDV de teste
            SincManual.verificaArquivoSql();
            SincModel.criaTabelaModeloAtualizado();
            SincApiDAO.criaTabelaSincronismoApi();
            UtilsDAO.consultaVeloId();
            Global.SERIAL_CRYPT = UtilsDAO.verificaSerialCrypt();
            Global.elevaPDV = pdvDosDadosDeTeste();
            try {
                CustomizacaoService.aplicaCustomizacao();
            } catch (Exception ex) {
                VeloLog.logInfo("Não foi possível verificar a customização");
            }
            UtilsDAO.selecionarEmpresaLocal(Global.elevaPDV.getElevaEmpresaId());
            Global.executando = true;
            Global.inicializaSincronizador();
            ElevaEmpresaCertificado eec = ElevaEmpresaDAO.carregarCertificado(Global.elevaPDV.getElevaEmpresaId());
            Global.elevaEmpresa = ElevaEmpresaDAO.selecionarEmpresaNFCe(Global.elevaPDV.getElevaEmpresaId(),
                    (eec != null ? eec.getAmbienteCertificado() : 2));
            ElevaEmpresaDAO.carregaDescansoTelaBoot();
            DescansoTelaWatcher.iniciar();
            Method verificaDadosEmpresa = InicializacaoController.class.getDeclaredMethod("verificaDadosEmpresa");
            verificaDadosEmpresa.setAccessible(true);
            verificaDadosEmpresa.invoke(null);
            Global.elevaEmpresa.setCertificado(eec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        InicializacaoController.inicializacaoSistema();
        Global.executando = true;
        if (Global.isTelaCheia > 0) {
            view.setExtendedState(PrincipalView.MAXIMIZED_BOTH);
        }
    }

    /** O PDV dos dados de teste, ativo e com o token da API, como a validacao online o devolveria. */
    private static ElevaPDV pdvDosDadosDeTeste() throws Exception {
        try (Connection con = ConexaoManager.getConnexaoLocal(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM elevapdv WHERE elevaPdvId = 1")) {
            rs.next();
            ElevaPDV pdv = new ElevaPDV();
            pdv.setElevaPdvId(rs.getInt("elevaPdvId"));
            pdv.setElevaEmpresaId(rs.getInt("elevaEmpresaId"));
            pdv.setNumeroPdv(rs.getInt("numeroPdv"));
            pdv.setDescricaoPdv(rs.getString("descricaoPdv"));
            pdv.setImpressora(rs.getString("impressora"));
            pdv.setPreview(rs.getInt("isPreview") == 1);
            pdv.setAtivo(true);
            pdv.setTokenApi("token-lancador-teste");
            return pdv;
        }
    }
}
