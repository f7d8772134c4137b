/* Stand-in for the SAT / MF-e fiscal device libraries (CF-e SAT), loaded with JNA by the interfaces of sat/dll for each model:
 * CONTROL ID (libsatid), TANCA (SAT), CS CARE (satcare), GERTEC and DARUMA (GERSAT), ELGIN (dllsat_elgin), BEMATECH
 * (BemaSAT), SWEDA (dllsat_sweda, whose functions return the string itself) and the MF-e (mfe).
 * arquivos: libSAT.so liblibsatid.so libsatcare.so libGERSAT.so libdllsat_elgin.so libBemaSAT.so libdllsat_sweda.so libdllsat_dimep.so libmfe.so
 * Only the functions that sat/SATCFeEnviar, SATCFeCancelar and SATCFeUtilitario call, answering in the pipe-separated
 * form they parse. Each file is a device of its own: its serial number is made from its file name and it keeps its
 * last CF-e number and its last CF-e in "<file>.txt" beside it (the working folder). Its activation code is the
 * environment's VELO_SAT_ATIVACAO, 12345678 when unset; a call with another code is refused. A sale (dadosVenda)
 * becomes a CF-e with its access key, items, totals, date in Brazil time and QR-code fields; only the last CF-e it
 * issued can be cancelled, once. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static char *resposta;

/* the inside of the first <tag ...>...</tag> of xml ("" for <tag/>), NULL when missing; *depois: where it ends */
static char *bloco(const char *xml, const char *tag, const char **depois) {
    size_t n = strlen(tag);
    const char *p = xml, *q, *e;
    char fim[64];
    while ((p = strstr(p, "<")) && !(strncmp(p + 1, tag, n) == 0 && strchr(" />", p[n + 1]) && p[n + 1])) p++;
    if (!p || !(q = strchr(p, '>'))) return NULL;
    if (q[-1] == '/') { if (depois) *depois = q + 1; return strdup(""); }
    snprintf(fim, sizeof fim, "</%s>", tag);
    if (!(e = strstr(q + 1, fim))) return NULL;
    if (depois) *depois = e + strlen(fim);
    return strndup(q + 1, e - q - 1);
}

/* the text of <tag> in xml, "" when missing */
static void campo(const char *xml, const char *tag, char *out, size_t n) {
    char *b = xml ? bloco(xml, tag, NULL) : NULL;
    snprintf(out, n, "%s", b ? b : "");
    free(b);
}

/* a decimal number in units of 10^-casas (no locale), -1 when it is not one */
static long long decimal(const char *s, int casas) {
    long long v = 0;
    int d = -1;
    if (!*s) return -1;
    for (; *s; s++) {
        if (*s == '.' && d < 0) { d = 0; continue; }
        if (*s < '0' || *s > '9') return -1;
        if (d >= casas) continue;
        v = v * 10 + (*s - '0');
        if (d >= 0) d++;
    }
    for (d = d < 0 ? 0 : d; d < casas; d++) v *= 10;
    return v;
}

static char *valor(long long centavos, char *out) {
    sprintf(out, "%lld.%02lld", centavos / 100, centavos % 100);
    return out;
}

static char *base64(const char *s) {
    static const char *t = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(s), i, j = 0;
    char *o = malloc(n / 3 * 4 + 5);
    for (i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) s[i] << 16 | (i + 1 < n ? (unsigned char) s[i + 1] << 8 : 0) | (i + 2 < n ? (unsigned char) s[i + 2] : 0);
        o[j++] = t[v >> 18 & 63];
        o[j++] = t[v >> 12 & 63];
        o[j++] = i + 1 < n ? t[v >> 6 & 63] : '=';
        o[j++] = i + 2 < n ? t[v & 63] : '=';
    }
    o[j] = 0;
    return o;
}

static int digitsOk(const char *s, size_t n) {
    return strlen(s) == n && strspn(s, "0123456789") == n;
}

/* this file's state: "<file>.txt", its serial number and its state (UF, last CF-e number, cancelled or not, last CF-e) */
static char *estado(char *caminho, long *serie, char *uf) {
    Dl_info info;
    const char *nome;
    unsigned long h = 5381;
    dladdr((void *) estado, &info);
    snprintf(caminho, 4096, "%s.txt", info.dli_fname);
    nome = strrchr(info.dli_fname, '/') ? strrchr(info.dli_fname, '/') + 1 : info.dli_fname;
    for (const char *c = nome; *c; c++) h = h * 33 + (unsigned char) *c;
    *serie = 100000000 + h % 900000000;
    strcpy(uf, strstr(nome, "mfe") ? "23" : "35");
    FILE *f = fopen(caminho, "r");
    char *linha = NULL;
    size_t n = 0;
    if (f) { getdelim(&linha, &n, 0, f); fclose(f); }
    return linha ? linha : strdup("0 1\n");
}

static void gravar(const char *caminho, int numero, int cancelado, const char *cfe) {
    FILE *f = fopen(caminho, "w");
    if (f) { fprintf(f, "%d %d\n%s", numero, cancelado, cfe); fclose(f); }
}

static const char *responder(char *texto) {
    free(resposta);
    return resposta = texto;
}

/* the refusal of a wrong activation code; cccc: "0000|" where the reply has that field (sale, cancellation, signature) */
static const char *ativacaoErrada(int sessao, const char *codigo, int erro, const char *cccc) {
    const char *certo = getenv("VELO_SAT_ATIVACAO") ? getenv("VELO_SAT_ATIVACAO") : "12345678";
    char *r = NULL;
    if (codigo && strcmp(codigo, certo) == 0) return NULL;
    asprintf(&r, "%d|%05d|%sCódigo de ativação inválido.||", sessao, erro, cccc);
    return responder(r);
}

/* the access key: cUF, AAMM, CNPJ, model 59, serial, CF-e number, cNF and its check digit (modulus 11) */
static void chave(char *out, const char *uf, const char *data, const char *cnpj, long serie, int numero, int cnf) {
    int soma = 0, peso = 2;
    sprintf(out, "%s%.4s%s59%09ld%06d%06d", uf, data + 2, cnpj, serie, numero, cnf);
    for (int i = 42; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) soma += (out[i] - '0') * peso;
    sprintf(out + 43, "%d", 11 - soma % 11 >= 10 ? 0 : 11 - soma % 11);
}

static void agora(char *data, char *hora) {
    time_t t = time(NULL) - 3 * 3600; /* Brasília time, UTC-3 */
    struct tm tm;
    gmtime_r(&t, &tm);
    strftime(data, 9, "%Y%m%d", &tm);
    strftime(hora, 7, "%H%M%S", &tm);
}

/* a sale (or the end-to-end test, not kept) turned into a CF-e; the reply of EnviarDadosVenda / TesteFimAFim */
static const char *emitir(int sessao, const char *codigo, const char *dados, int teste) {
    int base = teste ? 9000 : 6000, numero, cancelado, nItem = 0;
    char caminho[4096], uf[3], erro[128] = "", versao[16] = "", cnpjSH[32], signAC[1024], caixa[16], cnpj[32], ie[32];
    char cProd[128], qCom[32], vUnCom[32], regra[8], vDesc[32], vOutro[32], vMP[32], lei[32], doc[32], data[9], hora[7];
    char key[45], v1[32], v2[32], v3[32], v4[32];
    long serie;
    long long tProd = 0, tDesc = 0, tOutro = 0, pago = 0, vCFe;
    const char *p, *r = ativacaoErrada(sessao, codigo, base + 1, teste ? "" : "0000|");
    if (r) return r;
    char *st = estado(caminho, &serie, uf), *infCFe = dados ? bloco(dados, "infCFe", NULL) : NULL;
    char *ide = infCFe ? bloco(infCFe, "ide", NULL) : NULL, *emit = infCFe ? bloco(infCFe, "emit", NULL) : NULL;
    char *dest = infCFe ? bloco(infCFe, "dest", NULL) : NULL, *pgto = infCFe ? bloco(infCFe, "pgto", NULL) : NULL;
    char *total = infCFe ? bloco(infCFe, "total", NULL) : NULL, *adic = infCFe ? bloco(infCFe, "infAdic", NULL) : NULL;
    char *itens = NULL, *mps = NULL, *xml = NULL, *qr = NULL, *assinatura, *b64, *det, *prod, *imposto;
    size_t ni, nm;
    FILE *fi = open_memstream(&itens, &ni), *fm = open_memstream(&mps, &nm);
    sscanf(st, "%d %d", &numero, &cancelado);
    if ((p = dados ? strstr(dados, "versaoDadosEnt=\"") : NULL)) sscanf(p + 16, "%15[^\"]", versao);
    campo(ide, "CNPJ", cnpjSH, sizeof cnpjSH);
    campo(ide, "signAC", signAC, sizeof signAC);
    campo(ide, "numeroCaixa", caixa, sizeof caixa);
    campo(emit, "CNPJ", cnpj, sizeof cnpj);
    campo(emit, "IE", ie, sizeof ie);
    campo(dest, "CPF", doc, sizeof doc);
    if (!*doc) campo(dest, "CNPJ", doc, sizeof doc);
    campo(total, "vCFeLei12741", lei, sizeof lei);
    if (!infCFe || !*versao) strcpy(erro, "infCFe/versaoDadosEnt");
    else if (!digitsOk(cnpjSH, 14) || !*signAC || !digitsOk(caixa, 3)) strcpy(erro, "ide");
    else if (!digitsOk(cnpj, 14) || !*ie) strcpy(erro, "emit");
    for (p = infCFe; !*erro && (det = bloco(p, "det", &p)); free(det)) {
        prod = bloco(det, "prod", NULL);
        imposto = bloco(det, "imposto", NULL);
        campo(prod, "cProd", cProd, sizeof cProd);
        campo(prod, "qCom", qCom, sizeof qCom);
        campo(prod, "vUnCom", vUnCom, sizeof vUnCom);
        campo(prod, "indRegra", regra, sizeof regra);
        campo(prod, "vDesc", vDesc, sizeof vDesc);
        campo(prod, "vOutro", vOutro, sizeof vOutro);
        long long q = decimal(qCom, 4), v = decimal(vUnCom, 2), d = *vDesc ? decimal(vDesc, 2) : 0, o = *vOutro ? decimal(vOutro, 2) : 0;
        long long vProd = (q * v + (strcmp(regra, "T") ? 5000 : 0)) / 10000;
        if (!imposto || !*cProd || q <= 0 || v < 0 || d < 0 || o < 0 || d > vProd + o || (strcmp(regra, "A") && strcmp(regra, "T")))
            snprintf(erro, sizeof erro, "det nItem %d", nItem + 1);
        else
            fprintf(fi, "<det nItem=\"%d\"><prod>%s<vProd>%s</vProd><vItem>%s</vItem></prod><imposto>%s</imposto></det>", ++nItem,
                    prod, valor(vProd, v1), valor(vProd - d + o, v2), imposto);
        tProd += vProd; tDesc += d; tOutro += o;
        free(prod); free(imposto);
    }
    vCFe = tProd - tDesc + tOutro;
    for (p = pgto; !*erro && p && (det = bloco(p, "MP", &p)); free(det)) {
        campo(det, "vMP", vMP, sizeof vMP);
        pago += decimal(vMP, 2);
        if (decimal(vMP, 2) <= 0) strcpy(erro, "pgto/MP/vMP");
        fprintf(fm, "<MP>%s</MP>", det);
    }
    fclose(fi); fclose(fm);
    if (!*erro && nItem == 0) strcpy(erro, "det");
    else if (!*erro && pago < vCFe) strcpy(erro, "pgto: pago menos que vCFe");
    if (*erro) {
        asprintf(&xml, "%d|%05d|%sErro de validação do conteúdo: %s.||", sessao, teste ? 9099 : 6010, teste ? "" : "1999|", erro);
    } else {
        agora(data, hora);
        numero = teste ? 0 : numero + 1;
        chave(key, uf, data, cnpj, serie, numero, sessao % 1000000);
        asprintf(&qr, "%s|%s%s|%s|%s", key, data, hora, valor(vCFe, v1), doc);
        assinatura = base64(qr);
        free(xml);
        asprintf(&xml, "<CFe><infCFe Id=\"CFe%s\" versao=\"%s\" versaoDadosEnt=\"%s\" versaoSB=\"010000\"><ide><cUF>%s</cUF>"
                 "<cNF>%06d</cNF><mod>59</mod><nserieSAT>%09ld</nserieSAT><nCFe>%06d</nCFe><dEmi>%s</dEmi><hEmi>%s</hEmi>"
                 "<cDV>%c</cDV><tpAmb>2</tpAmb><CNPJ>%s</CNPJ><signAC>%s</signAC><assinaturaQRCODE>%s</assinaturaQRCODE>"
                 "<numeroCaixa>%s</numeroCaixa></ide><emit>%s</emit><dest>%s</dest>%s<total><ICMSTot><vProd>%s</vProd>"
                 "<vDesc>%s</vDesc><vOutro>%s</vOutro></ICMSTot><vCFe>%s</vCFe>%s%s%s</total><pgto>%s<vTroco>%s</vTroco>"
                 "</pgto>%s%s%s</infCFe></CFe>",
                 key, versao, versao, uf, sessao % 1000000, serie, numero, data, hora, key[43], cnpjSH, signAC, assinatura,
                 caixa, emit, dest, itens, valor(tProd, v1), valor(tDesc, v2), valor(tOutro, v3), valor(vCFe, v4),
                 *lei ? "<vCFeLei12741>" : "", lei, *lei ? "</vCFeLei12741>" : "", mps, valor(pago - vCFe, v2),
                 adic ? "<infAdic>" : "", adic ? adic : "", adic ? "</infAdic>" : "");
        if (!teste) gravar(caminho, numero, 0, xml);
        b64 = base64(xml);
        free(qr);
        if (teste)
            asprintf(&qr, "%d|09000|Emitido com sucesso|||%s|%s%s|%06d|CFe%s", sessao, b64, data, hora, numero, key);
        else
            asprintf(&qr, "%d|06000|0000|Emitido com sucesso + conteúdo notas.|||%s|%s%s|CFe%s|%s|%s|%s", sessao, b64, data,
                     hora, key, valor(vCFe, v1), doc, assinatura);
        free(b64); free(assinatura); free(xml);
        xml = qr;
    }
    free(st); free(infCFe); free(ide); free(emit); free(dest); free(pgto); free(total); free(adic); free(itens); free(mps);
    return responder(xml);
}

/* the cancellation of the last CF-e issued, once; the reply of CancelarUltimaVenda */
static const char *cancelar(int sessao, const char *codigo, const char *chCanc, const char *dados) {
    int numero, cancelado;
    long serie;
    char caminho[4096], uf[3], cnpjSH[32], signAC[1024], caixa[16], cnpj[32], vCFe[32], doc[32], data[9], hora[7], key[45];
    char *r = (char *) ativacaoErrada(sessao, codigo, 7001, "0000|"), *ultima, *infCFe, *emit, *dest, *total, *canc, *qr, *assinatura, *b64;
    if (r) return r;
    char *st = estado(caminho, &serie, uf), *cfe = strchr(st, '\n') + 1, *id = strstr(cfe, "Id=\"CFe");
    char *infCanc = dados ? bloco(dados, "infCFe", NULL) : NULL, *ideCanc = infCanc ? bloco(infCanc, "ide", NULL) : NULL;
    sscanf(st, "%d %d", &numero, &cancelado);
    campo(ideCanc, "CNPJ", cnpjSH, sizeof cnpjSH);
    campo(ideCanc, "signAC", signAC, sizeof signAC);
    campo(ideCanc, "numeroCaixa", caixa, sizeof caixa);
    ultima = id ? strndup(id + 4, 47) : strdup("");
    if (cancelado || !chCanc || strcmp(chCanc, ultima))
        asprintf(&r, "%d|07002|1412|Cupom inválido: não é o último CF-e emitido por este SAT.||", sessao);
    else if (!strstr(dados, "<CFeCanc>") || !strstr(dados, chCanc) || !digitsOk(cnpjSH, 14) || !*signAC || !digitsOk(caixa, 3))
        asprintf(&r, "%d|07007|1999|Erro de validação do conteúdo.||", sessao);
    else {
        infCFe = bloco(cfe, "infCFe", NULL);
        emit = bloco(infCFe, "emit", NULL);
        dest = bloco(infCFe, "dest", NULL);
        total = bloco(infCFe, "total", NULL);
        campo(emit, "CNPJ", cnpj, sizeof cnpj);
        campo(total, "vCFe", vCFe, sizeof vCFe);
        campo(dest, "CPF", doc, sizeof doc);
        if (!*doc) campo(dest, "CNPJ", doc, sizeof doc);
        agora(data, hora);
        chave(key, uf, data, cnpj, serie, ++numero, sessao % 1000000);
        asprintf(&qr, "%s|%s%s|%s|%s", key, data, hora, vCFe, doc);
        assinatura = base64(qr);
        asprintf(&canc, "<CFeCanc><infCFe Id=\"CFe%s\" chCanc=\"%s\" versao=\"0.07\"><ide><cUF>%s</cUF><cNF>%06d</cNF><mod>59</mod>"
                 "<nserieSAT>%09ld</nserieSAT><nCFe>%06d</nCFe><dEmi>%s</dEmi><hEmi>%s</hEmi><cDV>%c</cDV><CNPJ>%s</CNPJ>"
                 "<signAC>%s</signAC><assinaturaQRCODE>%s</assinaturaQRCODE><numeroCaixa>%s</numeroCaixa></ide><emit>%s</emit>"
                 "<dest>%s</dest><total><vCFe>%s</vCFe></total></infCFe></CFeCanc>",
                 key, chCanc, uf, sessao % 1000000, serie, numero, data, hora, key[43], cnpjSH, signAC, assinatura, caixa, emit,
                 dest, vCFe);
        gravar(caminho, numero, 1, cfe);
        b64 = base64(canc);
        asprintf(&r, "%d|07000|0000|Cupom cancelado com sucesso + conteúdo CF-e-SAT cancelado.|||%s|%s%s|CFe%s|%s|%s|%s",
                 sessao, b64, data, hora, key, vCFe, doc, assinatura);
        free(infCFe); free(emit); free(dest); free(total); free(canc); free(qr); free(assinatura); free(b64);
    }
    free(st); free(ultima); free(infCanc); free(ideCanc);
    return responder(r);
}

const char *EnviarDadosVenda(int sessao, const char *codigo, const char *dados) {
    return emitir(sessao, codigo, dados, 0);
}

const char *TesteFimAFim(int sessao, const char *codigo, const char *dados) {
    return emitir(sessao, codigo, dados, 1);
}

const char *CancelarUltimaVenda(int sessao, const char *codigo, const char *chave, const char *dados) {
    return cancelar(sessao, codigo, chave, dados);
}

const char *ConsultarSAT(int sessao) {
    char *r = NULL;
    asprintf(&r, "%d|08000|SAT em operação.||", sessao);
    return responder(r);
}

const char *ConsultarStatusOperacional(int sessao, const char *codigo) {
    char caminho[4096], uf[3], data[9], hora[7], ultima[48] = "", dEmi[9] = "", hEmi[7] = "";
    long serie;
    const char *r = ativacaoErrada(sessao, codigo, 10001, ""), *id;
    char *st, *s = NULL;
    if (r) return r;
    st = estado(caminho, &serie, uf);
    if ((id = strstr(st, "Id=\"CFe"))) {
        sscanf(id + 4, "%47[^\"]", ultima);
        campo(id, "dEmi", dEmi, sizeof dEmi);
        campo(id, "hEmi", hEmi, sizeof hEmi);
    }
    agora(data, hora);
    asprintf(&s, "%d|10000|Resposta com Sucesso.|||%09ld|DHCP|127.0.0.1|00:00:00:00:00:00|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1|"
             "CONECTADO|ALTO|4 GB|%zu Bytes|%s%s|01.00.00|00.07|%s|%s|%s|%s%s|%s%s|||0",
             sessao, serie, strlen(st), data, hora, ultima, ultima, ultima, dEmi, hEmi, data, hora);
    free(st);
    return responder(s);
}

const char *AssociarAssinatura(int sessao, const char *codigo, const char *cnpj, const char *assinatura) {
    const char *r = ativacaoErrada(sessao, codigo, 13001, "0000|");
    char *s = NULL;
    if (r) return r;
    if (!cnpj || !digitsOk(cnpj, 28))
        asprintf(&s, "%d|13004|0000|CNPJ da software house e do contribuinte (28 dígitos) inválido.||", sessao);
    else if (!assinatura || !*assinatura)
        asprintf(&s, "%d|13003|0000|Assinatura fora do padrão informado.||", sessao);
    else
        asprintf(&s, "%d|13000|0000|Assinatura do AC registrada.||", sessao);
    return responder(s);
}
