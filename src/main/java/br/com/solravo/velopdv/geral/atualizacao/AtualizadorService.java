package br.com.solravo.velopdv.geral.atualizacao;

import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.util.JacksonUtils;

import com.sun.jna.Platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Verifica e instala atualizações. Em todos os casos de erro/indisponibilidade
 * (sem rede, servidor fora, JSON inválido, sem VeloUpdater.jar) o método apenas
 * registra a falha e resolve silenciosamente — nunca lança exceção para fora.
 *
 * <p>Todos os I/O HTTP usam URLConnection nativo com timeouts de 4s, sem
 * depender de libs externas.</p>
 */
public class AtualizadorService {

    private AtualizadorService() {
    }

    // =========================================================================
    // Constantes — ajustar apenas aqui se a URL ou o executável mudarem
    // =========================================================================

    private static final String PDV_EXE         = "VeloPDV.exe";

    private static final int TIMEOUT_CONEXAO_MS = 4_000;
    private static final int TIMEOUT_LEITURA_MS = 4_000;

    // Marca de sincronização completa pendente no VELO.INI, gravada ao iniciar uma atualização.
    private static final String SECAO_INI      = "ATUALIZACAO";
    private static final String CHAVE_SINCRONIZAR = "SINCRONIZAR_TUDO";

    // =========================================================================
    // Métodos públicos
    // =========================================================================

    /**
     * Verifica se há atualização e, se houver, delega a instalação ao VeloUpdater.jar.
     * Chamado na inicialização do sistema; timeout total = 4s connect + 4s read = ~8s.
     */
    public static void verificarEInstalarNoBoot() {
        try {
            InfoAtualizacao info = verificarAtualizacao().orElse(null);
            if (info == null) {
                return; // já logado pelo verificarAtualizacao()
            }

            if (info.getPacote() == null || info.getPacote().trim().isEmpty()) {
                VeloLog.logInfo("[Atualizador] latest.json sem 'pacote' — pulando atualização.");
                return;
            }

            lancarAtualizador(info);
        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Falha inesperada na atualização", e);
        }
    }

    /**
     * Verifica se existe uma versão mais nova do PDV disponível no servidor.
     *
     * @return Optional com InfoAtualizacao se houver versão mais nova;
     *         Optional.empty() se estiver atualizado, vazio, JSON inválido ou sem rede.
     */
    public static Optional<InfoAtualizacao> verificarAtualizacao() {
        try {
            String json = baixarTexto(DataSource.urlAtualizacao + "latest.json");
            if (json == null || json.trim().isEmpty()) {
                VeloLog.logInfo("[Atualizador] latest.json vazio ou indisponível — ignorando.");
                return Optional.empty();
            }

            InfoAtualizacao info = JacksonUtils.toObject(json, InfoAtualizacao.class);
            if (info == null || info.getVersao() == null || info.getVersao().trim().isEmpty()) {
                VeloLog.logInfo("[Atualizador] latest.json sem campo 'versao' — ignorando.");
                return Optional.empty();
            }

            String versaoInstalada = DataSource.versaoPdv;

            if (VersaoUtil.ehMaisNova(info.getVersao(), versaoInstalada)) {
                VeloLog.logInfo("[Atualizador] Nova versão disponível: "
                        + info.getVersao() + " (instalada: " + versaoInstalada + ")");
                return Optional.of(info);
            }

            // A publicada não é mais nova que a instalada: nada a fazer.
            VeloLog.logInfo("[Atualizador] Versão instalada (" + versaoInstalada
                    + ") está atualizada. Última publicada: " + info.getVersao());
            return Optional.empty();

        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Erro ao verificar atualização", e);
            return Optional.empty();
        }
    }

    // =========================================================================
    // Métodos privados — instalação
    // =========================================================================

    /**
     * Localiza o VeloUpdater.jar no mesmo diretório de instalação,
     * lança o processo e encerra o PDV atual.
     */
    private static void lancarAtualizador(InfoAtualizacao info) {
        String installDir = new File("").getAbsolutePath();
        String zipUrl     = DataSource.urlAtualizacao + info.getPacote();
        String versao     = info.getVersao();

        File updaterJar = new File(installDir, "VeloUpdater.jar");
        if (!updaterJar.exists()) {
            VeloLog.logErro("[Atualizador] VeloUpdater.jar não encontrado em "
                    + installDir + " — atualização cancelada.");
            return;
        }

        String javaw = System.getProperty("java.home")
                + File.separator + "bin"
                + File.separator + (Platform.isWindows() ? "javaw.exe" : "java");

        ProcessBuilder pb = new ProcessBuilder(
                javaw,
                "-jar", updaterJar.getAbsolutePath(),
                zipUrl,
                versao,
                installDir,
                Platform.isWindows() ? PDV_EXE : jarDoPdv(installDir)
        );
        // as mesmas opcoes da JVM do PDV (propriedades, idioma, fuso), que o VeloUpdater repassa ao PDV que reabre
        pb.command().addAll(1, ManagementFactory.getRuntimeMXBean().getInputArguments());
        pb.directory(new File(installDir));

        try {
            VeloLog.logInfo("[Atualizador] Iniciando VeloUpdater para v" + versao);
            pb.start();
        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Erro ao iniciar o VeloUpdater", e);
            return;
        }

        // A instalação foi confiada ao VeloUpdater: marca no VELO.INI
        // que a próxima subida precisa de sincronismo completo.
        marcarSincronizacaoPendente();

        System.exit(0);
    }

    /** Fora do Windows o PDV reabre pelo jar que roda agora, relativo à pasta de instalação. */
    private static String jarDoPdv(String installDir) {
        try {
            Path jar = Paths.get(AtualizadorService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Paths.get(installDir).relativize(jar).toString();
        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Não foi possível localizar o jar do PDV", e);
            return PDV_EXE;
        }
    }

    /** Grava a pendência de sincronização pós-atualização no VELO.INI. Tolerante a falha. */
    private static void marcarSincronizacaoPendente() {
        try {
            new IniFiles("VELO.INI").setString(SECAO_INI, CHAVE_SINCRONIZAR, "1");
        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Não foi possível marcar a sincronização pós-atualização", e);
        }
    }

    /** {@code true} se há uma atualização instalada aguardando sincronismo completo. */
    public static boolean precisaSincronizarTudo() {
        try {
            return "1".equals(new IniFiles("VELO.INI").getString(SECAO_INI, CHAVE_SINCRONIZAR));
        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Não foi possível ler a marca de sincronização", e);
            return false;
        }
    }

    /** Consome a pendência de sincronização. */
    public static void limparMarcaDeSincronizacao() {
        try {
            new IniFiles("VELO.INI").setString(SECAO_INI, CHAVE_SINCRONIZAR, "0");
        } catch (Exception e) {
            VeloLog.logErro("[Atualizador] Não foi possível limpar a marca de sincronização", e);
        }
    }

    // =========================================================================
    // I/O HTTP — URLConnection nativo, sem libs externas
    // =========================================================================

    /** Baixa uma URL e retorna o conteúdo como String (UTF-8). Retorna null se o status não for 200. */
    private static String baixarTexto(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_CONEXAO_MS);
        conn.setReadTimeout(TIMEOUT_LEITURA_MS);
        conn.setRequestMethod("GET");

        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                VeloLog.logInfo("[Atualizador] HTTP " + status + " ao baixar " + url);
                return null;
            }
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] tmp = new byte[4096];
                int lidos;
                while ((lidos = is.read(tmp)) != -1) {
                    buf.write(tmp, 0, lidos);
                }
                // Remove BOM UTF-8 se presente
                String s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                if (!s.isEmpty() && s.charAt(0) == '\uFEFF') {
                    s = s.substring(1);
                }
                return s;
            }
        } finally {
            conn.disconnect();
        }
    }

}
