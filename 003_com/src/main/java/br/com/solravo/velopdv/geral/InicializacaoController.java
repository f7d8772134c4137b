/*
 * Runs the start-up sequence of the point-of-sale desktop client. verificaExecucaoPdv blocks a
 * second running copy by probing and then binding loopback port 59998 and by locking a file in the
 * user's home, then points the native library paths at the working directory.
 * inicializacaoPrincipal loads the certificate and company into Global, exiting when required
 * company data is missing, and then calls inicializacaoSistema. That method shows the modal login,
 * runs the fiscal checks and loads parameters, payment forms and TEF on a SwingWorker. When the
 * worker ends without error, handleLoginSuccess starts the retransmission threads and clears the
 * sale screen.
 */
package br.com.solravo.velopdv.geral;

import br.com.solravo.velopdv.api.service.ValidacaoService;
import br.com.solravo.velopdv.dao.ElevaEmpresaDAO;
import br.com.solravo.velopdv.dao.FormaRecebimentoDAO;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;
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
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class InicializacaoController {

    /**
     * Created in handleLoginSuccess only when the matching Global flag is on; otherwise it stays
     * null.
     */
    private static SincTransmissaoContingencia sincTransmissaoContingencia;
    private static SincTransmissaoPendencia sincTransmissaoPendencia;
    /**
     * Stays bound to loopback port 59998 while the process runs, so a later launch that connects
     * to it detects this instance.
     */
    private static ServerSocket serverSocketInstancia;
    /**
     * Keeps the channel on velopdv.lock open, because a FileLock stays valid until it is released
     * or its channel is closed.
     */
    private static FileChannel canalLockInstancia;

    /**
     * Metodo utilizado para verificar se o VeloPdv já está em execução
     */
    public static void verificaExecucaoPdv() {

        //Verificar se o Socket está sendo utilizado
        try {
            //Instânciar variavel do Socket
            Socket t = new Socket(InetAddress.getByName(null), 59998);
            //Fechar o acesso ao Socket
            t.close();

            // A successful connect means something is listening on loopback port 59998, which is
            // treated as a running copy, and the app exits. A refused connection throws
            // IOException, which is caught below so startup continues.
            VeloLog.logInfo("Bloqueado por socket");

            JOptionPane.showMessageDialog(null, "O VeloPDV já está sendo executado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            //Encerra a aplicação
            System.exit(0);
        } catch (IOException | HeadlessException e) {
            // nenhuma outra instância respondeu na porta
        }

        // If binding fails, the exception is only printed and startup goes on to the file lock
        // check.
        try {
            //Ocupa a porta para sinalizar a instância em execução
            serverSocketInstancia = new ServerSocket(59998, 0, InetAddress.getByName(null));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        //Verifica o arquivo velolock
        String userHome = System.getProperty("user.home");
        // This is a second guard, independent of the port, using a lock file in the user's home
        // directory.
        File file = new File(userHome, "velopdv.lock");
        VeloLog.logInfo(userHome);
        // An IOException opening or locking the file is only printed, and startup continues.
        try {
            //Abre o arquivo como escrita e criação
            FileChannel fc = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            // Stored before tryLock so the channel, and with it any lock taken, stays open after
            // this method returns.
            canalLockInstancia = fc;

            //Tenta dar um lock no arquivo
            FileLock lock = fc.tryLock();

            //Verifica se já tem um lock em execução
            if (lock == null) {
                VeloLog.logInfo("Bloqueado por lockfile");

                JOptionPane.showMessageDialog(null, "O VeloPDV já está sendo executado.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                //Encerra instância
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The absolute path of an empty File is the current working directory, so both properties
        // point there.
        System.setProperty("jna.library.path", new File("").getAbsolutePath());
        System.setProperty("java.library.path", new File("").getAbsolutePath());

        VeloLog.logInfo("java.library.path=" + System.getProperty("java.library.path"));
        VeloLog.logInfo("jna.library.path=" + System.getProperty("jna.library.path"));
        VeloLog.logInfo("user.dir=" + System.getProperty("user.dir"));
    }

    /**
     * Each step has its own try, so a failure is printed and the next step still runs. Only a
     * missing company, or the checks that call System.exit, stop startup.
     */
    public static void inicializacaoPrincipal() {

        //limpa o texto de descrição
        PrincipalController.setTextoDescricao("");

        //Instanciar certificado
        ElevaEmpresaCertificado eec = null;

        try {
            Validacao.verificarEmpresa();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // If loading the certificate fails, eec stays null and the fallback below applies.
            eec = ElevaEmpresaDAO.carregarCertificado(Global.elevaPDV.getElevaEmpresaId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The environment argument comes from the certificate, or is 2 when no certificate was
            // loaded.
            Global.elevaEmpresa = ElevaEmpresaDAO.selecionarEmpresaNFCe(Global.elevaPDV.getElevaEmpresaId(), (eec != null) ? eec.getAmbienteCertificado() : 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This covers both a thrown exception and a null result. Later steps dereference
        // Global.elevaEmpresa, so startup cannot continue without it.
        if (Global.elevaEmpresa == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível carregar os dados da empresa.", "Atenção", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        try {
            verificaDadosEmpresa();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Attached after verificaDadosEmpresa. chamaLogin later reads it through
            // getCertificado, and it may be null.
            Global.elevaEmpresa.setCertificado(eec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // inicializacaoSistema returns once the worker is started, so Global.executando becomes
        // true before the background loading finishes.
        try {
            //Carregar configurações do VeloPDV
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

    /**
     * Verifica se os dados da empresa estão preenchidos corretamente
     */
    private static void verificaDadosEmpresa() {
        // Each of the three fields must be non-null and non-empty. equalsIgnoreCase("") only
        // matches the empty string, so a value made only of spaces passes.
        if (Global.elevaEmpresa == null
                || (Global.elevaEmpresa.getCodigoMunicipioEmpresa() == null || Global.elevaEmpresa.getCodigoMunicipioEmpresa().equalsIgnoreCase(""))
                || (Global.elevaEmpresa.getCepEmpresa() == null || Global.elevaEmpresa.getCepEmpresa().equalsIgnoreCase(""))
                || (Global.elevaEmpresa.getCodigoIbgeEstado() == null || Global.elevaEmpresa.getCodigoIbgeEstado().equalsIgnoreCase(""))) {

            JOptionPane.showMessageDialog(null, "É necessário completar o cadastro da empresa para acessar o PDV.\n"
                    + "Verifique se CNPJ e endereço estão preenchidos corretamente", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            
            //encerra o sistema
            System.exit(0);
        }
    }

    /**
     * Verifica se o certificado está no prazo de validade
     *
     * @param eec
     */
    private static void verificaValidadeCertificado(ElevaEmpresaCertificado eec) {
        if (eec != null) {
            // The date goes through toString into valueOf, which accepts only the yyyy-[m]m-[d]d
            // form. Any other text throws IllegalArgumentException, which chamaLogin catches.
            Date dataUtil = java.sql.Date.valueOf(eec.getDataValidade().toString());
            LocalDate dataValidade = dataUtil.toLocalDate();
            // The result is positive before expiry, 0 on the expiry day and negative afterwards.
            // For example, an expiry 16 days ahead gives 16 and returns silently, while one 15
            // days ahead gives 15 and shows "expira em 15 dia(s)".
            long diasValidos = ChronoUnit.DAYS.between(LocalDate.now(), dataValidade);

            VeloLog.logInfo("Certificado vence em " + diasValidos + " dias");
            if (diasValidos > 15) {
                return;
            }
            String mensagemCertificado = "";
            // The sign of diasValidos picks the message: expired, expires today, or days left.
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

    private static void verificaSerieFiscal() {
        // The series is looked up by the PDV id, not the company id. A value below 1 means no
        // fiscal series is configured, and the app exits.
        if (ElevaEmpresaDAO.carregarSerie(Global.elevaPDV.getElevaPdvId()) < 1) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(),
                    "Necessário configurar a Série Fiscal.\n"
                    + "Acesse sistema Velo online, vá em Configurações > Minhas empresas e adicione uma série fiscal a este PDV.",
                    "Atenção",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    private static void verificaDadosFiscaisEmpresa() {
        // Messages are appended, so a missing I.E. and an incomplete address are reported together
        // in one dialog.
        String messageEmpresa = "";
        if (Global.elevaEmpresa == null || Global.elevaEmpresa.getIe() == null || Global.elevaEmpresa.getIe().equalsIgnoreCase("")) {
            messageEmpresa = "Necessário preenchimento da I.E. no cadastro da empresa;\n";
        }
        if (Global.elevaEmpresa == null || Global.elevaEmpresa.getEnderecoEmpresa() == null || Global.elevaEmpresa.getEnderecoEmpresa().equalsIgnoreCase("")
                || Global.elevaEmpresa.getNumeroEnderecoEmpresa() == null || Global.elevaEmpresa.getNumeroEnderecoEmpresa().equalsIgnoreCase("")) {
            messageEmpresa += "Endereço da empresa incompleto;\n";
        }

        // A non-empty message means at least one check failed.
        if (!messageEmpresa.equalsIgnoreCase("")) {
            JOptionPane.showMessageDialog(PrincipalView.getPrincipal(), messageEmpresa, "Atenção", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Carregar login
     *
     * @throws SQLException
     */
    public static void chamaLogin() throws SQLException {

        // Login is built as a modal dialog, so setVisible blocks until it closes, and the checks
        // below run only after login. Their exceptions are printed and swallowed, but System.exit
        // inside them still ends the process.
        try {
            //Instânciar variavel da classe de Login
            JDialog login = new Login(null, true);
            //Setar visibilidade do objeto login
            login.setVisible(true);

            verificaSerieFiscal();
            verificaDadosFiscaisEmpresa();
            // When no certificate was attached this passes null, and the validity check does
            // nothing.
            verificaValidadeCertificado(Global.elevaEmpresa.getCertificado());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Realiza o login e carrega as configurações do PDV em segundo plano
     */
    public static void inicializacaoSistema() {

        // chamaLogin runs on the calling thread first, and the worker is started only after it
        // returns.
        try {
            //Iniciar Login
            chamaLogin();

            // doInBackground runs off the event dispatch thread. Each publish call sends a status
            // text that process shows on that thread.
            SwingWorker sw1 = new SwingWorker() {
                @Override
                protected String doInBackground() throws Exception {

                    //carregar configurações
                    publish("Carregando configurações");
                    // This call has no try, so an exception here ends doInBackground. get() in
                    // done then throws, and handleLoginSuccess is skipped. The same holds for
                    // listarFormasRecebimento.
                    ElevaEmpresaDAO.carregaParametros();

                    publish("Verificando indices");

                    // A failed index check is only printed, and loading continues.
                    try {
                        //Verifica os indices das tabelas
                        SincManual.verificarIndiceTabelas();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //carregar formas de recebimento
                    publish("Carregando formas de recebimento");
                    Global.formasRecebimento = FormaRecebimentoDAO.listarFormasRecebimento();

                    // Global.usuarioConectado is read here. If it is null, the resulting exception
                    // aborts the worker like the untried calls above.
                    PrincipalView.getPrincipal().lblCaixa.setText("Cx: " + Global.numSerie);
                    PrincipalView.getPrincipal().lblOperador.setText("Op: " + Global.usuarioConectado.getNomeUsuario());

                    //Verificar se estação está configurado para TEF
                    if (Global.isTEF != ElevaTEFModelo.NENHUM) {
                        publish("Configurando TEF");
                        // A failed TEF start is only printed, and loading continues.
                        try {
                            ElevaTEFUtils.inicializarTEF();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Runs last in the worker, so a failure above also skips the package check.
                    consultaPacoteScanntech();
                    return "";
                }

                @Override
                protected void process(List chunks) {
                    // Several published texts may arrive in one batch; only the most recent one is
                    // shown.
                    PrincipalController.setTextoDescricao((String) chunks.get(chunks.size() - 1));
                }

                @Override
                protected void done() {
                    // get() rethrows any failure from doInBackground wrapped in an
                    // ExecutionException. On failure the method returns, and the background
                    // services are never started.
                    try {
                        get();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    //Inicia os serviços após o carregamento
                    handleLoginSuccess();
                }
            };
            // execute returns at once, so inicializacaoSistema finishes while loading is still
            // running.
            sw1.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inicia os serviços de retransmissão de contingência e de pendências e limpa a tela
     */
    private static void handleLoginSuccess() {
        //Verificar se a transmissao de contingencia offline está validada
        if (Global.isHabTrasmissaoContingencia) {
            // Each service is started independently, so a failure in one is printed and does not
            // stop the other.
            try {
                //Instanciar Transmissao de Contingencia
                sincTransmissaoContingencia = new SincTransmissaoContingencia();
                //Iniciar a Thread de Transmissao de Contingencia
                sincTransmissaoContingencia.start();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        System.out.println(Global.isHabConsultaPendentes);
        //Verificar se a consulta de pendentes está validada
        if (Global.isHabConsultaPendentes) {
            try {
                //Instanciar Transmissao de Pendencia
                sincTransmissaoPendencia = new SincTransmissaoPendencia();
                //Iniciar a Thread de Transmissao de Pendencia
                sincTransmissaoPendencia.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //limpar tela
        VendaController.limpaTela(false, true);
    }

    /**
     * Consulta se possui pacote scannTech
     */
    private static void consultaPacoteScanntech() {
        // The result is written to the SCANNTECH section of VELO.INI.
        IniFiles ini = new IniFiles("VELO.INI");
        try {
            // Only a plan result of exactly 1 turns the flag on, and return skips the fallback
            // write below.
            int planoPacote = ValidacaoService.getPlanoPacotes(23);
            if (planoPacote == 1) {
                Global.isAtivoScanntech = true;
                ini.setString("SCANNTECH", "ATIVO", "1");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This is reached for any other result or after an exception. In that case the file
        // records 0, while Global.isAtivoScanntech is left unchanged.
        ini.setString("SCANNTECH", "ATIVO", "0");
    }

}
