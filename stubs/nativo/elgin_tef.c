/*
 * Stand-in for the Elgin TEF library E1_Tef01 (E1_Tef01.dll / libE1_Tef01.so), which the Elgin model
 * (tef/elgin/ElginApi, ElevaTEFElgin) loads with JNA and which talks to the ElginTEF client, the PIN pad and the
 * card host; it is not available here. arquivos: libE1_Tef01.so
 * It plays that chain without any network or device, in the JSON exchange ElevaTEFElgin reads: a purchase of the
 * amount given (RealizarPagamentoTEF 1 credit, asking cash/instalments, who finances and how many; 2 debit;
 * RealizarPixTEF) approved with an NSU and authorisation code it assigns and receipts made from it; the
 * cancellation of a confirmed purchase through RealizarAdmTEF (0 menu, 1 cancellation: NSU, date and amount);
 * ConfirmarOperacaoTEF confirms (1) or undoes (0) an approved transaction by its sequencial. Anything else
 * (amount 0, unknown transaction, another option) is refused; collection answered with 9 is cancelled.
 * Its transactions are kept in E1_Tef01.transacoes beside the library (the working folder); one approved and
 * neither confirmed nor undone is undone by the next IniciarOperacaoTEF, also after a restart.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    int sequencial, nsu, nsuOriginal, parcelas;
    char tipo;       /* C credit, D debit, P PIX, X cancellation */
    char estado;     /* P pending, C confirmed, D undone, E cancelled */
    char financiado; /* E establishment, A card issuer, - none */
    long valor;      /* cents */
    char dataHora[20], autorizacao[8];
} Transacao;

static Transacao *trans;
static int qtd;
static char resp[32768];
static size_t pos;
static int primeiro;

/* the operation under way between the calls of one payment or administrative function */
static struct {
    int ativa, sequencial, parcelas, coleta;
    char tipo, financiado, etapa[40], nsu[64], data[64];
    long valor;
} op;

static const char *arquivo(void) {
    static char caminho[4096];
    Dl_info info;
    if (!caminho[0] && dladdr((void *) arquivo, &info) && info.dli_fname) {
        snprintf(caminho, sizeof caminho - 32, "%s", info.dli_fname);
        char *barra = strrchr(caminho, '/');
        strcpy(barra ? barra + 1 : caminho, "E1_Tef01.transacoes");
    }
    return caminho;
}

static void ler(void) {
    char linha[256];
    Transacao t;
    FILE *f = fopen(arquivo(), "r");
    qtd = 0;
    while (f && fgets(linha, sizeof linha, f)) {
        if (sscanf(linha, "%d;%d;%d;%c;%c;%c;%ld;%d;%19[^;];%7[^;\n]", &t.sequencial, &t.nsu, &t.nsuOriginal, &t.tipo,
                   &t.estado, &t.financiado, &t.valor, &t.parcelas, t.dataHora, t.autorizacao) == 10) {
            trans = realloc(trans, (qtd + 1) * sizeof(Transacao));
            trans[qtd++] = t;
        }
    }
    if (f) fclose(f);
}

static void gravar(void) {
    FILE *f = fopen(arquivo(), "w");
    for (int i = 0; f && i < qtd; i++) {
        Transacao *t = &trans[i];
        fprintf(f, "%d;%d;%d;%c;%c;%c;%ld;%d;%s;%s\n", t->sequencial, t->nsu, t->nsuOriginal, t->tipo, t->estado,
                t->financiado, t->valor, t->parcelas, t->dataHora, t->autorizacao);
    }
    if (f) fclose(f);
}

static Transacao *porNsu(int nsu) {
    for (int i = 0; i < qtd; i++) {
        if (trans[i].nsu == nsu) return &trans[i];
    }
    return NULL;
}

/* ---- the JSON answer: {"codigo":0,"mensagem":"...","tef":{...}} */

static void inicio(void) {
    pos = snprintf(resp, sizeof resp, "{\"codigo\":0,\"mensagem\":\"Sucesso\",\"tef\":{");
    primeiro = 1;
}

static void par(const char *chave, const char *valor) {
    pos += snprintf(resp + pos, sizeof resp - pos, "%s\"%s\":\"", primeiro ? "" : ",", chave);
    primeiro = 0;
    for (; *valor && pos < sizeof resp - 8; valor++) {
        if (*valor == '"' || *valor == '\\') resp[pos++] = '\\';
        if (*valor == '\n') {
            resp[pos++] = '\\';
            resp[pos++] = 'n';
        } else {
            resp[pos++] = *valor;
        }
    }
    resp[pos++] = '"';
    resp[pos] = 0;
}

static const char *fim(void) {
    snprintf(resp + pos, sizeof resp - pos, "}}");
    return resp;
}

static const char *encerra(const char *retorno, const char *mensagem) {
    op.ativa = 0;
    inicio();
    par("retorno", retorno);
    par("mensagemResultado", mensagem);
    return fim();
}

/* ---- what the caller sent */

static void campo(const char *json, const char *chave, char *saida, size_t tam) {
    char busca[64];
    snprintf(busca, sizeof busca, "\"%s\"", chave);
    const char *p = json ? strstr(json, busca) : NULL;
    size_t n = 0;
    if (p) {
        for (p += strlen(busca); isspace((unsigned char) *p) || *p == ':'; p++);
        int aspas = *p == '"';
        for (p += aspas; *p && n < tam - 1 && (aspas ? *p != '"' : *p != ',' && *p != '}'); p++) {
            if (aspas && *p == '\\' && p[1]) p++;
            saida[n++] = *p;
        }
    }
    saida[n] = 0;
}

/* an amount typed as "25,50", "25.50" or "25" in cents; -1 when it is not one */
static long centavos(const char *t) {
    long reais = 0, cents = 0;
    int casas = -1;
    if (!*t) return -1;
    for (; *t; t++) {
        if (isdigit((unsigned char) *t) && casas < 0) reais = reais * 10 + *t - '0';
        else if (isdigit((unsigned char) *t) && casas < 2) cents = cents * 10 + *t - '0', casas++;
        else if ((*t == ',' || *t == '.') && casas < 0) casas = 0;
        else return -1;
    }
    return reais * 100 + (casas == 1 ? cents * 10 : cents);
}

static int mesmosDigitos(const char *a, const char *b) {
    for (;; a++, b++) {
        while (*a && !isdigit((unsigned char) *a)) a++;
        while (*b && !isdigit((unsigned char) *b)) b++;
        if (*a != *b) return 0;
        if (!*a) return 1;
    }
}

/* ---- the steps */

static const char *coleta(const char *chave, const char *mensagem, const char *opcoes) {
    char seq[16];
    snprintf(op.etapa, sizeof op.etapa, "%s", chave);
    snprintf(seq, sizeof seq, "%d", ++op.coleta);
    inicio();
    par("automacao_coleta_retorno", "0");
    par("automacao_coleta_sequencial", seq);
    par("automacao_coleta_tipo", opcoes ? "X" : "N");
    if (opcoes) par("automacao_coleta_opcao", opcoes);
    par("automacao_coleta_palavra_chave", chave);
    par("mensagemResultado", mensagem);
    return fim();
}

static const char *descricao(const Transacao *t) {
    return t->tipo == 'D' ? "DEBITO" : t->tipo == 'P' ? "PIX" : t->parcelas > 1 ? "CREDITO PARCELADO" : "CREDITO A VISTA";
}

static void comprovante(char *b, size_t tam, const Transacao *t, const Transacao *orig, const char *via) {
    const Transacao *base = orig ? orig : t;
    int n = snprintf(b, tam, "ELGIN TEF - TERMINAL SIMULADO\n%s\n%s%s\nVALOR: R$ %ld,%02ld\n", via,
                     orig ? "CANCELAMENTO - " : "", descricao(base), t->valor / 100, t->valor % 100);
    if (base->parcelas > 1)
        n += snprintf(b + n, tam - n, "PARCELAS: %d PELO %s\n", base->parcelas,
                      base->financiado == 'E' ? "ESTABELECIMENTO" : "ADMINISTRADORA");
    n += snprintf(b + n, tam - n, "DATA: %s\nNSU: %06d AUTORIZACAO: %s\n", t->dataHora, t->nsu, t->autorizacao);
    if (orig) snprintf(b + n, tam - n, "NSU ORIGINAL: %06d DE %.10s\n", orig->nsu, orig->dataHora);
}

/* the host approves: a new pending transaction, answered with its data and receipts */
static const char *aprova(int o) {
    ler();
    Transacao *orig = o >= 0 ? &trans[o] : NULL;
    Transacao t = {op.sequencial, 1, orig ? orig->nsu : 0, op.parcelas, orig ? 'X' : op.tipo, 'P', op.financiado,
                   orig ? orig->valor : op.valor, "", ""};
    char texto[24], cliente[1024], loja[1024];
    time_t agora = time(NULL);
    strftime(t.dataHora, sizeof t.dataHora, "%d/%m/%Y %H:%M:%S", localtime(&agora));
    for (int i = 0; i < qtd; i++) {
        if (trans[i].nsu >= t.nsu) t.nsu = trans[i].nsu + 1;
    }
    snprintf(t.autorizacao, sizeof t.autorizacao, "%06lu",
             ((unsigned long) t.nsu * 7919 + (unsigned long) t.valor * 104729 + (unsigned long) agora) % 1000000);
    trans = realloc(trans, (qtd + 1) * sizeof(Transacao));
    trans[qtd++] = t;
    gravar();
    orig = o >= 0 ? &trans[o] : NULL;
    op.ativa = 0;
    inicio();
    par("retorno", "0");
    snprintf(texto, sizeof texto, "%d", t.sequencial);
    par("sequencial", texto);
    par("nsuTerminal", texto);
    snprintf(texto, sizeof texto, "%06d", t.nsu);
    par("nsuTransacao", texto);
    par("codigoAutorizacao", t.autorizacao);
    par("dataHoraTransacao", t.dataHora);
    par("nomeProvedor", "ELGIN TEF SIMULADO");
    char tipo = orig ? orig->tipo : t.tipo;
    par("tipoCartao", tipo == 'C' ? "Credito" : tipo == 'D' ? "Debito" : "Pix");
    par("formaPagamento", (orig ? orig->parcelas : t.parcelas) > 1 ? "Parcelado" : "A vista");
    comprovante(cliente, sizeof cliente, &trans[qtd - 1], orig, "VIA CLIENTE");
    comprovante(loja, sizeof loja, &trans[qtd - 1], orig, "VIA ESTABELECIMENTO");
    par("comprovanteDiferenciadoPortador", cliente);
    par("comprovanteDiferenciadoLoja", loja);
    par("mensagemResultado", orig ? "Cancelamento aprovado" : "Transação aprovada");
    return fim();
}

/* the cancellation: a confirmed purchase with the NSU, date and amount given */
static const char *cancela(long valor) {
    char data[11] = "";
    ler();
    Transacao *t = porNsu(atoi(op.nsu));
    if (t) snprintf(data, sizeof data, "%.10s", t->dataHora);
    if (!t || t->tipo == 'X' || t->estado != 'C' || !mesmosDigitos(data, op.data) || t->valor != valor)
        return encerra("2", "Transação não encontrada");
    return aprova((int) (t - trans));
}

static void inicia(const char *dados, char tipo) {
    char texto[32];
    memset(&op, 0, sizeof op);
    op.tipo = tipo;
    op.parcelas = 1;
    op.financiado = '-';
    campo(dados, "sequencial", texto, sizeof texto);
    op.sequencial = atoi(texto);
    campo(dados, "valorTotal", texto, sizeof texto);
    op.valor = atol(texto);
    op.ativa = 1;
}

static const char *continua(const char *dados) {
    char retorno[8], info[64];
    if (!op.ativa) return encerra("2", "Nenhuma operação em andamento");
    campo(dados, "automacao_coleta_retorno", retorno, sizeof retorno);
    campo(dados, "automacao_coleta_informacao", info, sizeof info);
    if (strcmp(retorno, "0") != 0) return encerra("9", "Operação cancelada");
    if (!strcmp(op.etapa, "transacao_pagamento") && !strcmp(info, "A vista")) {
        return aprova(-1);
    }
    if (!strcmp(op.etapa, "transacao_pagamento") && !strcmp(info, "Parcelado"))
        return coleta("transacao_financiado", "Financiamento", "Estabelecimento;Administradora");
    if (!strcmp(op.etapa, "transacao_financiado") && (!strcmp(info, "Estabelecimento") || !strcmp(info, "Administradora"))) {
        op.financiado = info[0];
        return coleta("transacao_parcela", "Quantidade de parcelas", NULL);
    }
    if (!strcmp(op.etapa, "transacao_parcela")) {
        op.parcelas = atoi(info);
        if (info[strspn(info, "0123456789")] || op.parcelas < 2 || op.parcelas > 12)
            return encerra("2", "Quantidade de parcelas inválida");
        return aprova(-1);
    }
    if (!strcmp(op.etapa, "transacao_administrativa") && !strcmp(info, "Cancelamento"))
        return coleta("transacao_nsu", "NSU da transação", NULL);
    if (!strcmp(op.etapa, "transacao_nsu")) {
        snprintf(op.nsu, sizeof op.nsu, "%s", info);
        return coleta("transacao_data", "Data da transação (DD/MM/AAAA)", NULL);
    }
    if (!strcmp(op.etapa, "transacao_data")) {
        snprintf(op.data, sizeof op.data, "%s", info);
        return coleta("transacao_valor", "Valor da transação", NULL);
    }
    if (!strcmp(op.etapa, "transacao_valor")) return cancela(centavos(info));
    return encerra("2", "Opção inválida");
}

static const char *compra(char tipo, const char *dados, int novaTransacao) {
    if (!novaTransacao) return continua(dados);
    inicia(dados, tipo);
    if (!tipo) return encerra("2", "Operação inválida");
    if (op.valor <= 0) return encerra("2", "Valor inválido");
    if (tipo == 'C') return coleta("transacao_pagamento", "Forma de pagamento", "A vista;Parcelado");
    return aprova(-1);
}

/* ---- the functions the program calls */

const char *IniciarOperacaoTEF(const char *dadosCaptura) {
    char texto[16], mensagem[512] = "ElginTEF conectado";
    int maior = 0, desfeitas = 0;
    (void) dadosCaptura;
    ler();
    for (int i = 0; i < qtd; i++) {
        if (trans[i].sequencial > maior) maior = trans[i].sequencial;
        if (trans[i].estado == 'P') {
            trans[i].estado = 'D';
            fprintf(stderr, "E1_Tef01 (stand-in): transação pendente NSU %06d desfeita\n", trans[i].nsu);
            snprintf(mensagem + strlen(mensagem), sizeof mensagem - strlen(mensagem), "%sNSU %06d",
                     desfeitas++ ? ", " : "; transação pendente desfeita: ", trans[i].nsu);
        }
    }
    if (desfeitas) gravar();
    memset(&op, 0, sizeof op);
    inicio();
    par("retorno", "1");
    snprintf(texto, sizeof texto, "%d", maior);
    par("sequencial", texto);
    par("mensagemResultado", mensagem);
    return fim();
}

const char *RealizarPagamentoTEF(int codigoOperacao, const char *dadosCaptura, int novaTransacao) {
    return compra(codigoOperacao == 1 ? 'C' : codigoOperacao == 2 ? 'D' : 0, dadosCaptura, novaTransacao);
}

const char *RealizarPixTEF(const char *dadosCaptura, int novaTransacao) {
    return compra('P', dadosCaptura, novaTransacao);
}

const char *RealizarAdmTEF(int codigoOperacao, const char *dadosCaptura, int novaTransacao) {
    if (!novaTransacao) return continua(dadosCaptura);
    inicia(dadosCaptura, 'X');
    if (codigoOperacao == 0) return coleta("transacao_administrativa", "Operação administrativa", "Cancelamento");
    if (codigoOperacao == 1) return coleta("transacao_nsu", "NSU da transação", NULL);
    return encerra("2", "Operação inválida");
}

const char *ConfirmarOperacaoTEF(int id, int acao) {
    ler();
    for (int i = qtd - 1; i >= 0 && (acao == 0 || acao == 1); i--) {
        if (trans[i].sequencial == id && trans[i].estado == 'P') {
            trans[i].estado = acao == 1 ? 'C' : 'D';
            Transacao *orig = trans[i].tipo == 'X' ? porNsu(trans[i].nsuOriginal) : NULL;
            if (orig && acao == 1) orig->estado = 'E';
            gravar();
            return encerra("1", acao == 1 ? "Transação confirmada" : "Transação desfeita");
        }
    }
    return encerra("2", "Transação não encontrada");
}

const char *FinalizarOperacaoTEF(int id) {
    (void) id;
    return encerra("1", "Operação finalizada");
}
