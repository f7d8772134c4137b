package br.com.solravo.velopdv.teste;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Registra a fonte de icones antes de cada classe de teste, como o MainPDV faz antes de usar o Global
 * (o Global monta os seus icones ao carregar). Registrada para todos os testes por META-INF/services.
 */
public class FonteIcones implements BeforeAllCallback {

    @Override
    public void beforeAll(ExtensionContext context) {
        IconFontSwing.register(FontAwesome.getIconFont());
    }
}
