/*
 * Lets the operator pick one option from each optional group of a kit product and hands the picks
 * back. The constructor loads the kit groups through ProdutoDAO. It lays out a heading label per
 * group, and a label plus a radio button per option, on a null-layout panel inside a scroll pane,
 * recording each radio button in componentMap. On confirm, confirmarKitOpcoes maps each selected
 * button back to its ProdutoKit, fills in product and unit price, collects it in
 * listaDeComponentesSelecionados, adds its extra value to the static total guardaValorAdicional
 * and closes. Callers read both results after the dialog closes.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.model.ProdutoKit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class ListaKitOpcoes extends JDialog {

    /**
     * Holds only radio buttons, and confirmarKitOpcoes casts every value to JRadioButton, so
     * anything else stored here breaks the confirm step.
     */
    private HashMap<String, Object> componentMap;
    private List<ProdutoKit> listaDeComponentesDoKit;
    /**
     * Starts as an empty list. It stays empty when Escape is pressed on the confirm button, and
     * becomes null when Escape is pressed on the scroll pane, so callers must handle both.
     */
    private List<ProdutoKit> listaDeComponentesSelecionados;
    /**
     * Static, so it is shared by every dialog instance. Each confirm adds the chosen options'
     * extra values to it, and only setGuardaValorAdicional resets it.
     */
    private static BigDecimal guardaValorAdicional = BigDecimal.ZERO;
    /**
     * Created by the field initializer, before the constructor body calls initComponents, which
     * installs it as the scroll pane's vertical bar.
     */
    JScrollBar JScrollBar = new JScrollBar();
    
    private JButton btnConfirmar;
    private JScrollPane grdKitOpcoes;
    private JPanel jPanel1;
    private JLabel txtProdutoNome;

    public ListaKitOpcoes(JFrame parent, boolean modal, int produtoId, String produtoNome) {
        super(parent, modal);
        initComponents();
        // Centres the dialog on the screen, then shifts it 150 pixels to the right.
        setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2 + 150, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
        getContentPane().setBackground(Color.white);

        grdKitOpcoes.getViewport().setBackground(Color.white);
        grdKitOpcoes.setBorder(BorderFactory.createEmptyBorder());
        grdKitOpcoes.setLayout(null);

        jPanel1.setBorder(BorderFactory.createEmptyBorder());
        jPanel1.setLayout(null);

        txtProdutoNome.setText(produtoNome);

        componentMap = new HashMap<>();
        listaDeComponentesSelecionados = new ArrayList<>();

        // Counts the rows laid out so far; each heading and each option takes one 35-pixel row,
        // and the final count also sizes the panel.
        int contadorComponente = 0;

        // Each returned ProdutoKit is one group: getOpcao gives its heading and getProdutoKitOpcao
        // its options. Options are addressed by these two list indices (group i, option x) from
        // here on.
        listaDeComponentesDoKit = ProdutoDAO.carregaKitComOpcao(produtoId);
        for (int i = 0; i < listaDeComponentesDoKit.size(); i++) {  
            JLabel lblNomeOpcional = new JLabel(listaDeComponentesDoKit.get(i).getOpcao());
            lblNomeOpcional.setSize(660, 40);
            lblNomeOpcional.setFont(new Font("Tahoma", 1, 18));
            lblNomeOpcional.setForeground(new Color(50, 50, 50));
            lblNomeOpcional.setBackground(new Color(210, 210, 210));
            lblNomeOpcional.setBorder(new EmptyBorder(2, 10, 2, 2));
            lblNomeOpcional.setOpaque(true);
            // Headings sit 5 pixels into their row and options 10, so in a kit with one group the
            // heading is at y=5 and its first option at 1*35+10=45.
            lblNomeOpcional.setLocation(10, contadorComponente * 35 + 5);
            jPanel1.add(lblNomeOpcional, java.lang.Integer.valueOf(0), contadorComponente);

            // A separate group per heading makes that heading's options mutually exclusive while
            // different headings stay independent.
            ButtonGroup rbgOpcionais = new ButtonGroup();
            contadorComponente++;
            for (int x = 0; x < listaDeComponentesDoKit.get(i).getProdutoKitOpcao().size(); x++) { 
                // Quantity shows two decimals and value shows Global.numCasaDecValor decimals,
                // both rounded HALF_DOWN with a comma as the decimal mark; a quantity of 1.5
                // appears as "1,50".
                JLabel lblNomeProdutoOpcao = new JLabel(listaDeComponentesDoKit.get(i).getProdutoKitOpcao().get(x).getDescricaoProdutoKit()
                        + " - Qtd: " + listaDeComponentesDoKit.get(i).getProdutoKitOpcao().get(x).getQuantidadeKit().setScale(2, RoundingMode.HALF_DOWN).toString().replace(".", ",")
                        + " - R$: " + listaDeComponentesDoKit.get(i).getProdutoKitOpcao().get(x).getValorAdicionaKit().setScale(Global.numCasaDecValor, RoundingMode.HALF_DOWN).toString().replace(".", ","));
                lblNomeProdutoOpcao.setSize(590, 40);
                lblNomeProdutoOpcao.setAlignmentX(0.5f);
                lblNomeProdutoOpcao.setLocation(10, contadorComponente * 35 + 10);
                lblNomeProdutoOpcao.setFont(new Font("Tahoma", 1, 16));
                lblNomeProdutoOpcao.setForeground(new Color(112, 112, 112));
                jPanel1.add(lblNomeProdutoOpcao, java.lang.Integer.valueOf(0), contadorComponente);
                
                
                JRadioButton rbOpcao = new JRadioButton("");
                rbOpcao.setSize(30, 35);
                // Preselecting the first option means every group with at least one option yields
                // exactly one pick on confirm.
                rbOpcao.setSelected(x == 0 ? true : false);
                rbOpcao.setLocation(610, contadorComponente * 35 + 10);
                rbOpcao.setFont(new Font("Tahoma", 1, 20));
                rbOpcao.setForeground(new Color(112, 112, 112));
                rbOpcao.setName("opcao-"+i+"-"+x);
                rbgOpcionais.add(rbOpcao);
                // chave "opcao-<indice do kit>-<indice da opcao>", lida em confirmarKitOpcoes
                componentMap.put("opcao-"+i+"-"+x, rbOpcao);
                
                jPanel1.add(rbOpcao, java.lang.Integer.valueOf(1), contadorComponente);
                contadorComponente++;
            }
        }
        
        
        Dimension scrolBarMaxSize = new Dimension(20, 100);
        
        grdKitOpcoes.getVerticalScrollBar().setMaximumSize(scrolBarMaxSize);
        Dimension newPreferedSize = new Dimension(0,0);
        // Height is rows times 40, a little more than the 35-pixel row step. Two groups of three
        // options give 8 rows and a 320-pixel panel, replacing the 900 set in initComponents so
        // the scroll range follows the content.
        newPreferedSize.setSize(640, contadorComponente * 40 );
        jPanel1.setPreferredSize(newPreferedSize);
        
    }

    private void initComponents() {

        txtProdutoNome = new JLabel();
        btnConfirmar = new JButton();
        grdKitOpcoes = new JScrollPane();
        jPanel1 = new JPanel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/imgs/logo.png")).getImage());
        setMinimumSize(new Dimension(700, 690));
        setResizable(false);
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });
        getContentPane().setLayout(null);

        txtProdutoNome.setBackground(new Color(255, 255, 255));
        txtProdutoNome.setFont(new Font("Tahoma", 1, 24));
        txtProdutoNome.setForeground(new Color(112, 112, 112));
        getContentPane().add(txtProdutoNome);
        txtProdutoNome.setBounds(10, 10, 650, 70);

        btnConfirmar.setBackground(Global.cor1);
        btnConfirmar.setFont(new java.awt.Font("Tahoma", 1, 18));
        btnConfirmar.setForeground(new java.awt.Color(255, 255, 255));
        btnConfirmar.setText("Confirmar (F5)");
        btnConfirmar.setPreferredSize(new java.awt.Dimension(200, 31));
        btnConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnConfirmarActionPerformed(evt);
            }
        });
        btnConfirmar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnConfirmarKeyPressed(evt);
            }
        });
        getContentPane().add(btnConfirmar);
        btnConfirmar.setBounds(450, 580, 200, 50);

        grdKitOpcoes.setBackground(new java.awt.Color(255, 255, 255));
        grdKitOpcoes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        grdKitOpcoes.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        grdKitOpcoes.setAutoscrolls(true);
        grdKitOpcoes.setMaximumSize(new java.awt.Dimension(660, 460));
        grdKitOpcoes.setVerticalScrollBar(JScrollBar);
        grdKitOpcoes.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                grdKitOpcoesKeyPressed(evt);
            }
        });

        jPanel1.setAutoscrolls(true);
        jPanel1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jPanel1.setMinimumSize(new java.awt.Dimension(640, 480));
        jPanel1.setPreferredSize(new java.awt.Dimension(640, 900));

        grdKitOpcoes.setViewportView(jPanel1);

        getContentPane().add(grdKitOpcoes);
        grdKitOpcoes.setBounds(10, 90, 660, 460);
        grdKitOpcoes.getAccessibleContext().setAccessibleName("");

        pack();
    }

    private void formComponentMoved(ComponentEvent evt) {
        // Any move event puts the dialog back at screen centre, without the 150-pixel shift used
        // in the constructor.
        this.setLocation((Global.SCREEN_SIZE.width - this.getWidth()) / 2, (Global.SCREEN_SIZE.height - this.getHeight()) / 2);
    }

    private void btnConfirmarKeyPressed(java.awt.event.KeyEvent evt) {
        // Escape here closes without touching the selection list, which stays the empty list
        // created in the constructor.
        if (evt.getKeyCode() == evt.VK_ESCAPE) {
            dispose();
        } else if (evt.getKeyCode() == evt.VK_F5) {
            // The action handler ignores its event, so passing null makes F5 act like a click.
            btnConfirmarActionPerformed(null);
        }
    }

    private void btnConfirmarActionPerformed(java.awt.event.ActionEvent evt) {
        confirmarKitOpcoes();
    }

    private void grdKitOpcoesKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == evt.VK_ESCAPE) {
            listaDeComponentesSelecionados = null;
            dispose();
        }
    }

    /**
     * Walks componentMap in HashMap order, so the result need not follow kit order. Each selected
     * key "opcao-i-x" splits into ["opcao", i, x], which selects option x of group i. That same
     * object is filled in and added, so the changes also show in listaDeComponentesDoKit.
     */
    private void confirmarKitOpcoes(){
        for (Map.Entry<String,Object> componente : componentMap.entrySet()) {
            if(((JRadioButton)componente.getValue()).isSelected()){
                ProdutoKit tmpProdutoKit = listaDeComponentesDoKit.get(Integer.parseInt(componente.getKey().split("-")[1])).getProdutoKitOpcao().get(Integer.parseInt(componente.getKey().split("-")[2]));
                BigDecimal produtoKitValorAdicional = tmpProdutoKit.getValorAdicionaKit();
                BigDecimal produtoKitQuantidadeAdicional = tmpProdutoKit.getQuantidadeKit();
                
                guardaValorAdicional = guardaValorAdicional.add(produtoKitValorAdicional); 
                
                // Looks the product up by id and grade, using the active price table's id, or 0
                // when Global.tabelaPreco is null.
                tmpProdutoKit.setProduto(ProdutoDAO.pesquisaProduto("", tmpProdutoKit.getProdutoId(), tmpProdutoKit.getProdutoGradeId(), Global.tabelaPreco != null ? Global.tabelaPreco.getProdutoTabelaPrecoId() : 0));
                // The option's extra value becomes its unit price, so an option without a
                // surcharge carries a unit price of zero.
                tmpProdutoKit.setValorUnitario(produtoKitValorAdicional);
                tmpProdutoKit.setQuantidadeKit(produtoKitQuantidadeAdicional);
                
                listaDeComponentesSelecionados.add(tmpProdutoKit);
            }
        }
        dispose();
    }
    
    public List<ProdutoKit> getListaDeComponentesSelecionados(){
        return listaDeComponentesSelecionados;
    }

    public static BigDecimal getGuardaValorAdicional() {
        return guardaValorAdicional;
    }

    /**
     * The only way to reset the shared total, e.g. to BigDecimal.ZERO; otherwise it keeps growing
     * across dialogs.
     */
    public static void setGuardaValorAdicional(BigDecimal guardaValorAdicional) {
        ListaKitOpcoes.guardaValorAdicional = guardaValorAdicional;
    }

    
}
