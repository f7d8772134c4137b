/*
 * Shows a modal PIX payment dialog for one sale. It creates a charge with the chosen provider,
 * draws its QR code, and polls the provider until the payment settles or the user leaves. Opening
 * the window starts a SwingWorker that creates the charge, puts the QR image into the central
 * label and keeps calling the status service while the shared exit flag is false. The ESC key, the
 * Sair button and closing the window all raise that flag, as does a final status. The worker's
 * done() then disposes the dialog, leaving the result in isSituacaoPIX. F8 or the print button
 * sends the current QR image to the report printer.
 */
package br.com.solravo.velopdv.visual;

import br.com.solravo.velopdv.api.service.PixService;
import br.com.solravo.velopdv.geral.Global;
import br.com.solravo.velopdv.log.VeloLog;
import br.com.solravo.velopdv.model.pix.PaymentResponse;
import br.com.solravo.velopdv.model.pix.PixCobrancaResponse;
import br.com.solravo.velopdv.model.pix.PixMateraTransacoes;
import br.com.solravo.velopdv.model.pix.PixStatusResponse;
import br.com.solravo.velopdv.print.Imprimir;
import br.com.solravo.velopdv.util.JacksonUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import java.util.Base64;

public class PopPIXQRcode extends javax.swing.JDialog {

    public static final String PROVIDER_MATERA = "matera";
    public static final String PROVIDER_FISERV = "fiserv";
    public static final String PROVIDER_EFI    = "efi";

    /**
     * Result code: 0 when the user leaves or no charge could be made. 1 when paid. 2 when the
     * charge was removed by the receiving user (Matera) or cancelled (Fiserv/Efí). 3 when removed
     * by the PSP (Matera), or failed or expired (Fiserv/Efí).
     */
    public int isSituacaoPIX = 0;

    /**
     * Compared case-insensitively with the constants above. Any value other than matera, including
     * an unknown one, takes the EMV flow, and only efi selects Efí there, so an unknown value
     * behaves as Fiserv.
     */
    private final String provider;
    private final BigDecimal valor;
    private final String vendaUnicoId;

    // Matera flow
    PaymentResponse cob = null;
    /**
     * Holds the last Matera status, and is also set from the Fiserv/Efí result when that payment
     * completes.
     */
    PixMateraTransacoes pTr = null;

    // Fiserv/EFI flow
    PixCobrancaResponse cobEmv = null;
    /**
     * Holds the last Fiserv/Efí status response; it may be null when the call returned nothing.
     */
    PixStatusResponse pTrEmv = null;

    /**
     * Shared between the event thread, which raises it through sair(), and the background worker.
     * Nothing sets it back to false, so polling cannot restart in this instance.
     */
    boolean exit = false;

    /**
     * No charge is requested here; that happens when the window opens, so the label shows the
     * waiting text until the worker replaces it. Centring uses the size pack() gave the dialog in
     * initComponents.
     */
    public PopPIXQRcode(java.awt.Frame parent, boolean modal, String provider, BigDecimal valor, String vendaUnicoId) {
        super(parent, modal);
        initComponents();
        this.getContentPane().setBackground(Color.WHITE);
        this.setLocationRelativeTo(this.getParent());
        this.provider = provider;
        this.valor = valor;
        this.vendaUnicoId = vendaUnicoId;
        lblQrcode.setText("Gerando QrCode...");
    }

    private void initComponents() {
        lblQrcode = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        btnSair = new JButton();
        btnImprimir = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The null layout below places components by absolute bounds. The 640-pixel width centres
        // the 500-pixel-wide components placed at x=70 (70 + 500 + 70 = 640).
        setMinimumSize(new Dimension(640, 720));
        setResizable(false);
        // Opening the window starts the charge, and closing it stops the poll loop.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        getContentPane().setLayout(null);

        lblQrcode.setFont(new Font("Tahoma", 1, 24));
        lblQrcode.setForeground(new Color(112, 112, 112));
        lblQrcode.setHorizontalAlignment(SwingConstants.CENTER);
        // Key presses go to the focused component, not to the dialog. So the label and both
        // buttons forward them to formKeyPressed, which keeps ESC and F8 working wherever focus
        // is.
        lblQrcode.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                lblQrcodeKeyPressed(evt);
            }
        });
        getContentPane().add(lblQrcode);
        // The 500x500 bounds match the size the QR images are scaled or rendered to.
        lblQrcode.setBounds(70, 100, 500, 500);

        jLabel1.setFont(new Font("Tahoma", 1, 14));
        jLabel1.setForeground(new Color(112, 112, 112));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Para prosseguir com o pagamento basta scanear o QR-Code");
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        getContentPane().add(jLabel1);
        jLabel1.setBounds(70, 60, 500, 30);

        jLabel2.setFont(new Font("Tahoma", 1, 18));
        jLabel2.setForeground(new Color(112, 112, 112));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Pagar pelo QRCODE");
        jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
        getContentPane().add(jLabel2);
        jLabel2.setBounds(70, 20, 500, 30);

        btnSair.setFont(new Font("Tahoma", 1, 14));
        btnSair.setText("Sair(ESC)");
        btnSair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSairActionPerformed(evt);
            }
        });
        btnSair.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnSairKeyPressed(evt);
            }
        });
        getContentPane().add(btnSair);
        btnSair.setBounds(100, 610, 140, 50);

        btnImprimir.setBackground(Global.cor1);
        btnImprimir.setFont(new Font("Tahoma", 1, 14));
        btnImprimir.setForeground(new Color(255, 255, 255));
        btnImprimir.setText("Imprimir(F8)");
        btnImprimir.setPreferredSize(new Dimension(151, 46));
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
        btnImprimir.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                btnImprimirKeyPressed(evt);
            }
        });
        getContentPane().add(btnImprimir);
        btnImprimir.setBounds(345, 610, 160, 50);

        pack();
    }

    private void formKeyPressed(KeyEvent evt) {
        // 27 and 119 are the key codes of ESC and F8, matching the button captions.
        switch (evt.getKeyCode()) {
            case 27:
                sair();
                break;
            case 119:
                imprimirQRCode();
                break;
            default:
                break;
        }
    }

    private void btnSairActionPerformed(ActionEvent evt) {
        sair();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        imprimirQRCode();
    }

    private void lblQrcodeKeyPressed(KeyEvent evt) {
        formKeyPressed(evt);
    }

    private void btnSairKeyPressed(KeyEvent evt) {
        formKeyPressed(evt);
    }

    private void btnImprimirKeyPressed(KeyEvent evt) {
        formKeyPressed(evt);
    }

    private void formWindowClosed(WindowEvent evt) {
        sair();
    }

    private void formWindowOpened(WindowEvent evt) {
        iniciarPIX();
    }

    /**
     * Only signals the worker. The dialog is disposed by the worker's done() once the loop next
     * checks exit.
     */
    private void sair() {
        isSituacaoPIX = 0;
        exit = true;
    }

    private void iniciarPIX() {
        // The same case-insensitive test is used for printing, so both always act on the same
        // flow's charge.
        if (PROVIDER_MATERA.equalsIgnoreCase(provider)) {
            iniciarPIXMatera();
        } else {
            iniciarPIXEmv();
        }
    }

    private boolean isEfi() {
        return PROVIDER_EFI.equalsIgnoreCase(provider);
    }

    private void iniciarPIXMatera() {
        // doInBackground runs off the event thread. done() runs on it after doInBackground returns
        // or throws, so the dialog is disposed either way.
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                // Cleared first so the print action finds no charge until the new one has been
                // returned.
                cob = null;
                cob = PixService.gerarCobrancaMatera(valor, vendaUnicoId);

                // Image errors are only printed, so polling still starts even when the QR cannot
                // be shown.
                try {
                    VeloLog.logSql(cob.getInstantPayment().getQrcodeURL());
                    VeloLog.logSql(cob.getInstantPayment().getReference());
                    VeloLog.logSql(cob.getInstantPayment().getTextContent());
                    BufferedImage image = null;
                    // The MIME decoder accepts base64 split across lines. The decoded bytes are
                    // read as an image and scaled to fit the 500x500 label.
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] imageByte = decoder.decode(cob.getInstantPayment().getGenerateImage().getImageContent());
                    ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
                    image = ImageIO.read(bis);
                    bis.close();
                    lblQrcode.setIcon(new ImageIcon(image.getScaledInstance(500, 500, Image.SCALE_DEFAULT)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Polls every 500 ms. Statuses other than the three handled keep the loop going. A
                // final status raises exit, so the loop stops at its next check, after one more
                // sleep.
                while (!exit) {
                    pTr = PixService.verificaStatusPixMatera(cob.getTransactionId());
                    VeloLog.logInfo(JacksonUtils.toJson(pTr));

                    switch (pTr.getStatus()) {
                        case "APPROVED":
                            VeloLog.logInfo("APPROVED");
                            exit = true;
                            isSituacaoPIX = 1;
                            break;

                        case "REMOVIDA_PELO_USUARIO_RECEBEDOR":
                            VeloLog.logInfo("REMOVIDA_PELO_USUARIO_RECEBEDOR");
                            exit = true;
                            isSituacaoPIX = 2;
                            break;
                        case "REMOVIDA_PELO_PSP":
                            VeloLog.logInfo("REMOVIDA_PELO_PSP");
                            exit = true;
                            isSituacaoPIX = 3;
                            break;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                return "";
            }

            @Override
            protected void process(List chunks) {
            }

            @Override
            protected void done() {
                dispose();
            }
        };
        sw1.execute();
    }

    private void iniciarPIXEmv() {
        // Provider name used only in log messages.
        final String label = isEfi() ? "Efí" : "Fiserv";
        SwingWorker sw1 = new SwingWorker() {
            @Override
            protected String doInBackground() throws Exception {
                // Cleared first so the print action finds no charge until the new one has been
                // returned.
                cobEmv = null;
                cobEmv = isEfi()
                        ? PixService.gerarCobrancaEfi(valor, vendaUnicoId)
                        : PixService.gerarCobrancaFiserv(valor, vendaUnicoId);

                // Without a charge or EMV text there is nothing to show or poll. The worker raises
                // exit and returns at once, done() disposes the dialog, and isSituacaoPIX keeps
                // its initial 0.
                if (cobEmv == null || cobEmv.getEmvContent() == null) {
                    VeloLog.logErro("Falha ao gerar cobrança PIX " + label + " (resposta vazia)");
                    lblQrcode.setText("Falha ao gerar QR");
                    exit = true;
                    return "";
                }

                try {
                    VeloLog.logSql(label + " transactionId: " + cobEmv.getTransactionId());
                    VeloLog.logSql(label + " emvContent: " + cobEmv.getEmvContent());
                    // The QR is drawn locally from the EMV text at 500 pixels, so unlike the
                    // Matera image it needs no scaling.
                    BufferedImage image = renderQRFromEmv(cobEmv.getEmvContent(), 500);
                    lblQrcode.setIcon(new ImageIcon(image));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Polls every 2000 ms. A null response or an unrecognised status keeps the loop
                // going. Statuses are compared ignoring case, and FAILED and EXPIRED both map to
                // 3.
                while (!exit) {
                    pTrEmv = isEfi()
                            ? PixService.verificaStatusPixEfi(cobEmv.getTransactionId())
                            : PixService.verificaStatusPixFiserv(cobEmv.getTransactionId());

                    if (pTrEmv != null) {
                        VeloLog.logInfo(JacksonUtils.toJson(pTrEmv));
                        String st = pTrEmv.getStatus();
                        if ("COMPLETED".equalsIgnoreCase(st)) {
                            VeloLog.logInfo("PIX " + label + " COMPLETED");
                            isSituacaoPIX = 1;
                            // Filled before exit is raised, so the converted result already exists
                            // when the loop ends and done() disposes the dialog.
                            pTr = toPixMateraShim(cobEmv, pTrEmv);
                            exit = true;
                        } else if ("CANCELLED".equalsIgnoreCase(st)) {
                            VeloLog.logInfo("PIX " + label + " CANCELLED");
                            isSituacaoPIX = 2;
                            exit = true;
                        } else if ("FAILED".equalsIgnoreCase(st) || "EXPIRED".equalsIgnoreCase(st)) {
                            VeloLog.logInfo("PIX " + label + " " + st);
                            isSituacaoPIX = 3;
                            exit = true;
                        }
                    }

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                return "";
            }

            @Override
            protected void process(List chunks) {
            }

            @Override
            protected void done() {
                dispose();
            }
        };
        sw1.execute();
    }

    /**
     * ZXing encodes the EMV string into a size-by-size bit matrix, and MatrixToImageWriter turns
     * it into an image. Encoding errors are thrown to the caller, which only prints them.
     */
    private static BufferedImage renderQRFromEmv(String emv, int size) throws Exception {
        return MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(emv, BarcodeFormat.QR_CODE, size, size));
    }

    // Builds a PixMateraTransacoes from a Fiserv/Efí charge and its status,
    // so the approved payment has the same shape as in the Matera flow.
    private PixMateraTransacoes toPixMateraShim(PixCobrancaResponse cob, PixStatusResponse st) {
        PixMateraTransacoes shim = new PixMateraTransacoes();
        shim.setTransactionId(cob.getTransactionId());
        shim.setEndToEndId(st.getEndToEndId());
        shim.setValor(cob.getValor());
        // Takes the update time when present and otherwise the creation time.
        shim.setDataHora(st.getUpdatedAt() != null ? st.getUpdatedAt() : st.getCreatedAt());
        // Fixed to APPROVED because this is only called on COMPLETED, matching the Matera approved
        // value.
        shim.setStatus("APPROVED");
        shim.setRegistroId(cob.getExternalId());
        shim.setOrigem(1);
        shim.setProvider(provider);
        return shim;
    }

    private void imprimirQRCode() {
        if (PROVIDER_MATERA.equalsIgnoreCase(provider)) {
            imprimirQRCodeMatera();
        } else {
            imprimirQRCodeEmv();
        }
    }

    private void imprimirQRCodeMatera() {
        // Returns quietly when no charge exists yet, for example when F8 is pressed while the
        // worker is still creating it.
        if (cob == null || cob.getInstantPayment().getGenerateImage().getImageContent() == null) {
            return;
        }

        // Preview is switched off for this print and restored afterwards. Because exceptions are
        // caught inside the try, the restore line runs whatever happens there.
        boolean tmpPreview = Global.mostrarPreview;
        Global.mostrarPreview = false;
        try {
            VeloLog.logSql(cob.getInstantPayment().getQrcodeURL());
            VeloLog.logSql(cob.getInstantPayment().getReference());
            VeloLog.logSql(cob.getInstantPayment().getTextContent());
            BufferedImage image = null;
            Base64.Decoder decoder = Base64.getMimeDecoder();
            // The image is decoded again from the stored charge rather than taken from the label.
            // The unscaled image is what goes to the PIXQrCode report, under the linkQrCode
            // parameter.
            byte[] imageByte = decoder.decode(cob.getInstantPayment().getGenerateImage().getImageContent());
            ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
            image = ImageIO.read(bis);
            bis.close();
            lblQrcode.setIcon(new ImageIcon(image.getScaledInstance(500, 500, Image.SCALE_DEFAULT)));

            HashMap parametros = new HashMap();
            parametros.put("linkQrCode", image);
            Imprimir.imprimir("PIXQrCode", parametros);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Global.mostrarPreview = tmpPreview;
    }

    private void imprimirQRCodeEmv() {
        // Returns quietly when there is no charge or no EMV text to print.
        if (cobEmv == null || cobEmv.getEmvContent() == null) {
            return;
        }
        // Preview is switched off for this print and restored after the try, which catches every
        // exception.
        boolean tmpPreview = Global.mostrarPreview;
        Global.mostrarPreview = false;
        try {
            VeloLog.logSql((isEfi() ? "Efí" : "Fiserv") + " emvContent: " + cobEmv.getEmvContent());
            // Re-renders the QR from the stored EMV text at 500 pixels and prints that same image.
            BufferedImage image = renderQRFromEmv(cobEmv.getEmvContent(), 500);
            lblQrcode.setIcon(new ImageIcon(image));

            HashMap parametros = new HashMap();
            parametros.put("linkQrCode", image);
            Imprimir.imprimir("PIXQrCode", parametros);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Global.mostrarPreview = tmpPreview;
    }

    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnSair;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel lblQrcode;
}
