package br.com.solravo.velopdv.dfe.util;

import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.ElevaEmpresaCertificado;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Carrega o certificado digital da empresa (A1: arquivo PFX com senha; A3:
 * repositório Windows-MY pelo alias) usado na assinatura dos XML e na conexão
 * com a SEFAZ.
 */
public final class CertificadoService {

    /** Certificado e chave carregados por {@link #inicializaCertificado}, usados por {@link Assinar}. */
    static X509Certificate certificado;
    static PrivateKey chavePrivada;

    private static SocketFactoryDinamico socketFactory;

    private CertificadoService() {
    }

    public static synchronized boolean inicializaCertificado(ElevaEmpresaCertificado eeCertificado) {
        try {
            if (eeCertificado == null) {
                VeloLog.logErro("Certificado digital não configurado");
                return false;
            }
            KeyStore ks;
            char[] senha = null;
            String alias;
            if ("A3".equalsIgnoreCase(eeCertificado.getModeloCertificado())) {
                ks = KeyStore.getInstance("Windows-MY");
                ks.load(null, null);
                alias = aliasIgual(ks, eeCertificado.getNomeArquivo());
            } else {
                ks = KeyStore.getInstance("PKCS12");
                senha = eeCertificado.getSenha() == null ? new char[0] : eeCertificado.getSenha().toCharArray();
                ks.load(new ByteArrayInputStream(eeCertificado.getCertificado()), senha);
                alias = aliasComChave(ks);
            }
            X509Certificate cert = alias == null ? null : (X509Certificate) ks.getCertificate(alias);
            PrivateKey chave = alias == null ? null : (PrivateKey) ks.getKey(alias, senha);
            if (cert == null || chave == null) {
                VeloLog.logErro("Certificado digital ou chave privada não encontrados");
                return false;
            }
            eeCertificado.setCert(cert);
            eeCertificado.setPrivateKey(chave);
            // Mantém o mesmo SocketFactory enquanto o certificado não muda (o DfeHttpService reaproveita o cliente HTTP)
            if (socketFactory == null || !cert.equals(certificado)) {
                socketFactory = new SocketFactoryDinamico(cert, chave, null);
            }
            certificado = cert;
            chavePrivada = chave;
            return true;
        } catch (Exception e) {
            VeloLog.logErro("Erro ao carregar o certificado digital", e);
            return false;
        }
    }

    public static SocketFactoryDinamico getSocketFactoryCertificado() {
        return socketFactory;
    }

    /** Certificado A1 a partir do conteúdo do arquivo PFX e da senha. */
    public static Certificado certificadoPfxBytes(byte[] pfx, String senha) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(pfx), senha == null ? new char[0] : senha.toCharArray());
        String alias = aliasComChave(ks);
        return dados(alias, alias == null ? null : (X509Certificate) ks.getCertificate(alias), pfx, alias != null);
    }

    /** Certificado A3 instalado no Windows (Windows-MY) com o alias informado. */
    public static Certificado certificadoAlias(String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("Windows-MY");
        ks.load(null, null);
        return dados(alias, (X509Certificate) ks.getCertificate(alias), null, ks.isKeyEntry(alias));
    }

    private static Certificado dados(String alias, X509Certificate cert, byte[] arquivo, boolean temChave) throws Exception {
        if (cert == null) {
            return new Certificado(alias, "", null, null, arquivo, false);
        }
        return new Certificado(alias, cnpjCpf(cert), data(cert.getNotBefore()), data(cert.getNotAfter()), arquivo, temChave);
    }

    /** CNPJ/CPF do titular: no ICP-Brasil o CN é "NOME:documento". */
    private static String cnpjCpf(X509Certificate cert) throws Exception {
        for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
            String valor = rdn.getValue().toString();
            if ("CN".equalsIgnoreCase(rdn.getType()) && valor.contains(":")) {
                return valor.substring(valor.lastIndexOf(':') + 1).replaceAll("\\D", "");
            }
        }
        return "";
    }

    private static LocalDate data(Date data) {
        return data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String aliasComChave(KeyStore ks) throws Exception {
        for (String alias : Collections.list(ks.aliases())) {
            if (ks.isKeyEntry(alias)) {
                return alias;
            }
        }
        return null;
    }

    private static String aliasIgual(KeyStore ks, String nome) throws Exception {
        for (String alias : Collections.list(ks.aliases())) {
            if (alias.equalsIgnoreCase(nome)) {
                return alias;
            }
        }
        return null;
    }
}
