/*
 * Replaces an installed application with a downloaded zip package and restarts it, showing a small
 * progress window meanwhile. main checks four arguments, opens an append-mode log in the temp
 * directory, posts the window build to the Swing event thread and starts executar on a worker
 * thread. The worker waits until the application's jar can be exclusively locked, downloads the
 * zip, extracts it into a staging directory, copies staging over the install directory and
 * relaunches the application; on a wait timeout or any exception it relaunches the current install
 * instead. The static frame, label and bar are built by criarJanela and touched only by tasks
 * posted through invokeLater, while encerrar closes the log and exits the JVM.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class VeloUpdater {

    /**
     * Longest wait for the application to release its jar; aguardarLiberacao sleeps 500 ms between
     * attempts, so this allows at most about 120 lock attempts.
     */
    private static final long TIMEOUT_LIBERACAO_MS = 60_000;
    private static final int TIMEOUT_CONEXAO_MS = 15_000;
    /**
     * Passed to setReadTimeout, which limits each blocking read rather than the whole download, so
     * a slow but steady transfer is not cut off.
     */
    private static final int TIMEOUT_LEITURA_MS = 300_000;

    /**
     * Assigned on the event thread by criarJanela and null until then, which is why every posted
     * UI task checks for null.
     */
    private static JFrame frame;
    private static JLabel lblStatus;
    private static JProgressBar barra;
    /**
     * Null when the log could not be opened or after fecharLog, in which case log drops messages
     * silently.
     */
    private static BufferedWriter logWriter;

    /**
     * Returns right after starting the worker; the worker and Swing threads keep the JVM alive
     * until encerrar calls System.exit.
     */
    public static void main(String[] args) {
        abrirLog();

        // With fewer than four arguments nothing is downloaded and no window is shown.
        if (args.length < 4) {
            log("Argumentos insuficientes. Uso: VeloUpdater <zipUrl> <versao> <installDir> <pdvExe>");
            fecharLog();
            return;
        }

        String zipUrl = args[0];
        String versao = args[1];
        String installDir = args[2];
        String pdvExe = args[3];

        log("Iniciando atualização para v" + versao);
        log("zipUrl=" + zipUrl + " | installDir=" + installDir + " | pdvExe=" + pdvExe);

        // Posted before the worker starts, so on the event queue the window is built ahead of any
        // status or progress update the worker posts.
        SwingUtilities.invokeLater(() -> criarJanela(versao, installDir));

        Thread worker = new Thread(() -> executar(zipUrl, versao, installDir, pdvExe), "VeloUpdater-Worker");
        worker.start();
    }

    /**
     * The finally block deletes the temporary zip and staging directory and exits with code 0
     * whether the update succeeded, failed or timed out.
     */
    private static void executar(String zipUrl, String versao, String installDir, String pdvExe) {
        File dirInstalacao = new File(installDir);
        // The file probed for release is pdvExe itself when it names a jar, otherwise a fixed jar
        // name; for example pdvExe "VeloPDV.exe" makes the wait lock "VeloPDV-1.0.jar" in the
        // install directory.
        File jarPdv = new File(dirInstalacao, pdvExe.endsWith(".jar") ? pdvExe : "VeloPDV-1.0.jar");
        // Fixed names in the temp directory mean a leftover zip from an earlier run is truncated
        // by the download and the staging directory is cleared before extraction.
        File zipTemp = new File(System.getProperty("java.io.tmpdir"), "VeloPDV_update.zip");
        File stagingDir = new File(System.getProperty("java.io.tmpdir"), "VeloPDV_update_staging");

        try {
            status("Aguardando o VeloPDV fechar...");
            // When the jar stays locked, the install directory is left untouched and the running
            // copy is relaunched.
            if (!aguardarLiberacao(jarPdv)) {
                log("Timeout aguardando o VeloPDV liberar os arquivos. Abortando e reabrindo o PDV atual.");
                reabrirPdv(dirInstalacao, pdvExe);
                encerrar(0);
                return;
            }

            status("Baixando atualização (v" + versao + ")...");
            baixarComProgresso(zipUrl, zipTemp);

            status("Preparando arquivos...");
            // Clearing staging first keeps files from an earlier package from being copied along
            // with this one.
            limparDiretorio(stagingDir);
            stagingDir.mkdirs();
            extrairZip(zipTemp, stagingDir);

            status("Instalando atualização...");
            // Copying starts only after the whole zip has been downloaded and extracted, so a
            // failed download or a bad archive leaves the install directory unchanged.
            int copiados = copiarSobrescrevendo(stagingDir.toPath(), dirInstalacao.toPath());
            log("Arquivos copiados: " + copiados);

            status("Reiniciando o VeloPDV...");
            reabrirPdv(dirInstalacao, pdvExe);
            log("Atualização concluída com sucesso.");
        } catch (Exception e) {
            log("ERRO na atualização: " + e);
            logStack(e);
            // After a copy error the install directory may already hold some of the new files,
            // since copiarSobrescrevendo keeps copying after individual failures and throws at the
            // end.
            reabrirPdv(dirInstalacao, pdvExe);
        } finally {
            limparArquivo(zipTemp);
            limparDiretorio(stagingDir);
            encerrar(0);
        }
    }

    /**
     * A missing file counts as released. Each attempt opens the file read-write and asks for an
     * exclusive lock; tryLock returns null while another process holds one, and any exception,
     * such as the open being refused, is swallowed and retried. The lock is released at once by
     * try-with-resources, so this only probes.
     */
    private static boolean aguardarLiberacao(File arquivo) {
        if (!arquivo.exists()) return true;

        // The file is considered released once an exclusive lock can be obtained on it
        long prazo = System.currentTimeMillis() + TIMEOUT_LIBERACAO_MS;
        while (System.currentTimeMillis() < prazo) {
            try (RandomAccessFile raf = new RandomAccessFile(arquivo, "rw");
                 FileChannel canal = raf.getChannel();
                 FileLock trava = canal.tryLock()) {
                if (trava != null) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            dormir(500);
        }
        return false;
    }

    /**
     * Accepts only status 200; any other code throws before the destination file is created.
     */
    private static void baixarComProgresso(String url, File destino) throws Exception {
        URL u = new URL(url);
        HttpURLConnection con = (HttpURLConnection) u.openConnection();
        con.setConnectTimeout(TIMEOUT_CONEXAO_MS);
        con.setReadTimeout(TIMEOUT_LEITURA_MS);
        con.setRequestMethod("GET");

        try {
            int codigo = con.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + codigo + " ao baixar o pacote: " + url);
            }

            // getContentLengthLong gives -1 when the server sends no length, and the bar then
            // stays indeterminate.
            long total = con.getContentLengthLong();
            definirProgressoDeterminado(total > 0);

            try (InputStream in = con.getInputStream();
                 OutputStream out = Files.newOutputStream(destino.toPath())) {
                byte[] buffer = new byte[8192];
                long lido = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    lido += n;
                    if (total > 0) {
                        // Percentage uses long arithmetic to avoid overflow on large files; for
                        // total 2,000,000 and lido 500,000 it gives 25, and Math.min caps it at
                        // 100 if more bytes arrive than were declared.
                        definirProgresso((int) Math.min(100, lido * 100 / total));
                    }
                }
            }
        } finally {
            // Runs on every path, including the non-200 throw.
            con.disconnect();
        }
    }

    /**
     * Each entry name is resolved against the normalized absolute root and rejected if it lands
     * outside; for example "../x.jar" normalizes to the root's parent and throws, leaving entries
     * already written in place.
     */
    private static void extrairZip(File arquivoZip, File destino) throws Exception {
        Path raiz = destino.toPath().toAbsolutePath().normalize();
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(arquivoZip.toPath()))) {
            ZipEntry entrada;
            while ((entrada = zis.getNextEntry()) != null) {
                Path alvo = raiz.resolve(entrada.getName()).normalize();
                if (!alvo.startsWith(raiz)) {
                    throw new Exception("Entrada de zip inválida (zip-slip): " + entrada.getName());
                }

                if (entrada.isDirectory()) {
                    Files.createDirectories(alvo);
                } else {
                    // Creates parent directories for files whose directory entries are absent from
                    // the archive or appear later.
                    Files.createDirectories(alvo.getParent());
                    // Files.copy reads zis only to the end of the current entry, so the loop can
                    // move on to the next one.
                    Files.copy(zis, alvo, StandardCopyOption.REPLACE_EXISTING);
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Files.walk visits a directory before its contents, so targets are created before files are
     * copied into them. Counters live in one-element arrays because the lambda can only capture
     * effectively final locals. Failures are logged and counted so the remaining files are still
     * copied, then one exception reports the total. The returned count covers files only, not
     * directories.
     */
    private static int copiarSobrescrevendo(Path origem, Path destino) throws Exception {
        final int[] contador = {0};
        final int[] falhas = {0};
        try (Stream<Path> fluxo = Files.walk(origem)) {
            fluxo.forEach(caminho -> {
                try {
                    Path relativo = origem.relativize(caminho);
                    // The walk's first element is origem itself, whose relative path is empty.
                    if (relativo.toString().isEmpty()) return;
                    Path alvo = destino.resolve(relativo);
                    if (Files.isDirectory(caminho)) {
                        Files.createDirectories(alvo);
                    } else {
                        Files.createDirectories(alvo.getParent());
                        Files.copy(caminho, alvo, StandardCopyOption.REPLACE_EXISTING);
                        contador[0]++;
                    }
                } catch (Exception e) {
                    log("Falha ao copiar " + caminho + ": " + e);
                    falhas[0]++;
                }
            });
        }
        if (falhas[0] > 0) {
            throw new Exception("Falha ao copiar " + falhas[0] + " arquivo(s) para " + destino);
        }
        return contador[0];
    }

    /**
     * A jar is started with the java binary of this JVM's home plus the options this updater's own
     * JVM was launched with; any other name is run directly. The process is not waited on, and
     * errors are logged rather than thrown, so calling this from the catch or timeout path cannot
     * raise again.
     */
    private static void reabrirPdv(File dirInstalacao, String pdvExe) {
        try {
            File exe = new File(dirInstalacao, pdvExe);
            if (!exe.exists()) {
                log("Executável do PDV não encontrado para reabrir: " + exe.getAbsolutePath());
                return;
            }
            List<String> comando = new ArrayList<>();
            if (pdvExe.endsWith(".jar")) { // fora do Windows: o jar do PDV, com as opcoes da JVM que o PDV passou
                comando.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
                comando.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
                comando.add("-jar");
            }
            comando.add(exe.getAbsolutePath());
            new ProcessBuilder(comando)
                    .directory(dirInstalacao)
                    .start();
            log("VeloPDV reaberto: " + exe.getAbsolutePath());
        } catch (Exception e) {
            log("Erro ao reabrir o VeloPDV: " + e);
        }
    }

    /**
     * The window has no decorations, stays on top and ignores close requests, so the user cannot
     * dismiss it mid-update; brand color and logo come from VELO.INI in the install directory.
     */
    private static void criarJanela(String versao, String installDir) {
        Color corMarca = lerCorMarca(installDir);
        Color corTextoSuave = new Color(90, 90, 90);
        String logoNome = lerValor(installDir, "LOGO");

        frame = new JFrame("Atualizando o VeloPDV");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setUndecorated(true);
        frame.setResizable(false);
        frame.setAlwaysOnTop(true);

        try {
            File icone = new File(installDir, "imgs" + File.separator + "logo.png");
            if (icone.exists()) {
                frame.setIconImage(new ImageIcon(icone.getAbsolutePath()).getImage());
            }
        } catch (Exception ignored) {
        }

        JPanel topo = new JPanel(new BorderLayout());
        topo.setBackground(corMarca);
        topo.setBorder(BorderFactory.createEmptyBorder(16, 20, 16, 20));

        // Logo is scaled to 40 pixels high; when no image is usable a white text label takes its
        // place.
        JLabel logoLbl = carregarLogo(installDir, logoNome, 40);
        if (logoLbl != null) {
            logoLbl.setHorizontalAlignment(JLabel.CENTER);
            topo.add(logoLbl, BorderLayout.CENTER);
        } else {
            JLabel semFoto = new JLabel("VeloPDV", JLabel.CENTER);
            semFoto.setFont(new Font("Segoe UI", Font.BOLD, 22));
            semFoto.setForeground(Color.WHITE);
            topo.add(semFoto, BorderLayout.CENTER);
        }

        JPanel centro = new JPanel(new BorderLayout(0, 14));
        centro.setBackground(Color.WHITE);
        centro.setBorder(BorderFactory.createEmptyBorder(20, 32, 18, 32));

        JPanel textos = new JPanel();
        textos.setOpaque(false);
        textos.setLayout(new BoxLayout(textos, BoxLayout.Y_AXIS));

        JLabel titulo = new JLabel("Atualizando o VeloPDV");
        titulo.setFont(new Font("Segoe UI", Font.BOLD, 16));
        titulo.setForeground(corMarca);
        titulo.setAlignmentX(JLabel.CENTER_ALIGNMENT);

        lblStatus = new JLabel("Preparando...");
        lblStatus.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        lblStatus.setForeground(corTextoSuave);
        lblStatus.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        lblStatus.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));

        JLabel versaoLbl = new JLabel("versão " + versao);
        versaoLbl.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        versaoLbl.setForeground(new Color(150, 150, 150));
        versaoLbl.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        versaoLbl.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        textos.add(titulo);
        textos.add(lblStatus);
        textos.add(versaoLbl);
        centro.add(textos, BorderLayout.CENTER);

        JPanel sul = new JPanel(new BorderLayout(0, 8));
        sul.setOpaque(false);

        barra = new JProgressBar(0, 100);
        barra.setIndeterminate(true);
        barra.setForeground(corMarca);
        barra.setBackground(new Color(238, 238, 238));
        barra.setBorderPainted(false);
        barra.setPreferredSize(new Dimension(360, 14));

        JLabel aviso = new JLabel("Não feche esta janela. O sistema reiniciará sozinho.");
        aviso.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        aviso.setForeground(new Color(160, 160, 160));
        aviso.setHorizontalAlignment(JLabel.CENTER);
        sul.add(barra, BorderLayout.CENTER);
        sul.add(aviso, BorderLayout.SOUTH);

        centro.add(sul, BorderLayout.SOUTH);

        JPanel caixa = new JPanel(new BorderLayout());
        caixa.setBackground(Color.WHITE);
        caixa.setBorder(BorderFactory.createLineBorder(new Color(220, 220, 220), 1));
        caixa.add(topo, BorderLayout.NORTH);
        caixa.add(centro, BorderLayout.CENTER);

        frame.getContentPane().add(caixa);
        frame.pack();
        // Keeps the packed width but never below 440 pixels.
        frame.setSize(Math.max(frame.getWidth(), 440), frame.getHeight());
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * COR_1 is read as a decimal RGB integer; for example COR_1=16711680 gives Color(0xFF0000). A
     * missing file or key, zero, a value too large for an int, or a read error all fall back to
     * the default.
     */
    private static Color lerCorMarca(String dir) {
        Color padrao = new Color(0x601C6C);
        try {
            File ini = new File(dir, "VELO.INI");
            if (!ini.exists()) return padrao;
            String texto = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.ISO_8859_1);
            Integer rgb = extrairInt(texto, "COR_1");
            if (rgb == null || rgb.intValue() <= 0) return padrao;
            return new Color(rgb.intValue());
        } catch (Exception e) {
            return padrao;
        }
    }

    private static Integer extrairInt(String texto, String chave) {
        // Case-insensitive and per line, returning the first match; only digits are captured, so a
        // value like "-5" does not match and yields null.
        Matcher m = Pattern.compile("(?im)^\\s*" + chave + "\\s*=\\s*(\\d+)").matcher(texto);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the first matching line's value from its first non-blank character to the line end
     * with trailing blanks removed, so "LOGO = logo azul.png " gives "logo azul.png"; a missing
     * file, key or value gives null.
     */
    private static String lerValor(String dir, String chave) {
        try {
            File ini = new File(dir, "VELO.INI");
            if (!ini.exists()) return null;
            String texto = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("(?im)^\\s*" + chave + "\\s*=\\s*(\\S.*?)\\s*$").matcher(texto);
            if (!m.find()) return null;
            String valor = m.group(1).trim();
            return valor.isEmpty() ? null : valor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries the name from the INI first, then the fixed names, all under imgs, and returns the
     * first that loads with positive dimensions. Width keeps the aspect ratio: a 200x80 image at
     * height 40 becomes 100 wide. An unreadable image reports -1 dimensions and is skipped.
     */
    private static JLabel carregarLogo(String dir, String nomeDoIni, int alturaEmPontos) {
        String[] candidatos = {nomeDoIni, "velo-logo-branco_4.png", "velo_logo.png", "logo.png"};
        for (String nome : candidatos) {
            if (nome == null || nome.trim().isEmpty()) continue;
            File arquivo = new File(dir, "imgs" + File.separator + nome);
            if (!arquivo.exists()) continue;
            try {
                ImageIcon bruto = new ImageIcon(arquivo.getAbsolutePath());
                int larguraOriginal = bruto.getIconWidth();
                int alturaOriginal = bruto.getIconHeight();
                if (alturaOriginal <= 0 || larguraOriginal <= 0) continue;
                int novaLargura = (int) ((double) larguraOriginal / alturaOriginal * alturaEmPontos);
                Image imagem = bruto.getImage().getScaledInstance(novaLargura, alturaEmPontos, Image.SCALE_SMOOTH);
                return new JLabel(new ImageIcon(imagem));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Logs on the calling thread and updates the label on the event thread.
     */
    private static void status(String texto) {
        log(texto);
        SwingUtilities.invokeLater(() -> {
            if (lblStatus != null) lblStatus.setText(texto);
        });
    }

    private static void definirProgressoDeterminado(boolean determinado) {
        SwingUtilities.invokeLater(() -> {
            if (barra != null) {
                barra.setIndeterminate(!determinado);
                // Percentage text is turned on only once the total size is known.
                if (determinado) barra.setStringPainted(true);
            }
        });
    }

    private static void definirProgresso(int valor) {
        SwingUtilities.invokeLater(() -> {
            if (barra != null) barra.setValue(valor);
        });
    }

    /**
     * The log is closed before the exit task is queued, so later log calls are dropped; the frame
     * is disposed and System.exit runs on the event thread. Both callers pass 0.
     */
    private static void encerrar(int codigo) {
        fecharLog();
        SwingUtilities.invokeLater(() -> {
            if (frame != null) frame.dispose();
            System.exit(codigo);
        });
    }

    private static void limparArquivo(File arquivo) {
        try {
            // A failed delete is ignored.
            if (arquivo != null && arquivo.exists()) arquivo.delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Paths are sorted by descending name count so children are deleted before their parents; for
     * example staging/a/b.txt goes before staging/a, which goes before staging. Individual
     * failures are ignored, so the directory can remain partly deleted.
     */
    private static void limparDiretorio(File diretorio) {
        try {
            if (diretorio == null || !diretorio.exists()) return;
            try (Stream<Path> fluxo = Files.walk(diretorio.toPath())) {
                fluxo.sorted((a, b) -> b.getNameCount() - a.getNameCount())
                     .forEach(p -> {
                         try {
                             Files.deleteIfExists(p);
                         } catch (Exception ignored) {
                         }
                     });
            }
        } catch (Exception ignored) {
        }
    }

    private static void dormir(long milissegundos) {
        try {
            Thread.sleep(milissegundos);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it; the polling loop carries on
            // regardless.
            Thread.currentThread().interrupt();
        }
    }

    private static void abrirLog() {
        try {
            File arquivo = new File(System.getProperty("java.io.tmpdir"), "VeloUpdaterLog.txt");
            // Append mode lets successive runs accumulate in one file; on failure logWriter stays
            // null and logging becomes a no-op.
            logWriter = new BufferedWriter(new FileWriter(arquivo, true));
        } catch (Exception ignored) {
        }
    }

    private static void log(String mensagem) {
        try {
            if (logWriter != null) {
                // A new formatter is built per call, so no SimpleDateFormat instance is shared
                // between the main and worker threads.
                String carimbo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                logWriter.write("[" + carimbo + "] " + mensagem);
                logWriter.newLine();
                // Flushing each line keeps the log complete even when System.exit follows soon
                // after.
                logWriter.flush();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs only the throwable's own frames, not its cause chain.
     */
    private static void logStack(Throwable t) {
        for (StackTraceElement el : t.getStackTrace()) {
            log("    at " + el);
        }
    }

    private static void fecharLog() {
        try {
            if (logWriter != null) {
                logWriter.close();
                // Nulling the field turns later log calls into no-ops instead of writes to a
                // closed stream.
                logWriter = null;
            }
        } catch (Exception ignored) {
        }
    }
}
