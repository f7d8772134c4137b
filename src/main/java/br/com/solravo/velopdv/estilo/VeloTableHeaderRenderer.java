package br.com.solravo.velopdv.estilo;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cabeçalho de coluna no estilo das tabelas do PDV: usa o renderer padrão do
 * cabeçalho da tabela (fonte e cor definidas nela) com o alinhamento da coluna.
 */
public class VeloTableHeaderRenderer implements TableCellRenderer {

    private final int alinhamento;

    public VeloTableHeaderRenderer(int alinhamento) {
        this.alinhamento = alinhamento;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
        Component c = r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(alinhamento);
        }
        return c;
    }
}
