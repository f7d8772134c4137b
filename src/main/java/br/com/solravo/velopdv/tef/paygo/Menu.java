package br.com.solravo.velopdv.tef.paygo;

import br.com.solravo.velopdv.tef.visual.ElevaTEFOpcoes;
import br.com.paygo.interop.PWGetData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Menu que o PayGo pede ao operador num PWGetData do tipo MENU.
 */
public class Menu {

    private final PWGetData getData;

    public Menu(PWGetData getData) {
        this.getData = getData;
    }

    /**
     * As opções na ordem do PayGo: o valor a devolver (PW_iAddParam) e o rótulo a exibir, numerado pela posição
     * para o operador escolher pelo teclado
     */
    public Map<String, String> build() {
        Map<String, String> opcoes = new LinkedHashMap<>();
        for (int i = 0; i < getData.getNumOpcoesMenu(); i++) {
            opcoes.put(getData.getValorMenu(i).trim(), ElevaTEFOpcoes.rotulo(i + 1, getData.getTextoMenu(i).trim()));
        }
        return opcoes;
    }
}
