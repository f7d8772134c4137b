/* Stand-in for the D-TEF client library dposdrv (libdposdrv outside Windows), which tef/dtef/TefSharedLibrary loads
 * with JNA from the working folder; written from its callers (ElevaDTEF, ElevaDTEFEvents, TefManager, ElevaTEFUtils).
 * arquivos: liblibdposdrv.so
 * (the file name JNA maps "libdposdrv" to)
 *
 * It does the card host's part from what it is given: through the callbacks the PDV registers (RegPDV*) it shows the
 * messages, offers the credit plans (a vista, parcelado loja/adm) and the administrative menu, and asks the numbers and
 * values; it approves a purchase of the amount given with an NSU and authorisation code it assigns, writes the receipt
 * of that amount as <NSU>.<PDV> and R<NSU>.<PDV> in the coupon folder of dpos.ini ([DIRETORIOS] CUPONS, the file the
 * PDV reads: C:\Windows\dpos.ini, outside Windows a file of that name in the working folder) and answers the
 * transaction log (ObtemLogUltimaTransacao). ConfirmaCartao* confirms a transaction it approved; one left unconfirmed
 * is undone by FinalizaTransacao and by InicializaDPOS (the start after a restart). The administrative function
 * cancels a confirmed purchase (NSU and amount typed); the cancellation is confirmed like a purchase. Anything else
 * (amount 0, unknown transaction) is refused. Its transactions are kept in dposdrv-transacoes.txt in the working folder.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define ARQUIVO "dposdrv-transacoes.txt"
#define DPOS_INI "C:\\Windows\\dpos.ini"

typedef struct {
    char nsu[7], tipo[4], estado, operacao[3], aut[7], nsuHost[10], dataHora[16], nsuOrig[7];
    long centavos;
    int parcelas;
} Transacao;  /* estado: P pendente, C confirmada, D desfeita, X cancelada */

static Transacao trans[5000], ultima;
static int qtd, temUltima, modoDesfazimento = 1;

#define REGISTRA(nome) static void *cb##nome; void RegPDV##nome(void *f) { cb##nome = f; }
REGISTRA(DisplayTerminal) REGISTRA(DisplayErro) REGISTRA(Mensagem) REGISTRA(SelecionaOpcao) REGISTRA(EntraNumero)
REGISTRA(EntraValor) REGISTRA(OperacaoCancelada) REGISTRA(ProcessaMensagens)
/* registered by the PDV, not called by this stand-in */
#define IGNORA(nome) void RegPDV##nome(void *f) { (void) f; }
IGNORA(Beep) IGNORA(SolicitaConfirmacao) IGNORA(EntraCartao) IGNORA(EntraDataValidade) IGNORA(EntraData)
IGNORA(EntraCodigoSeguranca) IGNORA(SetaOperacaoCancelada) IGNORA(EntraString) IGNORA(ConsultaAVS)
IGNORA(MensagemAdicional) IGNORA(ImagemAdicional) IGNORA(EntraCodigoBarras) IGNORA(EntraCodigoBarrasLido)
IGNORA(MensagemAlerta) IGNORA(PreviewComprovante) IGNORA(SelecionaPlanos) IGNORA(SelecionaPlanosEx)

static void texto(void *cb, const char *msg) { if (cb) ((void (*)(const char *)) cb)(msg); }

static int cancelado(void) { return cbOperacaoCancelada && ((int (*)(void)) cbOperacaoCancelada)() != 0; }

static int recusa(const char *motivo) { texto(cbDisplayErro, motivo); return -2; }

/* option 1..n of "[1,"A"]#[2,"B"]", 0 if the operator gave up */
static int opcao(const char *titulo, const char *opcoes) {
    int escolhida = 1;
    if (cbSelecionaOpcao && ((int (*)(const char *, const char *, int *)) cbSelecionaOpcao)(titulo, opcoes, &escolhida) != 0)
        return 0;
    return escolhida;
}

static long numero(const char *rotulo, int maxDigitos) {
    char buf[64] = "";
    if (!cbEntraNumero || ((int (*)(const char *, char *, int, int, int, int, int)) cbEntraNumero)(rotulo, buf, 0, 0, 1, maxDigitos, 0) != 0)
        return -1;
    return atol(buf);
}

static long centavosDe(const char *valor) {
    long c = 0;
    for (; valor && *valor; valor++)
        if (isdigit((unsigned char) *valor)) c = c * 10 + (*valor - '0');
    return c;
}

static void iniValor(const char *secao, const char *chave, char *saida, size_t tam) {
    char linha[512], atual[128] = "";
    FILE *f = fopen(DPOS_INI, "r");
    for (; f && fgets(linha, sizeof linha, f);) {
        linha[strcspn(linha, "\r\n")] = 0;
        char *igual = strchr(linha, '=');
        int fim = igual ? (int) (igual - linha) : 0;
        while (fim > 0 && linha[fim - 1] == ' ') fim--;
        if (linha[0] == '[') {
            snprintf(atual, sizeof atual, "%.*s", (int) strcspn(linha + 1, "]"), linha + 1);
        } else if (igual && !strcasecmp(atual, secao) && fim == (int) strlen(chave) && !strncasecmp(linha, chave, fim)) {
            snprintf(saida, tam, "%s", igual + 1);
            break;
        }
    }
    if (f) fclose(f);
}

static void carrega(void) {
    char linha[256];
    FILE *f = fopen(ARQUIVO, "r");
    for (qtd = 0; f && qtd < 5000 && fgets(linha, sizeof linha, f); qtd++) {
        Transacao *t = &trans[qtd];
        memset(t, 0, sizeof *t);
        sscanf(linha, "%6[^;];%3[^;];%c;%ld;%d;%2[^;];%6[^;];%9[^;];%15[^;];%6[^;\n]", t->nsu, t->tipo, &t->estado,
               &t->centavos, &t->parcelas, t->operacao, t->aut, t->nsuHost, t->dataHora, t->nsuOrig);
    }
    if (f) fclose(f);
}

static void grava(void) {
    FILE *f = fopen(ARQUIVO, "w");
    for (int i = 0; f && i < qtd; i++)
        fprintf(f, "%s;%s;%c;%ld;%d;%s;%s;%s;%s;%s\n", trans[i].nsu, trans[i].tipo, trans[i].estado, trans[i].centavos,
                trans[i].parcelas, trans[i].operacao, trans[i].aut, trans[i].nsuHost, trans[i].dataHora,
                trans[i].nsuOrig[0] ? trans[i].nsuOrig : "-");
    if (f) fclose(f);
}

static Transacao *busca(const char *nsu) {
    for (int i = 0; i < qtd; i++)
        if (!strncmp(trans[i].nsu, nsu, 6)) return &trans[i];
    return NULL;
}

static void desfazPendentes(void) {
    for (int i = 0; i < qtd; i++)
        if (trans[i].estado == 'P') {
            trans[i].estado = 'D';
            fprintf(stderr, "dposdrv: transacao NSU %s (%s, %ld centavos) desfeita: nao confirmada\n", trans[i].nsu,
                    trans[i].tipo, trans[i].centavos);
        }
    grava();
}

/* a new approved transaction: NSU, authorisation, receipt files and the log of the last transaction */
static Transacao *aprova(const char *tipo, long centavos, const char *operacao, int parcelas, const char *nsuOrig,
                         const char *descricao, unsigned char *ret) {
    int maior = 0;
    time_t agora = time(NULL);
    struct tm *tm = localtime(&agora);
    for (int i = 0; i < qtd; i++)
        if (atoi(trans[i].nsu) > maior) maior = atoi(trans[i].nsu);
    if (qtd >= 5000) return NULL;
    Transacao *t = &trans[qtd++];
    memset(t, 0, sizeof *t);
    snprintf(t->nsu, sizeof t->nsu, "%06u", (unsigned) maior % 999999u + 1);
    snprintf(t->tipo, sizeof t->tipo, "%s", tipo);
    snprintf(t->operacao, sizeof t->operacao, "%s", operacao);
    snprintf(t->aut, sizeof t->aut, "%06lu", (unsigned long) (atol(t->nsu) * 7919 + centavos * 31 + agora) % 1000000u);
    snprintf(t->nsuHost, sizeof t->nsuHost, "%09ld", (long) (agora % 1000) * 1000000 + atol(t->nsu));
    strftime(t->dataHora, sizeof t->dataHora, "%d%m%Y%H%M%S", tm);
    snprintf(t->nsuOrig, sizeof t->nsuOrig, "%s", nsuOrig ? nsuOrig : "");
    t->estado = 'P';
    t->centavos = centavos;
    t->parcelas = parcelas;
    grava();
    ultima = *t;
    temUltima = 1;
    memcpy(ret, t->nsu, 6);

    char pasta[400] = ".", pdv[16] = "1", nome[512], corpo[1024], data[32];
    iniValor("DIRETORIOS", "CUPONS", pasta, sizeof pasta);
    iniValor("EQUIPAMENTO", "Numero PDV", pdv, sizeof pdv);
    strftime(data, sizeof data, "%d/%m/%Y %H:%M:%S", tm);
    snprintf(corpo, sizeof corpo, "%s\nVALOR: R$ %ld,%02ld\n%s%s%sDATA: %s\nAUT: %s  NSU HOST: %s\nNSU D-TEF: %s\n",
             descricao, centavos / 100, centavos % 100, nsuOrig ? "NSU ORIGINAL: " : "", nsuOrig ? nsuOrig : "",
             nsuOrig ? "\n" : "", data, t->aut, t->nsuHost, t->nsu);
    snprintf(nome, sizeof nome, "%s/%s.%03d", pasta, t->nsu, atoi(pdv));
    FILE *f = fopen(nome, "w");
    if (f) {
        fprintf(f, "VIA DO CLIENTE\n%sVIA DO ESTABELECIMENTO\n%s", corpo, corpo);
        fclose(f);
    }
    snprintf(nome, sizeof nome, "%s/R%s.%03d", pasta, t->nsu, atoi(pdv));
    if ((f = fopen(nome, "w"))) {
        fprintf(f, "%s R$ %ld,%02ld AUT %s NSU %s\n", descricao, centavos / 100, centavos % 100, t->aut, t->nsu);
        fclose(f);
    }
    texto(cbDisplayTerminal, "TRANSACAO APROVADA");
    return t;
}

static int compra(const char *tipo, const char *descricao, const char *cValor, unsigned char *ret) {
    long centavos = centavosDe(cValor);
    char msg[128], operacao[3] = "AV";
    int parcelas = 1;
    carrega();
    if (centavos <= 0) return recusa("VALOR INVALIDO");
    snprintf(msg, sizeof msg, "%s\nR$ %ld,%02ld", descricao, centavos / 100, centavos % 100);
    texto(cbMensagem, msg);
    texto(cbDisplayTerminal, "INSIRA OU PASSE O CARTAO");
    for (int i = 0; i < 10; i++) {  /* the card is read while the operator can still give up */
        if (cbProcessaMensagens) ((void (*)(void)) cbProcessaMensagens)();
        if (cancelado()) return recusa("OPERACAO CANCELADA");
        usleep(100000);
    }
    if (!strcmp(tipo, "CCR")) {
        int plano = opcao("FORMA DE PAGAMENTO", "[1,\"A VISTA\"]#[2,\"PARCELADO LOJA\"]#[3,\"PARCELADO ADM\"]");
        if (plano == 0 || cancelado()) return recusa("OPERACAO CANCELADA");
        if (plano > 1) {
            parcelas = (int) numero("NUMERO DE PARCELAS", 2);
            if (parcelas < 2 || parcelas > 12) return recusa("NUMERO DE PARCELAS INVALIDO");
            strcpy(operacao, plano == 2 ? "FL" : "FA");
            snprintf(msg, sizeof msg, "%s PARCELADO %s %dX", descricao, plano == 2 ? "LOJA" : "ADM", parcelas);
            descricao = msg;
        }
    }
    return aprova(tipo, centavos, operacao, parcelas, NULL, descricao, ret) ? 0 : recusa("TRANSACAO NEGADA");
}

int TransacaoCartaoCredito(const char *cValor, const char *cDataHora, unsigned char *ret) { (void) cDataHora; return compra("CCR", "CARTAO DE CREDITO", cValor, ret); }
int TransacaoCartaoDebito(const char *cValor, const char *cDataHora, unsigned char *ret) { (void) cDataHora; return compra("CDB", "CARTAO DE DEBITO", cValor, ret); }
int TransacaoCartaoVoucher(const char *cValor, const char *cDataHora, unsigned char *ret) { (void) cDataHora; return compra("CCV", "CARTAO VOUCHER", cValor, ret); }

int TransacaoFuncoesAdministrativas(const char *cValor, const char *cDataHora, unsigned char *ret, const char *cMsg) {
    char valor[64] = "";
    (void) cValor; (void) cDataHora; (void) cMsg;
    carrega();
    texto(cbMensagem, "FUNCOES ADMINISTRATIVAS");
    if (opcao("FUNCOES ADMINISTRATIVAS", "[1,\"CANCELAMENTO DE VENDA\"]") != 1) return recusa("OPERACAO CANCELADA");
    long nsu = numero("NSU DA TRANSACAO", 6);
    if (nsu < 0) return recusa("OPERACAO CANCELADA");
    if (!cbEntraValor || ((int (*)(const char *, char *, const char *, const char *)) cbEntraValor)(
            "VALOR DA TRANSACAO", valor, "000000000001", "999999999999") != 0)
        return recusa("OPERACAO CANCELADA");
    char chave[8];
    snprintf(chave, sizeof chave, "%06lu", (unsigned long) nsu % 1000000u);
    Transacao *orig = busca(chave);
    if (!orig || orig->estado != 'C' || !strcmp(orig->tipo, "CNC") || orig->centavos != centavosDe(valor))
        return recusa("TRANSACAO NAO ENCONTRADA");
    return aprova("CNC", orig->centavos, "AV", 1, orig->nsu, "CANCELAMENTO DE VENDA", ret) ? 0 : recusa("TRANSACAO NEGADA");
}

int ObtemLogUltimaTransacao(char *log) {
    if (!temUltima) return -1;
    int estendido = !strncmp(log, "LOGESTENDIDO", 12);
    memset(log, ' ', 256);
    log[256] = 0;
    if (estendido) {
        memcpy(log + 74, "0000", 4);  /* brand: the card is not known here */
    } else {
        char campo[32];
        memcpy(log + 10, ultima.tipo, 3);
        memcpy(log + 13, ultima.dataHora, 8);
        memcpy(log + 21, ultima.dataHora + 8, 6);
        char pdv[16] = "1";
        iniValor("EQUIPAMENTO", "Numero PDV", pdv, sizeof pdv);
        snprintf(campo, sizeof campo, "%03d", atoi(pdv));
        memcpy(log + 29, campo, 3);
        memcpy(log + 102, ultima.operacao, 2);
        snprintf(campo, sizeof campo, "%02d", ultima.parcelas);
        memcpy(log + 104, campo, 2);
        memcpy(log + 151, ultima.nsuHost, 9);
        memcpy(log + 160, ultima.nsu, 6);
        memcpy(log + 166, ultima.aut, 6);
    }
    return 0;
}

static int confirma(const unsigned char *nsu, const char *tipo) {
    carrega();
    Transacao *t = busca((const char *) nsu);
    if (!t || (tipo && strcmp(t->tipo, tipo)) || (t->estado != 'P' && t->estado != 'C')) return -1;
    Transacao *orig = strcmp(t->tipo, "CNC") ? NULL : busca(t->nsuOrig);
    if (t->estado == 'P' && orig) orig->estado = 'X';
    t->estado = 'C';
    grava();
    return 0;
}

int ConfirmaCartaoCredito(const unsigned char *nsu) { return confirma(nsu, "CCR"); }
int ConfirmaCartaoDebito(const unsigned char *nsu) { return confirma(nsu, "CDB"); }
int ConfirmaCartaoVoucher(const unsigned char *nsu) { return confirma(nsu, "CCV"); }
int ConfirmaCartao(const unsigned char *nsu) { return confirma(nsu, NULL); }

int FinalizaTransacao(void) {
    carrega();
    if (modoDesfazimento == 1) desfazPendentes();
    return 0;
}

/* the start: what an earlier run left unconfirmed is undone */
int InicializaDPOS(void) { return FinalizaTransacao(); }

int ConfiguraModoDesfazimento(int iModo) {
    modoDesfazimento = iModo;
    return 0;
}

int ConfiguraFluxoExternoDTEF5(void) { return 0; }
