package br.com.solravo.velopdv.tef.sitef;

import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;

import java.util.ArrayList;
import java.util.List;

/**
 * A leitura de um menu devolvido pela CliSiTef no buffer.
 * <p>
 * Os itens vêm separados por {@code ;}, cada um como {@code indice:texto[:codigo]}.
 * No comando 42, o que vem antes do primeiro {@code |} é a classe do menu.
 */
public final class SiTefMenu {

    /**
     * Uma opção do menu.
     */
    public static final class Item {

        /** O índice como veio no buffer. */
        public final String indice;
        /** O texto da opção. */
        public final String texto;
        /** O código do item de menu identificado, ou 0 quando este item não tem um. */
        public final int codigo;

        Item(String indice, String texto, int codigo) {
            this.indice = indice;
            this.texto = texto;
            this.codigo = codigo;
        }
    }

    private final List<Item> itens;
    private final String classe;

    private SiTefMenu(List<Item> itens, String classe) {
        this.itens = itens;
        this.classe = classe;
    }

    /**
     * Lê o menu do buffer.
     *
     * @param comando o comando da CliSiTef que trouxe este buffer.
     * @param buffer o buffer. {@code null} vale vazio.
     */
    public static SiTefMenu parse(int comando, String buffer) {
        String conteudo = (buffer != null) ? buffer : "";
        String classe = "";

        int barra = conteudo.indexOf('|');
        if (comando == 42 && barra >= 0) {
            classe = conteudo.substring(0, barra);
            conteudo = conteudo.substring(barra + 1);
        }

        List<Item> opcao = new ArrayList<Item>();
        for (String substr : conteudo.split(";")) {
            substr = substr.trim();
            if (substr.isEmpty()) {
                continue;
            }

            String[] partes = substr.split(":");
            String index = (partes.length > 0) ? partes[0].trim() : "";
            String nome = (partes.length > 1) ? partes[1].trim() : substr;
            int codigoProcessaMenu = 0;

            if (partes.length > 2) {
                codigoProcessaMenu = inteiro(partes[2]);
            }

            opcao.add(new Item(index, nome, codigoProcessaMenu));
        }

        return new SiTefMenu(opcao, classe);
    }

    /**
     * Os rótulos dos itens, na ordem do menu, para exibir ao operador.
     */
    public String[] rotulos() {
        String[] ret = new String[itens.size()];
        for (int i = 0; i < itens.size(); i++) {
            Item item = itens.get(i);
            ret[i] = ElevaTEFOpcoes.rotulo(item.indice, item.texto);
        }
        return ret;
    }

    /**
     * O índice do item na posição (a partir de 1); fora da lista, a própria posição.
     */
    public String indiceDaPosicao(int posicao) {
        if ((posicao >= 1) && (posicao <= itens.size())) {
            return itens.get(posicao - 1).indice;
        }
        return Integer.toString(posicao);
    }

    public List<Item> itens() {
        return itens;
    }

    /**
     * Se algum item traz o código de menu identificado.
     */
    public boolean identificado() {
        for (Item item : itens) {
            if (item.codigo > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A versão que vai para o log: a classe e as opções lidas.
     */
    public String paraLog() {
        StringBuilder sb = new StringBuilder();
        if (!classe.isEmpty()) {
            sb.append("classe=").append(classe).append(' ');
        }
        for (Item item : itens) {
            sb.append('[').append(item.indice).append(']').append(item.texto);
            if (item.codigo > 0) {
                sb.append("(cod=").append(item.codigo).append(')');
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    private static int inteiro(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
