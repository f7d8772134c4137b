/*
 * Stand-in for ctfclient, the Auttar CTFClient TEF library that tef/auttar/ElevaTEFAuttarLibrary loads with JNA: a
 * payment-terminal client that is not available here. It plays the library with its CTF host behind it, without
 * network, PIN-pad or card. After iniciaClientCTF, iniciaTransacaoCTF takes the operation, amount (cents), document,
 * client date (YYYYMMDD) and transaction number; continuaTransacaoCTF then runs the collection loop, answering "99"
 * while it goes on: 01 a message, 07 a field to collect (7008 instalments, 7005 amount, 7161 date DDMMYY, 7012 NSU;
 * size in the data, 1 = pad with zeros), 00 a field of the result (7001 modality, 7005, 7008, 7031 NSU, 7081 host
 * NSU, 7095 authorisation, 7389 brand, 7302/7303 customer/store receipt, 7384 reduced receipt) and, last, 00 7000
 * with the result as its answer. The command 08 (the operator gave up) ends it with 06.
 * Approved: a debit (101; 104 in instalments) or credit (112; 113 in instalments) purchase of the amount given,
 * with an NSU and authorisation code it assigns and a receipt made from that amount; the cancellation (128) of a
 * confirmed purchase it approved (amount, date and NSU collected); the undoing (281) of an unconfirmed one (date and
 * NSU); the start-up initialisation (225); the reprint of the last receipt (012). finalizaTransacaoCTF confirms (1)
 * or undoes (0) the unconfirmed transaction of that number and date. Anything else is refused: amount or
 * instalments out of range (20), another operation or an unknown transaction (05), nothing to finalise (18).
 * Its transactions are kept in ctfclient.dat in the working folder, so unconfirmed ones outlive a restart.
 * arquivos: libctfclient.so
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX 1000

typedef struct {
    long nsu, host, aut, valor, nsuOrig;  /* nsuOrig: the purchase a cancellation cancels */
    int op, parcelas;
    char estado;                          /* P unconfirmed, C confirmed, D undone, E cancelled */
    char data[9], num[3], doc[21];
} Transacao;

static Transacao tr[MAX];
static int n, iniciado;

/* the fields it collects: code, size, prompt */
static const char *CAMPOS[][3] = {{"7008", "2", "NUMERO DE PARCELAS"}, {"7005", "12", "VALOR DA TRANSACAO ORIGINAL"},
    {"7161", "6", "DATA DA TRANSACAO ORIGINAL;(DDMMAA)"}, {"7012", "6", "NSU DA TRANSACAO ORIGINAL"}};

/* the transaction in progress */
static int op, decidido, perguntou, atual, mostra;  /* perguntou: 1 prompt shown, 2 field asked */
static long valor;
static char data[9], num[3], doc[21], dados[4][24], mensagem[64], final[3];
static const char *coleta = "", *campos = "";

static void salva(void)
{
    FILE *f = fopen("ctfclient.dat", "w");
    for (int i = 0; f && i < n; i++) {
        Transacao *t = &tr[i];
        fprintf(f, "%ld;%c;%d;%ld;%d;%s;%s;%ld;%ld;%ld;%s\n", t->nsu, t->estado, t->op, t->valor, t->parcelas,
                t->data, t->num, t->host, t->aut, t->nsuOrig, t->doc);
    }
    if (f) {
        fclose(f);
    }
}

static int novo(long v, int parcelas, long nsuOrig)
{
    time_t agora = time(NULL);
    if (n == MAX) {
        memmove(tr, tr + 1, --n * sizeof(Transacao));
    }
    Transacao *t = &tr[n];
    t->nsu = n ? tr[n - 1].nsu + 1 : 1;
    t->host = (t->nsu * 7919 + v * 104729 + agora) % 1000000000;
    t->aut = (t->host * 31 + t->nsu) % 1000000;
    t->valor = v;
    t->parcelas = parcelas;
    t->nsuOrig = nsuOrig;
    t->op = op;
    t->estado = 'P';
    strcpy(t->data, data);
    strcpy(t->num, num);
    strcpy(t->doc, doc);
    n++;
    salva();
    return n - 1;
}

/* the transaction of that NSU made on the date collected (DDMMYY), or -1 */
static int acha(long nsu)
{
    for (int i = n - 1; i >= 0; i--) {
        char *d = tr[i].data, ddmmaa[7] = {d[6], d[7], d[4], d[5], d[2], d[3], 0};
        if (tr[i].nsu == nsu && !strcmp(ddmmaa, dados[2])) {
            return i;
        }
    }
    return -1;
}

static void recusa(const char *codigo)
{
    strcpy(final, codigo);
    campos = "";
    mensagem[0] = 0;
    decidido = 1;
}

static void decide(void)
{
    int t, parcelado = op == 104 || op == 113, p = atoi(dados[0]);
    long nsu = atol(dados[3]);
    recusa("00");
    switch (op) {
    case 225:
        strcpy(mensagem, "CTF INICIALIZADO");
        return;
    case 101: case 104: case 112: case 113:
        if (valor <= 0 || (parcelado && (p < 2 || p > 99))) {
            recusa("20");
            return;
        }
        mostra = atual = novo(valor, parcelado ? p : 1, 0);
        campos = "7001 7005 7008 7031 7081 7095 7389 7302 7303 7384 ";
        break;
    case 128:
        t = acha(nsu);
        if (t < 0 || tr[t].estado != 'C' || tr[t].op == 128 || tr[t].valor != atol(dados[1])) {
            recusa("05");
            return;
        }
        mostra = atual = novo(tr[t].valor, tr[t].parcelas, nsu);
        campos = "7005 7031 7081 7095 7302 7303 7384 ";
        break;
    case 281:
        t = acha(nsu);
        if (t < 0 || tr[t].estado != 'P') {
            recusa(t < 0 ? "05" : "18");
            return;
        }
        tr[t].estado = 'D';
        salva();
        strcpy(mensagem, "TRANSACAO DESFEITA");
        return;
    case 12:
        for (mostra = n - 1; mostra >= 0 && tr[mostra].estado == 'D'; mostra--) {
        }
        if (mostra < 0) {
            recusa("05");
            return;
        }
        campos = "7302 7303 7384 ";
        break;
    default:
        recusa("05");
        return;
    }
    sprintf(mensagem, "TRANSACAO APROVADA;NSU %06ld AUT %06ld", tr[mostra].nsu, tr[mostra].aut);
}

static const char *descricao(const Transacao *t)
{
    return t->op == 101 ? "DEBITO A VISTA" : t->op == 104 ? "DEBITO PARCELADO" : t->op == 112 ? "CREDITO A VISTA"
            : t->op == 113 ? "CREDITO PARCELADO" : "CANCELAMENTO";
}

/* the value of a result field of the transaction shown */
static void campo(const char *codigo, char *s)
{
    Transacao *t = &tr[mostra];
    char parcelas[24] = "", original[40] = "";
    switch (atoi(codigo)) {
    case 7001: sprintf(s, "%02d", t->op % 100); break;
    case 7005: sprintf(s, "%ld", t->valor); break;
    case 7008: sprintf(s, "%d", t->parcelas); break;
    case 7031: sprintf(s, "%06ld", t->nsu); break;
    case 7081: sprintf(s, "%09ld", t->host); break;
    case 7095: sprintf(s, "%06ld", t->aut); break;
    case 7389: strcpy(s, "outros"); break;  /* no card was read: its brand is not known */
    case 7384:
        sprintf(s, "%s R$ %ld,%02ld NSU %06ld AUT %06ld", descricao(t), t->valor / 100, t->valor % 100, t->nsu, t->aut);
        break;
    default:
        if (t->parcelas > 1) {
            sprintf(parcelas, "PARCELAS: %d\\", t->parcelas);
        }
        if (t->nsuOrig) {
            sprintf(original, "NSU ORIGINAL: %06ld\\", t->nsuOrig);
        }
        sprintf(s, "AUTTAR - TERMINAL SIMULADO\\%s\\%s\\%sVALOR: R$ %ld,%02ld\\%sDOC: %s DATA: %.2s/%.2s/%.4s\\"
                "NSU: %06ld NSU HOST: %09ld\\AUTORIZACAO: %06ld\\", codigo[3] == '2' ? "VIA CLIENTE" : "VIA ESTABELECIMENTO",
                descricao(t), original, t->valor / 100, t->valor % 100, parcelas, t->doc, t->data + 6, t->data + 4,
                t->data, t->nsu, t->host, t->aut);
    }
}

void iniciaClientCTF(char *resultado, const char *identificacao, const char *versao, const char *nomeAplicacao,
                     const char *codigo, const char *protocolo, const char *ambiente, const char *modo,
                     const char *opcao, const char *parametros)
{
    FILE *f = fopen("ctfclient.dat", "r");
    for (n = 0; f && n < MAX; n++) {
        Transacao *t = &tr[n];
        if (fscanf(f, "%ld;%c;%d;%ld;%d;%8[^;];%2[^;];%ld;%ld;%ld;%20[^\n]\n", &t->nsu, &t->estado, &t->op,
                   &t->valor, &t->parcelas, t->data, t->num, &t->host, &t->aut, &t->nsuOrig, t->doc) != 11) {
            break;
        }
    }
    if (f) {
        fclose(f);
    }
    iniciado = 1;
    memcpy(resultado, "00", 2);
}

void iniciaTransacaoCTF(char *resultado, const char *operacao, const char *valorTransacao, const char *documento,
                        const char *dataCli, const char *numTrans)
{
    op = atoi(operacao);
    valor = atol(valorTransacao);
    snprintf(doc, sizeof doc, "%s", documento);
    snprintf(data, sizeof data, "%s", dataCli);
    snprintf(num, sizeof num, "%s", numTrans);
    coleta = op == 104 || op == 113 ? "0" : op == 128 ? "123" : op == 281 ? "23" : "";
    memset(dados, 0, sizeof dados);
    decidido = perguntou = 0;
    atual = mostra = -1;
    mensagem[0] = 0;
    memcpy(resultado, iniciado ? "00" : "02", 2);
}

void continuaTransacaoCTF(char *resultado, char *comando, char *num_sc, char *p_sc, char *tam_sc, char *aux)
{
    static char saida[1024];
    const char *res = "99", *cmd = "01", *codigo = "7000";
    char tamanho[6];

    if (!memcmp(comando, "08", 2)) {
        if (atual >= 0 && tr[atual].estado == 'P') {
            tr[atual].estado = 'D';
            salva();
        }
        recusa("06");
    } else if (!memcmp(comando, "07", 2) && perguntou == 2) {
        snprintf(dados[*coleta++ - '0'], sizeof dados[0], "%s", p_sc);
        perguntou = 0;
    }
    memset(p_sc, 0, strlen(p_sc));
    if (!decidido && *coleta) {
        const char **c = CAMPOS[*coleta - '0'];
        strcpy(saida, c[perguntou ? 1 : 2]);
        cmd = perguntou ? "07" : "01";
        codigo = c[0];
        perguntou = perguntou ? 2 : 1;
    } else {
        if (!decidido) {
            decide();
        }
        if (mensagem[0]) {
            strcpy(saida, mensagem);
            mensagem[0] = 0;
        } else if (*campos) {
            cmd = "00";
            codigo = campos;
            campo(campos, saida);
            campos += 5;
        } else {
            res = final;
            cmd = "00";
            strcpy(saida, final);
        }
    }
    memcpy(resultado, res, 2);
    memcpy(comando, cmd, 2);
    memcpy(num_sc, codigo, 4);
    strcpy(p_sc, saida);
    snprintf(tamanho, sizeof tamanho, "%05d", (int) strlen(saida));
    memcpy(tam_sc, tamanho, 5);
    *aux = '1';
}

void finalizaTransacaoCTF(char *resultado, const char *confirmar, const char *numTrans, const char *dataCli)
{
    int i = n - 1;
    while (i >= 0 && (tr[i].estado != 'P' || strcmp(tr[i].num, numTrans) || strcmp(tr[i].data, dataCli))) {
        i--;
    }
    if (!iniciado || i < 0) {
        memcpy(resultado, iniciado ? "18" : "02", 2);
        return;
    }
    tr[i].estado = *confirmar == '1' ? 'C' : 'D';
    for (int j = 0; tr[i].estado == 'C' && j < n; j++) {
        if (tr[j].nsu == tr[i].nsuOrig) {
            tr[j].estado = 'E';
        }
    }
    salva();
    memcpy(resultado, "00", 2);
}
