/*
 * Runs PDV startup: a single-instance guard, loading the company and its certificate, login, then
 * a background load of settings, products, payment methods and integrations before the sale screen
 * is set up. verificaExecucaoPdv runs first and keeps a local socket and a file lock for the life
 * of the process. inicializacaoPrincipal loads company data and calls inicializacaoSistema, which
 * shows the login and starts a SwingWorker whose progress messages go to the status text. Only
 * when that worker finishes without error does handleLoginSuccess apply the screen style and start
 * the transmission threads. A missing company, fiscal series or fiscal data shows a message and
 * ends the process with System.exit.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.consulta.ServidorConsulta;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.dao.FormaRecebimentoDAO;
import br.com.solravo.velopdv.dao.GrupoAcessoPermissaoDAO;
import br.com.solravo.velopdv.dao.TerminalConsultaDAO;
import br.com.solravo.velopdv.dao.VendaNFeDAO;
import br.com.solravo.velopdv.geral.atalho.AtalhoService;
import br.com.solravo.velopdv.geral.atualizacao.AtualizadorService;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
import br.com.solravo.velopdv.sinc.SincCompleta;
import br.com.solravo.velopdv.sinc.SincManual;
import br.com.solravo.velopdv.sinc.SincTransmissaoContingencia;
import br.com.solravo.velopdv.sinc.SincTransmissaoPendencia;
import br.com.solravo.velopdv.tef.ElevaTEFModelo;
import br.com.solravo.velopdv.tef.ElevaTEFUtils;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.Login;
import br.com.solravo.velopdv.visual.PrincipalView;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class InicializacaoController {

    // a trava de instancia unica (porta e arquivo) vale enquanto o programa roda: referencias mantidas ate o fim
    private static ServerSocket servidorInstancia;
    /**
     * The channel has to stay open, because closing a FileChannel releases the locks taken through
     * it.
     */
    private static FileChannel fc;
    private static FileLock lock;

    /**
     * Two independent checks are made. Connecting to local port 59998 succeeds only if another
     * process is already listening there, and the lock file in the user's home can be held by one
     * process at a time. A failed connect is the normal path, and its exception is swallowed.
     */
    public static void verificaExecucaoPdv() {
        try {
            Socket t = new Socket(InetAddress.getByName(null), 59998);
            t.close();
            VeloLog.logInfo("Bloqueado por socket");
            JOptionPane.showMessageDialog(null, "O VeloPDV já está sendo executado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        } catch (IOException | HeadlessException ex) {

        }

        try {
            // If this bind fails, the error is only printed and startup goes on, leaving the file
            // lock as the remaining guard.
            servidorInstancia = new ServerSocket(59998, 0, InetAddress.getByName(null));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        String userHome = System.getProperty("user.home");

        File file = new File(userHome, "velopdv.lock");

        VeloLog.logInfo(userHome);

        try {
            fc = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);

            // tryLock returns null when another process holds the lock, which ends this one; an
            // IOException here is printed and startup continues.
            lock = fc.tryLock();
            if (lock == null) {
                VeloLog.logInfo("Bloqueado por lockfile");
                JOptionPane.showMessageDialog(null, "O VeloPDV já está sendo executado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both properties are set to the absolute path of the working directory and then logged.
        System.setProperty("jna.library.path", new File("").getAbsolutePath());
        System.setProperty("java.library.path", new File("").getAbsolutePath());

        VeloLog.logInfo("java.library.path=" + System.getProperty("java.library.path"));
        VeloLog.logInfo("jna.library.path=" + System.getProperty("jna.library.path"));
        VeloLog.logInfo("user.dir=" + System.getProperty("user.dir"));
    }

    /**
     * Each step is wrapped on its own, so a failure is printed and the next step still runs. Only
     * a null Global.elevaEmpresa stops startup in this method.
     */
    public static void inicializacaoPrincipal() {
        PrincipalController.setTextoDescricao("");
        ReconexaoApiHandler.getInstance().registrar();
        ElevaEmpresaCertificado eec = null;
        try {
            Validacao.verificarEmpresa();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The certificate is read first because its ambiente selects which company record is
            // loaded; without a certificate, 2 is passed.
            eec = ElevaEmpresaDAO.carregarCertificado(Global.elevaPDV.getElevaEmpresaId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Global.elevaEmpresa = ElevaEmpresaDAO.selecionarEmpresaNFCe(Global.elevaPDV.getElevaEmpresaId(), (eec != null ? eec.getAmbienteCertificado() : 2));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (Global.elevaEmpresa == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível carregar os dados da empresa.", "Atenção", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        try {
            // The screensaver settings are loaded before the watcher starts, since arming the
            // watcher reads that configuration.
            ElevaEmpresaDAO.carregaDescansoTelaBoot();
            DescansoTelaWatcher.iniciar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            verificaDadosEmpresa();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Attaching the certificate lets chamaLogin check its expiry later through
            // Global.elevaEmpresa.getCertificado().
            Global.elevaEmpresa.setCertificado(eec);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            inicializacaoSistema();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Global.executando = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void verificaDadosEmpresa() {
        // Any of the three fields being an empty string ends the program before login.
        if (Global.elevaEmpresa.getCodigoMunicipioEmpresa().equalsIgnoreCase("")
                || Global.elevaEmpresa.getCepEmpresa().equalsIgnoreCase("")
                || Global.elevaEmpresa.getCodigoIbgeEstado().equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(null, "É necessário completar o cadastro da empresa para acessar o PDV.\nVerifique se CNPJ e endereço estão preenchidos corretamente", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
    }


    private static void verificaValidadeCertificado(ElevaEmpresaCertificado eec) {
        if (eec != null) {
            // Date.valueOf needs the value's text in yyyy-mm-dd form. The days are counted from
            // today to expiry: 10 days ahead warns "expira em 10 dia(s)", 0 says it expires today,
            // -1 gives the expired message, and 16 or more shows nothing. A null certificate skips
            // the check.
            Date dataUtil = Date.valueOf(eec.getDataValidade().toString());

            LocalDate dataValidade = dataUtil.toLocalDate();

            long diasValidos = ChronoUnit.DAYS.between(LocalDate.now(), dataValidade);

            VeloLog.logInfo("Certificado vence em " + diasValidos + " dias");

            if (diasValidos <= 15) {
                String mensagemCertificado = "";
                if (diasValidos < 0) {
                    mensagemCertificado = "A validade de seu certificado digital expirou, é necessário a atualização para emissão de NFC-e";
                } else if (diasValidos == 0) {
                    mensagemCertificado = "A validade de seu certificado digital expira hoje";
                } else {
                    mensagemCertificado = "A validade de seu certificado digital expira em " + diasValidos + " dia(s)";
                }
                JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), mensagemCertificado, "Atenção", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private static void verificaSerieFiscal() {
        // A series below 1, including 0, ends the program.
        if (ElevaEmpresaDAO.carregarSerie(Global.elevaPDV.getElevaPdvId()) < 1) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                    "Necessário configurar a Série Fiscal.\nAcesse sistema Velo online, vá em Configurações > Minhas empresas e adicione uma série fiscal a este PDV.",
                    "Atenção", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Problems accumulate so that one dialog lists every missing item, and any message ends the
     * program. Null and empty values both count as missing.
     */
    private static void verificaDadosFiscaisEmpresa() {
        String messageEmpresa = "";

        if (Global.elevaEmpresa.getIe() == null || Global.elevaEmpresa.getIe().equalsIgnoreCase("")) {
            messageEmpresa += "Necessário preenchimento da I.E. no cadastro da empresa;\n";
        }

        if (Global.elevaEmpresa.getEnderecoEmpresa() == null || Global.elevaEmpresa.getEnderecoEmpresa().equalsIgnoreCase("")
                || Global.elevaEmpresa.getNumeroEnderecoEmpresa() == null || Global.elevaEmpresa.getNumeroEnderecoEmpresa().equalsIgnoreCase("")) {
            messageEmpresa += "Endereço da empresa incompleto;\n";
        }


        if (!messageEmpresa.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                    messageEmpresa,
                    "Atenção", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Held in static fields so the started threads stay referenced by this class.
     */
    private static SincTransmissaoContingencia sincTransmissaoContingencia;
    private static SincTransmissaoPendencia sincTransmissaoPendencia;

    /**
     * The fiscal checks run after setVisible returns. Exceptions from anywhere here, including
     * those checks, are printed and not rethrown.
     */
    public static void chamaLogin() throws SQLException {
        try {
            JDialog login = new Login(null, true);
            login.setVisible(true);
            if (Global.usuarioConectado != null) {
                PrincipalView.getPrincipal().lblOperador.setText("Op: " + Global.usuarioConectado.getNomeUsuario());
            }
            verificaSerieFiscal();
            verificaDadosFiscaisEmpresa();
            verificaValidadeCertificado(Global.elevaEmpresa.getCertificado());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void inicializacaoSistema() {
        try {
            // The tables are created before login and before the worker uses them.
            GrupoAcessoPermissaoDAO.criarTabelaSeNaoExistir();
            VendaNFeDAO.criarTabelaSeNaoExistir();
            chamaLogin();
            // doInBackground runs off the event thread, and its order matters: post-update sync,
            // parameters and shortcuts, indexes and the optional product copy, payment methods,
            // labels, TEF, the package checks and finally the query server.
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {
                    // Atualizador: se for a primeira abertura depois de um update, ja sincroniza tudo do online ANTES de liberar o caixa.
                    sincronizarAposAtualizacao(mensagem -> publish(mensagem));
                    publish("Carregando configurações");
                    ElevaEmpresaDAO.carregaParametros();
                    AtalhoService.carregar();
                    publish("Verificando indices");
                    try {
                        SincManual.verificarIndiceTabelas();
                        // When the flag is set, the listed product tables are copied from the
                        // database named "base_" plus the velo id. A failure here or in the index
                        // check is printed, and loading goes on with payment methods.
                        if (Global.isCopiarTabelasProdutoInicio) {
                            publish("Carregando produtos do online");
                            List tabelas = new ArrayList();
                            tabelas.add("produto");
                            tabelas.add("produtobarras");
                            tabelas.add("produtoempresa");
                            tabelas.add("produtoestoque");
                            tabelas.add("produtoestoqueqtd");
                            tabelas.add("produtograde");
                            tabelas.add("produtogradeempresa");
                            tabelas.add("produtotabelaprecoespecial");
                            tabelas.add("produtoprecoqtd");
                            tabelas.add("produtocomplemento");
                            tabelas.add("produtocategoriacomplemento");
                            tabelas.add("produtokit");
                            tabelas.add("produtoKitOpcao");
                            SincManual.copiarTabelas("base_" + Global.getVeloId(), (String[]) tabelas.toArray(new String[0]), true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    publish("Carregando formas de recebimento");
                    Global.formasRecebimento = FormaRecebimentoDAO.listarFormasRecebimento();
                    PrincipalView.getPrincipal().lblCaixa.setText("Cx: " + Global.numSerie);
                    PrincipalView.getPrincipal().lblOperador.setText("Op: " + Global.usuarioConectado.getNomeUsuario());
                    PrincipalView.getPrincipal().lblPDV.setText("PDV: Cod. " + Global.elevaPDV.getElevaPdvId() + " - " + Global.elevaPDV.getDescricaoPdv());
                    // TEF is set up when a TEF model is configured or some payment method forces
                    // the DIAL model; a TEF failure is printed and does not stop startup.
                    if (Global.isTEF != ElevaTEFModelo.NENHUM || ElevaTEFUtils.existeFormaComModeloForcado(ElevaTEFModelo.DIAL)) {
                        publish("Configurando TEF");
                        try {
                            ElevaTEFUtils.inicializarTEF();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Consultas de pacote rodam aqui, fora da thread de interface.
                    consultaPacoteScanntech();

                    renovarPacoteTerminalConsulta();
                    ServidorConsulta.iniciar();

                    return "";
                }


                @Override
                protected void process(List chunks) {
                    // Mostra a ultima mensagem de progresso publicada
                    PrincipalController.setTextoDescricao((String) chunks.get((chunks.size() - 1)));
                }

                @Override
                protected void done() {
                    // get() rethrows any exception from doInBackground. In that case the error is
                    // logged and shown, and handleLoginSuccess is skipped, so no screen style or
                    // transmission threads are applied.
                    try {
                        get();
                    } catch (Exception ex) {
                        VeloLog.logErro("Erro na inicialização do sistema", ex);
                        JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), "Erro na inicialização do sistema.", "Atenção", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    handleLoginSuccess();
                }
            };

            sw1.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the event thread from done(). estiloPdv 1 hides the action buttons and loads the
     * store background, 0 loads the default background, 2 loads the touch groups, and any other
     * value changes none of these.
     */
    private static void handleLoginSuccess() {
        // Reconfigura o descanso agora que o operador pode ser conhecido.
        DescansoTelaWatcher.reconfigurar();
        PrincipalView.getPrincipal().aplicarTemaPrincipal();

        // habilita o modo loja
        if (Global.estiloPdv == 1) {
            PrincipalView.getPrincipal().esconderBotoesAcaoLoja();
            PrincipalView.getPrincipal().recarregarFundoLoja();
        }
        if (Global.estiloPdv == 0) {
            PrincipalView.getPrincipal().recarregarFundoPadrao();
        }

        // habilita o modo touch screen
        if (Global.estiloPdv == 2) {
            PrincipalView.getPrincipal().carregarGruposTouch();

        }

        // Each thread starts only when its flag is set, and a failure to start one does not stop
        // the other.
        if (Global.isHabTrasmissaoContingencia) {
            try {
                sincTransmissaoContingencia = new SincTransmissaoContingencia();
                sincTransmissaoContingencia.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        System.out.println(Global.isHabConsultaPendentes);
        if (Global.isHabConsultaPendentes) {
            try {
                sincTransmissaoPendencia = new SincTransmissaoPendencia();
                sincTransmissaoPendencia.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The sale screen is cleared last, after the style and threads are in place.
        VendaController.limpaTela(false, true);
    }

    /**
     * Na primeira abertura apos uma atualizacao, copia tudo do online,
     * informando o progresso pelo consumidor recebido.
     */
    static void sincronizarAposAtualizacao(Consumer<String> progresso) {
        // Runs first inside the worker, before parameters and products are loaded. The marker is
        // cleared only after SincCompleta.executar returns normally.
        if (!AtualizadorService.precisaSincronizarTudo()) {
            return;
        }
        try {
            VeloLog.logInfo("[Atualizador] Primeira abertura após atualizar — copiando tudo do online");
            progresso.accept("Atualizando informações do sistema");
            SincCompleta.executar(false);
            AtualizadorService.limparMarcaDeSincronizacao();
            VeloLog.logInfo("[Atualizador] Sincronização pós-atualização concluída");
        } catch (Exception ex) {
            // Nao limpa a marca: a proxima abertura tenta de novo.
            VeloLog.logErro("[Atualizador] Falha na sincronização pós-atualização — será tentada na próxima abertura", ex);
        }
    }

    /**
     * Desliga o terminal de consulta de preco quando o pacote nao esta ativo.
     * Sem resposta da verificacao, o parametro fica como esta.
     */
    static void renovarPacoteTerminalConsulta() {
        try {
            // A value of 0 turns the parameter off. Any other non-null value leaves it untouched,
            // so this method never turns the terminal on.
            Integer ativo = ValidacaoService.getPacoteAtivo(35);
            if (ativo == null) {
                VeloLog.logInfo("Terminal de consulta: pacote nao verificado - mantendo o parametro como esta");
                return;
            }
            if (ativo == 0) {
                TerminalConsultaDAO.desligar();
                VeloLog.logInfo("Terminal de consulta: sem pacote ativo - parametro desligado nesta base");
            }
        } catch (Exception ex) {
            VeloLog.logErro("Erro ao verificar o pacote do terminal de consulta de preco", ex);
        }
    }

    /**
     * Only a value of 1 sets Global.isAtivoScanntech and writes ATIVO=1. Any other non-null value
     * writes 0 to VELO.INI but leaves the in-memory flag unchanged. An exception is printed, and
     * the INI stays as it was.
     */
    static void consultaPacoteScanntech() {
        IniFiles ini = new IniFiles("VELO.INI");
        try {
            Integer planoPacote = ValidacaoService.getPlanoPacotes(23);
            // Sem resposta do getPlanoPacotes (null) mantem o ultimo estado salvo.
            if (planoPacote == null) {
                VeloLog.logInfo("Scanntech: verificaPacote sem resposta — mantendo estado atual do VELO.INI");
                return;
            }
            if (planoPacote == 1) {//habilita o scanntech
                Global.isAtivoScanntech = true;
                ini.setString("SCANNTECH", "ATIVO", "1");
            } else {
                ini.setString("SCANNTECH", "ATIVO", "0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
