/*
 * Stand-in for dlltef_destaxa, the Destaxa TEF client library that tef/destaxa/DestaxaApi loads with JNA from the
 * working folder: a payment-terminal library with its PIN pad and card host behind it, not available here.
 * arquivos: libdlltef_destaxa.so
 * It plays the library and the host from what the PDV gives it, with the four functions the PDV calls. A
 * transaction (iniciaTransacaoDestaxa) answers "99" with "mensagem" (and "tipo" when it asks the operator, whose
 * answer comes back as "informacao=" to continuaTransacaoDestaxa) until it ends with "00" and its fields, or with
 * "01" (refused); "A1" while a transaction it approved awaits finalizaTransacaoDestaxa (0 confirms, 9 undoes).
 * - CRT: a credit or debit purchase (transacao_tipo_cartao, transacao_valor above 0, transacao_pagamento,
 *   transacao_financiado, transacao_parcela; a pre-dated debit asks the "BOM PARA" date), approved with the next NSU,
 *   an authorisation code made from it and receipts made from the amount.
 * - EST: the cancellation of a confirmed purchase it approved (transacao_nsu, transacao_data, transacao_valor).
 * - CPF: the customer's CPF typed on the PIN pad: the digits in pinpad-cpf.txt of the working folder,
 *   refused when that file is absent or empty.
 * - ADM with transacao=Administracao Reimprimir: the receipts of the confirmed transaction of transacao_nsu (0: the
 *   last one) again, as they were approved; an unknown NSU is refused.
 * Anything else is refused. The transactions stay in destaxa-transacoes.txt of the working folder (where this library
 * is), one a line: state (P approved and unconfirmed, C confirmed, D undone, E cancelled), NSU, NSU of the purchase a
 * cancellation is for (0 for a purchase), amount in cents, date, time and the receipts' description; so a restart
 * finds the unconfirmed ones.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    char estado;
    long nsu, origem, centavos;
    char data[11], hora[9], descricao[160];
} Transacao;

static Transacao tabela[5000];
static int total;
static char operacao[4];      /* the transaction being collected; empty when none */
static char parametros[4096]; /* what iniciaTransacaoDestaxa was given */
static int passo;             /* 1 once the pre-dated debit asked its date */
static char bomPara[64];

/* a file of the folder this library was loaded from (the PDV's working folder) */
static const char *arquivo(const char *nome) {
    static char caminho[4096];
    Dl_info info;
    dladdr((void *) arquivo, &info);
    const char *barra = strrchr(info.dli_fname, '/');
    int n = barra ? (int) (barra - info.dli_fname) : 1;
    snprintf(caminho, sizeof caminho, "%.*s/%s", n, barra ? info.dli_fname : ".", nome);
    return caminho;
}

static void ler(void) {
    FILE *f = fopen(arquivo("destaxa-transacoes.txt"), "r");
    char linha[512];
    int resto;
    total = 0;
    if (!f)
        return;
    while (total < 5000 && fgets(linha, sizeof linha, f)) {
        linha[strcspn(linha, "\r\n")] = 0;
        Transacao *t = &tabela[total];
        if (sscanf(linha, " %c %ld %ld %ld %10s %8s %n", &t->estado, &t->nsu, &t->origem, &t->centavos, t->data, t->hora,
                &resto) != 6)
            break;
        snprintf(t->descricao, sizeof t->descricao, "%s", linha + resto);
        total++;
    }
    fclose(f);
}

static void gravar(void) {
    FILE *f = fopen(arquivo("destaxa-transacoes.txt"), "w");
    for (int i = 0; f && i < total; i++)
        fprintf(f, "%c %ld %ld %ld %s %s %s\n", tabela[i].estado, tabela[i].nsu, tabela[i].origem, tabela[i].centavos,
                tabela[i].data, tabela[i].hora, tabela[i].descricao);
    if (f)
        fclose(f);
}

static Transacao *porNsu(long nsu) {
    for (int i = 0; i < total; i++)
        if (tabela[i].nsu == nsu)
            return &tabela[i];
    return NULL;
}

/* the value of "chave=" in a "chave=valor;" list, or "" */
static const char *campo(const char *lista, const char *chave) {
    static char valor[8][512];
    static int vez;
    char *v = valor[vez++ % 8];
    size_t n = strlen(chave);
    v[0] = 0;
    for (const char *p = lista; p && *p; p = strchr(p, ';') ? strchr(p, ';') + 1 : NULL)
        if (strncmp(p, chave, n) == 0 && p[n] == '=') {
            size_t t = strcspn(p + n + 1, ";");
            snprintf(v, 512, "%.*s", (int) (t < 511 ? t : 511), p + n + 1);
            break;
        }
    return v;
}

static long centavos(const char *valor) {
    return (long) (strtod(valor, NULL) * 100 + 0.5);
}

static void responder(char *resultado, const char *codigo, char *saida, int *tamanhoSaida, const char *texto) {
    memcpy(resultado, codigo, 2);
    if (saida && tamanhoSaida) {
        int n = (int) strlen(texto);
        if (n > *tamanhoSaida)
            n = *tamanhoSaida;
        memcpy(saida, texto, n);
        *tamanhoSaida = n;
    }
}

static void recusar(char *resultado, char *saida, int *tamanhoSaida, const char *mensagem) {
    char texto[256];
    snprintf(texto, sizeof texto, "mensagem=%s", mensagem);
    operacao[0] = 0;
    responder(resultado, "01", saida, tamanhoSaida, texto);
}

/* the fields of a transaction with its receipts, made from what the file keeps; the length written */
static int comprovantes(const Transacao *t, char *texto, size_t tamanho) {
    char via[2][1024];
    long autorizacao = t->nsu * 7331 % 1000000;
    for (int i = 0; i < 2; i++)
        snprintf(via[i], sizeof via[i], "DESTAXA - VIA %s\n%s\nVALOR R$ %ld,%02ld\nNSU %06ld AUT %06ld\n%s %s",
                i == 0 ? "CLIENTE" : "ESTABELECIMENTO", t->descricao, t->centavos / 100, t->centavos % 100, t->nsu,
                autorizacao, t->data, t->hora);
    return snprintf(texto, tamanho, "transacao_nsu=%06ld;transacao_autorizacao=%06ld;transacao_data=%s %s;"
            "transacao_valor=%ld.%02ld;transacao_comprovante_1via=%s;transacao_comprovante_2via=%s;"
            "transacao_comprovante_reduzido=DESTAXA %s R$ %ld,%02ld NSU %06ld AUT %06ld;", t->nsu, autorizacao,
            t->data, t->hora, t->centavos / 100, t->centavos % 100, via[0], via[1], t->descricao, t->centavos / 100,
            t->centavos % 100, t->nsu, autorizacao);
}

void iniciaClientDestaxa(char *resultado, const char *parametros, int tamanhoParametros) {
    (void) parametros;
    (void) tamanhoParametros;
    memcpy(resultado, "00", 2);
}

void iniciaTransacaoDestaxa(char *resultado, const char *codigoTransacao, const char *entrada, int tamanhoEntrada,
        char *saida, int *tamanhoSaida) {
    char texto[256];
    ler();
    for (int i = 0; i < total; i++)
        if (tabela[i].estado == 'P') {
            responder(resultado, "A1", saida, tamanhoSaida, "mensagem=Ha transacao pendente de confirmacao");
            return;
        }
    memcpy(operacao, codigoTransacao, 3); /* the codes the PDV passes have three letters, with no terminator */
    operacao[3] = 0;
    snprintf(parametros, sizeof parametros, "%.*s", entrada ? tamanhoEntrada : 0, entrada ? entrada : "");
    passo = 0;
    bomPara[0] = 0;
    if (strcmp(operacao, "CRT") == 0) {
        const char *tipo = campo(parametros, "transacao_tipo_cartao");
        if ((strcmp(tipo, "Credito") != 0 && strcmp(tipo, "Debito") != 0)
                || centavos(campo(parametros, "transacao_valor")) <= 0) {
            recusar(resultado, saida, tamanhoSaida, "Transacao recusada");
            return;
        }
        snprintf(texto, sizeof texto, "mensagem=Insira ou passe o cartao");
    } else if (strcmp(operacao, "EST") == 0) {
        Transacao *t = porNsu(atol(campo(parametros, "transacao_nsu")));
        if (!t || t->origem != 0 || t->estado != 'C' || t->centavos != centavos(campo(parametros, "transacao_valor"))
                || strcmp(t->data, campo(parametros, "transacao_data")) != 0) {
            recusar(resultado, saida, tamanhoSaida, "Transacao nao encontrada");
            return;
        }
        snprintf(texto, sizeof texto, "mensagem=Cancelamento do NSU %06ld", t->nsu);
    } else if (strcmp(operacao, "CPF") == 0) {
        snprintf(texto, sizeof texto, "mensagem=Digite o CPF no pinpad");
    } else if (strcmp(operacao, "ADM") == 0
            && strcmp(campo(parametros, "transacao"), "Administracao Reimprimir") == 0) {
        static char reimpressao[8192];
        long nsu = atol(campo(parametros, "transacao_nsu"));
        Transacao *t = NULL;
        for (int i = 0; i < total; i++) /* NSU 0: the last confirmed one */
            if ((tabela[i].estado == 'C' || tabela[i].estado == 'E')
                    && (nsu ? tabela[i].nsu == nsu : !t || tabela[i].nsu > t->nsu))
                t = &tabela[i];
        if (!t) {
            recusar(resultado, saida, tamanhoSaida, "Transacao nao encontrada");
            return;
        }
        comprovantes(t, reimpressao, sizeof reimpressao);
        operacao[0] = 0;
        responder(resultado, "00", saida, tamanhoSaida, reimpressao);
        return;
    } else {
        recusar(resultado, saida, tamanhoSaida, "Operacao nao disponivel");
        return;
    }
    responder(resultado, "99", saida, tamanhoSaida, texto);
}

/* approves the transaction being collected: the next NSU, left unconfirmed in the file, and its fields and receipts */
static void aprovar(char *resultado, char *saida, int *tamanhoSaida) {
    static char texto[8192];
    const char *tipo = campo(parametros, "transacao_tipo_cartao"), *pagamento = campo(parametros, "transacao_pagamento");
    const char *parcela = campo(parametros, "transacao_parcela"), *financiado = campo(parametros, "transacao_financiado");
    time_t agora = time(NULL);
    ler();
    Transacao *t = &tabela[total < 5000 ? total++ : 4999], *original = NULL;
    long maior = 0;
    for (int i = 0; i < total - 1; i++)
        if (tabela[i].nsu > maior)
            maior = tabela[i].nsu;
    t->estado = 'P';
    t->nsu = maior + 1;
    t->origem = 0;
    t->centavos = centavos(campo(parametros, "transacao_valor"));
    strftime(t->data, sizeof t->data, "%d/%m/%Y", localtime(&agora));
    strftime(t->hora, sizeof t->hora, "%H:%M:%S", localtime(&agora));
    if (strcmp(operacao, "EST") == 0) {
        original = porNsu(atol(campo(parametros, "transacao_nsu")));
        t->origem = original->nsu;
        snprintf(t->descricao, sizeof t->descricao, "CANCELAMENTO DO NSU %06ld", t->origem);
    } else
        snprintf(t->descricao, sizeof t->descricao, "%s %s%s%s%s%s%s", tipo, pagamento, *parcela ? " " : "", parcela,
                *parcela ? "X " : "", financiado, bomPara);
    gravar();
    operacao[0] = 0; /* finalizaTransacaoDestaxa goes by the file from here */
    int n = comprovantes(t, texto, sizeof texto);
    if (!original)
        snprintf(texto + n, sizeof texto - n, "transacao_tipo_cartao=%s;transacao_pagamento=%s;%s%s%s%s%s%s",
                tipo, pagamento, *financiado ? "transacao_financiado=" : "", financiado, *financiado ? ";" : "",
                *parcela ? "transacao_parcela=" : "", parcela, *parcela ? ";" : "");
    responder(resultado, "00", saida, tamanhoSaida, texto);
}

void continuaTransacaoDestaxa(char *resultado, const char *entrada, int tamanhoEntrada, char *saida,
        int *tamanhoSaida) {
    char resposta[512], texto[600];
    snprintf(resposta, sizeof resposta, "%.*s", entrada ? tamanhoEntrada : 0, entrada ? entrada : "");
    if (strcmp(operacao, "CPF") == 0) {
        char cpf[64] = "";
        FILE *f = fopen(arquivo("pinpad-cpf.txt"), "r");
        if (!f || fscanf(f, " %63s", cpf) != 1) {
            if (f)
                fclose(f);
            recusar(resultado, saida, tamanhoSaida, "CPF nao informado");
            return;
        }
        fclose(f);
        snprintf(texto, sizeof texto, "informacao=%s", cpf);
        responder(resultado, "00", saida, tamanhoSaida, texto);
        return;
    }
    if (strcmp(operacao, "CRT") == 0 && strncmp(campo(parametros, "transacao_pagamento"), "Pr", 2) == 0
            && !bomPara[0]) { /* a pre-dated debit ("Pré-datado", in the PDV's charset) */
        const char *data = campo(resposta, "informacao");
        if (passo++ == 0) {
            responder(resultado, "99", saida, tamanhoSaida, "tipo=data;mensagem=Data do BOM PARA");
            return;
        }
        if (!*data) {
            recusar(resultado, saida, tamanhoSaida, "Data nao informada");
            return;
        }
        snprintf(bomPara, sizeof bomPara, " BOM PARA %s", data);
    }
    if (strcmp(operacao, "CRT") != 0 && strcmp(operacao, "EST") != 0) {
        recusar(resultado, saida, tamanhoSaida, "Nenhuma transacao em andamento");
        return;
    }
    aprovar(resultado, saida, tamanhoSaida);
}

void finalizaTransacaoDestaxa(char *resultado, int codigo) {
    int havia = operacao[0] != 0;
    ler();
    for (int i = 0; i < total; i++)
        if (tabela[i].estado == 'P') {
            Transacao *original = tabela[i].origem ? porNsu(tabela[i].origem) : NULL;
            tabela[i].estado = codigo == 0 ? 'C' : 'D';
            if (original && codigo == 0)
                original->estado = 'E';
            havia = 1;
            gravar();
        }
    operacao[0] = 0;
    memcpy(resultado, havia ? "00" : "01", 2);
}
