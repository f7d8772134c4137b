/*
 * Builds the main sales window of a Swing point-of-sale screen and keeps it in step with Global
 * settings. The window holds a barcode field, quantity and price fields, an item table and action
 * buttons, all placed at fixed pixel positions and then moved by estiloPdv, screen width and an
 * INI scaling flag. Most user actions are handed straight to static methods of Principal,
 * VendaController and Atalhos, so this class keeps only display state. The item table's model
 * holds VendaProduto rows, drawn by PanelCellRenderer beside a ButtonColumn options button.
 * dgItensTableModel stays null until formWindowOpened runs, so code that reads it must run after
 * the window has opened.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.config.UnirestConfig;
import br.com.solravo.velopdv.conf.DataSource;
import br.com.solravo.velopdv.dao.TouchDAO;
import br.com.solravo.velopdv.estilo.FormataCodBarras;
import br.com.solravo.velopdv.estilo.FormataQuantidade;
import br.com.solravo.velopdv.estilo.FormataValor;
import br.com.solravo.velopdv.estilo.MascaraQtd;
import br.com.solravo.velopdv.estilo.MascaraValor;
import br.com.solravo.velopdv.geral.Atalhos;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.geral.InicializacaoController;
import br.com.solravo.velopdv.geral.Principal;
import br.com.solravo.velopdv.geral.PrincipalController;
import br.com.solravo.velopdv.geral.VendaController;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.GrupoProdutoTouch;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.VendaProduto;
import br.com.solravo.velopdv.util.IniFiles;
import br.com.solravo.velopdv.visual.touch.RendererTouch;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import keeptoo.KGradientPanel;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * The static field principal caches one instance for getPrincipal(). The content pane and every
 * panel built here use a null layout, so each component has fixed bounds. That is why
 * carregaLayoutInicial, componentResize and ajustaTela move and resize components one by one
 * instead of relying on a layout manager.
 */
public final class PrincipalView extends javax.swing.JFrame {

    /**
     * Taken from Global.imageicon when the instance is built and set as the frame icon before any
     * component exists.
     */
    private final Image icon = Global.imageicon.getImage();

    /**
     * Loaded by file name, so the path is resolved against the working directory and not the
     * classpath. When the file cannot be read, ImageIcon reports a width and height of -1, and
     * recarregarFundoLoja tests for that before using the size.
     */
    private final ImageIcon imgBack = new ImageIcon("imgs/fundo.jpg");
    /**
     * Scaling to the image's own width and height keeps its original size. The label joins the
     * content pane only in the estiloPdv 1 branch of carregaLayoutInicial or in
     * recarregarFundoLoja.
     */
    private final JLabel background = new JLabel(new ImageIcon(imgBack.getImage().getScaledInstance(
            imgBack.getIconWidth(), imgBack.getIconHeight(), Image.SCALE_DEFAULT)));

    /**
     * Classpath image shared by the render and edit buttons of ButtonColumn, so every row's
     * options button shows the same icon object.
     */
    private final ImageIcon imgBtnOpcoes = new ImageIcon(getClass().getResource("/imgs/dots-vertical.png"));

    /**
     * Background image for the other layouts, read from the working directory like imgBack.
     */
    private final ImageIcon imgBackGeral = new ImageIcon("imgs/velo_o.png");
    /**
     * In the 1190-wide branch of carregaLayoutInicial it is placed at half the frame height. The
     * constructor hides it when Global.isCustom is 1, and recarregarFundoPadrao may later replace
     * its icon.
     */
    private final JLabel backgroundGeral = new JLabel(new ImageIcon(imgBackGeral.getImage().getScaledInstance(
            imgBackGeral.getIconWidth(), imgBackGeral.getIconHeight(), Image.SCALE_DEFAULT)));
    /**
     * Holds the custom logo scaled to 78 pixels high, set in the constructor and shown in
     * lblLogoVelo1.
     */
    private ImageIcon scaledImage;

    /**
     * Screen width divided by the 1190-pixel design width. Only componentResize sets it, so it
     * stays 0.0 unless scaling is on; the renderer reads it only when Global.isScaledPDV is true.
     * Example: a 1920-wide screen gives 1920 / 1190 ≈ 1.613.
     */
    private double scaleWidth;
    /**
     * Screen height divided by the 788-pixel design height, used for heights, font sizes and row
     * heights. Example: 1080 / 788 ≈ 1.371, so a 24-point font becomes (int) 32.89 = 32.
     */
    private double scaleHeight;

    /**
     * Filled by the first call to getPrincipal(). The constructor stays public, so an instance
     * built with new directly is not stored here.
     */
    private static PrincipalView principal = null;

// <editor-fold defaultstate="collapsed" desc="Variables">
    private javax.swing.JButton btnAcrescimoItem;
    private javax.swing.JButton btnAguardando;
    private javax.swing.JButton btnAguardar;
    private javax.swing.JLabel btnAjuda;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCancelarItem;
    private javax.swing.JButton btnCliente;
    private javax.swing.JButton btnDescontoItem;
    private javax.swing.JButton btnFinalizar;
    private javax.swing.JButton btnFinalizarRapido;
    /**
     * Toggles Global.isContingencia when clicked; its text and colours come from
     * atualizarBotaoContingencia.
     */
    public javax.swing.JButton btnIsOnline;
    private javax.swing.JButton btnObservacao;
    private javax.swing.JLabel btnPesquisar;
    private javax.swing.JButton btnRemover;
    /**
     * Two-column table: column 0 is drawn by PanelCellRenderer and column 1 by ButtonColumn. It
     * has no table header, so the lblHeader labels in pnItens play that role.
     */
    public javax.swing.JTable dgItens;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel9;
    public javax.swing.JLabel lblBonusCliente;
    public javax.swing.JLabel lblCaixa;
    public javax.swing.JLabel lblCliente;
    public javax.swing.JLabel lblClienteEndereco;
    public javax.swing.JLabel lblDesc;
    public javax.swing.JLabel lblDescricao;
    public javax.swing.JLabel lblDescricaoMercado;
    private javax.swing.JLabel lblHeaderNumItem;
    private javax.swing.JLabel lblHeaderProduto;
    private javax.swing.JLabel lblHeaderTotal;
    public javax.swing.JLabel lblImagemProduto;
    public javax.swing.JLabel lblLimiteDisponivel;
    public javax.swing.JLabel lblLogoVelo;
    public javax.swing.JLabel lblLogoVelo1;
    public javax.swing.JLabel lblNumPedido;
    public javax.swing.JLabel lblOperador;
    public javax.swing.JLabel lblPDV;
    public javax.swing.JLabel lblPontosCliente;
    private javax.swing.JLabel lblPrecoUnitario;
    private javax.swing.JLabel lblQuantidade;
    public javax.swing.JLabel lblStatusAPI;
    public javax.swing.JLabel lblStatusAPIIcon;
    public javax.swing.JLabel lblTabelaPreco;
    public javax.swing.JLabel lblTotalDesconto;
    public javax.swing.JLabel lblTotalItens;
    public javax.swing.JLabel lblTotalItensCancelados;
    public javax.swing.JLabel lblVendedor;
    private javax.swing.JLabel lblVendedorDesc;
    private javax.swing.JLabel lblVendedorDesc1;
    private javax.swing.JLabel lblVersao;
    private javax.swing.JSeparator lineHeader;
    public javax.swing.JPanel pnCliente;
    /**
     * Gradient header bar, 80 pixels high. ajustaTela stretches it to the full frame width when
     * scaling is off.
     */
    private KGradientPanel pnDescricao;
    public javax.swing.JPanel pnItens;
    public javax.swing.JPanel pnPrincipal;
    public javax.swing.JPanel pnTotal;
    public javax.swing.JScrollPane spItens;
    /**
     * Pressing Enter sends its trimmed text to VendaController.vender; txtCodBarrasKeyTyped
     * filters which characters can be typed.
     */
    public javax.swing.JTextField txtCodBarras;
    public javax.swing.JTextField txtPrecoTotal;
    public javax.swing.JTextField txtPrecoUnitario;
    public javax.swing.JTextField txtQuantidade;
    /**
     * A JLabel, despite its prefix. It shows the receipt total and starts at "R$ 0,00".
     */
    public javax.swing.JLabel txtTotalCupom;
    // End of variables declaration//GEN-END:variables
// </editor-fold>
    public DGItensTableModel dgItensTableModel;
    /**
     * Null until the first carregarGruposTouch call, which uses that null as its signal to build
     * both touch lists once.
     */
    private JList<Object> lstGruposTouch;
    private JList<Object> lstProdutosTouch;

    /**
     * The order of the steps matters. initComponents must create every component before the layout
     * steps touch them, and isScaledPDV must run last because componentResize multiplies whatever
     * bounds and fonts the earlier steps left.
     */
    public PrincipalView() {
        setIconImage(icon);
        // After this call every declared component exists, and the content pane holds pnDescricao
        // and pnPrincipal.
        initComponents();
        carregaLayoutInicial();
        // Centres the frame and fixes the table column widths. It needs dgItens and its model's
        // two columns, so it must follow initComponents.
        carregaTamanhoTela();
        UnirestConfig.configure();
        // Fills Global.CPU_NAME, MAC_ADDRESS, MB_NS, BIOS_NS and DISK_NS. It starts an external
        // process and waits for its output, so the constructor does not continue until that read
        // returns.
        getInfoHardware();

        // With isCustom set to 1 the bundled logo and the default background are hidden; otherwise
        // the custom logo label is hidden.
        if (Global.isCustom == 1) {
            lblLogoVelo.setVisible(false);
            backgroundGeral.setVisible(false);
        } else {
            lblLogoVelo1.setVisible(false);
        }

        // One exception: when isCustom is 1 but Global.imagemLogo is still the bundled logo's
        // path, the bundled label is shown and the custom label stays hidden.
        if (Global.isCustom == 1 && "imgs/velo-logo-pedido-curto.png".equals(Global.imagemLogo)) {
            lblLogoVelo1.setVisible(false);
            lblLogoVelo.setVisible(true);
        } else {
            try {
                // A width of -1 tells getScaledInstance to keep the aspect ratio, so only the
                // height is fixed at 78. Example: a 300x120 logo becomes 195x78.
                scaledImage = new ImageIcon(new ImageIcon(Global.imagemLogo).getImage()
                        .getScaledInstance(-1, 78, Image.SCALE_SMOOTH));
                lblLogoVelo1.setIcon(scaledImage);
            } catch (Exception e) {
                // Only logged, so a bad logo path leaves the label with the icon from
                // initComponents and construction goes on.
                VeloLog.logErro("Não foi possivel carregar a imagem do logo");
            }
        }

        // Global.isOcultarFinalizacaoRapida equal to 1 hides the quick-finish button; any other
        // value leaves it as the layout set it.
        if (Global.isOcultarFinalizacaoRapida == 1) {
            btnFinalizarRapido.setVisible(false);
        }

        // Must be the last step. componentResize multiplies current sizes and locations, so layout
        // changes made after it would not be scaled, and calling it twice would scale everything
        // twice.
        isScaledPDV();
    }

    /**
     * Puts placeholder text in the labels, hides panels that formWindowOpened shows later, and
     * then applies one of three fixed layouts. The layout is picked by Global.estiloPdv, the
     * screen width and Global.isScaledPDV.
     */
    private void carregaLayoutInicial() {
        // "Aguarde..." stays in both labels until other code replaces it.
        lblDescricaoMercado.setText("Aguarde...");
        lblDescricao.setText("Aguarde...");
        // The version label reads DataSource.versaoPdv with a "v" prefix.
        lblVersao.setText("v" + DataSource.versaoPdv);

        txtPrecoTotal.setVisible(false);
        lblDescricaoMercado.setVisible(false);

        // Hidden until formWindowOpened makes it visible, so the frame shows only the header while
        // it is being built.
        pnPrincipal.setVisible(false);
        pnCliente.setVisible(false);
        lblDesc.setVisible(false);

        btnAjuda.setVisible(false);

        // Starts with no product image; mostrarLogoPdv may later put the PDV logo here.
        lblImagemProduto.setIcon(null);

        // The estiloPdv 1 layout: a full background image, most buttons hidden, and fields placed
        // over the picture at fixed coordinates.
        if (Global.estiloPdv == 1) {
            //Setando o layout padrão para o responsivo
            background.setBounds(0, 0, imgBack.getIconWidth(), imgBack.getIconHeight());
            // Appended after pnDescricao and pnPrincipal. Swing paints the child at index 0 on
            // top, so the image lands behind both panels.
            getContentPane().add(background);

            // UIManager defaults are read when a component's UI is installed. These accent colours
            // therefore reach components created later, such as dialogs; the components already
            // built here keep their look unless their UI is updated.
            UIManager.put("TextPane.selectionBackground", new ColorUIResource(Global.cor1));
            UIManager.put("TextField.selectionBackground", new ColorUIResource(Global.cor1));

            UIManager.put("Component.arc", 10);
            UIManager.put("Panel.arc", 15);

            UIManager.put("Button.default.borderColor", new ColorUIResource(Global.cor1));
            UIManager.put("Component.focus", new ColorUIResource(Global.cor1));
            UIManager.put("textHighlight", new ColorUIResource(Global.cor1));
            UIManager.put("Objects.Blue", new ColorUIResource(Global.cor1));
            UIManager.put("Component.linkColor", new ColorUIResource(Global.cor1));
            UIManager.put("Actions.Blue", new ColorUIResource(Global.cor1));
            UIManager.put("RadioButton.select", new ColorUIResource(Global.cor1));
            UIManager.put("RadioButton.light", new ColorUIResource(Global.cor1));
            UIManager.put("RadioButton.focus", new ColorUIResource(Global.cor1));

            // Hides the same seven action buttons as esconderBotoesAcaoLoja, plus btnAjuda,
            // because this layout is driven from the keyboard.
            btnAguardando.setVisible(false);
            btnAguardar.setVisible(false);
            btnAjuda.setVisible(false);
            btnCancelar.setVisible(false);
            btnCliente.setVisible(false);
            btnFinalizar.setVisible(false);
            btnFinalizarRapido.setVisible(false);
            btnObservacao.setVisible(false);
            // Moves the contingency button to a fixed point, since the button row it sat beside is
            // hidden.
            btnIsOnline.setLocation(800, 680);

            // The total price field appears only in this layout; carregaLayoutInicial hid it above
            // for every other layout.
            txtPrecoTotal.setVisible(true);

            // Removes the header bar and the field captions, which the background image is
            // expected to provide, and moves the table's header labels into a shorter strip.
            pnDescricao.setVisible(false);
            lblQuantidade.setVisible(false);
            lblPrecoUnitario.setVisible(false);
            lblVendedor.setVisible(false);
            lblVendedorDesc.setVisible(false);
            btnCancelarItem.setVisible(false);
            btnDescontoItem.setVisible(false);
            lblHeaderNumItem.setLocation(20, 10);
            lblHeaderProduto.setLocation(50, 10);
            lblHeaderTotal.setLocation(480, 10);
            lineHeader.setBounds(10, 25, 580, 10);
            btnPesquisar.setVisible(false);

            // The barcode field is resized and given an alpha of 1 out of 255. That makes it
            // almost fully transparent, so the picture behind it shows through while the text
            // stays readable.
            txtCodBarras.setBounds(25, 254, 300, 44);
            txtCodBarras.setBackground(new Color(255, 255, 255, 1));
            txtCodBarras.setBorder(new EmptyBorder(0, 0, 0, 0));
            txtCodBarras.setFont(new java.awt.Font("Tahoma", 1, 33)); // NOI18N
            txtCodBarras.setHorizontalAlignment(javax.swing.JTextField.LEFT);

            // The product description is shown to the right of the barcode field, at the same
            // height of 44, and made visible only in this layout.
            lblDescricaoMercado.setBounds(324, 254, 650, 44);
            lblDescricaoMercado.setVisible(true);

            // Quantity, unit price and total price sit on one row at y 346, each nearly
            // transparent and borderless like the barcode field.
            txtQuantidade.setBounds(25, 346, 250, 44);
            txtQuantidade.setBackground(new Color(255, 255, 255, 1));
            txtQuantidade.setBorder(new EmptyBorder(0, 0, 0, 0));

            txtPrecoUnitario.setBounds(368, 346, 242, 44);
            txtPrecoUnitario.setBackground(new Color(255, 255, 255, 1));
            txtPrecoUnitario.setBorder(new EmptyBorder(0, 0, 0, 0));

            txtPrecoTotal.setBounds(697, 346, 270, 44);
            txtPrecoTotal.setBackground(new Color(255, 255, 255, 1));
            txtPrecoTotal.setBorder(new EmptyBorder(0, 0, 0, 0));
            txtPrecoTotal.setFont(new java.awt.Font("Tahoma", 1, 33)); // NOI18N

            // pnTotal and its finish button are hidden. txtTotalCupom takes the same bounds,
            // 700,625 at 270x44, so only the total text appears there.
            pnTotal.setVisible(false);
            pnTotal.setBounds(700, 625, 270, 44);
            pnTotal.setBackground(new Color(255, 255, 255, 0));
            pnTotal.setBorder(new EmptyBorder(0, 0, 0, 0));

            // The customer panel moves under the item list; it stays hidden until formWindowOpened
            // or other code shows it.
            pnCliente.setBounds(22, 665, 600, 50);

            txtTotalCupom.setBounds(700, 625, 270, 44);
            txtTotalCupom.setBackground(new Color(255, 255, 255, 1));
            txtTotalCupom.setFont(new java.awt.Font("Tahoma", 1, 32)); // NOI18N
            txtTotalCupom.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
            txtTotalCupom.setForeground(java.awt.Color.BLACK);

            // The item panel shrinks to 600x250 and its scroll pane to 596x200. The header labels
            // moved above fit in the 30-pixel strip above the list.
            pnItens.setBounds(22, 410, 600, 250);
            spItens.setBounds(2, 30, 596, 200);
        } else {
            // Layout Pré definido
            if (Global.SCREEN_SIZE.width < 1175 && !Global.isScaledPDV) {
                // Targets a 1024x768 frame: the left-hand fields shrink and the buttons drop to
                // 140x30 in two rows at y 605 and 640.
                setPreferredSize(new java.awt.Dimension(1024, 768));
                txtCodBarras.setSize(420, 61);
                txtQuantidade.setSize(200, 61);
                txtPrecoUnitario.setSize(200, 61);
                txtPrecoUnitario.setLocation(230, 200);
                lblPrecoUnitario.setLocation(230, 170);

                pnCliente.setSize(420, 70);
                pnCliente.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                btnAguardar.setSize(140, 30);
                btnAguardar.setLocation(10, 605);
                btnAguardar.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                btnCancelar.setSize(140, 30);
                btnCancelar.setLocation(155, 605);
                btnCancelar.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                btnFinalizarRapido.setSize(140, 30);
                btnFinalizarRapido.setLocation(300, 605);
                btnFinalizarRapido.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                btnAguardando.setSize(140, 30);
                btnAguardando.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                btnCliente.setSize(140, 30);
                btnCliente.setLocation(155, 640);
                btnCliente.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                btnObservacao.setSize(140, 30);
                btnObservacao.setLocation(300, 640);
                btnObservacao.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N

                // pnItens moves left from x 590 to 445 so the list still fits in 1024 pixels, and
                // the total follows it.
                pnItens.setLocation(445, 90);
                pnTotal.setLocation(445, 605);
                txtTotalCupom.setLocation(750, 610);

                btnIsOnline.setLocation(820, 680);

                lblVersao.setLocation(10, 691);
                lblCaixa.setLocation(110, 690);
                lblPDV.setLocation(10, 707);
                lblOperador.setLocation(220, 690);

                // Maximized, so the compact layout fills small screens instead of sitting in a
                // 1024x768 window.
                setExtendedState(MAXIMIZED_BOTH);
            } else {
                // Wide layout with a fixed 1190x768 frame, the same design size componentResize
                // measures against.
                setSize(1190, 768);
                setPreferredSize(new java.awt.Dimension(1190, 768));
                // getHeight already reflects the setSize call just above, so the image's top edge
                // starts at 768 / 2 = 384.
                backgroundGeral.setBounds(0, getHeight() / 2, imgBackGeral.getIconWidth(), imgBackGeral.getIconHeight());
                getContentPane().add(backgroundGeral);
            }
        }

        // Runs after every branch, so Global.isHabAguardar can show btnAguardar again even in the
        // estiloPdv 1 layout that hid it.
        btnAguardar.setVisible(Global.isHabAguardar);

        // pnPrincipal takes the frame's current size after pack and the branch above, so
        // ajustaTela and componentResize start from the frame dimensions.
        this.pnPrincipal.setSize(this.getSize());
        this.pnPrincipal.setPreferredSize(this.getPreferredSize());
        // The ButtonColumn constructor installs itself as renderer and editor of column 1, so the
        // column model keeps the object alive without a field here.
        new ButtonColumn(dgItens, 1);
    }

    /**
     * Scales every component by screen size over the 1190x788 design size, in three passes: sizes,
     * then locations, then fonts. Each pass multiplies the component's current value, so a second
     * call would compound the scale. Casting to int truncates: with scaleHeight ≈ 1.371 a 15-pixel
     * height becomes 20.
     */
    public void componentResize() {
        // Example on a 1920x1080 screen: scaleWidth ≈ 1.613 and scaleHeight ≈ 1.371.
        scaleWidth = Global.SCREEN_SIZE.width / 1190.0;
        scaleHeight = Global.SCREEN_SIZE.height / 788.0;
        // First pass: sizes. Example: pnItens at 560x510 becomes (int) 903.5 x (int) 698.98 =
        // 903x698.
        pnDescricao.setSize(new Dimension((int) (pnDescricao.getSize().getWidth() * scaleWidth),
                (int) (pnDescricao.getSize().getHeight() * scaleHeight)));
        lblDescricao.setSize(new Dimension((int) (lblDescricao.getSize().getWidth() * scaleWidth),
                (int) (lblDescricao.getSize().getHeight() * scaleHeight)));
        lblLogoVelo1.setSize(new Dimension((int) (lblLogoVelo1.getSize().getWidth() * scaleWidth),
                (int) (lblLogoVelo1.getSize().getHeight() * scaleHeight)));
        lblLogoVelo.setSize(new Dimension((int) (lblLogoVelo.getSize().getWidth() * scaleWidth),
                (int) (lblLogoVelo.getSize().getHeight() * scaleHeight)));
        btnAguardando.setSize(new Dimension((int) (btnAguardando.getSize().getWidth() * scaleWidth),
                (int) (btnAguardando.getSize().getHeight() * scaleHeight)));
        pnPrincipal.setSize(new Dimension((int) (pnPrincipal.getSize().getWidth() * scaleWidth),
                (int) (pnPrincipal.getSize().getHeight() * scaleHeight)));
        txtPrecoUnitario.setSize(new Dimension((int) (txtPrecoUnitario.getSize().getWidth() * scaleWidth),
                (int) (txtPrecoUnitario.getSize().getHeight() * scaleHeight)));
        txtTotalCupom.setSize(new Dimension((int) (txtTotalCupom.getSize().getWidth() * scaleWidth),
                (int) (txtTotalCupom.getSize().getHeight() * scaleHeight)));
        pnTotal.setSize(new Dimension((int) (pnTotal.getSize().getWidth() * scaleWidth),
                (int) (pnTotal.getSize().getHeight() * scaleHeight)));
        pnItens.setSize(new Dimension((int) (pnItens.getSize().getWidth() * scaleWidth),
                (int) (pnItens.getSize().getHeight() * scaleHeight)));
        txtCodBarras.setSize(new Dimension((int) (txtCodBarras.getSize().getWidth() * scaleWidth),
                (int) (txtCodBarras.getSize().getHeight() * scaleHeight)));
        txtQuantidade.setSize(new Dimension((int) (txtQuantidade.getSize().getWidth() * scaleWidth),
                (int) (txtQuantidade.getSize().getHeight() * scaleHeight)));
        txtPrecoTotal.setSize(new Dimension((int) (txtPrecoTotal.getSize().getWidth() * scaleWidth),
                (int) (txtPrecoTotal.getSize().getHeight() * scaleHeight)));
        lblPrecoUnitario.setSize(new Dimension((int) (lblPrecoUnitario.getSize().getWidth() * scaleWidth),
                (int) (lblPrecoUnitario.getSize().getHeight() * scaleHeight)));
        lblQuantidade.setSize(new Dimension((int) (lblQuantidade.getSize().getWidth() * scaleWidth),
                (int) (lblQuantidade.getSize().getHeight() * scaleHeight)));
        btnAguardar.setSize(new Dimension((int) (btnAguardar.getSize().getWidth() * scaleWidth),
                (int) (btnAguardar.getSize().getHeight() * scaleHeight)));
        btnCancelar.setSize(new Dimension((int) (btnCancelar.getSize().getWidth() * scaleWidth),
                (int) (btnCancelar.getSize().getHeight() * scaleHeight)));
        btnFinalizarRapido.setSize(new Dimension((int) (btnFinalizarRapido.getSize().getWidth() * scaleWidth),
                (int) (btnFinalizarRapido.getSize().getHeight() * scaleHeight)));
        btnCliente.setSize(new Dimension((int) (btnCliente.getSize().getWidth() * scaleWidth),
                (int) (btnCliente.getSize().getHeight() * scaleHeight)));
        btnObservacao.setSize(new Dimension((int) (btnObservacao.getSize().getWidth() * scaleWidth),
                (int) (btnObservacao.getSize().getHeight() * scaleHeight)));
        lblDesc.setSize(new Dimension((int) (lblDesc.getSize().getWidth() * scaleWidth),
                (int) (lblDesc.getSize().getHeight() * scaleHeight)));
        pnCliente.setSize(new Dimension((int) (pnCliente.getSize().getWidth() * scaleWidth),
                (int) (pnCliente.getSize().getHeight() * scaleHeight)));
        btnIsOnline.setSize(new Dimension((int) (btnIsOnline.getSize().getWidth() * scaleWidth),
                (int) (btnIsOnline.getSize().getHeight() * scaleHeight)));
        lblDescricaoMercado.setSize(new Dimension((int) (lblDescricaoMercado.getSize().getWidth() * scaleWidth),
                (int) (lblDescricaoMercado.getSize().getHeight() * scaleHeight)));
        lblOperador.setSize(new Dimension((int) (lblOperador.getSize().getWidth() * scaleWidth),
                (int) (lblOperador.getSize().getHeight() * scaleHeight)));
        lblVersao.setSize(new Dimension((int) (lblVersao.getSize().getWidth() * scaleWidth),
                (int) (lblVersao.getSize().getHeight() * scaleHeight)));
        lblCaixa.setSize(new Dimension((int) (lblCaixa.getSize().getWidth() * scaleWidth),
                (int) (lblCaixa.getSize().getHeight() * scaleHeight)));
        lblPDV.setSize(new Dimension((int) (lblPDV.getSize().getWidth() * scaleWidth),
                (int) (lblPDV.getSize().getHeight() * scaleHeight)));
        lblImagemProduto.setSize(new Dimension((int) (lblImagemProduto.getSize().getWidth() * scaleWidth),
                (int) (lblImagemProduto.getSize().getHeight() * scaleHeight)));
        lblStatusAPIIcon.setSize(new Dimension((int) (lblStatusAPIIcon.getSize().getWidth() * scaleWidth),
                (int) (lblStatusAPIIcon.getSize().getHeight() * scaleHeight)));
        lblStatusAPI.setSize(new Dimension((int) (lblStatusAPI.getSize().getWidth() * scaleWidth),
                (int) (lblStatusAPI.getSize().getHeight() * scaleHeight)));
        btnPesquisar.setSize(new Dimension((int) (btnPesquisar.getSize().getWidth() * scaleWidth),
                (int) (btnPesquisar.getSize().getHeight() * scaleHeight)));
        jLabel18.setSize(new Dimension((int) (jLabel18.getSize().getWidth() * scaleWidth),
                (int) (jLabel18.getSize().getHeight() * scaleHeight)));
        btnFinalizar.setSize(new Dimension((int) (btnFinalizar.getSize().getWidth() * scaleWidth),
                (int) (btnFinalizar.getSize().getHeight() * scaleHeight)));
        lblHeaderNumItem.setSize(new Dimension((int) (lblHeaderNumItem.getSize().getWidth() * scaleWidth),
                (int) (lblHeaderNumItem.getSize().getHeight() * scaleHeight)));
        lblHeaderTotal.setSize(new Dimension((int) (lblHeaderTotal.getSize().getWidth() * scaleWidth),
                (int) (lblHeaderTotal.getSize().getHeight() * scaleHeight)));
        lblVendedor.setSize(new Dimension((int) (lblVendedor.getSize().getWidth() * scaleWidth),
                (int) (lblVendedor.getSize().getHeight() * scaleHeight)));
        spItens.setSize(new Dimension((int) (spItens.getSize().getWidth() * scaleWidth),
                (int) (spItens.getSize().getHeight() * scaleHeight)));
        dgItens.setSize(new Dimension((int) (dgItens.getSize().getWidth() * scaleWidth),
                (int) (dgItens.getSize().getHeight() * scaleHeight)));
        lblNumPedido.setSize(new Dimension((int) (lblNumPedido.getSize().getWidth() * scaleWidth),
                (int) (lblNumPedido.getSize().getHeight() * scaleHeight)));
        jLabel11.setSize(new Dimension((int) (jLabel11.getSize().getWidth() * scaleWidth),
                (int) (jLabel11.getSize().getHeight() * scaleHeight)));
        lblTotalItens.setSize(new Dimension((int) (lblTotalItens.getSize().getWidth() * scaleWidth),
                (int) (lblTotalItens.getSize().getHeight() * scaleHeight)));
        jLabel13.setSize(new Dimension((int) (jLabel13.getSize().getWidth() * scaleWidth),
                (int) (jLabel13.getSize().getHeight() * scaleHeight)));
        lblTotalItensCancelados.setSize(new Dimension((int) (lblTotalItensCancelados.getSize().getWidth() * scaleWidth),
                (int) (lblTotalItensCancelados.getSize().getHeight() * scaleHeight)));
        jLabel15.setSize(new Dimension((int) (jLabel15.getSize().getWidth() * scaleWidth),
                (int) (jLabel15.getSize().getHeight() * scaleHeight)));
        lblTotalDesconto.setSize(new Dimension((int) (lblTotalDesconto.getSize().getWidth() * scaleWidth),
                (int) (lblTotalDesconto.getSize().getHeight() * scaleHeight)));
        jLabel17.setSize(new Dimension((int) (jLabel17.getSize().getWidth() * scaleWidth),
                (int) (jLabel17.getSize().getHeight() * scaleHeight)));
        lblVendedorDesc.setSize(new Dimension((int) (lblVendedorDesc.getSize().getWidth() * scaleWidth),
                (int) (lblVendedorDesc.getSize().getHeight() * scaleHeight)));
        lblHeaderProduto.setSize(new Dimension((int) (lblHeaderProduto.getSize().getWidth() * scaleWidth),
                (int) (lblHeaderProduto.getSize().getHeight() * scaleHeight)));
        lblTabelaPreco.setSize(new Dimension((int) (lblTabelaPreco.getSize().getWidth() * scaleWidth),
                (int) (lblTabelaPreco.getSize().getHeight() * scaleHeight)));
        btnAcrescimoItem.setSize(new Dimension((int) (btnAcrescimoItem.getSize().getWidth() * scaleWidth),
                (int) (btnAcrescimoItem.getSize().getHeight() * scaleHeight)));
        btnDescontoItem.setSize(new Dimension((int) (btnDescontoItem.getSize().getWidth() * scaleWidth),
                (int) (btnDescontoItem.getSize().getHeight() * scaleHeight)));
        btnCancelarItem.setSize(new Dimension((int) (btnCancelarItem.getSize().getWidth() * scaleWidth),
                (int) (btnCancelarItem.getSize().getHeight() * scaleHeight)));
        jLabel9.setSize(new Dimension((int) (jLabel9.getSize().getWidth() * scaleWidth),
                (int) (jLabel9.getSize().getHeight() * scaleHeight)));
        lblClienteEndereco.setSize(new Dimension((int) (lblClienteEndereco.getSize().getWidth() * scaleWidth),
                (int) (lblClienteEndereco.getSize().getHeight() * scaleHeight)));
        jLabel12.setSize(new Dimension((int) (jLabel12.getSize().getWidth() * scaleWidth),
                (int) (jLabel12.getSize().getHeight() * scaleHeight)));
        lblPontosCliente.setSize(new Dimension((int) (lblPontosCliente.getSize().getWidth() * scaleWidth),
                (int) (lblPontosCliente.getSize().getHeight() * scaleHeight)));
        lblCliente.setSize(new Dimension((int) (lblCliente.getSize().getWidth() * scaleWidth),
                (int) (lblCliente.getSize().getHeight() * scaleHeight)));
        lblBonusCliente.setSize(new Dimension((int) (lblBonusCliente.getSize().getWidth() * scaleWidth),
                (int) (lblBonusCliente.getSize().getHeight() * scaleHeight)));
        jLabel14.setSize(new Dimension((int) (jLabel14.getSize().getWidth() * scaleWidth),
                (int) (jLabel14.getSize().getHeight() * scaleHeight)));
        lblLimiteDisponivel.setSize(new Dimension((int) (lblLimiteDisponivel.getSize().getWidth() * scaleWidth),
                (int) (lblLimiteDisponivel.getSize().getHeight() * scaleHeight)));
        jLabel16.setSize(new Dimension((int) (jLabel16.getSize().getWidth() * scaleWidth),
                (int) (jLabel16.getSize().getHeight() * scaleHeight)));
        btnRemover.setSize(new Dimension((int) (btnRemover.getSize().getWidth() * scaleWidth),
                (int) (btnRemover.getSize().getHeight() * scaleHeight)));
        btnAjuda.setSize(new Dimension((int) (btnAjuda.getSize().getWidth() * scaleWidth),
                (int) (btnAjuda.getSize().getHeight() * scaleHeight)));
        lblVendedorDesc1.setSize(new Dimension((int) (lblVendedorDesc1.getSize().getWidth() * scaleWidth),
                (int) (lblVendedorDesc1.getSize().getHeight() * scaleHeight)));
        lineHeader.setSize(new Dimension((int) (lineHeader.getSize().getWidth() * scaleWidth),
                (int) (lineHeader.getSize().getHeight() * scaleHeight)));

        // Second pass: locations, scaled from each component's current position. Example: pnItens
        // at (590, 90) moves to (951, 123).
        pnDescricao.setLocation(new Point((int) (pnDescricao.getLocation().getX() * scaleWidth),
                (int) (pnDescricao.getLocation().getY() * scaleHeight)));
        btnAguardando.setLocation(new Point((int) (btnAguardando.getLocation().getX() * scaleWidth),
                (int) (btnAguardando.getLocation().getY() * scaleHeight)));
        pnPrincipal.setLocation(new Point((int) (pnPrincipal.getLocation().getX() * scaleWidth),
                (int) (pnPrincipal.getLocation().getY() * scaleHeight)));
        txtPrecoUnitario.setLocation(new Point((int) (txtPrecoUnitario.getLocation().getX() * scaleWidth),
                (int) (txtPrecoUnitario.getLocation().getY() * scaleHeight)));
        txtTotalCupom.setLocation(new Point((int) (txtTotalCupom.getLocation().getX() * scaleWidth),
                (int) (txtTotalCupom.getLocation().getY() * scaleHeight)));
        pnTotal.setLocation(new Point((int) (pnTotal.getLocation().getX() * scaleWidth),
                (int) (pnTotal.getLocation().getY() * scaleHeight)));
        pnItens.setLocation(new Point((int) (pnItens.getLocation().getX() * scaleWidth),
                (int) (pnItens.getLocation().getY() * scaleHeight)));
        txtCodBarras.setLocation(new Point((int) (txtCodBarras.getLocation().getX() * scaleWidth),
                (int) (txtCodBarras.getLocation().getY() * scaleHeight)));
        txtQuantidade.setLocation(new Point((int) (txtQuantidade.getLocation().getX() * scaleWidth),
                (int) (txtQuantidade.getLocation().getY() * scaleHeight)));
        txtPrecoTotal.setLocation(new Point((int) (txtPrecoTotal.getLocation().getX() * scaleWidth),
                (int) (txtPrecoTotal.getLocation().getY() * scaleHeight)));
        lblPrecoUnitario.setLocation(new Point((int) (lblPrecoUnitario.getLocation().getX() * scaleWidth),
                (int) (lblPrecoUnitario.getLocation().getY() * scaleHeight)));
        lblQuantidade.setLocation(new Point((int) (lblQuantidade.getLocation().getX() * scaleWidth),
                (int) (lblQuantidade.getLocation().getY() * scaleHeight)));
        btnAguardar.setLocation(new Point((int) (btnAguardar.getLocation().getX() * scaleWidth),
                (int) (btnAguardar.getLocation().getY() * scaleHeight)));
        btnCancelar.setLocation(new Point((int) (btnCancelar.getLocation().getX() * scaleWidth),
                (int) (btnCancelar.getLocation().getY() * scaleHeight)));
        btnFinalizarRapido.setLocation(new Point((int) (btnFinalizarRapido.getLocation().getX() * scaleWidth),
                (int) (btnFinalizarRapido.getLocation().getY() * scaleHeight)));
        btnCliente.setLocation(new Point((int) (btnCliente.getLocation().getX() * scaleWidth),
                (int) (btnCliente.getLocation().getY() * scaleHeight)));
        btnObservacao.setLocation(new Point((int) (btnObservacao.getLocation().getX() * scaleWidth),
                (int) (btnObservacao.getLocation().getY() * scaleHeight)));
        lblDesc.setLocation(new Point((int) (lblDesc.getLocation().getX() * scaleWidth),
                (int) (lblDesc.getLocation().getY() * scaleHeight)));
        pnCliente.setLocation(new Point((int) (pnCliente.getLocation().getX() * scaleWidth),
                (int) (pnCliente.getLocation().getY() * scaleHeight)));
        btnIsOnline.setLocation(new Point((int) (btnIsOnline.getLocation().getX() * scaleWidth),
                (int) (btnIsOnline.getLocation().getY() * scaleHeight)));
        lblDescricaoMercado.setLocation(new Point((int) (lblDescricaoMercado.getLocation().getX() * scaleWidth),
                (int) (lblDescricaoMercado.getLocation().getY() * scaleHeight)));
        lblOperador.setLocation(new Point((int) (lblOperador.getLocation().getX() * scaleWidth),
                (int) (lblOperador.getLocation().getY() * scaleHeight)));
        lblVersao.setLocation(new Point((int) (lblVersao.getLocation().getX() * scaleWidth),
                (int) (lblVersao.getLocation().getY() * scaleHeight)));
        lblCaixa.setLocation(new Point((int) (lblCaixa.getLocation().getX() * scaleWidth),
                (int) (lblCaixa.getLocation().getY() * scaleHeight)));
        lblPDV.setLocation(new Point((int) (lblPDV.getLocation().getX() * scaleWidth),
                (int) (lblPDV.getLocation().getY() * scaleHeight)));
        lblImagemProduto.setLocation(new Point((int) (lblImagemProduto.getLocation().getX() * scaleWidth),
                (int) (lblImagemProduto.getLocation().getY() * scaleHeight)));
        lblStatusAPIIcon.setLocation(new Point((int) (lblStatusAPIIcon.getLocation().getX() * scaleWidth),
                (int) (lblStatusAPIIcon.getLocation().getY() * scaleHeight)));
        lblStatusAPI.setLocation(new Point((int) (lblStatusAPI.getLocation().getX() * scaleWidth),
                (int) (lblStatusAPI.getLocation().getY() * scaleHeight)));
        btnPesquisar.setLocation(new Point((int) (btnPesquisar.getLocation().getX() * scaleWidth),
                (int) (btnPesquisar.getLocation().getY() * scaleHeight)));
        jLabel18.setLocation(new Point((int) (jLabel18.getLocation().getX() * scaleWidth),
                (int) (jLabel18.getLocation().getY() * scaleHeight)));
        btnFinalizar.setLocation(new Point((int) (btnFinalizar.getLocation().getX() * scaleWidth),
                (int) (btnFinalizar.getLocation().getY() * scaleHeight)));
        lblHeaderNumItem.setLocation(new Point((int) (lblHeaderNumItem.getLocation().getX() * scaleWidth),
                (int) (lblHeaderNumItem.getLocation().getY() * scaleHeight)));
        lblHeaderTotal.setLocation(new Point((int) (lblHeaderTotal.getLocation().getX() * scaleWidth),
                (int) (lblHeaderTotal.getLocation().getY() * scaleHeight)));
        lblVendedor.setLocation(new Point((int) (lblVendedor.getLocation().getX() * scaleWidth),
                (int) (lblVendedor.getLocation().getY() * scaleHeight)));
        spItens.setLocation(new Point((int) (spItens.getLocation().getX() * scaleWidth),
                (int) (spItens.getLocation().getY() * scaleHeight)));
        dgItens.setLocation(new Point((int) (dgItens.getLocation().getX() * scaleWidth),
                (int) (dgItens.getLocation().getY() * scaleHeight)));
        lblNumPedido.setLocation(new Point((int) (lblNumPedido.getLocation().getX() * scaleWidth),
                (int) (lblNumPedido.getLocation().getY() * scaleHeight)));
        jLabel11.setLocation(new Point((int) (jLabel11.getLocation().getX() * scaleWidth),
                (int) (jLabel11.getLocation().getY() * scaleHeight)));
        lblTotalItens.setLocation(new Point((int) (lblTotalItens.getLocation().getX() * scaleWidth),
                (int) (lblTotalItens.getLocation().getY() * scaleHeight)));
        jLabel13.setLocation(new Point((int) (jLabel13.getLocation().getX() * scaleWidth),
                (int) (jLabel13.getLocation().getY() * scaleHeight)));
        lblTotalItensCancelados.setLocation(new Point((int) (lblTotalItensCancelados.getLocation().getX() * scaleWidth),
                (int) (lblTotalItensCancelados.getLocation().getY() * scaleHeight)));
        jLabel15.setLocation(new Point((int) (jLabel15.getLocation().getX() * scaleWidth),
                (int) (jLabel15.getLocation().getY() * scaleHeight)));
        lblTotalDesconto.setLocation(new Point((int) (lblTotalDesconto.getLocation().getX() * scaleWidth),
                (int) (lblTotalDesconto.getLocation().getY() * scaleHeight)));
        jLabel17.setLocation(new Point((int) (jLabel17.getLocation().getX() * scaleWidth),
                (int) (jLabel17.getLocation().getY() * scaleHeight)));
        lblVendedorDesc.setLocation(new Point((int) (lblVendedorDesc.getLocation().getX() * scaleWidth),
                (int) (lblVendedorDesc.getLocation().getY() * scaleHeight)));
        lblHeaderProduto.setLocation(new Point((int) (lblHeaderProduto.getLocation().getX() * scaleWidth),
                (int) (lblHeaderProduto.getLocation().getY() * scaleHeight)));
        lblTabelaPreco.setLocation(new Point((int) (lblTabelaPreco.getLocation().getX() * scaleWidth),
                (int) (lblTabelaPreco.getLocation().getY() * scaleHeight)));
        btnAcrescimoItem.setLocation(new Point((int) (btnAcrescimoItem.getLocation().getX() * scaleWidth),
                (int) (btnAcrescimoItem.getLocation().getY() * scaleHeight)));
        btnDescontoItem.setLocation(new Point((int) (btnDescontoItem.getLocation().getX() * scaleWidth),
                (int) (btnDescontoItem.getLocation().getY() * scaleHeight)));
        btnCancelarItem.setLocation(new Point((int) (btnCancelarItem.getLocation().getX() * scaleWidth),
                (int) (btnCancelarItem.getLocation().getY() * scaleHeight)));
        jLabel9.setLocation(new Point((int) (jLabel9.getLocation().getX() * scaleWidth),
                (int) (jLabel9.getLocation().getY() * scaleHeight)));
        lblClienteEndereco.setLocation(new Point((int) (lblClienteEndereco.getLocation().getX() * scaleWidth),
                (int) (lblClienteEndereco.getLocation().getY() * scaleHeight)));
        jLabel12.setLocation(new Point((int) (jLabel12.getLocation().getX() * scaleWidth),
                (int) (jLabel12.getLocation().getY() * scaleHeight)));
        lblPontosCliente.setLocation(new Point((int) (lblPontosCliente.getLocation().getX() * scaleWidth),
                (int) (lblPontosCliente.getLocation().getY() * scaleHeight)));
        lblCliente.setLocation(new Point((int) (lblCliente.getLocation().getX() * scaleWidth),
                (int) (lblCliente.getLocation().getY() * scaleHeight)));
        lblBonusCliente.setLocation(new Point((int) (lblBonusCliente.getLocation().getX() * scaleWidth),
                (int) (lblBonusCliente.getLocation().getY() * scaleHeight)));
        jLabel14.setLocation(new Point((int) (jLabel14.getLocation().getX() * scaleWidth),
                (int) (jLabel14.getLocation().getY() * scaleHeight)));
        lblLimiteDisponivel.setLocation(new Point((int) (lblLimiteDisponivel.getLocation().getX() * scaleWidth),
                (int) (lblLimiteDisponivel.getLocation().getY() * scaleHeight)));
        jLabel16.setLocation(new Point((int) (jLabel16.getLocation().getX() * scaleWidth),
                (int) (jLabel16.getLocation().getY() * scaleHeight)));
        btnRemover.setLocation(new Point((int) (btnRemover.getLocation().getX() * scaleWidth),
                (int) (btnRemover.getLocation().getY() * scaleHeight)));
        lblVendedorDesc1.setLocation(new Point((int) (lblVendedorDesc1.getLocation().getX() * scaleWidth),
                (int) (lblVendedorDesc1.getLocation().getY() * scaleHeight)));
        lblVendedor.setLocation(new Point((int) (lblVendedor.getLocation().getX() * scaleWidth),
                (int) (lblVendedor.getLocation().getY() * scaleHeight)));
        lineHeader.setLocation(new Point((int) (lineHeader.getLocation().getX() * scaleWidth),
                (int) (lineHeader.getLocation().getY() * scaleHeight)));

        // Centres the header text on the scaled pnPrincipal. Example: a 1920-wide panel and an
        // 1339-wide label give 960 - 669 = 291.
        lblDescricao.setLocation(((pnPrincipal.getWidth() / 2) - ((int) (lblDescricao.getSize().getWidth() / 2.0))), 1);
        // The logos go to pnPrincipal's left edge; the custom logo is 10 pixels further in.
        lblLogoVelo.setLocation(pnPrincipal.getX(), 0);
        lblLogoVelo1.setLocation(pnPrincipal.getX() + 10, 0);
        // Keeps the help icon a scaled 35 pixels from the right edge. Example: 1920 - (int) 56.47
        // = 1864.
        btnAjuda.setLocation(pnPrincipal.getWidth() - ((int) (35.0 * scaleWidth)), 10);

        // The frame itself is scaled as well, so its window keeps the same proportion to the
        // screen as the components inside it.
        this.setSize(new Dimension((int) (getSize().getWidth() * this.scaleWidth),
                (int) (getSize().getHeight() * this.scaleHeight)));
        this.setPreferredSize(new Dimension((int) (getSize().getWidth() * this.scaleWidth),
                (int) (getSize().getHeight() * this.scaleHeight)));

        // Third pass: fonts keep their name and style and scale by height only, since text height
        // is what has to fit the taller components. Example: a 24-point font becomes 32.
        pnDescricao.setFont(new Font(pnDescricao.getFont().getFontName(),
                pnDescricao.getFont().getStyle(), (int) (pnDescricao.getFont().getSize() * scaleHeight)));
        lblDescricao.setFont(new Font(lblDescricao.getFont().getFontName(),
                lblDescricao.getFont().getStyle(), (int) (lblDescricao.getFont().getSize() * scaleHeight)));
        btnAguardando.setFont(new Font(btnAguardando.getFont().getFontName(),
                btnAguardando.getFont().getStyle(), (int) (btnAguardando.getFont().getSize() * scaleHeight)));
        pnPrincipal.setFont(new Font(pnPrincipal.getFont().getFontName(),
                pnPrincipal.getFont().getStyle(), (int) (pnPrincipal.getFont().getSize() * scaleHeight)));
        txtPrecoUnitario.setFont(new Font(txtPrecoUnitario.getFont().getFontName(),
                txtPrecoUnitario.getFont().getStyle(), (int) (txtPrecoUnitario.getFont().getSize() * scaleHeight)));
        txtTotalCupom.setFont(new Font(txtTotalCupom.getFont().getFontName(),
                txtTotalCupom.getFont().getStyle(), (int) (txtTotalCupom.getFont().getSize() * scaleHeight)));
        pnTotal.setFont(new Font(pnTotal.getFont().getFontName(),
                pnTotal.getFont().getStyle(), (int) (pnTotal.getFont().getSize() * scaleHeight)));
        pnItens.setFont(new Font(pnItens.getFont().getFontName(),
                pnItens.getFont().getStyle(), (int) (pnItens.getFont().getSize() * scaleHeight)));
        txtCodBarras.setFont(new Font(txtCodBarras.getFont().getFontName(),
                txtCodBarras.getFont().getStyle(), (int) (txtCodBarras.getFont().getSize() * scaleHeight)));
        txtQuantidade.setFont(new Font(txtQuantidade.getFont().getFontName(),
                txtQuantidade.getFont().getStyle(), (int) (txtQuantidade.getFont().getSize() * scaleHeight)));
        txtPrecoTotal.setFont(new Font(txtPrecoTotal.getFont().getFontName(),
                txtPrecoTotal.getFont().getStyle(), (int) (txtPrecoTotal.getFont().getSize() * scaleHeight)));
        lblPrecoUnitario.setFont(new Font(lblPrecoUnitario.getFont().getFontName(),
                lblPrecoUnitario.getFont().getStyle(), (int) (lblPrecoUnitario.getFont().getSize() * scaleHeight)));
        lblQuantidade.setFont(new Font(lblQuantidade.getFont().getFontName(),
                lblQuantidade.getFont().getStyle(), (int) (lblQuantidade.getFont().getSize() * scaleHeight)));
        btnAguardar.setFont(new Font(btnAguardar.getFont().getFontName(),
                btnAguardar.getFont().getStyle(), (int) (btnAguardar.getFont().getSize() * scaleHeight)));
        btnCancelar.setFont(new Font(btnCancelar.getFont().getFontName(),
                btnCancelar.getFont().getStyle(), (int) (btnCancelar.getFont().getSize() * scaleHeight)));
        btnFinalizarRapido.setFont(new Font(btnFinalizarRapido.getFont().getFontName(),
                btnFinalizarRapido.getFont().getStyle(), (int) (btnFinalizarRapido.getFont().getSize() * scaleHeight)));
        btnCliente.setFont(new Font(btnCliente.getFont().getFontName(),
                btnCliente.getFont().getStyle(), (int) (btnCliente.getFont().getSize() * scaleHeight)));
        btnObservacao.setFont(new Font(btnObservacao.getFont().getFontName(),
                btnObservacao.getFont().getStyle(), (int) (btnObservacao.getFont().getSize() * scaleHeight)));
        lblDesc.setFont(new Font(lblDesc.getFont().getFontName(),
                lblDesc.getFont().getStyle(), (int) (lblDesc.getFont().getSize() * scaleHeight)));
        pnCliente.setFont(new Font(pnCliente.getFont().getFontName(),
                pnCliente.getFont().getStyle(), (int) (pnCliente.getFont().getSize() * scaleHeight)));
        btnIsOnline.setFont(new Font(btnIsOnline.getFont().getFontName(),
                btnIsOnline.getFont().getStyle(), (int) (btnIsOnline.getFont().getSize() * scaleHeight)));
        lblDescricaoMercado.setFont(new Font(lblDescricaoMercado.getFont().getFontName(),
                lblDescricaoMercado.getFont().getStyle(), (int) (lblDescricaoMercado.getFont().getSize() * scaleHeight)));
        lblOperador.setFont(new Font(lblOperador.getFont().getFontName(),
                lblOperador.getFont().getStyle(), (int) (lblOperador.getFont().getSize() * scaleHeight)));
        lblVersao.setFont(new Font(lblVersao.getFont().getFontName(),
                lblVersao.getFont().getStyle(), (int) (lblVersao.getFont().getSize() * scaleHeight)));
        lblCaixa.setFont(new Font(lblCaixa.getFont().getFontName(),
                lblCaixa.getFont().getStyle(), (int) (lblCaixa.getFont().getSize() * scaleHeight)));
        lblPDV.setFont(new Font(lblPDV.getFont().getFontName(),
                lblPDV.getFont().getStyle(), (int) (lblPDV.getFont().getSize() * scaleHeight)));
        lblImagemProduto.setFont(new Font(lblImagemProduto.getFont().getFontName(),
                lblImagemProduto.getFont().getStyle(), (int) (lblImagemProduto.getFont().getSize() * scaleHeight)));
        lblStatusAPIIcon.setFont(new Font(lblStatusAPIIcon.getFont().getFontName(),
                lblStatusAPIIcon.getFont().getStyle(), (int) (lblStatusAPIIcon.getFont().getSize() * scaleHeight)));
        lblStatusAPI.setFont(new Font(lblStatusAPI.getFont().getFontName(),
                lblStatusAPI.getFont().getStyle(), (int) (lblStatusAPI.getFont().getSize() * scaleHeight)));
        btnPesquisar.setFont(new Font(btnPesquisar.getFont().getFontName(),
                btnPesquisar.getFont().getStyle(), (int) (btnPesquisar.getFont().getSize() * scaleHeight)));
        jLabel18.setFont(new Font(jLabel18.getFont().getFontName(),
                jLabel18.getFont().getStyle(), (int) (jLabel18.getFont().getSize() * scaleHeight)));
        btnFinalizar.setFont(new Font(btnFinalizar.getFont().getFontName(),
                btnFinalizar.getFont().getStyle(), (int) (btnFinalizar.getFont().getSize() * scaleHeight)));
        lblHeaderNumItem.setFont(new Font(lblHeaderNumItem.getFont().getFontName(),
                lblHeaderNumItem.getFont().getStyle(), (int) (lblHeaderNumItem.getFont().getSize() * scaleHeight)));
        lblHeaderTotal.setFont(new Font(lblHeaderTotal.getFont().getFontName(),
                lblHeaderTotal.getFont().getStyle(), (int) (lblHeaderTotal.getFont().getSize() * scaleHeight)));
        lblVendedor.setFont(new Font(lblVendedor.getFont().getFontName(),
                lblVendedor.getFont().getStyle(), (int) (lblVendedor.getFont().getSize() * scaleHeight)));
        spItens.setFont(new Font(spItens.getFont().getFontName(),
                spItens.getFont().getStyle(), (int) (spItens.getFont().getSize() * scaleHeight)));
        dgItens.setFont(new Font(dgItens.getFont().getFontName(),
                dgItens.getFont().getStyle(), (int) (dgItens.getFont().getSize() * scaleHeight)));
        lblNumPedido.setFont(new Font(lblNumPedido.getFont().getFontName(),
                lblNumPedido.getFont().getStyle(), (int) (lblNumPedido.getFont().getSize() * scaleHeight)));
        jLabel11.setFont(new Font(jLabel11.getFont().getFontName(),
                jLabel11.getFont().getStyle(), (int) (jLabel11.getFont().getSize() * scaleHeight)));
        lblTotalItens.setFont(new Font(lblTotalItens.getFont().getFontName(),
                lblTotalItens.getFont().getStyle(), (int) (lblTotalItens.getFont().getSize() * scaleHeight)));
        jLabel13.setFont(new Font(jLabel13.getFont().getFontName(),
                jLabel13.getFont().getStyle(), (int) (jLabel13.getFont().getSize() * scaleHeight)));
        lblTotalItensCancelados.setFont(new Font(lblTotalItensCancelados.getFont().getFontName(),
                lblTotalItensCancelados.getFont().getStyle(), (int) (lblTotalItensCancelados.getFont().getSize() * scaleHeight)));
        jLabel15.setFont(new Font(jLabel15.getFont().getFontName(),
                jLabel15.getFont().getStyle(), (int) (jLabel15.getFont().getSize() * scaleHeight)));
        lblTotalDesconto.setFont(new Font(lblTotalDesconto.getFont().getFontName(),
                lblTotalDesconto.getFont().getStyle(), (int) (lblTotalDesconto.getFont().getSize() * scaleHeight)));
        jLabel17.setFont(new Font(jLabel17.getFont().getFontName(),
                jLabel17.getFont().getStyle(), (int) (jLabel17.getFont().getSize() * scaleHeight)));
        lblVendedorDesc.setFont(new Font(lblVendedorDesc.getFont().getFontName(),
                lblVendedorDesc.getFont().getStyle(), (int) (lblVendedorDesc.getFont().getSize() * scaleHeight)));
        lblHeaderProduto.setFont(new Font(lblHeaderProduto.getFont().getFontName(),
                lblHeaderProduto.getFont().getStyle(), (int) (lblHeaderProduto.getFont().getSize() * scaleHeight)));
        lblTabelaPreco.setFont(new Font(lblTabelaPreco.getFont().getFontName(),
                lblTabelaPreco.getFont().getStyle(), (int) (lblTabelaPreco.getFont().getSize() * scaleHeight)));
        btnAcrescimoItem.setFont(new Font(btnAcrescimoItem.getFont().getFontName(),
                btnAcrescimoItem.getFont().getStyle(), (int) (btnAcrescimoItem.getFont().getSize() * scaleHeight)));
        btnDescontoItem.setFont(new Font(btnDescontoItem.getFont().getFontName(),
                btnDescontoItem.getFont().getStyle(), (int) (btnDescontoItem.getFont().getSize() * scaleHeight)));
        btnCancelarItem.setFont(new Font(btnCancelarItem.getFont().getFontName(),
                btnCancelarItem.getFont().getStyle(), (int) (btnCancelarItem.getFont().getSize() * scaleHeight)));
        jLabel9.setFont(new Font(jLabel9.getFont().getFontName(),
                jLabel9.getFont().getStyle(), (int) (jLabel9.getFont().getSize() * scaleHeight)));
        lblClienteEndereco.setFont(new Font(lblClienteEndereco.getFont().getFontName(),
                lblClienteEndereco.getFont().getStyle(), (int) (lblClienteEndereco.getFont().getSize() * scaleHeight)));
        jLabel12.setFont(new Font(jLabel12.getFont().getFontName(),
                jLabel12.getFont().getStyle(), (int) (jLabel12.getFont().getSize() * scaleHeight)));
        lblPontosCliente.setFont(new Font(lblPontosCliente.getFont().getFontName(),
                lblPontosCliente.getFont().getStyle(), (int) (lblPontosCliente.getFont().getSize() * scaleHeight)));
        lblCliente.setFont(new Font(lblCliente.getFont().getFontName(),
                lblCliente.getFont().getStyle(), (int) (lblCliente.getFont().getSize() * scaleHeight)));
        lblBonusCliente.setFont(new Font(lblBonusCliente.getFont().getFontName(),
                lblBonusCliente.getFont().getStyle(), (int) (lblBonusCliente.getFont().getSize() * scaleHeight)));
        jLabel14.setFont(new Font(jLabel14.getFont().getFontName(),
                jLabel14.getFont().getStyle(), (int) (jLabel14.getFont().getSize() * scaleHeight)));
        lblLimiteDisponivel.setFont(new Font(lblLimiteDisponivel.getFont().getFontName(),
                lblLimiteDisponivel.getFont().getStyle(), (int) (lblLimiteDisponivel.getFont().getSize() * scaleHeight)));
        jLabel16.setFont(new Font(jLabel16.getFont().getFontName(),
                jLabel16.getFont().getStyle(), (int) (jLabel16.getFont().getSize() * scaleHeight)));
        btnRemover.setFont(new Font(btnRemover.getFont().getFontName(),
                btnRemover.getFont().getStyle(), (int) (btnRemover.getFont().getSize() * scaleHeight)));
        btnAjuda.setFont(new Font(btnAjuda.getFont().getFontName(),
                btnAjuda.getFont().getStyle(), (int) (btnAjuda.getFont().getSize() * scaleHeight)));
        lblVendedorDesc1.setFont(new Font(lblVendedorDesc1.getFont().getFontName(),
                lblVendedorDesc1.getFont().getStyle(), (int) (lblVendedorDesc1.getFont().getSize() * scaleHeight)));
    }

    /**
     * Centres the frame, removes the item scroll pane's border and sets the table's column widths.
     */
    public void carregaTamanhoTela() {
        // The frame is centred against the width it is expected to have: 1024 on screens narrower
        // than 1175, otherwise 1190; the vertical offset uses 760. Example: a 1366x768 screen
        // gives (88, 4), and a 1024x768 screen gives (0, 4).
        setLocation((Global.SCREEN_SIZE.width - ((Global.SCREEN_SIZE.width < 1175 ? 1024 : 1190))) / 2, (Global.SCREEN_SIZE.height - (760)) / 2);
        spItens.setBorder(BorderFactory.createEmptyBorder());
        // Both branches set column 0 to a 10-pixel preferred width that cannot be resized; it then
        // takes the width column 1 leaves free.
        if (Global.estiloPdv != 1) {
            dgItens.getColumnModel().getColumn(0).setPreferredWidth(10);
            dgItens.getColumnModel().getColumn(0).setResizable(false);
        } else {
            dgItens.getColumnModel().getColumn(0).setPreferredWidth(10);
            dgItens.getColumnModel().getColumn(0).setResizable(false);
        }
        // Column 1 holds the options button from ButtonColumn. Setting min, max and preferred
        // width all to 20 fixes it at 20 pixels.
        dgItens.getColumnModel().getColumn(1).setPreferredWidth(20);
        dgItens.getColumnModel().getColumn(1).setMaxWidth(20);
        dgItens.getColumnModel().getColumn(1).setMinWidth(20);
        dgItens.getColumnModel().getColumn(1).setResizable(false);
    }

    /**
     * Runs on every frame resize through formComponentResized. It keeps pnPrincipal centred
     * horizontally at the top of the frame.
     */
    private void ajustaTela() {
        // Example: a 1600-wide frame and a 1190-wide panel give x = 205. When the panel is wider
        // than the frame, x becomes negative and the panel is clipped evenly on both sides.
        pnPrincipal.setLocation((this.getWidth() - pnPrincipal.getWidth()) / 2, 0);
        // Skipped when scaling is on, because componentResize has already placed these header
        // items with scaled values. Otherwise the header stretches to the full frame width at 80
        // pixels high and its items follow pnPrincipal. Example: at x = 205, lblDescricao goes to
        // 375 and btnAjuda to 1325.
        if (!Global.isScaledPDV) {
            pnDescricao.setSize(this.getWidth(), 80);
            lblDescricao.setLocation(pnPrincipal.getX() + 170, 1);
            lblLogoVelo.setLocation(pnPrincipal.getX(), 0);
            lblLogoVelo1.setLocation(pnPrincipal.getX() + 10, 0);
            btnAjuda.setLocation(pnPrincipal.getX() + 1120, 10);
        }
    }

    /**
     * Collects machine identifiers into Global fields and logs each one: host name, MAC address,
     * baseboard and system serials, and the first disk serial. Each of the three groups fails on
     * its own terms, so one failure does not stop the later ones.
     */
    private void getInfoHardware() {
        try {
            // Resolves the local host address; the host name read from it becomes Global.CPU_NAME.
            InetAddress ip = InetAddress.getLocalHost();

            String computerName = ip.getHostName();
            Global.CPU_NAME = computerName;
            VeloLog.logInfo("computerName: " + computerName);

            // Looks up the network interface bound to that address. It can be null, and then the
            // MAC lookup is skipped and Global.MAC_ADDRESS keeps its previous value.
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            if (network != null) {

                byte[] mac = network.getHardwareAddress();

                StringBuilder sb = new StringBuilder();
                // Writes each byte as two uppercase hex digits, with a dash between bytes but none
                // after the last. Example: bytes 00 1A 2B 3C 4D 5E become "00-1A-2B-3C-4D-5E".
                for (int i = 0; i < mac.length; i++) {
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }

                Global.MAC_ADDRESS = sb.toString();
                VeloLog.logInfo("MAC: " + Global.MAC_ADDRESS);
            }
        } catch (UnknownHostException e) {

        } catch (Exception e) {
            VeloLog.logErro("Não foi possivel obter o MAC");
        }

        // The OSHI hardware layer supplies the baseboard serial and the system serial. These calls
        // are outside any try block, so an exception here reaches the constructor.
        SystemInfo systemInfo = new SystemInfo();
        HardwareAbstractionLayer hardware = systemInfo.getHardware();
        Global.MB_NS = hardware.getComputerSystem().getBaseboard().getSerialNumber();
        VeloLog.logInfo("MB: " + Global.MB_NS);
        Global.BIOS_NS = hardware.getComputerSystem().getSerialNumber();
        VeloLog.logInfo("BIOS: " + Global.BIOS_NS);

        try {
            Process process = null;
            // Runs the Windows wmic command to list disk serial numbers. Where the command does
            // not exist, exec throws, the exception is printed below, and Global.DISK_NS stays
            // unchanged.
            process = Runtime.getRuntime().exec(new String[]{"wmic", "DISKDRIVE", "get", "SerialNumber"});

            // Closing the process's standard input tells the command that no input is coming, so
            // it does not wait for any.
            process.getOutputStream().close();

            Scanner sc = new Scanner(process.getInputStream());

            // The first whitespace-separated token is the column heading and the second is the
            // first drive's serial. Only that drive is recorded, and a serial containing spaces
            // would be cut at its first space.
            String property = sc.next();
            String serial = sc.next();
            VeloLog.logInfo(property + ": " + serial);

            Global.DISK_NS = serial;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component, wires each listener to a private handler, and places everything
        // at absolute bounds inside null-layout panels. Sizes here are the design values that
        // carregaLayoutInicial and componentResize later change.
        pnDescricao = new KGradientPanel();
        lblDescricao = new javax.swing.JLabel();
        // The custom logo starts as a 203x66 scaled copy of Global.imagemLogo; the constructor may
        // replace it with the 78-pixel-high version.
        lblLogoVelo1 = new javax.swing.JLabel(new ImageIcon(new ImageIcon(Global.imagemLogo).
                getImage().getScaledInstance(203, 66, Image.SCALE_SMOOTH)));
        // The bundled logo is loaded from the classpath at its natural size.
        lblLogoVelo = new javax.swing.JLabel(new ImageIcon(new ImageIcon(getClass()
                .getResource("/imgs/velo-logo-pedido-curto.png")).getImage()));
        btnAjuda = new javax.swing.JLabel();
        pnPrincipal = new javax.swing.JPanel();
        txtPrecoUnitario = new br.com.solravo.velopdv.estilo.MascaraValor();
        txtTotalCupom = new javax.swing.JLabel();
        pnTotal = new javax.swing.JPanel();
        btnFinalizar = new javax.swing.JButton();
        pnItens = new javax.swing.JPanel();
        lblHeaderNumItem = new javax.swing.JLabel();
        lblHeaderTotal = new javax.swing.JLabel();
        lblVendedor = new javax.swing.JLabel();
        lineHeader = new javax.swing.JSeparator();
        spItens = new javax.swing.JScrollPane();
        dgItens = new javax.swing.JTable();
        lblNumPedido = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        lblTotalItens = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        lblTotalItensCancelados = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        lblTotalDesconto = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        lblVendedorDesc = new javax.swing.JLabel();
        lblHeaderProduto = new javax.swing.JLabel();
        lblVendedorDesc1 = new javax.swing.JLabel();
        lblTabelaPreco = new javax.swing.JLabel();
        btnAcrescimoItem = new javax.swing.JButton();
        btnDescontoItem = new javax.swing.JButton();
        btnCancelarItem = new javax.swing.JButton();
        txtCodBarras = new javax.swing.JTextField();
        txtQuantidade = new br.com.solravo.velopdv.estilo.MascaraQtd();
        txtPrecoTotal = new br.com.solravo.velopdv.estilo.MascaraValor();
        lblPrecoUnitario = new javax.swing.JLabel();
        lblQuantidade = new javax.swing.JLabel();
        btnAguardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnFinalizarRapido = new javax.swing.JButton();
        btnAguardando = new javax.swing.JButton();
        btnCliente = new javax.swing.JButton();
        btnObservacao = new javax.swing.JButton();
        lblDesc = new javax.swing.JLabel();
        pnCliente = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        lblClienteEndereco = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        lblPontosCliente = new javax.swing.JLabel();
        lblCliente = new javax.swing.JLabel();
        lblBonusCliente = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        lblLimiteDisponivel = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        btnRemover = new javax.swing.JButton();
        btnIsOnline = new javax.swing.JButton();
        lblDescricaoMercado = new javax.swing.JLabel();
        lblOperador = new javax.swing.JLabel();
        lblVersao = new javax.swing.JLabel();
        lblCaixa = new javax.swing.JLabel();
        lblPDV = new javax.swing.JLabel();
        lblImagemProduto = new javax.swing.JLabel();
        lblStatusAPI = new javax.swing.JLabel();
        lblStatusAPIIcon = new javax.swing.JLabel();
        btnPesquisar = new javax.swing.JLabel(new ImageIcon(new ImageIcon(getClass()
                .getResource("/imgs/icon-busca.png")).getImage().getScaledInstance(30, 30, Image.SCALE_SMOOTH)));
        jLabel18 = new javax.swing.JLabel();

        // Closing the window does nothing by itself. The windowClosing listener hands the exit to
        // Principal.fecharSistema.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setBackground(new java.awt.Color(89, 27, 114));
        setMinimumSize(new java.awt.Dimension(1024, 760));
        // Every resize calls ajustaTela, which re-centres pnPrincipal.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }

            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // Keys pressed while the frame itself has focus go through Atalhos with Origem.Principal,
        // like the keys from the focusable components below.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        // A null layout on the content pane means pack and later resizes never move its children;
        // only explicit setBounds and setLocation calls do.
        getContentPane().setLayout(null);

        pnDescricao.setAlignmentX(0.0F);
        pnDescricao.setAlignmentY(0.0F);
        // The gradient's end colour follows Global.tipoCor: 0 gives cor2, 2 gives cor1 (the start
        // colour too, so the bar is solid), and any other value gives cor3. aplicarTemaPrincipal
        // repeats the same choice.
        pnDescricao.setkEndColor(Global.tipoCor == 0 ? Global.cor2 : (Global.tipoCor == 2 ? Global.cor1 : Global.cor3));
        // Together with the start colour below, this sets the gradient running from cor1 toward
        // the end colour over 1150 pixels.
        pnDescricao.setkGradientFocus(1150);
        pnDescricao.setkStartColor(Global.cor1);
        pnDescricao.setLayout(null);

        lblDescricao.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        lblDescricao.setForeground(new java.awt.Color(255, 255, 255));
        lblDescricao.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblDescricao.setAlignmentY(0.0F);
        pnDescricao.add(lblDescricao);
        lblDescricao.setBounds(170, -2, 830, 80);

        lblLogoVelo1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblLogoVelo1.setAlignmentY(0.0F);
        lblLogoVelo1.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        pnDescricao.add(lblLogoVelo1);
        lblLogoVelo1.setBounds(0, 0, 300, 80);

        lblLogoVelo.setName(""); // NOI18N
        pnDescricao.add(lblLogoVelo);
        lblLogoVelo.setBounds(5, 0, 201, 80);

        // The help icon is a JLabel, so a click goes through the mouse listener rather than an
        // action listener; carregaLayoutInicial hides it until formWindowOpened shows it.
        btnAjuda.setIcon(new ImageIcon(getClass().getResource("/imgs/icon-ajuda-hover.png")));
        btnAjuda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnAjudaMouseClicked(evt);
            }
        });
        pnDescricao.add(btnAjuda);
        btnAjuda.setBounds(1120, 10, 30, 50);

        getContentPane().add(pnDescricao);
        // 1370 pixels wide, wider than the 1190 design frame, so the bar still covers the full
        // width when the frame is wider than the design size.
        pnDescricao.setBounds(0, 0, 1370, 80);

        pnPrincipal.setLayout(null);

        txtPrecoUnitario.setEditable(false);
        txtPrecoUnitario.setBackground(new java.awt.Color(255, 255, 255));
        // The document is installed before setText, so the initial "0,00" already passes through
        // FormataValor like any later input.
        txtPrecoUnitario.setDocument(new br.com.solravo.velopdv.estilo.FormataValor(10, 2));
        txtPrecoUnitario.setFont(new java.awt.Font("Tahoma", 0, 30)); // NOI18N
        txtPrecoUnitario.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtPrecoUnitario.setText("0,00");
        txtPrecoUnitario.setMargin(new java.awt.Insets(2, 2, 2, 10));
        txtPrecoUnitario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPrecoUnitarioActionPerformed(evt);
            }
        });
        pnPrincipal.add(txtPrecoUnitario);
        // Design position in the wide layout; the compact branch of carregaLayoutInicial moves it
        // to x 230.
        txtPrecoUnitario.setBounds(310, 200, 270, 61);

        txtTotalCupom.setFont(new java.awt.Font("Tahoma", 1, 36)); // NOI18N
        txtTotalCupom.setForeground(new java.awt.Color(234, 51, 12));
        txtTotalCupom.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        txtTotalCupom.setText("R$ 0,00");
        txtTotalCupom.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        pnPrincipal.add(txtTotalCupom);
        // Sits right of pnTotal's finish button inside pnPrincipal, not inside pnTotal, which is
        // why the estiloPdv 1 layout can place it alone.
        txtTotalCupom.setBounds(900, 615, 240, 60);

        pnTotal.setBackground(new java.awt.Color(255, 255, 255));
        pnTotal.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(204, 204, 204), 1, true));
        pnTotal.setPreferredSize(new java.awt.Dimension(570, 100));
        pnTotal.setLayout(null);

        btnFinalizar.setBackground(Global.cor2);
        btnFinalizar.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        btnFinalizar.setForeground(new java.awt.Color(255, 255, 255));
        btnFinalizar.setText("Finalizar (F5)");
        btnFinalizar.setPreferredSize(new java.awt.Dimension(106, 40));
        btnFinalizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFinalizarActionPerformed(evt);
            }
        });
        btnFinalizar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnFinalizarKeyPressed(evt);
            }
        });
        pnTotal.add(btnFinalizar);
        // The finish button is pnTotal's only child, so hiding pnTotal also hides btnFinalizar.
        btnFinalizar.setBounds(11, 12, 146, 42);

        pnPrincipal.add(pnTotal);
        pnTotal.setBounds(590, 610, 560, 70);

        pnItens.setBackground(new java.awt.Color(255, 255, 255));
        pnItens.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(204, 204, 204), 1, true));
        pnItens.setLayout(null);

        lblHeaderNumItem.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblHeaderNumItem.setForeground(new java.awt.Color(112, 112, 112));
        lblHeaderNumItem.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblHeaderNumItem.setText("#");
        pnItens.add(lblHeaderNumItem);
        lblHeaderNumItem.setBounds(20, 50, 12, 17);

        lblHeaderTotal.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblHeaderTotal.setForeground(new java.awt.Color(112, 112, 112));
        lblHeaderTotal.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblHeaderTotal.setText("Total R$");
        pnItens.add(lblHeaderTotal);
        lblHeaderTotal.setBounds(440, 50, 90, 17);

        lblVendedor.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblVendedor.setForeground(new java.awt.Color(112, 112, 112));
        lblVendedor.setText("Sem vendedor (Ctrl + F2)");
        lblVendedor.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        lblVendedor.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblVendedorMouseClicked(evt);
            }
        });
        pnItens.add(lblVendedor);
        lblVendedor.setBounds(80, 2, 180, 25);
        pnItens.add(lineHeader);
        lineHeader.setBounds(10, 70, 540, 10);

        spItens.setBackground(new java.awt.Color(255, 255, 255, 1));
        spItens.setBorder(null);

        dgItens.setBorder(null);
        dgItens.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        dgItens.setForeground(new java.awt.Color(85, 85, 85));
        // A new DGItensTableModel is created here; formWindowOpened later stores this same
        // instance in dgItensTableModel.
        dgItens.setModel(new DGItensTableModel());
        // Registered by class, and getColumnClass returns VendaProduto for every column. So column
        // 0 uses PanelCellRenderer, while column 1 gets ButtonColumn's explicit renderer, which
        // overrides the class default.
        dgItens.setDefaultRenderer(VendaProduto.class, new PanelCellRenderer());
        dgItens.setDefaultEditor(VendaProduto.class, new PanelCellRenderer());
        dgItens.setGridColor(new java.awt.Color(255, 255, 255));
        dgItens.setSelectionBackground(Global.cor1a60);
        // No table header; the lblHeaderNumItem, lblHeaderProduto and lblHeaderTotal labels above
        // the scroll pane take its place.
        dgItens.setTableHeader(null);
        // Single clicks refresh the item buttons' labels, and double clicks open the selected
        // item's details; see dgItensMouseClicked.
        dgItens.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dgItensMouseClicked(evt);
            }
        });
        // All three key events refresh the item buttons, so the labels follow the selection
        // whether it moves on press, on repeat or on release.
        dgItens.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dgItensKeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                dgItensKeyReleased(evt);
            }

            public void keyTyped(java.awt.event.KeyEvent evt) {
                dgItensKeyTyped(evt);
            }
        });
        // The table is the scroll pane's view, which gives it vertical scrolling inside pnItens.
        spItens.setViewportView(dgItens);

        pnItens.add(spItens);
        spItens.setBounds(10, 72, 540, 410);

        lblNumPedido.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblNumPedido.setForeground(new java.awt.Color(112, 112, 112));
        lblNumPedido.setText("Livre");
        pnItens.add(lblNumPedido);
        // Starts as "Livre"; other code sets the order number.
        lblNumPedido.setBounds(60, 490, 40, 15);

        jLabel11.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel11.setForeground(new java.awt.Color(112, 112, 112));
        jLabel11.setText("Pedido:");
        pnItens.add(jLabel11);
        jLabel11.setBounds(10, 490, 50, 15);

        lblTotalItens.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalItens.setForeground(new java.awt.Color(112, 112, 112));
        lblTotalItens.setText("0");
        pnItens.add(lblTotalItens);
        lblTotalItens.setBounds(190, 490, 30, 15);

        jLabel13.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel13.setForeground(new java.awt.Color(112, 112, 112));
        jLabel13.setText("Total de itens:");
        pnItens.add(jLabel13);
        jLabel13.setBounds(100, 490, 90, 15);

        lblTotalItensCancelados.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalItensCancelados.setForeground(new java.awt.Color(112, 112, 112));
        lblTotalItensCancelados.setText("0");
        pnItens.add(lblTotalItensCancelados);
        lblTotalItensCancelados.setBounds(330, 490, 50, 15);

        jLabel15.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel15.setForeground(new java.awt.Color(112, 112, 112));
        jLabel15.setText("Itens cancelados:");
        pnItens.add(jLabel15);
        jLabel15.setBounds(220, 490, 105, 15);

        lblTotalDesconto.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTotalDesconto.setForeground(new java.awt.Color(112, 112, 112));
        lblTotalDesconto.setText("R$ 0,00");
        pnItens.add(lblTotalDesconto);
        lblTotalDesconto.setBounds(480, 490, 70, 15);

        jLabel17.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel17.setForeground(new java.awt.Color(112, 112, 112));
        jLabel17.setText("Total de desconto:");
        pnItens.add(jLabel17);
        jLabel17.setBounds(360, 490, 120, 15);

        lblVendedorDesc.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblVendedorDesc.setForeground(Global.cor1);
        // Despite its name this label is the price-table caption; lblVendedorDesc1 is the seller
        // caption.
        lblVendedorDesc.setText("Tab. de Preço:");
        pnItens.add(lblVendedorDesc);
        lblVendedorDesc.setBounds(10, 30, 110, 15);

        lblHeaderProduto.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblHeaderProduto.setForeground(new java.awt.Color(112, 112, 112));
        lblHeaderProduto.setText("Produto");
        pnItens.add(lblHeaderProduto);
        lblHeaderProduto.setBounds(50, 50, 100, 17);

        lblVendedorDesc1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblVendedorDesc1.setForeground(Global.cor1);
        lblVendedorDesc1.setText("Vendedor:");
        pnItens.add(lblVendedorDesc1);
        lblVendedorDesc1.setBounds(10, 2, 70, 25);

        lblTabelaPreco.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblTabelaPreco.setForeground(new java.awt.Color(112, 112, 112));
        lblTabelaPreco.setText("Sem tabela definida (Ctrl + F3)");
        // Clicking the price-table text opens Principal.pesquisarTabelaPreco; the text mentions
        // Ctrl + F3 as its shortcut.
        lblTabelaPreco.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        lblTabelaPreco.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblTabelaPrecoMouseClicked(evt);
            }
        });
        pnItens.add(lblTabelaPreco);
        lblTabelaPreco.setBounds(110, 30, 310, 15);

        btnAcrescimoItem.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnAcrescimoItem.setForeground(new java.awt.Color(102, 153, 0));
        btnAcrescimoItem.setText("Acréscimo item");
        // The three item buttons have no border painted, so they read as coloured text links in
        // the list header.
        btnAcrescimoItem.setBorder(null);
        btnAcrescimoItem.setBorderPainted(false);
        btnAcrescimoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAcrescimoItemActionPerformed(evt);
            }
        });
        pnItens.add(btnAcrescimoItem);
        btnAcrescimoItem.setBounds(430, 2, 120, 25);

        btnDescontoItem.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnDescontoItem.setForeground(new java.awt.Color(102, 153, 0));
        btnDescontoItem.setText("Desconto item");
        btnDescontoItem.setBorder(null);
        btnDescontoItem.setBorderPainted(false);
        btnDescontoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDescontoItemActionPerformed(evt);
            }
        });
        pnItens.add(btnDescontoItem);
        btnDescontoItem.setBounds(310, 2, 120, 25);

        btnCancelarItem.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btnCancelarItem.setForeground(new java.awt.Color(255, 0, 0));
        btnCancelarItem.setText("Cancelar item (DEL)");
        btnCancelarItem.setBorder(null);
        btnCancelarItem.setBorderPainted(false);
        btnCancelarItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarItemActionPerformed(evt);
            }
        });
        pnItens.add(btnCancelarItem);
        btnCancelarItem.setBounds(430, 26, 120, 25);

        pnPrincipal.add(pnItens);
        pnItens.setBounds(590, 90, 560, 510);

        txtCodBarras.setName("txtCodBarras"); // NOI18N
        // FormataCodBarras controls what text the field's document accepts; txtCodBarrasKeyTyped
        // filters characters before they reach it.
        txtCodBarras.setDocument(new br.com.solravo.velopdv.estilo.FormataCodBarras());
        txtCodBarras.setFont(new java.awt.Font("Tahoma", 1, 24)); // NOI18N
        txtCodBarras.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtCodBarras.setMargin(new java.awt.Insets(2, 2, 2, 10));
        txtCodBarras.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtCodBarrasActionPerformed(evt);
            }
        });
        // keyPressed routes shortcuts, and keyTyped drops characters that are not allowed.
        txtCodBarras.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodBarrasKeyPressed(evt);
            }

            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtCodBarrasKeyTyped(evt);
            }
        });
        pnPrincipal.add(txtCodBarras);
        txtCodBarras.setBounds(10, 90, 568, 61);

        // Read-only at first. The focusLost listener below calls VendaController.sairQuantidade
        // whenever focus leaves the field.
        txtQuantidade.setEditable(false);
        txtQuantidade.setBackground(new java.awt.Color(255, 255, 255));
        txtQuantidade.setDocument(new br.com.solravo.velopdv.estilo.FormataQuantidade());
        txtQuantidade.setFont(new java.awt.Font("Tahoma", 0, 30)); // NOI18N
        txtQuantidade.setForeground(Global.cor1);
        txtQuantidade.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Default quantity of "1,000", written in the comma-decimal format used by the other
        // fields.
        txtQuantidade.setText("1,000");
        txtQuantidade.setMargin(new java.awt.Insets(2, 2, 2, 10));
        txtQuantidade.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtQuantidadeFocusLost(evt);
            }
        });
        txtQuantidade.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtQuantidadeActionPerformed(evt);
            }
        });
        pnPrincipal.add(txtQuantidade);
        txtQuantidade.setBounds(10, 200, 270, 61);

        txtPrecoTotal.setEditable(false);
        txtPrecoTotal.setBackground(new java.awt.Color(255, 255, 255));
        txtPrecoTotal.setDocument(new br.com.solravo.velopdv.estilo.FormataValor(10, 2));
        txtPrecoTotal.setFont(new java.awt.Font("Tahoma", 0, 30)); // NOI18N
        txtPrecoTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtPrecoTotal.setText("0,00");
        txtPrecoTotal.setMargin(new java.awt.Insets(2, 2, 2, 10));
        txtPrecoTotal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtPrecoTotalActionPerformed(evt);
            }
        });
        pnPrincipal.add(txtPrecoTotal);
        // Design bounds for the total price field, which carregaLayoutInicial keeps hidden outside
        // the estiloPdv 1 layout.
        txtPrecoTotal.setBounds(697, 346, 250, 44);

        lblPrecoUnitario.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        lblPrecoUnitario.setForeground(Global.cor1);
        lblPrecoUnitario.setText("Preço Unitário R$");
        pnPrincipal.add(lblPrecoUnitario);
        lblPrecoUnitario.setBounds(310, 170, 164, 22);

        lblQuantidade.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        lblQuantidade.setForeground(Global.cor1);
        lblQuantidade.setText("Quantidade");
        pnPrincipal.add(lblQuantidade);
        lblQuantidade.setBounds(10, 170, 108, 22);

        btnAguardar.setBackground(Global.cor1);
        btnAguardar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnAguardar.setForeground(new java.awt.Color(255, 255, 255));
        btnAguardar.setText("Aguardar (F7)");
        btnAguardar.setPreferredSize(new java.awt.Dimension(185, 50));
        btnAguardar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAguardarActionPerformed(evt);
            }
        });
        btnAguardar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnAguardarKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnAguardar);
        // The three main buttons share one row at y 580, each 185 wide with 5-pixel gaps: x 10,
        // 200 and 390.
        btnAguardar.setBounds(10, 580, 185, 50);

        btnCancelar.setBackground(Global.cor1a30);
        btnCancelar.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnCancelar.setForeground(Global.cor1);
        btnCancelar.setText("Cancelar (F6)");
        btnCancelar.setPreferredSize(new java.awt.Dimension(185, 50));
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        btnCancelar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnCancelarKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnCancelar);
        btnCancelar.setBounds(200, 580, 185, 50);

        btnFinalizarRapido.setBackground(Global.cor1);
        btnFinalizarRapido.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnFinalizarRapido.setForeground(new java.awt.Color(255, 255, 255));
        btnFinalizarRapido.setText("Finalizar Rápido (F8)");
        btnFinalizarRapido.setPreferredSize(new java.awt.Dimension(185, 50));
        btnFinalizarRapido.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFinalizarRapidoActionPerformed(evt);
            }
        });
        btnFinalizarRapido.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnFinalizarRapidoKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnFinalizarRapido);
        btnFinalizarRapido.setBounds(390, 580, 185, 50);

        btnAguardando.setBackground(Global.cor1a30);
        btnAguardando.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnAguardando.setForeground(Global.cor1);
        btnAguardando.setText("Vendas (F4)");
        btnAguardando.setMinimumSize(new java.awt.Dimension(127, 25));
        btnAguardando.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAguardandoActionPerformed(evt);
            }
        });
        btnAguardando.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnAguardandoKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnAguardando);
        // Second row at y 640, same x positions as the row above, 35 pixels high.
        btnAguardando.setBounds(10, 640, 185, 35);

        btnCliente.setBackground(Global.cor1a30);
        btnCliente.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnCliente.setForeground(Global.cor1);
        btnCliente.setText("Cliente (F2)");
        btnCliente.setMinimumSize(new java.awt.Dimension(127, 25));
        btnCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClienteActionPerformed(evt);
            }
        });
        btnCliente.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnClienteKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnCliente);
        btnCliente.setBounds(200, 640, 185, 35);

        btnObservacao.setBackground(Global.cor1a30);
        btnObservacao.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        btnObservacao.setForeground(Global.cor1);
        btnObservacao.setText("Observações (F12)");
        btnObservacao.setMinimumSize(new java.awt.Dimension(127, 25));
        btnObservacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnObservacaoActionPerformed(evt);
            }
        });
        btnObservacao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnObservacaoKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnObservacao);
        btnObservacao.setBounds(390, 640, 185, 35);

        lblDesc.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblDesc.setForeground(new java.awt.Color(255, 0, 0));
        lblDesc.setText("(-)Desc");
        lblDesc.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        lblDesc.setFocusable(false);
        pnPrincipal.add(lblDesc);
        // "(-)Desc" sits above the unit price field's right edge; carregaLayoutInicial hides it at
        // startup.
        lblDesc.setBounds(530, 170, 50, 20);

        pnCliente.setBackground(new java.awt.Color(255, 255, 255));
        pnCliente.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(204, 204, 204), 1, true));
        pnCliente.setLayout(null);

        jLabel9.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel9.setForeground(Global.cor1);
        jLabel9.setText("Bônus/Crédito:");
        pnCliente.add(jLabel9);
        jLabel9.setBounds(180, 46, 110, 15);

        lblClienteEndereco.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblClienteEndereco.setForeground(new java.awt.Color(112, 112, 112));
        lblClienteEndereco.setText("Sem cliente identificado");
        pnCliente.add(lblClienteEndereco);
        lblClienteEndereco.setBounds(70, 25, 490, 15);

        jLabel12.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel12.setForeground(Global.cor1);
        jLabel12.setText("Pontos:");
        pnCliente.add(jLabel12);
        jLabel12.setBounds(10, 46, 60, 15);

        lblPontosCliente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblPontosCliente.setForeground(new java.awt.Color(112, 112, 112));
        lblPontosCliente.setText("Sem pontos");
        pnCliente.add(lblPontosCliente);
        lblPontosCliente.setBounds(70, 46, 110, 15);

        lblCliente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblCliente.setForeground(new java.awt.Color(112, 112, 112));
        lblCliente.setText("Sem cliente identificado");
        pnCliente.add(lblCliente);
        lblCliente.setBounds(70, 5, 480, 15);

        lblBonusCliente.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblBonusCliente.setForeground(new java.awt.Color(112, 112, 112));
        lblBonusCliente.setText("R$ 0,00");
        pnCliente.add(lblBonusCliente);
        lblBonusCliente.setBounds(285, 46, 90, 15);

        jLabel14.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel14.setForeground(Global.cor1);
        jLabel14.setText("Limite disponível:");
        pnCliente.add(jLabel14);
        jLabel14.setBounds(360, 46, 110, 15);

        lblLimiteDisponivel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        lblLimiteDisponivel.setForeground(new java.awt.Color(112, 112, 112));
        lblLimiteDisponivel.setText("R$ 0,00");
        pnCliente.add(lblLimiteDisponivel);
        lblLimiteDisponivel.setBounds(480, 46, 90, 15);

        jLabel16.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        jLabel16.setForeground(Global.cor1);
        jLabel16.setText("Cliente:");
        pnCliente.add(jLabel16);
        jLabel16.setBounds(10, 5, 60, 15);

        btnRemover.setFont(new java.awt.Font("Tahoma", 1, 8)); // NOI18N
        btnRemover.setForeground(new java.awt.Color(96, 28, 108));
        // The "times" glyph is drawn with the jiconfont FontAwesome icon font at 15 points, in the
        // same colour as the text.
        btnRemover.setIcon(IconFontSwing.buildIcon(FontAwesome.TIMES, 15f, new Color(96, 28, 108)));
        btnRemover.setText("Remover");
        btnRemover.setBorder(null);
        btnRemover.setBorderPainted(false);
        btnRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoverActionPerformed(evt);
            }
        });
        btnRemover.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnRemoverKeyPressed(evt);
            }
        });
        pnCliente.add(btnRemover);
        // The remove button is pnCliente's top-right child, so it moves and hides together with
        // the customer panel.
        btnRemover.setBounds(490, 2, 75, 25);

        pnPrincipal.add(pnCliente);
        pnCliente.setBounds(10, 490, 570, 70);

        btnIsOnline.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        btnIsOnline.setForeground(Global.cor1);
        // Starting text matches the "off" state that atualizarBotaoContingencia writes when
        // Global.isContingencia is false.
        btnIsOnline.setText("Habilitar Contingência");
        btnIsOnline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIsOnlineActionPerformed(evt);
            }
        });
        btnIsOnline.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnIsOnlineKeyPressed(evt);
            }
        });
        pnPrincipal.add(btnIsOnline);
        btnIsOnline.setBounds(965, 690, 185, 21);

        lblDescricaoMercado.setFont(new java.awt.Font("Tahoma", 1, 33)); // NOI18N
        lblDescricaoMercado.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        pnPrincipal.add(lblDescricaoMercado);
        // Design bounds reuse the header description's rectangle; the estiloPdv 1 branch moves it
        // beside the barcode field and shows it.
        lblDescricaoMercado.setBounds(170, -2, 830, 80);

        lblOperador.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        lblOperador.setForeground(new java.awt.Color(112, 112, 112));
        lblOperador.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        pnPrincipal.add(lblOperador);
        lblOperador.setBounds(220, 695, 350, 15);

        lblVersao.setFont(new java.awt.Font("Tahoma", 2, 10)); // NOI18N
        lblVersao.setForeground(new java.awt.Color(112, 112, 112));
        lblVersao.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        lblVersao.setMaximumSize(new java.awt.Dimension(90, 15));
        lblVersao.setMinimumSize(new java.awt.Dimension(90, 15));
        lblVersao.setPreferredSize(new java.awt.Dimension(90, 15));
        pnPrincipal.add(lblVersao);
        lblVersao.setBounds(10, 696, 90, 15);

        lblCaixa.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        lblCaixa.setForeground(new java.awt.Color(112, 112, 112));
        lblCaixa.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        pnPrincipal.add(lblCaixa);
        lblCaixa.setBounds(110, 695, 90, 15);

        lblPDV.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        lblPDV.setForeground(new java.awt.Color(112, 112, 112));
        lblPDV.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        pnPrincipal.add(lblPDV);
        lblPDV.setBounds(10, 712, 570, 15);
        pnPrincipal.add(lblImagemProduto);
        // The product image area is 230x210. mostrarLogoPdv falls back to these numbers when the
        // label has no size yet, and carregarGruposTouch hides it for the touch lists.
        lblImagemProduto.setBounds(180, 270, 230, 210);

        lblStatusAPI.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        lblStatusAPI.setForeground(new java.awt.Color(112, 112, 112));
        lblStatusAPI.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        pnPrincipal.add(lblStatusAPI);
        lblStatusAPI.setBounds(610, 695, 320, 15);

        lblStatusAPIIcon.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        lblStatusAPIIcon.setForeground(new java.awt.Color(112, 112, 112));
        lblStatusAPIIcon.setHorizontalAlignment(javax.swing.JLabel.LEFT);
        pnPrincipal.add(lblStatusAPIIcon);
        lblStatusAPIIcon.setBounds(590, 695, 20, 15);

        pnPrincipal.add(btnPesquisar);
        btnPesquisar.setBounds(20, 100, 40, 40);

        jLabel18.setFont(new java.awt.Font("Tahoma", 3, 10)); // NOI18N
        jLabel18.setForeground(new java.awt.Color(112, 112, 112));
        jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel18.setText("Pesquisar produtos (F3)");
        pnPrincipal.add(jLabel18);
        jLabel18.setBounds(350, 150, 225, 15);

        getContentPane().add(pnPrincipal);
        // 1370x852 is only the design size; carregaLayoutInicial resizes pnPrincipal to the frame
        // right after this method.
        pnPrincipal.setBounds(0, 0, 1370, 852);

        // pack runs before carregaLayoutInicial, so the sizes set there override whatever pack
        // chose.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtPrecoUnitarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPrecoUnitarioActionPerformed
        // Enter in the unit price field hands control to VendaController.sairPrecoUnitario.
        VendaController.sairPrecoUnitario();
    }//GEN-LAST:event_txtPrecoUnitarioActionPerformed

    private void txtQuantidadeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtQuantidadeActionPerformed
        // Moving focus back to the barcode field also makes the quantity field lose focus, which
        // triggers VendaController.sairQuantidade through txtQuantidadeFocusLost.
        txtCodBarras.requestFocus();
    }//GEN-LAST:event_txtQuantidadeActionPerformed

    private void txtCodBarrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtCodBarrasActionPerformed
        // Nothing is sold when the trimmed text is blank or when Global.caixaAbertura is null; the
        // second check reads as requiring an open cash session.
        if (!txtCodBarras.getText().trim().equals("") && Global.caixaAbertura != null) {
            try {
                VendaController.vender(txtCodBarras.getText().trim(), true);
            } catch (Exception ex) {
                // Any failure from vender is printed to standard error and the field keeps its
                // text.
                ex.printStackTrace();
            }
        }
    }//GEN-LAST:event_txtCodBarrasActionPerformed

    /**
     * This handler and the button handlers that follow only forward to static Principal methods;
     * this class keeps no sale state of its own.
     */
    private void btnFinalizarRapidoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFinalizarRapidoActionPerformed
        Principal.finalizarRapido();
    }//GEN-LAST:event_btnFinalizarRapidoActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        Principal.cancelarVenda();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnAguardarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAguardarActionPerformed
        Principal.deixarAguardando();
    }//GEN-LAST:event_btnAguardarActionPerformed

    private void btnAguardandoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAguardandoActionPerformed
        Principal.carregarVenda();
    }//GEN-LAST:event_btnAguardandoActionPerformed

    private void btnFinalizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFinalizarActionPerformed
        Principal.abrirRecebimento();
    }//GEN-LAST:event_btnFinalizarActionPerformed

    private void btnClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClienteActionPerformed
        // Passes true to adicionaClienteVenda, just as lblVendedorMouseClicked passes true to
        // pesquisarVendedor.
        Principal.adicionaClienteVenda(true);
    }//GEN-LAST:event_btnClienteActionPerformed

    private void btnObservacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnObservacaoActionPerformed
        Principal.abrirObservacao();
    }//GEN-LAST:event_btnObservacaoActionPerformed

    private void txtCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodBarrasKeyPressed
        // Every key pressed in the barcode field goes through the shortcut dispatcher tagged with
        // Origem.Principal, so function keys work while scanning.
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_txtCodBarrasKeyPressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_formKeyPressed

    private void dgItensKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgItensKeyPressed
        // The item buttons' labels are refreshed from the current selection before the shortcut
        // runs, so a shortcut acting on the item sees labels that match it.
        validaRowItem();
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_dgItensKeyPressed

    private void btnAjudaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnAjudaMouseClicked
        Principal.abrirAjuda();
    }//GEN-LAST:event_btnAjudaMouseClicked

    private void btnIsOnlineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIsOnlineActionPerformed
        // Flips the contingency flag, saves the new state through Global, then redraws the button;
        // the button never decides the state itself.
        Global.isContingencia = !Global.isContingencia;
        Global.gravarEstadoContingencia();
        atualizarBotaoContingencia();
    }//GEN-LAST:event_btnIsOnlineActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Reached because the default close operation is DO_NOTHING_ON_CLOSE; whether the
        // application exits is up to Principal.fecharSistema.
        Principal.fecharSistema();
    }//GEN-LAST:event_formWindowClosing

    private void lblVendedorMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblVendedorMouseClicked
        Principal.pesquisarVendedor(true);
    }//GEN-LAST:event_lblVendedorMouseClicked

    private void txtPrecoTotalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPrecoTotalActionPerformed
    }//GEN-LAST:event_txtPrecoTotalActionPerformed

    private void txtQuantidadeFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtQuantidadeFocusLost
        // Runs on any loss of focus, including Enter in txtQuantidadeActionPerformed moving focus
        // to the barcode field.
        VendaController.sairQuantidade();
    }//GEN-LAST:event_txtQuantidadeFocusLost

    private void lblTabelaPrecoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblTabelaPrecoMouseClicked
        Principal.pesquisarTabelaPreco();
    }//GEN-LAST:event_lblTabelaPrecoMouseClicked

    private void dgItensMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dgItensMouseClicked
        // Two or more clicks open the item details; a single click only refreshes the discount and
        // surcharge button labels.
        if (evt.getClickCount() > 1) {
            // Needs a selected row and a non-cancelled item, so cancelled rows cannot be opened by
            // double-click.
            if (dgItens.getSelectedRow() >= 0 && dgItensTableModel.getItemCupom(dgItens.getSelectedRow()).getIsCancelado() == 0)
                Principal.abreDetalhesItem(dgItensTableModel.getItemCupom(dgItens.getSelectedRow()));
        } else {
            validaRowItem();
        }
    }//GEN-LAST:event_dgItensMouseClicked

    private void dgItensKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgItensKeyReleased
        // keyReleased comes after the arrow key has moved the selection, so this refresh reflects
        // the new row.
        validaRowItem();
    }//GEN-LAST:event_dgItensKeyReleased

    private void dgItensKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dgItensKeyTyped
        validaRowItem();
    }//GEN-LAST:event_dgItensKeyTyped

    private void txtCodBarrasKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtCodBarrasKeyTyped
        // Only letters, digits, spaces and commas are kept; any other typed character is consumed
        // and never reaches the document. Example: '-' or '*' is dropped, while 'A', '7' and ','
        // pass.
        if (!Character.isDigit(evt.getKeyChar()) && !Character.isAlphabetic(evt.getKeyChar())
                && evt.getKeyChar() != ' ' && evt.getKeyChar() != ',') {
            evt.consume();
        }
    }//GEN-LAST:event_txtCodBarrasKeyTyped

    private void btnAcrescimoItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAcrescimoItemActionPerformed
        abrirAcrescimoItemSelecionado();
    }//GEN-LAST:event_btnAcrescimoItemActionPerformed

    private void btnDescontoItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDescontoItemActionPerformed
        // Same guard as the surcharge path: a selected row and an item whose getIsCancelado() is
        // 0.
        if (dgItens.getSelectedRow() > -1 && dgItensTableModel.getItemCupom(dgItens.getSelectedRow()).getIsCancelado() == 0) {
            Principal.abrirDescontoItemLancado(dgItensTableModel.getItemCupom(dgItens.getSelectedRow()));
        }
    }//GEN-LAST:event_btnDescontoItemActionPerformed

    private void btnCancelarItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarItemActionPerformed
        // Passes 0 to Principal.removeItem; which item is removed is decided there, not from the
        // table selection here.
        Principal.removeItem(0);
    }//GEN-LAST:event_btnCancelarItemActionPerformed

    private void btnRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoverActionPerformed
        Principal.removeCliente();
    }//GEN-LAST:event_btnRemoverActionPerformed

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // Every resize re-centres the main panel through ajustaTela.
        ajustaTela();
    }//GEN-LAST:event_formComponentResized

    private void formWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
    }//GEN-LAST:event_formWindowActivated

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // The screen is locked before the panel becomes visible and before initialisation starts.
        PrincipalController.bloquearTela(true);

        pnPrincipal.setVisible(true);
        // Turns the content pane white once the main panel is shown.
        getContentPane().setBackground(Color.WHITE);

        // From here on dgItensTableModel points at the table's model. Handlers and the renderer
        // that read it assume this has already run.
        dgItensTableModel = (DGItensTableModel) dgItens.getModel();
        btnAjuda.setVisible(true);

        // Further start-up work happens in InicializacaoController only after the window is open
        // and the model field is set.
        InicializacaoController.inicializacaoPrincipal();

        // Any positive Global.isTelaCheia maximizes the frame; zero or negative keeps the size the
        // layout chose.
        if (Global.isTelaCheia > 0) {
            setExtendedState(MAXIMIZED_BOTH);
        }
    }//GEN-LAST:event_formWindowOpened

    private void btnIsOnlineKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnIsOnlineKeyPressed
        // This handler and the other button key handlers below route keys to Atalhos, so a focused
        // button does not swallow shortcuts.
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnIsOnlineKeyPressed

    private void btnFinalizarKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnFinalizarKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnFinalizarKeyPressed

    private void btnCancelarKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnCancelarKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnCancelarKeyPressed

    private void btnAguardarKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnAguardarKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnAguardarKeyPressed

    private void btnFinalizarRapidoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnFinalizarRapidoKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnFinalizarRapidoKeyPressed

    private void btnAguardandoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnAguardandoKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnAguardandoKeyPressed

    private void btnClienteKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnClienteKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnClienteKeyPressed

    private void btnObservacaoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnObservacaoKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnObservacaoKeyPressed

    private void btnRemoverKeyPressed(KeyEvent evt) {//GEN-FIRST:event_btnRemoverKeyPressed
        Atalhos.teclasAtalho(evt, Atalhos.Origem.Principal);
    }//GEN-LAST:event_btnRemoverKeyPressed

    private void validaRowItem() {
        // Does nothing when no row is selected, so the buttons keep their last labels.
        if (dgItens.getSelectedRow() >= 0) {
            // compareTo returns 1 only when the value is greater than zero. A positive discount
            // offers removal; zero offers a new discount. Example: a discount of 0.00 compares as
            // 0, so the label reads "Desconto item".
            if (dgItensTableModel.getItemCupom(dgItens.getSelectedRow()).getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1) {
                btnDescontoItem.setText("Remover desconto");
            } else {
                btnDescontoItem.setText("Desconto item");
            }

            // Same rule for the surcharge total and the surcharge button.
            if (dgItensTableModel.getItemCupom(dgItens.getSelectedRow()).getValorAcrescimoTotal().compareTo(BigDecimal.ZERO) == 1) {
                btnAcrescimoItem.setText("Remover Acréscimo");
            } else {
                btnAcrescimoItem.setText("Acréscimo item");
            }
        }
    }

    public static PrincipalView getPrincipal() {
        // The first call builds the window, which runs the constructor's whole start-up sequence,
        // including the hardware probe; later calls return the cached instance.
        if (principal == null) {
            principal = new PrincipalView();
        }
        return principal;
    }

    /**
     * Reaplica as cores do PDV (que os parâmetros carregados no login podem ter trocado)
     * aos componentes da tela; os rótulos usam Global.corLabelsPdv quando definida.
     */
    public void aplicarTemaPrincipal() {
        // Global.corLabelsPdv takes priority for the captions; when it is null they fall back to
        // cor1 like the other accents.
        Color corLabels = Global.corLabelsPdv != null ? Global.corLabelsPdv : Global.cor1;

        // Same gradient rule as initComponents: cor1 at the start and an end colour picked by
        // Global.tipoCor.
        pnDescricao.setkStartColor(Global.cor1);
        pnDescricao.setkEndColor(Global.tipoCor == 0 ? Global.cor2 : (Global.tipoCor == 2 ? Global.cor1 : Global.cor3));
        btnFinalizar.setBackground(Global.cor2);
        btnAguardar.setBackground(Global.cor1);
        btnFinalizarRapido.setBackground(Global.cor1);
        // The four secondary buttons use the cor1a30 background with cor1 text, as they did when
        // first built.
        for (JButton btn : new JButton[]{btnCancelar, btnAguardando, btnCliente, btnObservacao}) {
            btn.setBackground(Global.cor1a30);
            btn.setForeground(Global.cor1);
        }
        dgItens.setSelectionBackground(Global.cor1a60);
        txtQuantidade.setForeground(Global.cor1);
        // Only these eight captions change colour; the grey value labels keep their fixed colour.
        for (JLabel lbl : new JLabel[]{lblQuantidade, lblPrecoUnitario, lblVendedorDesc, lblVendedorDesc1, jLabel9, jLabel12, jLabel14, jLabel16}) {
            lbl.setForeground(corLabels);
        }

        // Also refreshes the contingency button and the PDV logo, since both depend on settings
        // that may have been reloaded.
        atualizarBotaoContingencia();
        mostrarLogoPdv();
        repaint();
    }

    /**
     * Layout loja: os botões de ação ficam ocultos (a venda é conduzida pelo teclado).
     */
    public void esconderBotoesAcaoLoja() {
        // Unlike the estiloPdv 1 branch of carregaLayoutInicial, this leaves btnAjuda and
        // btnIsOnline untouched.
        btnAguardando.setVisible(false);
        btnAguardar.setVisible(false);
        btnCancelar.setVisible(false);
        btnCliente.setVisible(false);
        btnFinalizar.setVisible(false);
        btnFinalizarRapido.setVisible(false);
        btnObservacao.setVisible(false);
    }

    /**
     * Layout loja: recarrega o fundo da tela, o do PDV (Global.fundoPdvArquivo) se houver, senão o padrão da loja.
     */
    public void recarregarFundoLoja() {
        // Scales the PDV background to fundo.jpg's size, or to the screen size when fundo.jpg
        // could not be read and reports -1. Example: a missing fundo.jpg on a 1920x1080 screen
        // scales the PDV image to 1920x1080.
        ImageIcon fundo = carregarFundoPdv(imgBack.getIconWidth() > 0 ? imgBack.getIconWidth() : Global.SCREEN_SIZE.width,
                imgBack.getIconHeight() > 0 ? imgBack.getIconHeight() : Global.SCREEN_SIZE.height);
        // Without a usable PDV background the default fundo.jpg image is restored.
        background.setIcon(fundo != null ? fundo : new ImageIcon(imgBack.getImage()));
        // The label takes the size of whichever icon it now holds, anchored at the top-left
        // corner.
        background.setBounds(0, 0, background.getIcon().getIconWidth(), background.getIcon().getIconHeight());
        background.setVisible(true);
        // Added only once; appended last, it paints beneath every panel added before it.
        if (background.getParent() == null) {
            getContentPane().add(background);
        }
        backgroundGeral.setVisible(false);
        // pnPrincipal stops painting its own background so the image shows behind the fields.
        pnPrincipal.setOpaque(false);
        repaint();
    }

    /**
     * Layout padrão: recarrega o fundo da tela; com fundo do PDV (Global.fundoPdvArquivo) ele cobre a tela
     * atrás dos componentes, senão volta a imagem padrão.
     */
    public void recarregarFundoPadrao() {
        // The PDV background is scaled to the full screen size.
        ImageIcon fundo = carregarFundoPdv(Global.SCREEN_SIZE.width, Global.SCREEN_SIZE.height);
        // With a PDV image, backgroundGeral covers the whole frame from the top-left corner and is
        // added once if missing.
        if (fundo != null) {
            backgroundGeral.setIcon(fundo);
            backgroundGeral.setBounds(0, 0, fundo.getIconWidth(), fundo.getIconHeight());
            backgroundGeral.setVisible(true);
            if (backgroundGeral.getParent() == null) {
                getContentPane().add(backgroundGeral);
            }
        } else {
            // Without one, the default image returns to half the frame height, as in
            // carregaLayoutInicial, and stays hidden when isCustom is 1.
            backgroundGeral.setIcon(new ImageIcon(imgBackGeral.getImage()));
            backgroundGeral.setBounds(0, getHeight() / 2, imgBackGeral.getIconWidth(), imgBackGeral.getIconHeight());
            backgroundGeral.setVisible(Global.isCustom != 1);
        }
        // The main panel is transparent only while a PDV background is shown, and opaque again
        // when the default image is used.
        pnPrincipal.setOpaque(fundo == null);
        repaint();
    }

    private ImageIcon carregarFundoPdv(int largura, int altura) {
        // Returns null, meaning "no PDV background", when Global.fundoPdvArquivo is null, empty or
        // names a file that does not exist; both callers then use their default images.
        if (Global.fundoPdvArquivo == null || Global.fundoPdvArquivo.isEmpty() || !new File(Global.fundoPdvArquivo).exists()) {
            return null;
        }
        try {
            // ImageIO.read returns null for a format it cannot decode. The resulting exception,
            // like any read error, is logged here and becomes a null result.
            return new ImageIcon(ImageIO.read(new File(Global.fundoPdvArquivo)).getScaledInstance(largura, altura, Image.SCALE_SMOOTH));
        } catch (Exception e) {
            VeloLog.logErro("Não foi possivel carregar a imagem de fundo do PDV", e);
            return null;
        }
    }

    /**
     * Mostra a logo do PDV (Global.logoPdvArquivo) no lugar da imagem do produto; sem logo, limpa a imagem.
     */
    public void mostrarLogoPdv() {
        // Clears the image first, so with no usable logo file the area is simply left empty.
        lblImagemProduto.setIcon(null);
        if (Global.logoPdvArquivo == null || Global.logoPdvArquivo.isEmpty() || !new File(Global.logoPdvArquivo).exists()) {
            return;
        }
        try {
            Image logo = ImageIO.read(new File(Global.logoPdvArquivo));
            // Falls back to the design size of 230x210 when the label has no size yet, for example
            // before layout.
            int w = lblImagemProduto.getWidth() > 0 ? lblImagemProduto.getWidth() : 230;
            int h = lblImagemProduto.getHeight() > 0 ? lblImagemProduto.getHeight() : 210;
            // Fits the logo inside the area while keeping its aspect ratio, using the smaller of
            // the two ratios. Example: a 460x210 logo in 230x210 gives min(0.5, 1.0) = 0.5, so the
            // logo becomes 230x105.
            double escala = Math.min((double) w / logo.getWidth(null), (double) h / logo.getHeight(null));
            lblImagemProduto.setHorizontalAlignment(SwingConstants.CENTER);
            // Math.max(1, ...) keeps each scaled side at least one pixel, since a very flat logo
            // could otherwise truncate to zero.
            lblImagemProduto.setIcon(new ImageIcon(logo.getScaledInstance(Math.max(1, (int) (logo.getWidth(null) * escala)),
                    Math.max(1, (int) (logo.getHeight(null) * escala)), Image.SCALE_SMOOTH)));
        } catch (Exception e) {
            // A file that exists but cannot be decoded is only logged, leaving the image area
            // empty.
            VeloLog.logErro("Não foi possivel carregar a imagem da logo do PDV", e);
        }
    }

    /**
     * Deixa o botão de contingência de acordo com Global.isContingencia.
     */
    public void atualizarBotaoContingencia() {
        // The text always names the action the next click performs; contingency on uses white text
        // on a fixed purple background.
        if (Global.isContingencia) {
            btnIsOnline.setText("Desabilitar Contingência");
            btnIsOnline.setForeground(Color.white);
            btnIsOnline.setBackground(new Color(92, 26, 104));
        } else {
            btnIsOnline.setText("Habilitar Contingência");
            btnIsOnline.setForeground(Global.cor1);
            btnIsOnline.setBackground(Color.white);
        }
    }

    /**
     * Parâmetro 110: com 1 a finalização rápida fica oculta.
     */
    public void changeBtnFinalizarRapido(int isOcultarFinalizacaoRapida) {
        // Any value other than 1 shows the button, matching the constructor's check of
        // Global.isOcultarFinalizacaoRapida.
        btnFinalizarRapido.setVisible(isOcultarFinalizacaoRapida != 1);
    }

    /**
     * Abre o acréscimo do item selecionado na lista (se não estiver cancelado).
     */
    public void abrirAcrescimoItemSelecionado() {
        // The button and any other caller share this guard: a selected row and an item whose
        // getIsCancelado() is 0.
        if (dgItens.getSelectedRow() > -1 && dgItensTableModel.getItemCupom(dgItens.getSelectedRow()).getIsCancelado() == 0) {
            Principal.abrirAcrescimoItemLancado(dgItensTableModel.getItemCupom(dgItens.getSelectedRow()));
        }
    }

    /**
     * Layout touch: mostra os grupos de produtos (TouchDAO) no lugar da imagem do produto; tocar num grupo
     * lista os produtos dele e tocar num produto o vende.
     */
    public void carregarGruposTouch() {
        // Builds both lists and their scroll panes on the first call only; later calls just reload
        // the data, so repeat calls do not stack extra lists on the panel.
        if (lstGruposTouch == null) {
            lstGruposTouch = criarListaTouch();
            lstProdutosTouch = criarListaTouch();
            // getValueIsAdjusting filters the intermediate events of a mouse drag, so each group
            // choice loads its products once. Products are queried with the company id from
            // Global.elevaEmpresa.
            lstGruposTouch.addListSelectionListener(evt -> {
                if (!evt.getValueIsAdjusting() && lstGruposTouch.getSelectedValue() != null) {
                    GrupoProdutoTouch grupo = (GrupoProdutoTouch) lstGruposTouch.getSelectedValue();
                    lstProdutosTouch.setListData(TouchDAO.listarProdutosPorGrupo(Global.elevaEmpresa.getEmpresaId(), grupo.getProdutoGrupoId()).toArray());
                }
            });
            // A click sells the product under the selection made by that click's mouse press.
            lstProdutosTouch.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    Produto produto = (Produto) lstProdutosTouch.getSelectedValue();
                    // Clearing at once leaves no product highlighted; a click on empty space then
                    // reads null and sells nothing.
                    lstProdutosTouch.clearSelection();
                    if (produto != null && produto.getCodBarras() != null && Global.caixaAbertura != null) {
                        // Only the first code of a comma-separated barcode list is sold. Example:
                        // "789001,789002" sells "789001". Nothing is sold without an open cash
                        // session, matching the barcode field's rule.
                        VendaController.vender(produto.getCodBarras().split(",")[0], false);
                    }
                }
            });
            // The group row and the product grid fill the rectangle the product image used,
            // between the price fields and the customer panel.
            JScrollPane spGruposTouch = new JScrollPane(lstGruposTouch);
            JScrollPane spProdutosTouch = new JScrollPane(lstProdutosTouch);
            pnPrincipal.add(spGruposTouch);
            spGruposTouch.setBounds(10, 270, 568, 70);
            pnPrincipal.add(spProdutosTouch);
            spProdutosTouch.setBounds(10, 345, 568, 140);
            // Hidden so the touch lists are not drawn over the product image.
            lblImagemProduto.setVisible(false);
        }
        // Each call reloads the groups from TouchDAO and empties the product grid until a group is
        // chosen.
        lstGruposTouch.setListData(TouchDAO.listarGrupos(Global.elevaEmpresa.getEmpresaId()).toArray());
        lstProdutosTouch.setListData(new Object[0]);
        // Components were added to a null-layout panel, so revalidate and repaint are needed for
        // them to appear.
        pnPrincipal.revalidate();
        pnPrincipal.repaint();
    }

    private JList<Object> criarListaTouch() {
        // Both touch lists share this setup so groups and products look alike.
        JList<Object> lista = new JList<>();
        lista.setCellRenderer(new RendererTouch());
        // HORIZONTAL_WRAP with a visible row count of -1 fills each row with as many cells as fit
        // the width, then wraps. Example: at 108 pixels per cell, a 568-wide viewport holds about
        // five.
        lista.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        lista.setVisibleRowCount(-1);
        lista.setFixedCellWidth(108);
        lista.setFixedCellHeight(58);
        // Single selection, so one group's products are shown at a time.
        lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return lista;
    }

    public class DGItensTableModel extends AbstractTableModel {

        /**
         * Row list in display order; addItemCupom puts the newest item at index 0.
         */
        private List<VendaProduto> linhas;
        /**
         * Two unnamed columns; both show the same VendaProduto, drawn differently by column.
         */
        private final String[] colunas = new String[]{"", ""};

        public DGItensTableModel() {
            linhas = new ArrayList<>();
        }

        public DGItensTableModel(List<VendaProduto> lista) {
            // Copies the given list, so later changes to the caller's list do not affect this
            // model.
            linhas = new ArrayList<>(lista);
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
            // Every column reports VendaProduto, so the table picks the renderer and editor
            // registered for that class unless a column sets its own.
            return VendaProduto.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Returns the whole row object whatever the column; the renderers pick out the fields
            // they need.
            VendaProduto itemCupom = linhas.get(rowIndex);
            return itemCupom;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // No value is stored; the call only announces the cell as updated, so edits through
            // the options button never change the row.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only column 1 can be edited. Editing there shows ButtonColumn's edit button, whose
            // click opens the item details.
            return columnIndex == 1;
        }

        public VendaProduto getItemCupom(int indiceLinha) {
            // Throws IndexOutOfBoundsException for an index outside the list, so callers check the
            // selected row first.
            return linhas.get(indiceLinha);
        }
        
        public VendaProduto getItemCupomByNumItem(int numItem) {
            // Linear search that returns the first item with that number, or null when none
            // matches.
            for (VendaProduto item: linhas) {
                if (item.getNumItem() == numItem)
                    return item;
            }
            
            return null;        
        }

        public void addItemCupom(VendaProduto itemCupom) {
            // New items go on top. Example: rows [3, 2, 1] plus item 4 become [4, 3, 2, 1], and
            // the event reports one row inserted at index 0.
            linhas.add(0, itemCupom);

            fireTableRowsInserted(0, 0);
        }

        public void removeEstacao(int indiceLinha) {
            // Removes by view index and reports that single row as deleted.
            linhas.remove(indiceLinha);
            fireTableRowsDeleted(indiceLinha, indiceLinha);
        }

        public void addListaDeEstacoes(List<VendaProduto> estacoes) {
            int tamanhoAntigo = getRowCount();
            // Appends at the end, after any items already shown. Example: 3 rows plus 2 items
            // report rows 3 to 4 inserted.
            linhas.addAll(estacoes);
            fireTableRowsInserted(tamanhoAntigo, getRowCount() - 1);
        }

        public void limpar() {
            // Empties the list and tells the table to reload everything.
            linhas.clear();
            fireTableDataChanged();
        }

        public boolean isEmpty() {
            return linhas.isEmpty();
        }

        public List<VendaProduto> getLinhas() {
            // Returns the live list, not a copy; callers that change it must fire a table event
            // themselves.
            return linhas;
        }

        public void setLinhas(List<VendaProduto> linhas) {
            // Adopts the caller's list without copying it, so later changes to that list appear in
            // the table after the next event.
            this.linhas = linhas;
            fireTableDataChanged();
        }

    }

    /**
     * Draws column 0 of each row as a panel of absolutely placed labels: item number, product,
     * seller, quantity, discount or surcharge, and total. It is also registered as the class
     * default editor, but the model makes column 0 read-only.
     */
    public class PanelCellRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

        /**
         * Replaced on every call. The labels below are shared, so one label is moved between the
         * panels as each row is drawn.
         */
        JPanel panel;
        /**
         * Shared across every row. Any property a call does not set keeps the value from the
         * previous row drawn.
         */
        JLabel lblNumItem = new JLabel();
        JLabel lblProduto = new JLabel();
        JLabel lblTotal = new JLabel();
        JLabel lblPrecoQuantidade = new JLabel();
        JLabel lblVendedor = new JLabel();
        JLabel lblDesconto = new JLabel();

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Editor variant: the same layout as the renderer but always at design size, with a
            // 100-pixel seller label and no cancelled or selected styling.
            VendaProduto item = (VendaProduto) value;

            lblNumItem.setText(Integer.toString(item.getNumItem()));
            lblNumItem.setLocation(0, 0);
            lblNumItem.setSize(40, 48);
            lblNumItem.setFont(new Font("Tahoma", 1, 18));
            lblNumItem.setVerticalAlignment(SwingConstants.CENTER);
            lblNumItem.setHorizontalAlignment(SwingConstants.CENTER);

            lblProduto.setText(item.getProduto());
            lblProduto.setLocation(40, 0);
            lblProduto.setSize(480, 20);
            lblProduto.setFont(new Font("Tahoma", 1, 14));
            
            // The seller appears in small italic text only when the item has a non-empty seller
            // name; otherwise the label is blank.
            lblVendedor.setText(item.getVendedor() != null && !item.getVendedor().equalsIgnoreCase("") ? "<html><span style=\"font-family:Arial;font-size:8px;\"><em>" + "(Vend.: " + item.getVendedor() + ")" + "</em></span></html>" : "");
            lblVendedor.setLocation(40, 20);
            lblVendedor.setSize(100, 20);

            lblPrecoQuantidade.setText(item.getQuantidadeFormatada());
            lblPrecoQuantidade.setLocation(200, 20);
            lblPrecoQuantidade.setSize(200, 20);
            lblPrecoQuantidade.setFont(new Font("Tahoma", 1, 14));
            
            // logica se o item tiver desconto e acrescimo...
            if (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1 && item.getValorAcrescimoTotal().compareTo(BigDecimal.ZERO) == 1)
                lblDesconto.setText("<html><span style=\"font-family:Arial;font-size:6px;color:green\"><em>" + "Desc. R$ " + Global.formataValor.format(item.getValorDescontoTotal()) +  "</em></span>" + 
                                    "<br>" + "<span style=\"font-family:Arial;font-size:6px;color:red\"><em>" + "Acrésc. R$ " + Global.formataValor.format(item.getValorAcrescimoTotal()) + "</em></span></html>");
            else
            if (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1)
                lblDesconto.setText("<html><span style=\"font-family:Arial;font-size:8px;color:green\"><em>" + "Desc. R$ " + Global.formataValor.format(item.getValorDescontoTotal()) + "</em></span></html>");
            else if (item.getValorAcrescimoTotal().compareTo(BigDecimal.ZERO) == 1)
                lblDesconto.setText("<html><span style=\"font-family:Arial;font-size:8px;color:red\"><em>" + "Acrésc. R$ " + Global.formataValor.format(item.getValorAcrescimoTotal()) + "</em></span></html>");
            else
                lblDesconto.setText("");
            
            // The text chosen just above covers three cases. When both discount and surcharge are
            // positive they share two lines at 6 pixels, green and red. When only one is positive
            // it takes one 8-pixel line. When neither is, the label is empty. Example: discount
            // 2.50 and surcharge 0 show only the green discount line.
            lblDesconto.setLocation(350, 20);
            lblDesconto.setSize(100, 22);
            
            // The total is formatted through Global.formataValor, the same formatter used for
            // discount and surcharge.
            lblTotal.setText(Global.formataValor.format(item.getValorTotal()));
            lblTotal.setLocation(360, 20);
            lblTotal.setSize(150, 20);
            lblTotal.setFont(new Font("Tahoma", 1, 14));
            lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);

            // A fresh panel with a one-pixel light bottom border separates the rows.
            panel = new JPanel(null);
            panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(250, 250, 250)));
            panel.setBackground(Color.WHITE);
            panel.add(lblNumItem);
            panel.add(lblProduto);
            panel.add(lblPrecoQuantidade);
            panel.add(lblTotal);
            panel.add(lblVendedor);
            panel.add(lblDesconto);

            return panel;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Renderer for column 0. Each position, size and font is multiplied by scaleWidth and
            // scaleHeight when Global.isScaledPDV is true, and uses the design numbers otherwise.
            // Cancelled items get red struck-through text, and selected rows take the table's
            // selection colour.
            VendaProduto item = (VendaProduto) value;

            lblNumItem.setText(Integer.toString(item.getNumItem()));
            lblNumItem.setLocation(0, 0);
            // Example with scaleHeight ≈ 1.371: the item number font becomes (int) 24.67 = 24 and
            // its height (int) 65.8 = 65.
            if (Global.isScaledPDV) {
                lblNumItem.setSize(((int) (40 * scaleWidth)), ((int) (48 * scaleHeight)));
                lblNumItem.setFont(new Font("Tahoma", 1, ((int) (18 * scaleHeight))));
            } else {
                lblNumItem.setSize(40, 48);
                lblNumItem.setFont(new Font("Tahoma", 1, 18));
            }
            lblNumItem.setVerticalAlignment(SwingConstants.CENTER);
            lblNumItem.setHorizontalAlignment(SwingConstants.CENTER);

            lblProduto.setText(item.getProduto());
            if (Global.isScaledPDV) {
                lblProduto.setLocation((int) (40 * scaleWidth), 0);
                lblProduto.setSize((int) (480 * scaleWidth), (int) (20 * scaleHeight));
                lblProduto.setFont(new Font("Tahoma", 1, ((int) (14 * scaleHeight))));
            } else {
                lblProduto.setLocation(40, 0);
                lblProduto.setSize(480, 20);
                lblProduto.setFont(new Font("Tahoma", 1, 14));
            }
            
            // Same seller rule as the editor, but the label is 200 pixels wide here, scaled when
            // scaling is on.
            lblVendedor.setText(item.getVendedor() != null && !item.getVendedor().equalsIgnoreCase("") ? "<html><span style=\"font-family:Arial;font-size:8px;\"><em>" + "(Vend.: " + item.getVendedor() + ")" + "</em></span></html>" : "");
            if (Global.isScaledPDV) {
                lblVendedor.setLocation((int) (40 * scaleWidth), (int) (20 * scaleHeight));
                lblVendedor.setSize((int) (200 * scaleWidth), ((int) (20 * scaleHeight)));
            } else {
                lblVendedor.setLocation(40, 20);
                lblVendedor.setSize(200, 20);
            }

            // Quantity text comes preformatted from VendaProduto.getQuantidadeFormatada.
            lblPrecoQuantidade.setText(item.getQuantidadeFormatada());
            if (Global.isScaledPDV) {
                lblPrecoQuantidade.setLocation((int) (200 * scaleWidth), (int) (20 * scaleHeight));
                lblPrecoQuantidade.setSize((int) (200 * scaleWidth), ((int) (20 * scaleHeight)));
                lblPrecoQuantidade.setFont(new Font("Tahoma", 1, ((int) (14 * scaleHeight))));
            } else {
                lblPrecoQuantidade.setLocation(200, 20);
                lblPrecoQuantidade.setSize(200, 20);
                lblPrecoQuantidade.setFont(new Font("Tahoma", 1, 14));
            }

            // logica se o item tiver desconto e acrescimo...
            if (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1 && item.getValorAcrescimoTotal().compareTo(BigDecimal.ZERO) == 1)
                lblDesconto.setText("<html><span style=\"font-family:Arial;font-size:6px;color:green\"><em>" + "Desc. R$ " + Global.formataValor.format(item.getValorDescontoTotal()) +  "</em></span>" + 
                                    "<br>" + "<span style=\"font-family:Arial;font-size:6px;color:red\"><em>" + "Acrésc. R$ " + Global.formataValor.format(item.getValorAcrescimoTotal()) + "</em></span></html>");
            else
            if (item.getValorDescontoTotal().compareTo(BigDecimal.ZERO) == 1)
                lblDesconto.setText("<html><span style=\"font-family:Arial;font-size:8px;color:green\"><em>" + "Desc. R$ " + Global.formataValor.format(item.getValorDescontoTotal()) + "</em></span></html>");
            else if (item.getValorAcrescimoTotal().compareTo(BigDecimal.ZERO) == 1)
                lblDesconto.setText("<html><span style=\"font-family:Arial;font-size:8px;color:red\"><em>" + "Acrésc. R$ " + Global.formataValor.format(item.getValorAcrescimoTotal()) + "</em></span></html>");
            else
                lblDesconto.setText("");

            // The discount/surcharge text follows the same three-way rule as the editor; only its
            // position and size scale here.
            if (Global.isScaledPDV) {
                lblDesconto.setLocation((int)(350 * scaleWidth), (int)(20 * scaleHeight));
                lblDesconto.setSize((int)(100 * scaleWidth), (int)(22 * scaleHeight));
            } else {
                lblDesconto.setLocation(350, 20);
                lblDesconto.setSize(100, 22);
            }
            
            // The total is right-aligned in a 150-pixel label starting at x 360, so it ends at x
            // 510.
            lblTotal.setText(Global.formataValor.format(item.getValorTotal()));
            if (Global.isScaledPDV) {
                lblTotal.setLocation((int) (360 * scaleWidth), (int) (20 * scaleHeight));
                lblTotal.setSize((int) (150 * scaleWidth), (int) (20 * scaleHeight));
                lblTotal.setFont(new Font("Tahoma", 1, ((int) (14 * scaleHeight))));
            } else {
                lblTotal.setLocation(360, 20);
                lblTotal.setSize(150, 20);                
                lblTotal.setFont(new Font("Tahoma", 1, ((int) (14))));
            }
            
            lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);

            panel = new JPanel(null);
            panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(250, 250, 250)));
            panel.setBackground(Color.WHITE);
            panel.add(lblNumItem);
            panel.add(lblProduto);
            panel.add(lblPrecoQuantidade);
            panel.add(lblTotal);
            panel.add(lblVendedor);
            panel.add(lblDesconto);

            // Styling by state is skipped while the model is empty. This reads dgItensTableModel,
            // which formWindowOpened assigns.
            if (!PrincipalView.this.dgItensTableModel.getLinhas().isEmpty()) {
                // Cancelled items wrap their existing text in red struck-through HTML and keep a
                // white background even when selected. Their foreground is not set here, so the
                // HTML colour is what makes them red.
                if (item.getIsCancelado() == 1) {
                    panel.setBackground(Color.WHITE);
                    lblProduto.setText("<html><font color=FF0000><strike>" + lblProduto.getText() + "</strike></font></html>");
                    lblTotal.setText("<html><font color=FF0000><strike>" + lblTotal.getText() + "</strike></font></html>");
                    lblPrecoQuantidade.setText("<html><font color=FF0000><strike>" + lblPrecoQuantidade.getText() + "</strike></font></html>");
                    lblNumItem.setText("<html><font color=FF0000><strike>" + lblNumItem.getText() + "</strike></font></html>");
                } else {
                    // Selected rows take the table's selection background, cor1a60 from
                    // initComponents, with white text; unselected rows go back to the table's grey
                    // text.
                    if (isSelected) {
                        panel.setBackground(table.getSelectionBackground());
                        lblProduto.setForeground(Color.WHITE);
                        lblTotal.setForeground(Color.WHITE);
                        lblNumItem.setForeground(Color.WHITE);
                        lblPrecoQuantidade.setForeground(Color.WHITE);
                    } else {
                        panel.setBackground(Color.WHITE);
                        lblProduto.setForeground(new Color(85, 85, 85));
                        lblTotal.setForeground(new Color(85, 85, 85));
                        lblPrecoQuantidade.setForeground(new Color(85, 85, 85));
                        lblNumItem.setForeground(new Color(85, 85, 85));
                    }
                }
            }

            // The row height is set on each draw, 48 pixels or 48 × scaleHeight. Example: (int)
            // 65.8 = 65 at scaleHeight ≈ 1.371.
            if (Global.isScaledPDV) {
                table.setRowHeight(row, (int) (48 * scaleHeight));
            } else {
                table.setRowHeight(row, 48);
            }
            return panel;
        }

        @Override
        public Object getCellEditorValue() {
            // Editing never produces a value, consistent with the model's setValueAt storing
            // nothing.
            return null;
        }
    }

    /**
     * Puts an options button in a table column, acting as both renderer and editor. Clicking the
     * edit button ends editing and then opens the row's item details.
     */
    class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, MouseListener {

        JTable table;
        JButton renderButton;
        JButton editButton;
        VendaProduto value;
        boolean isButtonColumnEditor;

        public ButtonColumn(JTable table, int column) {
            // Keeps the table so the edit button's listener can read the editing row.
            this.table = table;

            // Two buttons share the options icon: one is stamped into every cell, and the other is
            // a live button shown only in the cell being edited.
            renderButton = new JButton(imgBtnOpcoes);
            renderButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(250, 250, 250)));
            editButton = new JButton(imgBtnOpcoes);
            editButton.setFocusPainted(false);
            editButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The row must be read before fireEditingStopped, because once editing stops
                    // the table reports its editing row as -1. convertRowIndexToModel maps the
                    // view row to the model row.
                    int row = table.convertRowIndexToModel(table.getEditingRow());
                    fireEditingStopped();

                    // Cancelled items do not open the details dialog.
                    if (dgItensTableModel.getItemCupom(row).getIsCancelado() == 0) {
                        try {
                            // invokeLater defers the dialog until the current event and the editor
                            // teardown have finished. The row index was captured above, so it no
                            // longer depends on the table's editing state.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    Principal.abreDetalhesItem(dgItensTableModel.getItemCupom(row));
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            editButton.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(250, 250, 250)));

            // Installs this object as both renderer and editor of the given column, which
            // overrides the class defaults set in initComponents.
            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(column).setCellRenderer(this);
            columnModel.getColumn(column).setCellEditor(this);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A focused cell stays white even when selected; only a selected cell without focus
            // takes the selection colours.
            if (hasFocus) {
                renderButton.setForeground(table.getForeground());
                renderButton.setBackground(Color.WHITE);
            } else if (isSelected) {
                renderButton.setForeground(table.getSelectionForeground());
                renderButton.setBackground(table.getSelectionBackground());
            } else {
                renderButton.setForeground(table.getForeground());
                renderButton.setBackground(Color.WHITE);
            }

            return renderButton;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Remembers the row's item when one is given; a null value keeps the previous item.
            if (value != null) {
                this.value = (VendaProduto) value;
            }

            return editButton;
        }

        public Object getCellEditorValue() {
            // Returns the last item seen by the editor; DGItensTableModel.setValueAt ignores it.
            return value;
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // Records that this object was the table's active editor when the mouse went down.
            if (table.isEditing() && table.getCellEditor() == this) {
                isButtonColumnEditor = true;
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Stops editing on release only if the press started during this editor's session, and
            // always clears the flag afterwards.
            if (isButtonColumnEditor && table.isEditing()) {  // table.isEditing() avoids a null cell editor
                table.getCellEditor().stopCellEditing();
            }
            isButtonColumnEditor = false;
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }
    
    public void isScaledPDV() {
        // Reads the scaling flag from the LAYOUT section of VELO.INI in the working directory.
        IniFiles ini = new IniFiles("VELO.INI");
        try {
            // Only the value 1 turns scaling on; any other number leaves it off.
            Global.isScaledPDV = ini.getInt("LAYOUT", "IS_REDIMENSIONAR")==1;
        } catch (NumberFormatException ex) {
            // A value that is not a number counts as scaling off.
            Global.isScaledPDV = false;
        }
        
        // Runs componentResize once when scaling is on. Because that multiplies current bounds,
        // calling this method again would scale the window a second time.
        if (Global.isScaledPDV)
            componentResize();
           
    }
}
