/*
 * Runs a modal price-lookup screen that switches between a search panel and a result panel inside
 * one central area, with `produto` deciding which one is live. ENTER, F3 and ESC are bound on the
 * root pane: ENTER looks up the typed code through `ProdutoDAO` or returns to search, F3 cycles
 * the price table, and ESC closes the dialog. A result fills labels, quantity-tier chips and the
 * price, and a `SwingWorker` downloads the photo in the background. The `consultaAtual` counter
 * lets late photo downloads be dropped. A one-shot timer, restarted by any key or mouse activity,
 * returns to search when auto-return is configured.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.consulta.PrecoTabela;
import br.com.solravo.velopdv.dao.ProdutoDAO;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.Produto;
import br.com.solravo.velopdv.model.ProdutoTabelaPreco;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tela de consulta de preço do produto — kiosk de preço no padrão VeloPDV, no
 * visual de uma etiqueta de promoção de supermercado (nome imenso, foto grande e
 * preço em destaque). O seletor traz a "Preço padrão" e as tabelas de preço
 * cadastradas para a empresa.
 *
 * <p>Comandos: ENTER consulta / volta ao início; F3 troca a tabela; ESC fecha.
 * Com a auto-volta ligada, a tela retorna sozinha à busca após o tempo
 * configurado sem atividade de teclado ou mouse.
 */
public class ConsultaPreco extends JDialog {

    // ---- Paleta fixa: roxo é a cor padrão do tema, BRANCO é o texto e amarelo é o acento. ----
    private static final Color ROXO_VELO     = new Color(89, 27, 114);
    /**
     * Text colour; `BRANCO_SUAVE` is the same white at alpha 195 of 255, so secondary text lets
     * the background show through slightly.
     */
    private static final Color BRANCO        = Color.WHITE;
    private static final Color BRANCO_SUAVE  = new Color(255, 255, 255, 195);
    private static final Color AMARELO       = new Color(255, 193, 7);

    /** Cor da casca da tela — do cadastro, ou o roxo padrão (#591B72). */
    private static Color corDoTema() {
        // Read from the shared configuration on each call; a null colour falls back to the default
        // purple.
        Color c = ConsultaPrecoConfig.get().getCor();
        return c != null ? c : ROXO_VELO;
    }

    // Resolvida UMA vez a partir da cor cadastrada (ou o roxo padrão) e usada em toda a tela,
    // para que todo tom seja derivado da MESMA base ao trocar a cor.
    private final Color corFundo = corDoTema();

    /**
     * Search input. ENTER is handled by the root-pane binding, not by an action listener on this
     * field.
     */
    private final JTextField txtCodigo = new JTextField();
    /**
     * Its item indexes stay aligned with `tabelas`: index 0 is the built-in default entry and the
     * rest follow in the order the DAO returned them.
     */
    private final JComboBox<String> cmbTabela = new JComboBox<>();
    /**
     * Starts at "1" and is reset to "1" on each return to search. Every edit recomputes the price
     * through the document listener.
     */
    private final JTextField txtQuantidade = new JTextField("1");
    private final JLabel lblNome = new JLabel(" ");
    private final JLabel lblDetalhe = new JLabel(" ");
    private final JLabel lblCodigos = new JLabel(" ");
    private final JLabel lblPreco = new JLabel(" ");
    private final JLabel lblUnidade = new JLabel(" ");
    private final JLabel lblTotalRotulo = new JLabel(" ");
    /**
     * Holds a single space rather than an empty string so the label keeps its line height while
     * there is nothing to say.
     */
    private final JLabel lblAviso = new JLabel(" ", SwingConstants.CENTER);
    private final JLabel lblFoto = new JLabel("", SwingConstants.CENTER);
    private final JPanel pnFaixas = new JPanel();
    /**
     * Built in a field initializer as a white rounded card (corner radius 28). `carregarFoto`
     * hides it until an image actually arrives.
     */
    private final JPanel colunaFoto = painelArredondado(BRANCO, 28);
    private final JPanel pnSeletorTabela = new JPanel();
    private final JPanel pnQuantidade = new JPanel();
    /**
     * Shared host panel; `trocarPainel` swaps either `pnBusca` or `pnResultado` into its centre.
     */
    private final JPanel pnCentro = new JPanel(new BorderLayout());
    private final JPanel pnBusca = new JPanel();
    private final JPanel pnResultado = new JPanel(new BorderLayout(36, 0));

    /**
     * Parallel to the combo items. `tabelaSelecionada` and `precoNaTabela` both rely on position i
     * here matching combo index i.
     */
    private final List<ProdutoTabelaPreco> tabelas = new ArrayList<>();
    /**
     * Null while the search panel is showing and non-null while a result is showing. ENTER, the
     * timer, the activity listener, the combo listener and `atualizarPreco` all branch on it.
     */
    private Produto produto;
    /**
     * Request token: each search reset and each photo request increments it. A finished download
     * whose captured value no longer matches is discarded.
     */
    private int consultaAtual = 0;
    private Timer temporizador;
    /**
     * Configuration snapshot taken at construction. Sizes, texts, flags and the timer delay all
     * come from it.
     */
    private final ConsultaPrecoConfig config = ConsultaPrecoConfig.get();
    /**
     * Stays null when no image is configured, the file is missing or reading fails; painting then
     * uses the gradient.
     */
    private BufferedImage fundo;
    /** Largura útil para o nome, em pixels — definida conforme o tamanho da tela. */
    private int larguraTexto = 700;

    /**
     * Order matters: `montar` builds the combo and panels, `carregarTabelas` fills the combo, and
     * `mostrarBusca` then installs the search panel and resets the inputs.
     */
    public ConsultaPreco(final Window parent) {
        // `APPLICATION_MODAL` blocks input to the application's other windows while the lookup is
        // open.
        super(parent, ModalityType.APPLICATION_MODAL);
        montar();
        carregarTabelas();
        mostrarBusca();
    }

    /* ---------------------------------------------------------------- montagem */

    private void montar() {
        setTitle(config.getTitulo());
        if (Global.imageicon != null) {
            setIconImage(Global.imageicon.getImage());
        }
        // Full-screen mode removes the window decorations and covers the whole screen.
        // `setUndecorated` is legal here only because the dialog has not been made displayable
        // yet.
        if (config.isTelaCheia()) {
            setUndecorated(true);
            setSize(Global.SCREEN_SIZE.width, Global.SCREEN_SIZE.height);
            setLocation(0, 0);
        } else {
            // Windowed mode uses 90% of each screen dimension, centred on the parent.
            setSize((int) (Global.SCREEN_SIZE.width * 0.90),
                    (int) (Global.SCREEN_SIZE.height * 0.90));
            setLocationRelativeTo(getParent());
        }
        // Largura do nome: a tela menos a coluna da foto e as margens.
        larguraTexto = Math.max(400, getWidth() - 360 - 36 - 36 - 36);
        // Loaded before the root panel is created so the first paint already has the image.
        carregarFundo();

        // The root uses a `BorderLayout`: header at the top, the swappable centre, and the help
        // bar at the bottom.
        final JPanel raiz = fundoDegrade();
        raiz.setBorder(BorderFactory.createEmptyBorder(18, 36, 0, 36));
        setContentPane(raiz);

        raiz.add(cabecalho(), BorderLayout.NORTH);

        pnCentro.setOpaque(false);
        pnCentro.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        raiz.add(pnCentro, BorderLayout.CENTER);

        raiz.add(rodape(), BorderLayout.SOUTH);

        // Both panels are built once up front; after this only their contents change, and
        // `trocarPainel` decides which is shown.
        montarBusca();
        montarResultado();

        // Delay is the configured seconds times 1000, with at least 1 second. A configured 0 still
        // builds a 1000 ms timer, but `voltaSozinha` is then false, so the timer is never started.
        temporizador = new Timer(Math.max(1, config.getSegundosExibicao()) * 1000, e -> {
            // Fires once per restart. If the search panel is already up (product null), nothing
            // happens.
            if (produto != null) {
                mostrarBusca();
            }
        });
        // Single-shot: each restart schedules exactly one return to search.
        temporizador.setRepeats(false);

        // Teclas e cliques contam como atividade, para a auto-volta não cortar
        // quem está lendo com calma.
        final AWTEventListener atividade = evento -> {
            // The listener is registered with the toolkit and sees events from every window. The
            // `isActive` check limits it to this dialog, and it only pushes the deadline back
            // while a result is on screen with auto-return enabled.
            if (isActive() && produto != null && voltaSozinha()) {
                temporizador.restart();
            }
        };

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent e) {
                // Focus is requested once the window is really open; a request made earlier may
                // not take effect.
                txtCodigo.requestFocusInWindow();
                // The global listener is added only while the dialog is open. It watches key and
                // mouse events only.
                Toolkit.getDefaultToolkit().addAWTEventListener(atividade,
                        AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
            }

            @Override
            public void windowClosed(final WindowEvent e) {
                // Toolkit listeners are application-wide. Removing it here stops it from running,
                // and from keeping a reference to the dialog, after ESC disposes the window.
                // Stopping the timer prevents a pending return-to-search from firing after close.
                Toolkit.getDefaultToolkit().removeAWTEventListener(atividade);
                temporizador.stop();
            }
        });

        // The `registrar` bindings use `WHEN_IN_FOCUSED_WINDOW`, so these keys work whether focus
        // is on the code field, the quantity field or the combo.
        registrar(KeyEvent.VK_ESCAPE, this::dispose);
        registrar(KeyEvent.VK_ENTER, this::confirmar);
        registrar(KeyEvent.VK_F3, this::proximaTabela);
    }

    /** Carrega a imagem de fundo configurada, se houver. */
    private void carregarFundo() {
        // Returns quietly when no background is configured. A missing file only logs at info
        // level, and read errors are logged without reaching the user.
        if (!config.temImagemFundo()) {
            return;
        }
        try {
            final File f = new File(config.getImagemFundo());
            if (f.exists()) {
                fundo = ImageIO.read(f);
            } else {
                VeloLog.logInfo("Imagem de fundo da consulta de preço não encontrada: " + config.getImagemFundo());
            }
        } catch (final Exception e) {
            VeloLog.logErro("Não foi possível ler a imagem de fundo da consulta de preço", e);
        }
    }

    /** Fundo da tela: a imagem configurada sob um véu da cor do tema ou, sem ela, o degradê da cor. */
    private JPanel fundoDegrade() {
        // Anonymous panel that paints either the scaled photo plus a tint, or a vertical gradient,
        // on top of the plain background colour.
        final JPanel pn = new JPanel(new BorderLayout()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                final Graphics2D g2 = (Graphics2D) g.create();
                if (fundo != null) {
                    // "Cover": a foto preenche a tela inteira sem deformar, cortando o excesso.
                    final double escala = Math.max(getWidth() / (double) fundo.getWidth(),
                            getHeight() / (double) fundo.getHeight());
                    final int w = (int) (fundo.getWidth() * escala);
                    final int h = (int) (fundo.getHeight() * escala);
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g2.drawImage(fundo, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
                    // The tint is the theme colour darkened by 30 at alpha 150, so the photo stays
                    // visible but white text keeps its contrast.
                    g2.setColor(new Color(escurecer(corFundo, 30).getRed(),
                            escurecer(corFundo, 30).getGreen(),
                            escurecer(corFundo, 30).getBlue(), 150));
                    g2.fillRect(0, 0, getWidth(), getHeight());
                } else {
                    // Top-to-bottom gradient from the theme colour lightened by 34 to the theme
                    // colour darkened by 30.
                    g2.setPaint(new GradientPaint(0, 0, clarear(corFundo, 34), 0, getHeight(),
                            escurecer(corFundo, 30)));
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                // Disposes only the copy made by `create()`. The `Graphics` passed in by Swing
                // keeps its original state for child painting.
                g2.dispose();
            }
        };
        pn.setOpaque(true);
        pn.setBackground(corFundo);
        return pn;
    }

    private JPanel cabecalho() {
        final JPanel pn = new JPanel(new BorderLayout());
        pn.setOpaque(false);

        final JLabel titulo = new JLabel(config.getTitulo());
        titulo.setFont(new Font("Tahoma", Font.BOLD, 20));
        titulo.setForeground(BRANCO_SUAVE);
        pn.add(titulo, BorderLayout.WEST);

        // Reuses the field panel rather than a local one, because `carregarTabelas` and
        // `atualizarPreco` later read and set its visibility.
        final JPanel direita = pnSeletorTabela;
        direita.setOpaque(false);
        direita.setLayout(new BoxLayout(direita, BoxLayout.X_AXIS));

        final JLabel lblTab = new JLabel("Tabela (F3):  ");
        lblTab.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblTab.setForeground(BRANCO_SUAVE);
        direita.add(lblTab);

        cmbTabela.setFont(new Font("Tahoma", Font.BOLD, 14));
        cmbTabela.setMaximumSize(new Dimension(290, 32));
        cmbTabela.setPreferredSize(new Dimension(290, 32));
        // Fires for every selection change, including the one made by F3 through
        // `setSelectedIndex`. During `carregarTabelas` in the constructor `produto` is still null,
        // so refilling the combo triggers no lookup.
        cmbTabela.addActionListener(e -> {
            if (produto != null) {
                reconsultarNaTabela(produto.getProdutoId());
            }
        });
        direita.add(cmbTabela);
        
        pn.add(direita, BorderLayout.EAST);
        return pn;
    }

    /* ------------------------------------------------------ tela: busca (idle) */

    /** Estado inicial: chama o cliente, convida a passar o produto e reserva o aviso de produto não encontrado. */
    private void montarBusca() {
        // Vertical stack with glue at both ends, so the content stays vertically centred in
        // whatever height the centre area gets.
        pnBusca.setOpaque(false);
        pnBusca.setLayout(new BoxLayout(pnBusca, BoxLayout.Y_AXIS));

        pnBusca.add(Box.createVerticalGlue());
        pnBusca.add(centralizado("CONSULTE O", new Font("Tahoma", Font.BOLD, 64), BRANCO));
        pnBusca.add(centralizado("PREÇO AQUI!", new Font("Tahoma", Font.BOLD, 64), BRANCO));
        pnBusca.add(Box.createVerticalStrut(30));
        pnBusca.add(faixaCodigoBarras());
        pnBusca.add(Box.createVerticalStrut(26));

        txtCodigo.setFont(new Font("Tahoma", Font.BOLD, 32));
        txtCodigo.setHorizontalAlignment(SwingConstants.CENTER);
        txtCodigo.setMaximumSize(new Dimension(540, 56));
        txtCodigo.setPreferredSize(new Dimension(540, 56));
        txtCodigo.setAlignmentX(CENTER_ALIGNMENT);
        // The input border is the theme colour lightened by 60 with rounded corners, plus inner
        // padding so the typed text does not touch the outline.
        txtCodigo.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(clarear(corFundo, 60), 2, true),
                BorderFactory.createEmptyBorder(6, 16, 6, 16)));
        pnBusca.add(txtCodigo);

        pnBusca.add(Box.createVerticalStrut(12));
        pnBusca.add(centralizado("Passe o código de barras ou digite o código do produto",
                new Font("Tahoma", Font.PLAIN, 16), BRANCO_SUAVE));

        lblAviso.setFont(new Font("Tahoma", Font.BOLD, 17));
        lblAviso.setForeground(AMARELO);
        lblAviso.setAlignmentX(CENTER_ALIGNMENT);
        pnBusca.add(Box.createVerticalStrut(10));
        // The not-found message is shown here, under the hint. `consultar` sets it only after
        // `mostrarBusca` has cleared it.
        pnBusca.add(lblAviso);

        pnBusca.add(Box.createVerticalGlue());
    }

    /** "Código de barras" decorativo para chamar o olhar: barras brancas e setas amarelas nas pontas. */
    private JPanel faixaCodigoBarras() {
        final JPanel pn = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // With the preferred width of 540, the bars span from x = 74 to 466 (392 px). The
                // left arrow sits at x = 22 and the right one at x = 496, each 20 px wide.
                final int margemSetas = 74;
                final int x0 = margemSetas;
                final int largura = getWidth() - margemSetas * 2;
                // Bars leave an 8 px margin at top and bottom; at the 60 px preferred height they
                // are 44 px tall.
                final int altura = getHeight() - 16;
                // Barras brancas em larguras alternadas lembram um código de barras real.
                g2.setColor(Color.WHITE);
                final int[] padrao = { 4, 3, 2, 5, 3, 2, 6, 2, 3, 4, 2, 7, 3, 2, 4, 3, 5, 2, 3, 6 };
                int px = x0;
                boolean barra = true;
                // Walks the pattern cyclically, alternating filled bar and gap. The `min` trims
                // the last bar so it never passes the right edge of the bar area.
                for (int i = 0; px < x0 + largura; i++) {
                    final int espessura = padrao[i % padrao.length];
                    if (barra) {
                        g2.fillRect(px, 8, Math.min(espessura, x0 + largura - px), altura);
                    }
                    px += espessura;
                    barra = !barra;
                }
                // Setas duplas apontando para baixo nas pontas, em amarelo como os preços.
                g2.setColor(AMARELO);
                seta(g2, x0 - 52, getHeight() / 2);
                seta(g2, x0 + largura + 30, getHeight() / 2);
                g2.dispose();
            }

            private void seta(final Graphics2D g2, final int cx, final int cy) {
                // Each arrow is two 20x12 downward triangles, the second drawn 14 px below the
                // first and centred on `cy`.
                for (int i = 0; i < 2; i++) {
                    final int topo = cy - 15 + i * 14;
                    g2.fillPolygon(
                            new int[] { cx, cx + 20, cx + 10 },
                            new int[] { topo, topo, topo + 12 }, 3);
                }
            }
        };
        pn.setOpaque(false);
        pn.setPreferredSize(new Dimension(540, 60));
        pn.setMaximumSize(new Dimension(540, 60));
        pn.setAlignmentX(CENTER_ALIGNMENT);
        return pn;
    }

    /* --------------------------------------------------- tela: resultado (foto) */

    /** Foto grande à esquerda; à direita o nome imenso e o preço. */
    private void montarResultado() {
        pnResultado.setOpaque(false);

        // Coluna da foto, num cartão branco arredondado. Some sozinha se não houver foto.
        colunaFoto.setLayout(new BorderLayout());
        // Fixed 360 px width for the photo column. This is the 360 that `montar` subtracts when
        // computing `larguraTexto`.
        colunaFoto.setPreferredSize(new Dimension(360, 100));
        colunaFoto.setMinimumSize(new Dimension(360, 100));
        colunaFoto.setBorder(BorderFactory.createEmptyBorder(22, 22, 22, 22));
        colunaFoto.add(lblFoto, BorderLayout.CENTER);
        pnResultado.add(colunaFoto, BorderLayout.WEST);

        // Right-hand column stacked top to bottom: name, detail, total label, price, unit line,
        // tier chips, quantity, codes. The glue at both ends keeps the block vertically centred.
        final JPanel dados = new JPanel();
        dados.setOpaque(false);
        dados.setLayout(new BoxLayout(dados, BoxLayout.Y_AXIS));
        dados.add(Box.createVerticalGlue());

        lblNome.setFont(new Font("Tahoma", Font.BOLD, 46));
        lblNome.setForeground(BRANCO);
        lblNome.setAlignmentX(LEFT_ALIGNMENT);
        dados.add(lblNome);

        lblDetalhe.setFont(new Font("Tahoma", Font.PLAIN, 19));
        lblDetalhe.setForeground(BRANCO_SUAVE);
        lblDetalhe.setAlignmentX(LEFT_ALIGNMENT);
        dados.add(lblDetalhe);

        dados.add(Box.createVerticalStrut(24));

        lblTotalRotulo.setFont(new Font("Tahoma", Font.BOLD, 15));
        lblTotalRotulo.setForeground(AMARELO);
        lblTotalRotulo.setAlignmentX(LEFT_ALIGNMENT);
        dados.add(lblTotalRotulo);

        lblPreco.setFont(new Font("Tahoma", Font.BOLD, 92));
        lblPreco.setForeground(BRANCO);
        lblPreco.setAlignmentX(LEFT_ALIGNMENT);
        dados.add(lblPreco);

        lblUnidade.setFont(new Font("Tahoma", Font.PLAIN, 20));
        lblUnidade.setForeground(BRANCO_SUAVE);
        lblUnidade.setAlignmentX(LEFT_ALIGNMENT);
        dados.add(lblUnidade);

        dados.add(Box.createVerticalStrut(22));

        pnFaixas.setOpaque(false);
        pnFaixas.setLayout(new BoxLayout(pnFaixas, BoxLayout.X_AXIS));
        pnFaixas.setAlignmentX(LEFT_ALIGNMENT);
        // Caps the chip row so BoxLayout does not stretch it across the full column width.
        pnFaixas.setMaximumSize(new Dimension(900, 56));
        dados.add(pnFaixas);

        dados.add(Box.createVerticalStrut(16));
        dados.add(painelQuantidade());

        dados.add(Box.createVerticalStrut(14));

        lblCodigos.setFont(new Font("Tahoma", Font.PLAIN, 15));
        lblCodigos.setForeground(BRANCO_SUAVE);
        lblCodigos.setAlignmentX(LEFT_ALIGNMENT);
        dados.add(lblCodigos);

        dados.add(Box.createVerticalGlue());
        pnResultado.add(dados, BorderLayout.CENTER);
    }

    /** Painel pintado com cantos arredondados e fundo sólido. */
    private JPanel painelArredondado(final Color fundo, final int raio) {
        final JPanel pn = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(final Graphics g) {
                // Fills the rounded shape itself before calling super. Because the panel is
                // non-opaque, super does not paint a rectangular background over the rounded
                // corners.
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(fundo);
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), raio, raio);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        pn.setOpaque(false);
        return pn;
    }

    private JLabel centralizado(final String texto, final Font fonte, final Color cor) {
        final JLabel lbl = new JLabel(texto, SwingConstants.CENTER);
        lbl.setFont(fonte);
        lbl.setForeground(cor);
        lbl.setAlignmentX(CENTER_ALIGNMENT);
        return lbl;
    }

    private JPanel painelQuantidade() {
        final JPanel pn = pnQuantidade;
        // Hidden entirely when the configuration turns off quantity entry. The price then always
        // uses the field's default of 1.
        pn.setVisible(config.isExibirQuantidade());
        pn.setOpaque(false);
        pn.setLayout(new BoxLayout(pn, BoxLayout.X_AXIS));
        pn.setAlignmentX(LEFT_ALIGNMENT);
        pn.setMaximumSize(new Dimension(360, 42));

        final JLabel lbl = new JLabel("Quantidade:  ");
        lbl.setFont(new Font("Tahoma", Font.BOLD, 17));
        lbl.setForeground(BRANCO_SUAVE);
        pn.add(lbl);

        txtQuantidade.setFont(new Font("Tahoma", Font.BOLD, 19));
        txtQuantidade.setHorizontalAlignment(SwingConstants.CENTER);
        txtQuantidade.setMaximumSize(new Dimension(110, 38));
        txtQuantidade.setPreferredSize(new Dimension(110, 38));
        // Every kind of edit recomputes the price. While on the search panel `atualizarPreco`
        // returns early, so resetting the text to "1" there has no visible effect.
        txtQuantidade.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                atualizarPreco();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                atualizarPreco();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                atualizarPreco();
            }
        });
        pn.add(txtQuantidade);
        pn.add(Box.createHorizontalGlue());
        return pn;
    }

    private JPanel rodape() {
        final JPanel pn = new JPanel();
        // This panel stays opaque, so the bar shows as a solid strip, 34 darker than the theme
        // colour, over the painted root background.
        pn.setBackground(escurecer(corFundo, 34));
        pn.setLayout(new BoxLayout(pn, BoxLayout.X_AXIS));
        pn.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        // F3 is mentioned only when the configuration allows the table selector. Even then, the
        // selector may stay hidden if there is only one table.
        final JLabel ajuda = new JLabel(config.isExibirTabelaPreco()
                ? "ENTER — nova consulta        F3 — trocar tabela de preço        ESC — sair"
                : "ENTER — nova consulta        ESC — sair");
        ajuda.setFont(new Font("Tahoma", Font.BOLD, 14));
        ajuda.setForeground(BRANCO_SUAVE);
        pn.add(Box.createHorizontalGlue());
        pn.add(ajuda);
        pn.add(Box.createHorizontalGlue());
        return pn;
    }

    private Color escurecer(final Color cor, final int quanto) {
        // Subtracts the amount from each channel and clamps at 0; alpha is dropped. Example:
        // (89,27,114) darkened by 30 gives (59,0,84).
        return new Color(Math.max(0, cor.getRed() - quanto), Math.max(0, cor.getGreen() - quanto),
                Math.max(0, cor.getBlue() - quanto));
    }

    private Color clarear(final Color cor, final int quanto) {
        // Adds the amount to each channel and clamps at 255. Example: (89,27,114) lightened by 34
        // gives (123,61,148).
        return new Color(Math.min(255, cor.getRed() + quanto), Math.min(255, cor.getGreen() + quanto),
                Math.min(255, cor.getBlue() + quanto));
    }

    private void registrar(final int tecla, final Runnable acao) {
        // Binds the key with no modifiers on the root pane, so the action runs whichever child
        // component has focus.
        getRootPane().registerKeyboardAction(e -> acao.run(), KeyStroke.getKeyStroke(tecla, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /* ------------------------------------------------------------- comandos */

    /** Carrega a "Preço padrão" + as tabelas de preço cadastradas para a empresa. */
    private void carregarTabelas() {
        // Clears both lists together so combo indexes and `tabelas` positions keep matching.
        cmbTabela.removeAllItems();
        tabelas.clear();

        // Synthetic entry with ID 0, listed first so the default price is what is selected on
        // open.
        final ProdutoTabelaPreco padrao = new ProdutoTabelaPreco();
        padrao.setProdutoTabelaPrecoId(0);
        padrao.setTabelaPreco("Preço padrão");
        tabelas.add(padrao);

        try {
            final List<ProdutoTabelaPreco> cadastradas =
                    ProdutoDAO.listarTabelasDePrecos("", Global.elevaEmpresa.getEmpresaId());
            if (cadastradas != null) {
                tabelas.addAll(cadastradas);
            }
        } catch (final Exception e) {
            VeloLog.logErro("Não foi possível carregar as tabelas de preço da consulta", e);
        }

        for (final ProdutoTabelaPreco t : tabelas) {
            cmbTabela.addItem(t.getTabelaPreco());
        }

        // Seletor só aparece se houver mais de uma opção — e se a configuração não o desligou.
        pnSeletorTabela.setVisible(tabelas.size() > 1 && config.isExibirTabelaPreco());
    }

    /** F3: avança para a próxima tabela de preço e atualiza o valor na hora. */
    private void proximaTabela() {
        // Hidden selector or fewer than two items makes F3 do nothing.
        if (!pnSeletorTabela.isVisible() || cmbTabela.getItemCount() < 2) {
            return;
        }
        // Wraps around: with 3 tables, index 2 goes to 0. The selection change triggers the combo
        // listener, which reprices the product on screen.
        cmbTabela.setSelectedIndex((cmbTabela.getSelectedIndex() + 1) % cmbTabela.getItemCount());
    }

    /** ID da tabela escolhida (0 = preço padrão). */
    private int tabelaSelecionada() {
        final int i = cmbTabela.getSelectedIndex();
        // An index outside the range, such as -1 for an empty combo, yields 0, the same ID as the
        // default price.
        return (i >= 0 && i < tabelas.size()) ? tabelas.get(i).getProdutoTabelaPrecoId() : 0;
    }

    /** ENTER: na busca consulta o código digitado; num resultado, volta ao início. */
    private void confirmar() {
        // On the result screen ENTER only returns to search; it never starts a new lookup by
        // itself.
        if (produto != null) {
            mostrarBusca();
            return;
        }
        final String codigo = txtCodigo.getText().trim();
        // Blank or whitespace-only input is ignored.
        if (!codigo.isEmpty()) {
            consultar(codigo);
        }
    }

    /** Localiza o produto pelo código informado ou pelo código interno e mostra o resultado. */
    private void consultar(final String codigo) {
        Produto encontrado = null;
        try {
            // First lookup treats the text as the searchable code, with the selected table ID
            // passed along.
            encontrado = ProdutoDAO.pesquisaProduto(codigo, 0, 0, tabelaSelecionada());
            // Código pequeno digitado à mão pode ser o ProdutoId.
            if (!existe(encontrado) && codigo.matches("[0-9]{1,9}")) {
                encontrado = ProdutoDAO.pesquisaProduto("", Integer.parseInt(codigo), 0, tabelaSelecionada());
            }
        } catch (final Exception e) {
            // Any DAO failure is logged and falls through to the not-found path, since
            // `encontrado` stays null or without a positive ID.
            VeloLog.logErro("Erro ao consultar o preço do produto " + codigo, e);
        }

        if (!existe(encontrado)) {
            produto = null;
            // `mostrarBusca` resets the warning and the code field, so the warning text must be
            // set after it, not before.
            mostrarBusca();
            lblAviso.setText("Produto não encontrado para o código " + codigo);
            // Shows the same message in a blocking dialog as well; focus goes back to the code
            // field once it is dismissed.
            JOptionPane.showMessageDialog(this, "Produto não encontrado para o código " + codigo,
                    "Consulta de preço", JOptionPane.INFORMATION_MESSAGE);
            txtCodigo.requestFocusInWindow();
            return;
        }

        produto = encontrado;
        lblAviso.setText(" ");
        mostrarResultado();
    }

    private boolean existe(final Produto p) {
        // A product counts as found only when it is non-null and has a positive ID; an object with
        // ID 0 is treated as not found.
        return p != null && p.getProdutoId() > 0;
    }

    /** Revalida o MESMO produto na tabela de preço recém-escolhida. */
    private void reconsultarNaTabela(final int produtoId) {
        // Reads the typed quantity before the lookup and writes it back afterwards, so the new
        // price uses the same amount.
        final String quantidade = txtQuantidade.getText();
        try {
            final Produto atualizado = ProdutoDAO.pesquisaProduto("", produtoId, 0, tabelaSelecionada());
            // If the product does not come back for the new table, the previous product and price
            // stay on screen. Only the price area is refreshed here; the tier chips, photo and
            // codes are not.
            if (existe(atualizado)) {
                produto = atualizado;
                txtQuantidade.setText(quantidade);
                atualizarPreco();
            }
        } catch (final Exception e) {
            VeloLog.logErro("Erro ao trocar a tabela de preço do produto " + produtoId, e);
        }
    }

    /** Volta para o estado de busca, limpo e pronto para o próximo cliente. */
    private void mostrarBusca() {
        // Clearing the product first switches `atualizarPreco` and the combo listener into no-op
        // mode for the resets below.
        produto = null;
        // Virar a consulta também invalida foto em andamento, para ela não voltar tarde
        // e mostrar uma imagem velha na tela do próximo cliente.
        consultaAtual++;
        lblAviso.setText(" ");
        // Tolerates a null timer, stopping any pending return-to-search.
        if (temporizador != null) {
            temporizador.stop();
        }
        lblFoto.setIcon(null);
        trocarPainel(pnBusca);
        txtCodigo.setText("");
        // Resetting the quantity fires the document listener, which returns at once because the
        // product is already null.
        txtQuantidade.setText("1");
        txtCodigo.requestFocusInWindow();
    }

    /** Exibe os dados do produto. */
    private void mostrarResultado() {
        // The name must be set before the label's font is read, because `nomeEmLinhas` also picks
        // the font size.
        lblNome.setText(nomeEmLinhas(produto.getProduto()));
        lblDetalhe.setText(detalhe());
        lblCodigos.setText(codigos());
        // The price is computed before the chips and photo. `carregarFoto` then bumps
        // `consultaAtual`, so any earlier download is discarded.
        atualizarPreco();
        carregarFaixas();
        carregarFoto();

        trocarPainel(pnResultado);
        // Focus moves to the quantity field with its text selected, so the next typed digit
        // replaces the "1".
        txtQuantidade.requestFocusInWindow();
        txtQuantidade.selectAll();

        // The auto-return countdown starts when the result appears and is pushed back by the
        // activity listener.
        if (voltaSozinha()) {
            temporizador.restart();
        }
    }

    /**
     * Envolve o nome (com os caracteres de HTML escapados) num {@code <div>} de largura
     * fixa em pixels, para que quebre em linhas no JLabel. Nomes com mais de 60
     * caracteres usam uma fonte menor.
     */
    private String nomeEmLinhas(final String nome) {
        final String texto = nome == null ? "" : nome.trim();
        // Text longer than 60 characters after trimming gets size 34 instead of 46.
        lblNome.setFont(new Font("Tahoma", Font.BOLD, texto.length() > 60 ? 34 : 46));
        // The fixed pixel width is what makes the HTML label wrap. `&` is escaped first so the
        // entities added afterwards are not escaped twice; for example, `A&B <X>` becomes `A&amp;B
        // &lt;X&gt;`.
        return "<html><div style='width:" + larguraTexto + "px'>"
                + texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</div></html>";
    }

    private boolean voltaSozinha() {
        // Zero or a negative number of seconds disables the automatic return.
        return config.getSegundosExibicao() > 0;
    }

    /** Mostra as faixas de preço por quantidade do produto. Some se não houver. */
    private void carregarFaixas() {
        pnFaixas.removeAll();
        // Each entry is read as `{quantity, price}`, both `BigDecimal`. An empty list hides the
        // whole chip row.
        final List<Object[]> faixas = ProdutoDAO.listarFaixasPorQuantidade(produto.getProdutoId());
        pnFaixas.setVisible(!faixas.isEmpty());
        if (faixas.isEmpty()) {
            return;
        }
        for (final Object[] faixa : faixas) {
            final BigDecimal quantidade = (BigDecimal) faixa[0];
            final BigDecimal valor = (BigDecimal) faixa[1];
            pnFaixas.add(chipFaixa(quantidade, valor));
            // A 12 px gap after each chip, and glue at the end, keep the chips packed to the left.
            pnFaixas.add(Box.createHorizontalStrut(12));
        }
        pnFaixas.add(Box.createHorizontalGlue());
        // Needed because chips are added while the panel may already be showing; without it the
        // new children may not be laid out or drawn.
        pnFaixas.revalidate();
        pnFaixas.repaint();
    }

    /** Quantidade inteira sem casas; fracionada com as casas decimais do produto (no mínimo uma). */
    private String formataQuantidade(final BigDecimal quantidade) {
        // Whole amounts use format 0: `10.000` strips to scale 0 and 10 to scale -1 (1E+1), so
        // both qualify.
        if (quantidade.stripTrailingZeros().scale() <= 0) {
            return Global.formataQtd[0].format(quantidade);
        }
        // Fractional amounts use the product's decimal places, capped at the last available format
        // and raised to at least 1. For example, 1.5 on a product with 0 decimal places uses
        // format 1.
        final int casas = Math.min(produto.getCasaDecimal(), Global.formataQtd.length - 1);
        return Global.formataQtd[Math.max(1, casas)].format(quantidade);
    }

    /** "A partir de N / R$ X" num cartão branco arredondado, na cor da etiqueta. */
    private JPanel chipFaixa(final BigDecimal quantidade, final BigDecimal valor) {
        final JPanel chip = painelArredondado(BRANCO, 16);
        chip.setLayout(new BoxLayout(chip, BoxLayout.Y_AXIS));
        chip.setBorder(BorderFactory.createEmptyBorder(8, 16, 8, 16));
        chip.setMaximumSize(new Dimension(230, 60));

        final JLabel lblQtd = new JLabel("A partir de " + formataQuantidade(quantidade));
        lblQtd.setFont(new Font("Tahoma", Font.PLAIN, 13));
        lblQtd.setForeground(new Color(120, 120, 120));
        lblQtd.setAlignmentX(CENTER_ALIGNMENT);
        chip.add(lblQtd);

        final JLabel lblValor = new JLabel("R$ " + Global.formataValor.format(valor));
        lblValor.setFont(new Font("Tahoma", Font.BOLD, 21));
        // The value is printed in the theme colour darkened by 20, tying the white chip to the
        // screen colour.
        lblValor.setForeground(escurecer(corFundo, 20));
        lblValor.setAlignmentX(CENTER_ALIGNMENT);
        chip.add(lblValor);
        return chip;
    }

    /**
     * Baixa a foto do produto fora da EDT e a mostra quando chega — descartando a
     * resposta se o próximo cliente já entrou em cena. Sem foto alguma, a coluna some
     * e o resto da tela reflui sozinho.
     */
    private void carregarFoto() {
        // Clears the previous photo and hides the column at once, so the old image never shows
        // next to a new product.
        lblFoto.setIcon(null);
        colunaFoto.setVisible(false);
        // Captures this request's token. Any later search reset or photo request changes
        // `consultaAtual` and makes this download stale.
        final int consulta = ++consultaAtual;
        final String url = produto.getUrlImagem();
        // No download happens when images are disabled, the URL is blank, it contains the
        // placeholder-image name, or it does not start with `http` (checked case-insensitively
        // after trimming). The column then stays hidden.
        if (!config.isExibirImagem() || url == null || url.trim().isEmpty()
                || url.contains("produto-sem-imagem")
                || !url.trim().toLowerCase().startsWith("http")) {
            return;
        }
        new SwingWorker<ImageIcon, Void>() {
            @Override
            protected ImageIcon doInBackground() {
                try {
                    // The request sends a fixed `User-Agent` header.
                    final URLConnection conexao = new URL(url.trim()).openConnection();
                    conexao.setRequestProperty("User-Agent", "VeloPDV");
                    try (InputStream stream = conexao.getInputStream()) {
                        final BufferedImage img = ImageIO.read(stream);
                        // `ImageIO` returns null for formats it cannot decode; a null icon keeps
                        // the column hidden.
                        if (img == null) {
                            return null;
                        }
                        // Scaling is done off the event thread so large images do not freeze the
                        // screen.
                        return new ImageIcon(img.getScaledInstance(
                                larguraFoto(img), alturaFoto(img), Image.SCALE_SMOOTH));
                    }
                } catch (final Exception e) {
                    // Download and decode errors are logged and produce a null icon, so the screen
                    // simply has no photo.
                    VeloLog.logErro("Não foi possível carregar a foto do produto " + url, e);
                    return null;
                }
            }

            @Override
            protected void done() {
                try {
                    // `done` runs on the event thread, so this comparison with the live counter
                    // decides whether the result still belongs to the product on screen.
                    if (consulta != consultaAtual) {
                        return; // a tela já mostra outro produto
                    }
                    final ImageIcon icone = get();
                    lblFoto.setIcon(icone);
                    // Showing or hiding the column changes the layout, so the result panel is
                    // revalidated for the name and price to reflow.
                    colunaFoto.setVisible(icone != null);
                    pnResultado.revalidate();
                    pnResultado.repaint();
                } catch (final Exception ignorado) {
                    // foto indisponível: a tela segue sem ela
                }
            }
        }.execute();
    }

    /** Tamanho da foto: a escala que cabe na área útil, sem nunca aumentar a imagem original. */
    private int larguraFoto(final BufferedImage img) {
        // Both dimensions use the same factor from `escalaFoto`, so the aspect ratio is kept.
        return (int) (img.getWidth() * escalaFoto(img));
    }

    private int alturaFoto(final BufferedImage img) {
        return (int) (img.getHeight() * escalaFoto(img));
    }

    private double escalaFoto(final BufferedImage img) {
        // Uses the label's current size when it has one, otherwise 300x340, with an 80 px floor on
        // each side. The label may have no size yet, for example on the first product, because the
        // column starts hidden.
        final int disponivelLargura = Math.max(80, lblFoto.getWidth() > 0 ? lblFoto.getWidth() : 300);
        final int disponivelAltura = Math.max(80, lblFoto.getHeight() > 0 ? lblFoto.getHeight() : 340);
        final double porLargura = (double) disponivelLargura / img.getWidth();
        final double porAltura = (double) disponivelAltura / img.getHeight();
        // Takes the smaller fit ratio, capped at 1.0. Example: a 1200x800 image in 300x340 gives
        // 0.25 and 0.425, so 0.25 and 300x200 px. A 200x150 image would get 1.5, which is capped
        // to 1.0 so it stays unscaled.
        return Math.min(1.0, Math.min(porLargura, porAltura));
    }

    private String detalhe() {
        final StringBuilder sb = new StringBuilder();
        // Brand and group are joined with a middle dot only when both are present; blank values
        // are skipped.
        if (produto.getMarca() != null && !produto.getMarca().trim().isEmpty()) {
            sb.append(produto.getMarca().trim());
        }
        if (produto.getGrupo() != null && !produto.getGrupo().trim().isEmpty()) {
            sb.append(sb.length() > 0 ? "  ·  " : "").append(produto.getGrupo().trim());
        }
        // Returns a space rather than an empty string so the detail line keeps its height.
        return sb.length() == 0 ? " " : sb.toString();
    }

    private String codigos() {
        final StringBuilder sb = new StringBuilder();
        // The internal ID is always shown. Barcode and NCM are appended only when they are
        // non-blank.
        sb.append("Código: ").append(produto.getProdutoId());
        if (produto.getCodBarras() != null && !produto.getCodBarras().trim().isEmpty()) {
            sb.append("      Código de barras: ").append(produto.getCodBarras().trim());
        }
        if (produto.getNcm() != null && !produto.getNcm().trim().isEmpty()) {
            sb.append("      NCM: ").append(produto.getNcm().trim());
        }
        return sb.toString();
    }

    /**
     * Mostra o total — o unitário × quantidade informada. Com o seletor de tabela
     * visível, a tabela ativa entra no rótulo.
     */
    private void atualizarPreco() {
        // Guard for calls made while the search panel is showing, such as from the quantity
        // listener after a reset.
        if (produto == null) {
            return;
        }
        final BigDecimal unitario = precoNaTabela();
        final BigDecimal quantidade = quantidadeInformada();
        // `compareTo` ignores scale, so "1", "1.0" and "1,00" all count as a single unit and show
        // "PREÇO" with "por <unidade>".
        final boolean unitaria = quantidade.compareTo(BigDecimal.ONE) == 0;
        String rotulo = unitaria ? "PREÇO" : "TOTAL";
        // The table name is added to the label only when the selector is visible, i.e. there are
        // several tables and the configuration allows it.
        if (pnSeletorTabela.isVisible() && cmbTabela.getSelectedItem() != null) {
            rotulo += "  ·  " + cmbTabela.getSelectedItem();
        }
        lblTotalRotulo.setText(rotulo);
        // Example: unit price 3.99 with quantity "2,5" gives 9.975, labelled "TOTAL", before
        // `Global.formataValor` formats it. The unit line shows quantity, unit and the unit price.
        lblPreco.setText("R$ " + Global.formataValor.format(unitario.multiply(quantidade)));
        lblUnidade.setText(unitaria
                ? "por " + produto.getUnidade()
                : Global.formataValor.format(quantidade) + " " + produto.getUnidade()
                        + "  ×  R$ " + Global.formataValor.format(unitario) + "  por "
                        + produto.getUnidade());
    }

    /** Preço unitário na tabela escolhida. */
    private BigDecimal precoNaTabela() {
        final int i = cmbTabela.getSelectedIndex();
        // Passes the full table object, including the ID-0 default entry; an out-of-range index
        // passes null.
        return PrecoTabela.calcular(produto, (i >= 0 && i < tabelas.size()) ? tabelas.get(i) : null);
    }

    private BigDecimal quantidadeInformada() {
        try {
            // Accepts a comma as decimal separator, so "2,5" becomes 2.5.
            final BigDecimal qtd = new BigDecimal(txtQuantidade.getText().trim().replace(",", "."));
            // Zero, negative, empty or unparseable input falls back to 1 rather than showing a
            // zero or error price.
            return qtd.compareTo(BigDecimal.ZERO) > 0 ? qtd : BigDecimal.ONE;
        } catch (final Exception e) {
            return BigDecimal.ONE;
        }
    }

    private void trocarPainel(final JPanel painel) {
        // Swaps the centre content. `revalidate` and `repaint` are both needed for the new panel
        // to be laid out and drawn straight away.
        pnCentro.removeAll();
        pnCentro.add(painel, BorderLayout.CENTER);
        pnCentro.revalidate();
        pnCentro.repaint();
    }
}
