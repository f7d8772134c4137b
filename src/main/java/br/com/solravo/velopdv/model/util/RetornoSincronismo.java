package br.com.solravo.velopdv.model.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Resultado da cópia de tabelas do sincronismo: codRetorno 1 quando alguma tabela falhou, e quais.
 */
@Data
public class RetornoSincronismo {

    private int codRetorno;
    private List<String> tabelasErro = new ArrayList<>();
}
