/*
 * Shows the local velopdvsincapi records not yet marked as sent, grouped by type, and lets the
 * user push them to the API or pull updates from the server. The constructor builds the Swing
 * layout, stores the grouping query in a static field and loads the table through
 * consultaPendentesLista into the private table model. sincronizar sends each record from
 * SincApiDAO.listarLogsEnvioManual, writes the result back to isEnviado and reloads the table.
 * forcarPull runs Global.syncServer.forcarSincronizacao on a SwingWorker while a modal loading
 * popup blocks the screen, then compares sync ids to report how many packages arrived.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.SincApiService;
import br.com.solravo.velopdv.conf.ConexaoManager;
import br.com.solravo.velopdv.dao.SincApiDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.RetornoSincronismoAPI;
import br.com.solravo.velopdv.model.SincTipoJson;
import br.com.solravo.velopdv.model.VeloPdvSincApi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

public final class SincronizacaoEnvioNovo extends JDialog {

    /**
     * Taken from tbJsons in the constructor, so it is set only after initComponents has installed
     * the model.
     */
    private ParcelasReceberTableModel dtm;
    private Connection conexaoConsulta = null;
    /**
     * Static, so every instance shares it; the constructor assigns it before the first query, and
     * consultaPendentesLista prepares whatever text it holds.
     */
    private static String consultaResgistrosPendentesPorTipo = "";
    /**
     * The connection, statement and result set are fields so the finally block in
     * consultaPendentesLista can close all three; each call reassigns them.
     */
    private PreparedStatement stmConsulta = null;
    private ResultSet rs = null;
    /**
     * Assigned in forcarPull right after the worker starts, and disposed later by the timer that
     * done schedules.
     */
    private PopCarregando popCarregando = null;
    /**
     * Sync id read just before a pull, used afterwards to count how many new packages arrived.
     */
    private int lastSyncId = 0;

    /**
     * Order matters: initComponents must create the table before its model is read, and the query
     * must be stored before alimentaTabela runs it.
     */
    public SincronizacaoEnvioNovo(java.awt.Frame parent, boolean modal) throws SQLException {
        super(parent, modal);
        initComponents();
        dtm = (ParcelasReceberTableModel) tbJsons.getModel();
        getContentPane().setBackground(Color.WHITE);
        setLocationRelativeTo(getParent());
        consultaResgistrosPendentesPorTipo = defineConsulta();
        alimentaTabela();
    }

    /**
     * Grouping by both tipo and isEnviado can give two rows for one type: three records of type X
     * with isEnviado 0 and one with isEnviado 2 yield (X, 3, Pendente) and (X, 1, Erro). Records
     * with isEnviado 1 are left out entirely.
     */
    public String defineConsulta() {
        String consulta = " SELECT "
                + "          tipo, "
                + "          COUNT(*) as quantidade, "
                + "          IF(isEnviado = 0, 'Pendente', 'Erro') as situacao "
                + " FROM "
                + "          velopdvsincapi "
                + " WHERE "
                + "          isEnviado <> 1 "
                + " GROUP BY "
                + "          tipo, isEnviado ";
        return consulta;
    }

    /**
     * Builds one SincTipoJson per grouped row; any failure is logged together with the SQL text
     * and an empty list is returned, so the table just shows no rows.
     */
    public List<SincTipoJson> consultaPendentesLista() throws SQLException {
        List<SincTipoJson> lista = new ArrayList<SincTipoJson>();
        try {
            conexaoConsulta = ConexaoManager.getConnexaoLocal();
            stmConsulta = conexaoConsulta.prepareStatement(consultaResgistrosPendentesPorTipo);
            rs = stmConsulta.executeQuery();
            while (rs.next()) {
                SincTipoJson json = new SincTipoJson(
                        rs.getString("tipo"),
                        rs.getInt("quantidade"),
                        rs.getString("situacao"));
                lista.add(json);
            }
            return lista;
        } catch (Exception e) {
            VeloLog.logErro("Não foi possivel verificar os registros pendentes : \n" + consultaResgistrosPendentesPorTipo, e);
            return new ArrayList<SincTipoJson>();
        } finally {
            // Runs on success and on failure, releasing this call's connection resources.
            ConexaoManager.fechar(stmConsulta, rs, conexaoConsulta);
        }
    }

    /**
     * Replaces the model's rows with a fresh query result; errors are logged and the old rows
     * stay.
     */
    public void alimentaTabela() throws SQLException {
        try {
            dtm.setLinhas(consultaPendentesLista());
        } catch (Exception e) {
            VeloLog.logErro("Erro ao alimentar a tabela", e);
        }
    }

    public void sincronizar() throws SQLException {
        List<VeloPdvSincApi> lista = SincApiDAO.listarLogsEnvioManual();
        // With nothing to send, the user gets an error-styled dialog and the table is not
        // reloaded.
        if (lista.isEmpty()) {
            JOptionPane.showMessageDialog(null, "Não há mais informações para serem enviadas", "Atenção", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // 1 when the API reports success, 2 otherwise; the grouping query shows the 2 as Erro and,
        // since it is not 1, still counts the record as pending.
        int situacaoUpdate = 0;
        for (int i = 0; lista.size() > i; i++) {
            RetornoSincronismoAPI ret = SincApiService.enviarManual(lista.get(i));
            if (ret.situacaoOk()) {
                situacaoUpdate = 1;
            } else {
                situacaoUpdate = 2;
            }
            // Each record opens its own local connection after the API call returns, so the result
            // is stored before the next record is sent.
            Connection conexaoAtualiza = ConexaoManager.getConnexaoLocal();
            PreparedStatement stmAtualiza = null;
            try {
                // Marks only the record just sent, identified by its veloPdvSincApiId.
                stmAtualiza = conexaoAtualiza.prepareStatement("UPDATE velopdvsincapi SET isEnviado = ? WHERE veloPdvSincApiId = ? ");
                stmAtualiza.setInt(1, situacaoUpdate);
                stmAtualiza.setInt(2, lista.get(i).getVeloPdvSincApiId());
                stmAtualiza.execute();
            } catch (Exception e) {
            }
            // Closes this record's statement and connection before moving to the next record.
            ConexaoManager.fechar(stmAtualiza, conexaoAtualiza);
        }
        // Shown once after the loop has handled every record, whatever each send returned.
        JOptionPane.showMessageDialog(null, "Sincronização realizada.", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
        // Reloads the grouped counts so rows marked 1 disappear and rows marked 2 move to Erro.
        alimentaTabela();
    }

    private void initComponents() {

        btnSincronizar = new JButton();
        btnSair = new JButton();
        jLabel2 = new JLabel();
        pnParcelas = new JScrollPane();
        tbJsons = new JTable();
        btnPuxar = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(516, 410));
        // Escape closes the dialog through formKeyPressed; the listener sits on the dialog itself,
        // so it only sees keys while the dialog has focus.
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        // With no layout manager, each component is placed by the setBounds call that follows it.
        getContentPane().setLayout(null);

        btnSincronizar.setBackground(Global.cor1);
        btnSincronizar.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        btnSincronizar.setForeground(new Color(255, 255, 255));
        btnSincronizar.setText("Enviar");
        btnSincronizar.setPreferredSize(new Dimension(151, 46));
        btnSincronizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSincronizarActionPerformed(evt);
            }
        });
        getContentPane().add(btnSincronizar);
        btnSincronizar.setBounds(330, 300, 130, 40);

        btnSair.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        btnSair.setText("Sair");
        btnSair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(30, 300, 130, 40);

        jLabel2.setFont(new Font("Tahoma", 0, 20)); // NOI18N
        jLabel2.setForeground(new Color(112, 112, 112));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Deseja sincronizar as informações pendentes?");
        jLabel2.setToolTipText("");
        jLabel2.setAutoscrolls(true);
        jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        getContentPane().add(jLabel2);
        jLabel2.setBounds(10, 20, 480, 25);

        pnParcelas.setBackground(new Color(255, 255, 255));
        pnParcelas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        tbJsons.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        // The constructor later reads this model back from the table and casts it.
        tbJsons.setModel(new ParcelasReceberTableModel());
        tbJsons.getTableHeader().setResizingAllowed(false);
        tbJsons.getTableHeader().setReorderingAllowed(false);
        tbJsons.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                tbJsonsMouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                tbJsonsMousePressed(evt);
            }
        });
        pnParcelas.setViewportView(tbJsons);

        getContentPane().add(pnParcelas);
        pnParcelas.setBounds(10, 80, 480, 200);

        btnPuxar.setBackground(Global.cor1);
        btnPuxar.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        btnPuxar.setForeground(new Color(255, 255, 255));
        btnPuxar.setText("Receber");
        btnPuxar.setPreferredSize(new Dimension(151, 46));
        btnPuxar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPuxarActionPerformed(evt);
            }
        });
        getContentPane().add(btnPuxar);
        btnPuxar.setBounds(180, 300, 130, 40);

        pack();
    }

    /**
     * A SQLException from sincronizar is logged through java.util.logging and no message is shown.
     */
    private void btnSincronizarActionPerformed(ActionEvent evt) {
        try {
            sincronizar();
        } catch (SQLException ex) {
            Logger.getLogger(SincronizacaoEnvioNovo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void btnSairActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void formKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }

    private void tbJsonsMouseExited(MouseEvent evt) {
    }

    private void tbJsonsMousePressed(MouseEvent evt) {
    }

    private void btnPuxarActionPerformed(ActionEvent evt) {
        forcarPull();
    }

    /**
     * Starts the forced pull in the background and blocks the screen with the loading popup until
     * the delayed check closes it.
     */
    public void forcarPull() {
        // Snapshot taken before the pull so the later comparison counts only what this pull
        // brought in.
        lastSyncId = SincApiDAO.getLastSyncId();
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                System.out.println("Tentando sincronizar...");
                Global.syncServer.forcarSincronizacao();
                return "Concluído.";
            }

            @Override
            protected void process(List chunks) {
            }

            // Runs on the event thread once doInBackground finishes; its result is never read with
            // get.
            @Override
            protected void done() {
                ActionListener action = new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        popCarregando.dispose();
                        int newId = SincApiDAO.getLastSyncId();
                        // Example: a snapshot of 10 and a new id of 13 reports 3 packages
                        // received; an equal or lower id reports nothing to pull.
                        if (lastSyncId < newId) {
                            JOptionPane.showMessageDialog(null, "Pdv atualizado.\n "
                                    + (newId - lastSyncId) + " pacotes de informação recebidos.",
                                    "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(null, "Não há informações para puxar para o PDV no momento.",
                                    "Atenção", JOptionPane.ERROR_MESSAGE);

                        }
                    }
                };

                // One-shot delay of 4000 ms before the popup closes and the sync id is checked
                // again.
                Timer timer = new Timer(4000, action);
                timer.setRepeats(false);
                timer.start();
            }
        };
        // The worker is started before the popup is shown, because setVisible on a modal dialog
        // blocks this thread until the popup is disposed.
        sw1.execute();
        popCarregando = new PopCarregando(PrincipalView.getPrincipal(), true);
        popCarregando.setVisible(true);
    }

    /**
     * Read-only model with three columns, Tipo, Quantidade and Situação, filled from SincTipoJson
     * rows.
     */
    private class ParcelasReceberTableModel extends AbstractTableModel {

        private List<SincTipoJson> linhas;
        private final String[] colunas = new String[]{"Tipo", "Quantidade", "Situação"};

        public ParcelasReceberTableModel() {
            linhas = new ArrayList<SincTipoJson>();
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the table.
         */
        public ParcelasReceberTableModel(List<SincTipoJson> lista) {
            linhas = new ArrayList<SincTipoJson>(lista);
        }

        @Override
        public int getColumnCount() {
            return colunas.length;
        }

        @Override
        public int getRowCount() {
            return linhas.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return colunas[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The Integer class for the quantity column lets JTable render and sort it as a
            // number.
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return Integer.class;
                case 2:
                    return String.class;
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            SincTipoJson jsons = linhas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return jsons.getTipo();
                case 1:
                    return jsons.getQuantidade();
                case 2:
                    return jsons.getSituacao();
                default:
                    throw new IndexOutOfBoundsException("columnIndex out of bounds");
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            SincTipoJson sincJson = linhas.get(rowIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public SincTipoJson getSincTipoJson(int indiceLinha) {
            return linhas.get(indiceLinha);
        }

        /**
         * Appends at the end and notifies only the new last index; with 4 rows already present,
         * the new row is index 4.
         */
        public void addSincTipoJson(SincTipoJson sincJson) {
            linhas.add(sincJson);
            int ultimoIndice = getRowCount() - 1;
            fireTableRowsInserted(ultimoIndice, ultimoIndice);
        }

        public void removeSincTipoJson(int indiceLinha) {
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        /**
         * Notifies the range of appended rows: 4 existing rows plus 2 added fire rows 4 to 5.
         */
        public void addListaSincTipoJson(List<SincTipoJson> estacoes) {
            int tamanhoAntigo = getRowCount();
            linhas.addAll(estacoes);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        public void limpar() {
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        /**
         * Returns the live list, so changes made by the caller bypass table notifications.
         */
        public List<SincTipoJson> getLinhas() {
            return linhas;
        }

        /**
         * Keeps the given list itself, not a copy, and fires a full data change so the JTable
         * reads the row count again.
         */
        public void setLinhas(List<SincTipoJson> linhas) {
            this.linhas = linhas;
            fireTableDataChanged();
        }
    }
    /**
     * Created and placed by initComponents.
     */
    private JButton btnPuxar;
    private JButton btnSair;
    private JButton btnSincronizar;
    private JLabel jLabel2;
    private JScrollPane pnParcelas;
    private JTable tbJsons;
}
