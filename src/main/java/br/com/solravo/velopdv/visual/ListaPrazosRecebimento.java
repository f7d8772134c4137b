/*
 * Shows the payment terms available for an amount received, each with its instalment value and
 * total, and lets the operator pick one. The constructor builds the table and its model, stores
 * the terms and amount, and then calls limparCampos. That method computes the instalment and total
 * on each PrazoRecebimento and appends the terms to the model. A double click or Enter on a row
 * stores the term in prazoSelecionado, copies the checkbox into Global.exibirEditarParcelas and
 * closes; Escape closes without a choice. The nested table model supplies three columns, and the
 * renderer formats the money columns.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.PrazoRecebimento;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Lista prazos de recebimento e calcula o valor das parcelas
 */
public class ListaPrazosRecebimento extends JDialog {

    /**
     * The same instance that initComponents installs on the table, cast back so rows can be
     * appended and read as PrazoRecebimento.
     */
    private ListaPrazosTableModel dtm;
    /**
     * Base amount from which every term's instalments are computed.
     */
    private BigDecimal valorRecebido;
    private PrazoRecebimento prazoSelecionado;
    /**
     * The caller's own list; limparCampos writes into its elements, so the caller also sees the
     * computed instalment and total.
     */
    public List<PrazoRecebimento> prazos;

    public ListaPrazosRecebimento(Frame parent, boolean modal, List<PrazoRecebimento> prazos, BigDecimal valorRecebido) {
        super(parent, modal);
        initComponents();
        setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
        getContentPane().setBackground(Color.WHITE);
        this.prazos = prazos;
        // Must come after initComponents, which creates the model. prazos and valorRecebido must
        // also be set before limparCampos reads them.
        dtm = (ListaPrazosTableModel) dgPrazoRecebimento.getModel();
        this.valorRecebido = valorRecebido;
        limparCampos();
    }

    public PrazoRecebimento getPrazoSelecionado() {
        return prazoSelecionado;
    }

    public void setPrazoSelecionado(PrazoRecebimento prazoSelecionado) {
        this.prazoSelecionado = prazoSelecionado;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        dgPrazoRecebimento = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        chkExibirEditarParcelas = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new Color(255, 255, 255));
        setMinimumSize(new Dimension(644, 680));
        setResizable(false);
        getContentPane().setLayout(null);

        dgPrazoRecebimento.setDefaultRenderer(BigDecimal.class, new dgPrazoRecebimentoCustomRenderer());
        dgPrazoRecebimento.setDefaultRenderer(String.class, new dgPrazoRecebimentoCustomRenderer());
        dgPrazoRecebimento.setFont(new Font("Tahoma", 1, 18));
        dgPrazoRecebimento.setForeground(new Color(85, 85, 85));
        dgPrazoRecebimento.setModel(new ListaPrazosTableModel());
        dgPrazoRecebimento.setRowHeight(30);
        dgPrazoRecebimento.setSelectionBackground(Global.cor1);
        dgPrazoRecebimento.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dgPrazoRecebimento.setShowHorizontalLines(false);
        dgPrazoRecebimento.setShowVerticalLines(false);
        dgPrazoRecebimento.setTableHeader(null);
        dgPrazoRecebimento.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                dgPrazoRecebimentoMouseClicked(evt);
            }
        });
        dgPrazoRecebimento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                dgPrazoRecebimentoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dgPrazoRecebimento);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 80, 600, 500);

        jLabel1.setFont(new Font("Tahoma", 1, 14));
        jLabel1.setForeground(new Color(112, 112, 112));
        jLabel1.setText("Seleção de prazos");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 130, 20);

        jLabel2.setFont(new Font("Tahoma", 1, 12));
        jLabel2.setForeground(new Color(112, 112, 112));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Total");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(520, 60, 90, 15);

        jLabel3.setFont(new Font("Tahoma", 1, 12));
        jLabel3.setForeground(new Color(112, 112, 112));
        jLabel3.setText("Parcelamento");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 60, 110, 15);

        jLabel4.setFont(new Font("Tahoma", 1, 12));
        jLabel4.setForeground(new Color(112, 112, 112));
        jLabel4.setText("Valor da parcela");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(320, 60, 110, 15);

        chkExibirEditarParcelas.setFont(new Font("Tahoma", 1, 12));
        chkExibirEditarParcelas.setForeground(new Color(112, 112, 112));
        chkExibirEditarParcelas.setText("Exibir/Editar Parcelas");
        getContentPane().add(chkExibirEditarParcelas);
        chkExibirEditarParcelas.setBounds(460, 580, 160, 25);

        pack();
    }

    private void dgPrazoRecebimentoMouseClicked(MouseEvent evt) {
        // Needs a double click on a selected row; a single click only moves the selection.
        if (evt.getClickCount() > 1 && dgPrazoRecebimento.getSelectedRow() > -1) {
            prazoSelecionado = dtm.getPrazoRecebimento(dgPrazoRecebimento.getSelectedRow());
            // The checkbox is read only at the moment a term is chosen, so closing with Escape
            // leaves the global as it was.
            Global.exibirEditarParcelas = chkExibirEditarParcelas.isSelected();
            dispose();
        }
    }

    private void dgPrazoRecebimentoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == evt.VK_ENTER) {
            if (dgPrazoRecebimento.getSelectedRow() > -1) {
                prazoSelecionado = dtm.getPrazoRecebimento(dgPrazoRecebimento.getSelectedRow());
                Global.exibirEditarParcelas = chkExibirEditarParcelas.isSelected();
                dispose();
            }
        } else if (evt.getKeyCode() == evt.VK_ESCAPE) {
            // Closes without a choice, so getPrazoSelecionado returns null unless
            // setPrazoSelecionado was called earlier.
            dispose();
        }
    }

    /**
     * Equal-instalment formula: the rate is given in percent, scaled to 10 decimals, and the
     * result is rounded HALF_UP to cents. For 1000 at 2% over 3 instalments, fator = 1.061208,
     * numerador = 0.02122416 and denominador = 0.061208, giving 346.75. A zero rate or zero
     * numParcelas makes the denominator zero and divide throws ArithmeticException, so
     * limparCampos calls this only for positive rates.
     */
    public BigDecimal calcularParcelaComposta(PrazoRecebimento pr) {
        BigDecimal valor = this.valorRecebido; // valor financiado
        int n = pr.getNumParcelas(); // número de parcelas
        BigDecimal taxa = pr.getTaxaJuros().divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP); // taxa em decimal

        BigDecimal fator = BigDecimal.ONE.add(taxa).pow(n); // (1 + i)^n
        BigDecimal numerador = taxa.multiply(fator); // i * (1 + i)^n
        BigDecimal denominador = fator.subtract(BigDecimal.ONE); // (1 + i)^n - 1

        BigDecimal parcela = valor.multiply(numerador)
                .divide(denominador, 2, RoundingMode.HALF_UP); // arredonda para 2 casas

        return parcela;
    }

    /**
     * Sets instalment and total on every term from valorRecebido, then appends all terms to the
     * model, so a second call would add the rows again.
     */
    private void limparCampos() {
        for (PrazoRecebimento pr : prazos) {
            // compareTo returns 1 only when the rate is above zero, so zero and negative rates
            // take the interest-free split below.
            if (pr.getTaxaJuros().compareTo(BigDecimal.ZERO) == 1) {
                // Type 1 uses the compound instalment formula. Any other type compounds the whole
                // amount and splits it evenly: 1000 at 2% over 3 gives 1061.208 / 3 = 353.74 each.
                if (pr.getTipoJuros() == 1) {
                    pr.setValorParcela(this.calcularParcelaComposta(pr)); 
                    // Total is instalment times count, so it carries the instalment rounding:
                    // 346.75 × 3 = 1040.25.
                    pr.setTotal(pr.getValorParcela().multiply(new BigDecimal(pr.getNumParcelas())));
                } else {
                    // valor * (1 + taxa/100)^n dividido em n parcelas
                    pr.setValorParcela(this.valorRecebido.multiply(
                            pr.getTaxaJuros()
                                    .divide(new BigDecimal(100), 10, RoundingMode.HALF_UP)
                                    .add(BigDecimal.ONE)
                                    .pow(pr.getNumParcelas())
                    ).divide(new BigDecimal(pr.getNumParcelas()), 2, RoundingMode.HALF_UP));
                    // Likewise 353.74 × 3 = 1061.22, slightly above the unrounded 1061.208.
                    pr.setTotal(pr.getValorParcela().multiply(new BigDecimal(pr.getNumParcelas())));
                }
            } else {
                // Without interest the total is the exact amount while the instalment is rounded:
                // 100 over 3 gives 33.33 per instalment but a total of 100. A numParcelas of zero
                // makes the division below throw ArithmeticException.
                pr.setTotal(this.valorRecebido);
                pr.setValorParcela(this.valorRecebido.divide(new BigDecimal(pr.getNumParcelas()), 2, RoundingMode.HALF_UP));
            }
        }
        dtm.addListaDePrazos(prazos);
    }

    /**
     * Read-only model over a list of PrazoRecebimento, one row per term. Its columns are the prazo
     * text, the instalment value and the total, and their declared classes decide which renderer
     * JTable uses.
     */
    private class ListaPrazosTableModel extends AbstractTableModel {

        /**
         * Armazena todas as linhas do table model
         */
        private List<PrazoRecebimento> linhas;

        /**
         * Array de colunas
         */
        private String[] colunas = new String[]{
            "", "", ""};

        /**
         * Construtores
         */
        public ListaPrazosTableModel() {
            linhas = new ArrayList<>();
        }

        public ListaPrazosTableModel(List<PrazoRecebimento> lista) {
            // Copies the given list, so later changes to that list do not reach the table.
            linhas = new ArrayList<>(lista);
        }

        /**
         * Retorna a quantidade de colunas definidas
         *
         * @return
         */
        @Override
        public int getColumnCount() {
            return colunas.length;
        }

        /**
         * Retorna a quantidade de linhas
         *
         * @return
         */
        @Override
        public int getRowCount() {
            return linhas.size();
        }

        /**
         * Retorna o nome da coluna em determinado índice
         *
         * @param columnIndex
         * @return
         */
        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        /**
         * Retorna a classe da coluna em determinado índice
         *
         * @param columnIndex
         * @return
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 0 maps to the String renderer and columns 1 and 2 to the BigDecimal renderer;
            // both renderers are set in initComponents.
            switch (columnIndex) {

                case 0:
                    return String.class;
                case 1:
                    return BigDecimal.class;
                case 2:
                    return BigDecimal.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        /**
         * Retorna o valor da linha e determinada coluna
         *
         * @param rowIndex
         * @param columnIndex
         * @return
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            PrazoRecebimento prazoRecebimento = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return prazoRecebimento.getPrazo();
                case 1:
                    return prazoRecebimento.getValorParcela();
                case 2:
                    return prazoRecebimento.getTotal();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        /**
         * Atribui o valor de determinada coluna para uma linha
         *
         * @param aValue
         * @param rowIndex
         * @param columnIndex
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Stores nothing and only notifies listeners; since isCellEditable returns false, the
            // table offers no cell editing.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
         * Determina se uma célula é editável ou não
         *
         * @param rowIndex
         * @param columnIndex
         * @return
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Retorna o prazo de recebimento em determinado índice da linha
         *
         * @param indiceLinha
         * @return
         */
        public PrazoRecebimento getPrazoRecebimento(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        /**
         * Adiciona um prazo de recebimento à tabela
         *
         * @param prazoRecebimento
         */
        public void addPrazoRecebimento(PrazoRecebimento prazoRecebimento) {
            linhas.add(prazoRecebimento);
            int ultimoIndice = getRowCount() - 1;
            // Reports only the appended last row, so the table repaints just that row.
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        /**
         * Remove um prazo de recebimento da tabela
         *
         * @param indiceLinha
         */
        public void removePrazoRecebimento(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Appends after the existing rows and reports the inserted range; 2 existing rows plus 3
         * new ones fires rows 2 to 4.
         */
        public void addListaDePrazos(List<PrazoRecebimento> prazos) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(prazos);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        /**
         * Limpa a tabela
         */
        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        /**
         * Determina se a tabela está vazia ou não
         *
         * @return
         */
        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<PrazoRecebimento> getLinhas() {
            // Returns the internal list itself, so changes made through it fire no table events.
            return linhas;
        }

        public void setLinhas(List<PrazoRecebimento> linhas) {
            // Keeps the given list without copying it and tells the table that all data changed.
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }

    private class dgPrazoRecebimentoCustomRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The default renderer first applies selection colours, font and the raw value text,
            // which the lines below then override.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // This renderer instance is reused for every cell, so both branches set alignment;
            // otherwise a text cell could inherit right alignment from a previous money cell.
            if (value.getClass() == BigDecimal.class) {
                setText(Global.formataValor.format(value));
                setHorizontalAlignment(SwingConstants.RIGHT);
                setHorizontalTextPosition(SwingConstants.RIGHT);
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
                setHorizontalTextPosition(SwingConstants.LEFT);
            }
            return this;
        }
    }

    // Variables declaration 
    private JCheckBox chkExibirEditarParcelas;
    private JTable dgPrazoRecebimento;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    // End of variables declaration     
}
