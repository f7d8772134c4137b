// Stand-in for SEFAZ, the tax authority's NFC-e/NF-e web services: its record of what it authorised. Every authorised
// note leaves in the folder <chave>-NFe.xml (the signed NFe as received) and <chave>-protNFe.xml (the protocol answered);
// a cancellation leaves <chave>-procEventoNFe.xml (the signed event and its retEvento). They are read back at start, so
// a query after a restart answers with the same protocol.
package br.com.solravo.standin.sefaz;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Registro {

    /** Uma NF-e/NFC-e autorizada. */
    static final class Nota {
        final String chave;
        final String nProt;
        final String dhRecbto;
        final String protNFe;
        String procEventoNFe;

        Nota(String chave, String nProt, String dhRecbto, String protNFe) {
            this.chave = chave;
            this.nProt = nProt;
            this.dhRecbto = dhRecbto;
            this.protNFe = protNFe;
        }

        boolean isCancelada() {
            return procEventoNFe != null;
        }
    }

    private static final Pattern N_PROT = Pattern.compile("<nProt>(\\d{15})</nProt>");
    private static final Pattern DH_RECBTO = Pattern.compile("<dhRecbto>([^<]+)</dhRecbto>");

    private final Path pasta;
    private final Map<String, Nota> porChave = new HashMap<>();
    /** CNPJ/CPF, modelo, série e número (posições 7 a 34 da chave) -> nota */
    private final Map<String, Nota> porNumero = new HashMap<>();
    private long ultimoProtocolo;

    Registro(Path pasta) throws IOException {
        this.pasta = Files.createDirectories(pasta).toAbsolutePath();
        try (Stream<Path> arquivos = Files.list(this.pasta)) {
            for (Path p : (Iterable<Path>) arquivos.filter(a -> a.getFileName().toString().endsWith("-protNFe.xml"))::iterator) {
                String chave = p.getFileName().toString().substring(0, 44);
                String prot = Files.readString(p, StandardCharsets.UTF_8);
                Nota nota = new Nota(chave, grupo(N_PROT, prot), grupo(DH_RECBTO, prot), prot);
                Path evento = this.pasta.resolve(chave + "-procEventoNFe.xml");
                if (Files.exists(evento)) {
                    nota.procEventoNFe = Files.readString(evento, StandardCharsets.UTF_8);
                    for (Matcher m = N_PROT.matcher(nota.procEventoNFe); m.find();) {
                        contaProtocolo(m.group(1));
                    }
                }
                contaProtocolo(nota.nProt);
                guarda(nota);
            }
        }
    }

    Path getPasta() {
        return pasta;
    }

    synchronized int quantidade() {
        return porChave.size();
    }

    synchronized Nota nota(String chave) {
        return porChave.get(chave);
    }

    /** A nota autorizada com o mesmo emitente, modelo, série e número da chave (com esta ou outra chave). */
    synchronized Nota mesmoNumero(String chave) {
        return porNumero.get(numero(chave));
    }

    /** Número de protocolo novo: 1 (autorizador), cUF, ano com 2 dígitos e um sequencial de 10 dígitos. */
    synchronized String novoProtocolo(String cUF) {
        ultimoProtocolo++;
        return "1" + cUF + String.valueOf(Year.now().getValue()).substring(2) + String.format("%010d", ultimoProtocolo);
    }

    synchronized void autoriza(Nota nota, String xmlNFe) throws IOException {
        Files.writeString(pasta.resolve(nota.chave + "-NFe.xml"), xmlNFe, StandardCharsets.UTF_8);
        Files.writeString(pasta.resolve(nota.chave + "-protNFe.xml"), nota.protNFe, StandardCharsets.UTF_8);
        guarda(nota);
    }

    synchronized void cancela(Nota nota, String procEventoNFe) throws IOException {
        Files.writeString(pasta.resolve(nota.chave + "-procEventoNFe.xml"), procEventoNFe, StandardCharsets.UTF_8);
        nota.procEventoNFe = procEventoNFe;
    }

    private void guarda(Nota nota) {
        porChave.put(nota.chave, nota);
        porNumero.put(numero(nota.chave), nota);
    }

    private void contaProtocolo(String nProt) {
        if (nProt != null) {
            ultimoProtocolo = Math.max(ultimoProtocolo, Long.parseLong(nProt.substring(5)));
        }
    }

    private static String numero(String chave) {
        return chave.substring(6, 34);
    }

    private static String grupo(Pattern p, String texto) {
        Matcher m = p.matcher(texto);
        return m.find() ? m.group(1) : null;
    }
}
